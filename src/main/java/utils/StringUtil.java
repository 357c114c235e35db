/*
 * True when text is neither null nor empty, per TextUtils.isEmpty.
 */
package utils;

import android.text.TextUtils;

public class StringUtil {

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }
}
