/*
 * String resource ids as static int fields. The letter-named fields and app_open_ad_unit_id hold
 * fixed integers, and the fields from Telescope_app_name on read the generated R class.
 */
package app.ui;

import com.pelnolia.hdcamera.R;

public abstract class StringIds
{
    public static int a = 2131886085;
    public static int b = 2131886114;
    public static int c = 2131886117;
    /**
     * This field has a readable name but still holds a fixed number, not an R reference.
     */
    public static int app_open_ad_unit_id = 2131886118;
    public static int e = 2131886123;
    public static int f = 2131886124;
    public static int g = 2131886132;
    public static int h = 2131886156;
    public static int i = 2131886157;
    public static int j = 2131886158;
    public static int k = 2131886159;
    public static int l = 2131886160;
    public static int m = 2131886161;
    public static int n = 2131886162;
    public static int o = 2131886163;
    public static int p = 2131886170;
    public static int q = 2131886173;
    public static int r = 2131886181;
    public static int s = 2131886182;
    public static int t = 2131886184;
    public static int u = 2131886185;
    public static int v = 2131886194;
    public static int w = 2131886200;
    public static int x = 2131886201;
    public static int y = 2131886304;
    public static int z = 2131886323;
    public static int A = 2131886324;
    public static int B = 2131886340;
    public static int C = 2131886343;
    public static int D = 2131886369;
    public static int Telescope_app_name = R.string.Telescope_app_name;
    /**
     * permission_denied_message and permissionDenied are two separate string resources.
     */
    public static int permission_denied_message = R.string.permission_denied_message;
    /**
     * captureName, photoTitle and permissionDenied read night_-prefixed strings under shorter
     * field names.
     */
    public static int captureName = R.string.night_capture_name;
    public static int photoTitle = R.string.night_photo_title;
    public static int permissionDenied = R.string.night_permission_denied;
    public static int image_title = R.string.image_title;

    // telescope.MainActivity
    public static int permission_camera_denied = R.string.permission_camera_denied;
    /**
     * permission_camera_denied and permission_video_denied are distinct resources.
     */
    public static int permission_video_denied = R.string.permission_video_denied;
    public static int video_description = R.string.video_description;
}
