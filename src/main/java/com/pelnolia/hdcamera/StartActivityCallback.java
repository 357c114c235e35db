/*
 * A stateless listener reached only through its one static instance, since the constructor is
 * private; splashMainactivity hands it to the ActionDialog it builds.
 */
package com.pelnolia.hdcamera;

import dialog.ActionDialog;

// Dialog callback that forwards to StartActivity.
public final class StartActivityCallback implements ActionDialog.Listener {
    public static final StartActivityCallback instance = new StartActivityCallback();

    private StartActivityCallback() {
    }

    @Override

    public final void onAction() {
        StartActivity.doNothing();
    }
}
