package de.dalvatec.gps;

import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.Trace;

import java.awt.Point;

/**
 * This class provides utility methods for geographical calculations such as:
 * calculation of distance between two geographical points, transformation of
 * real km values to pixel values, etc.
 *  
 */
public class GeoUtils {
	private static final double eStrichQuadrat = 0.006719218662388;

	/**
	 * This enum specifies all possible direction on a map, such as north,
	 * north/east, etc.
	 */
	public static enum Direction {
		N(0), NE(1), E(2), SE(3), S(4), SW(5), W(6), NW(7);

		private final int value;

		// Constructor
		Direction(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	};

	public static enum RouteDirection {
		LEFT, RIGHT, UNDEF;
	};

	/**
	 * Calculates the distance between two points argA and argB
	 * representing points on a geographical map. The coordinates have to be in
	 * degree notation.
	 * 
	 * @param argA
	 *            The first point represented by latitude, longitude and
	 *            elevation
	 * @param argB
	 *            The second point represented by latitude, longitude and
	 *            elevation
	 * @return The distance in meter between the two points
	 */
	public static double getDist(TrackPoint argA, TrackPoint argB) {
		return getDist(argA.getLat(), argA.getLon(), argA.getAlt(),
				argB.getLat(), argB.getLon(), argB.getAlt());
	}

	// Berechnet Entfernung von zwei Punkten auf der Erdoberfläche
	// A latPoint
	// B lonPoint
	public static double getDist(double argAlat, double argAlon,
			double argAele, double argBlat, double argBlon, double argBele) {
		// Bogenmass = (Winkel * pi) / 180
		double lonDiff = ((Math.abs((argAlon - argBlon))) * Math.PI) / 180;
		double lat1 = ((Math.max(argAlat, argBlat)) * Math.PI) / 180;
		double lat2 = ((Math.min(argAlat, argBlat)) * Math.PI) / 180;

		// cos(c) = sin(a)*sin(b)+cos(a)*cos(b)cos(alpha)
		// 111120 ist ein ungefährer Wert eines Metergrades
		double flatDist = 111120
				* Math.acos((Math.sin(lat1) * Math.sin(lat2))
						+ (Math.cos(lat1) * Math.cos(lat2) * Math
								.cos(lonDiff)))
				* (180 / Math.PI); // Winkel in
		// Grad, da
		// 57,29..
		// Grad
		// hier
		// nicht
		// ins
		// Bogenmass umwandeln

		double up = Math.abs(argAele - argBele);

		// Neue Distanz/Höhe, die mehr Genauigkeit bei stark unterschiedlichen
		// Höhenangaben erzielt
		double ret = Math.sqrt((flatDist * flatDist) + (up * up));

		// Wenn 0 Grad, meistens bei Formatfehler der lon oder lat
		// Importdaten, wird hier NaN ausgegeben. Wird deshalb abgefangen
		// und 0 ausgegeben.
		if (Double.isNaN(ret) == true)
			ret = 0;

		return ret;
	}

	/**
	 * Calculates the orthogonal distance between two points argA and
	 * argB using the Gauss-Krueger method. The given coordinates have to be
	 * in degree notation.
	 * 
	 * @param argA
	 *            The first point represented by latitude, longitude and
	 *            elevation
	 * @param argB
	 *            The second point represented by latitude, longitude and
	 *            elevation
	 * @return The orthogonal distance in meter between the two points.
	 */
	public static double getDistanceGK(TrackPoint argA, TrackPoint argB) {
		double DB, DL, BM, DB2, T2, Eta, V, N, SSA, SCA, DL2, DB21, C;

		getGeoData(argA);
		getGeoData(argB);

		C = 6398786.84764;

		BM = (argA.getWidth() + argB.getWidth()) / 2;
		DB = argB.getWidth() - argA.getWidth();
		DB2 = Math.pow(DB, 2);
		DL = (argB.getLength() - argA.getLength()) * Math.cos(BM);
		DL2 = Math.pow(DL, 2);
		T2 = Math.pow(Math.tan(BM), 2);
		Eta = Math.pow((Math.cos(BM)), 2) * 0.006719218662388;
		V = 1 + Eta;
		N = C / Math.sqrt(V);
		SSA = N * DL + 0.041666666666670
				* N
				* ((1 - (Eta) * (1 + ((9 * T2) - (Eta) * (1 + (18 * T2)))))
						* DB2 - (T2) * DL2)
				* DL + 1.73611111e-09
				* N
				* ((7 * Math.pow(DB2, 2)) - (((16 + (70 * T2)) * DB2) + (3 * T2)
						* (8 - T2) * DL2) * DL2) * DL;
		SCA = N
				/ V
				* DB
				+ 0.041666666666670
				* N
				* ((3 * Eta * (1 - T2 - Eta * (2 - (7 * T2)))) * DB2 - (2 + (3 * T2)
						* (1 - Eta * (1 - Eta))) * DL2) * DB - 1.73611111e-09
				* N * ((16 + (60 * T2)) * (DB2) + ((8 + T2 * (20 - (15 * T2)))
						* DL2)) * DB * DL2;

		DB21 = Math.pow(SSA, 2) + Math.pow(SCA, 2);

		return Math.sqrt(DB21);
	}

