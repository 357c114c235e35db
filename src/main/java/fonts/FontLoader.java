/*
 * Loads each font from the assets' fonts folder on its first request and returns the cached
 * Typeface afterwards; synchronization keeps concurrent first calls from loading a name twice.
 */
package fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from assets/fonts, each file loaded once.
 */
public class FontLoader {
    private static final HashMap<String, Typeface> cache = new HashMap<>();

    public static synchronized Typeface getTypeface(Context context, String name) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            cache.put(name, typeface);
        }
        return typeface;
    }
}
