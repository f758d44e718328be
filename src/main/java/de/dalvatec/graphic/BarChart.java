package de.dalvatec.graphic;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.MouseEvent;

//***********************************************************************************
//
// Class BarChart is a subclass of MultiChart and display one or more input data
// in a bar chart (see MultiChart for details, from which several details were
// overtaken).
//
//***********************************************************************************

public class BarChart extends MultiChart {
  private int     barMaxWidth         = 500;
  private boolean legendAtTop         = true;
  private boolean colorGradient       = false;
  private int     barMargin           = 3;
  private int     barIntMargin        = 1;
  private int     noOfAccumulate      = 1;
  private Color[] borderColor;
  private String [] borderTitle;
  private boolean   accumulateMode = false;
  private int     maxTitles = 12;
  private int     titleOffset = 0;

  public BarChart( Component parent, String argXaxisTitles ) {
    super( parent, argXaxisTitles );
  }
  /**
   * Constructor
   * @parm parent        - parent component for painting
   * @parm argXaxisTitles- titles for x-axis
   * @parm argNo         - number of elements to union in 1 element
   * @parm argBorderColor- border color of the historgram bars (per group)
   * @parm argBorderTitle- titles for the legend (per group)
   */
  public BarChart( Component parent, String argXaxisTitles, int argNo, Color [] argBorderColor,
                   String [] argBorderTitle ) {
    super( parent, argXaxisTitles );
    noOfAccumulate = argNo;
    accumulateMode = true;
    borderColor    = argBorderColor;
    borderTitle    = argBorderTitle;
  }
  /**
   * Paint the areas.
   * @param g - reference for Graphics2D
   */
  public void paint( Graphics2D g ) {
    initialize( g, 1 ); //bar space
    axis.paint( g );
    titleOffset = ( gx(maxTitles) - gx(0) );
    titleOffset /= maxTitles;
    if( titleOffset < minTitleOffset )
        titleOffset = minTitleOffset;
    for( int i=0; i<data.size(); i += noOfAccumulate )
      paintChart( g, data.elementAt( i ).title, data.elementAt( i ).unit,
                  data.elementAt( i ).color, data.elementAt( i ).values, i, data.size() );
  }
  /**
   * Paint the chart.
   * @param g          - reference for Graphics2D
   * @param title      - title of the chart
   * @param unit       - unit of the values
   * @param color      - color of the bars
   * @param values     - values of the chart
   * @param actNo      - number of the chart
   * @param maxNo      - number of all charts
   */
  private void paintChart( Graphics2D g, String title, String unit, Color color,
                           double[] values, int actNo, int maxNo ) {
    if( values.length != XmaxUser ) {
      internalerror( g, 1 );
      return;
    }
    int    legxoffs = 0;
    int    legyoffs = -8;
    // calculate legend position
    if( noOfAccumulate > 1 ) {
      legxoffs = actNo / noOfAccumulate * (title.length() + 3) * FONTSIZE;
      if( actNo >= 10 ) {
         legyoffs = 5;
         legxoffs = (actNo - 10) * (title.length() + 3) * FONTSIZE;
      }
    } else {
      legxoffs = actNo * titleOffset;
      if( actNo >= maxTitles ) {
         legyoffs = 5;
         legxoffs = (actNo - maxTitles) * titleOffset;
      }
      if( actNo >= 2 * maxTitles )
         legendAtTop = false;
    }
    int xTextDiff = ( gx( XmaxUser + 2 ) - gx( 0 ) )/ 8;
   // calculate the horizontal ranges for the paintRect
    int xWidth = gx( 1 ) - gx( 0 );
    xWidth -= barMargin;
    int xWidthHalf = xWidth / 2;
    // calculate the width of the bar graph and the offset between coordinate
    // for y-axis and the bar graph
    double barGraphWith = (double)xWidth;
    barGraphWith /= (double)( maxNo/noOfAccumulate );
    barGraphWith -= barIntMargin;
    double offset = barGraphWith * (double)( actNo / noOfAccumulate ) +
                    (double)( actNo / noOfAccumulate ) * barIntMargin + 2;
    double sumval = 0;
    double avval  = 0;
    double maxval = 0;
    if( noOfAccumulate > 1 ) {
      for( int i=1; i<=values.length; ++i ) {
        double lastYcoord = 0;
        int xTextDiff2 = rec.width / ( 2 * noOfAccumulate );
        int xTextOffs = rec.width / 3;
        for( int j = actNo; j < actNo + noOfAccumulate; j++ ) {
          if( data.size() <= j ) {
            internalerror( g, 2 );
            return;
          }
          ChartData tmpData = data.elementAt( j );
          if( accumulateMode ) {
            g.setColor( tmpData.color );
            g.fillRect( gx(i) - xWidthHalf + (int)offset + 1, gy( (int)(tmpData.values[ i-1 ]+lastYcoord)) - 1,
                        (int)barGraphWith - 1, gy( (int)lastYcoord ) - gy( (int)(tmpData.values[ i-1 ]+lastYcoord) ) + 1 );
          }
          lastYcoord += tmpData.values[ i-1 ];
          if( i == 1 && accumulateMode && legendAtTop ) {
              axis.printTitle( g, tmpData.title, true, true, tmpData.color, xTextOffs, legyoffs );
              xTextOffs += xTextDiff2;
          }
        }
        g.setColor( borderColor[ actNo / noOfAccumulate ] );
        if( accumulateMode ) {
          g.draw3DRect( gx(i) - xWidthHalf + (int)offset,gy( (int)lastYcoord ) - 1,
                        (int)barGraphWith, gy( 0 ) - gy( (int)lastYcoord ),true );
        } else {
          g.fill3DRect( gx(i) - xWidthHalf + (int)offset,gy( (int)lastYcoord ) - 1,
                        (int)barGraphWith, gy( 0 ) - gy( (int)lastYcoord ) + 1,true );
          if (colorGradient) {
            Graphics2D g2 = (Graphics2D)g;
            Paint oldMode = g2.getPaint();
            g2.setPaint(new GradientPaint( gx(i) - xWidthHalf + (int)offset, Y0, g.getColor(),
                                            (int)barGraphWith, 30, Color.white ));
            int x1 = gx(i) - xWidthHalf + (int)offset + 1;
            int x2 = gx(i) - xWidthHalf + (int)offset + (int)barGraphWith - 1;
            int y1 = gy( (int)lastYcoord );
            int y2 = gy( 0 ) - 1;
            int[] xarr = new int[] { x1,x1,x2,x2,x1 };
            int[] yarr = new int[] { y1,y2,y2,y1,y1 };
            g2.fillPolygon(xarr,yarr,5);
            g2.setPaint(oldMode);
          }
        }
        if( legendAtTop && i == 1 )
          axis.printTitle( g, borderTitle[ actNo/noOfAccumulate ], true, true,
                           borderColor[ actNo/noOfAccumulate ], legxoffs, legyoffs );
      }
    } else {
      g.setColor( color );
      for( int i=1; i<=values.length; ++i ) {
        sumval += values[ i-1 ];
        if( values[ i-1 ] > maxval )
          maxval = values[ i-1 ];
        // paint the bars
        g.fill3DRect( gx(i) - xWidthHalf + (int)offset, gy( (int)values[ i-1 ]) - 1,
                      (int)barGraphWith, gy( 0 ) - gy( (int)values[ i-1 ]) + 1 ,true );
        if (colorGradient) {
          Graphics2D g2 = (Graphics2D)g;
          Paint oldMode = g2.getPaint();
          g2.setPaint(new GradientPaint( gx(i) - xWidthHalf + (int)offset, Y0, color,
                                          (int)barGraphWith, 30, Color.white ));
          int x1 = gx(i) - xWidthHalf + (int)offset + 1;
          int x2 = gx(i) - xWidthHalf + (int)offset + (int)barGraphWith - 1;
          int y1 = gy((int)values[ i-1 ]);
          int y2 = gy( 0 ) - 1;
          int[] xarr = new int[] { x1,x1,x2,x2,x1 };
          int[] yarr = new int[] { y1,y2,y2,y1,y1 };
          g2.fillPolygon(xarr,yarr,5);
          g2.setPaint(oldMode);
        }
      }
      if( actXAxisValue > 0 )
        avval = sumval / actXAxisValue; //average with the final onscreen x grid coordinates
      else
      if( values.length > 0 )
        avval = sumval / values.length;
      // print title
      if( legendAtTop )
        axis.printTitle( g, title, true, true, color, legxoffs, legyoffs );
      if( data.size() == 1 ) {
        // display actual maximum and average coordinate values per row with a color of the actual bar ...
        legxoffs = axis.printMaxValue( g, maxval, unit, color, legxoffs, legyoffs, xTextDiff );
        legxoffs = axis.printAvValue(  g, avval, unit, color, legxoffs, legyoffs, xTextDiff );
      }
    }
  }
  /**
   * Set number of titles in the title row.
   * @param mt - Maximum number of titles per row.
   */
  public void setMaxTitles( int mt )  {
    maxTitles = mt;
  }
  /**
   * Set the maximum width of the bar chart.
   * @param w - Maximum witdh of the bar chart.
   */
  public void setBarMaxWidth( int w ) {
    barMaxWidth = w;
  }
  /**
   * Set the space around a bar.
   * @param m - Space around a bar.
   */
  public void setBarMargin( int m )  {
    if( (m >= 0) && (m < barMaxWidth) )
      barMargin = m;
  }
  /**
   * Show the title at the top line (left).
   * @param l - Show legend.
   */
  public void showLegendAtTop(boolean l) {
    legendAtTop = l;
  }
  /**
   * Show the bars with a color gradient.
   * @param l - true if on.
   */
  public void showColorGradient( boolean l )  {
    colorGradient = l;
  }
  /**
   * Add a new value set. The title, the unit and the color will be stored too.
   * @param argTitle  - title for the x-axis ticks
   * @param argUnit   - unit for all values
   * @param argColor  - color for the title and the complete output
   * @param argValues - input values for y-axis
   */
  public void addValues( String argTitle, String argUnit, Color argColor, double[] argValues ) {
    ChartData newElem = new ChartData( argTitle, argUnit, argColor, argValues );

    data.addElement( newElem );
    if( argValues.length != XmaxUser ) {
        XmaxUser =  argValues.length;
    }
    // accumulate values if "noOfAccumulate" elements reached
    if( noOfAccumulate > 1 ) {
      if( data.size() % noOfAccumulate == 0 ){
        ChartData summary = new ChartData( argTitle, argUnit, argColor,
                                           (double[] )argValues.clone() );
        for( int i = data.size()-1; i > data.size() - noOfAccumulate; i-- ) {
          ChartData tmpData = data.elementAt( i-1 );
          for( int j = 0; j < summary.values.length; j++ ) {
            if( tmpData.values.length == XmaxUser && summary.values.length == XmaxUser )
              summary.values[ j ] += tmpData.values[ j ];
          }
        }
        if( summary.values.length != XmaxUser )
          XmaxUser = summary.values.length;
        initValues( summary );
      }
    } else
      initValues( newElem );
  }

  /**
   * Reset the values ==> remove "data" and set YmaxUser to the base value.
   */
  public void resetValues()  {
    data.removeAllElements();
    YmaxUser = 40;
  }
  /**
   * Mouse click ==> toggle the accumulate mode
   * @param e - mouse coordinates
   */
  public void mouseClicked( MouseEvent e ) {
    if( !accumulateMode )
      accumulateMode = true;
    else
      accumulateMode = false;
  }
}
