/*
 * Builds a Swing panel that shows one tour's chart with a toolbar above and a horizontal scrollbar
 * below. From it the user can overlay a second tour for comparison, print the chart or export it
 * as PNG, and pick which data series are shown. Toolbar toggles route through
 * jDiagramToggleButton_itemStateChanged, which forwards each choice to the TourChart and repaints
 * it, while the series combo box goes through actionPerformed and saves its flags in the settings.
 * An Info button opens a borderless statistics window laid over the chart, including an estimated
 * climbing power for the chart's zoom range; the heart-rate limits set there reach the chart and
 * settings when that window is disposed. Several fields are static, so all panels share the
 * heart-rate limits, their labels, the area check box and the power fields.
 */
package de.dalvatec.graphic;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.ui.CheckComboRenderer;
import de.dalvatec.ui.CheckComboStore;
import de.dalvatec.ui.CreateMessages;
import de.dalvatec.ui.InfoBox;
import de.dalvatec.ui.UIManager;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TourPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 8505739784162212979L;

	private Tour tour; // die Aktuelle Tour
	private Tour cmpTour; // zum Vergleich der Tour
	/**
	 * The open statistics window, or null when none is shown; showInfos, closeInfo and resizeInfo
	 * all dispose it and reset it to null, so at most one exists per panel.
	 */
	private JWindow info = null;
	/**
	 * Used in calculatePower: the time between two track points counts as moving time only when
	 * distance grew by more than this, e.g. a step of 1.0 m counts but 0.5 m does not.
	 */
	private final double DstOffs = 0.9; // ab welcher Distanz in Meter ein Speed berücksichtigt wird --> Offset

	/**
	 * Static, so every panel shares them; jbInit reloads both each time a panel is built.
	 */
	private static Localizer local;
	private static Settings settings;
	private static Logger logger = Logger.getLogger(TourPanel.class.getName());

	private ImageIcon logoDst;
	private ImageIcon logoTime;

	private JPanel jPanelDiagramButtons = new JPanel();
	private JToggleButton jTBDiagramDistTime = new JToggleButton();
	private JToggleButton jTBDiagramMarks = new JToggleButton();
	private JToggleButton jTBDiagramPulseArea = new JToggleButton();
	private JToggleButton jTBDiagramComp = new JToggleButton();
	private JButton jBDiagramPrint = new JButton();
	private JButton jBDiagramExport = new JButton();
	private JToggleButton jBDiagramInfo = new JToggleButton();
	private JComboBox<CheckComboStore> jCBDiagramRange = new JComboBox<>();
	private JScrollBar jSBTourChart = new JScrollBar(JScrollBar.HORIZONTAL);
	private JSlider jSCmpTour = new JSlider(-1000, 1000);
	private TourChart jPanelTourDiagram;

	/**
	 * Heart-rate limits and the area flag are static and therefore shared by all panels; jbInit
	 * loads them from the settings and the statistics window's close handler writes them back.
	 */
	private static int hfMin = 120;
	private static int hfMax = 160;
	private static boolean showHF = false;
	/**
	 * These labels hold the current slider values as text and are what showInfos and the close
	 * handler parse with Integer.parseInt, so their text must stay a plain integer.
	 */
	private static JLabel slFromLabel = new JLabel();
	private static JLabel slToLabel = new JLabel();
	private static JCheckBox showHFarea;

	/**
	 * Read-only result fields of the power section; showInfos recreates them on each opening and
	 * calculatePower fills them, so calculatePower must only run after showInfos has created them.
	 */
	private static JTextField powerDST;
	private static JTextField powerHM;
	private static JTextField powerTM;
	private static JTextField powerAVS;
	private static JTextField powerGes;
	private static JTextField powerAV;

	/**
	 * Constants of the climbing power estimate: a 1.03 factor on the gravity term, plus fallback
	 * bike and rider masses in kg used when the tour or the settings give an out-of-range value.
	 */
	private double CM_BIKE_COEFF = 1.03;
	private double WEIGHT_BIKE = 10.0;
	private double WEIGHT_RIDER = 80.0;
	private static final double G_CONST = 9.80665;		// Gravitationskonstante [m/s^2]

	/**
	 * Optional owner window; when set, the info window follows its moves and resizes, export shows
	 * a confirmation box, and showInfos positions the window against it instead of the panel's
	 * ancestor window.
	 */
	private JFrame frame = null;

	//constructor
	public TourPanel(Tour tour) throws Exception {
		// The tour must be set before jbInit, which reads it to size the scrollbar and build the
		// chart.
		this.tour = tour;
		jbInit();
	}

	//constructor
	public TourPanel(Tour tour, JFrame frame) throws Exception {
		// frame must be assigned before jbInit, since only then does jbInit register the listener
		// that keeps the info window in place.
		this.tour = tour;
		this.frame = frame;
		jbInit();
	}

	//constructor
	public TourPanel(Tour tour, Tour cmpTour) throws Exception {
		// setCmpTour runs after jbInit because it needs the localizer and the chart created there.
		this.tour = tour;
		jbInit();
		setCmpTour(cmpTour);
	}

	//constructor
	public TourPanel(Tour tour, Tour cmpTour, JFrame frame) throws Exception {
		this.tour = tour;
		this.frame = frame;
		jbInit();
		setCmpTour(cmpTour);
	}

	// Aufbau des Panels
	private void jbInit() throws Exception {
		// Settings and localizer are fetched first; everything below, from labels to the chart's
		// pulse limits, is derived from them.
		settings = DalvaTec.getSettings();	// derzeitige Parameter
		local = Settings.getLocal();
		hfMin = settings.getHfMin();
		hfMax = settings.getHfMax();
		showHF = settings.isShowHF();
		slFromLabel.setText(String.valueOf(hfMin));
		slToLabel.setText(String.valueOf(hfMax));

		showHFarea = new JCheckBox(local.getBundleStr("showArea"));
		showHFarea.setSelected(showHF);
		// The chart receives this panel as a reference and takes its pulse limits straight from
		// the settings.
		jPanelTourDiagram = new TourChart(tour, this, true, settings.getHfMin(),
				settings.getHfMax());
		logoDst = new ImageIcon(local.getImageURL("dst-small"));// setzen des
																// Icon
		logoTime = new ImageIcon(local.getImageURL("clock-small"));

		this.setLayout(new BorderLayout(0, 0));

		// Tour Vergleichen
		jTBDiagramComp.setToolTipText(local.getBundleStr("cte.Tour.DiagramToolTipComp"));
		jTBDiagramComp.setName("Comp");
		jTBDiagramComp.setIcon(new ImageIcon(local.getImageURL("compare-file-small")));
		// Every toolbar toggle closes the statistics window first, since its content and position
		// would no longer match the chart.
		jTBDiagramComp.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent itemEvent) {
				closeInfo();
				jDiagramToggleButton_itemStateChanged(itemEvent);
			}
		});

		// Info - Button
		jBDiagramInfo.setToolTipText(local.getBundleStr("cte.Tour.DiagramToolTipInfo"));
		jBDiagramInfo.setName("Info");
		jBDiagramInfo.setIcon(new ImageIcon(local.getImageURL("profile-info-small")));
		// A plain ActionListener rather than an ItemListener, so closeInfo's setSelected(false) on
		// this button does not call showInfos again; each click opens or closes the window.
		jBDiagramInfo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				showInfos();
			}
		});

		// Bilder Abspeichern
		jBDiagramExport.setToolTipText(local.getBundleStr("cte.Tour.DiagramToolTipExport"));
		jBDiagramExport.setName("Export");
		jBDiagramExport.setIcon(new ImageIcon(local.getImageURL("export-file-small")));
		jBDiagramExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				closeInfo();
				exportImages();
			}
		});

		// Diagramm Button "Distanz-Zeit"
		jTBDiagramDistTime.setToolTipText(local.getBundleStr("cte.Tour.DiagramToolTipDistTime"));
		jTBDiagramDistTime.setName("DistTime");
		jTBDiagramDistTime.setIcon(logoDst);
		// Tours recorded for under a minute or without distance can only be shown over time, so
		// the toggle is forced to its time state and locked. The listener is attached only
		// afterwards, so this preselection does not pass through
		// jDiagramToggleButton_itemStateChanged.
		if ((tour.getRecTimeInSec() < 60)	// bei 0 Max oder min braucht keine Anzeige erfolgen, weil keine Werte angezeigt werden
				|| (tour.getDistMeter() == 0)) {
			jTBDiagramDistTime.setSelected(true);	// dann werden die Zeitwerte angezeigt
			jTBDiagramDistTime.setEnabled(false);
		}
		jTBDiagramDistTime.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent itemEvent) {
				closeInfo();
				jDiagramToggleButton_itemStateChanged(itemEvent);
			}
		});

		// Diagramm Button "Markierungen"
		jTBDiagramMarks.setToolTipText(local.getBundleStr("cte.Tour.DiagramToolTipMarks"));
		jTBDiagramMarks.setName("Marks");
		jTBDiagramMarks.setIcon(new ImageIcon(local.getImageURL("flag-small")));
		jTBDiagramMarks.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent itemEvent) {
				closeInfo();
				jDiagramToggleButton_itemStateChanged(itemEvent);
				// Marks repeats setDisplayMarks after the shared handler and stores the new state
				// in the settings only when it differs from the saved one.
				jPanelTourDiagram.setDisplayMarks(jTBDiagramMarks.isSelected());
				if (settings.isMarkerVisible() != jTBDiagramMarks.isSelected())
					settings.setMarkerVisible(jTBDiagramMarks.isSelected());
			}
		});

		// Diagramm Button PulseArea
		jTBDiagramPulseArea.setToolTipText(local.getBundleStr("cte.Tour.DiagramToolTipPulseArea"));
		jTBDiagramPulseArea.setName("PulseArea");
		jTBDiagramPulseArea.setIcon(new ImageIcon(local.getImageURL("heart-area-small")));
		// Selected before the listener exists, so no event fires; the chart gets the same flag
		// directly further down.
		jTBDiagramPulseArea.setSelected(showHF);
		jTBDiagramPulseArea.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent itemEvent) {
				closeInfo();
				jDiagramToggleButton_itemStateChanged(itemEvent);
			}
		});

		// Panel mit Buttons für das Diagramm
		jPanelDiagramButtons.setLayout(new FlowLayout(FlowLayout.LEFT));
		jPanelDiagramButtons.add(jBDiagramInfo);
		jPanelDiagramButtons.add(jBDiagramPrint);
		jPanelDiagramButtons.add(jBDiagramExport);
		jPanelDiagramButtons.add(new JLabel(" "));
		jPanelDiagramButtons.add(jTBDiagramDistTime);
		jPanelDiagramButtons.add(jTBDiagramComp);
		jPanelDiagramButtons.add(new JLabel(" "));
		jPanelDiagramButtons.add(jTBDiagramMarks);
		jPanelDiagramButtons.add(new JLabel(" "));
		jPanelDiagramButtons.add(jTBDiagramPulseArea);
		jPanelDiagramButtons.add(new JLabel(" "));

		// semikolongetrennte Liste
		String sTypes = local.getBundleStr("tourChart.rangeTypes");
		// Each semicolon-separated name becomes one checkable entry whose initial state comes from
		// the same index of the saved series flags, so there must be at least as many flags as
		// names.
		String[] tmpStr = sTypes.split(";");
		boolean[] bState = settings.getSeriesVisible();
		// Create Items
		CheckComboStore[] items = new CheckComboStore[tmpStr.length];
		for (int i = 0; i < tmpStr.length; i++) {
			items[i] = new CheckComboStore(tmpStr[i], bState[i]);
			jCBDiagramRange.addItem(items[i]);
		}
		// Set the renderer and add the action listener
		jCBDiagramRange.setRenderer(new CheckComboRenderer());
		// Registered after all items are added, so the automatic selection of the first added item
		// does not flip its check state through actionPerformed.
		jCBDiagramRange.addActionListener(this);
		jCBDiagramRange.setName("RangeTypes");
		jPanelDiagramButtons.add(jCBDiagramRange);
		jPanelDiagramButtons.add(new JLabel(" "));

		// Vergleich-Scrollbar
		jPanelDiagramButtons.add(jSCmpTour);
		// The comparison slider stays disabled until setCmpTour or the Comp toggle accepts a
		// comparison tour.
		jSCmpTour.setEnabled(false);
		// Scrollbar
		jSBTourChart.setMinimum(0);// Minimale Distanz
		jSBTourChart.setValue(0);// Startpunkt

		// The scrollbar range uses the same unit as the chart axis: seconds for short or
		// distance-less tours, meters otherwise. Maximum and visible amount are equal, so at first
		// the whole tour is in view.
		if ((tour.getRecTimeInSec() < 60)	// bei 0 Max oder min braucht keine Anzeige erfolgen, weil keine Werte angezeigt werden
				|| (tour.getDistMeter() == 0)) {
			jSBTourChart.setMaximum(tour.getRecTimeInSec());// Maximale Zeit
			jSBTourChart.setVisibleAmount(tour.getRecTimeInSec());// Anteil welcher momentan angezeigt wird
		} else {
			jSBTourChart.setMaximum(tour.getDistMeter());// Maximale Distanz
			jSBTourChart.setVisibleAmount(tour.getDistMeter());// Anteil welcher momentan angezeigt wird
		}

		// Standardanzeigen
		jTBDiagramMarks.setSelected(settings.isMarkerVisible());
		jPanelTourDiagram.setShowHFarea(showHF);

		jBDiagramPrint.setToolTipText(local.getBundleStr("cte.Tour.DiagramToolTipPrint"));
		jBDiagramPrint.setName("Print");
		jBDiagramPrint.setIcon(new ImageIcon(local.getImageURL("print-file-small")));
		jBDiagramPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				closeInfo();
				// The chart itself is the Printable. Nothing is printed if the user cancels the
				// print dialog, and print errors are only written to the error stream.
				PrinterJob printJob = PrinterJob.getPrinterJob();	// Druckauftrag
				printJob.setPrintable( jPanelTourDiagram );			// das Zeichenobjekt an PrintJob übergeben

				boolean pDialogState = printJob.printDialog();	// Druckerauswahl

				// Druck abschicken
				if(pDialogState) {
					try {
						printJob.print();	// Drucken
					} catch (Exception e) {
						e.printStackTrace();
						String msg = e.getClass().getName() + ": "
								+ e.getMessage()+ "\nERROR: Printing of the tour diagram!";
						System.err.println(msg); 		// Fehlermeldung ausgeben
					}
				}
			}
		});

		// The panel is cleared before the toolbar goes north, the chart in the centre and the
		// scrollbar south.
		this.removeAll();
		this.add(jPanelDiagramButtons, BorderLayout.NORTH);
		this.add(jPanelTourDiagram, BorderLayout.CENTER);
		this.add(jSBTourChart, BorderLayout.SOUTH);

		if (frame != null) {
			// Moving or resizing the owner frame rebuilds the info window so it stays over the
			// chart; hiding or showing the frame closes it.
			frame.addComponentListener(new ComponentListener() {
			
				@Override
				public void componentResized(ComponentEvent e) {
					resizeInfo();
				}
			
				@Override
				public void componentMoved(ComponentEvent e) {
					resizeInfo();
				}
			
				@Override
				public void componentHidden(ComponentEvent e) {
					closeInfo();
				}
			
				@Override
				public void componentShown(ComponentEvent e) {
					closeInfo();
				}
			});
		}

		// Drop support: the text must be tab-separated with a non-empty field at index 19, which
		// importData treats as a file name relative to the data directory.
		setTransferHandler(new TransferHandler() {
			private static final long serialVersionUID = 2982545552977129818L;

			@Override
			public boolean canImport(TransferHandler.TransferSupport support) {
				if (!support.isDataFlavorSupported(DataFlavor.stringFlavor))
					return false;

				//fetch the data and bail if this fails
				Transferable t = support.getTransferable();
				String data;
				try {
					data = (String)t.getTransferData(DataFlavor.stringFlavor);
				} catch (Exception e) {
					return false;
				}

				// For example, text with 20 or more tab-separated columns and a name in the
				// twentieth is accepted; text with 19 columns is rejected.
				String [] s = data.split("\t");
				if (s.length > 19) {	// Pruefen ob Dateiname existiert
					if ((s[19] == null)
						|| (s[19].length() == 0)) {
						return false;
					}
					return true;
				}

				return false;
			}

			@Override
			public boolean importData(TransferHandler.TransferSupport support) {
				// The check is repeated because importData can be called on its own, and the data
				// is read again because canImport does not keep it.
				if (!canImport(support)) {
					return false;
				}

				//fetch the data and bail if this fails
				Transferable t = support.getTransferable();
				String data;
				try {
					data = (String)t.getTransferData(DataFlavor.stringFlavor);
				} catch (Exception e) {
					return false;
				}

				String [] s = data.split("\t");
				String sFileName;
				if (s.length > 19) {
					if ((s[19] != null)
						&& (s[19].length() > 0)) {
						// The relative name is resolved against the data directory and then loaded
						// as the comparison tour through compareTour.
						sFileName = Utils.buildAbsolutePath(settings.getDataDirectory(), s[19]);
						compareTour(Utils.extractLocalAddress(sFileName));
					}
				}
				return true;
			}
		});

		// Applies the current look and feel to all the components just added.
		SwingUtilities.updateComponentTreeUI(this);
	}

	/** Tour mit dieser Tour verglichen **/
	public void setCmpTour(Tour cmpTour) {
		// Any open statistics window is closed first. A comparison tour needs more than two data
		// points; otherwise only a message appears and the chart keeps its previous comparison,
		// although the field already holds the new tour. An accepted tour resets the offset slider
		// to 0 and enables it.
		closeInfo();
		this.cmpTour = cmpTour;
		if (this.cmpTour.getDataSet() == null
			|| this.cmpTour.getDataSet().size() <= 2) {
			CreateMessages.createMessage(this, local.getBundleStr("Title")
										+ " " + Settings.getBxpVersion().toString(),
										local.getBundleStr("tourChart.noCmpTour"));
		} else {
			jPanelTourDiagram.setCmpTour(cmpTour);
			jSCmpTour.setValue(0);
			jSCmpTour.setEnabled(true);
		}
	}

	/** Exportiert ein Bild des Diagramms der Tour **/
	private void exportImages() throws HeadlessException {
		// Creates the export directory if needed. Both image names come from the tour name and are
		// stored on the tour, e.g. directory /exp and tour Ride give /exp/Ride_stat.png and
		// /exp/Ride_diag.png, but only the diagram image is written here.
		closeInfo();
		String tmpSaveDir = settings.getCdmExpDir();
		File tmpDir = new File(tmpSaveDir);
		if (!tmpDir.exists()) {
			tmpDir.mkdirs();
		}

		String exportFileName = tmpSaveDir + File.separator + tour.getName();
		tour.setExportStatImgFileName(exportFileName + "_stat.png");
		tour.setExportDiagImgFileName(exportFileName + "_diag.png");

		File fDiag = new File(tour.getExportDiagImgFileName());
		try {
			// The chart is rendered at its current on-screen size. The confirmation box appears
			// only when an owner frame was passed in, and write errors are only reported on the
			// error stream.
			ImageWriter.writePNG(fDiag, jPanelTourDiagram, jPanelTourDiagram.getWidth(),
							jPanelTourDiagram.getHeight());
			if (frame != null) {
				InfoBox info = new InfoBox();
				info.setParent(frame);
				info.showInfoBox(local.getImageIcon("infobox-logo"),
						tour.getExportDiagImgFileName() + " " + local.getBundleStr("userview.saved"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": "
					+ e.getMessage() + "\nERROR: Saving of the tour diagram!";
			System.err.println(msg); 		// Fehlermeldung ausgeben
		}
	}

	/**
	 * Loads the dropped file through the import filter under a wait cursor, then passes the result
	 * to setCmpTour, which rejects it if it has too few points.
	 */
	private void compareTour(String cmpName) {
		ImportTours tur = new ImportTours();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		Tour cmpTour = tur.getTourFromImportFilter(this, cmpName);
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		setCmpTour(cmpTour);
	}

	/**---Zieht an die zu bestimmenden Werte-- */
	public void jDiagramToggleButton_itemStateChanged(ItemEvent itemEvent) {
		// Dispatches on the component name set in jbInit, so DistTime, Marks, Comp and PulseArea
		// must match those setName calls. Every path ends in a chart repaint.
		JToggleButton jTBtmp = ((JToggleButton) itemEvent.getSource());
		if (jTBtmp.getName().equals("DistTime")) {
			// Selected means the x axis shows time and the icon switches to the clock; deselected
			// returns to distance.
			if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
				jPanelTourDiagram.setDisplayDist(false);
				jTBDiagramDistTime.setIcon(logoTime);
			} else {
				jPanelTourDiagram.setDisplayDist(true);
				jTBDiagramDistTime.setIcon(logoDst);
			}
		} else if (jTBtmp.getName().equals("Marks")) {
			if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
				jPanelTourDiagram.setDisplayMarks(true);
			} else {
				jPanelTourDiagram.setDisplayMarks(false);
			}
		} else if (jTBtmp.getName().equals("Comp")) {
			// Selecting Comp first clears any old comparison, then asks for a file. Cancelling
			// deselects the button, which re-enters this method with DESELECTED and disables the
			// slider. A loaded tour with two or fewer points only shows a message and leaves the
			// button selected with no comparison drawn.
			if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
				jPanelTourDiagram.setCmpTour(null);
				ImportTours tur = new ImportTours(settings);
				if (tur.getTourFromFileDialog(this, false)) {
					Tour cmpTour = tur.getImportAsTour();
					if (cmpTour.getDataSet() == null
						|| cmpTour.getDataSet().size() <= 2) {
						CreateMessages.createMessage(this, local.getBundleStr("Title")
													+ " " + Settings.getBxpVersion().toString(),
													local.getBundleStr("tourChart.noCmpTour"));
					} else {
						jPanelTourDiagram.setCmpTour(cmpTour);
						jSCmpTour.setValue(0);
						jSCmpTour.setEnabled(true);
					}
				} else {
					jTBDiagramComp.setSelected(false);
					jSCmpTour.setEnabled(false);
				}
			} else  {
				jPanelTourDiagram.setCmpTour(null);
				jSCmpTour.setEnabled(false);
			}
		} else if (jTBtmp.getName().equals("PulseArea")) {
			if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
				jPanelTourDiagram.setShowHFarea(true);
			} else  {
				jPanelTourDiagram.setShowHFarea(false);
			}
		} else if (jTBtmp.getName().equals("TrainArea")
				&& itemEvent.getStateChange() == ItemEvent.SELECTED) {
		}

		jPanelTourDiagram.repaint(); // aktualisiert das Diagramm
	} // End of  jDiagramToggleButton_itemStateChanged

	/**---Zieht an die zu bestimmenden Werte-- */
	public void actionPerformed(ActionEvent actionEvent) {
		// Reacts only to the range combo box, matched by the simple class name JComboBox and the
		// name RangeTypes. Each selection flips the chosen entry's check state, e.g. picking entry
		// 2 while it is checked unchecks it and calls setDisplayRange(2, false). The flags of all
		// entries are then collected in order and saved through the settings history, which jbInit
		// reads back for the next panel.
		String className = actionEvent.getSource().getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1);
		closeInfo();
		if (className.equals("JComboBox")) {
			JComboBox<?> jComp = (JComboBox<?>) actionEvent.getSource();
			if (jComp.getName().equals("RangeTypes")) {
				CheckComboStore store = (CheckComboStore)jComp.getSelectedItem();
				// The renderer's shared check box is updated as well, so the open popup shows the
				// new state.
				CheckComboRenderer ccr = (CheckComboRenderer)jComp.getRenderer();
				JCheckBox checkBox = ccr.getCheckBox();
				boolean state = !store.getState();
				store.setState(state);
				checkBox.setSelected(state);
				jPanelTourDiagram.setDisplayRange(jComp.getSelectedIndex(), store.getState());
				boolean[] seriesVisible = new boolean[jComp.getItemCount()];
				for (int i = 0; i < jComp.getItemCount(); i++) {
					store = (CheckComboStore)jComp.getItemAt(i);
					seriesVisible[i] = store.getState();
				}

				settings.setSeriesVisible(seriesVisible);
				settings.saveHistory();
			}
		}
	}

	/**
	 * Truncates rather than rounds the default string form to at most two decimals: 12.3456 gives
	 * 12.34, while 12.3 stays 12.3.
	 */
	private String formDouble(double dst) {
		String result = String.valueOf(dst);
		int p = result.indexOf(".");
		if (p > 0) {
			if (result.length() > (p+2))
				return result.substring(0, p+3);
		}
		return result;
	}

	/**
	 * Disposing the window fires its windowClosed handler, which commits the heart-rate limits;
	 * the Info button is then unselected. Does nothing when no window is open.
	 */
	public void closeInfo() {
		if (info != null) {
			info.dispose();
			info = null;
			jBDiagramInfo.setSelected(false);
		}
	}

	/**
	 * Acts only while the window is open: disposes it, which commits its slider values, and builds
	 * a fresh one whose size and position follow the new frame and chart geometry.
	 */
	private void resizeInfo() {
		if (info != null) {
			info.dispose();
			info = null;
			showInfos();
		}
	}

	/**----------------Anzeige der Statistikwerte- zusätzliche Fenster ------ */
	private void showInfos() {
		// Works as a toggle: a call while the window is open just disposes it. Otherwise the whole
		// window content is built anew from the tour on each call.
		if (info != null) {
			info.dispose();
			info = null;
			return;
		}

		JPanel mainpanel = new JPanel();
		mainpanel.setLayout(new BoxLayout(mainpanel, BoxLayout.Y_AXIS));
		String km = "0,00";
		String timeAbs = "";
		String timeRel = "";

		timeRel = tour.getLengthOfTrip();
		timeAbs = tour.getRecTime();
		km = formDouble(tour.getDist());

		TitledBorder border = new TitledBorder(
				new EtchedBorder(), tour.getName());
		border.setTitleColor(Color.black);

		CellConstraints cc = new CellConstraints();
		// Thirteen columns give three label/field pairs per line, with labels in columns 2, 6 and
		// 10 and fields in 4, 8 and 12; x steps by two to skip the gap columns and resets to 2
		// while y moves down two rows for each new line.
		FormLayout layout = new FormLayout(
				// Label Feld		Label Feld		Label Feld
				"1dlu, fill:default:grow, 3dlu, fill:default:grow, 10dlu, fill:default:grow, "
						+ "3dlu, fill:default:grow, 10dlu, fill:default:grow,"
						+ " 3dlu, fill:default:grow, 2dlu",
						"1dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref,  8dlu,"
						+ " pref, 2dlu, pref, 1dlu");
		JPanel panel = new JPanel();
		panel.setBorder(border);
		panel.setLayout(layout);

		int x = 2;
		int y = 2;
		panel.add(createBlackLabel(local.getBundleStr("infoStart")), cc.xy(x, y));
		x = x + 2;
		panel.add(createTF(tour.getStartPoint()), cc.xy(x, y));

		x = x + 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsDst")), cc.xy(x, y));
		x = x + 2;
		panel.add(createTF(km + " km"), cc.xy(x, y));

		x = x + 2;
		panel.add(createBlackLabel(local.getBundleStr("infoBiker")), cc.xy(x, y));
		x = x + 2;
		panel.add(createTF(tour.getBikerFirstname() + " " + tour.getBikerLastname()), cc.xy(x, y));

		x = 2;
		y = y + 2;
		panel.add(createBlackLabel(local.getBundleStr("infoTarget")), cc.xy(x, y));
		x = x + 2;
		panel.add(createTF(tour.getEndPoint()), cc.xy(x, y));

		x = x + 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsHMup")), cc.xy(x, y));
		x = x + 2;
		panel.add(createTF(tour.getAltUp() + " m"), cc.xy(x, y));

		x = x + 2;
		panel.add(createBlackLabel(local.getBundleStr("infoBirth")), cc.xy(x, y));
		x = x + 2;
		panel.add(createTF(tour.getBikerBirthday()), cc.xy(x, y));

		x = 2;
		y = y + 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsDate")), cc.xy(x, y));
		x = x + 2;
		panel.add(createTF(tour.getStartDate() + " " + tour.getStartTime()), cc.xy(x, y));

		x = x + 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsHMdown")), cc.xy(x, y));
		x = x + 2;
		panel.add(createTF(tour.getAltDown() + " m"), cc.xy(x, y));

		x = x + 2;
		panel.add(createBlackLabel(local.getBundleStr("infoWeight")), cc.xy(x, y));
		x = x + 2;
		panel.add(createTF(tour.getBikerWeight() + " kg"), cc.xy(x, y));

		x = 2;
		y = y + 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsTimeAbs")), cc.xy(x, y));
		x = x + 2;
		panel.add(createTF(timeAbs + " hh:mm:ss"), cc.xy(x, y));

		x = x + 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsMaxHeight")), cc.xy(x, y));
		x = x + 2;
		panel.add(createTF(tour.getAltMax() + " m"), cc.xy(x, y));

		x = x + 2;
		panel.add(createBlackLabel(local.getBundleStr("infoClub")), cc.xy(x, y));
		x = x + 2;
		panel.add(createTF(tour.getBikerOrg()), cc.xy(x, y));

		x = 2;
		y = y + 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsTimeRel")), cc.xy(x, y));
		x = x + 2;
		panel.add(createTF(timeRel + " hh:mm:ss"), cc.xy(x, y));

		x = x + 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsMinHeight")), cc.xy(x, y));
		x = x + 2;
		panel.add(createTF(Integer.toString(tour.getAltMin()) + " m"), cc.xy(x, y));

		x = x + 2;
		panel.add(createBlackLabel(local.getBundleStr("infoEquip")), cc.xy(x, y));
		x = x + 2;
		panel.add(createTF(tour.getEquip()), cc.xy(x, y));

		x = 2;
		y = y + 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsTempMin")), cc.xy(x, y));
		x = x + 2;
		panel.add(createTF(Integer.toString(tour.getTempMin()) + " "
				+ local.getBundleStr("detailsTempUnit")), cc.xy(x, y));

		x = x + 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsTempMax")), cc.xy(x, y));
		x = x + 2;
		panel.add(createTF(Integer.toString(tour.getTempMax()) + " "
				+ local.getBundleStr("detailsTempUnit")), cc.xy(x, y));

		x = x + 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsTempAV")), cc.xy(x, y));
		x = x + 2;
		panel.add(createTF(Integer.toString(tour.getTempAvg()) + " "
				+ local.getBundleStr("detailsTempUnit")), cc.xy(x, y));

		x = 2;
		y = y + 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsAVS")), cc.xy(x, y));
		x = x + 2;
		// Average speed is cut to whole km/h by the int cast; the rise values use formatFloat's
		// two-decimal truncation.
		panel.add(createTF(Integer.toString((int) tour.getSpeedAvg()) + " km/h"), cc.xy(x, y));
		x = x + 2;
		panel.add(createBlackLabel(local.getBundleStr("infoAccMax")), cc.xy(x, y));
		x = x + 2;
		panel.add(createTF(formatFloat(tour.getRiseMax()) + " %"), cc.xy(x, y));
		x = x + 2;
		panel.add(createBlackLabel(local.getBundleStr("infoAccAV")), cc.xy(x, y));
		x = x + 2;
		panel.add(createTF(formatFloat(tour.getRiseAvg()) + " %"), cc.xy(x, y));

		TitledBorder noteBorder = new TitledBorder(
				new EtchedBorder(), local.getBundleStr("infoNote"));
		noteBorder.setTitleColor(Color.black);
		JPanel panel2 = new JPanel();
		panel2.setBorder(noteBorder);
		JTextArea note = new JTextArea(tour.getDesc(), 4, 60);
		note.setLineWrap(true);
		note.setWrapStyleWord(true);
		note.setBackground(panel2.getBackground());
		note.setFont(new Font(panel2.getFont().getFontName(), Font.PLAIN, 10));
		panel2.add(note);

		TitledBorder diaBorder = new TitledBorder(
				new EtchedBorder(), local.getBundleStr("infoDia"));
		diaBorder.setTitleColor(Color.black);
		JPanel panel3 = new JPanel();
		panel3.setBorder(diaBorder);
		panel3.setLayout(new GridLayout(2, 3));
		panel3.add(new JLabel(local.getBundleStr("infoHF") + " [bpm]:"));
		// Both sliders span 0 to 210 bpm and start from the shared labels, and HFListener mirrors
		// each slider into its label. The two sliders are independent, so nothing here keeps the
		// lower limit below the upper one.
		JSlider slFrom = new JSlider(JSlider.HORIZONTAL, 0, 210,
				Integer.parseInt(slFromLabel.getText()));
		JSlider slTo = new JSlider(JSlider.HORIZONTAL, 0, 210,
				Integer.parseInt(slToLabel.getText()));
		panel3.add(slFrom);
		panel3.add(slTo);
		HFListener fromList = new HFListener(
				slFromLabel, Integer.parseInt(slFromLabel.getText()));
		HFListener toList = new HFListener(
				slToLabel, Integer.parseInt(slToLabel.getText()));
		slFrom.addChangeListener(fromList);
		slTo.addChangeListener(toList);
		showHFarea.setToolTipText(local.getBundleStr("tooltipArea"));
		// The static check box is reused on every opening and synced to the toolbar's pulse-area
		// toggle.
		showHFarea.setSelected(jTBDiagramPulseArea.isSelected());
		panel3.add(showHFarea);
		panel3.add(slFromLabel);
		panel3.add(slToLabel);

		powerAV = createTF("0.0");
		powerGes = createTF("0");
		powerDST = createTF("0.0");
		powerTM = createTF("00:00:00");
		powerHM = createTF("0");
		powerAVS = createTF("0.0");

		FormLayout layout2 = new FormLayout(
				"1dlu, fill:default:grow, 3dlu, fill:default:grow, 10dlu, fill:default:grow,"
						+ " 3dlu, fill:default:grow, 2dlu",
						"1dlu, pref, 2dlu, pref, 2dlu, pref, 1dlu");

		TitledBorder powerBorder = new TitledBorder(
				new EtchedBorder(), local.getBundleStr("profil2D.titlepower"));
		powerBorder.setTitleColor(Color.black);
		JPanel panel4 = new JPanel();
		panel4.setLayout(layout2);
		panel4.setBorder(powerBorder);
		panel4.add(createBlackLabel(local.getBundleStr("DST")+" [km]:"), cc.xy(2, 2));
		panel4.add(powerDST, cc.xy(4, 2));
		panel4.add(createBlackLabel(local.getBundleStr("TM")+" [hh:mm:ss]:"), cc.xy(2, 4));
		panel4.add(powerTM, cc.xy(4, 4));
		panel4.add(createBlackLabel(local.getBundleStr("HM")+" [m]:"), cc.xy(2, 6));
		panel4.add(powerHM, cc.xy(4, 6));
		panel4.add(createBlackLabel(local.getBundleStr("AVS")+" [km/h]:"), cc.xy(6, 2));
		panel4.add(powerAVS, cc.xy(8, 2));
		String infoAccAV = local.getBundleStr("infoAccAV");
		// Drops the last character of the localized text before appending the unit.
		panel4.add(createBlackLabel(infoAccAV.substring(0, infoAccAV.length()-1)+" [%]:"), cc.xy(6, 4));
		panel4.add(powerAV, cc.xy(8, 4));
		panel4.add(createBlackLabel(local.getBundleStr("profil2D.power")+" ["+local.getBundleStr("Watt")+"]:"), cc.xy(6, 6));
		panel4.add(powerGes, cc.xy(8, 6));

		mainpanel.add(panel);

		JPanel panel5 = new JPanel();
		// The pulse section appears only when the maximum pulse exceeds 40 bpm and the cadence
		// section only above 10 rpm; otherwise an empty label is added in their place.
		if (tour.getPulseMax() > 40) {
			FormLayout layout3 = new FormLayout(
					// Label Feld		Label Feld
					"1dlu, fill:default:grow, 3dlu, fill:default:grow, 10dlu, fill:default:grow, "
							+ "3dlu, fill:default:grow, 2dlu",
							"1dlu, pref, 2dlu, pref, 1dlu");

			TitledBorder pulseBorder = new TitledBorder(
					new EtchedBorder(), local.getBundleStr("detailsPulse"));
			pulseBorder.setTitleColor(Color.black);
			panel5.setLayout(layout3);
			panel5.setBorder(pulseBorder);

			panel5.add(createBlackLabel(local.getBundleStr("infoHFmin")), cc.xy(2, 2));
			panel5.add(createTF(tour.getPulseMin() + " bpm"), cc.xy(4, 2));

			panel5.add(createBlackLabel(local.getBundleStr("infoHFmax")), cc.xy(6, 2));
			panel5.add(createTF(tour.getPulseMax() + " bpm"), cc.xy(8, 2));

			panel5.add(createBlackLabel(local.getBundleStr("infoHFAV")), cc.xy(2, 4));
			panel5.add(createTF(tour.getPulseAvg() + " bpm"), cc.xy(4, 4));

			panel5.add(createBlackLabel(local.getBundleStr("settings.UnitSettingsTab.RecHF")), cc.xy(6, 4));
			panel5.add(createTF(String.valueOf(tour.getRecoveryPulse(3)) + " bpm"), cc.xy(8, 4));

			mainpanel.add(panel5);

		} else {
			mainpanel.add(new JLabel(""));
		}

		JPanel panel6 = new JPanel();
		if (tour.getCadenceMax() > 10) {			// 10upm sind für ein Cadence schon gering
			FormLayout layout4 = new FormLayout(
					//6 Columns
					// Label Feld		Label Feld		Label Feld
					"1dlu, fill:default:grow, 3dlu, fill:default:grow, 10dlu, fill:default:grow, "
							+ "3dlu, fill:default:grow, 10dlu, fill:default:grow, 3dlu, fill:default:grow, 2dlu",
							//1 Row
							"1dlu, pref, 1dlu");

			TitledBorder cadenceBorder = new TitledBorder(
					new EtchedBorder(), local.getBundleStr("cadence"));
			cadenceBorder.setTitleColor(Color.black);
			panel6.setLayout(layout4);
			panel6.setBorder(cadenceBorder);

			int x1 = 2;
			int y1 = 2;

			panel6.add(createBlackLabel(local.getBundleStr("infoCCmin")), cc.xy(x1, y1));
			x1 = x1 + 2;
			panel6.add(createTF(tour.getCadenceMin() + " rpm"), cc.xy(x1, y1));

			x1 = x1 + 2;
			panel6.add(createBlackLabel(local.getBundleStr("infoCCmax")), cc.xy(x1, y1));
			x1 = x1 + 2;
			panel6.add(createTF(tour.getCadenceMax() + " rpm"), cc.xy(x1, y1));

			x1 = x1 + 2;
			panel6.add(createBlackLabel(local.getBundleStr("infoCCAV")), cc.xy(x1, y1));
			x1 = x1 + 2;
			panel6.add(createTF(tour.getCadenceAvg() + " rpm"), cc.xy(x1, y1));

			mainpanel.add(panel6);
		} else {
			mainpanel.add(new JLabel(""));
		}

		mainpanel.add(panel3);
		mainpanel.add(panel2);
		// Power figures need a distance; calculatePower runs only here, after the power fields
		// were created above.
		if (tour.getDist() > 0) {
			calculatePower();
			mainpanel.add(panel4);
		} else {
			mainpanel.add(new JLabel(""));
		}

		if (info != null)
			info.dispose();

		info = new JWindow();
		ImageIcon logo = new ImageIcon(local.getImageURL("bxp-logo-large"));
		info.setIconImage(logo.getImage());
		info.add(mainpanel);

		// Without a frame passed in, the panel's enclosing window is used for placement.
		Window frame = (this.frame != null) ? this.frame : SwingUtilities.getWindowAncestor(this);	// ohne Frame gebaut: das Fenster des Panels
		// The window is laid over the chart, with borderSize being frame width minus chart width.
		// E.g. a 1000x800 frame at (100,50) with a 980x600 chart gives borderSize 20, location
		// (110,225) and size 980x580.
		int borderSize = frame.getWidth()-jPanelTourDiagram.getWidth();
		info.setLocation(frame.getX() + 10,
						frame.getY() + (frame.getHeight()-jPanelTourDiagram.getHeight()) - 5 - borderSize);
		info.setSize(jPanelTourDiagram.getWidth() - 20 + borderSize,
					 jPanelTourDiagram.getHeight() - 20);

		// transparent display
		UIManager.setOpacity(info, settings.getOpacityOthers());

		info.setVisible(true);
		// Registered after display, this runs on every dispose, whether from closeInfo, resizeInfo
		// or a second Info click, and copies the label values and area flag into the fields, the
		// chart and the saved biker settings.
		info.addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosed(WindowEvent e){
				// Hf setzen, wenn das Fenster geschlossen wird
				hfMin = Integer.parseInt(slFromLabel.getText());
				hfMax = Integer.parseInt(slToLabel.getText());
				showHF = showHFarea.isSelected();
				jTBDiagramPulseArea.setSelected(showHF);
				jPanelTourDiagram.setPulseMin(hfMin);
				jPanelTourDiagram.setPulseMax(hfMax);
				jPanelTourDiagram.setShowHFarea(showHF);
				settings.setHfMax(hfMax);
				settings.setHfMin(hfMin);
				settings.setShowHF(showHF);
				settings.saveBiker();
			}
		});
	} //  Ende showInfos

	/** ------- berechnet die Schätzung der Leistung----- */
	private void calculatePower() {
		// Covers the chart's zoom range, cast to whole meters, with the whole tour distance as the
		// default when no chart exists. If the range is empty or reversed, every output field
		// shows its zero default.
		int fromDST = 0;
		int toDST = tour.getDistMeter();
		if (jPanelTourDiagram != null) {
			fromDST = (int) jPanelTourDiagram.getZoomStart();
			toDST = (int) jPanelTourDiagram.getZoomEnd();
		}

		double diffDST = 0.0;
		double diffHM = 0.0;
		int diffTM = 0;
		int lastAlt = -120;
		int lastTM = -1;
		int lastDst = fromDST;
		int altSum = 0;
		String avsStr = "0.0";
		String dstStr = "0.0";
		String tmStr = "00:00:00";
		String powStr = "0.0";
		String powAVStr = "0.0";

		if (fromDST < toDST) {
			// bestimmen der angegebenen Parameter
			diffDST = (double) toDST - fromDST;

			// All points are visited so that the last-point values follow every predecessor; only
			// points inside the range add to the sums, each measured against the point before it
			// even if that one lies outside.
			for (int i = 0; i < tour.getDataSet().size(); i++) {
				if (fromDST
						<= ((TrackPoint) tour.getDataSet().elementAt(i)).getDist()
						&& toDST
						>= ((TrackPoint) tour.getDataSet().elementAt(i)).getDist()) {
					if (i > 0) {
						// Höhenmeter
						int actAlt = ((TrackPoint) tour.getDataSet().elementAt(i)).getAlt();

						if (lastAlt == -120) {
							lastAlt = actAlt;
						} else {
							// Climbing accumulates in altSum while altitude stays level or rises;
							// on the first drop the run counts only if it reached the altitude
							// threshold, then it restarts. E.g. with threshold 5 a run of +3 m is
							// discarded and a run of +12 m is added.
							if (lastAlt <= actAlt) {
								altSum = altSum + (actAlt - lastAlt);
							} else {
								if (altSum >= settings.getAltThreshold()) // PeakFilterwert
									diffHM = diffHM + altSum;
								altSum = 0;
							}
						}
						// Zeit bestimmen - jede neue Zeit zählt dazu
						double diffDst = ((TrackPoint) tour.getDataSet()
								.elementAt(i)).getDist() - lastDst;  // Differenz berechnen

						// Moving time: the time step counts only if the point moved more than
						// DstOffs meters, so standing still is excluded. E.g. 1000 m at 300 s
						// followed by 1005 m at 305 s adds 5 s, while another sample at 1000 m
						// adds nothing.
						if (diffDst > DstOffs) {		// ab einem bestimmten Offset (in Meter)
							if (lastTM == -1) {			// erstmalig
								lastTM = ((TrackPoint) tour.getDataSet().elementAt(i)).getTime();
							} else {
								diffTM = diffTM + (((TrackPoint) tour.getDataSet()
										.elementAt(i)).getTime() - lastTM);
							}
						}
					} // End if ( i>0...
				} // End if  zeit-höhe

				lastAlt = ((TrackPoint) tour.getDataSet().elementAt(i)).getAlt();
				lastTM = ((TrackPoint) tour.getDataSet().elementAt(i)).getTime();
				lastDst = ((TrackPoint) tour.getDataSet().elementAt(i)).getDist();
			} // End for Schleife

			// A climb still running at the end of the range is counted here.
			if (altSum >= settings.getAltThreshold()) // PeakFilterwert		// am Schluss der Höhenmeter Zählung
				diffHM = diffHM + altSum;

			// Durchschnittsgeschwindigkeit
			float avs = ((float) diffDST / 1000F) / diffTM * 3600F;
			avsStr = formatFloat(avs);
			dstStr = formatFloat(((float) diffDST) / 1000F);
			tmStr = Utils.formatTmSec(diffTM);

			double weight = 0.0;
			// Total mass is the tour's bike mass if it lies strictly between 0 and 25 kg, else 10
			// kg, plus the rider weight from the settings if it lies strictly between 0 and 120
			// kg, else 80 kg; e.g. no bike mass and a 75 kg rider give 85 kg.
			if (tour.getBikeMass() > 0
				&& tour.getBikeMass() < 25) {
				weight = (double)tour.getBikeMass();
			} else {
				weight = WEIGHT_BIKE;
			}
			if (settings.getBikerWeight() > 0
				&& settings.getBikerWeight() < 120) {
				weight += settings.getBikerWeight();
			} else {
				weight += WEIGHT_RIDER;
			}

			// Berechnung Leistung
			double grad = diffHM / Math.sqrt(diffDST * diffDST - diffHM * diffHM);
			double mathAtan = Math.atan(grad);

			// Leistung
			double climbPower = (CM_BIKE_COEFF * G_CONST * weight	// in Watt
								* diffDST / diffTM * Math.sin(mathAtan));

			// Average gradient in percent, equal to 100 * diffHM / diffDST; 300 m over 10000 m
			// gives 3.0.
			double avsStg = 100.0 * diffHM / (diffDST / 1000.0) / 1000.0;
			powStr = formatFloat((float) climbPower);
			powAVStr = formatFloat((float) avsStg);
		}

		// Ausgabe
		powerDST.setText(dstStr);
		powerTM.setText(tmStr);
		// Climbed meters are shown in plain double form, e.g. 300.0, without formatFloat.
		powerHM.setText(String.valueOf(diffHM));
		powerAVS.setText(avsStr);
		powerGes.setText(powStr);
		powerAV.setText(powAVStr);
	}

	/**
	 * Same two-decimal truncation as formDouble, for floats, e.g. 3.14159f gives 3.14.
	 */
	private String formatFloat(float v) {
		String s = String.valueOf(v);
		int p = s.indexOf(".");
		if (p != -1 && p + 2 < s.length()) {
			s = s.substring(0, p + 3);
		}
		return s;
	}

	/**
	 * Plain 11 pt black label that keeps the default font family.
	 */
	public JLabel createBlackLabel(String text) {
		JLabel label = new JLabel(text);
		label.setForeground(Color.black);
		label.setFont(new Font(label.getFont().getFontName(), Font.PLAIN, 11));
		return label;
	}

	/**
	 * Read-only 120x20 field with 10 pt black text, used for every value in the statistics window.
	 */
	public JTextField createTF(String text) {
		JTextField tf = new JTextField(text);
		tf.setForeground(Color.black);
		tf.setFont(new Font(tf.getFont().getFontName(), Font.PLAIN, 10));
		tf.setEditable(false);
		tf.setPreferredSize(new Dimension(120, 20));
		return tf;
	}

	/**
	 * Public way for the owner to close the statistics window, which also commits its heart-rate
	 * settings.
	 */
	public void close() {
		closeInfo();
	}

	/**
	 * Mirrors a heart-rate slider's value into one of the shared labels, whose text is read back
	 * when the window closes.
	 */
	class HFListener implements ChangeListener {
		// hier in var soll das Label platziert werden, dessen Wert geändert werden soll
		JLabel label;
		int start;

		/**----------Konstruktor---------------*/
		public HFListener(JLabel l, int argVal) {
			this.label = l;
			this.start = argVal;
		}

		/**-------
		 * Implementierung der Methode stateChanged, aus dem ChangeListener --------------------
		 */
		public void stateChanged(ChangeEvent e) {
			JSlider s = (JSlider) e.getSource();
			// Wert des Labels wird auf den Wert des Sliders gesetzt
			label.setText(String.valueOf(s.getValue()));
			label.updateUI();
		}
	}

	/**
	 * Its range is set in jbInit to meters or seconds, matching the chart axis.
	 */
	public JScrollBar getjSBTourChart() {
		return jSBTourChart;
	}

	/**
	 * Comparison offset slider with a range of -1000 to 1000, disabled until a comparison tour is
	 * accepted.
	 */
	public JSlider getjSCmpTour() {
		return jSCmpTour;
	}

	public JToggleButton getjTBDiagramPulseArea() {
		return jTBDiagramPulseArea;
	}

	public JPanel getjPanelDiagramButtons() {
		return jPanelDiagramButtons;
	}

	public JToggleButton getjTBDiagramMarks() {
		return jTBDiagramMarks;
	}

	/**
	 * Only reassigns the field; the button shown in the toolbar keeps its place and its listener.
	 */
	public void setjTBDiagramMarks(JToggleButton jTBDiagramMarks) {
		this.jTBDiagramMarks = jTBDiagramMarks;
	}

	public TourChart getjPanelTourDiagram() {
		return jPanelTourDiagram;
	}
}
