/*
 * A text field that selects its contents on focus, can run configured external commands when it
 * gains or loses focus, and can filter typed characters by a validation mode. Every constructor
 * calls init, which registers the field as its own focus listener and sets the font and height
 * from fontsize. The four-argument constructor also sets validation and swaps in a TextDoc that
 * caps the length. The keyboard commands are static, so one setting applies to all instances.
 */
package de.dalvatec.user.ui;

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

public class InputField extends JTextField implements FocusListener {

	private static final long serialVersionUID = -2913040110370622335L;

	private int fontsize = 12;

	/**
	 * These commands are passed to Runtime.exec on focus gained and lost. A null or empty value
	 * means nothing runs.
	 */
	private static String keyboardOn = null;
	private static String keyboardOff = null;

    public final static int NONE = 0;
    public final static int INT = 1;
    public final static int DOUBLE = 2;
    public final static int INT_LIST = 3;
    public final static int DOUBLE_LIST = 4;
    public final static int NEG_INT = 5;
    public final static int NEG_DOUBLE = 6;

	/**
	 * One of the constants above. NONE lets every character through.
	 */
	private int validation = NONE;

	public InputField() {
		super();
		init();
	}

	public InputField(String text) {
		super(text);
		init();
	}

	public InputField(String text, int cols) {
		super(text, cols);
		init();
	}

	public InputField(int cols) {
		super(cols);
		init();
	}

	public InputField(String text, int cols, int fontsize) {
		super(text, cols);
		this.fontsize = fontsize;
		init();
	}
	
	public InputField(String text, int cols, int fontsize, int validation) {
		super(text, cols);
		this.fontsize = fontsize;
		init();
		this.setValidation(validation);
		// The limit is cols + 1 because TextDoc accepts an insert only while the new length stays
		// below maxLength, so at most cols characters fit. The text is set again because the new
		// document starts empty.
		setDocument(new TextDoc(cols + 1));
		// Text of cols or more characters is cut to its first cols characters, e.g. "123456" with
		// cols 4 becomes "1234".
		if (text.length() >= cols)
			setText(text.substring(0, cols));
		else 
			setText(text);
	}

	private void init() {
		addFocusListener(this);
		setFont(new Font(this.getFont().getFontName(),
				Font.PLAIN, fontsize));
		// Height is twice the font size, e.g. 24 for the default 12, and width is fixed at 60.
		setPreferredSize(new Dimension(60, 2*fontsize));
	}

	public void setValidation(int argValidation) {
		// A listener is added only when the current mode is NONE. It reads validation on each key,
		// so later mode changes apply to it.
		if (this.validation == NONE) {
			this.addKeyListener(new KeyAdapter() {
				@Override
				public void keyTyped(KeyEvent e) {
					// Digits always pass. Any other character is consumed unless the mode allows
					// it, e.g. '-' for NEG_INT or '.' and ',' for DOUBLE_LIST. Only single
					// characters are checked, not their order or count.
					if (validation != NONE)
						if (!Character.isDigit(e.getKeyChar()))
							if (validation == INT
									|| (validation == NEG_INT && e.getKeyChar() != '-')
									|| (validation == DOUBLE && e.getKeyChar() != '.')
									|| (validation == NEG_DOUBLE && e.getKeyChar() != '.' && e.getKeyChar() != '-')
									|| (validation == INT_LIST && e.getKeyChar() != ',')
									|| (validation == DOUBLE_LIST && e.getKeyChar() != '.' && e.getKeyChar() != ','))
								e.consume();
				}
			});
		}
		this.validation = argValidation;
	}

	@Override
	public void focusLost(FocusEvent focusEvent) {

		if (keyboardOff != null && keyboardOff.length() > 0)
			try {
				Runtime.getRuntime().exec(keyboardOff);
			} catch (Exception e) {
				// do nothing;
			}
	}

	@Override
	public void focusGained(FocusEvent focusEvent) {

		// The simple class name of the source decides the cast. Both branches select all text.
		String className = focusEvent.getSource().getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1);
		
		if (className.equals("InputField")){
			InputField jComp = (InputField) focusEvent.getSource();
			jComp.selectAll();
		}
		else if (className.equals("JTextField")){
			JTextField jComp = (JTextField) focusEvent.getSource();
			jComp.selectAll();
		}

		if (keyboardOn != null && keyboardOn.length() > 0)
			try {
				Runtime.getRuntime().exec(keyboardOn);
			} catch (Exception e) {
				// do nothing;
			}
	}

	// Document that rejects inserts reaching maxLength characters
	public class TextDoc extends PlainDocument {
		private static final long serialVersionUID = -2913322274470622335L;

		private int maxLength;

		public TextDoc(int maxLength) {
			this.maxLength = maxLength;
		}

		@Override
		public void insertString(int offs, String str, AttributeSet a)
				throws BadLocationException {

			// Empty inserts are ignored. An insert that would reach maxLength is dropped whole,
			// not trimmed.
			if (str.length() == 0)
				return;
			// With maxLength 5 and 3 characters present, a 1-character insert passes because 4 <
			// 5, but a 2-character insert is dropped because 5 is not below 5.
			if ((this.getLength() + str.length()) < maxLength)
				super.insertString(offs, str, a);
		}
	}

	public static String getKeyboardOn() {
		return keyboardOn;
	}

	public static void setKeyboardOn(String keyboardCommand) {
		InputField.keyboardOn = keyboardCommand;
	}

	public static String getKeyboardOff() {
		return keyboardOff;
	}

	public static void setKeyboardOff(String keyboardCommand) {
		InputField.keyboardOff = keyboardCommand;
	}
}
