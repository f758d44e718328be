package de.dalvatec.graphic;

/**
 * Klasse zur Beschreibung des Tuple Wert, Farbe. 
 * Wert und Farbe werden nur im Konstruktor gesetzt.
 * 
 * @see PieChart
 */

public class PieData {

	/**
 	* Umfang des Kreissegments in Grad.
 	*/
	private double degree;
 
	/**
	* Eigentlicher Wert als Zahl
	*/
	private double value;
 
	/**
	* Farbe des Kreissegements.
	*/
	private java.awt.Color color;
 
	/**
	* Konstruktor
        * @param v	Wert
	* @param c 	Farbe
	*/
	public PieData(double v, java.awt.Color c) {
            this.value= v;
            this.color = c;
            this.degree =0.00d;
	}
	
	/**
	* Umfang des Kreissegments in Grad. Wird von calc gesetzt.
	* @param d	Grad des Kreissegements (in Relation zu allen anderen Segmenten)
	*/
	protected void setDegree(double d) {
	    this.degree = d;
	}
		
	/**
        * Umfang des Kreissegments in Grad.
   	* 
   	* @return degree	Grad des Segements
   	*/
	public double getDegree() {
	    return degree;
	}
	
	/**
   	* Umfang des Kreissegments in Wert.
   	* 
   	* @return value	Absoluter Wert des Segments
   	*/
	public double getValue() {
	    return value;
	}
	
	/**
        * Farbe des Kreissegments.
   	* 
   	* @return color	Farbe des Segments
   	*/
	public java.awt.Color getColor() {
	    return color;
	}
	
	
	/**
        * Methode zum berechnen der Segmente. Errechnet sich "einfach" aufgrund der Gesamtmenge.
   	* 
   	* @see PieChart#setData
        * @param data  Vector mit den Kuchensegmenten
   	*/
	public static void calc(java.util.Vector<PieData> data)
	{
	    // Alle Elemente addieren
	    double sum=0;
	    java.util.Enumeration<PieData> l = data.elements();
	    while (l.hasMoreElements())
            {
	        PieData pd = (PieData)l.nextElement();
	        sum+=pd.getValue();
	    }

	    if(sum==0) return;
	    
	    for(int i=0;i<data.size();i++)
            {
		   PieData pd = (PieData)data.elementAt(i);
		   data.elementAt(i).setDegree(360*pd.getValue()*100/sum/100);
	    }
	}
}
