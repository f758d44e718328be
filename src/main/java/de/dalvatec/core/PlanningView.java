/*
 * Shows a list of planned tours beside a map and lets the user create, edit, delete, view, open
 * and share them. The list holds one string per element of planning.entries, in the same order, so
 * a list selection index is used directly as an index into that vector. Every change to the vector
 * is followed by updateListData and planning.savePlanning. Buttons and list clicks go through
 * ButtonAction codes into editEntry, which builds a modal form, checks the date and inserts the
 * entry sorted by date. Model change events rebuild the list through repaint once activate has
 * registered the view.
 */
package de.dalvatec.core;

import de.dalvatec.datamodel.Planning;
import de.dalvatec.datamodel.PlanningData;
import de.dalvatec.datamodel.TourLogsDataChangeEvent;
import de.dalvatec.datamodel.TourLogsDataChangeListener;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.gpsviewer.GPSUtils;
import de.dalvatec.gpsviewer.GPSViewer;
import de.dalvatec.gpsviewer.MapPanel;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.JDateChooser;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Dialog view to switch the planning dialog.
 */
public class PlanningView extends BxpPanel implements TourLogsDataChangeListener
{
	private static final long	serialVersionUID	= 3712611164333067690L;
	/**
	 * Model the view registers with in activate; repaint skips rebuilding the list while it is
	 * null.
	 */
	private TourLogsDataModel model = null;
	private Planning planning;
	/**
	 * Shared by all instances because it is static; setDate keeps it in step with the date fields,
	 * and the calendar chooser opens on it.
	 */
	private static Calendar		dialogDate = Calendar.getInstance();
	/**
	 * Created once and reused by every entry form; their text is read back when the form is
	 * confirmed.
	 */
	private InputField					dayTF = new InputField(), monthTF = new InputField(), 
											yearTF = new InputField();
	/**
	 * These three fields are replaced by new fields each time editEntry builds its form.
	 * ButtonAction code 4 writes the chosen file into trackTF, so trackTF must refer to the field
	 * of the form that is open.
	 */
	private InputField				commentTF;
	private InputField				nameTF;
	private InputField				trackTF;
	private int buttonHeight = 22;
	/**
	 * Shows one string per entry of planning.entries in the same order, so its selected index
	 * addresses that vector.
	 */
	private JList entries = null;
	/**
	 * Map used to preview an entry's track.
	 */
	private MapPanel map;	

	/**
	 * Create the view object.
	 * @param argPlanning The planning data.
	 */
	public PlanningView(Planning argPlanning, TourLogsDataModel argModel, Settings argSettings)
	{
		super("PlanningView", argSettings);
		setModel(argModel);
		planning = argPlanning;
		// The list must exist before updateListData fills it and before createLayouts wraps it in
		// a scroll pane.
		entries = new JList();
		// With a configured tile provider, the map is built from the provider, key and home
		// position in the settings; otherwise the default map is used.
		if(settings != null && settings.getTileProvider() != null) {
			map = new MapPanel(settings.getTileProvider(), settings.getTileProviderKey(), false, settings.getGpsviewerHomeLat(), settings.getGpsviewerHomeLon());
			map.setLineColor(settings.getGpsviewerLineColor());
		} else {
			map = new MapPanel();
		}
		map.setShowTrackPoints(false);
		map.setOnlineTileProvider(settings.getGpsviewerTileProvider());
		map.setPhotosymbol(new ImageIcon(local.getImageURL("photo-small")));
		map.setFlagsymbol(new ImageIcon(local.getImageURL("flag-small")));
		updateListData(planning.entries);
		entries.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(createLayouts());
	}

