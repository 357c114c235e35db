// Small working replacement for androidx.viewbinding's ViewBinding (not served here), as PermissionX's dialogs use it.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
