/*
 * Lets a user build an ordered selection of field names in a two-list dialog, then uses that order
 * to split comma-separated data lines into latitude, longitude, height, date and time. init fills
 * the left list from the fields array and reads five indices from fieldNo that locate each
 * standard field inside fields. The position of a name in outputData is the column it describes in
 * a data line. decodeLine writes its results into instance fields, so the getters always return
 * the values of the most recently decoded line.
 */
package de.dalvatec.gps;

import de.dalvatec.core.DalvaTec;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Dialog zur Auswahl der Felder einer kommaseparierten Eingabezeile
 * und Interpretation solcher Zeilen anhand der ausgew&auml;hlten Felder.
 */
public class FieldSelector {
  private JList input;
  private JList output;
  private Vector inputData;
  private Vector outputData;
  final String SEPARATOR = ",";
  final String COMMENT = "#";
  private String title;
  private String fields[];
  private String fieldNo[];
  private String fieldsOut[];
  private String longitude;
  private String latitude;
  private String height;
  private String date;
  private String time;
  // interne Referenzen auf die Position in definierten Feldern
  // die Ziffernfolge ist willkürlich, da sie per Konstruktor gesetzt wird.
  int FD_LAT = 0;
  int FD_LON = 1;
  int FD_HIG = 3;
  int FD_DAT = 4;
  int FD_TIM = 6;

  /**
   * der Konstruktor
   * @param argTitle
   *            Titel des Dialogfensters
   * @param argFields
   *            mögliche Felder
   * @param argFieldNo
   *            Feldnummerierung Latitude Longitude Height Date Time
   */
  public FieldSelector(String argTitle, String argFields[], String argFieldNo[]) {
	  init(argTitle, argFields, argFieldNo, argFields);
  }

  public FieldSelector(String argTitle, String argFields[], String argFieldNo[],
			String[] argFieldsOut) {
	  init(argTitle, argFields, argFieldNo, argFieldsOut);
  }

/**
 * fieldNo needs at least five entries, each parseable as an int, or parseInt throws
 * NumberFormatException. With fewer than five entries only a message is printed and the defaults
 * 0, 1, 3, 4 and 6 stay in use. The indices are not checked against the length of fields, although
 * checkMinFields and setStdFields index fields with them.
 */
private void init(String argTitle, String[] argFields, String[] argFieldNo, String[] argFieldsOut) {
	inputData = new Vector();
	outputData = new Vector();
	fields = argFields;
	fieldNo = argFieldNo;
	fieldsOut = argFieldsOut;
	title = argTitle;
	for (int i = 0; i < fields.length; i++) {
		inputData.addElement(fields[i]);
	}
	if (fieldNo.length >= 5) {
		this.FD_LAT  = Integer.parseInt(fieldNo[0]);
		this.FD_LON  = Integer.parseInt(fieldNo[1]);
		this.FD_HIG  = Integer.parseInt(fieldNo[2]);
		this.FD_DAT  = Integer.parseInt(fieldNo[3]);
		this.FD_TIM  = Integer.parseInt(fieldNo[4]);
	} else {
		System.err.println("FieldSelector.FieldSelector: Unzulaessige Formatdefinition");
	}

	// The left list shows inputData, and the right list starts empty. Both are redrawn from their
	// vectors only in ButtonAction.
	input = new JList(inputData);
	output = new JList();
	input.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	output.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
}

  /**
   * Eine Method, um den Benutzer abzufragen
   */
  public void getUserInput() {
    // The dialog blocks until it is closed, and the chosen option is ignored, so the result is
    // whatever the buttons left in outputData.
    Object[] message = new Object[1];
    JPanel mainpanel = new JPanel();
    mainpanel.setLayout(new GridLayout(1, 3));
    JPanel left = new JPanel();
    JPanel middle = new JPanel();
    JPanel right = new JPanel();

    TitledBorder titledBorder = new TitledBorder(new EtchedBorder());
    left.setBorder(titledBorder);
    right.setBorder(titledBorder);
    middle.setLayout(new BorderLayout());
    JScrollPane paneLeft = new JScrollPane(input);
    JScrollPane paneRight = new JScrollPane(output);
    paneLeft.setPreferredSize(new Dimension(160, 140));
    paneRight.setPreferredSize(new Dimension(160, 140));

    left.add(paneLeft);
    right.add(paneRight);
    JButton buttonLeft = new JButton(new ImageIcon(DalvaTec.getInstance().local.getImageURL("prev-small")));
    JButton buttonRight = new JButton(new ImageIcon(DalvaTec.getInstance().local.getImageURL("next-small")));

    buttonLeft.addActionListener(new ButtonAction(1));
    buttonRight.addActionListener(new ButtonAction(2));

    JPanel buttonPanel = new JPanel();
    // In the 5x3 grid, buttonRight fills cell 5 (second row, middle column) and buttonLeft fills
    // cell 11 (fourth row, middle column); the empty labels pad the other cells.
    buttonPanel.setLayout(new GridLayout(5, 3));
    buttonPanel.add(new JLabel());
    buttonPanel.add(new JLabel());
    buttonPanel.add(new JLabel());
    buttonPanel.add(new JLabel());
    buttonPanel.add(buttonRight);
    buttonPanel.add(new JLabel());
    buttonPanel.add(new JLabel());
    buttonPanel.add(new JLabel());
    buttonPanel.add(new JLabel());
    buttonPanel.add(new JLabel());
    buttonPanel.add(buttonLeft);
    middle.add(buttonPanel, BorderLayout.CENTER);

    mainpanel.add(left);
    mainpanel.add(middle);
    mainpanel.add(right);

    message[0] = mainpanel;
    JOptionPane.showConfirmDialog(null, message, title, JOptionPane.DEFAULT_OPTION);
  }

