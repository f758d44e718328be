package de.dalvatec.graphic;

import de.dalvatec.core.DalvaTec;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

//***********************************************************************************
//
// Class AreaChart is a subclass of MultiChart and display one or more input data
// in an area chart (see MultiChart for details, from which several details were
// overtaken).
// Summary:
// - uses the color gradient (default = on)
// - MULTICHART_ON: you can swap charts with a mouse click
// - MULTICHART_OFF: you can scroll through the charts with a mouse click
// - MULTICHART_ACCUMULATE: paint with different color an additional output of
//                          the accumulate values
// - the chart(s) expands over the whole window
// - you can change the unit for each chart
// - you can switch between a time value (HH:MM) and a float value
// - you can define the chart colors (accumulation or single)
//
//***********************************************************************************

public class AreaChart extends MultiChart {
  private String    note = "";
  private boolean   colorGradient = true;
  private int       actChart = 0;         // number of actual chart (mouse click)
  private int       multiChartMode = MULTICHART_ON;
  private Color     accumulateColor = Color.red;
  private String    accumulateTitle = "";
  private boolean   legendAtTop = true;

  public static final int MULTICHART_OFF        = 0;
  public static final int MULTICHART_ON         = 1;
  public static final int MULTICHART_ACCUMULATE = 2;

