/*
 * Stateless failure listener shared through INSTANCE. The private constructor allows no other
 * instances, and each failure only has its stack trace printed.
 */
package app.ui;

import com.google.android.gms.tasks.OnFailureListener;

public final class PrintStackErrorHandler implements OnFailureListener
{
    public static final PrintStackErrorHandler INSTANCE =
        new PrintStackErrorHandler();

    private PrintStackErrorHandler()
    {
    }

    @Override
    public final void onFailure(Exception e)
    {
        e.printStackTrace();
    }
}