	public static double getDistanceGeom(int x1, int y1, int x2, int y2) {
		double a, b;

		a = Math.abs(x2 - x1);
		b = Math.abs(y2 - y1);

		return Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
	}

	private static void getGeoData(TrackPoint tp) {
		double X0, XI, ALP, Y0, YI, H1, H2, H0, YC, YC2;
		double W, Y, tmpWidth, tmpLength;

		X0 = tp.getLat() * 1.5706619142e-7;
		XI = X0 * 0.002;

		Y0 = getArcLength(X0, tp.getLat());
		YI = getArcLength(XI, tp.getLat());

		if (YI - Y0 == 0) {
			tp.setWidth(0);
			tp.setLength(0);
		} else {
			// DO
			ALP = -YI * (XI - X0) / (YI - Y0);

			while (true) {
				if (Math.abs(ALP) < 1e-6)
					break;
				Y0 = YI;
				X0 = XI;
				XI = XI + ALP;
				YI = getArcLength(XI, tp.getLat());

				if (YI - Y0 == 0) {
					tp.setWidth(0);
					tp.setLength(0);
					return;
				}
				ALP = -YI * (XI - X0) / (YI - Y0);
			}
			// LOOP UNTIL Ban(ALP)<1.0E-6

			tmpWidth = 0;
			tmpLength = 0;

			tmpWidth = XI + ALP;
			double c2 = Math.pow((Math.cos(tmpWidth)), 2);
			double s2 = Math.pow(Math.sin(tmpWidth), 2);
			double t2 = Math.pow((Math.tan(tmpWidth)), 2);

			H1 = 1 + 0.006719218662388 * c2;
			H0 = Math.sqrt(H1);
			H2 = Math.pow(H1, 2);
			W = tp.getLon() - ((long) (tp.getLon() / 1000000) * 1000000.0);
			Y = Math.abs(W - 500000);
			YC = Y * 1.5627962359285e-7;
			YC2 = Math.pow(YC, 2);
			tmpWidth = tmpWidth + (0.5 * H2 * Math.tan(tmpWidth) * YC2)
					* ((((2 * (c2 - s2) - 0.006719218662388 * c2
							* (1 + s2)) * 3 * 0.006719218662388)
							+ 3 * t2 + 5) * 0.083333333333333 * YC2 - 1);

			tmpLength = (((H0 * YC) / (Math.cos(tmpWidth))) * ((((7 + 6 * t2)
					* t2 * 4 + 5)
					* H1 * 0.05 * YC2 - 1 - (2 * t2) - 0.006719218662388 * c2)
					* H1 * 0.166666666666670 * YC2 + 1));
			if (W - 500000 < 0)
				tmpLength = -tmpLength;

			// Exakt bis Pol
			tmpLength = tmpLength + (long) (tp.getLon() / 1000000) * 3.0
					/ 57.295779513082;

			tp.setLength(tmpLength);
			tp.setWidth(tmpWidth);
			tp.setMeridian(YC2);
		}
	}

