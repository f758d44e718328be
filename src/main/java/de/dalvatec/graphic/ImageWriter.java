/*
 * Renders a Swing component offscreen into an image of the requested size and writes it to a file
 * with ImageIO; the PNG, JPG and TIF helpers only pass a fixed format name to writeImage.
 */
package de.dalvatec.graphic;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

public class ImageWriter
{
	public static void writeImage(File out, JComponent view, int width, int height, String imgFormat) throws IOException {

		// JPEG formats get an opaque RGB image because JPEG stores no alpha channel; any other
		// format keeps ARGB transparency.
		BufferedImage image = new BufferedImage(width, height, "jpg".equalsIgnoreCase(imgFormat) || "jpeg".equalsIgnoreCase(imgFormat) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		Dimension origSize = view.getSize();
		// The view is resized to the target size only while painting, then restored so the
		// on-screen layout is unchanged.
		view.setSize(width, height);
		view.paint(g);
		view.setSize(origSize);
		ImageIO.write(image, imgFormat, out);
	}

	public static void writePNG(File out, JComponent view, int width, int height) throws IOException {
		writeImage(out, view, width, height, "png");
	}
	public static void writeJPG(File out, JComponent view, int width, int height) throws IOException {
		writeImage(out, view, width, height, "jpg");
	}
	public static void writeTIF(File out, JComponent view, int width, int height) throws IOException {
		writeImage(out, view, width, height, "tif");
	}

}
