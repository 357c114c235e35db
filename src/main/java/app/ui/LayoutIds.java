/*
 * Layout resource ids for inflating screens and dialogs. The first block holds fixed integers, a
 * few of them with readable names such as activity_start and photo_grid. The fields from
 * activity_black on read the generated R class.
 */
package app.ui;

import com.pelnolia.hdcamera.R;

public abstract class LayoutIds
{
    public static int a = 2131492892;
    public static int b = 2131492895;
    public static int c = 2131492896;
    public static int d = 2131492897;
    public static int e = 2131492898;
    public static int f = 2131492899;
    public static int g = 2131492901;
    public static int h = 2131492902;
    public static int i = 2131492903;
    public static int j = 2131492904;
    /**
     * activity_permissions, exit_dialog and the other readable names in this block are still fixed
     * numbers, not R references.
     */
    public static int activity_permissions = 2131492905;
    public static int photo_viewer = 2131492906;
    public static int m = 2131492907;
    public static int activity_splash_loading = 2131492909;
    public static int o = 2131492910;
    public static int p = 2131492912;
    public static int q = 2131492913;
    public static int exit_dialog = 2131492915;
    public static int s = 2131492921;
    public static int t = 2131492938;
    public static int u = 2131492939;
    /**
     * PhotoGridFragment.onCreateView inflates this id, so changing it changes the grid page
     * layout.
     */
    public static int photo_grid = 2131492940;
    public static int w = 2131492941;
    public static int x = 2131492942;
    public static int y = 2131492950;
    public static int z = 2131492997;
    public static int A = 2131492998;
    public static int activity_start = 2131492999;
    public static int C = 2131493000;
    public static int D = 2131493009;
    public static int E = 2131493010;
    public static int activity_black = R.layout.activity_black;
    /**
     * activityMain points at the activity_night layout; the field name and the resource name
     * differ.
     */
    public static int activityMain = R.layout.activity_night;
    public static int activityVideoView = R.layout.activity_video_view;
    public static int activity_edit_photo = R.layout.activity_edit_photo;
    public static int notification_layout = R.layout.notification_layout;
    public static int privacyPolicy = R.layout.privacy_policy;
    public static int activity_modes = R.layout.activity_modes;
    public static int header_view = R.layout.header_view;

    // telescope.MainActivity
    public static int telescope_activity_main = R.layout.telescope_activity_main;
    public static int activity_main_old_wala = R.layout.activity_main_old_wala;
    /**
     * main points at the thermal_main layout.
     */
    public static int main = R.layout.thermal_main;
}
