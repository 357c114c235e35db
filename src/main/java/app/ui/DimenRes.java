/*
 * Dimension resource ids stored as fixed integer values.
 */
package app.ui;

public abstract class DimenRes
{
    public static int a = 2131099749;
    public static int b = 2131099750;
    public static int c = 2131100464;
    public static int d = 2131100465;
}
