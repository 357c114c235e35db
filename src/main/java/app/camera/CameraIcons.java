/*
 * Holds a fixed, ordered array of drawable resource ids taken from DrawableIds.
 */
package app.camera;

import app.ui.DrawableIds;

public abstract class CameraIcons {
    public static int[] iconIds = {
            DrawableIds.primaryIcon,
            DrawableIds.secondaryIcon,
            DrawableIds.tertiaryIcon,
    };
}
