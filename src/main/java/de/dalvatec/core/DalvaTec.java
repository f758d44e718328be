package de.dalvatec.core;

import de.dalvatec.cdm.DataManager;
import de.dalvatec.core.ui.CustomMenuItemUI;
import de.dalvatec.datamodel.Maintenance;
import de.dalvatec.datamodel.Planning;
import de.dalvatec.datamodel.TourEntry;
import de.dalvatec.datamodel.TourEntryImport;
import de.dalvatec.datamodel.TourLogsData;
import de.dalvatec.datamodel.TourLogsDataChangeEvent;
import de.dalvatec.datamodel.TourLogsDataChangeListener;
import de.dalvatec.event.AppClosing;
import de.dalvatec.event.AppListener;
import de.dalvatec.event.BxpCdmEvent;
import de.dalvatec.event.BxpCdmEventListener;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.gpsviewer.GPSUtils;
import de.dalvatec.gpsviewer.GPSViewer;
import de.dalvatec.pictureviewer.PictureManager;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.train.Train;
import de.dalvatec.ui.AboutBox;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.ui.CheckComboRenderer;
import de.dalvatec.ui.CheckComboStore;
import de.dalvatec.ui.CreateMessages;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.TimePanel;
import de.dalvatec.ui.TourTree;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.ShowScrollBox;
import de.dalvatec.util.SimpleHTMLViewer;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;
import de.dalvatec.util.Version;
import de.dalvatec.view.AppNotify;
import de.dalvatec.web.DropboxDevice;
import de.dalvatec.web.HTTPDevice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * MAIN PANEL of DalvaTec: tool bar and the tabs with the views of the logbook
 * of the signed-in user; the menu bar is set on the main window.
 * <p>
 * Menu bar and tool bar are built from the resource bundle (keys
 * <code>menubar</code> and <code>toolbar</code>, see {@link DynMenuBar} and
 * {@link DynToolBar}) with one table of the actions of this class. Child
 * windows register as {@link AppClosing} and are told when the program ends.
 */
public class DalvaTec extends JPanel implements AppListener, BxpCdmEventListener, TourLogsDataChangeListener {

	private static final long serialVersionUID = -4417620950838745131L;

	/** Program version. The static init of Settings reads it, so it must not depend on Settings. */
	public static final Version VERSION = new Version(5, 0, true, null, "2025-06-01");

	/** Actions of the bars, besides report1..report24 and tab0..tab9 */
	private static final String[] ActionNames = { "new", "open", "export", "share", "trackToTour", "print",
			"signOff", "exit", "change", "copy", "delete", "selectAll", "deselectAll", "addCategory",
			"removeCategory", "moveActivity", "moveEquipment", "sync", "save", "syncWeb", "syncDropbox",
			"gpsViewer", "profileViewer", "tourTree", "pictureManager", "options", "help", "train", "log",
			"about", "maintenance", "prev", "next" };
	private static final int NumTabs = 10;
	private static final int NumReports = 24;
	private static final int ComboYear = 0, ComboActivity = 1, ComboCategory = 2;

	private static Logger logger = Logger.getLogger(DalvaTec.class.getName());

	/** the log records of this session, shown by the action "log" */
	private static ByteArrayOutputStream logBuffer = new ByteArrayOutputStream();
	private static StreamHandler logHandler = new StreamHandler(logBuffer, new SimpleFormatter());
	static {
		Logger.getLogger("").addHandler(logHandler);
	}

	private static DalvaTec instance;
	private static Settings settings;

	public TourLogsData data;
	public Localizer local;
	public Maintenance maintenance;
	public Planning planning;
	public Train train;

	private AppNotify parent;
	private String user;
	private String userDir;
	private int mode;
	private DynMenuBar menubar;
	private DynToolBar toolbar;
	private JTabbedPane tabs = new JTabbedPane();
	private Component[] views = new Component[NumTabs];
	private Component actView = null;
	private BxpTable table;
	private DataManager dataManager;
	private Vector<AppClosing> closers = new Vector<AppClosing>();
	private Vector<String> shownYears;
	private boolean suppressCombo = false;
	private boolean alarm = false;

