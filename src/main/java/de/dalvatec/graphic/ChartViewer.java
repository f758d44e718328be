package de.dalvatec.graphic;

import de.dalvatec.cdm.CdmTourEdit;
import de.dalvatec.core.DalvaTec;
import de.dalvatec.event.AppClosing;
import de.dalvatec.event.AppListener;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.ui.WindowClosingOnEsc;
import de.dalvatec.util.OperatingSystem;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Locale;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

//***********************************************************************************
//
// Class ChartViewer shows the graphic of a bXp tour
//
//***********************************************************************************
public class ChartViewer extends JFrame implements AppClosing, WindowClosingOnEsc {
	private static final long serialVersionUID = 2861439801334656055L;
	private Tour              tour;
	private Tour              cmpTour;
	private boolean						extraButtons = false;
  private JButton           jBDiagramEdit       = new JButton();
  private JButton           jBDiagramExit       = new JButton();
  private ImageIcon         pgmLogo;
  private static Localizer  local;
  private static Settings		settings;
  private static Locale			loc;
  private boolean           closed = true;
  private AppListener       listener = null;
  private static Logger     logger = Logger.getLogger( ChartViewer.class.getName() );
  private TourPanel     		jTourPanel;

  /**
   * Constructor for the ChartViewer of an already loaded tour.
   * @param tour - tour with all measured values
   * @param extraButtons - show the edit and exit buttons
   */
  public ChartViewer( Tour tour, boolean extraButtons ) throws Exception {
    this.tour = tour;
    this.extraButtons = extraButtons;
    jbInit();
  }
  /**
   * Constructor importing the file for the ChartViewer window.
   * @param name - file which will be imported via the plugin filter
   * @param extraButtons - show the edit and exit buttons
   */
  public ChartViewer( String name, boolean extraButtons ) throws Exception {
    ImportTours tur = new ImportTours();

    setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
    tour = tur.getTourFromImportFilter( this, name );
    setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
    this.extraButtons = extraButtons;
    jbInit();
  }
  /**
   * Constructor importing the files for the ChartViewer window.
   * The second tour is set as the tour to compare with.
   * @param name - file which will be imported via the plugin filter
   * @param cmpName - file of the compare tour which will be imported via the plugin filter
   * @param extraButtons - show the edit and exit buttons
   */
  public ChartViewer( String name, String cmpName, boolean extraButtons ) throws Exception{
    ImportTours tur = new ImportTours();

    setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
    tour = tur.getTourFromImportFilter( this, name );
    cmpTour = tur.getTourFromImportFilter( this, cmpName );
    setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
    this.extraButtons = extraButtons;
    jbInit();
    jTourPanel.setCmpTour( cmpTour );
  }
  /**
   *  Load the UI of the application and set all values.
   */
  private void jbInit() throws Exception {
    closed = false;
		settings = DalvaTec.getSettings();
    local = Settings.getLocal();
    loc = new Locale( settings.getUserLanguage() );
    URL urlPgmLogo = ( OperatingSystem.isWindows() ? local.getImageURL( "bxp-logo-large" ) :
                                                     local.getImageURL( "bxp-logo-small" ));
    pgmLogo = new ImageIcon( urlPgmLogo );
    jTourPanel = new TourPanel( tour, this );

    if( extraButtons ) {
    	jBDiagramEdit.addActionListener( new ActionListener() {
    		public void actionPerformed( ActionEvent actionEvent ) {
    			try {
    				CdmTourEdit cdmTE = new CdmTourEdit( tour, ChartViewer.this );
    				cdmTE.setListener( DalvaTec.getInstance() );
    			} catch( Exception ex ){
    				System.err.println( "Exception in bXp Tour Edit: " + ex );
    				ex.printStackTrace();
    				return;
    			}
    			close();
    		}
    	});
    	jBDiagramEdit.setToolTipText( local.getBundleStr( "cte.Tour.DiagramToolTipEdit" ) );
    	jBDiagramEdit.setName( "Edit" );
    	jBDiagramEdit.setIcon( new ImageIcon( local.getImageURL( "edit-profile-small" ) ) );

    	jTourPanel.getjPanelDiagramButtons().add( new JLabel( " " ) );
    	jBDiagramExit.addActionListener( new ActionListener() {
    		public void actionPerformed( ActionEvent actionEvent ) {
    			close();
    		}
    	});
    	jBDiagramExit.setToolTipText( local.getBundleStr( "cte.Tour.DiagramToolTipExit" ) );
    	jBDiagramExit.setName( "Exit" );
    	jBDiagramExit.setIcon( new ImageIcon( local.getImageURL( "application-exit-small" ) ) );
    	jTourPanel.getjPanelDiagramButtons().add( new JLabel( " " ) );
    	jTourPanel.getjPanelDiagramButtons().add( jBDiagramEdit );
    	jTourPanel.getjPanelDiagramButtons().add( jBDiagramExit );
    }

    // register componaent at UIUtils to close the frame with ESC we also want to stop the user from closing the frame
    // in a native way ( e.g. unix alt-f4 )
    UIUtils.registerForClosing( this );
    
    this.setSize( settings.getProfileSize() );
    this.setLocation( settings.getProfileLocation() );
    this.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
    this.setName( local.getBundleStr( "chartViewer" ) );
    this.setIconImage( pgmLogo.getImage() );
    this.setState( Frame.NORMAL );
    this.setTitle( local.getBundleStr( "Title" ) + " - " + Settings.getBxpVersion().toString() +
                   " - " + tour.getName() + " " + tour.getStartDate( loc ) + " " + tour.getStartTime( loc ) );
    this.addWindowListener( new java.awt.event.WindowAdapter(){
      public void windowClosing ( WindowEvent e ) { close(); }
      public void windowClosed  ( WindowEvent e ) { close(); }
      public void windowDeactivated( WindowEvent e ) {if( jTourPanel != null ) jTourPanel.close(); }
      public void windowIconified( WindowEvent e ) {if( jTourPanel != null ) jTourPanel.close(); }
    });
    this.getContentPane().add( jTourPanel );
    SwingUtilities.updateComponentTreeUI( this );
    setVisible( true );
  }
  public TourPanel getJTourPanel() {
  	return jTourPanel;
  }
  /**
  * Close frame.
  */
  public void close() {
  	if( listener != null )
  		listener.removeAppListener( this );
    externalclose();
  }
  /**
   * External close frame.
   */
  public void externalclose() {
    settings.setProfileSize( getSize() );
    settings.setProfileLocation( getLocation() );

    if( !closed ) {
      dispose();
      closed = true;
    }
    if( jTourPanel != null )
      jTourPanel.close();
  }
  /**
   * Application is closing.
   */
  public void appClosing() {
    externalclose();
  }
  /**
   * Set Listener.
   */
  public void setListener( AppListener l ){
      listener = l;
      listener.addAppListener( this );
  }
}
