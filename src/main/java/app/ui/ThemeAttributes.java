/*
 * Holds one static int table, alertDialog, built once when the class loads and shared by every
 * user of it.
 */
package app.ui;

// Attribute resource ids.
public final class ThemeAttributes {
    public static final int[]            alertDialog = new int[]{
            16842994
            , 2130968696
            , 2130968698
            , 2130969131
            , 2130969132
            , 2130969207
            , 2130969322
            , 2130969324};
}