  public AreaChart( Component parent, String argXaxisTitles ) {
    super( parent, argXaxisTitles );
 }
  /**
   * Constructor
   * @parm parent        - parent component for painting
   * @parm argXaxisTitles- titles for x-axis
   * @parm argMultiChart - current mode for multichart (on = 1, off = 0,
   *                                                    accumulate = 2)
   * @parm argCol        - color for the title row (accumulate mode only)
   * @parm argTitle      - title for the title row (accumulate mode only)
   */
  public AreaChart( Component parent, String argXaxisTitles, int argMultiChart, Color argCol,
                    String argTitle ) {
    super( parent, argXaxisTitles );
    multiChartMode   = argMultiChart;
    accumulateColor  = argCol;
    accumulateTitle  = argTitle;
  }
  /**
   * Constructor
   * @parm parent        - parent component for painting
   * @parm argXaxisTitles- titles for x-axis
   * @parm argMultiChart - current mode for multichart (on = 1, off = 0,
   *                                                    accumulate = 2)
   */
  public AreaChart( Component parent, String argXaxisTitles, int argMultiChart  ) {
    super( parent, argXaxisTitles );
    multiChartMode = argMultiChart;
  }
  /**
   * Paint the areas.
   * @param g - reference for Graphics2D
   */
  public void paint(Graphics2D g) {
    double[] values = new double[ XmaxUser ];

    for( int i=0; i< XmaxUser; i++ )
      values[ i ] = 0;

    initialize( g );
    axis.paint( g );
    // ******************************************
    // 1. paint all charts ( only for multichart )
    // ******************************************
    if( multiChartMode != MULTICHART_OFF ) {
      boolean savelegendAtTop = legendAtTop;
      boolean saveavValue     = avValue;
      boolean savemaxValue    = maxValue;
      if( multiChartMode != MULTICHART_ACCUMULATE )
        legendAtTop = false;     // avoid sort the titles in two rows
      avValue     = false;       // not show the average value
      maxValue    = false;       // not show the maximum value

      for( int i = 0; i < data.size(); i++ )
        values = paintChart( g, data.elementAt( i ).title, data.elementAt( i ).unit,
                 data.elementAt( i ).color, data.elementAt( i ).values, values, i );
      legendAtTop = savelegendAtTop;
      avValue     = saveavValue;
      maxValue    = savemaxValue;
    }
    // ***********************************
    // 2. paint only one selected chart from the accumulate value (accumulate mode no single outputs)
    // ***********************************
    if( multiChartMode != MULTICHART_ACCUMULATE )
      paintChart( g, data.elementAt( actChart ).title, data.elementAt( actChart ).unit,
                  data.elementAt( actChart ).color, data.elementAt( actChart ).values,
                  values, actChart );
    // ***************************************
    // print the axis again (force painting ==> parameter = false)
    // ***************************************
    axis.paint( g, false );
  }
  /**
   * Paint the chart.
   * @param g          - reference for Graphics2D
   * @param title      - title of the chart
   * @param unit       - unit of the values
   * @param color      - color of the chart
   * @param values     - values of the chart
   * @param lastValues - values of the previously painted chart
   * @param actNo      - number of the chart
   * @return the painted values (accumulated in accumulate mode)
   */
  private double[] paintChart( Graphics2D g, String title, String unit, Color color,
                               double[] values, double[] lastValues, int actNo ) {
    if( values.length != XmaxUser ) {
      internalerror( g, 1 );
      return( lastValues );
    }
    double[] result = new double[ values.length ];

    for( int i = 0; i < values.length; i++ ) {                  // add lastvalues
      if( multiChartMode == MULTICHART_ACCUMULATE )
        result[ i ] = values[ i ] + lastValues[ i ];            // add lastvalues
      else
        result[ i ] = values[ i ];
    }
    int ky = (colorGradient || multiChartMode == MULTICHART_ACCUMULATE ? 1 : 0);
    int legxoffs = 0;
    int legyoffs = -8;
    g.setColor( color );

    // fill for all values

    Graphics2D g2 = (Graphics2D)g;

    int num = 2 * values.length + 2;
    int[] xarr  = new int[ num ];
    int[] yarr  = new int[ num ];
    int[] yarr0 = new int[ num ];

    xarr[ 0 ]         = gx( 0 ) + 1;
    yarr[ 0 ]         = gy( 0 ) - 1;
    yarr0[ 0 ]        = gy( 0 ) - 1;
    xarr[ num - 1 ]   = gx( 0 ) + 1;
    yarr[ num - 1 ]   = gy( 0 ) - 1;
    yarr0[ num - 1 ]  = gy( 0 ) - 1;
    
    double sumval     = 0;
    double avval      = 0;
    double maxval     = 0;
    int    i = 1;
    for(; i <= result.length; ++i ) {
      sumval += result[ i-1 ];
      if( values[ i-1 ] > maxval )
        maxval = result[ i-1 ];

      xarr[ i ]  = gx( i ) + 1;
      yarr[ i ]  = gy( (int)result[ i-1 ]) - 1;
      yarr0[ i ] = gy( (int)result[ i-1 ]) - 1;
    }
    // in case of color gradient start with first value with value = 0
    int z = result.length - 1;
    for( int j = i; j <= 2 * result.length; j++ ) {
      xarr[ j ]  = gx( --i ) + 1;
      yarr[ j ]  = gy( (int)lastValues[ z-- ] ) - 1;
      yarr0[ j ] = gy( 0 ) - ky;
    }
    if( actXAxisValue > 0 )
      avval = sumval / actXAxisValue;
    else if( values.length > 0 )
      avval = sumval / values.length;

    if( colorGradient ) {
      Paint oldMode = g2.getPaint();
      g2.setPaint( new GradientPaint( 0, Y0, color,
                                      0, 30, Color.white ));

      if( multiChartMode == MULTICHART_ACCUMULATE )
         g2.fillPolygon( xarr, yarr, num );
      else
         g2.fillPolygon( xarr, yarr0, num );

      if( multiChartMode != MULTICHART_ACCUMULATE || actNo == data.size() - 1 ) {
         g2.setPaint( oldMode );
         if( multiChartMode == MULTICHART_ACCUMULATE )
           g2.setColor( accumulateColor );
         g2.drawPolygon( xarr, yarr0, num );
      }
    } else {
      if( multiChartMode == MULTICHART_ACCUMULATE ) {
        g2.fillPolygon( xarr, yarr, num );
        if( actNo == data.size() - 1 ) {
          g2.setColor( accumulateColor );
          g2.drawPolygon( xarr, yarr0, num );
        }
      } else
        g2.fillPolygon( xarr, yarr0, num );
    }
    int xTextDiff = ( gx( XmaxUser ) - gx( 0 ))/ 8;
    // print title
    if( legendAtTop ) {
      if( multiChartMode == MULTICHART_ACCUMULATE ) {
        if( actNo == 0 )
          axis.printTitle( g, accumulateTitle, true, true, accumulateColor, legxoffs, legyoffs );
        int xTextOffs = rec.width / 3;
        axis.printTitle( g, title, true, true, color, actNo * minTitleOffset + xTextOffs, legyoffs );
      } else
        axis.printTitle( g, title, true, true, color, legxoffs, legyoffs );
    }
    // print values
    if( multiChartMode != MULTICHART_ACCUMULATE ) {
      legxoffs = axis.printMaxValue( g, maxval, unit, color, legxoffs, legyoffs, xTextDiff );
      legxoffs = axis.printAvValue( g, avval, unit, color, legxoffs, legyoffs, xTextDiff );
    }
    // print note
    if( note != null && note.length() > 0 ) {
      legxoffs += 2 * xTextDiff;
      axis.printTitle( g, note, true, false, Color.black, legxoffs, legyoffs );
    }
    return( result );
  }
  /**
   * Mouse is released within a Component that has implemented a MouseListener interface.
   * The left mouse button selects the next chart, any other button the previous one.
   * param e -  an event which indicates that the mouse action occurred in a component
   */
  public void mouseClicked( MouseEvent e ) {
    if( multiChartMode == MULTICHART_ACCUMULATE ) return;

    if( e.getModifiers() == InputEvent.BUTTON1_MASK )
      // left mouse button
      actChart++;
    else
      actChart--;

    if( actChart >= data.size() )
      actChart = 0;
    else
    if( actChart < 0 )
      actChart = data.size() - 1;

    ChartData actData = data.elementAt( actChart );
    if( actData.unit.equals( "h" )) { //time value
      // seconds to time
      showTimeValue( true );
      setFontSizeYaxis( DalvaTec.getSettings().getDefaultFontSize() - 4 );
    } else {
      // time to seconds
      showTimeValue( false );
      setFontSizeYaxis( DalvaTec.getSettings().getDefaultFontSize() - 2 );
    }
    if( multiChartMode == MULTICHART_OFF ) {
      YmaxUser = 40;
      this.initValues( actData );
    }
  }
 /**
   * Turn on color gradient.
   * @param l - true if on.
   */
  public void showColorGradient( boolean l ) {
    colorGradient = l;
  }

