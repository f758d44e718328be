package de.dalvatec.ui;

import de.dalvatec.util.Utils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Diese Klasse stellt komfortabel ein Zeitauswahl hh:mm:ss zur Verfuegung
 * 
 * 
 */
public class SimpleTimePanel extends JPanel implements ChangeListener,
		FocusListener {
	/**
	 * WICHTIG: Die Serial-UID immer veraendern, wenn sich die Struktur dieser
	 * Klasse es notwendig macht
	 */
	private static final long serialVersionUID = -2913022274470622335L;

	/**
	 * Konstante, um Zeit ueber hh:mm:ss auszudruecken
	 */
	public final static int HHMMSS = 0;

	/**
	 * Konstante, um Zeit ueber hh:mm ausszudruecken (max. 23:59)
	 */
	public final static int HHMM = 1;
	/**
	 * Offset fuer die Fontgroesse
	 */
	private int fontoffset = -2;
	/**
	 * InputField fuer die Stunden
	 */
	private InputField hours;
	/**
	 * InputField fuer die Minuten
	 */
	private InputField minutes;
	/**
	 * InputField fuer die Sekunden
	 */
	private InputField seconds;
	/**
	 * Speichert den Modus
	 */
	private int mode = HHMMSS;

	/**
	 * This is the upper bound for hours: 99 in HHMMSS, lowered to 23 in HHMM.
	 */
	private int hourRange = 99;

	/**
	 * Konstruktor fuer HHMMSS
	 * 
	 * @param argTime
	 *            hh:mm:ss
	 */
	public SimpleTimePanel(String argTime) {
		init(argTime);
	}

	/**
	 *  Konstruktor fuer HHMMSS mit Fontoffset
	 * @param argTime hh:mm:ss
	 * @param argFontoffset Offset der Schriftgroesse
	 */
	public SimpleTimePanel(String argTime, int argFontoffset) {
		// fontoffset must be set before init, which creates the fields with it.
		fontoffset = argFontoffset;
		init(argTime);
	}

	/**
	 * Konstruktor mit Modus
	 * 
	 * @param argMode
	 *            Konstante HHMMSS, HHMM
	 * @param argTime
	 *            HHMMSS: hh:mm:ss, HHMM: hh:mm, fals der Input aus MMSS besteht
	 *            wird - falls moeglich - der Input umgewandelt
	 */
	public SimpleTimePanel(int argMode, String argTime) {
		// mode must be set before init. It decides hourRange, how a single colon is read, and
		// whether the seconds field is added.
		mode = argMode;

		init(argTime);
	}

	/**
	 * Konstruktor mit Modus und Fontoffset
	 * 
	 * @param argMode
	 *            Konstante HHMMSS, HHMM
	 * @param argTime
	 *            HHMMSS: hh:mm:ss, HHMM: hh:mm, fals der Input aus MMSS besteht
	 *            wird - falls moeglich - der Input umgewandelt
	 * @param argFontoffset
	 *            Offset der Schrifteinstellungen
	 */
	public SimpleTimePanel(int argMode, String argTime, int argFontoffset) {
		mode = argMode;
		fontoffset = argFontoffset;
		init(argTime);
	}

	/**
	 * Konstruktor fuer einen bestimmten Modus (Integer)
	 * 
	 * @param argMode
	 *            Konstante HHMMSS, HHMM
	 * @param argHours
	 *            Stunden
	 * @param argMinutes
	 *            Minuten
	 * @param argSeconds
	 *            Sekunden (im Modus HHMMSS)
	 */
	public SimpleTimePanel(int argMode, int argHours, int argMinutes,
			int argSeconds) {
		mode = argMode;
		init(argHours, argMinutes, argSeconds);
	}

	/**
	 * Konstruktor fuer HHMMSS
	 * 
	 * @param argHours
	 *            Stunden
	 * @param argMinutes
	 *            Minuten
	 * @param argSeconds
	 *            Sekunden
	 */
	public SimpleTimePanel(int argHours, int argMinutes, int argSeconds) {
		init(argHours, argMinutes, argSeconds);
	}

	/**
	 * Initialisiert die Komponenten
	 * 
	 * @param argTime
	 *            Zeit als Text
	 */

	public void init(String argTime) {
		MyTime myTime = setInternalTime(argTime);
		init(myTime.hh, myTime.mm, myTime.ss);
	}

	/**
	 * Initialisiert die Komponenten
	 * 
	 * @param argHours
	 *            Stunden
	 * @param argMinutes
	 *            Minuten
	 * @param argSeconds
	 *            Sekunden
	 */
	private void init(int argHours, int argMinutes, int argSeconds) {
		// This must run before the hours range check below, or an hour like 30 would be kept in
		// HHMM.
		if (mode == HHMM)
			hourRange = 23;

		// Felder mit Ganzzahl-Validierung
		hours = new InputField("00", 2, fontoffset, InputField.INT);
		minutes = new InputField("00", 2, fontoffset, InputField.INT);
		// The seconds field is always created and filled, even in HHMM where it is not added.
		// getTime reads it only in HHMMSS.
		seconds = new InputField("00", 2, fontoffset, InputField.INT);

		// inital values
		hours.setText(formatNum(argHours));
		minutes.setText(formatNum(argMinutes));
		seconds.setText(formatNum(argSeconds));

		// Initial values out of range are replaced here, e.g. 75 minutes becomes "00".
		setRange(hours, 0, hourRange);
		setRange(minutes, 0, 59);
		setRange(seconds, 0, 59);

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		hours.addFocusListener(this);
		minutes.addFocusListener(this);
		seconds.addFocusListener(this);

		this.add(hours);
		this.add(new JLabel(":"));
		this.add(minutes);
		if (mode == HHMMSS) {
			this.add(new JLabel(":"));
			this.add(seconds);
		}

	}

	/**
	 * Formatiert eine Zahl mit fuehrender Null, falls sie kleiner als 10 ist
	 * 
	 * @param value
	 *            Zahl
	 * @return formatierte Zahl
	 */
	private String formatNum(int value) {
		StringBuilder buf = new StringBuilder();
		// For example, 7 gives "07" and 12 gives "12".
		if (value <= 9) {
			buf.append(0);
		}
		buf.append(value);
		return buf.toString();
	}

	public void stateChanged(ChangeEvent e) {
		checkChanges();
	}

	/**
	 * Ueberprueft die Angabe der Zeit und korrigiert sie ggf.
	 */
	private void checkChanges() {
		// All three fields are rechecked, whichever one caused the event.
		setRange(hours, 0, hourRange);
		setRange(minutes, 0, 59);
		setRange(seconds, 0, 59);
	}

	/**
	 * setzt den maximalen und minimalen Wert fuer ein Feld
	 * 
	 * @param tf
	 *            Feld
	 * @param min
	 *            Minimaler Wert
	 * @param max
	 *            Maximaler Wert
	 * @return korrigierter Wert
	 */
	private int setRange(InputField tf, int min, int max) {
		int value;
		try {
			value = Integer.parseInt(tf.getText());
		} catch (NumberFormatException e) {
			// Text that does not parse, empty text included, falls below min and so is treated as
			// out of range.
			value = min - 1;
		}
		if (value >= min && value <= max) {
			return value;
		} else {
			// Any out-of-range value, too high or too low, resets the text to min. The returned
			// bound is ignored by the callers here.
			if (tf != null)
				tf.setText(formatNum(min));
			if (value < min) {
				return min;
			} else {
				return max;
			}
		}
	}

	/**
	 * 
	 * @param argSize
	 *            Schriftgroesse
	 */
	public void setFontSize(int argSize) {

		// The font name is kept and the style is always PLAIN.
		hours.setFont(new Font(hours.getFont().getFontName(), Font.PLAIN,
				argSize));
		minutes.setFont(new Font(minutes.getFont().getFontName(), Font.PLAIN,
				argSize));
		seconds.setFont(new Font(seconds.getFont().getFontName(), Font.PLAIN,
				argSize));

	}

	/**
	 * 
	 * @param argDim
	 *            preferred size
	 */
	public void setPrefSize(Dimension argDim) {

		hours.setPreferredSize(argDim);
		minutes.setPreferredSize(argDim);
		seconds.setPreferredSize(argDim);

	}

	/**
	 * Setzt die Zeit nach der Initialisierung
	 * 
	 * @param argTime
	 *            : String in der Form hh:mm:ss oder mm:ss
	 */
	public void setTime(String argTime) {
		MyTime myTime = setInternalTime(argTime);
		hours.setText(formatNum(myTime.hh));
		minutes.setText(formatNum(myTime.mm));
		seconds.setText(formatNum(myTime.ss));
		
		setRange(hours, 0, hourRange);
		setRange(minutes, 0, 59);
		setRange(seconds, 0, 59);
	}

	/**
	 * setzt die Zeit abhaengig vom aktuellen Modus
	 * 
	 * @param argTime
	 *            Zeit als Text
	 * @return zerlegte Zeit
	 */
	private MyTime setInternalTime(String argTime) {
		MyTime myTime = new MyTime(0, 0, 0);
		if (argTime == null || argTime.length() == 0) {
			return myTime;
		} else {
			int fp = argTime.indexOf(":");
			int lp = argTime.lastIndexOf(":");
			if (fp < 0) {
				// kein Doppelpunkt gefunden
				return myTime;
			}
			try {
				// With one colon the text is read as hh:mm in HHMM and as mm:ss otherwise, so
				// "12:34" in HHMMSS gives 0:12:34.
				if (fp == lp) {
					// nur ein Doppelpunkt gefunden
					if (mode == HHMM) {
						myTime.hh = Integer.parseInt(argTime.substring(0, fp));
						myTime.mm = Integer.parseInt(argTime.substring(lp + 1,
								argTime.length()));
					} else {
						myTime.mm = Integer.parseInt(argTime.substring(0, fp));
						myTime.ss = Integer.parseInt(argTime.substring(lp + 1,
								argTime.length()));
					}
				} else {
					// hh:mm:ss
					myTime.hh = Integer.parseInt(argTime.substring(0, fp));
					// With more than two colons the middle part still holds a colon and fails to
					// parse, so "1:2:3:4" keeps only hh = 1.
					myTime.mm = Integer.parseInt(argTime.substring(fp + 1, lp));
					myTime.ss = Integer.parseInt(argTime.substring(lp + 1,
							argTime.length()));
				}
			} catch (NumberFormatException ex) {
				// Values parsed before the failure are kept, e.g. "08:xx" in HHMM gives 08:00.
				return myTime;
			}
			if (mode == HHMM) {
				// dann immer 23
				hourRange = 23;
			}
			return myTime;
		}

	}

	/**
	 * 
	 * @return Uhrzeit in Format hh:mm:ss bzw. hh:mm im Modus HHMM
	 */
	public String getTime() {
		if (mode == HHMMSS) {
			return Utils.formatTm(getHours() + ":" + getMinutes() + ":"
					+ getSeconds());
		} else {
			return Utils.formatTime(getHours() + ":" + getMinutes());
		}
	}

	/**
	 * 
	 * @return Stunden
	 */
	public int getHours() {
		// The field text is parsed as it stands. Text that is not a whole number throws
		// NumberFormatException, which can happen before focus leaves the field.
		return Integer.parseInt(hours.getText());
	}

	/**
	 * 
	 * @return Minuten
	 */
	public int getMinutes() {
		return Integer.parseInt(minutes.getText());
	}

	/**
	 * 
	 * @return Sekunden
	 */
	public int getSeconds() {
		return Integer.parseInt(seconds.getText());
	}

	/**
	 * Validation runs whenever any of the three fields loses focus.
	 */
	public void focusLost(FocusEvent focusEvent) {
		checkChanges();
	}

	public void focusGained(FocusEvent focusEvent) {
	}

	/**
	 * kleine Datenklasse
	 * 
	 * 
	 */
	private class MyTime {
		public int hh = 0;
		public int mm = 0;
		public int ss = 0;

		public MyTime(int argHH, int argMM, int argSS) {
			this.hh = argHH;
			this.mm = argMM;
			this.ss = argSS;
		}
	}
}
