package app.ui;

/**
 * Non-final static fields, so the values are not compile-time constants.
 */
public abstract class AttrIds
{
    public static int a = 2130903113;
    public static int b = 2130903417;
    public static int c = 2130903741;
    public static int d = 2130903982;
}
