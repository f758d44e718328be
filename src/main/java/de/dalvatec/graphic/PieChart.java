package de.dalvatec.graphic;

/**
 * PieChart zeichnet ein Kuchendiagramm Objekt mit den uebergebenen Daten.
 * Ein zweiter optionaler Parameter legt die Groesser des Diagramms fest.
 * 
 * Kontruktor:
 * 
 * PieChart(java.util.Vector<PieData> d, int diam)
 * d 		- Vector Objekt mit Elementen vom Typ PieData
 * diam 	- optionaler Parameter der Groesse des Kuchens (DEFAULT 150)
 * 
 * @see 		PieData
 */
public class PieChart extends javax.swing.JPanel{

      private static final long serialVersionUID = -7658180244018024809L;
	/**
 	* Vector mit den zu zeichnenden Daten z.B. {(10,Color.red),(80,Color.blue)}
 	* zeichnet ein rotes und ein blaues Segment im Verhaeltnis 10 zu 80
 	*/
      private java.util.Vector<PieData> data;
 
      /**
 	* Diameter des Kuchen. Default 150
 	*/
      private int    diam = 150;

      /**
       * Schattenbreite unter dem Kuchen
       */
      private int    offs = 2;
 
      /**
       * Paneloffset
       */
      private int    locOffset = 20;
 
      /**
 	* Konstruktor
 	* @param d 	Wertebereich
 	*/
      public PieChart(java.util.Vector<PieData> d) {
    	  this(d,150);
      }
	
      /**
	* Konstruktor
	* @param d 		Wertebereich
	* @param diam	Groesse des Kuchens
	*/
      public PieChart(java.util.Vector<PieData> d, int diam) {
            this.data = d;
            this.diam = diam;
            PieData.calc(data);
            
            setSize(diam*2,diam*2);
            setLocation(diam+locOffset,diam+locOffset);
      }
      
      @Override
      public void paint(java.awt.Graphics g) {
    	java.awt.Graphics2D g2=(java.awt.Graphics2D)g; 
        java.awt.geom.Arc2D pieArc = new java.awt.geom.Arc2D.Float(java.awt.geom.Arc2D.PIE);
	    
        // Anti-Aliasing AN
	  	g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING,java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
	    
       	java.awt.Rectangle rec = this.getBounds();
       	// Mittelpunkt ermitteln
       	int x = rec.width/2-diam/2;
       	int y = rec.height/2-diam/2;

        double oldvalue=0;
        g2.setColor(java.awt.Color.gray);
       	pieArc.setAngleStart(0);
       	pieArc.setAngleExtent(360);
       	pieArc.setFrame(x+offs,y+offs,diam, diam );
       	g2.fill(pieArc);
        pieArc.setFrame(x,y,diam, diam );

        java.util.Enumeration<PieData> l = data.elements();
        while (l.hasMoreElements()) {
                PieData pd = (PieData)l.nextElement();
                pieArc.setAngleStart(oldvalue);
                pieArc.setAngleExtent(pd.getDegree());
                oldvalue+=pd.getDegree();
                g2.setColor(pd.getColor());
                g2.fill(pieArc);
        }
    }
	
	public void setData(java.util.Vector<PieData> data) {
	    this.data = data;
	    PieData.calc(this.data);		
	}
	
	public java.util.Vector<PieData> getData(){
	    return this.data;
	}
}
