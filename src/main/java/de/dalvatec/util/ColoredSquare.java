/*
 * Paints a fixed 12-pixel square icon filled with a settable color and outlined in dark gray.
 */
package de.dalvatec.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icon that shows a square filled with a color.
 * 
 */
public class ColoredSquare implements Icon {

	private static final int SIZE = 12;

	private Color color;

	public ColoredSquare(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Color oldColor = g.getColor();
		g.setColor(color);
		g.fillRect(x, y, SIZE, SIZE);
		g.setColor(Color.darkGray);
		// The outline uses SIZE - 1 because drawRect covers width + 1 pixels, so it stays inside
		// the 12 x 12 fill.
		g.drawRect(x, y, SIZE - 1, SIZE - 1);
		g.setColor(oldColor);
	}

	@Override
	public int getIconWidth() {
		return SIZE;
	}

	@Override
	public int getIconHeight() {
		return SIZE;
	}
}
