package app.ui;

/**
 * Non-final static fields, so the values are not compile-time constants.
 */
public abstract class ColorRes
{
    public static int a = 2131034166;
    public static int b = 2131034866;
    public static int c = 2131034921;
}
