/*
 * Central table of drawable resource ids, exposed as static int fields. The first block holds
 * fixed integer values. The fields from thumbnail_placeholder on read the generated R class, so
 * only those follow a rebuilt resource table. Several names alias one drawable, so reassigning one
 * alias does not change the other.
 */
package app.ui;

import com.pelnolia.hdcamera.R;

public abstract class DrawableIds
{
    public static int a = 2131165320;
    public static int b = 2131165594;
    public static int c = 2131165599;
    public static int d = 2131165605;
    public static int e = 2131165620;
    public static int f = 2131165622;
    public static int g = 2131165623;
    public static int h = 2131165625;
    public static int i = 2131165627;
    public static int j = 2131165642;
    public static int k = 2131165643;
    /**
     * ic_play is the one readable name in this block, and like its neighbours it holds a fixed
     * number instead of an R reference.
     */
    public static int ic_play = 2131165644;
    public static int m = 2131165661;
    public static int n = 2131165662;
    public static int o = 2131165679;
    public static int p = 2131165696;
    public static int q = 2131165726;
    public static int r = 2131165734;
    public static int s = 2131165735;
    public static int t = 2131165736;
    public static int u = 2131165852;
    public static int v = 2131165854;
    public static int w = 2131165855;
    public static int x = 2131165871;
    public static int y = 2131165883;
    public static int z = 2131165885;
    public static int A = 2131165886;
    public static int B = 2131165888;
    public static int C = 2131165971;
    public static int D = 2131165973;
    public static int E = 2131165974;
    public static int F = 2131165976;
    public static int G = 2131165984;
    public static int H = 2131165985;
    public static int I = 2131165994;
    public static int J = 2131166033;
    public static int K = 2131166056;
    public static int L = 2131166058;
    public static int M = 2131166059;
    public static int N = 2131166061;
    public static int thumbnail_placeholder = R.drawable.thumbnail_placeholder;
    public static int bg_round_bottom_sheet = R.drawable.bg_round_bottom_sheet;
    public static int bg_circle = R.drawable.bg_circle;
    /**
     * The mode drawables come in off and on sets for the none, red, green and yellow variants, and
     * each is a separate resource.
     */
    public static int mode_none_off = R.drawable.mode_none_off;
    public static int mode_red_off = R.drawable.mode_red_off;
    public static int mode_green_off = R.drawable.mode_green_off;
    public static int mode_yellow_off = R.drawable.mode_yellow_off;
    public static int mode_none_on = R.drawable.mode_none_on;
    public static int mode_red_on = R.drawable.mode_red_on;
    public static int mode_green_on = R.drawable.mode_green_on;
    public static int mode_yellow_on = R.drawable.mode_yellow_on;
    /**
     * These fields read night_-prefixed drawables under shorter names, so search by the resource
     * name when renaming.
     */
    public static int focusStart = R.drawable.night_focus_start;
    public static int focusSuccess = R.drawable.night_focus_success;
    public static int focusFailed = R.drawable.night_focus_failed;
    public static int galleryPlaceholder = R.drawable.night_gallery_placeholder;
    /**
     * rollerSw, roller and rollerThermal are three distinct drawables.
     */
    public static int rollerSw = R.drawable.roller_sw;
    /**
     * The three camera icon fields map to separate primary, secondary and tertiary drawables.
     */
    public static int primaryIcon = R.drawable.camera_icon_primary;
    public static int secondaryIcon = R.drawable.camera_icon_secondary;
    public static int tertiaryIcon = R.drawable.camera_icon_tertiary;
    public static int navigation_icon = R.drawable.navigation_icon;

    // telescope.MainActivity, StartPointSeekBar
    public static int ic_focus = R.drawable.ic_focus;
    public static int ic_focus_success = R.drawable.ic_focus_success;
    public static int ic_focus_failed = R.drawable.ic_focus_failed;
    public static int seekBarThumb = R.drawable.seek_bar_thumb;
    public static int roller = R.drawable.roller;
    /**
     * dayMode and nightMode map to two different drawables, day_mode and night_mode.
     */
    public static int dayMode = R.drawable.day_mode;
    public static int focus_active = R.drawable.focus_active;
    public static int focus_done = R.drawable.focus_done;
    /**
     * focused repeats focus_done and focusing repeats focus_active, so each pair resolves to the
     * same drawable.
     */
    public static int focused = R.drawable.focus_done;
    public static int focusing = R.drawable.focus_active;
    public static int mode_a_indicator = R.drawable.mode_a_indicator;
    public static int mode_b_indicator = R.drawable.mode_b_indicator;
    public static int mode_c_indicator = R.drawable.mode_c_indicator;
    public static int nightMode = R.drawable.night_mode;
    public static int preview_frame = R.drawable.preview_frame;
    public static int rollerThermal = R.drawable.roller_thermal;
}
