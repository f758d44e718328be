/*
 * Renders menu items through an offscreen ARGB image made anew on each paint, and draws the result
 * onto the target graphics at 90 percent opacity, reusing the inherited basic painting unchanged.
 */
package de.dalvatec.core.ui;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

public class CustomMenuItemUI extends BasicMenuItemUI {

  public static ComponentUI createUI(JComponent c) {
    return new CustomMenuItemUI();
  }

  // Paints the item into an offscreen image first, then draws it slightly transparent.
  @Override
  public void paint(Graphics g, JComponent comp) {
    BufferedImage bufimg = new BufferedImage(comp.getWidth(),comp.getHeight(),
    BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2 = bufimg.createGraphics();
    // The current color is copied so the inherited painting starts with the same color it would
    // have on the real graphics.
    g2.setColor(g.getColor());
    super.paint(g2, comp);
    Graphics2D gx = (Graphics2D) g;
    gx.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));
    gx.drawImage(bufimg, 0, 0, null);
  }
}
