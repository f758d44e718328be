package de.dalvatec.graphic;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class LineChart extends MultiChart
{
	private int		lineWidth		= 1;
	private boolean	symbol			= true;
	private boolean legendAtTop		= true;
	private boolean legendAtAxis	= true;
	private int maxTitles = 11;
	private int titleOffset = 0;

	public LineChart(Component parentComponent, String argXaxisTitles)
	{
		super(parentComponent, argXaxisTitles);
	}

	@Override
	public void paint(Graphics2D g)
	{
		initialize(g);
		axis.paint(g);
		titleOffset = (gx(XmaxUser) - gx(0)) / maxTitles;
		if(titleOffset < minTitleOffset) {
			titleOffset = minTitleOffset;
		}
		for(int i=0; i<data.size(); i++) {
			paintChart(g,
					   data.elementAt(i).title,
					   data.elementAt(i).unit,
					   data.elementAt(i).color,
					   data.elementAt(i).values, i);
		}
	}

	private void paintChart(Graphics2D g, String title, String unit, Color color, double values[], int actNo)
	{
		if(values.length != XmaxUser) {
				internalerror(g, 1);
				return;
		}
		int legxoffs = actNo * titleOffset;
		int xTextDiff = rec.width / 8;
		int legyoffs = -8;

		if(actNo > maxTitles) {
			legyoffs = 5;
			legxoffs = (actNo - maxTitles - 1) * titleOffset;
		}

		if(actNo >= 2 * maxTitles) {
			legendAtTop = false;
		}

		int fromY = Y0, sqWidth, sqOffs;

		sqWidth = lineWidth + 4;
		sqOffs = sqWidth/2 -1;
		if(lineWidth == 1) {
			sqOffs++;
		}

		g.setColor(color);
		double sumval = 0;
		double avval = 0;
		double maxval = 0;
		for(int i=1; i<=values.length; i++)
		{
			sumval += values[i-1];

			if(values[i-1] > maxval) {
				maxval = values[i-1];
			}

			Stroke oldStyle = g.getStroke();

			BasicStroke stroke =
				new BasicStroke(lineWidth, BasicStroke.CAP_ROUND,
						BasicStroke.JOIN_ROUND, 0.9f ,
						new float[]{0.9f, 1.0f}, 1f);
			g.setStroke(stroke);

			if(i != 1) {
				g.drawLine(gx(i-1), fromY, gx(i), gy((int)values[i-1]));
			}

			g.setStroke(oldStyle);
			fromY = gy((int)values[i-1]);

			if(symbol == true) {
				g.fill3DRect(gx(i)-sqOffs, fromY-sqOffs, sqWidth, sqWidth, true);
			}
		}

		if(actXAxisValue > 0) {
			avval = sumval / (double)actXAxisValue;
		}
		else if(values.length > 0) {
			avval = sumval / (double)values.length;
		}

		if(legendAtTop) {
			axis.printTitle(g, title, true, true, color, legxoffs, legyoffs);
		}

		if(legendAtAxis) {
			axis.printTitle(g, title, false, false, color, 5, fromY - gy(YmaxUser) + font.getSize());
		}

		if(data.size() == 1) {
			legxoffs = axis.printMaxValue(g, maxval, unit, color, legxoffs, legyoffs, xTextDiff);
			legxoffs = axis.printAvValue(g, avval, unit, color, legxoffs, legyoffs, xTextDiff);
		}
	}

	/**
	 * A symbol is shown at each data point of a line if this parameter is set
	 * @param show symbol at each data point of a line
	 */
	public void setShowSymbol(boolean show) {
		symbol = show;
	}

	/**
	 * The line width of the (line) chart
	 * @param width line width of the (line) chart
	 */
	public void setLineWidth(int width) {
		if(width > 0 && width < 10) {
			lineWidth = width;
		}
	}

	/**
	 * The name/color of the data is shown at the top/left of the chart
	 * @param show show legend at top/left
	 */
	public void showLegendAtTop(boolean show) {
		legendAtTop = show;
	}

	/**
	 * The name/color of the data is shown at the axis of the chart
	 * @param show show legend at axis
	 */
	public void showLegendAtAxis(boolean show) {
		legendAtAxis = show;
	}

	/**
	 * maximum number of titles which will be shown at the (height of the) internal axes
	 * @param maxTitles maximum number of titles which will be shown at the (height of the) internal axes
	 */
	public void setMaxTitles(int maxTitles) {
		this.maxTitles = maxTitles;
	}

	public void addValues(String argTitle, String argUnit, Color argColor, double argValues[])
	{
		ChartData newElem = new ChartData(argTitle, argUnit, argColor, argValues);

		data.addElement(newElem);
		if(argValues.length != XmaxUser) {
			XmaxUser = argValues.length;
		}
		initValues(newElem);
	}

	public void resetValues()
	{
		data.removeAllElements();
		YmaxUser = 40;

	}
}