 /**
   * Set the note (will be printed in the title line).
   * @param t         - note
   */
  public void setNote( String t ) {
    note = t;
  }

 /**
   * Show the title at the top line (left).
   * @param newParam - true to show the title at the top
   */
  public void setLegendAtTop(boolean newParam) {
    legendAtTop = newParam;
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
    // accumulate values
    if( multiChartMode == MULTICHART_ACCUMULATE ) {
      ChartData summary = new ChartData( argTitle, argUnit, argColor,
                                         (double[] )argValues.clone() );
      YmaxUser = 40;
      for( int i = 0; i < data.size(); i++ ) {
        ChartData tmpData = data.elementAt( i );
        for( int j = 0; j < summary.values.length; j++ ) {
          if( tmpData.values.length == XmaxUser && summary.values.length == XmaxUser )
            summary.values[ j ] += tmpData.values[ j ];
        }
      }
      if( summary.values.length != XmaxUser )
          XmaxUser = summary.values.length;
      initValues( summary );
    } else {
      if( argValues.length != XmaxUser ) {
        XmaxUser =  argValues.length;
      }
      if( data.size()==1 || multiChartMode == MULTICHART_ON )
        initValues( newElem );
    }
  }
 /**
  * Reset the values ==> remove "data" and set YmaxUser to the base value.
  */
  public void resetValues() {
    data.removeAllElements();
    YmaxUser = 40;
  }

}
