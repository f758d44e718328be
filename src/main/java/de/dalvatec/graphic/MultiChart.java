/*
 * Base class for charts drawn onto a Graphics2D that fills the bounds of a parent component.
 * Subclasses hold series in data and milestones, and paint and addValues are empty hooks for them.
 * initialize must run before any gx/gy call or axis painting, because it sets rec, Xmax, Y0,
 * Xdiff, Ydiff and oxd, which both mapping methods read. gx and gy turn data coordinates (index
 * 0..XmaxUser, value 0..YmaxUser) into pixels. The inner ChartAxis draws axes, dotted grid, labels
 * and legend text from those same outer fields.
 */
package de.dalvatec.graphic;

import de.dalvatec.core.DalvaTec;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class MultiChart
{

	Component				parent;
	protected String		xaxisTitles[];

	protected Vector<ChartData> data = new Vector<ChartData>();

	protected boolean		timeValue = false;
	private Vector<ChartMilestone>	milestones = new Vector<ChartMilestone>();
	protected Font			font = new Font("Arial", Font.PLAIN,
						  DalvaTec.getSettings().getDefaultFontSize() - 2);
	protected Font			fontXaxis = new Font("Arial", Font.PLAIN,
						  DalvaTec.getSettings().getDefaultFontSize() - 2);
	protected Font			fontYaxis = new Font("Arial", Font.PLAIN,
						  DalvaTec.getSettings().getDefaultFontSize() - 2);
	private Color			bgColor = Color.white;
	private String			highlightTitle = null;
	private int				oxd = 0;
	private boolean			yaxisFactor10 = false;
	protected boolean		temperatureMode = false;
	protected int			temperatureFactor = 0;
	protected boolean		maxValue = true;
	protected boolean		avValue = true;
	protected int			actXAxisValue = 0;

	protected final int		FONTSIZE = DalvaTec.getSettings().getDefaultFontSize() - 2;
	protected int			minTitleOffset = 60;
	protected final int		X0 = 50;
	protected final int		Ymax = 30;

	protected Rectangle		rec;
	protected int			Xmax, Y0;
	protected int			XmaxUser = 0;
	protected int			YmaxUser = 40;
	private   int			Xdiff, Ydiff;
	protected ChartAxis		axis;

	public MultiChart(Component parentComponent, String argXaxisTitles)
	{
		// Comma wins over semicolon, and a separator at index 0 is not counted. A string with
		// neither becomes one title via split(","). Example: "Jan,Feb,Mar" gives three titles and
		// XmaxUser 3. An empty string gives no titles and leaves XmaxUser 0, so initialize later
		// takes it from the first series.
		if(argXaxisTitles.indexOf(",") > 0) {
			xaxisTitles = argXaxisTitles.split(",");
		}
		else if(argXaxisTitles.indexOf(";") > 0) {
				xaxisTitles = argXaxisTitles.split(";");
			}
			else if(argXaxisTitles == null || argXaxisTitles.length() == 0) {
					xaxisTitles = new String[0];
				}
				else {
					xaxisTitles = argXaxisTitles.split(",");
				}
		if(argXaxisTitles != null && argXaxisTitles.length() > 0) {
			XmaxUser = xaxisTitles.length;
		}

		parent = parentComponent;
		axis = new ChartAxis();
	}

	public void paint(Graphics2D g)
	{
	}

	public void addValues(String argTitle, String argUnit, Color argColor, double argValues[])
	{
	}

	protected void initialize(Graphics2D g)
	{
		initialize(g, 0);
	}

	protected void initialize(Graphics2D g, int argOxd)
	{
		rec	= parent.getBounds();
		// The x range comes from the first series only when the constructor and callers left it at
		// 0.
		if(XmaxUser == 0 && data.size() >= 1) {
			XmaxUser = data.elementAt(0).values.length;
		}
		// Example: bounds 400x300 give Xmax 350, Y0 270, Xdiff 300, Ydiff 240, so the plot runs
		// from x 50 to 350 and from y 270 up to 30.
		Xmax = rec.width - X0;
		Y0	= rec.height - Ymax;
		Xdiff = Xmax - X0;
		Ydiff = Y0 - Ymax;
		oxd = argOxd;

		g.setColor(bgColor);
		g.fill3DRect(0, 0, rec.width, rec.height, true);
		g.setFont(font);

		// Milestones are drawn here, after the geometry above is set, so gx and gy see the current
		// size. Text sits just below the top gridline, shifted down by the milestone's own offset.
		if(milestones.size() > 0) {
			for(int i=0; i<milestones.size(); i++) {
				ChartMilestone actMS = milestones.elementAt(i);
				g.setColor(actMS.color);
				g.drawString(actMS.title, gx(actMS.xcoord), gy(YmaxUser-1)+actMS.yoffs+10);
			}
		}

		// Anti Aliasing an
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);

		// Passende Hintergrundfarbe setzen
		g2.setBackground(parent.getBackground());

	}

	/**
	 * Raises YmaxUser to a rounded multiple of a step that depends on the series' largest value.
	 * Values are truncated to int, and negatives never count because the running maximum starts at
	 * 0.
	 */
	protected void initValues(ChartData argChartData)
	{
		int tmpVal = 0;
		for(int i=0; i<argChartData.values.length; i++)
		{
			if((int)argChartData.values[i] > tmpVal) {
				tmpVal = (int)argChartData.values[i];
			}
		}

		// Step 10 up to 100, 100 for 101..999, 500 for 1001..9999, 5000 above 10000. Exactly 1000
		// or 10000 keep step 10.
		int yval = 10;
		if(tmpVal > 100 && tmpVal < 1000) {
			yval = 100;
		}
		else if(tmpVal > 1000 && tmpVal < 10000) {
				yval = 500;
			}
			else if(tmpVal > 10000) {
					yval = 5000;
				}

		// Example: maximum 2345 with YmaxUser 40 resets to 500, then the loop climbs 1000, 1500,
		// 2000, 2500. A YmaxUser already at or above the maximum is left as is.
		if(YmaxUser < tmpVal) {
			YmaxUser = yval;
		}
		while(YmaxUser < tmpVal) {
			YmaxUser += yval;
		}
	}

	protected void internalerror(Graphics g, int i)
	{
		if(i == 1) {
			g.drawString("Internal Error: X-Axis different size!", gx(0)+100, gy(0)-100);
		}
		else  {
			g.drawString("Internal Error: Accumulate values has different size!", gx(0)+100, gy(0)-100);
		}
	}

	public void setMaxY(int maxY) {
		YmaxUser = maxY;
	}

	public void showTimeValue(boolean show) {
		timeValue = show;
	}

	public void setBgColor(Color color) {
		bgColor = color;
	}

	public void setYAxisFactor10(boolean factor10) {
		yaxisFactor10 = factor10;
	}

	public void setTemperatureMode(boolean mode, int factor) {
		temperatureMode = mode;
		temperatureFactor = factor;
	}

	public void removeAllMilestones() {
		milestones.removeAllElements();
	}
	/**
	 * creates a new Milestone at xCoord
	 * with the additional text at yOffset(from the top)
	 * @param xCoord milestone's x coordinate
	 * @param yOffset milestones's y offset
	 * @param milestoneTitle milestone title
	 * @param milestoneColor milestone color
	 */
	public void addMilestone(int xCoord,
							 int yOffset,
							 String milestoneTitle,
							 Color milestoneColor) {
		milestones.addElement(new ChartMilestone(xCoord,
												 yOffset,
												 milestoneTitle,
												 milestoneColor));
	}

	public void showColorGradient(boolean show) {}
	public void setLineWidth(int width) {}
	public void showLegendAtAxis(boolean show) {}
	public void showLegendAtTop(boolean show) {}
	public void setNote(String note) {}

	protected int gx(float x)
	{
		// Linear scale through percent: with XmaxUser 10, oxd 0 and Xdiff 300, gx(5) =
		// 5*100/10*300/100+50 = 200. A non-zero oxd widens the range by that many slots.
		float xmf = x * 100;
		xmf = xmf / (float)(XmaxUser + oxd);
		xmf = xmf * (float)Xdiff;
		xmf = xmf / 100;
		xmf = xmf + X0;

		return (int)xmf;
	}

	protected int gx(int x)
	{
		float xf = x;
		return gx(xf);
	}

	protected int gy(float y)
	{
		// Value 0 maps to Y0 and YmaxUser maps to Ymax. Example: YmaxUser 40, Ydiff 240, Y0 270
		// gives gy(10) = 270 - 25*240/100 = 210.
		float ymf = YmaxUser;
		float ydf = Ydiff;
		float vY0f = 0;
		float Y0f = Y0;
		float yproz = (y - vY0f) * 100 / ymf;

		return (int)(Y0f - yproz * ydf / 100);
	}

	protected int gy(int y)
	{
		float yf = y;
		return gy(yf);
	}

	protected float paint3DRect(Graphics g, Color color, int x, float y, float offs)
	{
		return paint3DRect(g, color, x, y, offs, 4);
	}

	/**
	 * Draws one segment of a stacked bar and returns the new stack height in pixels. offs lifts
	 * this segment above earlier ones. Example (scale above): y 10 draws from 210 with height 60
	 * and returns 60; a following y 5 draws from 240-60 = 180. Segments of one pixel or less are
	 * skipped but still added to offs.
	 */
	protected float paint3DRect(Graphics g, Color color, int x, float y, float offs, int width)
	{
		g.setColor(color);
		if(gy(0) - gy(y) > 1) {
			g.fill3DRect(x, gy(y) - (int)offs, width, gy(0) - gy(y) , true);
		}

		offs += (float)(gy(0)-gy(y));
		return offs;
	}

	/**
	 * Same stacking contract as paint3DRect, with a flat rectangle.
	 */
	protected float paintRect(Graphics g, Color color, int x, float y, float offs, int width)
	{
		g.setColor(color);
		if(gy(0) - gy(y) > 1) {
			g.fillRect(x, gy(y) - (int)offs, width, gy(0) - gy(y) );
		}

		offs += (float)(gy(0)-gy(y));
		return offs;
	}

	public void setFont(Font font)
	{
		this.font = font;
	}

	public void setFontSize(int size)
	{
		// The x- and y-axis setters below also take the name of this main font, not of their own.
		this.font = new Font(font.getName(), Font.PLAIN, size);
	}

	public void setFontSizeXaxis(int size)
	{
		this.fontXaxis = new Font(font.getName(), Font.PLAIN, size);
	}

	public void setFontSizeYaxis(int size)
	{
		this.fontYaxis = new Font(font.getName(), Font.PLAIN, size);
	}

	public void setHighlightTitle(String title)
	{
		highlightTitle = title;
	}

	public void setMinTitleOffset(int minTitleOffset)
	{
		this.minTitleOffset = minTitleOffset;
	}

	public void showMaxValue(boolean show)
	{
		maxValue = show;
	}

	public void showAvValue(boolean show)
	{
		avValue = show;
	}

	public void setActXAxisValue(int value)
	{
		actXAxisValue = value;
	}

	/**
	 * Treats value as whole minutes; it must parse as an int. Example: 1505 gives "1T 01:05" (25
	 * h, 5 min). With showDay the day part is always shown and padded with a space below ten days,
	 * giving " 1T 01:05".
	 */
	protected String transformHHMM(String value, boolean showDay) {

		String result = "";
		int valueI = Integer.parseInt(value);
		int hrs = valueI / 60;
		int min = valueI % 60;

		if(showDay) {
			if((hrs / 24) < 10) {
				result = " ";
			}
			result += String.valueOf(hrs / 24) + "T ";
			hrs = hrs % 24;
		}
		else if(hrs >= 24)  {
				result += String.valueOf(hrs / 24) + "T ";
				hrs = hrs % 24;
			}

		if(hrs < 10) {
			result += "0";
		}
		result += String.valueOf(hrs) + ":";
		if(min < 10) {
			result += "0";
		}
		result += String.valueOf(min);

		return result;
	}

	public void mouseClicked(MouseEvent e) {}

	public class ChartData
	{
		public String title;
		public String unit;
		public Color  color;
		public double[] values;

		ChartData(String title, String unit, Color color, double[] values) {
			this.title  = title;
			this.unit   = unit;
			this.color  = color;
			this.values = values;
		}
	}

	public class ChartMilestone
	{
		public String title;
		public int    yoffs;
		public int    xcoord;
		public Color  color;

		ChartMilestone(int xCoord, int yOffset, String milestoneTitle, Color milestoneColor) {
			title = milestoneTitle;
			yoffs = yOffset;
			xcoord = xCoord;
			color  = milestoneColor;
		}
	}

	public class ChartAxis
	{
		protected void paint(Graphics g)
		{
			paint(g, true);
		}

		/**
		 * When drawRaster is false, only the axis lines are drawn and the graphics keeps the
		 * x-axis font.
		 */
		protected void paint(Graphics g, boolean drawRaster)
		{
			int xxoffs = 0;
			int yyoffs = 0;

			int y;

			y = rec.height - FONTSIZE;

			g.setColor(Color.black);
			drawXY(g, xxoffs, yyoffs);
			Font oldFont = g.getFont();

			// Draw X axis titles
			g.setFont(fontXaxis);

			if(drawRaster == false) {
				return;
			}

			// Without titles, labels are numbered from 1 and thinned by range: all up to 10, every
			// 10th up to 100, every 50th up to 500, every 100th up to 1000, every 500th up to
			// 5000, then every 1000th. A grid line is drawn at every index regardless.
			if(xaxisTitles.length == 0) {
				for(int i=1; i<=XmaxUser; i++) {
					if(XmaxUser <= 10) {
						g.drawString(Integer.toString(i), gx(i), y);
					}
					else if(XmaxUser <= 100 && i % 10 == 0) {
							g.drawString(Integer.toString(i), gx(i), y);
						}
						else if(XmaxUser <= 500 && i % 50 == 0) {
								g.drawString(Integer.toString(i), gx(i), y);
							}
							else if(XmaxUser <= 1000 && i % 100 == 0) {
									g.drawString(Integer.toString(i), gx(i), y);
								}
								else if(XmaxUser <= 5000 && i % 500 == 0) {
										g.drawString(Integer.toString(i), gx(i), y);
									}
									else if(i % 1000 == 0) {
											g.drawString(Integer.toString(i), gx(i), y);
										}
					drawXLine(g, gx(i), 1);
				}
			}
			else {
				// With titles, title i-1 sits at gx(i), so xaxisTitles needs at least XmaxUser
				// entries. A non-empty highlightTitle takes precedence over actXAxisValue for the
				// red label. The grid line after the last slot is drawn only when oxd is 1.
				for(int i=0; i<=XmaxUser; i++) {
					if(i>0) {
						if(highlightTitle != null && highlightTitle.length() > 0) {
							if(xaxisTitles[i-1].equals(highlightTitle)) {
								g.setColor(Color.red);
							}
						}
						else if(actXAxisValue > 0 && i == actXAxisValue) {
								g.setColor(Color.red);
							}
						g.drawString(xaxisTitles[i-1], gx(i)-3, y);
						if(highlightTitle != null && highlightTitle.length() > 0) {
							g.setColor(Color.black);
						}
						else if(actXAxisValue > 0 && i == actXAxisValue) {
								g.setColor(Color.black);
							}
					}
					if(i != XmaxUser || oxd == 1) {
						drawXLine(g, gx(i+1), 1);
					}
				}
			}

			// Draw Y axis
			g.setFont(fontYaxis);

			// Integer division sets the ticks: YmaxUser 50 gives 12, 25, 36 and 50.
			String x0 = "0";
			String x1 = String.valueOf(YmaxUser/4);
			String x2 = String.valueOf(YmaxUser/2);
			String x3 = String.valueOf(YmaxUser/4*3);
			String x4 = String.valueOf(YmaxUser);

			if(timeValue == true) {
				// Transform the values to HH:MM format
				x1 = transformHHMM(x1, false);
				x2 = transformHHMM(x2, false);
				x3 = transformHHMM(x3, false);
				x4 = transformHHMM(x4, false);
			}
			if(yaxisFactor10 == true) {
				x1 = x1 + "[0]";
				x2 = x2 + "[0]";
				x3 = x3 + "[0]";
				x4 = x4 + "[0]";
			}
			// Fixed labels from -30 to 40 are placed at values 0..70 in steps of 10, so value 30
			// is zero degrees.
			if(temperatureMode == true) {
				drawYLine0(g, "-30", 20, gy(0), 0);
				drawYLine(g, "-20", 20, gy(10), 0);
				drawYLine(g, "-10", 20, gy(20), 0);
				drawYLine0(g, "0", 20, gy(30), 0);
				drawYLine(g, "10", 20, gy(40), 0);
				drawYLine(g, "20", 20, gy(50), 0);
				drawYLine(g, "30", 20, gy(60), 0);
				drawYLine(g, "40", 20, gy(70), 0);
			}
			else {
				drawYLine0(g, x0, 5, gy(0), oxd);
				drawYLine(g, x1, 5, gy(YmaxUser/4), oxd);
				drawYLine(g, x2, 5, gy(YmaxUser/2), oxd);
				drawYLine(g, x3, 5, gy(YmaxUser/4*3), oxd);
				drawYLine(g, x4, 5, gy(YmaxUser), oxd);
			}

			// restore old font

			g.setFont(oldFont);
		}

		protected void drawXY(Graphics g, int xoffs, int yoffs)
		{
			g.setColor(Color.black);

			// Y AXIS
			g.drawLine(X0, gy(0), X0, gy(YmaxUser) - yoffs);

			// X AXIS
			if(XmaxUser > 0) {
				g.drawLine(gx(0), Y0, gx(XmaxUser)+xoffs, Y0);
			}
			else {
				// With no x range yet, the x axis spans the full plot width.
				g.drawLine(X0, Y0, Xmax, Y0);
			}
		}

		protected void printTitle1(Graphics g, String text, int x, int y)
		{
			printTitle2(g, text, x, y, 0, 0, false, Color.black);
		}

		protected void printTitle2(Graphics g, String text, int x, int y, int xoffs, int yoffs, boolean symbol, Color col)
		{
			Color tmpcol = g.getColor();
			g.setColor(col);
			if(symbol == true) {
				g.fill3DRect(x + xoffs, y + yoffs, 5, 5, true);
			}
			g.setFont(font);
			g.drawString(text, x + FONTSIZE, y);

			g.setColor(tmpcol);
		}

		protected void printTitle(Graphics g, String text, boolean xleft, boolean symbol, Color col)
		{
			printTitle(g, text, xleft, symbol, col, 0, 0);
		}

		/**
		 * Left-aligned text starts at X0, otherwise just right of the x axis end. The baseline is
		 * six pixels above the top gridline. A symbol is a 5x5 square, and the text then moves 10
		 * pixels right. Color is restored afterwards, but the font stays set.
		 */
		protected void printTitle(Graphics g, String text, boolean xleft, boolean symbol, Color col, int xoffs, int yoffs)
		{
			Color tmpcol = g.getColor();

			g.setColor(col);
			int x, y;
			if(xleft == true) {
				x = X0;
			}
			else {
				x = gx(XmaxUser)+FONTSIZE/2;
			}
			y = gy(YmaxUser) - 6;

			x = x + xoffs;
			y = y + yoffs;

			if(symbol == true) {
				g.fill3DRect(x, y-5, 5, 5, true);
				x = x + 10;
			}
			g.setFont(font);
			g.drawString(text, x, y);

			g.setColor(tmpcol);
		}

		protected void drawYLine0(Graphics g, String value, int x, int y, int offs)
		{
			g.setColor(Color.black);
			g.drawString(value, x, y);
			g.drawLine(gx(0), y, gx(XmaxUser+offs), y);
		}

		/**
		 * The loop gives two-pixel dashes every four pixels.
		 */
		protected void drawYLine(Graphics g, String value, int x, int y, int offs)
		{
			g.setColor(Color.black);
			g.drawString(value, x, y);
			g.setColor(Color.gray);
			// draw the line with some blanks to emulate dotted line
			for(int i=gx(0); i<gx(XmaxUser+offs); i=i+4) {
				g.drawLine(i, y, i+1, y);
			}
			g.setColor(Color.black);
		}

		protected void drawXLine(Graphics g, int x, int offs)
		{
			g.setColor(Color.gray);
			// Vertical dotted line from the top gridline down to the x axis.
			for(int i=gy(YmaxUser); i<=gy(0); i=i+4) {
				g.drawLine(x, i, x, i+1);
			}
			g.setColor(Color.black);
		}

		/**
		 * Moves the legend offset by two xTextDiff steps only when the entry is shown. The return
		 * value lets callers chain the next entry. Values are truncated to int, and
		 * temperatureFactor is subtracted in temperature mode.
		 */
		protected int printMaxValue(Graphics g, double maxval, String unit, Color color, int legxoffs, int legyoffs, int xTextDiff)
		{
			if(maxValue == true) {
				String maxstr;
				if(temperatureMode == true) {
					maxstr = String.valueOf((int)maxval-temperatureFactor);
				}
				else {
					maxstr = String.valueOf((int)maxval);
				}
				if(timeValue == true) {
					maxstr = transformHHMM(maxstr, false);
				}

				legxoffs += 2 * xTextDiff;
				axis.printTitle(g, "MAX: " + maxstr + " " + unit, true, false, color, legxoffs, legyoffs);
			}

			return legxoffs;
		}

		/**
		 * Same offset chaining as printMaxValue, for the average.
		 */
		protected int printAvValue(Graphics g, double avval, String unit, Color color, int legxoffs, int legyoffs, int xTextDiff)
		{
			if(avValue == true) {
				String avstr;
				if(temperatureMode == true) {
					avstr = String.valueOf((int)avval-temperatureFactor);
				}
				else {
					avstr = String.valueOf((int)avval);
				}
				if(timeValue == true) {
					avstr = transformHHMM(avstr, false);
				}

				legxoffs += 2 * xTextDiff;
				axis.printTitle(g, "AV: " + avstr + " " + unit, true, false, color, legxoffs, legyoffs);
			}

			return legxoffs;
		}
	}
}
