/*
 * Draws a GPS track on a Swing panel or a printed page by projecting absolute latitude and
 * longitude values into pixel coordinates. init finds the scaled bounding box of the track and
 * sets margin factors. getX and getY use that box together with the width and height stored by the
 * last paintTracks call. paintTracks fills the background, draws the segments while summing
 * distance and climb, then draws point, waypoint, picture, start and highlight markers and the
 * text labels. Waypoints and pictures are kept as panel state and are drawn only while a track of
 * at least two points is set.
 */
package de.dalvatec.gpsviewer;

import de.dalvatec.gps.GeoUtils;
import de.dalvatec.gps.Track;
import de.dalvatec.resource.Localizer;
import de.dalvatec.tour.TrackPoint;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class GPSPanel extends JPanel
  implements Printable
{
    private static final long serialVersionUID = 3052144107877566950L;

    /**
     * Larger of the two spans plus 20 percent; both axes divide by it, so the track keeps its
     * aspect ratio.
     */
    private double XYdiff;

    private double pointMinY;
    private double pointMaxY;
    private double pointMinX;
    private double pointMaxX;
    /**
     * Fractions of width and height used as margins; init gives the shorter span the larger one.
     */
    private double xfac;
    private double yfac;

    /**
     * Recomputed on every paint: dst ends in km, hm is the sum of altitude rises only.
     */
    private double dst = 0;
    private double hm = 0;

    /**
     * Set by paintTracks and read by getX and getY, so projections follow the last paint or print
     * size.
     */
    private int width;
    private int height;

    final int fontsize = 12;

    final int PRINT = 0;
    final int PAINT = 1;
    /**
     * Degrees are multiplied by these before projection; each call must pair latitude with
     * LAT_FACTOR and longitude with LON_FACTOR, as init does.
     */
    final int LAT_FACTOR = 180000;
    final int LON_FACTOR = 100000;

	private Localizer local;

    private Component parent;

    private Track track = null;

    private Track waypoints = new Track();

    private Vector<TrackPoint> pictures;

    private boolean showWayPts = true;

    private ImageIcon photosym;

    private TrackPoint highlight = null;


    public GPSPanel(Component p, ImageIcon sym, Localizer loc)
    {
        local = loc;
        photosym = sym;
        parent = p;
        pictures = new Vector<TrackPoint>();
        init(null);
    }

    public GPSPanel(String trackName, Component p, ImageIcon sym, Localizer loc, Track argTrack)
    {
        local = loc;
        photosym = sym;
        parent = p;
        pictures = new Vector<TrackPoint>();
        track = argTrack;
        init(track);
    }

    public GPSPanel(String trackName, Component p, ImageIcon sym, Localizer loc, Track argTrack, Track argTp)
    {
        local = loc;
        photosym = sym;
        parent = p;
        pictures = new Vector<TrackPoint>();
        track = argTrack;
        waypoints = argTp;
        init(track);
    }

    /**
     * With a null track or fewer than two points, the track field is still replaced, but scaling
     * is left as it was and no repaint is requested.
     */
    public void init(Track t)
    {
        track = t;
        if(track != null && track.size() >= 2)
        {
            // Maxima can start at zero because only absolute values are compared.
            pointMaxY = 0;
            pointMinY = 1.782E07;
            pointMaxX = 0;
            pointMinX = Double.MAX_VALUE;
            for(int i = 0; i < track.size(); i++)
            {
                // Absolute values are used here and in getX and getY alike, so both agree on the
                // folded coordinates.
                double lat = Math.abs(track.getTrackPt(i).getLat()*LAT_FACTOR);
                double lon = Math.abs(track.getTrackPt(i).getLon()*LON_FACTOR);
                if(lon > pointMaxX)
                    pointMaxX = lon;
                if(lon < pointMinX)
                    pointMinX = lon;
                if(lat > pointMaxY)
                    pointMaxY = lat;
                if(lat < pointMinY)
                    pointMinY = lat;
            }

            double Xdiff = pointMaxX - pointMinX;
            double Ydiff = pointMaxY - pointMinY;

            // Example: Xdiff 1000 and Ydiff 600 give diff 400, XYdiff 1200 and diffproz 33.3, so
            // xfac 0.1 and yfac 0.267. The shorter axis gets a wider margin. Equal spans give
            // diffproz 0, which is raised to 10, and the else branch sets xfac 0.15.
            double diff = Math.max(Xdiff, Ydiff) - Math.min(Xdiff, Ydiff);
            XYdiff = Math.max(Xdiff, Ydiff);
            XYdiff += XYdiff * 0.2;

            double diffproz = diff * 100 / XYdiff;

            if(diffproz < 10)
                diffproz = 10;

            if(Xdiff > Ydiff)
            {
                xfac = 0.1;
                yfac = diffproz / 2 / 100 + 0.1;
            }
            else
            {
                yfac = 0.1;
                xfac = diffproz / 2 / 100 + 0.1;
            }
            repaint();
        }
    }

    public void highlight(TrackPoint tp)
    {
        highlight = tp;
        repaint();
    }

    /**
     * Overrides paint and draws over the whole current panel size.
     */
    public void paint(Graphics g)
    {
	    Dimension frameSize = this.getSize();
        Graphics2D g2 = (Graphics2D) g;
        paintTracks(frameSize.width, frameSize.height, g2, PAINT);
    }

    /**
     * Only page 0 exists. The panel is printed 100 units taller, centred, and only ever scaled
     * down. Example: panel 800x600 on a 700x500 area gives scale min(0.875, 500/700) = 0.714.
     */
    public int print(Graphics g, PageFormat pf, int pi)
    throws PrinterException
    {
        int HOFFS = 100;
        if(pi >= 1)
            return NO_SUCH_PAGE;
        Graphics2D g2d = (Graphics2D) g;
        Dimension d = this.getSize();
        pf.setOrientation(PageFormat.LANDSCAPE);
        g2d.translate(pf.getImageableX(), pf.getImageableY());
        g2d.translate(pf.getImageableWidth() / 2, pf.getImageableHeight() / 2);
        double scale = Math.min((double)pf.getImageableWidth() / (double)d.width, (double)pf.getImageableHeight() / (double)(d.height+HOFFS));
        if(scale < 1.0)
            g2d.scale(scale, scale);
        g2d.translate(-d.width / 2.0, -(d.height+HOFFS) / 2.0);
        paintTracks(d.width, d.height+HOFFS, g2d, PRINT);
        return PAGE_EXISTS;
    }

    /**
     * width and height must be stored before any drawing, because every marker position is
     * computed from them.
     */
    public void paintTracks(int w, int h, Graphics2D g2, int mode)
    {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if(mode == PAINT)
        {
            Paint texture = new GradientPaint(0.0f, 0.0f, new Color(20, 100, 20), 0.0f, h, new Color(160, 230, 116));
            g2.setPaint(texture);
        }
        else
            g2.setColor(Color.lightGray);

        width = w;
        height = h;
        g2.fillRect(0,0,width,height);
        if(track != null && track.size() >= 2)
        {
            dst = 0.0;
            hm = 0;
            // Starting at 1 pairs each point with its predecessor.
            for(int i = 1; i < track.size(); i++)
            {
                drawLine(g2, track.getTrackPt(i - 1), track.getTrackPt(i));
                dst += GeoUtils.getDist(track.getTrackPt(i - 1), track.getTrackPt(i));
                if(track.getTrackPt(i).getAlt() > track.getTrackPt(i - 1).getAlt())
                    hm += track.getTrackPt(i).getAlt() - track.getTrackPt(i - 1).getAlt();
            }
            // Summed segment distances are divided by 1000 for the km label.
            dst = dst / 1000;

            // Point 0 is skipped here; it gets the start marker, which is drawn later so it lies
            // on top.
            for(int i = 1; i < track.size(); i++)
                drawTrackPt(g2, track.getTrackPt(i), 5);

            if(showWayPts && waypoints != null)
                for(int wpt = 0; wpt < waypoints.size(); wpt++)
                    drawUserTrackPt(g2, waypoints.getTrackPt(wpt));

            for(int pix = 0; pix < pictures.size(); pix++)
                drawPicTrackPt(g2, pictures.get(pix));

            drawStartTrackPt(g2, track.getTrackPt(0));

            if(highlight != null)
                drawHighlightTrackPt(g2, highlight);

                // Each label is drawn in white and then in gray one pixel apart, which gives a
                // shadow.
                g2.setColor(Color.white);
                g2.drawString(local.getBundleStr("noticeDst") + formatDouble(dst) + " km", 13 , 13);
                if(hm > 0)
                    g2.drawString((int)hm + " hm", 142 , 12);
                g2.drawString(local.getBundleStr("noticeRadar"), width - 90 + 1, height - 12);

                g2.setColor(Color.gray);
                g2.drawString(local.getBundleStr("noticeDst") + formatDouble(dst) + " km", 12 , 12);
                if(hm > 0)
                    g2.drawString((int)hm + " hm", 141 , 13);
                g2.drawString(local.getBundleStr("noticeRadar"), width - 90, height - 12 + 1);
        }
    }


    private void drawUserTrackPt(Graphics2D g, TrackPoint p)
    {
        int offs = 3;
        int y = getY(p.getLat()*LAT_FACTOR);
        int x = getX(p.getLon()*LON_FACTOR);

        // Waypoints outside the panel are skipped; the other markers are drawn without this check.
        if(x >= 0 && x <= width && y >= 0 && y <= height)
        {
            g.setColor(Color.white);
            g.drawString(p.getName(), x + (offs/2+1), y - (offs/2+1));

            drawTrackPt(g, p, offs);
        }
    }

    private void drawTrackPt(Graphics2D g, TrackPoint p, int offs)
    {
        int y = getY(p.getLat()*LAT_FACTOR);
        int x = getX(p.getLon()*LON_FACTOR);
        g.setColor(Color.red);
        g.fill3DRect(x-offs/2, y-offs/2, offs, offs, true);
    }

    private void drawPicTrackPt(Graphics2D g, TrackPoint p)
    {
        int y = getY(p.getLat()*LAT_FACTOR);
        int x = getX(p.getLon()*LON_FACTOR);

 		// The icon's top-left corner sits at the point, drawn 16 by 13 pixels.
 		g.drawImage(photosym.getImage(),x,y,16,13,parent);
    }


    /**
     * Lets callers use the same projection, for example to hit-test a point; it is only meaningful
     * after a paint has set the size.
     */
    public int getUserPtX(TrackPoint p)
    {
        return getX(p.getLon()*LON_FACTOR);
    }

    public int getUserPtY(TrackPoint p)
    {
        return getY(p.getLat()*LAT_FACTOR);
    }

    private void drawStartTrackPt(Graphics2D g, TrackPoint p)
    {
        int y = getY(p.getLat()*LAT_FACTOR);
        int x = getX(p.getLon()*LON_FACTOR);
        g.setColor(Color.yellow);
        g.fill3DRect(x-4, y-4, 9, 9, true);
        g.setColor(Color.red);
        g.fill3DRect(x-2, y-2, 5, 5, true);
    }

    private void drawHighlightTrackPt(Graphics2D g, TrackPoint p)
    {
        int y = getY(p.getLat()*LAT_FACTOR);
        int x = getX(p.getLon()*LON_FACTOR);
        g.setColor(Color.white);
        g.fill3DRect(x-4, y-4, 9, 9, true);
        g.setColor(Color.red);
        g.fill3DRect(x-2, y-2, 5, 5, true);
    }

    public void drawLine(Graphics g, TrackPoint p1, TrackPoint p2)
    {
        int y1 = getY(p1.getLat()*LAT_FACTOR);
        int x1 = getX(p1.getLon()*LON_FACTOR);
        int y2 = getY(p2.getLat()*LAT_FACTOR);
        int x2 = getX(p2.getLon()*LON_FACTOR);
        g.setColor(Color.black);
        for(int i = 0; i < 1; i++)
            g.drawLine(x1+i, y1+i, x2+i, y2+i);
    }

    /**
     * Example: width 800, xfac 0.1, pointMinX 1000, XYdiff 1200 and x 1600 give offset 600, 50
     * percent, 400 pixels, plus a margin of 80, which returns 480.
     */
    public int getX(double x)
    {
        double margin = width * xfac;
        double offset = Math.abs(x) - pointMinX;
        double ret = offset * 100 / XYdiff;
        ret = ret * width;
        ret = ret / 100;
        return (int)(ret + margin);
    }

    public int getY(double y)
    {
        double margin = height * yfac;
        double offset = Math.abs(y) - pointMinY;
        double ret = offset * 100 / XYdiff;
        ret = ret * height;
        ret = ret / 100;
        // Subtracted from height because screen y grows downward while latitude values grow
        // upward.
        return height - (int)(ret + margin);
    }


    /**
     * Truncates to one decimal rather than rounding, so 12.37 becomes "12.3".
     */
    private String formatDouble(double d)
    {
        String tmpStr = String.valueOf(d);
        int pos = tmpStr.indexOf(".");
        if(pos != -1 && (pos+2) < tmpStr.length())
          tmpStr = tmpStr.substring(0, pos+2);
        return tmpStr;
    }

    /**
     * This and the other setters below do not repaint; changes show on the next paint.
     */
    public void setWaypoints(Track argTrack)
    {
        waypoints = argTrack;
    }

    public void addPic(TrackPoint tp)
    {
        pictures.addElement(tp);
    }

    public TrackPoint getPic(int idx)
    {
        return pictures.get(idx);
    }

    public int getPicturesSize()
    {
        return pictures.size();
    }

    /**
     * A null waypoint track is skipped by paintTracks; setWaypoints brings waypoints back.
     */
    public void removeAllWayPts()
    {
        waypoints = null;
    }

    public void removeAllPictures()
    {
        pictures.clear();
    }

    public void showWaypoints()
    {
        showWayPts = true;
    }

    public void hideWaypoints()
    {
        showWayPts = false;
    }

    public boolean getShowWayPts()
    {
        return showWayPts;
    }

    /**
     * Both values are from the last paint and stay zero until a track has been painted.
     */
    public double getDst()
    {
        return dst;
    }

    public double getHm()
    {
        return hm;
    }
}