	/**
	 * Create the dialog layouts and the handled action.
	 * @return The base dialog layout which can be add into the basic layout.
	 */
	public JPanel createLayouts()
	{
	    // Trace.entry returns a handle that Trace.exit needs at the end of the method.
	    int traceEntry = Trace.entry(3, "PlanningView.createLayouts()", "");
	    JPanel panel1 = new JPanel();
	    panel1.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("planningList")));
	    panel1.setLayout(new GridLayout(1,1));
	    JPanel panel2 = new JPanel();
	    panel2.setBorder(new TitledBorder(new EtchedBorder()));
	    panel2.setLayout(new GridLayout(1, 5));
	    JScrollPane scrollpane = new JScrollPane(entries);
	    panel1.add(scrollpane);
	    JButton newPla = new JButton(local.getBundleStr("planningNew"), new ImageIcon(local.getImageURL("new-file-small")));
	    JButton delPla = new JButton(local.getBundleStr("planningDel"), new ImageIcon(local.getImageURL("delete-file-small")));
	    JButton edtPla = new JButton(local.getBundleStr("planningEdt"), new ImageIcon(local.getImageURL("edit-file-small")));
	    JButton shwPla = new JButton(local.getBundleStr("planningShw"), new ImageIcon(local.getImageURL("zoom-small")));
	    JButton edtTrk = new JButton(local.getBundleStr("planningTrk"), new ImageIcon(local.getImageURL("edit-file-small")));
	    JButton shaTrk = new JButton(local.getBundleStr("planningShare"), new ImageIcon(local.getImageURL("share-small")));

	    // Button actions
	    newPla.addActionListener(new ButtonAction(1));
	    // Codes 0 and 4 are not bound here; editEntry attaches them to the calendar and file
	    // buttons of its form.
	    edtPla.addActionListener(new ButtonAction(2));
	    delPla.addActionListener(new ButtonAction(3));
	    shwPla.addActionListener(new ButtonAction(5));
	    edtTrk.addActionListener(new ButtonAction(6));
	    shaTrk.addActionListener(new ButtonAction(7));

	    edtPla.setPreferredSize(new Dimension(100, buttonHeight));
	    newPla.setPreferredSize(new Dimension(100, buttonHeight));
	    delPla.setPreferredSize(new Dimension(100, buttonHeight));
	    shwPla.setPreferredSize(new Dimension(100, buttonHeight));
	    edtTrk.setPreferredSize(new Dimension(100, buttonHeight));
	    shaTrk.setPreferredSize(new Dimension(100, buttonHeight));
	    
	    // The panel order differs from the code order above, so a button's code comes from its
	    // listener, not its position.
	    panel2.add(newPla);
	    panel2.add(edtPla);
	    panel2.add(shwPla);
	    panel2.add(edtTrk);
	    panel2.add(shaTrk);
	    panel2.add(delPla);
	    // List on the left, track map on the right; the one-touch arrows let either side be
	    // collapsed.
	    JSplitPane horzSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panel1, map);
	    horzSplitPane.setOneTouchExpandable(true);

	    JPanel mainpanel = new JPanel();
	    mainpanel.setLayout(new BorderLayout());
	    mainpanel.add(panel2, BorderLayout.NORTH);
	    mainpanel.add(horzSplitPane, BorderLayout.CENTER);
	    
	    // Fixed cell sizes spare the list from measuring each string.
	    entries.setFixedCellHeight(24);
	    entries.setFixedCellWidth(300);
	    entries.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			public void mouseReleased(MouseEvent e)
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

			public void mouseClicked(MouseEvent e)
			{
			    // A click while nothing is selected does nothing.
			    if (entries.getSelectedIndex() < 0) return;
			    // Both branches need the modifier mask to equal exactly 16, so a click with any
			    // other modifier combination is ignored. A single click loads the selected entry's
			    // track into the map.
			    if (e.getModifiers() == 16 && e.getClickCount() > 1) {
			    	PlanningData changeData = planning.entries.elementAt(entries.getSelectedIndex());
			    	editEntry(changeData, (int) e.getX());
			    } else if (e.getModifiers() == 16 && e.getClickCount() == 1) {
			    	PlanningData selData = planning.entries.elementAt(entries.getSelectedIndex());
					// loadTrack returns null when the entry has no track name.
					map.showTrack(loadTrack(selData.getGpstrack()), BxpPanel.settings.getAltThreshold());
			    }
			 }
        });
		Trace.exit(traceEntry);
	    return mainpanel;	
	}

	/**
	 * Will be called from the model when data changed. At the moment we always repaint
	 * the whole component.
	 * @param e The event to be processed.
	 */
	public void valueChanged(TourLogsDataChangeEvent e)
	{
		// Any change event rebuilds the list through repaint, whatever changed.
		int traceEntry = Trace.entry(2, "PlanningView.valueChanged()", "");
		repaint();
		Trace.exit(traceEntry);
	}

	/*---------- data methods ----------*/

	/**
	 * Store the new model.
	 * @param newModel The new model.
	 */
	protected void setModel(TourLogsDataModel newModel)
	{
		int traceEntry = Trace.entry(2, "PlanningView.setModel()", "");
		this.model = newModel;
		Trace.exit(traceEntry);
	}
	
	/**
	 * Register for data model. With this we will be notified for any changes in the data.
	 */
	public void activate()
	{   
		// Pair with deactivate so the model stops notifying this view once it is no longer used.
		model.addChangeListener(this);
	}
	
	/**
	 * Deregister for data model. We will not be notified for any changes in the data.
	 */
	public void deactivate()
	{
		model.removeChangeListener(this);
	}
	
	/**
	 * Get the stored data model.
	 * @return The model with this dialog is registered.
	 */
	protected TourLogsDataModel getModel()
	{   
		return model;
	}

	/**
	 * Repaint the dialog view with actual data.
	 */
	public void repaint()
	{
		// Overrides repaint so that every repaint request rebuilds the list strings from
		// planning.entries.
		int traceEntry = Trace.entry(2, "PlanningView.repaint()", "");
        // without a model the view cannot be built
		if (model == null) {
		    Trace.out(2, traceEntry, "no Model");
		    Trace.exit(traceEntry);
		    return;
		}
		updateListData(planning.entries);
	}

	/**
	 * Display an error message, if no entry in the planning dialog is selected.
	 */
	public void errorMessage()
	{
	    JOptionPane.showMessageDialog(this, local.getBundleStr("planningError2"), "Error", JOptionPane.ERROR_MESSAGE);	
	}
	
	/**
	 * Create a new entry in the planning window.
	 */
	public String newEntry()
	{
	    // Mode 1 starts the form with today's date and empty fields.
	    return editEntry(new PlanningData(), 1);
	}
	
	/**
	 * Create a new entry in the planning window with setting the date.
	 * @param date The date set in new entry.
	 */
	public String newEntry(Calendar date)
	{
		// Builds a day.month.year string and adds one to the zero-based month: 5 March 2024 gives
		// "5.3.2024" before Utils.formatDate.
		PlanningData pladata = new PlanningData();
		String datestr = Utils.formatDate(String.valueOf(date.get(Calendar.DAY_OF_MONTH))+"."+String.valueOf(date.get(Calendar.MONTH)+1)+"."+String.valueOf(date.get(Calendar.YEAR)));
		pladata.setDate(datestr);
		// Clearing the selection keeps editEntry in mode 2 from removing a selected entry when
		// this new one is saved.
		entries.clearSelection();
	    return editEntry(pladata, 2);
	}
	
	/**
	 * Edit the entry with the given name and date in the planning window.
	 * @param name The name of the entry.
	 * @param date The date of the entry.
	 */
	public String editEntry(String name, Calendar date)
	{
	    // Linear search for the first entry with the same calendar day and an exactly equal name.
	    // A match is selected so that saving replaces it rather than adding a copy; with no match,
	    // null is returned.
	    for(int i = 0; i < planning.entries.size(); i++) {
	    	PlanningData entry = planning.entries.elementAt(i);
	    	// Each stored date is loaded into a Calendar so it is compared by field values rather
	    	// than as text.
	    	Calendar d1 = Calendar.getInstance();
	        d1.setFirstDayOfWeek(Calendar.MONDAY);
	        d1.set(entry.getYearInt(), entry.getMonthInt()-1, entry.getDayInt());			    	
	    	if(d1.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH) &&
	    		d1.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
	    		d1.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
	    		entry.getName().equals((name))) {
	    		entries.setSelectedIndex((int)i);
	    		return editEntry(entry, 2);
	    	}
	    }
	    return null;
	}
	
	/**
	 * Display the different tour dialogs. 
	 * @param changeData The planning data to be handled in dialog.
	 * @param no For the kind of planning action inside the dialog window.
	 * @return The name of the stored entry, or null if nothing was stored.
	 */
	public String editEntry(PlanningData changeData, int no)
	{
	    // Mode 1 means new: today's date, empty fields and the input title. Any other value means
	    // edit: the fields are filled from changeData, and the selected list entry is removed
	    // before the saved data is inserted. Returns the stored name, or null on cancel or an
	    // invalid date.
	    Object[] message = new Object[1];
	    JPanel valuepanel = new JPanel();
	    valuepanel.setLayout(new GridLayout(4,2));
	    valuepanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("planningEntry")));
	    if (no == 1)
	    {
	        Calendar actDate = Calendar.getInstance();
	        setDate(actDate);
	    } else          	
	        setDate(changeData.getDate());
	    JPanel datePanel = new JPanel();
	    datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.X_AXIS));
	    datePanel.add(dayTF);
	    datePanel.add(new JLabel( "." ));
	    datePanel.add(monthTF);
	    datePanel.add(new JLabel( "." ));
	    datePanel.add(yearTF);
	    // The date fields are read-only; they change only through the calendar button (code 0),
	    // which calls setDate.
	    dayTF.setEditable(false);
	    monthTF.setEditable(false);
	    yearTF.setEditable(false);
	    JRadioButton but0 = Utils.createRadioButton(local.getImageString("calendar-small"), new ButtonAction(0));
	    datePanel.add(but0);
	    valuepanel.add(new JLabel(local.getBundleStr("Date") + ":"));
	    valuepanel.add(datePanel);
	    valuepanel.add(new JLabel(local.getBundleStr("planningName") + ":"));
	    nameTF = new InputField();
	    valuepanel.add(nameTF);
	    valuepanel.add(new JLabel(local.getBundleStr("planningComment") + ":"));
	    commentTF = new InputField();
	    valuepanel.add(commentTF);
	    valuepanel.add(new JLabel(local.getBundleStr("planningTrack") + ":"));
	    // The track path is set only through the file button (code 4).
	    trackTF = new InputField(12);
	    trackTF.setEditable(false);
	    JPanel trackPanel = new JPanel();
	    trackPanel.setLayout(new BoxLayout(trackPanel, BoxLayout.X_AXIS));
	    trackPanel.add(trackTF);
	    JRadioButton but1 = Utils.createRadioButton(local.getImageString("open-file-small"), new ButtonAction(4));
	    trackPanel.add(but1);
	    valuepanel.add(trackPanel);
	    // distribute the data
	    if (no != 1)
	    {
	        commentTF.setText(changeData.getComment());
	        trackTF.setText(changeData.getGpstrack());
	        nameTF.setText(changeData.getName());
	    }
	    message[0] = valuepanel;
	    String title;
	    if (no == 1)
	        title = local.getBundleStr("planningInput");
	    else
	        title = local.getBundleStr("planningModify");          
	    int ret = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.OK_CANCEL_OPTION);
	    // JOptionPane gives YES_OPTION and OK_OPTION the same value, so this tests for OK.
	    if (ret == JOptionPane.YES_OPTION)
	    {
	        PlanningData plaData = new PlanningData();
	        // The raw date text is set first; it is replaced by the formatted form once the date
	        // passes the checks.
	        plaData.setDate(dayTF.getText() + "." + monthTF.getText() + "." + yearTF.getText());
	        plaData.setName(format(nameTF.getText()));	        
	        plaData.setGpstrack(format(trackTF.getText()));
	        plaData.setComment(format(commentTF.getText()));
	        
		    // add entry
	        boolean isError = true;
            // These defaults stay in place when a date field is empty, which leaves isError true.
            int mm = 1;
            int dd = 0;
            int yy = 0;
            
	        if (dayTF.getText().length() > 0 && monthTF.getText().length() > 0 && yearTF.getText().length() > 0) {
		       	mm = Integer.parseInt(monthTF.getText());
		        dd = Integer.parseInt(dayTF.getText());
		        yy = Integer.parseInt(yearTF.getText());
		        // Accepts years 1970 to 2200 and the day count of each month; February 29 needs a
		        // Gregorian leap year. For example, 29.2.2024 passes (divisible by 4, not by 100),
		        // 29.2.2100 fails (divisible by 100, not by 400), and 31.4.2024 fails because
		        // April allows 30.
		        if(mm >= 1 && mm <= 12 &&
		        	dd >= 1 &&
		        	yy >= 1970 &&
		        	yy <= 2200 &&
		           ((mm == 1 && dd <= 31) || 
		           (mm == 2 && (dd <= 28 || (dd == 29 && yy % 4 == 0 && (yy % 100 != 0 || yy % 400 == 0)))) || 
		           (mm == 3 && dd <= 31) ||
		           (mm == 4 && dd <= 30) || 
		           (mm == 5 && dd <= 31) || 
		           (mm == 6 && dd <= 30) ||
		           (mm == 7 && dd <= 31) ||
		           (mm == 8 && dd <= 31) || 
		           (mm == 9 && dd <= 30) || 
		           (mm == 10  && dd <= 31) || 
		           (mm == 11  && dd <= 30) || 
		           (mm == 12  && dd <= 31))) {
		        	
		        	plaData.setDate(plaData.formatDate(dayTF.getText() + "." + monthTF.getText() + "." + yearTF.getText()));
		        	isError = false;
		        }
	        }
	        
	        // On an invalid date the entries stay unchanged and null is returned, so the user must
	        // open the form again.
	        if(isError) {
	        	JOptionPane.showMessageDialog(this, local.getBundleStr("tourDialog14"), "Error", JOptionPane.ERROR_MESSAGE);
            	return null;
	        }
	        	
	        // In edit mode the selected entry is removed here and the new data is inserted below.
	        // New entries (mode 1) never remove anything.
	        if(no != 1 && entries.getSelectedIndex() >= 0) {
	        	planning.entries.removeElementAt(entries.getSelectedIndex());
	        }
    		// add new entry sorted by date
			Calendar d2 = Calendar.getInstance();
            // The new date as a Calendar, with the month made zero-based, to compare with each
            // stored entry.
            d2.setFirstDayOfWeek(Calendar.MONDAY);
		    d2.set(yy,mm-1,dd);			    					    	
		    PlanningData entry = new PlanningData();
	        boolean inserted = false;
		    // Inserts before the first entry whose Calendar is after the new one, which keeps the
		    // vector ordered by date. Example: with stored dates 1.5, 3.5 and 9.5, a new 5.5 goes
		    // in at index 2. If no entry is later, the new one is appended.
		    for(int i = 0; i < planning.entries.size(); i++) {
		    	entry = planning.entries.elementAt(i);

		    	Calendar d1 = Calendar.getInstance();
		        d1.setFirstDayOfWeek(Calendar.MONDAY);
		        d1.set(entry.getYearInt(), entry.getMonthInt()-1, entry.getDayInt());			    	
			    if(d1.after(d2)) {
		        	planning.entries.insertElementAt(plaData, i);
		        	inserted = true;
		        	break;
		        }
		    }
		    if(!inserted) {
		    	planning.entries.addElement(plaData);
		    }
	        // Saved before the list is rebuilt from the changed vector.
	        planning.savePlanning();
	        updateListData(planning.entries);
	        return plaData.getName();
	    }
	    return null;
	}
	
	private void showEntry(PlanningData data)
	{
		// An entry without a track name shows an error and leaves the map as it is.
		if(data.getGpstrack() == null || data.getGpstrack().length() == 0) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("planningErrorNoTrack"), "Error", JOptionPane.ERROR_MESSAGE);
            return;
		} else {
			map.showTrack(loadTrack(data.getGpstrack()), settings.getAltThreshold());
		}
	}
	
	private void editTrack(PlanningData data)
	{
		if(data.getGpstrack() == null || data.getGpstrack().length() == 0) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("planningErrorNoTrack"), "Error", JOptionPane.ERROR_MESSAGE);
            return;
		} else {
	        // Opens a separate GPSViewer window loaded with the entry's stored track path.
	        GPSViewer mainProg = new GPSViewer("GPSViewer", touchOptimized);
	        mainProg.initTracks(data.getGpstrack(), null, null);
	        mainProg.setVisible(true);
		}
	}
	
	private Track loadTrack(String gpsname)
	{
        Track track = null;
	    // Entries may lack a track, and a missing name gives null rather than an attempt to read a
	    // file.
	    if(gpsname == null || gpsname.length() == 0) {
	    	return track;
	    } 
	    
	    // The stored name is resolved against the data directory and then passed through
	    // Utils.extractLocalAddress before reading.
	    String tmpname = Utils.buildAbsolutePath(settings.getDataDirectory(), gpsname);
	    String name = Utils.extractLocalAddress(tmpname);
	   
        // A name counts as cdm only when ".cdm" or ".CDM" comes after a character and no later dot
        // follows: "a.cdm" is imported as a tour and converted, while "a.cdm.gpx" goes to
        // TrackReader. Any exception is printed, and the track read so far is returned, usually
        // null.
        try {
        	// handling of cdm files in new tour dialog
        	if(name.lastIndexOf(".cdm") > 0 && (name.lastIndexOf(".cdm") >= name.lastIndexOf(".")) ||
        		name.lastIndexOf(".CDM") > 0 && (name.lastIndexOf(".CDM") >= name.lastIndexOf("."))) { 
        		ImportTours imptur = new ImportTours(settings);
        		imptur.readCdm(name);
        		Tour tur = imptur.getImportAsTour();
	            return createTrackFromTour(tur);
	    	} else {
	            track = TrackReader.read(name);
	    	}
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
        return track;
	}
	
	private Track createTrackFromTour(Tour tour)
	{
	    // A null tour from the import gives a null track.
	    if (tour == null)
	    	return null;
	    else
	        return GPSUtils.createTrackFromTour(tour);
	}
	
	private String format(String text)
	{
		// Replaces each ';' with ',' and turns null or empty input into an empty string; "Alps;day
		// 1" becomes "Alps,day 1".
		if (text != null && text.length() > 0) {
			// replace ; by , if exists
			if (text.indexOf(";") >= 0) text = text.replace(';',',');
		} else
			text = "";
		return text;
	}

	/**
	 * Action codes: 0 calendar, 1 new, 2 edit, 3 delete, 4 open track,
	 * 5 show, 6 edit track, 7 share.
	 */
	public class ButtonAction extends AbstractAction
	{
		private static final long	serialVersionUID	= -5848654569161085911L;
		/**
		 * Action code chosen when the listener is created.
		 */
		private int no;

		ButtonAction(int argNo)
		{
			super("Button");
			this.no = argNo;	    
		}
	
		public void actionPerformed(ActionEvent e)
		{
		    JRadioButton but;
		    // Codes 1 and 2 leave the switch and reach editEntry below, while all other codes
		    // return. Code 1 passes this empty PlanningData, and code 2 passes the selected entry.
		    PlanningData changeData = new PlanningData();

		    switch (no)
		    {
			    // Opens the calendar on dialogDate and copies the choice into the form's date
			    // fields. The radio button is deselected so it acts like a push button.
			    case 0:
			        JDateChooser cc = new JDateChooser(dialogDate, local);
			        cc.setWindowTitle(local.getBundleStr("planningDate"));
			        JDateChooser.showDialog(cc);
			        setDate(cc.getSelection());
			        but = (JRadioButton)e.getSource();
			        if (but != null) but.setSelected(false);
			        return;
			
			    case 1:
			        break;
			
			    case 2:
			        if (entries.getSelectedIndex() >= 0)
			        	changeData = (PlanningData)planning.entries.elementAt(entries.getSelectedIndex());
			        else
			        {
			            errorMessage();
			            return;
			        }
			        break;
			
			    // Delete asks for confirmation, then removes the selected entry, rebuilds the list
			    // and saves.
			    case 3:
			    	if (entries.getSelectedIndex() >= 0) {
			        	Object[] message = new Object[1];
			            message[0] = new JLabel(local.getBundleStr("planningDelReally"));
			            int ret = JOptionPane.showConfirmDialog(PlanningView.this, message, "Info", JOptionPane.OK_CANCEL_OPTION);
			            if (ret == JOptionPane.YES_OPTION)
			            {
			            	planning.entries.removeElementAt(entries.getSelectedIndex());
			                updateListData(planning.entries);
			                planning.savePlanning();
			            }
			        }
			    	else
			        {
			            errorMessage();			        
			        }
			        return;
			
			    case 4:
			        // The canonical path of the chosen file goes into the form's track field.
			        // Nothing is stored until the form is confirmed.
			        BxpFileChooser chooser = new BxpFileChooser(planning.getPlanning());
			        BxpPanel.createExtChooser(chooser, 2);
			        but = (JRadioButton)e.getSource();
			        if (but != null) but.setSelected(false);
				    try
				    {
				    	if (chooser.showOpenDialog(PlanningView.this, touchOptimized) == JFileChooser.APPROVE_OPTION)
					    {
					        String result = chooser.getSelectedFile().getCanonicalPath();
					        if(result != null && result.length() > 0) {
					            trackTF.setText(result);
					            trackTF.updateUI();
					        }
					    }
				    } catch (IOException ex) {
					    // An IOException from resolving the canonical path is reported with the
					    // chosen file's name.
					    JOptionPane.showMessageDialog(PlanningView.this, local.getBundleStr("errorNotFound") + chooser.getSelectedFile().getName(),
					            "Error", JOptionPane.ERROR_MESSAGE);
				    }
			        return;
			        
			    case 5:
			    	if (entries.getSelectedIndex() >= 0) {
			    		changeData = (PlanningData)planning.entries.elementAt(entries.getSelectedIndex());
			    		showEntry(changeData);
			    	} else
			        {
			            errorMessage();			        
			        }
			    	return;

			    case 6:
			        if (entries.getSelectedIndex() >= 0) {
			            changeData = (PlanningData)planning.entries.elementAt(entries.getSelectedIndex());
			            editTrack(changeData);
			        } else
			        {
				        errorMessage();			        
				    }
			        return;
			    	
			    case 7:
			    	if (entries.getSelectedIndex() >= 0) {
			    		changeData = (PlanningData)planning.entries.elementAt(entries.getSelectedIndex());
			            // send tour as email attachment but URL-encoded 
			    		String attachment = changeData.getGpstrack();
            			try {
				    		// If encoding fails, the raw path is kept.
				    		attachment = URLEncoder.encode(attachment,"UTF-8");
				    	} catch (Exception e1) {
						}
	                    String body = settings.getBikerFirstname() + " teilt mit dir den Track " + changeData.getName() + "%0A- see attachment " + attachment;
	                    String subject = changeData.getName();
			        	// The subject is the entry name, and the encoded path is both quoted in
			        	// the body and passed as the attachment.
			        	Utils.sendEmail(subject, body, attachment);
					} else
			        {
				        errorMessage();			        
				    }
			    	return;
				default:
				    return;
		    }
		    // Reached only for codes 1 and 2, which open the form in new or edit mode.
		    editEntry(changeData, no);
		}
	}	
	
	/**
	 * Display the actual date in the dialog.
	 * @param d The new date.
	 */
	public void setDate(Calendar d)
	{
	    // Calendar months are zero-based, so one is added: MONTH 2 shows as 3 for March.
	    dayTF.setText(String.valueOf(d.get(Calendar.DAY_OF_MONTH)));
	    monthTF.setText(String.valueOf(d.get(Calendar.MONTH) + 1));
	    yearTF.setText(String.valueOf(d.get(Calendar.YEAR)));
	    // Cloned so that later changes to the caller's Calendar do not move dialogDate.
	    dialogDate = (Calendar)d.clone();        
	}

	/**
	 * Display the actual date in the dialog.
	 * @param argTok The new date as day.month.year.
	 */
	public void setDate(String argTok)
	{
	    // Splits at the first and last dot: "5.3.2024" gives fp 1, lp 3 and the fields 5, 3 and
	    // 2024. The text needs two dots and numeric parts, or the substring and parseInt calls
	    // throw.
	    int fp = argTok.indexOf(".");
	    int lp = argTok.lastIndexOf(".");
	    dayTF.setText(argTok.substring(0, fp));
	    monthTF.setText(argTok.substring(fp + 1, lp));
	    yearTF.setText(argTok.substring(lp + 1, argTok.length()));	 
	    // dialogDate keeps the current time of day; only year, month (made zero-based) and day are
	    // set.
	    dialogDate = Calendar.getInstance();
	    dialogDate.set(Calendar.YEAR, Integer.parseInt(yearTF.getText()));
	    dialogDate.set(Calendar.MONTH, Integer.parseInt(monthTF.getText()) - 1);
	    dialogDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayTF.getText()));
	}
   
	/*---------- view methods ----------*/
	
	/**
	 * Copy the actual planning data to the view.
	 */
	private void updateListData(Vector<PlanningData> plaVec)
	{
	    // Builds one display string per entry in vector order, so list indexes match
	    // planning.entries.
	    int traceEntry = Trace.entry(3, "PlanningDialog.updateListData()", "");
	    Vector<String> tmp = new Vector<String>();
	    Enumeration<PlanningData> e = plaVec.elements();
	    while (e.hasMoreElements())
	    {
	        PlanningData p = (PlanningData) e.nextElement();
	        // Format: date, name, the comment in parentheses if present, then the track's file
	        // name.
	        String elemStr = p.getDate() + " " + p.getName();
	        if(p.getComment() != null && p.getComment().length() > 0) {
	        	elemStr += " (";
	        	elemStr += p.getComment();
	        	elemStr += ")";
	        }
	        if(p.getGpstrack() != null && p.getGpstrack().length() > 0) {
	        	elemStr += " ";
	            // The file name is the text after the last '/' or '\', whichever comes later, so
	            // "C:\tours\alps.gpx" shows "alps.gpx". A separator at index 0 does not count, so
	            // "/alps.gpx" is shown whole.
	            int pos1 = p.getGpstrack().lastIndexOf("/");
	            int pos2 = p.getGpstrack().lastIndexOf("\\");
	            if(pos1 > 0 && pos1 >= pos2) {
	            	elemStr += p.getGpstrack().substring(pos1 + 1);
	            } else if(pos2 > 0 && pos2 >= pos1) {
	            	elemStr += p.getGpstrack().substring(pos2 + 1);
	            } else {
	            	elemStr += p.getGpstrack();
	            }
	        }
	        Trace.out(3, traceEntry, elemStr);
	        tmp.addElement(elemStr);
	    }
	    entries.setListData(tmp);
	    entries.updateUI();
	    Trace.exit(traceEntry);
	}
}
