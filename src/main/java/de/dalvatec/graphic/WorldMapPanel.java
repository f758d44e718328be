/*
 * Shows a distance as an animated red route over a map image. The constructor picks one of two
 * fixed routes by mode, creates the IconMapPanel label that paints the map, and starts a Swing
 * timer that raises the shown value in 1000 km steps toward kmActual. Each paint runs drawCities
 * twice: once to draw the whole loop in white and measure it, which sets kmToGo, and once to draw
 * the red part up to the current value. Pixel lengths become kilometres through GeoUtils, using
 * the label width and factor.
 */
package de.dalvatec.graphic;

import de.dalvatec.gps.GeoUtils;

/**
 * Zeigt den gefahrenen Kilometerstand als Route auf einer Karte an.
 * 
 */

public class WorldMapPanel extends javax.swing.JPanel {

    private static final long serialVersionUID = -18080184020504809L;
    private IconMapPanel map;
    private javax.swing.ImageIcon bullet1;
    private javax.swing.ImageIcon bullet2;
    private java.lang.String label1;
    private java.lang.String label2;

    /**
     * Route stops in travel order. drawCities joins them in this order and then adds one closing
     * segment between the first and last stop.
     */
    private java.util.Vector<City> cities = new java.util.Vector<City>();
    /**
     * Scale handed to GeoUtils whenever pixel lengths are converted to kilometres or kilometres
     * back to a point. It is fixed per mode in the constructor.
     */
    private int factor = 0;
    /**
     * The constructor values only hold until the first paint, which overwrites this with the
     * measured loop length (halved in mode 1).
     */
    private int kmToGo = 0;
    /**
     * Target value; the timer listener reads it on every tick and stops advancing once
     * kmActualScreen reaches it.
     */
    private int kmActual = 0;
    private int kmActualScreen = 0;

    private java.awt.Font font = new java.awt.Font("Arial",java.awt.Font.BOLD,12);

    private java.awt.event.ActionListener alarmListener;
    private javax.swing.Timer alarmTimer;
    /**
     * Delay in milliseconds between animation ticks; StepInKm below is the kilometres added per
     * tick.
     */
    private final int TimerValue = 12;
    private final int StepInKm   = 1000;

    private int mode;


