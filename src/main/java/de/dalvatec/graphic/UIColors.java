/*
 * Holds the application's shared colours as public static java.awt.Color fields that drawing code
 * reads directly, plus a factory for a pie-chart palette. The fields are not final, so assigning
 * one changes the colour for every reader that fetches it afterwards. Nothing here copies or
 * guards them. getPieColors builds its array anew on each call.
 */
package de.dalvatec.graphic;

/**
 * Basisklasse fuer die Definition aller Farben des BXP.
 */
public class UIColors
{
    public static java.awt.Color ColorEdit = new java.awt.Color(255,255,255);
    public static java.awt.Color ColorAqua       = new java.awt.Color(0,121,189); // Special Aqua Blau
    public static java.awt.Color ColorGold       = new java.awt.Color(255,204,0);
    public static java.awt.Color ColorTableSelectionBackground = new java.awt.Color(241,241,160);
    public static java.awt.Color ColorBackgroundLow  = new java.awt.Color(153,255,51);
    public static java.awt.Color ColorBackgroundMid  = new java.awt.Color(255,255,102);
    public static java.awt.Color ColorBackgroundHigh = new java.awt.Color(255,153,51);
    public static java.awt.Color ColorBorderShadow = new java.awt.Color(165,163,151);
    public static java.awt.Color ColorSkyHigh  = new java.awt.Color(68,119,187);
    public static java.awt.Color ColorSkyLow   = new java.awt.Color(221,238,255);
    public static java.awt.Color ColorEarth    = new java.awt.Color(255,153,0);
    /**
     * Same RGB as ColorEarth with an alpha of 128 out of 255, so roughly half of what lies beneath
     * shows through. ColorEarthAlpha192 on the next line is the more opaque variant.
     */
    public static java.awt.Color ColorEarth128 = new java.awt.Color(255,153,0,128);
    public static java.awt.Color ColorEarthAlpha192 = new java.awt.Color(255,153,0,192);
    public static java.awt.Color ColorPeakAlpha192 = new java.awt.Color(255,255,255,192);
    /**
     * Despite the name, the RGB here is green (92,192,0) rather than ColorEarth's orange. It
     * shares alpha 128 with ColorPeakAlpha128 below it.
     */
    public static java.awt.Color ColorEarthAlpha128 = new java.awt.Color(92,192,0,128);
    public static java.awt.Color ColorPeakAlpha128 = new java.awt.Color(221,255,221,128);
    public static java.awt.Color ColorGray86   = new java.awt.Color(221,221,221);

    public static java.awt.Color ColorDiagPulse     = java.awt.Color.red;
    public static java.awt.Color ColorDiagBackgroundHFZone = java.awt.Color.lightGray;
    public static java.awt.Color ColorDiagAxis             = java.awt.Color.darkGray;
    public static java.awt.Color ColorDiagMark             = java.awt.Color.darkGray;
    public static java.awt.Color ColorDiagCmpTour          = java.awt.Color.magenta;
    public static java.awt.Color ColorDiagTour             = java.awt.Color.gray;
    public static java.awt.Color ColorDiagLabel            = java.awt.Color.darkGray;
    public static java.awt.Color ColorDiagText       = java.awt.Color.blue;
    /**
     * Taken from java.awt.SystemColor.control, so it follows the platform's control background
     * instead of a fixed RGB value.
     */
    public static java.awt.Color ColorDiagBackgroundText = java.awt.SystemColor.control;
    public static java.awt.Color ColorDarkGreen = new java.awt.Color(0,192,0);

    public static java.awt.Color ColorBackgroundPanel = new java.awt.Color(224,223,227);

    /**
     * Allocates a new array of nine colours on every call, so a caller may reorder or overwrite
     * entries without affecting other callers. Valid indices are 0 to 8; index 9 or higher throws
     * ArrayIndexOutOfBoundsException, so a caller drawing more slices must wrap the index itself.
     */
    public static java.awt.Color[] getPieColors(){
        final java.awt.Color[] colors = {new java.awt.Color(153,51,102),
                                        new java.awt.Color(170,0,0),
                                        new java.awt.Color(204,102,0),
                                        new java.awt.Color(255,153,0),
                                        new java.awt.Color(255,238,34),
                                        new java.awt.Color(204,0,0),
                                        new java.awt.Color(237,203,152),
                                        new java.awt.Color(55,153,0),
                                        new java.awt.Color(255,0,255)};
        return colors;
    }
}