	/**
	 * Builds the main panel for a user.
	 * 
	 * @param argParent the main window, a JFrame
	 * @param argUser name of the user
	 * @param argUserDir directory of the user's settings file
	 * @param argMode 0 normal, 1 GPS viewer only, 2 touch layout
	 * @param filename track shown by the GPS viewer in mode 1, or empty
	 */
	public DalvaTec(AppNotify argParent, String argUser, String argUserDir, int argMode, String filename) {
		instance = this;
		parent = argParent;
		user = argUser;
		userDir = argUserDir;
		mode = argMode;

		// settings first: the views and every input field read them
		settings = new Settings(userDir);
		local = Settings.getLocal();
		local.setIconset(settings.getIconset());
		Trace.init(settings.getTraceLevel());
		int traceEntry = Trace.entry(1, "DalvaTec()", user);
		Utils.updateProxySettings(settings);
		if (mode == 2) {
			InputField.setKeyboardOn(settings.getKeyboardOn());
			InputField.setKeyboardOff(settings.getKeyboardOff());
			TimePanel.setKeyboardOn(settings.getKeyboardOn());
			TimePanel.setKeyboardOff(settings.getKeyboardOff());
		}
		BxpPanel.setSettings(settings);
		BxpPanel.setTouchOptimized(mode == 2);

		maintenance = new Maintenance(local, settings.getDataDirectory());
		planning = new Planning(local, settings);
		data = new TourLogsData(settings, local, settings.getDataDirectory(), maintenance);
		data.setMainPanel(this);
		BxpPanel.setTourdata(data);

		// the bars before the views: each view looks them up when built
		Hashtable<Object, Action> actions = new Hashtable<Object, Action>();
		for (String name : ActionNames)
			actions.put(name, new MenuAction(name));
		for (int i = 1; i <= NumReports; i++)
			actions.put("report" + i, new MenuAction("report" + i));
		for (int i = 0; i < NumTabs; i++)
			actions.put("tab" + i, new MenuAction("tab" + i));
		if (settings.isOpacityMenu())
			javax.swing.UIManager.put("MenuItemUI", CustomMenuItemUI.class.getName());
		menubar = new DynMenuBar(local, "menubar", actions);
		toolbar = new DynToolBar(local, "toolbar", actions, mode == 2);
		if (settings.getBackgroundlogo().length() > 0)
			toolbar.setLogo(new ImageIcon(settings.getBackgroundlogo()));
		toolbar.toolbarCombo3.setRenderer(new CheckComboRenderer());
		toolbar.toolbarCombo2.addActionListener(new ComboAction(ComboYear));
		toolbar.toolbarCombo.addActionListener(new ComboAction(ComboActivity));
		toolbar.toolbarCombo3.addActionListener(new ComboAction(ComboCategory));
		fillSelection();
		fillYears();

		views[0] = new Welcome(VERSION.toString(), settings);
		views[1] = new Overview(data, settings);
		views[2] = table = new BxpTable(this, data, settings);
		views[3] = new Diagram(data, settings);
		views[4] = new Statistic(data, settings);
		views[5] = train = new Train(data, settings);
		try {
			views[6] = dataManager = new DataManager(mode == 2);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		views[7] = new BxpCalendar(this, maintenance, planning, data, settings);
		views[8] = new MaintenanceView(maintenance, data, settings);
		// it registers at the data when built; like the other views it listens only while shown
		((MaintenanceView) views[8]).deactivate();
		views[9] = new PlanningView(planning, data, settings);

		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (actView != null)
					setActive(actView, false);
				actView = tabs.getSelectedComponent();
				if (actView != null)
					setActive(actView, true);
			}
		});
		for (int i = 0; i < NumTabs; i++)
			showTab(i, isTabShown(i));

		setLayout(new BorderLayout());
		add(toolbar, BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);

		BxpCdmEventService.getEventService().addBxpCdmEventListener(this);
		data.addChangeListener(this);
		data.fireStateChanged();

		if (mode == 1)
			openGPSViewer(filename);
		else
			initMainWindow();
		Trace.exit(traceEntry);
	}

	public static DalvaTec getInstance() {
		return instance;
	}

	public static Settings getSettings() {
		return settings;
	}

	public JFrame getFrame() {
		return (JFrame) parent;
	}

	public DynMenuBar getMenubar() {
		return menubar;
	}

	public DynToolBar getToolbar() {
		return toolbar;
	}

	/**
	 * Menu bar, window bounds and the jobs done at start: maintenance alarm,
	 * backup, version check.
	 */
	private void initMainWindow() {
		JFrame frame = getFrame();
		frame.setJMenuBar(menubar);
		frame.setSize(settings.getBxpSize());
		frame.setLocation(settings.getBxpLocation());
		if (data.checkMaintenanceAlarms(maintenance)) {
			alarm = true;
			toolbar.setAlarmOn("maintenance");
		}
		Utils.backupBxpFiles(this, settings, data);
		if (settings.isCheckForUpdate())
			new VersionCheck().execute();
	}

	/**
	 * GPS mode: there is no main window, the GPS viewer is the program.
	 */
	private void openGPSViewer(String filename) {
		try {
			GPSViewer viewer = new GPSViewer(getFrame().getTitle(), false);
			if (filename != null && filename.length() > 0)
				viewer.initTracks(new File(filename).getAbsolutePath(), null, null);
			viewer.setListener(this);
			viewer.setExitOnClose(true);
			viewer.setVisible(true);
		} catch (Exception e) {
			logger.severe("GPS viewer cannot start: " + e);
			System.exit(1);
		}
	}

	// *****************************************************************************
	// tabs
	// *****************************************************************************

	private boolean isTabShown(int n) {
		switch (n) {
		case 0: return settings.showTabWel();
		case 1: return settings.showTabOvw();
		case 2: return settings.showTabTou();
		case 3: return settings.showTabDia();
		case 4: return settings.showTabSta();
		case 5: return settings.showTabTra();
		case 6: return settings.showTabDam();
		case 7: return settings.showTabCal();
		case 8: return settings.showTabMai();
		default: return settings.showTabPla();
		}
	}

	private void setTabShown(int n, boolean show) {
		switch (n) {
		case 0: settings.setTabWel(show); break;
		case 1: settings.setTabOvw(show); break;
		case 2: settings.setTabTou(show); break;
		case 3: settings.setTabDia(show); break;
		case 4: settings.setTabSta(show); break;
		case 5: settings.setTabTra(show); break;
		case 6: settings.setTabDam(show); break;
		case 7: settings.setTabCal(show); break;
		case 8: settings.setTabMai(show); break;
		default: settings.setTabPla(show);
		}
	}

	/**
	 * Adds tab n at its place among the shown tabs, or removes it.
	 */
	private void showTab(int n, boolean show) {
		if (show != (tabs.indexOfComponent(views[n]) >= 0)) {
			if (show) {
				int idx = 0;
				for (int i = 0; i < n; i++)
					if (tabs.indexOfComponent(views[i]) >= 0)
						idx++;
				tabs.insertTab(local.getBundleStr("tab" + n + "Label"), local.getDynToolImageIcon("tab" + n + "Image"),
						views[n], local.getDynMenuStr("tab" + n + "Tooltip"), idx);
			} else
				tabs.remove(views[n]);
		}
		menubar.setItemSelected("tab" + n, show);
	}

	private void selectTab(int n) {
		showTab(n, true);
		tabs.setSelectedComponent(views[n]);
	}

	/**
	 * A view listens to the data only while it is shown (its activate() and
	 * deactivate()); shown again, it is repainted with the current data.
	 * Welcome, BxpTable and DataManager have no such methods.
	 */
	private void setActive(Component view, boolean active) {
		try {
			view.getClass().getMethod(active ? "activate" : "deactivate").invoke(view);
			if (active)
				view.repaint();
		} catch (NoSuchMethodException e) {
			return;
		} catch (Exception e) {
			logger.severe(view.getClass().getName() + ": " + e);
		}
	}

	/**
	 * @param tabLabelKey bundle key of the tab label, e.g. "tab7Label"
	 * @return true if that tab is the one showing
	 */
	public boolean isTabActive(String tabLabelKey) {
		return tabs.getSelectedComponent() == views[tabLabelKey.charAt(3) - '0'];
	}

	/**
	 * Shows the tab with the given label key, e.g. "tab2Label".
	 */
	public void activateTab(String tabLabelKey) {
		selectTab(tabLabelKey.charAt(3) - '0');
	}

	// *****************************************************************************
	// selection of year, activity and categories (tool bar)
	// *****************************************************************************

	/**
	 * Fills activity and category combo boxes from the settings, with the
	 * last choice, and hands it to the data.
	 */
	private void fillSelection() {
		suppressCombo = true;
		JComboBox activities = toolbar.toolbarCombo;
		activities.removeAllItems();
		activities.addItem(local.getBundleStr("reportAllActivities"));
		for (String act : settings.getActivityNames())
			activities.addItem(act);
		// the main activity, or the last one chosen if it still exists
		activities.setSelectedItem(settings.getActActivity());
		activities.setSelectedItem(settings.getLastActComboValue());
		String last = settings.getLastActComboValue2();
		List<String> lastCategories = Arrays.asList(last.split(","));
		toolbar.toolbarCombo3.removeAllItems();
		for (String cat : settings.getCategoryNames())
			toolbar.toolbarCombo3.addItem(new CheckComboStore(cat, last.equals("notset")
					|| last.equals(local.getBundleStr("reportAllCategories")) || lastCategories.contains(cat)));
		suppressCombo = false;
		data.setActActivity((String) activities.getSelectedItem());
		data.setActCategories(getCheckedCategories());
	}

	private Vector<String> getCheckedCategories() {
		Vector<String> result = new Vector<String>();
		for (int i = 0; i < toolbar.toolbarCombo3.getItemCount(); i++) {
			CheckComboStore store = (CheckComboStore) toolbar.toolbarCombo3.getItemAt(i);
			if (store.getState())
				result.add(store.getId());
		}
		return result;
	}

	/**
	 * Fills the year combo box with the years of the logbook.
	 */
	private void fillYears() {
		shownYears = new Vector<String>(data.getYears());
		suppressCombo = true;
		toolbar.toolbarCombo2.setModel(new DefaultComboBoxModel(shownYears));
		toolbar.toolbarCombo2.setSelectedItem(data.getSelectedYear());
		suppressCombo = false;
		toolbar.prev.setEnabled(shownYears.size() > 1);
		toolbar.next.setEnabled(shownYears.size() > 1);
	}

	/**
	 * Selects the year before (dir -1) or after (dir 1) the selected one.
	 */
	private void stepYear(int dir) {
		String best = null;
		for (String year : shownYears)
			if (year.matches("\\d+") && dir * year.compareTo(data.getSelectedYear()) > 0
					&& (best == null || dir * year.compareTo(best) < 0))
				best = year;
		if (best != null)
			toolbar.toolbarCombo2.setSelectedItem(best);
	}

	private void selectYearAndActivity(String year, String activity) {
		if (!year.equals(data.getSelectedYear()))
			toolbar.toolbarCombo2.setSelectedItem(year);
		if (!activity.equals(data.getActActivity()))
			toolbar.toolbarCombo.setSelectedItem(activity);
	}

	/**
	 * New years in the logbook go into the year combo box.
	 */
	public void valueChanged(TourLogsDataChangeEvent e) {
		if (!data.getYears().equals(shownYears))
			fillYears();
	}

	class ComboAction implements ActionListener {
		private int no;

		ComboAction(int argNo) {
			no = argNo;
		}

		/** the data setters notify the views */
		public void actionPerformed(ActionEvent e) {
			if (suppressCombo)
				return;
			if (no == ComboYear)
				data.setSelectedYear((String) toolbar.toolbarCombo2.getSelectedItem());
			else {
				String activity = (String) toolbar.toolbarCombo.getSelectedItem();
				if (no == ComboActivity) {
					data.setActActivity(activity);
					table.createEquipValues();
				} else {
					CheckComboStore store = (CheckComboStore) toolbar.toolbarCombo3.getSelectedItem();
					store.setState(!store.getState());
					data.setActCategories(getCheckedCategories());
				}
				settings.setLastActComboValues(activity, String.join(",", getCheckedCategories()));
			}
		}
	}

	// *****************************************************************************
	// navigation, called by the views
	// *****************************************************************************

	/**
	 * Shows a workout in the table.
	 * 
	 * @param key persistent id of the TourEntry
	 */
	public void changeViewByKey(String year, String activity, int key) {
		selectYearAndActivity(year, activity);
		selectTab(2);
		table.moveToSelection(key);
	}

	/**
	 * Adds a workout to the selection of the table (search results).
	 */
	public void selectByKey(String year, String activity, int key) {
		selectYearAndActivity(year, activity);
		selectTab(2);
		table.selectItem(key);
	}

	public void deselectAll() {
		table.deselectAll();
	}

	/**
	 * Shows the workout of a date and name in the table.
	 */
	public void changeViewByDate(String name, Calendar date) {
		for (TourEntry e : data.getEntriesByDate(date))
			if (e.name.equals(name)) {
				changeViewByKey(e.getYear(), e.activity, e.persid);
				return;
			}
	}

	/**
	 * Shows the week of a date in the training plan.
	 */
	public void callTrainPlan(Calendar date) {
		selectTab(5);
		train.selectByDate(date);
	}

	/**
	 * @return name of the new workout, or null if cancelled
	 */
	public String newEntry(Calendar date) {
		return table.newEntry(date);
	}

	// *****************************************************************************
	// actions
	// *****************************************************************************

	class MenuAction extends AbstractAction {
		private static final long serialVersionUID = 2291743561204937120L;

		MenuAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			doAction((String) getValue(NAME), e);
		}
	}

	private void doAction(String cmd, ActionEvent e) {
		int traceEntry = Trace.entry(2, "DalvaTec.doAction()", cmd);
		if (cmd.startsWith("report"))
			report(Integer.parseInt(cmd.substring(6)));
		else if (cmd.startsWith("tab")) {
			int n = cmd.charAt(3) - '0';
			// the check boxes of the view menu show or hide a tab, the buttons go to it
			if (e.getSource() instanceof JCheckBoxMenuItem) {
				boolean show = ((JCheckBoxMenuItem) e.getSource()).isSelected();
				setTabShown(n, show);
				showTab(n, show);
			} else
				selectTab(n);
		} else
			switch (cmd) {
			case "new":
				if (actView == views[8])
					((MaintenanceView) views[8]).newEntry();
				else if (actView == views[9])
					((PlanningView) views[9]).newEntry();
				else {
					selectTab(2);
					table.newEntry();
				}
				break;
			case "open":
				if (actView == dataManager)
					dataManager.fileOpenAction();
				else {
					selectTab(2);
					table.importEntry();
				}
				break;
			case "export":
				selectTab(2);
				table.exportEntry();
				break;
			case "share":
				selectTab(2);
				table.shareEntry();
				break;
			case "trackToTour":
				tourFromTrack();
				break;
			case "print":
				if (actView == train)
					train.printTable();
				else {
					selectTab(2);
					table.printTable();
				}
				break;
			case "signOff":
				signOff();
				break;
			case "exit":
				// the main window saves and ends the program
				getFrame().dispatchEvent(new WindowEvent(getFrame(), WindowEvent.WINDOW_CLOSING));
				break;
			case "change":
				selectTab(2);
				table.changeEntry(0, 0);
				break;
			case "copy":
				selectTab(2);
				table.copyEntry();
				break;
			case "delete":
				selectTab(2);
				table.deleteEntry();
				break;
			case "selectAll":
				selectTab(2);
				table.selectAll();
				break;
			case "deselectAll":
				table.deselectAll();
				break;
			case "addCategory":
			case "removeCategory":
			case "moveActivity":
			case "moveEquipment":
				changeSelection(cmd);
				break;
			case "sync":
				selectTab(6);
				dataManager.syncAction();
				break;
			case "save":
				selectTab(6);
				dataManager.jMenuItemSaveTours_actionPerformed(e);
				break;
			case "syncWeb":
				new HTTPDevice(local, settings, this, mode == 2).syncTours(data, "gps.importGPS");
				break;
			case "syncDropbox":
				new DropboxDevice(local, settings, this, user).syncTours(data, "gps.importGPS");
				break;
			case "gpsViewer":
				table.showGPSTracks(this, "", "", "", local);
				break;
			case "profileViewer":
				String profile = chooseFile(settings.getProfileDir(), 1);
				if (profile != null)
					table.showProfile(this, profile, local);
				break;
			case "tourTree":
				new TourTree(settings.getDataDirectory(), local, settings, mode == 2);
				break;
			case "pictureManager":
				String gallery = chooseFile(settings.getPicDir(), 0);
				if (gallery != null)
					new PictureManager(local, settings, gallery, mode == 2).setVisible(true);
				break;
			case "options":
				settingsAction();
				break;
			case "help":
				new SimpleHTMLViewer(local.getBundleStr("helpLabel"),
						local.getURL("helpfiles/" + local.getBundleStr("helpFile")), local);
				break;
			case "train":
				CreateMessages.createTrainAreaMessage(this, settings);
				break;
			case "log":
				logHandler.flush();
				new ShowScrollBox(local.getBundleStr("logLabel"), "text/plain", logBuffer.toString());
				break;
			case "about":
				new AboutBox(getFrame(), local.getBundleStr("aboutSubTitle"), settings);
				break;
			case "maintenance":
				selectTab(8);
				if (alarm) {
					alarm = false;
					toolbar.setAlarmOff("maintenance");
					((MaintenanceView) views[8]).checkAlarms(maintenance.entries);
				}
				break;
			case "prev":
				stepYear(-1);
				break;
			case "next":
				stepYear(1);
				break;
			}
		Trace.exit(traceEntry);
	}

	/**
	 * Opens report n of the reports menu. Label 16 is the pulse zone
	 * calculator of the settings; report numbers from 19 on are shifted by
	 * one, 19 is the selection dialog within a report.
	 */
	private void report(int n) {
		if (n == 16)
			UIUtils.callSettingsDialog(this, local.getBundleStr("settings.Item.TrainzoneSettingsTab"));
		else
			new Report(this, data, n < 19 ? n : n + 1, settings).userDialog();
	}

	/**
	 * Asks for a category, activity or equipment and applies it to the
	 * workouts selected in the table.
	 */
	private void changeSelection(String cmd) {
		selectTab(2);
		if (table.isNothingSelected()) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("exportNoSelection"), "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		Object[] values;
		if (cmd.equals("moveActivity"))
			values = settings.getActivityNames().toArray();
		else if (cmd.equals("moveEquipment"))
			values = settings.getEquipsAsArray();
		else
			values = settings.getCategoryNames().toArray();
		String value = (String) JOptionPane.showInputDialog(this, local.getBundleStr(cmd + "Label"),
				local.getBundleStr("progname"), JOptionPane.QUESTION_MESSAGE, null, values, null);
		if (value == null)
			return;
		if (cmd.equals("moveActivity"))
			table.moveSelectionToActivity(value);
		else if (cmd.equals("moveEquipment"))
			table.moveSelectionToEquipment(value);
		else
			table.changeSelectionCategory(value, cmd.equals("addCategory"));
	}

	/**
	 * @param dir start directory
	 * @param filterMode file filters as of BxpPanel.createExtChooser, 0 for all files
	 * @return the chosen file, or null if cancelled
	 */
	private String chooseFile(String dir, int filterMode) {
		BxpFileChooser chooser = new BxpFileChooser(dir);
		if (filterMode > 0)
			BxpPanel.createExtChooser(chooser, filterMode);
		if (chooser.showOpenDialog(this, mode == 2) != JFileChooser.APPROVE_OPTION)
			return null;
		return chooser.getSelectedFile().getPath();
	}

	/**
	 * Enters the workout of a GPS track file into the logbook.
	 */
	private void tourFromTrack() {
		String file = chooseFile(settings.getImpGpsDir(), 2);
		if (file == null)
			return;
		try {
			Track track = TrackReader.read(file);
			Tour tour = GPSUtils.createTourFromTrack(track, local.getLoc(), settings);
			TourEntry.mainactivity = settings.getActActivity();
			TourEntry.maincategory = settings.getActCategory();
			TourEntryImport imp = new TourEntryImport();
			imp.importTrack(track, tour, Utils.extractUniversalAddress(file), null, null, settings.getEquipments(),
					settings.getDefaultEquipment(), settings.getDefaultTrainArea(), settings.getBikerWeight(),
					settings.getAltThreshold());
			int key = data.newEntry(imp.getEntry());
			data.update();
			changeViewByKey(imp.getEntry().date.substring(6), imp.getEntry().activity, key);
		} catch (Exception ex) {
			logger.severe("track " + file + ": " + ex);
			JOptionPane.showMessageDialog(this, local.getBundleStr("gps.readError") + ": " + file, "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Adds a tour of the data manager or of the web to the logbook.
	 */
	private void addTour(Tour tour) {
		TourEntry.mainactivity = settings.getActActivity();
		TourEntry.maincategory = settings.getActCategory();
		TourEntryImport imp = new TourEntryImport();
		if (imp.importHACDat(tour, settings.getDefaultEquipment(), settings.getDefaultTrainArea(),
				settings.getEquipments(), data.getAreaVal()) == 0)
			data.newEntry(imp.getEntry());
	}

	/**
	 * Tours transferred by the data manager (1002) or fetched from the web (1005).
	 */
	public void bXpCdmEventOccurred(BxpCdmEvent event) {
		if (event.getID() == BxpCdmEvent.TRANSFER_TOURS_TO_BXP)
			for (Tour tour : ((DataManager) event.getPublisher()).getSelectedTours())
				addTour(tour);
		else if (event.getID() == BxpCdmEvent.NEW_TOUR_FROM_WEB)
			addTour((Tour) event.getPublisher());
		else
			return;
		data.update();
	}

	/**
	 * Opens the settings dialog; afterwards activities, categories and
	 * equipment may have changed.
	 */
	public void settingsAction() {
		UIUtils.callSettingsDialog(this, null);
		fillSelection();
		table.createEquipValues();
	}

	/**
	 * Import of workouts, as the action "open".
	 */
	public void callOpenAction() {
		doAction("open", null);
	}

	public void callCheckAction() {
		data.check();
	}

	// *****************************************************************************
	// end of the program
	// *****************************************************************************

	public void addAppListener(AppClosing closer) {
		closers.add(closer);
	}

	public void removeAppListener(AppClosing closer) {
		closers.remove(closer);
	}

	/**
	 * Closes the child windows and saves logbook, maintenance, planning and
	 * settings.
	 */
	public void exitAction() {
		int traceEntry = Trace.entry(1, "DalvaTec.exitAction()", user);
		for (AppClosing closer : new Vector<AppClosing>(closers))
			closer.appClosing();
		data.saveTour();
		maintenance.saveMaintenance();
		planning.savePlanning();
		table.saveSettings();
		if (getFrame().isShowing()) {
			settings.setBxpSize(getFrame().getSize());
			settings.setBxpLocation(getFrame().getLocation());
		}
		settings.saveSettings();
		Utils.backupSettingsFile(userDir);
		Trace.exit(traceEntry);
	}

	/**
	 * Saves everything and detaches this panel from the main window and the
	 * event services.
	 */
	private void close() {
		exitAction();
		BxpCdmEventService.getEventService().removeBxpCdmEventListener(this);
		BxpCdmEventService.getEventService().removeBxpCdmEventListener(dataManager);
		data.removeChangeListener(this);
		getFrame().setJMenuBar(null);
	}

	/**
	 * Back to the login screen.
	 */
	private void signOff() {
		close();
		parent.signOff();
	}

	/**
	 * Reads everything again, e.g. after the data directory changed.
	 */
	public void reload() {
		close();
		parent.signIn(user, userDir, mode);
	}

	class VersionCheck extends SwingWorker<Version, Object> {
		@Override
		protected Version doInBackground() {
			return Utils.getVersionOnServer(local.getBundleStr("version.File"));
		}

		@Override
		protected void done() {
			try {
				Version onServer = get();
				// 1.11 stands for "server not reached"
				if (!onServer.equals(new Version(1, 11)) && VERSION.compareTo(onServer) < 0)
					UIUtils.createNewVersionDialog(DalvaTec.this, onServer.toString());
			} catch (Exception e) {
				logger.warning("version check: " + e);
			}
		}
	}
}
