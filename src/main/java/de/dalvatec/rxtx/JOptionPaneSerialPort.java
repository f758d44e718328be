package de.dalvatec.rxtx;

import de.dalvatec.resource.Localizer;
import de.dalvatec.util.Utils;

import java.awt.Component;
import java.awt.HeadlessException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * JOptionPaneSerialPort ist eine wrapper-Klasse um ein JOptionPane zur
 * Auswahl des seriellen Ports zu erhalten
 * 
 * Folgend die übliche Verwendung einer JOptionPane zusammengefaßt:
 * Dialogtypen: 	ERROR_MESSAGE, INFORMATION_MESSAGE, 
 * 								WARNING_MESSAGE, QUESTION_MESSAGE, PLAIN_MESSAGE
 * 
 * 								Die Liste der seriellen Ports wird in
 * 								util.Utils bereitgestellt
 */


public class JOptionPaneSerialPort extends JOptionPane {

	private static final long serialVersionUID = 7512867429831449026L;
	private static int messageType = QUESTION_MESSAGE;
	private static Localizer local;
	
	public JOptionPaneSerialPort(Localizer local) {
		super();
		JOptionPaneSerialPort.local = local;
	}
	
	public JOptionPaneSerialPort(Object message, Localizer local) {
		super(message); 
		JOptionPaneSerialPort.local = local;
	}
	
	/**
	 * Erstellt ein InputOption-Dialog, mit dem der User den seriellen Port wählen kann über den das Rad
	 * angeschlossen ist. Die Liste der Ports liefert Utils.serialPorts(); vorgewählt ist der letzte Port.
	 *	
	 * @param parentComponent Elternkomponente des Dialogs
	 * @param title Titel des Dialogs
	 * @return seriellen Port, über den das Rad angeschlossen ist
	 * @throws HeadlessException
	 */
	public static String showInputDialog(Component parentComponent, String title) 
		throws HeadlessException{
		 	
		try {
			Vector<String> serialPortNames = Utils.serialPorts();
			String selectedPortName = (String)showInputDialog( 	parentComponent,
																				local.getBundleStr("serialPortSelect"),
					                                            title,
					                                            messageType,
					                                            null,
					                                            serialPortNames.toArray(),
					                                            serialPortNames.lastElement());
			return (selectedPortName == null ? null : selectedPortName.substring(0,selectedPortName.indexOf(" ")));
		} catch (Exception x) {
			x.printStackTrace();
			String msg = x.getClass().getName() + ": " + x.getMessage();
			System.err.println(msg);
		}
		return null;
	}
		
	/**
	 * Erstellt ein InputOption-Dialog, mit dem der User den seriellen Port wählen kann über den das Rad
	 * angeschlossen ist. Die Porttypen sind abhängig vom genutzten Computersystem. Es wird versucht
	 * einen angegebenen (Default-) Port als den vorgewählten einzustellen.
	 *	
	 * @param parentComponent Elternkomponente des Dialogs
	 * @param title Titel des Dialogs
	 * @param initialSerialPort vorzuwählender Port oder null
	 * @return seriellen Port, über den das Rad angeschlossen ist
	 * @throws HeadlessException
	 */
	public static String showInputDialog(Component parentComponent,
		                                   String title, String initialSerialPort)
		throws HeadlessException{
		 	
		try {
			Vector<String> serialPortNames = Utils.serialPorts();
			String preselectSerialPort = serialPortNames.lastElement().toString();
			// Suche den vorgewählten Port in der Liste aus, wenn angegeben
			if (initialSerialPort != null) {
				Iterator<String> spIt = serialPortNames.iterator();
				while (spIt.hasNext()) {
					String serialPortName = spIt.next().toString();
					if (serialPortName.startsWith(initialSerialPort))
						preselectSerialPort = serialPortName;
				}
			}
			String selectedPortName = (String)showInputDialog( 
					parentComponent,
					local.getBundleStr("serialPortSelect"),
					title,
					messageType,
					null,
					serialPortNames.toArray(),
					preselectSerialPort );
			return (selectedPortName == null ? null : selectedPortName.substring(0,selectedPortName.indexOf(" ")));
		} catch (Exception x) {
			x.printStackTrace();
			String msg = x.getClass().getName() + ": " + x.getMessage();
			System.err.println(msg);
		}
		return null;
	}
	
}
