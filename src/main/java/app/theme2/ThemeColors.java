/*
 * Turns theme attributes into colors and color state lists through AttributeResolver, and mixes
 * ARGB ints with ColorUtils. Each resolver looks up a TypedValue and prefers the referenced
 * resource when resourceId is nonzero, falling back to the inline data. A caller's fallback
 * applies only through resolveColor and resolveColorStateList.
 */
package app.theme2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import attrs.AttributeResolver;

public abstract class ThemeColors
{
    public static int resolveColor(Context context, int resource, int fallback)
    {
        TypedValue value = AttributeResolver.resolve(context, resource);
        // A null TypedValue means the attribute did not resolve, so the fallback is returned
        // unchanged.
        return null != value ? resolveColorValue(context, value) : fallback;
    }

    public static int resolveNamedColor(Context context, int resource, String name)
    {
        TypedValue value = AttributeResolver.resolveNamed(context, resource, name);
        // There is no fallback here: the resolved value goes straight into resolveColorValue, so
        // the named lookup has to resolve.
        return resolveColorValue(context, value);
    }

    public static int resolveViewColor(View view, int resource)
    {
        TypedValue value = AttributeResolver.resolveForView(view, resource);
        return resolveColorValue(view.getContext(), value);
    }

    public static int resolveViewColorOrDefault(View view, int resource, int fallback)
    {
        // Only the view's context is used, so the result matches resolveColor for that context,
        // not the per-view lookup in resolveViewColor.
        return resolveColor(view.getContext(), resource, fallback);
    }

    public static int withAlpha(int color, int alpha)
    {
        // Scales the color's existing alpha instead of replacing it, and integer division
        // truncates: existing alpha 128 with alpha 128 gives 128*128/255 = 64.
        int scaledAlpha = Color.alpha(color) * alpha / 0xFF;
        return ColorUtils.setAlphaComponent(color, scaledAlpha);
    }

    public static ColorStateList resolveColorStateList(Context context, int resource, ColorStateList fallback)
    {
        TypedValue value = AttributeResolver.resolve(context, resource);
        ColorStateList stateList = null != value ? resolveColorStateListValue(context, value) : null;
        return stateList != null ? stateList : fallback;
    }

    public static ColorStateList getColorStateListAttr(Context context, int attr)
    {
        TypedValue value = AttributeResolver.resolve(context, attr);
        if (null == value)
        {
            return null;
        } else if (0 != value.resourceId)
        {
            // A referenced resource wins; otherwise a nonzero inline value becomes a single-color
            // list, and an inline 0 (transparent black) yields null.
            return ContextCompat.getColorStateList(context, value.resourceId);
        } else if (0 != value.data)
        {
            return ColorStateList.valueOf(value.data);
        } else return null;
    }

    public static boolean isLightColor(int color)
    {
        // A color of 0 counts as not light without any luminance calculation; otherwise the test
        // is relative luminance above 0.5.
        if (0 == color) return false;
        else return ColorUtils.calculateLuminance(color) > 0.5;
    }

    public static int compositeColor(int startColor, int endColor)
    {
        // ColorUtils takes the foreground first, so endColor is drawn over startColor.
        return ColorUtils.compositeColors(endColor, startColor);
    }

    public static int blendColors(int startColor, int endColor, float ratio)
    {
        // ratio scales endColor's own alpha before compositing over startColor, e.g. alpha 255
        // with ratio 0.5 rounds 127.5 to 128.
        int roundVal = Math.round(Color.alpha(endColor) * ratio);
        int alphaEndColor = ColorUtils.setAlphaComponent(endColor, roundVal);
        return compositeColor(startColor, alphaEndColor);
    }
    public static int blendViewColors(View view, int startColorAttr, int endColorAttr, float ratio)
    {
        int startColor = resolveViewColor(view, startColorAttr);
        int endColor = resolveViewColor(view, endColorAttr);
        return blendColors(startColor, endColor, ratio);
    }
    private static int resolveColorValue(Context context, TypedValue value)
    {
        return 0 != value.resourceId ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    private static ColorStateList resolveColorStateListValue(Context context, TypedValue value)
    {
        boolean hasResource = 0 != value.resourceId;
        return hasResource ? ContextCompat.getColorStateList(context, value.resourceId) : ColorStateList.valueOf(value.data);
    }

}