	private static double getArcLength(double argWidth, double argLatitude) {
		double length = 0, a4, a3, a2, a1;

		a4 = -2.1781355004358E-2;
		a3 = 1.67299670228892E+1;
		a2 = -1.59886381623675E+4;
		a1 = 6.3667425205078E+6;

		length = a4 * Math.sin(6.0 * argWidth) + a3
				* Math.sin(4.0 * argWidth) + a2 * Math.sin(2.0 * argWidth) + a1
				* argWidth - argLatitude;

		return length;
	}

	public static double getKmValue(double argDistancePix, double screenWidth,
			double argTotalKm) {
		return (argDistancePix * argTotalKm) / screenWidth;
	}

	public static double getPixValue(double argDistanceKm,
			double screenWidthInKm, double argTotalPix) {
		return (argDistanceKm * argTotalPix) / screenWidthInKm;
	}

	/**
	 * Calculates a second reference point based on the given two points and a
	 * given distance between these two points and constant map width in pixel.
	 * 
	 * @param from
	 *            The first reference point
	 * @param to
	 *            The second reference point
	 * @param realWayKm
	 *            The real way between the two last reference points in km
	 * @param screenWidth
	 *            The width which the map have on the screen
	 * @param mapWidth
	 *            The initial width of the map in pixel
	 * @return A point representing the second interim point transformed on the
	 *         screen
	 */
	public static Point getNewCoordinates(Point from, Point to,
			double realWayKm, double screenWidth, double mapWidth) {
		// a = hypo * sin(alpha), b = sqrt(hypo^2 - a^2)
		int traceEntry = Trace.entry(3,
				"GeoUtils.getNewCoordinates()", "");
		double realWayPix = (realWayKm * screenWidth) / mapWidth;

		Trace.out(5, traceEntry, "realWayPix: "
				+ realWayPix);
		Trace.out(5, traceEntry, "from: " + from.x + " "
				+ from.y);
		Trace.out(5, traceEntry, "to: " + to.x + " " + to.y);

		if (from.getX() == to.getX()) {
			Trace.out(5, traceEntry, "Vertical");

			if (from.getY() < to.getY())
				to.setLocation(from.x, from.y + realWayPix);
			else
				to.setLocation(from.x, from.y - realWayPix);
		} else if (from.getY() == to.getY()) {
			Trace.out(5, traceEntry, "Horizontal");

			if (from.getX() < to.getX())
				to.setLocation(from.x + realWayPix, from.y);
			else
				to.setLocation(from.x - realWayPix, from.y);
		} else {
			Trace.out(5, traceEntry, "Orthogonal");

			// Variablen deklarieren
			double totalX = Math.abs(from.getX() - to.getX());
			double totalY = Math.abs(from.getY() - to.getY());
			double alpha = 0;
			double a = 0;
			double b = 0;

			// Dreiecksberechnung
			double adivb = 0;

			// Steigung ergibt sich anhand der totalX und totalY
			// Steigt/Faellt das Tiefbett nach rechts bekommt alpha fuer aDivB
			// Folgenden Wert: a = Gegenkathete, b = Ankathete
			// (mal koennte man denken, dass a die Koordinate ist, welche die
			// Gegenkathete bildet)
			if (((from.getX() < to.getX()) && (from.getY() < to.getY()))
					|| ((from.getX() > to.getX()) && (from.getY() > to.getY())))
				adivb = totalX / totalY;
			else
				adivb = totalY / totalX;

			// aDivB -> alpha
			alpha = Math.atan(adivb);

			// Transformierte Winkel von alpha ausgeben
			a = realWayPix * Math.sin(alpha);
			b = Math.sqrt(Math.pow(realWayPix, 2) - Math.pow(a, 2));

			// to-Point an Koordinate anpassen
			if (from.getX() < to.getX()) {
				if (from.getY() < to.getY())
					to.setLocation(from.x + a, from.y + b);
				else
					to.setLocation(from.x + b, from.y - a);
			} else {
				if (from.getY() < to.getY())
					to.setLocation(from.x - b, from.y + a);
				else
					to.setLocation(from.x - a, from.y - b);
			}
		}

		Trace.out(3, traceEntry, "result: " + to.x + " "
				+ to.y);
		Trace.exit(traceEntry);

		return to;
	}

