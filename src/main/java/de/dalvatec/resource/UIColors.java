/*
 * Defines named AWT colors as public static fields, grouped by prefix, plus a method that returns
 * a nine-color pie chart palette. The fields are not final, so code anywhere can reassign them,
 * and later readers see the new value.
 */
package de.dalvatec.resource;

import java.awt.Color;
import java.awt.SystemColor;

public class UIColors {

	/**
	 * Each field holds one Color. Reassigning a field swaps the Color object; the Color itself is
	 * immutable.
	 */
	public static Color ColorEdit = new Color(201,201,255);
	public static Color ColorAqua = new Color(0,121,189);
	public static Color ColorGold = new Color(255,204,0);
	public static Color ColorTableSelectionBackground = new Color(241,241,160);
	public static Color ColorBackgroundLow = new Color(153,255,51);
	public static Color ColorBackgroundMid = new Color(255,255,102);
	public static Color ColorBackgroundHigh = new Color(255,153,51);
	public static Color ColorBorderShadow = new Color(165,163,151);
	public static Color ColorSkyHigh = new Color(68,119,187);
	public static Color ColorSkyLow = new Color(221,238,255);
	public static Color ColorEarth = new Color(255,153,0);
	public static Color ColorPeak = Color.white;
	public static Color ColorGray86 = new Color(221,221,221);

	public static Color ColorDiagPulse = Color.red;
	public static Color ColorDiagBackgroundHFZone = Color.lightGray;
	public static Color ColorDiagAxis = Color.darkGray;
	public static Color ColorDiagMark = Color.darkGray;
	public static Color ColorDiagCmpTour = Color.magenta;
	public static Color ColorDiagTour = Color.gray;
	public static Color ColorDiagLabel = Color.darkGray;
	public static Color ColorDiagText = Color.blue;
	/**
	 * Unlike the fixed RGB values above, this takes the platform's system control color.
	 */
	public static Color ColorDiagBackgroundText = SystemColor.control;

	/**
	 * Liefert ein Array mit neun festen Farben (in speziellen Nuancen)
	 * 
	 * @return Colors array
	 */
	public static Color[] getPieColors() {
		// Farben fuer die Pie-Charts
		Color [] colors = {
				new Color(153,51,102),
				new Color(170,0,0),
				new Color(204,102,0),
				new Color(255,153,0),
				new Color(255,238,34),
				new Color(204,0,0),
				new Color(237,203,152),
				new Color(55,153,0),
				new Color(255,0,255)
		};
		// A new array is built on each call, so a caller may reorder or overwrite entries without
		// affecting other callers.
		return colors;
	}
	
}
