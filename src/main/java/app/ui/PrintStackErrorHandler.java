package app.ui;

import tasks.ErrorListener;

/**
 * Stateless, so one shared instance serves every caller. Failures are printed and not rethrown.
 */
public final class PrintStackErrorHandler implements ErrorListener
{
    public static final PrintStackErrorHandler INSTANCE =
        new PrintStackErrorHandler();

    private PrintStackErrorHandler()
    {
    }

    @Override
    public final void onError(Exception e)
    {
        e.printStackTrace();
    }
}