    public WorldMapPanel(javax.swing.ImageIcon argMap, int argMode, javax.swing.ImageIcon argBullet1, javax.swing.ImageIcon argBullet2, java.lang.String argLabel1, java.lang.String argLabel2) {

        this.bullet1 = argBullet1;
        this.bullet2 = argBullet2;
        this.label1 = argLabel1;
        this.label2 = argLabel2;
        this.mode = argMode;

        // Mode 1 has two stops with empty names, so only the line out and back between them shows.
        // paintComponent halves that loop length to get the one-way distance. Any other mode uses
        // ten named cities.
        if (mode == 1) {
            cities.addElement(new City("",228,228,0,0));
            cities.addElement(new City("",508,174,0,0));
            kmToGo = 385000;
            factor = 810074;
        }
        else {
            kmToGo = 75000;
            factor = 40000;
            // The last two arguments shift the label. For example, Berlin's white label is drawn
            // at x 324+4+0 and y 198+2+12.
            cities.addElement(new City("Berlin",324,198,0,12));
            cities.addElement(new City("Paris",308,208,0,12));
            cities.addElement(new City("Lissabon",290,230,0,0+12));
            cities.addElement(new City("New York",180,225,0,-5));
            cities.addElement(new City("Los Angeles",100,235,-40,-8));
            cities.addElement(new City("Rio de Janeiro",230,340,0,-3));
            cities.addElement(new City("Kapstadt",336,362,0,-4));
            cities.addElement(new City("Sydney",555,364,-20,0+12));
            cities.addElement(new City("Shanghai",506,245,0,0));
            cities.addElement(new City("Moskau",370,185,0,-4));
        }

        this.alarmListener = new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent ae)
            {
                // The timer is stopped on every tick and restarted only if the target is still
                // ahead. For example, kmActual 5500 shows 1000, 2000 … 5000, then 6000 clamped to
                // 5500 on the sixth tick, after which the timer stays stopped.
                alarmTimer.stop();
                // Animation zur Fortschreibung des angezeigten Kilometerstandes
                kmActualScreen += StepInKm;

                if (kmActualScreen > kmActual) {
                    kmActualScreen = kmActual;
                }
                map.setActualValue(kmActualScreen);
                map.repaint();
                if (kmActualScreen < kmActual)
                    alarmTimer.start();
            }
        };

        this.map = new IconMapPanel(argMap);

        // The timer starts while kmActual is still 0. A value given through setKmActual before the
        // first tick fires (after TimerValue ms) gets animated. Once the shown value has caught
        // up, nothing in this class restarts the timer.
        this.alarmTimer = new javax.swing.Timer(TimerValue, this.alarmListener);
        this.alarmTimer.start();

        this.add(this.map);
        this.setSize(600, 420);
    }

    // Als Innerclass definiert, damit die Karte direkt auf die Felder des
    // Panels zugreifen kann. Redefinieren der paintComponent
    class IconMapPanel extends javax.swing.JLabel
    {
        private static final long serialVersionUID = 3702010167733067690L;
        /**
         * Last value in km handed over by the timer; the red route and the progress bar are drawn
         * up to it.
         */
        private int actualValue = 0;


        public IconMapPanel(javax.swing.ImageIcon argIcon)
        {
            super(argIcon);
        }

        public void setActualValue(int value) {
            this.actualValue = value;
        }

        /**
         * Zeichnet Fortschrittsbalken, Route und Beschriftungen ueber die Karte.
         **/
        @Override
        protected void paintComponent(java.awt.Graphics g)
        {
            super.paintComponent(g);

            java.awt.Graphics2D g2=(java.awt.Graphics2D)g;
            java.awt.Rectangle rec = this.getBounds();

            // The first pass, with actualkm 0 and userMode false, draws labels, white lines and
            // white markers, and returns the full loop length.
            kmToGo = (int)drawCities(g2,rec.width,0,false);
            if (mode == 1)
                kmToGo = kmToGo / 2;

            g2.setColor(java.awt.Color.lightGray);
            g2.fill3DRect(0,0,rec.width,10,true);

            // The multiplication and division run in int before the result becomes a double.
            // Example: actualValue 20000, width 600, kmToGo 75000 gives 12000000/75000 = 160 px.
            // The clamp covers values beyond kmToGo.
            double actualSize = (actualValue*rec.width)/kmToGo;
            if (actualSize > rec.width) actualSize = rec.width;
            g2.setColor(java.awt.Color.gray);
            g2.fill3DRect (0,0,(int)actualSize,10,true);
            drawCities(g2,rec.width,actualValue,true);

            if (mode == 1)
                g2.setColor(java.awt.Color.lightGray);
            else
                g2.setColor(java.awt.Color.black);

            g2.drawString(label1, 15, 25);
            // Both right-hand texts start 110 px from the right edge.
            g2.drawString(label2, rec.width-110, 25);
            g2.drawString(String.valueOf(actualValue) + " km", 15, 40);
            g2.drawString(String.valueOf(kmToGo)+ " km", rec.width-110, 40);
        }

        /**
         * Sums segment lengths in km along the cities in order. With userMode false it draws
         * names, 1 px white lines and the closing segment, and returns the whole loop length. With
         * userMode true it draws 2 px red lines only until the running sum passes actualkm, cuts
         * that segment short, and returns the sum up to and including it. Stroke and font are put
         * back at the end.
         */
        private double drawCities(java.awt.Graphics2D g2, double screenWidth, double actualkm, boolean userMode)
        {
            double distance = 0;
            float lineWidth = 1;
            int oldX = -1;
            int oldY = -1;
            int startX = -1;
            int startY = -1;

            java.awt.Font oldFont= g2.getFont();
            g2.setFont(font);

            if (userMode)
                lineWidth = 2;

            int loopCount = 0;

            java.awt.Stroke oldStyle = g2.getStroke();
            java.awt.BasicStroke stroke = new java.awt.BasicStroke(lineWidth,java.awt.BasicStroke.CAP_ROUND,java.awt.BasicStroke.JOIN_ROUND);
            g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING,java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setStroke( stroke );

            java.awt.Point from, to;
            java.awt.Point finalPoint = new java.awt.Point(0,0);
            for ( City city : cities) {

                // The name is drawn in black one pixel right and down, then in white on top,
                // giving a shadow.
                if (!userMode) {
                    g2.setColor(java.awt.Color.black);
                    g2.drawString(city.getName(),city.getX()+5+city.getXoffs(),city.getY()+3+city.getYoffs());
                    g2.setColor(java.awt.Color.white);
                    g2.drawString(city.getName(),city.getX()+4+city.getXoffs(),city.getY()+2+city.getYoffs());
                }
                else {
                    // Counts the cities reached in user mode; the marker loop below uses the count
                    // to limit the red markers.
                    loopCount++;
                }

                // oldX is -1 until the first city has been handled, so the first city only records
                // the start point. This test assumes every city x is positive.
                if (oldX > 0) {
                    // Verbindungslinie zeichnen
                    from = new java.awt.Point(oldX,oldY);
                    to = new java.awt.Point(city.getX(),city.getY());
                    double actWay = GeoUtils.getKmValue(GeoUtils.getDistanceGeom(oldX,oldY,city.getX(),city.getY()),screenWidth,factor);
                    distance +=  actWay;
                    if (!userMode)
                        g2.setColor(java.awt.Color.white);
                    else {
                        g2.setColor(java.awt.Color.red);
                        if (distance > actualkm) {
                            // Shortens the segment to the km still left. Example: actWay 1000,
                            // running sum 3000, actualkm 2500 puts the end 500 km from `from`
                            // toward `to`. The point is kept for the position icon.
                            to = GeoUtils.getNewCoordinates(from, to, actWay - (distance - actualkm),screenWidth,factor);
                            finalPoint = new java.awt.Point(to.x, to.y);
                        }
                    }
                    g2.drawLine(from.x,from.y,to.x,to.y);
                    // Leaving here keeps every later segment and the closing segment undrawn.
                    if (userMode && distance > actualkm)
                        break;
                }
                else {
                    // erste Stadt gefunden, fuer Abschlussstueck merken
                    startX = city.getX();
                    startY = city.getY();
                }
                oldX = city.getX();
                oldY = city.getY();
            }
            // Drawn for the full route, or in user mode only when actualkm has not been passed
            // yet. A partial closing segment is measured from the first city toward the last.
            if (startX > 0 && (!userMode || (distance <= actualkm))) {
                // Abschlusstueck zeichnen
                from = new java.awt.Point(startX,startY);
                to = new java.awt.Point(oldX,oldY);
                double actWay = GeoUtils.getKmValue(GeoUtils.getDistanceGeom(oldX,oldY,startX,startY),screenWidth,factor);
                distance += actWay;
                if (!userMode)
                    g2.setColor(java.awt.Color.white);
                else {
                    g2.setColor(java.awt.Color.red);
                    if (distance > actualkm) {
                        to = GeoUtils.getNewCoordinates(from, to, actWay - (distance - actualkm),screenWidth,factor);
                        finalPoint = new java.awt.Point(to.x, to.y);
                    }
                }
                g2.drawLine(from.x,from.y,to.x,to.y);
            }

            // jetzt bullets drauf
            for ( City city : cities) {
                if (!userMode) {
                    if (bullet2 != null)
                        g2.drawImage(bullet2.getImage(),city.getX()-bullet2.getIconWidth()/2,city.getY()-bullet2.getIconHeight()/2,bullet2.getIconWidth(),bullet2.getIconHeight(),this);
                    else {
                        g2.setColor(java.awt.Color.white);
                        g2.fillArc(city.getX()-3,city.getY()-3,7,7,0,360);
                    }
                }
                else {
                    // The pre-decrement puts markers on only the first loopCount-1 cities. For
                    // example, stopping at the third city (loopCount 3) marks the first two.
                    if (--loopCount <= 0) break;
                    if (bullet1 != null)
                        g2.drawImage(bullet1.getImage(),city.getX()-bullet1.getIconWidth()/2,city.getY()-bullet1.getIconHeight()/2,bullet1.getIconWidth(),bullet1.getIconHeight(),this);
                    else {
                        g2.setColor(java.awt.Color.red);
                        g2.fillArc(city.getX()-5,city.getY()-5,9,9,0,360);
                    }
                }
            }
            // zum Schluss das Icon an der aktuellen Position
            if (userMode && finalPoint.getX() != 0 && bullet1 != null)
                g2.drawImage(bullet1.getImage(),finalPoint.x-bullet1.getIconWidth()/2,finalPoint.y-bullet1.getIconHeight()/2,bullet1.getIconWidth(),bullet1.getIconHeight(),this);

            // Restoring stroke and font keeps the second drawCities pass and the text drawn
            // afterwards from inheriting them.
            g2.setStroke(oldStyle);
            g2.setFont(oldFont);

            return distance;
        }
    }


    /**
     * Holds a stop's pixel position on the map image. The offsets are added only to the label
     * position, never to the lines or markers.
     */
    class City {
        private int x;
        private int y;
        private int xoffs;
        private int yoffs;
        private String name;

        public City(String argName, int argX, int argY, int argXoffs, int argYoffs) {
            this.name = argName;
            this.x = argX;
            this.y = argY;
            this.xoffs = argXoffs;
            this.yoffs = argYoffs;
        }

        public int getXoffs() {
            return xoffs;
        }

        public void setXoffs(int xoffs) {
            this.xoffs = xoffs;
        }

        public int getYoffs() {
            return yoffs;
        }

        public void setYoffs(int yoffs) {
            this.yoffs = yoffs;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
    public int getKmActual() {
        return kmActual;
    }

    /**
     * Only takes effect on screen while the timer is running, because the listener compares the
     * shown value with this field on each tick.
     */
    public void setKmActual(int kmActual) {
        this.kmActual = kmActual;
    }
}
