package de.dalvatec.ui;

import de.dalvatec.core.DalvaTec;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Diese Klasse stellt ein Textfeld-Komponente bereit, die zum einem das
 * automatische Markieren des Inhalts beim Focus bekommt und zum anderen
 * eine automatische Tastatur-Anzeige beim Focus erhaelt. Die Tastatur, die
 * jeweils angezeigt wird, kann waehlbar gestaltet werden.
 * 
 */
public class InputField extends JTextField implements FocusListener {

	/**
	 * WICHTIG: Die Serial-UID immer veraendern, wenn sich die Struktur dieser
	 * Klasse es notwendig macht
	 */
	private static final long serialVersionUID = -2913040110370622335L;
	/**
	 * Befehl, um osk zu oeffnen
	 */
	private static String keyboardOn = null;
	/**
	 * Befehl, um osk zu schliesen
	 */
	private static String keyboardOff = null;
	/**
	 * Konstante fuer no validation
	 */
	public static final int NONE = 0;
	/**
	 * Konstante fuer Integer Validation
	 */
	public static final int INT = 1;
	/**
	 * Konstante fuer Double Validation
	 */
	public static final int DOUBLE = 2;
	/**
	 * Konstante fuer Liste von Integers
	 */
	public static final int INT_LIST = 3;
	/**
	 * Konstante fuer Liste von Doubles
	 */
	public static final int DOUBLE_LIST = 4;
	/**
	 * Konstante fuer negative Integer Validation
	 */
	public static final int NEG_INT = 5;
	/**
	 * Konstante fuer negative Double Validation
	 */
	public static final int NEG_DOUBLE = 6;
	/**
	 * Schriftart-Groesse-Offset. Offset zur Standardgroesse.
	 */
	private int fontoffset = 0;
	/**
	 * Validierung des Textfelds.
	 */
	private int validation = InputField.NONE;

	/**
	 * Default Konstruktor
	 */
	public InputField() {
		init();
	}

	/**
	 * Konstruktor mit Anfangstext
	 * 
	 * @param text Anfangstext
	 */
	public InputField(String text) {
		super(text);
		init();
	}

	/**
	 * Konstruktor mit Anfangstext und Mindestbreite
	 * 
	 * @param text Anfangstext
	 * @param cols Mindestbreite
	 */
	public InputField(String text, int cols) {
		super(text, cols);
		init();
	}

	/**
	 * Konstruktor nur Mindestanfangsbreite
	 * 
	 * @param cols Mindestbreite
	 */
	public InputField(int cols) {
		super(cols);
		init();
	}

	/**
	 *  Konstruktor mit Fontoffset
	 * @param text Inhalt
	 * @param cols Spaltenbreite des Inputfield
	 * @param fontoffset aenderung der Fontgroesse (fontsizeoffset)
	 */
	public InputField(String text, int cols, int fontoffset) {
		super(text, cols);
		this.fontoffset = fontoffset;
		init();
	}
	/**
	 *  Konstruktor mit Fontoffset und Validierung
	 * @param text Inhalt
	 * @param cols Spaltenbreite des Inputfield
	 * @param fontoffset aenderung der Fontgroesse (fontsizeoffset)
	 * @param validation Validierung des Textfelds
	 */
	public InputField(String text, int cols, int fontoffset, int validation) {
		super(text, cols);
		this.fontoffset = fontoffset;
		this.init();
		setValidation(validation);
		setDocument(new TextDoc(cols + 1));
		if (text.length() >= cols) {
			this.setText(text.substring(0, cols));
		} else {
			this.setText(text);
		}
	}

	/**
	 * Initialisiert das Objekt
	 */
	private void init() {
		addFocusListener(this);
		setFont(new Font(getFont().getFontName(), Font.PLAIN, DalvaTec
				.getSettings().getDefaultFontSize() + fontoffset));
		setPreferredSize(new Dimension(60, 2 * DalvaTec.getSettings()
				.getDefaultFontSize()
				+ fontoffset));
	}

	/**
	 * dieses Feld muss validiert werden
	 * 
	 * @param argValidation Art der Validierung
	 */
	public void setValidation(int argValidation) {
		if (validation == NONE) {
			addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					// validation
					if (validation != InputField.NONE) {
						if (!Character.isDigit(e.getKeyChar())) {
							if (validation == INT
									|| validation == NEG_INT
									&& e.getKeyChar() != '-'
									|| validation == DOUBLE
									&& e.getKeyChar() != '.'
									|| validation == NEG_DOUBLE
									&& e.getKeyChar() != '.'
									&& e.getKeyChar() != '-' || validation == INT_LIST
									&& e.getKeyChar() != ',' ||

									validation == DOUBLE_LIST
									&& e.getKeyChar() != '.'
									&& e.getKeyChar() != ',') {
								e.consume();
							}
						}
					}
				}
			});
		}
		validation = argValidation;
	}

	/**
	 * Aktion, wenn der Fokus verloren wurde
	 */
	@Override
	public void focusLost(FocusEvent focusEvent) {
		if (keyboardOff != null && keyboardOff.length() > 0) {
			try {
				Runtime.getRuntime().exec(keyboardOff);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Aktion, wenn der Focus auf das Objekt uebergegangen ist
	 */
	@Override
	public void focusGained(FocusEvent focusEvent) {

		String className = focusEvent.getSource().getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1);
		if (className.equals("InputField")) {
			InputField jComp = (InputField) focusEvent.getSource();
			jComp.selectAll();
		} else if (className.equals("JTextField")) {
			JTextField jComp = (JTextField) focusEvent.getSource();
			jComp.selectAll();
		}

		if (keyboardOn != null && keyboardOn.length() > 0) {
			try {
				Runtime.getRuntime().exec(keyboardOn);
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Inner class
	 * 
	 * Diese Klasse verweigert einen Inhalt, der laenger ist als eine gewisse
	 * Menge.
	 * 
	 */
	public class TextDoc extends PlainDocument {

		private static final long serialVersionUID = -2913322274470622335L;
		/**
		 * Maximaler Wert
		 */
		private int maxLength;

		public TextDoc(int maxLength) {
			this.maxLength = maxLength;
		}

		@Override
		public void insertString(int offs, String text, AttributeSet attrs)
				throws BadLocationException {
			if (text.length() == 0)
				return;
			if (getLength() + text.length() < maxLength) {
				super.insertString(offs, text, attrs);
			}
		}
	}

	/**
	 * 
	 * @return String Befehl, um das osk auszufuehren
	 */
	public static String getKeyboardOn() {
		return keyboardOn;
	}

	/**
	 * 
	 * @param keyboardOn Befehl, um das osk auszufuehren
	 */
	public static void setKeyboardOn(String keyboardOn) {
		InputField.keyboardOn = keyboardOn;
	}

	/**
	 * 
	 * @return String Befehl, um das osk zu schliessen
	 */
	public static String getKeyboardOff() {
		return keyboardOff;
	}

	/**
	 * 
	 * @param keyboardOff Befehl, um das osk zu schliessen
	 */
	public static void setKeyboardOff(String keyboardOff) {
		InputField.keyboardOff = keyboardOff;
	}
}