	/**
	 * Determines the direction of the line starting at point pt1 and ending at
	 * point pt2. The result is one of the eight wind directions.
	 * 
	 * @param pt1
	 *            The starting point of the line
	 * @param pt2
	 *            The ending point of the line
	 * @return The direction.
	 */
	public
	static Direction getDirection(Point pt1, Point pt2) {
		int traceEntry = Trace.entry(3,
				"GeoUtils.getDirection()", "");

		// Richtung bestimmen
		Direction dir;

		if (pt1.x == pt2.x) // NORTH or SOUTH?
		{
			if (pt1.y > pt2.y)
				dir = Direction.N;
			else
				dir = Direction.S;
		} else {
			if (pt1.x > pt2.x) {
				if (pt1.y == pt2.y)
					dir = Direction.W;
				else {
					if (pt1.y > pt2.y)
						dir = Direction.NW;
					else
						dir = Direction.SW;
				}
			} else {
				if (pt1.y == pt2.y)
					dir = Direction.E;
				else {
					if (pt1.y > pt2.y)
						dir = Direction.NE;
					else
						dir = Direction.SE;
				}
			}
		}

		Trace.exit(traceEntry);

		return dir;
	}

    private static double getAngle(Direction dir, double xDelta, double yDelta) {
    	double angle = 0;
    	
    	if (dir == Direction.E)
    		angle = Math.toRadians(0);
    	else if (dir == Direction.N)
    		angle = Math.toRadians(90);
    	else if (dir == Direction.W)
    		angle = Math.toRadians(180);
    	else if (dir == Direction.S)
    		angle = Math.toRadians(270);
    	else
    	{
    		double a, b;
    		
    		if (dir == Direction.NE || dir == Direction.SW)
    		{
    			a = xDelta;
    			b = yDelta;
    		}
    		else
    		{
    			a = yDelta;
    			b = xDelta;
    		}
    			
    		// Diagonale cathete
    		double c = Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
    		
    		// q-Teil der Hypothenuse
    		double q = Math.pow(xDelta, 2) / c; 
    		
    		// p-Teil der Hypothenuse
    		double p = c - q; 
    		
    		// Abstand Hypothenuse -> Diagonale
    		double h = Math.sqrt(p * q);
    		
    		// Grad
    		double alpha = Math.atan(h / p);
    		 
    		if (dir == Direction.NE)
    			angle = Math.toRadians(90) - alpha;
    		else if (dir == Direction.NW)
    			angle = Math.toRadians(90) + alpha;
    		else if (dir == Direction.SW)
    			angle = Math.toRadians(270) - alpha;
    		else if (dir == Direction.SE)
    			angle = Math.toRadians(270) + alpha;
    	}
    	
    	return angle;
    }
    
	public
    static RouteDirection getRouteDirection(Direction dir1, Direction dir2, double xDelta1, double yDelta1,
    			double xDelta2, double yDelta2) {
    	int traceEntry = Trace.entry(3, "GeoUtils.getRouteDirection()", "");
    	
    	double angle1 = getAngle(dir1, xDelta1, yDelta1);
    	double angle2 = getAngle(dir2, xDelta2, yDelta2);
        
        Trace.out(3, traceEntry, "alpha = " + Math.toDegrees(angle1) + " angle2 = " + Math.toDegrees(angle2));
        
        double alpha1INV = angle1 + Math.toRadians(180);
        
        if (Math.toDegrees(alpha1INV) > 360)
        	alpha1INV = alpha1INV - Math.toRadians(360);
        
        RouteDirection result;
       
        if (Math.toDegrees(angle1) > 180) {
        	if (angle2 < angle1 && angle2 > alpha1INV)
        		result = RouteDirection.RIGHT;
        	else
        		result = RouteDirection.LEFT;
        }
        else {
        	if (angle2 > angle1 && angle2 < alpha1INV)
        		result = RouteDirection.LEFT;
        	else
        		result = RouteDirection.RIGHT;
        }

        Trace.out(3, traceEntry, "result: " + result.toString());
        
        Trace.exit(traceEntry);
        
        return result;
    }
}
