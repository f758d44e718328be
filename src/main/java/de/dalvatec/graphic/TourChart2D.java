/*
 * Draws a tour's altitude profile on a Swing panel and on a printed page. The x axis is either
 * elapsed time or distance. Optional layers are a pulse curve with a heart-rate zone band, marker
 * labels, grade labels, a dashed comparison tour and a text info box. The constructor rounds the
 * altitude range and sizes the point arrays. Each paint or print then lays out the plot and calls
 * paintProfil, which stores the scale fields used by getX, getY and transY2Tour and fills
 * xarr/yarr. Because mouseMoved and highlightX read those results, they reflect the most recent
 * paint. The setters only store values, so changes appear at the next repaint.
 */
package de.dalvatec.graphic;

import de.dalvatec.resource.Localizer;
import de.dalvatec.tour.Marker;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TourChart2D extends JPanel implements Printable, MouseListener, MouseMotionListener {


  private static final long serialVersionUID = -2691620782697930154L;

  /**
   * Pixel x of the left plot edge, which is both the origin of getX and the left vertical axis.
   */
  final int X0 = 50;
  final int X0box = 10;
  /**
   * Pixel y of the top of the plot area, so smaller values place the top higher. Without an info
   * box it is recomputed on each paint.
   */
  private int Ymax = 240;
  /**
   * Added to h - Ymax to give the baseline Y0. With the defaults of 240 and 200, Y0 = h - 40.
   */
  private int Yoffs = 200;
  final int Y0cmpTourName = 140;

  /**
   * Step to which the altitude range is rounded outwards in the constructor.
   */
  private int graphFactor = 500;
  private int userDefYMax = 60;

  /**
   * Pixel values of the plot (Xmax, Y0, Xdiff, Ydiff) and value-space values (vX0, vXdiff, vY0,
   * vYdiff) are set in paintProfil and shared with the coordinate converters.
   */
  int XinfoAlt;
  int highlightDst = 0;
  int Xmax;
  int Y0;
  int Xdiff;
  int Ydiff;
  int vX0;
  int vXdiff;
  int vY0;
  int vYdiff;

  /**
   * Altitude range after rounding by graphFactor. It is computed once from the tour passed to the
   * constructor.
   */
  int pointMinY;
  int pointMaxY;

  /**
   * Rectangle used to clip the comparison tour and to test whether the mouse is over the plot.
   */
  int X0Clipp;
  int XmaxClipp;
  int Y0Clipp;
  int YmaxClipp;

  /**
   * Screen polygon of the profile. It holds a leading base corner, one point per track point and
   * two closing points, which is why the arrays are sized dataset size + 3.
   */
  int[] xarr;
  int[] yarr;

  final int fontsize = 12;
  final int fontsize_small = 10;

  /**
   * Mode flag for paintProfil and drawInfoBox. PAINT draws gradients and 3D boxes, PRINT draws a
   * white background and a plain outline.
   */
  final int PRINT = 0;
  final int PAINT = 1;

  /**
   * Static, so every instance shares the localizer and locale of whichever instance was
   * constructed last.
   */
  private static Localizer local;
  private static Locale loc;
  private Tour tour;
  private Tour cmpTour;
  private String progname;
  private JLabel jLStatusbar;

  private boolean displayPulse = false;
  private boolean displayDist = true;
  private boolean displayMarks = true;
  private boolean showHFarea = false;
  private int pulseMin = 120;
  private int pulseMax = 180;
  private boolean mousePressed = false;
  private boolean drawInfoBox = true;

  /**
   * Uses defaults of no zone band, a pulse zone of 120 to 180, an info box and a plot-top value of
   * 60.
   */
  public TourChart2D( Tour tour, String name, JLabel statusbar, Locale loc ) {
    this(tour, name, statusbar, loc, false, 120, 180, 60);
  }
  
  public TourChart2D( Tour tour, String name, JLabel statusbar, Locale loc, 
      boolean showHFarea, int pulseMin, int pulseMax, int argDefYMax ) {
    this(tour, name, statusbar, loc, showHFarea, pulseMin, pulseMax, true, argDefYMax);
  }

  public TourChart2D( Tour tour, String name, JLabel statusbar, Locale loc, 
    boolean showHFarea, int pulseMin, int pulseMax ) {
    this(tour, name, statusbar, loc, showHFarea, pulseMin, pulseMax, true, 60);
  }

  /**
   * Full constructor. The others delegate here.
   */
  public TourChart2D( Tour tour, String name, JLabel statusbar, Locale loc, 
          boolean showHFarea, int pulseMin, int pulseMax, boolean argDrawInfoBox, int argDefYMax ) {
    
    super();
    // The panel listens to its own mouse events so that mouseMoved can report the altitude under
    // the cursor.
    this.addMouseListener(this);
    this.addMouseMotionListener(this);
    
    this.tour = tour;
    progname = name;

    local = new Localizer(loc);
    TourChart2D.loc = loc;

    jLStatusbar = statusbar;
    this.showHFarea = showHFarea;
    this.pulseMin = pulseMin;
    this.pulseMax = pulseMax;
    
    // Tours shorter than a minute start with the time axis instead of distance.
    if (tour.getLengthOfTripInSec() < 60) {
        displayDist = false;
    }
    
    userDefYMax = argDefYMax;
    // Without an info box the plot top comes from argDefYMax, the baseline sits 40 px lower than
    // h, and the pulse curve is switched on.
    if (argDrawInfoBox == false ) {
        Ymax = userDefYMax;
        Yoffs = Ymax - 40;
        drawInfoBox = false;
        displayPulse = true;
    }


       pointMaxY = tour.getAltMax();
       pointMinY = tour.getAltMin();

       // round the altitude range outwards to multiples of graphFactor
       pointMaxY = pointMaxY + graphFactor - (pointMaxY % graphFactor);
       // A negative minimum is not rounded. It is fixed at -100, which also makes paintProfil draw
       // the dashed zero line.
       if (pointMinY<0) {
          pointMinY = -100;
       } else {
          // Example: an altitude minimum of 734 gives 500 and a maximum of 1234 gives 1500. A
          // maximum already at 1500 still moves up to 2000, because one step is added whenever the
          // remainder is 0.
          pointMinY = pointMinY - (pointMinY % graphFactor);
       }

       
       int num = tour.getDataSet().size() +3;
       xarr = new int[num];
       yarr = new int[num];

  }

   public void paint(Graphics g) {

        Dimension frameSize = this.getSize();
        Graphics2D g2 = (Graphics2D)g;

        // Without an info box the plot top grows with the window. Example: 800x600 gives 600 - 400
        // = 200, which exceeds 60, so Ymax = 200 and Yoffs = 160.
        if (drawInfoBox == false ) {
            this.Ymax = userDefYMax;
            if ( (frameSize.height > (frameSize.width/2)) && ( (frameSize.height - (frameSize.width/2)) > this.Ymax ) ) {
                 this.Ymax = frameSize.height - (frameSize.width/2);
            }
            Yoffs = Ymax - 40;
        }

        paintProfil(frameSize.width, frameSize.height, g2, PAINT);
    }
    
    
   /**
    * Prints a single page. Any pageIndex of 1 or more reports NO_SUCH_PAGE.
    */
   public int print (Graphics g, PageFormat pf, int pageIndex) throws
        PrinterException {

      // Extra height added to the drawing for print, which places the baseline further down than
      // on screen.
      int HOFFS = 100;

       if (pageIndex >= 1) {
      return NO_SUCH_PAGE;
    }
      Graphics2D g2d = (Graphics2D) g;


      Dimension d = this.getSize();
      pf.setOrientation(PageFormat.LANDSCAPE);
      
      // Moves to the imageable origin and then to its centre, so the later scale happens around
      // the page centre.
      g2d.translate(pf.getImageableX(), pf.getImageableY());
      g2d.translate(pf.getImageableWidth() / 2.0, pf.getImageableHeight() / 2.0);

      
      // The factor that fits the panel width and height + HOFFS into the imageable area. It is
      // applied only to shrink, never to enlarge.
      double scale = Math.min(pf.getImageableWidth() / d.width,
                              pf.getImageableHeight() / (d.height + HOFFS));
      if (scale < 1.0) {
        g2d.scale(scale, scale);
      }


      
      // Shifts back by half the drawing size so the scaled drawing is centred on the page.
      g2d.translate(-d.width / 2.0, -(d.height + HOFFS) / 2.0);

      paintProfil(d.width, d.height + HOFFS, g2d, PRINT);
      
      return PAGE_EXISTS;
    }


    /**
     * Paints the whole chart into a w x h area. It sets the scale fields first, then draws ticks
     * and labels, markers, the info box or title, the filled profile and outline, the comparison
     * tour, the pulse curve and grade labels, and finally the axes and highlight line. With fewer
     * than two track points, only the background, axes and highlight are drawn.
     */
    private void paintProfil (int w, int h, Graphics2D g2, int mode) {


        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_ON);

        Color oldColor = g2.getColor();
        if (drawInfoBox == false ) {
            g2.setFont(new Font(g2.getFont().getFontName(), Font.PLAIN, fontsize_small));
        } else {
            g2.setFont(new Font(g2.getFont().getFontName(), Font.PLAIN, fontsize));
        }

         
        if (mode == PAINT) {
            Paint texture1 = new GradientPaint(0, 0, UIColors.ColorSkyHigh, 0, h, UIColors.ColorSkyLow);
            g2.setPaint(texture1);
        } else {
          g2.setColor(Color.white);
        }
        g2.fillRect(0, 0, w, h);


        // Leaves a 50 px margin on the right for the pulse scale and the unit captions.
        Xmax = w-50;

            Y0 = h-Ymax + Yoffs;

        if (tour.getDataSet().size() >= 2) {
           
           vX0 = 0;
           vY0 = pointMinY;

           // The x value space is seconds of recording time, or getDistMeter()/10 for distance.
           // Track points are converted the same way with getTime or getDist()/10.
           if (! displayDist) {
               vXdiff = tour.getRecTimeInSec();
           } else {
               vXdiff = tour.getDistMeter() /10;
           }
           // A longer comparison tour widens the x range so that both curves fit.
           if (cmpTour != null && cmpTour.getDataSet() != null && cmpTour.getDataSet().size() > 2) {
               if (! displayDist) {
                   if (tour.getRecTimeInSec() < cmpTour.getRecTimeInSec()) {
                        vXdiff = cmpTour.getRecTimeInSec();
                   }
               } else {
                   if (tour.getDistMeter() < cmpTour.getDistMeter()) {
                        vXdiff = cmpTour.getDistMeter() /10;
                   }
               }
           }
           // Both branches give pointMaxY - pointMinY, the altitude span.
           if (vY0 < 0) {
             vYdiff = -1 * vY0 + pointMaxY;
           } else {
             vYdiff = pointMaxY - vY0;
           }

           Xdiff = Xmax - X0;
           // Plot height in pixels, positive because Y0 lies below Ymax.
           Ydiff = Y0 - Ymax;

           
           // Fixed clip bounds. The top at 145 keeps the comparison tour out of the band used by
           // the info box and the comparison title at y 140.
           X0Clipp = 50;
           XmaxClipp = w - (X0Clipp);
           Y0Clipp = Y0;
           YmaxClipp = 145;

           XinfoAlt  = XmaxClipp-160;

           // Length of the last point, converted to label units and rounded half up. Time: 12040 s
           // has remainder 40 ≥ 30, giving 201 minutes. Distance: 45670/10 = 4567 has remainder 67
           // ≥ 50, giving 46.
           int maxDst;
           if (! displayDist) {
              maxDst = (((TrackPoint) tour.getDataSet().lastElement()).getTime());
           } else {
              maxDst = (((TrackPoint) tour.getDataSet().lastElement()).getDist()/10);
           }

           if (! displayDist) {
               if ( (maxDst%60) >= 30) {
                   maxDst = ((maxDst/60)+1);
               } else {
                   maxDst = (maxDst/60);
               }
           } else {
               if ( (maxDst%100) >= 50) {
                   maxDst = ((maxDst/100)+1);
               } else {
                   maxDst = (maxDst/100);
               }
           }

           int fac;
           int startYoffs;

           // scale and offset that map pulse values onto the altitude axis
           int maxYarea = (pointMaxY-pointMinY);
           // Pulse p is drawn at altitude p*fac + startYoffs. Example for span 1000 with minimum
           // 500: startYoffs = 350, fac = 650/180 = 3 by integer division, and after adding the
           // minimum startYoffs = 850, so 0 bpm maps to 850 and 180 bpm to 1390.
           startYoffs = (maxYarea/2)-150;
           fac =  (maxYarea-startYoffs)/180;

           startYoffs = startYoffs+pointMinY;
                      
           if ( displayPulse ) {

               g2.setColor(UIColors.ColorDiagPulse);
               // The vertical offset is one fifth of the plot height above Ymax, the same as the
               // [hm] caption on the left.
               g2.drawString("[bpm]",Xmax + 12,Ymax + (6 - (Y0 - Ymax)/5));
        
               // markYR draws in the current colour, so these right-side ticks stay in the pulse
               // colour set just above.
               markYR(g2, "0" , Xmax, getY(0*fac+startYoffs), Xmax);
               markYR(g2, "40" , Xmax, getY(40*fac+startYoffs), Xmax);
               markYR(g2, "80" , Xmax, getY(80*fac+startYoffs), Xmax);
               markYR(g2, "120", Xmax, getY(120*fac+startYoffs), Xmax);
               markYR(g2, "160", Xmax, getY(160*fac+startYoffs), Xmax);
               markYR(g2, "200", Xmax, getY(200*fac+startYoffs), Xmax);

               if (showHFarea) {

                   g2.setColor(UIColors.ColorDiagBackgroundHFZone);
                   int y0;
                   int yd;
                   // Zone band between pulseMin and pulseMax. Screen y grows downwards, so the
                   // smaller y is used as the rectangle top.
                   int y1 = getY(pulseMin * fac + startYoffs);
                   int y2 = getY(pulseMax * fac + startYoffs);



                    if (y1 > y2) { y0 = y2; yd = (y1-y2); }
                    else { y0 = y1; yd = (y2-y1);}
                   g2.fillRect(50, y0, Xmax-50, yd);
               }

           }

           // Tick spacing grows with length. Time spacing is in minutes (30 up to 600 min, then
           // 60, 120, 300, 600). Distance spacing is in label units (5, 10, 50, 100).
           double difference = 30;
           if (! displayDist) {
               if (maxDst > 600) {difference = 60;}
               if (maxDst > 1200) {difference = 120;}
               if (maxDst > 2000) {difference = 300;}
               if (maxDst > 6000) {difference = 600;}
           } else {
               difference = 5;
               if (maxDst > 150) {difference = 10;}
               if (maxDst > 300) {difference = 50;}
               if (maxDst > 1000) {difference = 100;}
           }


           double xd = 0.0;
           String label;
           while (xd<=maxDst){
              if (! displayDist) {
                  // Time labels read hours:minutes. Example: xd 90 gives "1:30", and xd 120 gives
                  // "2:0", which the zero check pads to "2:00".
                  label = Integer.toString(((int)(xd/60)))+":"+Integer.toString((int)(xd%60));
                  if ((xd%60) == 0) {
                      label = (label+"0");
                  }

              } else {
                  label = Integer.toString((int)(xd));
              }            
              // Converts the label value back to x value space: times 100 for distance (back to
              // getDist()/10 units) or times 60 for minutes to seconds.
              markX(g2, label, (displayDist ? getX((int)(xd*100)) : getX((int)(xd*60))), Y0, Ymax);
              xd = xd + difference;
           }
           g2.setColor(UIColors.ColorDiagAxis);

           if (! displayDist) { 
             g2.drawString("[h]",Xmax + 12, Y0);
           } else {
             g2.drawString("[km]",Xmax + 12, Y0);
           }
           g2.drawString("[hm]",X0box + 4,Ymax + (6 - (Y0 - Ymax)/5));

           markX(g2, "" , Xmax, Y0, Ymax);
           // Six horizontal lines at fifths of the plot height. The middle values use vYdiff/5
           // before multiplying, e.g. span 1000 from 500 gives 1300, 1100, 900 and 700.
           markY(g2, Integer.toString(pointMinY) , X0, Y0, Xmax);
           markY(g2, Integer.toString((vYdiff/5*4)+vY0) , X0, Ymax + ((Y0 - Ymax)/5), Xmax);
           markY(g2, Integer.toString((vYdiff/5*3)+vY0) , X0, Ymax + (((Y0 - Ymax)/5)*2), Xmax);
           markY(g2, Integer.toString((vYdiff/5*2)+vY0) , X0, Ymax + (((Y0 - Ymax)/5)*3), Xmax);
           markY(g2, Integer.toString((vYdiff/5)+vY0) , X0, Ymax + (((Y0 - Ymax)/5)*4), Xmax);
           markY(g2, Integer.toString(pointMaxY) , X0, Ymax , Xmax);

           if (displayMarks) {
                boolean doDraw = true;
                if (displayDist) {
                    // Markers are skipped on a distance axis when the trip lasts 60 s or less.
                    if (tour.getLengthOfTripInSec() <= 60) {
                        doDraw = false;
                    }
                }
                if (doDraw) {
                    int m = 0;
                    int x = 0;
                    while (m < tour.getMarker().size() ) {
                        Marker mark = (Marker) tour.getMarker().get(m);
                        if (displayDist) {
                            x = ((mark.getDist()/10));
                        } else {
                            x = mark.getTime();
                        }
                        String markDesc = mark.getDesc();
                        // Keeps only the text before the first ';'. A ';' at index 0 leaves the
                        // description unchanged.
                        if (markDesc.indexOf(";")>0) {
                            markDesc = markDesc.substring(0,markDesc.indexOf(";"));
                        }
                        markMS(g2, getX(x), Y0, Ymax, markDesc);
                        m++;
                    }
                }
           }

           // Both the info box and the tour name are drawn before the profile, so the filled
           // profile can cover them where they overlap.
           if ( drawInfoBox ) {

               drawInfoBox(g2, w, h, mode);

            } else {

               g2.setFont(new Font(g2.getFont().getFontName(), Font.PLAIN, 18)); 
               g2.drawString(tour.getName(),  45, 30);

            }

           // realNum counts the track points copied, and slot 0 is reserved for the bottom-left
           // corner (X0, Y0).
           int realNum = 0;

           xarr[0] = X0;
           yarr[0] = Y0;

           int lastDst = -1;
           int i = 0;
           while ( i < tour.getDataSet().size() ) {
               if (! displayDist) {
                   xarr[realNum+1] = getX(((TrackPoint) tour.getDataSet().elementAt(i)).getTime());
               } else {
                   xarr[realNum+1] = getX(((TrackPoint) tour.getDataSet().elementAt(i)).getDist()/10);
               }
               yarr[realNum+1] = getY( ((TrackPoint) tour.getDataSet().elementAt(i)).getAlt() );

               if ( (i+1) == tour.getDataSet().size() ) {
               }

               if (! displayDist) {
                   lastDst = ((TrackPoint) tour.getDataSet().elementAt(i)).getTime();
               } else {
                   lastDst = ((TrackPoint) tour.getDataSet().elementAt(i)).getDist()/10;
               }
               realNum++;
               i++;
           }

           // close the polygon along the x axis
           xarr[realNum+1] = getX(lastDst) + 1;
           // After the closing points realNum is N + 2, so fillPolygon uses slots 0 to N+1 and
           // ends at the bottom-right corner. The shape closes back to (X0, Y0) on its own.
           yarr[realNum++ +1] = Y0;
           xarr[realNum+1] = 50;
           yarr[realNum++ +1] = Y0;

           g2.setColor(Color.blue);
           Paint texture = new GradientPaint(0, Y0, UIColors.ColorEarth, 0, Ymax,
                  UIColors.ColorPeakAlpha192);
           g2.setPaint(texture);

           g2.fillPolygon(xarr,yarr,realNum);

           // The dashed horizontal line marks altitude 0 and is drawn only when the range goes
           // below zero.
           if (pointMinY < 0) {

               g2.setColor(UIColors.ColorDiagAxis.brighter().brighter());
            
               Stroke oldStile = g2.getStroke();
               final float[] dashs = { 3.0f, 6.0f };
            
               g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
                       BasicStroke.JOIN_ROUND, 1.0f, dashs, 0.0f));

               g2.drawLine(51, getY(0), Xmax, getY(0));
               g2.setStroke(oldStile);

           }

           Stroke oldStile = g2.getStroke();
           g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_BUTT,
                       BasicStroke.JOIN_ROUND, 1.0f));

           g2.setColor(UIColors.ColorDiagTour);
           GeneralPath tourPath = new GeneralPath();

           // The outline starts at the base corner and runs through slots 1 to N, covering every
           // track point but not the closing points.
           tourPath.moveTo(xarr[0], yarr[0]);
           for (i=1; i<(realNum-1); i++) {
              tourPath.lineTo(xarr[i], yarr[i]);
           }

           g2.draw(tourPath);
           g2.setStroke(oldStile);


           if (cmpTour != null && cmpTour.getDataSet() != null && cmpTour.getDataSet().size() > 2) {

                g2.setColor(UIColors.ColorDiagCmpTour);

                oldStile = g2.getStroke();
                // Clips the dashed comparison curve to the plot rectangle. setClip(null)
                // afterwards removes the clip before the name is drawn above the plot.
                g2.clipRect(X0Clipp, YmaxClipp, XmaxClipp-X0Clipp, Y0Clipp-YmaxClipp);

                final float[] dashs = { 5.0f, 2.0f };
            
                g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_ROUND, 1.0f, dashs, 0.0f));

                GeneralPath cmpTourPath = new GeneralPath();
                for (int c=0; c<cmpTour.getDataSet().size(); c++) {
                        int cy = getY( ((TrackPoint) cmpTour.getDataSet().elementAt(c)).getAlt() );
                        int cx;
                        if (displayDist) {
                            cx = getX(((TrackPoint) cmpTour.getDataSet().elementAt(c)).getDist() /10);
                        } else {
                            cx = getX(((TrackPoint) cmpTour.getDataSet().elementAt(c)).getTime());
                        }
                        if ( c == 0 ) {
                            cmpTourPath.moveTo(cx, cy);
                        } else {
                            cmpTourPath.lineTo(cx, cy);
                        }              
                }
                g2.draw(cmpTourPath);

                g2.setClip(null);
                g2.setStroke(oldStile);
                // The comparison title uses an 18 pt font and is drawn at a fixed y of 140, just
                // above the clip top.
                g2.setFont(new Font(g2.getFont().getFontName(), Font.PLAIN, 18));
                String tourName = local.getBundleStr("infoCmpTour") + " "
                                  + cmpTour.getName() + " "
                                  + cmpTour.getStartDate(loc) + " "
                                  + cmpTour.getStartTime(loc);
                g2.drawString(tourName, 11, Y0cmpTourName);

           }

           if (displayPulse) {
               Font oldFont = g2.getFont();
               g2.setFont(new Font(oldFont.getName(),Font.PLAIN, 8));

               oldStile = g2.getStroke();
               g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_ROUND, 1.0f));

               GeneralPath pulsePath = new GeneralPath();
               
               int lxD = 0;
               int xDist = 0;
               // One pass builds the pulse path and places the grade labels, both using the same x
               // conversion as the profile.
               for (i=0; i<tour.getDataSet().size(); i++) {

                    int x;
                    if (! displayDist) {
                        x = getX(((TrackPoint) tour.getDataSet().elementAt(i)).getTime());
                    } else {
                        xDist =((TrackPoint) tour.getDataSet().elementAt(i)).getDist()/10;
                        x = getX(xDist);
                    }

                    int yAlt = getY(((TrackPoint) tour.getDataSet().elementAt(i)).getAlt());
                    // Pulse uses the same mapping as the right-hand bpm scale drawn earlier.
                    int yPulse = getY(((TrackPoint) tour.getDataSet().elementAt(i)).getPulse()*fac + startYoffs );

                    if (i == 0) {
                        pulsePath.moveTo(x, yPulse);
                    } else {
                        pulsePath.lineTo(x, yPulse);
                    }
                    
                    // Example: a grade of 0.183 gives the label "18 %" after truncation. The first
                    // label appears only after xDist passes 300, because lxD starts at 0.
                    double stg = ((TrackPoint) tour.getDataSet().elementAt(i)).getGrad();


                    // label steep sections, at most one label per 3 km
                    if (stg > 0 && displayDist && stg > 0.15 && stg < 0.25 && (xDist - lxD) > 300) {

                        g2.setColor(UIColors.ColorGold);
                        g2.fillRect(x-2,yAlt-18, 24, 10);

                        g2.setColor(UIColors.ColorDiagMark);
                        g2.drawRect(x-2,yAlt-18, 24, 10);
                        g2.drawLine(x, yAlt, x+4, yAlt-8);

                        g2.setColor(UIColors.ColorDiagText);
                        g2.drawString(" " + (int)(stg*100) + " %", x, yAlt-10);

                        // Remembers where the last grade label was drawn, for the spacing test.
                        lxD = xDist;

                    }
                   
               }

               g2.setFont(oldFont);

               g2.setColor(UIColors.ColorDiagPulse);
               g2.draw(pulsePath);

               g2.setStroke(oldStile);

           }

        }
        
        
        // The axes are drawn even when the tour has fewer than two points. The doubled lines make
        // them 2 px thick.
        g2.setColor(UIColors.ColorDiagAxis);
        g2.drawLine(50, Y0, Xmax, Y0);
        g2.drawLine(49, Y0+1, Xmax, Y0+1);
        g2.drawLine(50, Y0, 50, Ymax);
        g2.drawLine(49, Y0, 49, Ymax);


        markX(g2, "" , Xmax, Y0, Ymax);
 
        // highlightDst is a pixel x set by highlightX. The red line is drawn only between the left
        // axis and Xmax.
        if (highlightDst >= 50 &&  highlightDst <= Xmax) {
            
            g2.setColor(Color.red);
            g2.drawLine(highlightDst, Y0, highlightDst, Ymax);
            g2.drawLine(highlightDst-1, Y0, highlightDst-1, Ymax);
            
        }
        g2.setColor(oldColor);

    }
    
    
    
    /**
     * Fills a 104 px high box across the top with a name line and three label/value column pairs
     * of five rows each, read from the tour. PAINT draws a raised 3D box, PRINT draws only a grey
     * outline.
     */
    private void drawInfoBox(Graphics2D g2, int w, int h, int mode) {

        int boxX = 10;
        int boxY = 10;
        int boxW = w - (boxX*2);
        int boxH = 100;
        int boxO = 10;

        int tab1 = boxX+boxO;
        // Each of the three column groups splits into 2/5 for labels and 3/5 for values. Example w
        // = 800: boxXcol = 253 gives tabs 20, 121, 272, 373, 524 and 625.
        int boxXcol = (w - (boxX*4))/3;
        int tab2 = tab1 + (2*boxXcol)/5;
        int tab3 = tab2 + (3*boxXcol)/5;
        int tab4 = tab3 + (2*boxXcol)/5;
        int tab5 = tab4 + (3*boxXcol)/5;
        int tab6 = tab5 + (2*boxXcol)/5;

        Color oldColor = g2.getColor();


        if (mode == PAINT) {

            g2.setColor(UIColors.ColorDiagBackgroundText);
            g2.fill3DRect(boxX, boxY, boxW-1, boxH+4, true);
            g2.draw3DRect(boxX, boxY, boxW-1, boxH+4, true);

        } else {

            g2.setColor(UIColors.ColorGray86);
            g2.drawRect(boxX, boxY, boxW-1, boxH+4);

        }

        Font oldFont = g2.getFont();

        g2.setColor(UIColors.ColorDiagLabel);
        g2.setFont(new Font(g2.getFont().getFontName(), Font.PLAIN, 18));
        String km = "0,00";
        String timeAbs = "";
        String timeRel = "";


        km = formDouble(tour.getDist());
        timeRel = tour.getLengthOfTrip();
        timeAbs = tour.getRecTime();


        // Rows are spaced by boxH/8 = 12 px. The title sits at boxY + 25 and the five data rows at
        // boxY + 48 up to boxY + 96.
        g2.drawString(tour.getName(),boxX+boxO, boxY+ boxH/4*1);


        // The font name here comes from the panel's own font, not from the graphics context.
        g2.setFont(new Font(getFont().getFontName(), Font.PLAIN, 10));
        g2.drawString(local.getBundleStr("detailsStart"), tab1, boxY+ boxH/8*4);
        g2.drawString(local.getBundleStr("detailsDate"), tab1, boxY+ boxH/8*5);
        g2.drawString(local.getBundleStr("detailsDst"), tab1, boxY+ boxH/8*6);
        g2.drawString(local.getBundleStr("detailsTimeAbs"), tab1, boxY+ boxH/8*7);
        g2.drawString(local.getBundleStr("detailsTimeRel"), tab1, boxY+ boxH/8*8);

        g2.setColor(UIColors.ColorDiagText);
        g2.drawString(tour.getStartPoint(), tab2, boxY+ boxH/8*4);
        g2.drawString(tour.getStartDate() + " " + tour.getStartTime(), tab2, boxY+ boxH/8*5);
        g2.drawString(km + " km", tab2, boxY+ boxH/8*6);
        g2.drawString(timeAbs + " hh:mm:ss", tab2, boxY+ boxH/8*7);
        g2.drawString(timeRel + " hh:mm:ss", tab2, boxY+ boxH/8*8);

        g2.setColor(UIColors.ColorDiagLabel);
        g2.drawString(local.getBundleStr("detailsTarget"), tab3, boxY+ boxH/8*4);
        g2.drawString(local.getBundleStr("detailsHMup"), tab3, boxY+ boxH/8*5);
        g2.drawString(local.getBundleStr("detailsHMdown"), tab3, boxY+ boxH/8*6);
        g2.drawString(local.getBundleStr("detailsMaxHeight"), tab3, boxY+ boxH/8*7);
        g2.drawString(local.getBundleStr("detailsMinHeight"), tab3, boxY+ boxH/8*8);

        g2.setColor(UIColors.ColorDiagText);
        g2.drawString(tour.getEndPoint(), tab4, boxY+ boxH/8*4);
        g2.drawString(tour.getAltUp() + " m", tab4, boxY+ boxH/8*5);
        g2.drawString(tour.getAltDown() + " m", tab4, boxY+ boxH/8*6);
        g2.drawString(tour.getAltMax() + " m", tab4, boxY+ boxH/8*7);
        g2.drawString(Integer.toString(tour.getAltMin()) + " m", tab4, boxY+ boxH/8*8);

        g2.setColor(UIColors.ColorDiagLabel);
        g2.drawString(local.getBundleStr("detailsTempMin"), tab5, boxY+ boxH/8*4);
        g2.drawString(local.getBundleStr("detailsTempMax"), tab5, boxY+ boxH/8*5);
        g2.drawString(local.getBundleStr("detailsTempAV"), tab5, boxY+ boxH/8*6);
        g2.drawString(local.getBundleStr("detailsHFAV"), tab5, boxY+ boxH/8*7);
        g2.drawString(local.getBundleStr("detailsAVS"), tab5, boxY+ boxH/8*8);

        g2.setColor(UIColors.ColorDiagText);
        g2.drawString(Integer.toString(tour.getTempMin()) + " " + local.getBundleStr("detailsTempUnit"), tab6, boxY+ boxH/8*4);
        g2.drawString(Integer.toString(tour.getTempMax()) + " " + local.getBundleStr("detailsTempUnit"), tab6, boxY+ boxH/8*5);
        g2.drawString(Integer.toString(tour.getTempAvg()) + " " + local.getBundleStr("detailsTempUnit"), tab6, boxY+ boxH/8*6);
        g2.drawString(Integer.toString(tour.getPulseAvg()) + " bpm", tab6, boxY+ boxH/8*7);
        g2.drawString(Integer.toString((int)tour.getSpeedAvg()) + " km/h", tab6, boxY+ boxH/8*8);

        g2.setFont(oldFont);
        g2.setColor(oldColor);

    }

    
    /**
     * Draws an x tick: a 5 px stub below the baseline, a light grid line up to ymax, and the label
     * 24 px below.
     */
    private void markX(Graphics2D g2, String num, int x, int y, int ymax) {
        g2.setColor(UIColors.ColorDiagAxis);
        g2.drawLine(x, y+5, x, y);
        g2.setColor(UIColors.ColorDiagAxis.brighter().brighter());
        g2.drawLine(x, y-1, x, ymax);

        g2.setColor(UIColors.ColorDiagAxis.darker().darker());
        g2.drawString(num, x-6, y+24);
    }


    /**
     * Marker: a vertical line from the baseline to 5 px under the plot top, with the description
     * rotated at its upper end.
     */
    private void markMS(Graphics2D g2, int x, int y, int ymax, String text) {

        g2.setColor(UIColors.ColorDiagMark);
        g2.drawLine(x, y, x, ymax-5);

        int xv = x-2;
        int yv = ymax-7;
        drawRotatedString(text, g2, xv, yv, -45);

    }

    /**
     * Rotates around the text anchor (x, y), so the string pivots in place. The saved transform
     * and font are restored so later drawing is not rotated.
     */
    private void drawRotatedString(String text, Graphics2D g2, float x, float y,
            double rotation) {

        Font oldFont = g2.getFont();
        g2.setFont(new Font(g2.getFont().getFontName(), Font.PLAIN, 10));
        g2.setColor(UIColors.ColorDiagMark.darker().darker().darker());

        AffineTransform saved = g2.getTransform();
        AffineTransform rotate = AffineTransform.getRotateInstance(rotation, x, y);
        g2.transform(rotate);
        g2.drawString(text, x, y);
        g2.setTransform(saved);
        g2.setFont(oldFont);
    }



    /**
     * Draws a y tick: a 5 px stub left of the axis, a light grid line to xmax, and the label 36 px
     * left of the axis.
     */
    private void markY(Graphics2D g2, String num, int x, int y, int xmax) {
    g2.setColor(UIColors.ColorDiagAxis);
    g2.drawLine(x-5, y, x, y);
    g2.setColor(UIColors.ColorDiagAxis.brighter().brighter());
    g2.drawLine(x+1, y, xmax, y);

    g2.setColor(UIColors.ColorDiagAxis.darker().darker());
    g2.drawString(num, x-36, y+6);
    }


    /**
     * argDst is divided by 10 to match the getDist()/10 x value space. It uses the scale stored by
     * the latest paint and then repaints to show the red line.
     */
    public void highlightX(double argDst) {

        highlightDst = getX((int)(argDst/10));
        repaint();

    }

    
    private void markYR(Graphics2D g2, String num, int x, int y, int xmax) {
    g2.drawLine(x, y, xmax+5, y);

    g2.drawString(num, xmax+12, y+6);
    }

    /**
     * Linear map from x value space to pixels: x * Xdiff / vXdiff + X0, truncated towards zero.
     */
    private int getX(int x) {
        double dret = ((double)x * (double)Xdiff/(double)vXdiff + (double)X0);
        return (int)dret;
    }

    /**
     * Inverse of getY, turning a pixel y back into altitude. Example: Y0 560, Ydiff 320, vYdiff
     * 1000 and vY0 500 give (560 - 400) * 1000/320 + 500 = 1000 for y 400.
     */
    private int transY2Tour(int Yview) {
        double dret = (((double)(Y0 - Yview) * (double)vYdiff/(double)Ydiff) + (double)vY0);
        return (int)dret;
    }

    
    /**
     * Altitude to pixel y, inverted because screen y grows downwards. Example with the values
     * above: altitude 1000 gives 560 - 500*320/1000 = 400.
     */
    private int getY(int y) {
        double dret = (double)Y0 - (((double)(y - vY0) * (double)Ydiff) / (double)vYdiff);
        return (int)dret;
    }

    
    /**
     * Truncates, rather than rounds, to two decimals by cutting the text of String.valueOf:
     * 12.3456 becomes "12.34", while 12.3 stays "12.3".
     */
    private String formDouble(double dst) {
        String result = new String(String.valueOf(dst));

        int p = result.indexOf(".");
        if (p > 0) {
            if (result.length() > (p+2)) {
                result = result.substring(0,p+3);
            }
        }
        return(result);
    }
    

  public void setTour( Tour tour ) {
      this.tour = tour;
  }
  public void setCmpTour( Tour cmpTour ) {
      this.cmpTour = cmpTour;
  }
  public void setPulseMin(int pulseMin) {
      this.pulseMin = pulseMin;
  }
  public void setPulseMax(int pulseMax) {
      this.pulseMax = pulseMax;
  }
  public void setShowHFarea(boolean showHFarea) {
      this.showHFarea = showHFarea;
  }
  public void setDisplayPulse(boolean displayPulse) {
      this.displayPulse = displayPulse;
  }
  /**
   * Turns the pulse curve on only for a tour whose average pulse is above 40.
   */
  public void setDisplayPulseIntelligent() {

      if ( tour != null && tour.getPulseAvg() > 40 ) {

          displayPulse = true;

      } else {

          displayPulse = false;

      }
  }
  public void setDisplayDist(boolean displayDist)
  {
      this.displayDist = displayDist;
  }
  public void setDisplayMarks(boolean displayMarks)
  {
      this.displayMarks = displayMarks;
  }


  public int getPulseMin() {
      return pulseMin;
  }
  public int getPulseMax() {
      return pulseMax;
  }
  public boolean isShowHFarea() {
      return showHFarea;
  }
  public boolean isDisplayPulse() {
      return displayPulse;
  }
  public boolean isDisplayDist() {
      return displayDist;
  }
  public boolean isDisplayMarks() {
      return displayMarks;
  }
  /**
   * True whenever a comparison tour is set, even if it has too few points to be drawn.
   */
  public boolean isCmpTour() {
      if (cmpTour == null) {
        return false;
      }
      else {
        return true;
      }
  }



    public void	mouseClicked(MouseEvent e) {
    }

    public void	mousePressed(MouseEvent e) {
       this.mousePressed = true;
    }

    public void	mouseReleased(MouseEvent e) {
       this.mousePressed = false;
    }

    public void	mouseEntered(MouseEvent e) {
    }

    public void	mouseExited(MouseEvent e) {
    }

    public void	mouseDragged(MouseEvent e) {
       this.mousePressed = true;
    }

    /**
     * Reports in the status bar the altitude of the profile point left of the cursor, but only
     * while the cursor is inside the plot rectangle.
     */
    public void	mouseMoved(MouseEvent e) {
        
        if (e.getY() >= Ymax & e.getY() <= Y0Clipp
          & e.getX() >= X0Clipp & e.getX() <= XmaxClipp) {

            // binary search for the profile point at the mouse x position
            int n=0;
            // The search keeps xarr[nlo] ≤ mouse x < xarr[nhi], which relies on xarr ascending
            // along the track. It uses the arrays from the latest paint.
            int nlo=0;
            int nhi=xarr.length-1;
            while (nhi-nlo>1) {
                n=(nhi+nlo)/2;
                if (xarr[n] > e.getX()) {
                    nhi=n;
                } else{
                    nlo=n;
                }
            }
            // The altitude is rebuilt from the stored pixel y, so it is exact only to the
            // resolution of one pixel.
            jLStatusbar.setText(local.getBundleStr("infoAlt") + " " + transY2Tour(yarr[nlo]) + " [m]");

       }

       e.consume();

    }

}
