package de.dalvatec.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * 
 * Diese Klasse stellt einen Dialog bereit, der modal alle anderen Aktionen
 * blockiert bis er geschlossen wird. Das Schließen dieses Dialogs ist nicht
 * möglich ohne vorher die Methode stopIt aufzurufen
 * 
 */
public class PopupMessage extends JDialog implements Runnable {

	/**
	 * WICHTIG: Die Serial-UID immer veraendern, wenn sich die Struktur dieser
	 * Klasse es notwendig macht
	 */
	private static final long serialVersionUID = -2431733623172754114L;
	/**
	 * Solange true, laeuft der Dialog weiter
	 */
	private boolean cont;
	/**
	 * Nachricht, die angezeigt wird
	 */
	private String msg;
	/**
	 * Titel des Dialogs
	 */
	private String title;
	/**
	 * Komponente, die den Messagedialog ausloest und auf die der Dialog
	 * zentriert wird
	 */
	private Component comp;

	/**
	 * Konstruktor. Die Komponente wird nicht als Parent an den Dialog
	 * uebergeben.
	 * 
	 * @param comp Komponente, die den Messagedialog ausloest
	 * @param title Titel des Dialogs
	 * @param msg Nachricht, die angezeigt werden soll
	 */
	public PopupMessage(Component comp, String title, String msg) {
		this.msg = msg;
		this.title = title;
		this.comp = comp;
		setup();
	}

	public PopupMessage(JFrame comp, String title, String msg) {
		// parent
		super(comp);
		this.msg = msg;
		this.title = title;
		this.comp = comp;
		setup();
	}

	/**
	 * 
	 * Konstruktor mit parent
	 * 
	 * @param comp parent, von dem aus der Dialog aufgerufen wurde
	 * @param title Titel des Dialogs
	 * @param msg Nachricht, die angezeigt werden soll
	 */
	public PopupMessage(JDialog comp, String title, String msg) {
		super(comp);
		this.msg = msg;
		this.title = title;
		this.comp = comp;
		setup();
	}

	/**
	 * 
	 * Grundeinstellungen vornehmen.
	 */
	private void setup() {
		CellConstraints cc = new CellConstraints();

		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.setModal(true);
		this.setTitle(title);
		JPanel panel = new JPanel();
		JLabel label = new JLabel(msg, SwingConstants.CENTER);
		label.setForeground(Color.blue);

		// layout
		panel.setLayout(new FormLayout("10dlu, fill:pref:grow, 10dlu",
				"10dlu, fill:pref:grow, 10dlu"));
		panel.add(label, cc.xy(2, 2));

		this.getContentPane().add(panel);
		pack();
		this.setLocationRelativeTo(comp);
	}

	/**
	 * Startet den Dialog
	 */
	@Override
	public void run() {
		try {
			cont = true;

			this.setVisible(true);

			while (cont) {

			} // warten bis beendet

		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);
		}
	}

	/**
	 * beendet den Dialog und setzt ihn auf unsichtbar und gibt den Speicher
	 * wieder frei.
	 */
	public void stopIt() {
		cont = false;
		this.dispose();
	}

}
