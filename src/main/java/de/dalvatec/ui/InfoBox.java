/*
 * Shows short-lived notification windows that slide up into the bottom-right corner of the screen,
 * or of a parent frame, stay for a set time, then slide back out and are disposed. showInfoBox
 * builds a rounded, translucent InfoBoxWindow, fills in its icon and text, and starts an Animation
 * thread for it. The font, colours and margin are read only when a window is built, so setters
 * affect later boxes only. All animation threads of one InfoBox share the box counters, which they
 * use to stack boxes that are visible at the same time.
 */
package de.dalvatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.geom.RoundRectangle2D;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class InfoBox {


  public final static int LONG_TIME=5000;
  public final static int SHORT_TIME=1000; 
  private int displayTime;
  private int boxWidth = 300;
  private int boxHeight = 80;
  private int step = 20;
  private int stepTime = 20;
  private int currentNumberOfInfoBox = 0;
  private int maxInfoBox = 0;
  private int maxInfoBoxInSceen;

  private Font font;
  private Color borderColor;
  private Color boxColor;
  private Color messageColor;
  int margin;

  boolean useAlwaysOnTop = true;

  private JFrame parent = null;

  private static final long serialVersionUID = 1L;

  
  public InfoBox() {
    this.init(LONG_TIME);
  }
  
  public InfoBox(int displayTime) {
    this.init(displayTime);
  }
  public void init(int dt) {
    this.font = new Font("Arial",Font.BOLD,12);
    this.displayTime = dt;
    this.borderColor = Color.BLACK;
    this.boxColor = Color.BLACK;
    this.messageColor = Color.WHITE;

    this.useAlwaysOnTop = true;
    this.margin = 1;
    try {
      // Looks up setAlwaysOnTop by reflection. If JWindow lacks it, the flag is cleared and
      // Animation.run skips that call.
      JWindow.class.getMethod("setAlwaysOnTop", boolean.class);
    } catch (Exception e) {
      this.useAlwaysOnTop = false;
    }
  }

  private class InfoBoxWindow extends JWindow {
    
    private static final long serialVersionUID = 1L;

    private JLabel iconLabel = new JLabel();
    private JTextArea message = new JTextArea();

    /**
     * A 300x80 outline with 24 px corner arcs. The content pane fills only this shape, and the
     * window is sized to its bounds at the end of initComponents.
     */
    private final RoundRectangle2D winShape =
          new RoundRectangle2D.Double(0, 0, boxWidth, boxHeight, 24, 24);

    private JPanel externalPanel;


    public InfoBoxWindow() {
        initComponents();
    }

    private void initComponents() {
        message.setFont(InfoBox.this.getFont());
        message.setBackground(getBoxColor());
        message.setMargin(new Insets(2, 2, 2, 2));
        message.setLineWrap(true);
        message.setWrapStyleWord(true);
        message.setForeground(getMessageColor());
        // Gives the text 220x60 of the 300x80 box, leaving room for the icon on the west side and
        // the borders.
        message.setPreferredSize(new Dimension(boxWidth - 80, boxHeight - 20));
        message.setBorder(null);

        JPanel innerPanel = new JPanel(new BorderLayout(getMargin(), getMargin()));
        innerPanel.setBackground(getBoxColor());

        innerPanel.add(iconLabel, BorderLayout.WEST);
        innerPanel.add(message, BorderLayout.CENTER);

        innerPanel.setSize(boxWidth, boxHeight);
        innerPanel.setBorder(BorderFactory.createEmptyBorder(6, 2, 2, 6));
        
        setContentPane(externalPanel = new JPanel() {
          public void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(getBackground());
            g2.fill(winShape);
          }
        });

        externalPanel.add(innerPanel);
        externalPanel.setBackground(getBoxColor());
        try {
          // Sets 0.7 opacity through AWTUtilities by reflection. If the class or method cannot be
          // found or invoked, the catch applies the same opacity and the rounded shape through
          // this package's UIManager instead.
          Class<?> utils = Class.forName("com.sun.awt.AWTUtilities");
          Method transparencyMethod = utils.getMethod(
                      "setWindowOpacity", Window.class, float.class);
          transparencyMethod.invoke(null, this, 0.7f);
        } catch(Exception e) {
          UIManager.setOpacity(this,0.7f);
          UIManager.setRoundRectangle(this);
        }

        setSize(winShape.getBounds().getSize());
        setVisible(true);
    }

    public void animate() {
      new Animation(this).start();
    }
  }
  
  /**
   * This is the thread that does all the animations (slides an
   * infobox in, shows it and slides it out again)
   *
   */
  class Animation extends Thread {
    InfoBoxWindow box;

    public Animation(InfoBoxWindow box) {
      this.box = box;
    }


    /**
     * Moves the box in step-pixel increments, pausing stepTime ms between moves, then snaps to toY
     * because the last increment can stop short. Example: 800 to 719 visits 800, 780, 760, 740 and
     * 720, then 719.
     */
    protected void animateVertically(int posx, int fromY, int toY) throws InterruptedException {
      box.setLocation(posx, fromY);
      if (toY < fromY) {
        for (int i = fromY; i > toY; i -= step) {
          box.setLocation(posx, i);
          Thread.sleep(stepTime);
        }
      } else {
        for (int i = fromY; i < toY; i += step) {
          box.setLocation(posx, i);
          Thread.sleep(stepTime);
        }
      }

      box.setLocation(posx, toY);
    }

    public void run() {
      try {
          boolean animateFromBottom = true;

          GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
          Rectangle screenRect = ge.getMaximumWindowBounds();

          int screenHeight = screenRect.height;
          // Number of box slots that fit on the screen, e.g. a height of 1000 gives 1000 / 80 =
          // 12. It is the modulus used for stacking below.
          maxInfoBoxInSceen = screenHeight / boxHeight;
          int posx = (screenRect.width - boxWidth) - 1;

          int posy = screenHeight;
          if(parent != null) {
              // With a parent frame, the box's right edge sits 6 px inside the frame's right edge,
              // and the slide starts 6 px above the frame's bottom.
              posx = (int) parent.getLocation().getX() + parent.getWidth() - boxWidth - 6;
              posy = (int) parent.getLocation().getY() + parent.getHeight() - 6;
          }

          // set beginning position
          box.setLocation(posx, posy);
          box.setVisible(true);

          if(useAlwaysOnTop) {
            box.setAlwaysOnTop(true);
          }

          int startYPosition;
          int stopYPosition;
          if (animateFromBottom) {
            startYPosition = posy;
            // Ends one box height plus 1 px above the start. While other boxes are showing, it is
            // lifted by whole slots. Example: start 1000, maxInfoBox 2, 12 slots gives 1000 - 81 -
            // 160 = 759. With no boxes showing, maxInfoBox resets so the next box uses the bottom
            // slot.
            stopYPosition = (startYPosition-boxHeight-1);
            if (currentNumberOfInfoBox > 0) {
              stopYPosition -= (maxInfoBox % maxInfoBoxInSceen) * boxHeight;
            } else {
              maxInfoBox = 0;
            }
          } else {
            startYPosition = (screenRect.y - boxHeight);
            stopYPosition = screenRect.y;
            if (currentNumberOfInfoBox > 0) {
              stopYPosition += (maxInfoBox % maxInfoBoxInSceen) * boxHeight;
            } else {
              maxInfoBox = 0;
            }
          }
          // Counted before sliding in, so a box started while this one is visible takes the next
          // slot up. maxInfoBox is never decremented, so slots keep climbing, wrapping by the
          // modulo, until no box is visible.
          currentNumberOfInfoBox++;
          maxInfoBox++;
          animateVertically(posx, startYPosition, stopYPosition);
          // Sleeps on this animation thread rather than the event thread, so the UI stays
          // responsive while the box is shown.
          Thread.sleep(displayTime);
          animateVertically(posx, stopYPosition, startYPosition);
          currentNumberOfInfoBox--;

          box.setVisible(false);
          box.dispose();
      } catch(Exception e) {
        e.printStackTrace();
      }

    }
  }
  

  public void showInfoBox(Icon icon, String msg) {
    // The constructor already makes the window visible. Icon and text are filled in afterwards,
    // and each call starts its own animation thread.
    InfoBoxWindow win = new InfoBoxWindow();
    if (icon != null) {
        win.iconLabel.setIcon(icon);
    }
    win.message.setText(msg);
    win.animate();
  }
  public void showInfoBox(String msg) {
    this.showInfoBox(null,msg);
  }

  public static void main(String[] args) {
      // Demo that builds the box on the event dispatch thread, using an image file from the
      // working directory.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
            InfoBox i = new InfoBox();
            ImageIcon logo = new ImageIcon("java.png");
            i.showInfoBox(logo, "Hello World this is my new Info Box");
        }
      });
  }

  public Color getBorderColor() {
    return this.borderColor;
  }

  public void setBorderColor(Color borderColor) {
    this.borderColor = borderColor;
  }
  public Font getFont() {
    return this.font;
  }

  public void setFont(Font font) {
    this.font = font;
  }
  public Color getBoxColor() {
    return this.boxColor;
  }

  public void setBoxColor(Color boxColor) {
    this.boxColor = boxColor;
  }
  public int getMargin() {
    return this.margin;
  }

  public void setMargin(int margin) {
    this.margin = margin;
  }
  public Color getMessageColor() {
    return this.messageColor;
  }

  public void setMessageColor(Color messageColor) {
    this.messageColor = messageColor;
  }

  public JFrame getParent() {
    return parent;
  }

  /**
   * When a frame is set, later boxes are positioned against the frame's bounds instead of the
   * screen.
   */
  public void setParent(JFrame parent) {
    this.parent = parent;
  }
}
