/*
 * Static helpers make Swing windows translucent, undecorated or round-cornered. Opacity and shape
 * calls go through com.sun.awt.AWTUtilities methods that init looks up by reflection and caches in
 * static fields shared by all callers. Each public helper runs init itself, so no separate setup
 * call is needed. Exceptions from lookup or invocation are swallowed, so on a runtime without that
 * class the helpers silently do nothing.
 */
package de.dalvatec.ui;

import java.awt.Shape;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.RoundRectangle2D;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JWindow;

public class UIManager
{
  /**
   * Filled lazily by init; a field that is already non-null is not looked up again on later calls.
   */
  public static Class<?> awtUtilitiesClass = null;
  public static Method isTranslucencySupported = null;
  public static Method mSetWindowOpacity = null;
  public static Method mSetWindowShape = null;

  /** Ermittelt per Reflection die Methoden von com.sun.awt.AWTUtilities */
  public static void init() throws Exception
  {
    if (awtUtilitiesClass == null)
    {
      // Throws ClassNotFoundException when the runtime lacks this class; every caller catches it
      // and skips the effect.
      awtUtilitiesClass = Class.forName("com.sun.awt.AWTUtilities");
    }
    if (mSetWindowOpacity == null)
    {
      mSetWindowOpacity = awtUtilitiesClass.getMethod("setWindowOpacity", Window.class, float.class);
    }
    if (mSetWindowShape == null)
    {
      mSetWindowShape = awtUtilitiesClass.getMethod("setWindowShape", Window.class, Shape.class);
    }
  }

  /** Prueft, ob die Transparenz unterstuetzt wird */
  public static boolean isTranslucencySupported()
  {
    try
    {
      // Any exception from init, such as the class being absent, makes this return false.
      init();
      if (isTranslucencySupported == null)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /** Transparenz implementieren */
  public static void setOpacityImpl(Object window, float value)
  {
    try
    {
      init();
      if (mSetWindowOpacity != null)
      {
        // The target method is static, so the receiver is null; the float is boxed for the
        // reflective call.
        mSetWindowOpacity.invoke(null, window, Float.valueOf(value));
      }
    }
    catch (Exception e){}
  }

  public static void setOpacity(JFrame window, float value)
  {
    setOpacityImpl(window, value);
  }

  public static void setOpacity(JDialog window, float value)
  {
    setOpacityImpl(window, value);
  }

  public static void setOpacity(JWindow window, float value)
  {
    setOpacityImpl(window, value);
  }

  public static void setUndecorated(JFrame argFrame)
  {
    try
    {
      // AWT throws IllegalComponentStateException once the frame is displayable; that case is
      // swallowed and the frame keeps its decorations.
      argFrame.setUndecorated(true);
    }
    catch (Exception e){}
  }

  public static void setUndecorated(JDialog argDialog)
  {
    try
    {
      argDialog.setUndecorated(true);
    }
    catch (Exception e){}
  }

  public static void setRoundRectangle(final JFrame window)
  {
    // The shape is rebuilt on each resize, so it matches the current size; no shape is applied
    // before the first resize event.
    window.addComponentListener(new ComponentAdapter()
    {
      public void componentResized(ComponentEvent evt)
      {
        // For a 300x200 window this gives a 300x200 rounded rectangle with 14-pixel corner arcs.
        Shape shape = new RoundRectangle2D.Float(0f, 0f, window.getWidth(), window.getHeight(), 14f, 14f);
        try
        {
          init();
          if (mSetWindowShape != null)
          {
            mSetWindowShape.invoke(null, window, shape);
          }
        }
        catch (Exception e){}
      }
    });
  }

  public static void setRoundRectangle(final JWindow window)
  {
    // Same resize-driven shaping as the JFrame variant, applied to a JWindow.
    window.addComponentListener(new ComponentAdapter()
    {
      public void componentResized(ComponentEvent evt)
      {
        Shape shape = new RoundRectangle2D.Float(0f, 0f, window.getWidth(), window.getHeight(), 14f, 14f);
        try
        {
          init();
          if (mSetWindowShape != null)
          {
            mSetWindowShape.invoke(null, window, shape);
          }
        }
        catch (Exception e){}
      }
    });
  }

}