  /**
   * Moves the selected name from one vector to the other. Names are appended at the end, so the
   * order of clicks sets the column order.
   */
  public class ButtonAction extends AbstractAction {
    private int no;
    /**
     * Constructor for ButtonAction.
     * @param argNo 1 verschiebt nach links, 2 nach rechts
     */
    ButtonAction(int argNo) {
      super("Button");
      no = argNo;
    }

    public void actionPerformed(ActionEvent e) {
      switch (no) {
        case 1 : //Right->Left
          if (!output.isSelectionEmpty()) {
            String selection = (String) output.getSelectedValue();
            inputData.addElement(selection);
            outputData.removeElement(selection);
          }
          break;
        case 2 : //Left->Right
          if (!input.isSelectionEmpty()) {
            String selection = (String) input.getSelectedValue();
            inputData.removeElement(selection);
            outputData.addElement(selection);
          }
          break;
      }
      // The vectors are changed directly, so each list is given its vector again to show the move.
      input.setListData(inputData);
      output.setListData(outputData);
      input.updateUI();
      output.updateUI();
    }

  }
  /**
   * Liegt keine Latitude und Longitude vor, ist die Erstellung einer Strecke nicht möglich
   * @return true falls die minimalen Felder vorliegen
   */
  public boolean checkMinFields() {
    // Only checks that the names are present; where they sit in the selection does not matter
    // here.
    return outputData.contains(fields[FD_LAT]) && outputData.contains(fields[FD_LON]);
  }

  /**
   * Übernimmt die Standardfelder Latitude, Longitude, Height, Date und Time in die Auswahl
   */
  public void setStdFields() {
  	// Appends even if a name is already selected and leaves the names in inputData, so a name can
  	// appear twice.
  	outputData.addElement(fields[FD_LAT]);
	outputData.addElement(fields[FD_LON]);
	outputData.addElement(fields[FD_HIG]);
	outputData.addElement(fields[FD_DAT]);
  	outputData.addElement(fields[FD_TIM]);
  }

  /**
   * Methode zum Interpretieren der Eingabedaten
   * @param argLine Eine Zeile von Daten und Kommentarzeile mit #
   * @return true falls die Interpretation ein Ergebnis hat
   */
  public boolean decodeLine(String argLine) {
	// Defaults are set before the input is checked, so a rejected line leaves the getters
	// returning these values.
	longitude = "0.0";
	latitude = "0.0";
	height = "0.0";
	date = "";
	time = "000000";

    // Rejects null or empty lines, lines starting with the comment marker and lines without a
    // comma.
    if (argLine==null || argLine.length()<1 || argLine.indexOf(COMMENT) == 0 || argLine.indexOf(SEPARATOR)<0) {
      return false;
    }

    // Separators come back as tokens, so empty columns still advance num. For "1,,3" the tokens
    // are "1", ",", ",", "3", and "3" is read as column 2.
    StringTokenizer strTok = new StringTokenizer(argLine,SEPARATOR,true);
    String tok;
    int num = 0;
    
    while (strTok.hasMoreTokens()){
      tok = strTok.nextToken();
      if (tok.equals(SEPARATOR)) {
        num++;
        continue;
      }
      tok = tok.trim();
      int iNo = getInternalNo(num);
      // If two FD indices are equal, only the first matching branch receives the value.
      if (iNo == FD_LAT) {
        latitude = tok;
      } else 
      if (iNo == FD_LON) {
        longitude = tok;
      } else
      if (iNo == FD_HIG) {
        height = tok;
      } else 
      if (iNo == FD_DAT) {
        date = tok;
      } else 
      if (iNo == FD_TIM) {
        time = tok;
      }
    }
    // Returns true for any line that passes the checks, even if no column matched a standard
    // field.
    return true;
  }
  private int getInternalNo(int argFieldNum){
    // Columns beyond the selection give -1 and are skipped. If fields holds a name twice, the
    // first index wins.
    if (argFieldNum < outputData.size()) {
      String tok = (String)outputData.elementAt(argFieldNum);
      for (int i=0; i < fields.length; i++){
        if (tok.equals(fields[i]))
          return i;
      }
    }
    return -1;
  }
  
  
  /**
   * liefert die vom Anwender ausgewählten Felder
   * @return String[] - Anzahl wie vom Anwender ausgew&auml;hlt
   */
  public String[] getSelectedFields(){
	  // Each selected name is mapped to the fieldsOut entry at the same index in fields. The entry
	  // stays "" if there is no match, if fieldsOut is null or if fieldsOut is shorter.
	  int num = outputData.size();
	  String[] result = new String[num];
	  for (int i=0; i < num; i++){
	    String tok = (String)outputData.elementAt(i);
	    result[i]= "";
	    for (int j=0; j < fields.length; j++){
	    	if (fields[j].equals(tok) && fieldsOut!=null && j < fieldsOut.length){
	    		result[i] = fieldsOut[j];
	    		break;
	    	}
	    }
	  }
	  return result;
  }

  //Getter

  public String getLongitude() {
		return this.longitude;
	}

  public String getLatitude() {
		return this.latitude;
	}

  public String getHeight() {
		return this.height;
	}

  public String getDate() {
		return this.date;
	}

  public String getTime() {
		return this.time;
	}

  public double getLonValue() {
		// A column holding only spaces trims to "", so parseDouble throws NumberFormatException.
		// An empty column yields no token, so the default "0.0" is parsed instead.
		return Double.parseDouble(this.longitude);
  }

  public double getLatValue() {
	return Double.parseDouble(this.latitude);
  }

  public double getHeightValue() {
	return Double.parseDouble(height);
  }

}
