/*
 * Shows a dialog for web server access settings and runs a background exchange with that server of
 * tour logbook data, maintenance data, GPS track files and tour profile files. syncTours must run
 * first: it creates the input fields, icons and buttons that the other methods read. Each button
 * calls syncData, which writes the edited fields back to Settings and starts an HTTPDeviceThread
 * for one mode. The worker runs up to eight numbered parts in a fixed order, each gated by the
 * mode and by a shared isError flag. Progress goes to the dialog labels and to the shared
 * protString log. done() re-enables the buttons and has the model save and refresh.
 */
package de.dalvatec.web;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.datamodel.TourLogsData;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.event.BxpCdmEvent;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.gpsviewer.GPSEdgeDevice;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.ui.InfoBox;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIManager;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Synchronizes tours, maintenance data, tracks and profiles with a web server
 *
 */
public class HTTPDevice {

		/**
		 * Mode values passed to HTTPDeviceThread select which parts of doInBackground run. SYNC
		 * runs all eight parts, DOWNLOAD runs Parts 1, 2, 5 and 7, and UPLOAD runs only Parts 3
		 * and 4.
		 */
		private final int MODE_SYNC=0;
		private final int MODE_DOWNLOAD=1;
		private final int MODE_UPLOAD=2;
    /**
     * Passed on unchanged to the GPSEdgeDevice that Part 5 builds to collect track file names.
     */
    private boolean touchOptimized = false;

		private Localizer local;
    private Settings settings;
    /**
     * One instance serves every run started from this object and makes every request of a run.
     */
    private HTTPService httpService = new HTTPService();

    //
    // Constants
    private final String FilebodyTag = "datei";    
    /**
     * Multipart form field names; createFileEntry sends the file under FilebodyTag, the
     * credentials under the next two, and DirTag only when a subdirectory is known.
     */
    private final String UsernameTag = "username";
    private final String PasswordTag = "password"; 
    private final String DirTag = "dir"; 
	  
    // UI-Elements    
    private JComponent parent;
    /**
     * Set by syncTours and reset to null when the dialog is aborted or closed.
     */
    private JDialog window=null;
    /**
     * Holds the 33-pixel placeholder while idle and the process icon while a run is active. done()
     * puts the placeholder back.
     */
    private JLabel label = new JLabel();
    private JButton activate = new JButton();
    private JButton download = new JButton();
    private JButton upload = new JButton();
    private TourLogsDataModel model;
    /**
     * Kept from syncTours and handed to each worker, which uses it only to build the GPSEdgeDevice
     * in Part 5.
     */
    private String syncGPSAction;

    private Icon empty16   = new EmptyIcon16();
    private Icon empty33   = new EmptyIcon33();

    private Icon process = null;
    private Icon fail = null;
    private Icon ok = null;    

		private JTextField domain;
		private InputField username;
    private JPasswordField password;
		private InputField uploadScript;
		private InputField downloadScript;
		private InputField toursname;
    /**
     * The same file name is used to download maintenance data in Part 2 and to upload it in Part
     * 4, always inside the data directory.
     */
    private String maintenanceName="maintenance_export.dat";
    
    private JLabel jobtitle;
    private JLabel subtitle;
    private JLabel status;
    private JTextArea protokoll;

    /**
     * Log of the current run. It is replaced at the start of each doInBackground, appended to by
     * setTitle, setStep and addMess, and also handed to the HTTPService calls. It is copied into
     * protokoll only at the start and the end of a run.
     */
    private StringBuffer protString; 
    
    /**
     * Only stores its arguments. No UI is built until syncTours is called.
     */
    public HTTPDevice(Localizer local, Settings settings, JComponent parent, boolean touchOptimized) {
        this.settings = settings;
        this.local = local;
        this.parent=parent;
        this.touchOptimized = touchOptimized;
    }
    
		/**
		 * Builds and shows a new dialog on each call, with the fields prefilled from Settings. It
		 * keeps the model and GPS action for later runs and replaces the field and window
		 * references held by this object.
		 */
		public void syncTours(TourLogsDataModel argModel, String argSyncGPSAction) {
        model          = argModel;
        syncGPSAction  = argSyncGPSAction;

        domain = new JTextField(settings.getWebDomain());
        username = new InputField(settings.getWebUsername());
        password = new JPasswordField(settings.getWebPassword());
        uploadScript = new InputField(settings.getWebUploadScript());
        downloadScript = new InputField(settings.getWebDownloadScript());
        toursname = new InputField(settings.getWebToursname());
        domain.setPreferredSize(new Dimension(260, 24));
       
        
        CellConstraints cc = new CellConstraints();
        // Columns 2, 4, 6 and 8 are growing fill columns that hold labels and inputs, with fixed
        // gaps between them. The even pref rows hold the form lines. Row 11 (35dlu) takes the
        // activity icon, row 16 (70dlu) the log area, and row 18 the buttons.
        FormLayout layout = new FormLayout(
                "10dlu, fill:default:grow, 3dlu, fill:default:grow, 10dlu, fill:default:grow, 3dlu, fill:default:grow, 14dlu",
                "10dlu, pref, 10dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 35dlu, 10dlu, 3dlu, 10dlu, 3dlu, 70dlu, 10dlu, pref, 10dlu");

        JPanel mainpanel = new JPanel();
        mainpanel.setLayout(layout);
        
        JLabel title = new JLabel(local.getBundleStr("syncWebLabel"));
        title.setFont(new Font(title.getFont().getFontName(),Font.BOLD,18));
        mainpanel.add(title, cc.xyw(2, 2, 3));

        mainpanel.add(Utils.createLabel(local.getBundleStr("web.webserver"), Color.black), cc.xy(2, 4));
        mainpanel.add(domain, cc.xy(4, 4));
        mainpanel.add(Utils.createLabel(local.getBundleStr("web.upload"), Color.black), cc.xy(2, 6));
        mainpanel.add(uploadScript, cc.xy(4, 6));
        mainpanel.add(Utils.createLabel(local.getBundleStr("web.download"), Color.black), cc.xy(2, 8));
        mainpanel.add(downloadScript, cc.xy(4, 8));
        mainpanel.add(Utils.createLabel(local.getBundleStr("web.exportfile"), Color.black), cc.xy(2, 10));
        mainpanel.add(toursname, cc.xy(4, 10));
       
        JLabel auth = new JLabel(local.getBundleStr("web.auth"));
        auth.setFont(new Font(title.getFont().getFontName(),Font.BOLD,12));
        mainpanel.add(auth, cc.xyw(6, 4, 3));
        
        mainpanel.add(Utils.createLabel(local.getBundleStr("web.user"), Color.black), cc.xy(6, 6));
        mainpanel.add(username, cc.xy(8, 6));
        mainpanel.add(Utils.createLabel(local.getBundleStr("web.password"), Color.black), cc.xy(6, 8));
        mainpanel.add(password, cc.xy(8, 8));
  
        //
        // Preload Icons
        process = new ImageIcon(local.getImageURL("process-small"));
        // These three icons are loaded here, so the worker can show them only after syncTours has
        // run.
        fail    = new ImageIcon(local.getImageURL("warning-small"));
        ok      = new ImageIcon(local.getImageURL("save-file-small"));
        label.setIcon(empty33);

        //
        // Start Dialog to transfer
        window = new JDialog();
        ImageIcon logo = new ImageIcon(local.getImageURL("bxp-logo-large"));
        window.setIconImage(logo.getImage());

        // Abort only closes the dialog. A worker already started keeps running and still updates
        // the detached components.
        JButton abort = new JButton(local.getBundleStr("gps.abort"));
        abort.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                window.dispose();
                window=null;
            }
        });
        
        // New buttons replace the ones created in the field initializers, so the listeners and the
        // layout refer to these instances.
        activate = new JButton("Sync");
        download = new JButton("Download");
        upload = new JButton("Upload");
        activate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Each button disables itself at once. syncData then disables all three until
                // done() re-enables them.
                activate.setEnabled(false);
                syncData(MODE_SYNC);
            }
        });
        
        download.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                download.setEnabled(false);
                syncData(MODE_DOWNLOAD);
            }
        });

        upload.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                upload.setEnabled(false);
                syncData(MODE_UPLOAD);
            }
        });
        
        jobtitle = new JLabel();
        jobtitle.setFont(new Font(title.getFont().getFontName(),Font.BOLD,12));
        subtitle = new JLabel();
        protokoll = new JTextArea(5,20);
        protokoll.setEditable(false);
        status = new JLabel();
        JScrollPane scrollpane = new JScrollPane(protokoll);
        
        mainpanel.add(jobtitle, cc.xyw(2, 12, 6));
        mainpanel.add(status, cc.xy(8, 12));
        mainpanel.add(subtitle, cc.xyw(2, 14, 6));
        mainpanel.add(scrollpane, cc.xyw(2, 16, 7));
        
        
        mainpanel.add(label, cc.xy(8, 11));
        mainpanel.add(activate, cc.xy(2, 18));
        mainpanel.add(abort, cc.xy(4, 18));
        mainpanel.add(upload, cc.xy(6, 18));
        mainpanel.add(download, cc.xy(8, 18));
        // Window opacity follows the system setting before the dialog is shown.
        UIManager.setOpacity(window, settings.getOpacitySystem());
        window.add(mainpanel);
        window.setTitle(local.getBundleStr("syncWebLabel"));
        window.pack();
        // Places the dialog at an offset of 50 by 100 from the parent component's position.
        window.setLocation( parent.getX() + 50, parent.getY() + 100);
        window.setVisible(true);
        // Closing from the window frame only clears the reference, the same as the abort button
        // does after dispose.
        window.addWindowListener(new WindowAdapter(){
               public void windowClosing(WindowEvent e){
                  window=null;
               }
        });
    }

  
    /**
     * Runs on the event thread when a button is pressed. It shows the busy icon, blocks all three
     * buttons, stores the current field values in Settings, then starts one worker in the given
     * mode.
     */
    private void syncData(int mode) {

        label.setIcon(process);
        activate.setEnabled(false);
        download.setEnabled(false);
        upload.setEnabled(false);
        
			  // save changes
			  String domainstr=domain.getText();
			  // Ensures the server address ends with a slash, because every URL in doInBackground
			  // is built by plain concatenation. For example, "srv" becomes "srv/" and "srv/" is
			  // unchanged. An empty address stays empty.
			  if(domainstr.length()>0 && domainstr.charAt(domainstr.length()-1)!='/') {
			      domainstr=domainstr+"/";
	  		  domain.setText(domainstr);
			  }
			  
        // Reads the field back after normalising it, so the stored domain includes the appended
        // slash.
        settings.setWebDomain(domain.getText());
        settings.setWebUsername(username.getText());
        // The password is stored as a String built from the password field's characters.
        settings.setWebPassword(new String(password.getPassword()));
        settings.setWebUploadScript(uploadScript.getText());
        settings.setWebDownloadScript(downloadScript.getText());
        settings.setWebToursname(toursname.getText());
        settings.saveWebAccesss();
			  
        // act.
        new HTTPDeviceThread(model, syncGPSAction,mode).execute();
        
     }

    /**
     * SwingWorker whose doInBackground runs the whole exchange away from the event thread. Swing
     * calls done() after it returns. It reads the dialog fields and the outer object's shared
     * state directly, so the dialog must have been built by syncTours first.
     */
    class HTTPDeviceThread extends SwingWorker {

    		TourLogsDataModel model;
    		String syncGPSAction;
    		/**
    		 * Holds one of the outer MODE_ constants and fixes which parts of doInBackground run.
    		 */
    		int mode=0;
            
        public HTTPDeviceThread(TourLogsDataModel model,String syncGPSAction,int mode) {
        		this.model          = model;
        		this.syncGPSAction  = syncGPSAction;
            this.mode=mode;
        }


        /**
         * Starts a new section: it adds the text to the log with a blank line before and after,
         * shows it as the job title, and clears the step line. At trace level 2 or higher it also
         * echoes the text to standard output.
         */
        private void setTitle(String text) {

        	  protString.append("\n");
          	protString.append(text);
        	  protString.append("\n");

        	  jobtitle.setText(text);
            subtitle.setText("");
            
            if(settings.getTraceLevel()>=2)System.out.println("P_TITLE: "+text);
        }
        
        /**
         * Adds one line to the log and shows it as the current step under the job title.
         */
        private void setStep(String text) {

	          	protString.append(text);
	        	  protString.append("\n");

	        	  subtitle.setText(text);
	            
	            if(settings.getTraceLevel()>=2)System.out.println("P_STEP: "+text);
	        }

        /**
         * Writes only to the log (and to standard output at trace level 2 or higher), without
         * touching any label.
         */
        private void addMess(String text) {
	          	protString.append(text);
	        	  protString.append("\n");
	            
	            if(settings.getTraceLevel()>=2)System.out.println("P_MESS: "+text);
	        }
        
        /**
         * Runs Parts 1 to 8 in order. Every part after Part 1 runs only while isError is false, so
         * a part that ends with isError set skips all later ones. It always returns null, and the
         * info box at the end is shown whatever the outcome.
         */
        @Override
        protected Object doInBackground() {
        	
        	// Adress to POST Uploads
        	String uploadAddress=domain.getText()+uploadScript.getText();
        	// Adress to get List of Tracks (the script without the query the default setting carries)
        	String listScript=downloadScript.getText().split("\\?")[0];
        	// Removes any query from the download script and adds the type and user parameters.
        	// For example, domain "D/", script "list.php?a=1" and user "U" give
        	// "D/list.php?type=Tracks&username=U". The profile list URL below differs only in its
        	// type value.
        	String tracklist=domain.getText()+listScript+"?type=Tracks&username="+username.getText();
        	// Adress to get List of Profiles
        	String profilelist=domain.getText()+listScript+"?type=Profile&username="+username.getText();
        	// Adress to get Export Data
        	String exportAddress=domain.getText()+username.getText();
        		
        	// --- IMPORT Daten
        	TourLogsData.ImportResult result=null;
        	
        	// A new log buffer per run, so earlier runs' text is dropped from the log area.
        	protString=new StringBuffer("+++++ START Sync ++++\n");
          status.setIcon(empty16);
        	protokoll.setText(protString.toString());
        	boolean isError=false;
      	
	   	   
      	// Dummy action to create logfile
      	httpService.execute(domain.getText()+"logfile.php");
      	addMess("EXECUTE "+ domain.getText()+"logfile.php: ");
      	
      	// Part 1: Get ToursExport-File
      	 if(mode==MODE_SYNC || mode==MODE_DOWNLOAD){
      		 
      		setTitle(local.getBundleStr("web.step1a"));
      		addMess("+++++ SYNC: get export.dat from URL: "+exportAddress);
      		
      		addMess("GET "+toursname.getText());
 	  		
      		// A true result is treated as failure throughout this method. On success the file is
      		// read from the data directory under the same name.
      		isError=httpService.copyFromURL(
 	  					exportAddress, 
 	  					settings.getDataDirectory(), 
 	  					toursname.getText(),
 	  					protString);
 	  			if(isError){
 	  				setStep(local.getBundleStr("web.okmessage3"));
 	  				status.setIcon(fail);
 	  			}
 	  			else {
 	  				// In UPLOAD mode this part is skipped and result stays null, which Part 3
 	  				// treats as "upload needed".
 	  				result = model.importOwnFormat(settings.getDataDirectory()+File.separator+toursname.getText(), false);
 	  				status.setIcon(ok);
 	  			// A null import result still counts as success for gating. Only the step text
 	  			// differs.
 	  			if(result!=null)setStep(""+result.numImp+" "+local.getBundleStr("noticeNew1")+
 	              	                " ("+result.numIgn+" "+local.getBundleStr("noticeNew2")+").");
 	  			else setStep(local.getBundleStr("web.okmessage4"));
 	  			}
      	}

 	  	// Part 2: Get Maintenance File
      	if(!isError && (mode==MODE_SYNC || mode==MODE_DOWNLOAD)){
      		
      		setTitle(local.getBundleStr("web.step1b"));
      		addMess("+++++ SYNC: get maintenance.dat from URL: "+exportAddress);
      		
      		addMess("GET "+maintenanceName);
      		
 	  		// Runs only when Part 1 succeeded or did not run. On success the local maintenance
 	  		// data is merged from the downloaded file.
 	  		isError=httpService.copyFromURL(
 	  					exportAddress, 
 	  					settings.getDataDirectory(), 
 	  					maintenanceName,
 	  					protString);
   
      		if(!isError){
 	  			setStep(local.getBundleStr("web.okmessage5"));
 	  			status.setIcon(ok);
 	  		
 	  			addMess("syncMaintenanceFiles");
 	  			model.syncMaintenanceFiles(settings.getDataDirectory()+File.separator+maintenanceName);
 	  		}
 	  		else {
 	  			setStep(local.getBundleStr("web.failmessage3"));
 	  			status.setIcon(fail);
 	  		}
      	}
      	 
    		//---- TRACKS --------------------------------
        
        String gpsbackup=settings.getDataDirectory()+File.separator+settings.getGpsbackupdir();
        // Import directory for downloaded tracks: a fixed subfolder path under the configured GPS
        // PC drive.
        String gpsimpdrive=settings.getGpspcdrive()+File.separator+"Garmin"+File.separator+"History";
        
        // Part 3: Post ToursExport-File to server
        if(!isError &&(mode==MODE_SYNC || mode==MODE_UPLOAD)){
        	
        	setTitle(local.getBundleStr("web.step2a"));
        	addMess("+++++ SYNC Tours: upload export.dat to URL: "+uploadAddress);
        	
        	// Skips the upload when every tour in the model was either imported or ignored by Part
        	// 1. For example, 3 imported plus 7 ignored with 10 tours in total means nothing is
        	// new. A null result, as in UPLOAD mode, always leads to the upload.
        	if(result!=null && (result.numIgn+result.numImp)==model.getTotalNumTours()){ // no new imports!
      	  	setStep(local.getBundleStr("web.okmessage4"));
      	    status.setIcon(ok);
      	  } else {
      	  	// --- write to toursFile
      	  	addMess("POST "+toursname.getText());
      	  	// Writes the whole logbook to the export file first, so the posted file reflects the
      	  	// current model.
      	  	model.saveAllEntries(settings.getDataDirectory()+File.separator+toursname.getText());

      	  	// --- post toursFile to server
        	
      	  	MultipartEntity reqEntity1=createFileEntry(settings.getDataDirectory()+File.separator+toursname.getText(),null);
        	
      			if(reqEntity1!=null){   		   				
        				
        			// sendFileToURL follows the same convention as copyFromURL: true means the
        			// post failed.
        			if(httpService.sendFileToURL(uploadAddress, reqEntity1, protString)){
        				setStep(local.getBundleStr("web.failmessage3"));
        	    	status.setIcon(fail);
        	    	isError=true;
        			} else {
        				 setStep("HTTP/1.1 200 OK");
        	 			 status.setIcon(ok);
        			}
      			} else {
        			setStep(local.getBundleStr("web.failmessage3"));
        	  	status.setIcon(fail);
        	  	isError=true;
        		} 
        	  	  					
      	  }
        }
        
        // Part 4: Post Maintenance Files to server
        if(!isError &&(mode==MODE_SYNC || mode==MODE_UPLOAD)){
        	
        	setTitle(local.getBundleStr("web.step2b"));
        	addMess("+++++ SYNC Maintenance: upload maintenance.dat to URL: "+uploadAddress);
        
      		addMess("POST "+maintenanceName);
        	
        	String main_expfile=settings.getDataDirectory()+File.separator+maintenanceName; 
         
         // --- write to maintenance File
      	 model.saveMaintenanceEntries(main_expfile);
      	 
       // --- post maintenance File to server
      	 	 	
      	 			MultipartEntity reqEntityM=createFileEntry(main_expfile,null);
        				
        			if(reqEntityM!=null){
        					// addMess records the upload target and the local file path in the
        					// log.
        					addMess("XXX send "+uploadAddress+" "+main_expfile);
        				if(httpService.sendFileToURL(uploadAddress, reqEntityM, protString)){
      			  		addMess("+++ ERROR +++ post file: "+maintenanceName);  			  		
      			  		isError=true;
      			  	}
      			  } else {
      			  	isError=true;
      			  }      	 
      		  
      		  if(!isError){
      			  setStep(maintenanceName+" "+local.getBundleStr("web.okmessage6"));
      			  status.setIcon(ok);

      			  // Pruefe ob Updatestand OK
      	 			model.syncMaintenanceFiles(main_expfile);
      		  } 
      		  else {
      			  setStep(local.getBundleStr("web.failmessage3"));
      			  status.setIcon(fail);
      		  }
        }
        
        	// Track parts need both the GPS PC drive and the backup directory to be set. If either
        	// is null or empty, Part 5 only logs a skip.
        	boolean trackframework=true;
        	if(settings.getGpspcdrive()==null || settings.getGpspcdrive().length()<=0 || 
        				settings.getGpsbackupdir()==null || settings.getGpsbackupdir().length()<=0)trackframework=false;
        	
        	// Filled in Part 5 and then reduced to the backup files the server did not list. Part
        	// 6 uploads what is left. If Part 5 did not fill it, Part 6 finds it empty and uploads
        	// nothing.
        	Vector<String> localFiles=new Vector<String>();  
        		int transfer2count=0;
        		int transfer3count=0;
        		int transfer4count=0;
        		int transfer5count=0;
        	
        	 // Part 5: Get Tracks from server
        	 if(!isError &&(mode==MODE_SYNC || mode==MODE_DOWNLOAD)){
           			
                	setTitle(local.getBundleStr("web.step3"));
                
               	  if(trackframework){
               		  
                 	File importdir=new File(gpsimpdrive);
              	  File backupdir=new File(gpsbackup);
              	  
               	  // Both directories must already exist. Otherwise only their existence flags are
               	  // logged and the part ends without changing isError.
               	  if(importdir.exists() && backupdir.exists()){
               		  
               		  addMess("+++++ SYNC Tracks: gettracklist by "+tracklist);
               		
               		  // Each key of the returned map is taken as a remote file name. The values
               		  // are not used.
               		  Map remotefiles=httpService.readFromURL(tracklist);
               		  localFiles=getLocalFiles(gpsbackup);

               		  int z=0;
               		  // At trace level 2 or higher, logs every remote and local name before
               		  // matching. z is reused as the counter for both lists.
               		  if(settings.getTraceLevel()>=2){
               		  Iterator i0 = remotefiles.entrySet().iterator();
                      while (i0.hasNext()) {
                          Map.Entry e = (Map.Entry)i0.next();
                          addMess("Remote File "+z+++": "+e.getKey().toString());
                          }
                      for(z=0;z<localFiles.size();z++) addMess("Local File "+z+": "+localFiles.elementAt(z));
               		  }
               		  
               		  Iterator i = remotefiles.entrySet().iterator();
                      while (i.hasNext()) {
                          Map.Entry e = (Map.Entry)i.next();
                          
                          if(settings.getTraceLevel()>=2)addMess("Check File: "+e.getKey().toString());
               			  boolean found=false;
               			  
               			  for(int i1=0;i1<localFiles.size();i1++){
               				  // A remote name counts as present when it appears anywhere inside a
               				  // local canonical path. The matched local entry is removed, so each
               				  // local file satisfies at most one remote name.
               				  if(localFiles.elementAt(i1).indexOf(e.getKey().toString())>=0){
               					  if(settings.getTraceLevel()>=2)addMess("- file available!");
               					  localFiles.removeElementAt(i1);
               					  found=true;
               					  break;
               				  }
               			  }
               			  
               			  // Remote names that are not present locally are downloaded only if they
               			  // resolve inside the import directory. Any other name is logged and
               			  // skipped.
               			  if(!found && !isInsideDirectory(gpsimpdrive, e.getKey().toString())){
               				  addMess("SKIP: "+e.getKey().toString());
               				  continue;
               			  }
               			  
               			  // Check if file alredy exists
               			  if(!found){

                    	  // lastIndexOf returns -1 when there is no separator, so substring(0)
                    	  // shows the whole name.
                    	  int pos=e.getKey().toString().lastIndexOf(File.separator);
                       	setStep(e.getKey().toString().substring(pos+1));
            		  		
                       	addMess("GET "+e.getKey().toString());
                       	// The loop does not stop on a failed download. isError afterwards reflects
                       	// the last file fetched, and transfer2count counts attempts, not
                       	// successes.
                       	isError=httpService.copyFromURL(
               				exportAddress, 
               				gpsimpdrive, 
               				e.getKey().toString(),
               				protString);
            		  		transfer2count++;
            		  		if(isError){
      		  					addMess("syncTours #4: failed for file: "+e.getKey().toString());
            		  			status.setIcon(fail);
            		  			setStep(local.getBundleStr("web.failmessage3"));
            		  		}
               			  }
                        }
                      
                      if(!isError){
   	  					// After the downloads, the GPS helper supplies the file names that the
   	  					// model imports as tracks.
   	  					GPSEdgeDevice gpsAction=new GPSEdgeDevice(syncGPSAction,"",local,settings,null,null,null,touchOptimized);
   	  					model.importTracks(gpsAction.getFilenames(true));
               
   	  					if(transfer2count==0)	setStep(local.getBundleStr("web.okmessage1"));
   	  					else setStep(local.getBundleStr("web.okmessage2")+String.valueOf(transfer2count));
   	  					// Repeats Part 1's import counts in the log, this time adding the updated
   	  					// count.
   	  					if(result!=null){
   	  					StringBuffer resultmessage=new StringBuffer();
   	  					resultmessage.append(result.numImp);
   	  					resultmessage.append(" ");
   	  					resultmessage.append(local.getBundleStr("noticeNew1"));
   	  					resultmessage.append("  (");
   	  					resultmessage.append(result.numIgn);
   	  					resultmessage.append(" ");
   	  					resultmessage.append(local.getBundleStr("noticeNew2"));
                  resultmessage.append(", ");
                  resultmessage.append(result.numUpd);
                  resultmessage.append(" ");
                  resultmessage.append(local.getBundleStr("noticeNew3"));
   	  					resultmessage.append(").");
   	  					addMess(resultmessage.toString());
   	  					}
   	  					status.setIcon(ok);
                      }
               	  }
               	  else {
               	  	addMess("File Backup dosnt exists: "+backupdir.exists());
               	  	addMess("File Import dosnt exists: "+importdir.exists());               	  	
               	  }
               	  
               	  	
                	} else {
                	  	addMess("SKIP: No GPS Directories in Settings!!!");
                	}
        	 }
        	 
        	 // Part 6: Post Tracks to server-file
        	 if(!isError && (mode==MODE_SYNC)){
        			           		
               setTitle(local.getBundleStr("web.step4"));
               addMess("+++++ SYNC Tracks: put tracks to "+tracklist);
      
        		for(int i=0;i<localFiles.size();i++){

        			addMess("UploadFile: "+localFiles.elementAt(i));
        			
        			// Only the file name after the last separator is shown as the step.
        			int pos=localFiles.elementAt(i).lastIndexOf(File.separator);
        			setStep(localFiles.elementAt(i).substring(pos+1));

        	  			MultipartEntity reqEntity2=createFileEntry(localFiles.elementAt(i),null);
        				    if(reqEntity2!=null){
      						
      						addMess("POST "+localFiles.elementAt(i));
        			  		// Stops at the first failed post or failed multipart build.
        			  		// transfer3count counts the posts attempted.
        			  		isError=httpService.sendFileToURL(uploadAddress, reqEntity2, protString);
        			  		transfer3count++;
        			  		if(isError){
        			  			status.setIcon(fail);
        			  			setStep(local.getBundleStr("web.failmessage3"));
        			  			break;
        			  		}
        				} else {
        			  	status.setIcon(fail);
  			  			setStep(local.getBundleStr("web.failmessage3"));
  			  			break;
        			  }
        		}
              if(!isError){
      	      	if(transfer3count==0)	setStep(local.getBundleStr("web.okmessage1"));
      	      	else setStep(local.getBundleStr("web.okmessage2")+String.valueOf(transfer3count));
      	      	status.setIcon(ok);
              }
        	 }
        	 
         	// profiles of the logbook's tours, and those of them in the data directory
         	List<String> tourProfiles=model.getProfiles();
         	// Profile names used by the logbook's tours. The copy is reduced to those also
         	// returned by getAvailLocalFiles. Part 7 then removes the ones the server already has,
         	// and Part 8 uploads the rest.
         	List<String> profiles=new Vector<String>(tourProfiles);
         	profiles.retainAll(model.getAvailLocalFiles());
        	 
        	 // Part 7: Get Profiles from server
           	 if(!isError && (mode==MODE_SYNC || mode==MODE_DOWNLOAD)){
                        			           		
        			setTitle(local.getBundleStr("web.step5"));
           		addMess("+++++ SYNC Tours: get profiles by "+tracklist);
        		
                		
                		  // Uses the Profile list URL. The log line above it prints the track list
                		  // URL.
                		  Map remoteprofiles=httpService.readFromURL(profilelist);
                		
                		  // DEBUG
                		  int z=0;
                		  if(settings.getTraceLevel()>=2){
                		  Iterator i0 = remoteprofiles.entrySet().iterator();
                		  while (i0.hasNext()) {
                			  Map.Entry e = (Map.Entry)i0.next();
                			  addMess("Remote Profile "+z+++": "+e.getKey().toString());
                			}
                		  for(z=0;z<profiles.size();z++) addMess("Local Profile "+z+": "+profiles.get(z));
                		  }
                		  
                		  int px=0;
                		  
                		  Iterator iteratorP = remoteprofiles.entrySet().iterator();
                		 
						  while (iteratorP.hasNext()) {
							  Map.Entry e = (Map.Entry)iteratorP.next();
							  if(settings.getTraceLevel()>=2)addMess("Check Profile "+px+++": "+e.getKey().toString());
							  
							  boolean found=false;
   							  for(int i1=0;i1<profiles.size();i1++){
   								  // Matching works as for tracks: a remote name found inside a
   								  // local profile entry removes that entry, and the first equal
   								  // element is the one removed.
   								  if(profiles.get(i1).indexOf(e.getKey().toString())>=0){
   									  if(settings.getTraceLevel()>=2)addMess("- file available!");
   									  profiles.remove(profiles.get(i1));
   									  found=true;
   									  break;
   								  }
   							  }
   							  
   							  // Unmatched remote profiles are downloaded only if they resolve
   							  // inside the data directory.
   							  if(!found && !isInsideDirectory(settings.getDataDirectory(), e.getKey().toString())){
   								  addMess("SKIP: "+e.getKey().toString());
   								  continue;
   							  }
   							  
   							  // Check if file alredy exists
   							  if(!found){
   								  int pos=e.getKey().toString().lastIndexOf(File.separator);
   								  setStep(e.getKey().toString().substring(pos+1));
            		  		
   								  addMess("GET "+e.getKey().toString());
   								  // Unlike the track loop, this loop breaks at the first failed
   								  // download, leaving isError set.
   								  isError=httpService.copyFromURL(
   										  exportAddress, 
   										  settings.getDataDirectory(), 
   										  e.getKey().toString(),
   										  protString);
   								  transfer4count++;
            		  		
   								  if(isError){
   									  addMess("syncTours #4: failed for file: "+e.getKey().toString());
   									  status.setIcon(fail);
   									  setStep(local.getBundleStr("web.failmessage3"));
   									  break;
   								  }
   								  else if(!tourProfiles.contains(e.getKey().toString())){ // a tour not yet in the logbook
   									  Tour tour=loadTour(e.getKey().toString());
   									  if(tour!=null){
   										  tour.setExportFileName(e.getKey().toString());

   										// Notify listeners about the loaded tour
   									    BxpCdmEvent event = new BxpCdmEvent(DalvaTec.getInstance(), 1005, tour,"Trans2bXp");
   									    BxpCdmEventService.getEventService().fireBxpCdmEvent(event);

   									  	}
   									  	else {
   										  	// A profile that cannot be read as a tour is only
   										  	// logged. It does not set isError.
   										  	addMess("Tour ist null: "+e.getKey().toString());
   									  	}
   								  	}
   							  	}
                        }
                		  
                      if(!isError){
      		  				if(transfer4count==0)	setStep(local.getBundleStr("web.okmessage1"));
      	  					else setStep(local.getBundleStr("web.okmessage2")+String.valueOf(transfer4count));
      	  					status.setIcon(ok);
                      }
               
           	  	}
           	  
        			// Part 8: Send profiles to server
                	 if(!isError &&(mode==MODE_SYNC)){
                	  
                   	setTitle(local.getBundleStr("web.step6"));
                   	addMess("+++++ SYNC Tours: put profiles to "+tracklist);
                   	
                     	// Posts each local profile the server did not list. Runs only in SYNC
                     	// mode, after Part 7.
                     	for(String filename:profiles){
                		
                     		addMess("POST Filename: "+filename);
                		
                     		int p=filename.lastIndexOf(File.separator);
                     		String path=null;
                     		// Splits a relative name at its last separator. For "sub/t.xml" with
                     		// separator "/", path becomes "sub" and filename "/t.xml", which keeps
                     		// the leading separator. The file is then read from the data directory
                     		// plus "/sub/t.xml", and "sub" is sent as the dir field. A name
                     		// without a separator, or with one only at index 0, is sent whole with
                     		// no dir field.
                     		if(p>0){
                     			path=filename.substring(0,p);
                     			filename=filename.substring(p);
                     			addMess("POST Filename: "+settings.getDataDirectory()+File.separator+path+filename+" path="+path);                      
                     		}

                     		if(path==null)setStep(filename);
                     		else setStep(path+filename);
                     		
                     		MultipartEntity reqEntity77=createFileEntry(settings.getDataDirectory()+File.separator+(path==null?"":path)+filename,path);
                		    
                        if(reqEntity77!=null){
                       		
                       		addMess("POST "+path+filename); 
                       		isError=httpService.sendFileToURL(uploadAddress, reqEntity77, protString);
                        		
                       		if(isError){
                       			status.setIcon(fail);
                        			setStep(local.getBundleStr("web.failmessage3"));
                        			break;
                       		};   
                       		// Counts only successful posts, since a failure breaks out before this
                       		// line.
                       		transfer5count++;                	        		
                 	    } else {
                	    	status.setIcon(fail);
    			  			setStep(local.getBundleStr("web.failmessage3"));
                	    	isError=true;
                	    	break;
                	    }
                    }

                     if(!isError){
                    	 if(transfer5count==0)	setStep(local.getBundleStr("web.okmessage1"));
               	  			else setStep(local.getBundleStr("web.okmessage2")+String.valueOf(transfer5count));
                     	status.setIcon(ok);
                     }
                   }
                	 
                	 
                // Copies the finished log into the text area, the only update it gets after the
                // run starts.
                protokoll.setText(protString.toString());     
                
        	// ---
            InfoBox info = new InfoBox();
            // The info box is parented to the root of the dialog's parent component, and this cast
            // needs that root to be a JFrame.
            Component frame = SwingUtilities.getRoot(parent);            
            info.setParent((JFrame)frame);
            info.showInfoBox(local.getImageIcon(
                    "infobox-logo"),local.getBundleStr("syncWebLabel")+" Ok");
            return null;
        }

        /***
         * Als letzer
         */
        @Override
        protected void done() {
        		 // Runs on the event thread once doInBackground has returned. It resets the
        		 // activity icon and buttons, then has the model save, recompute statistics and
        		 // notify its listeners, whatever the run's outcome.
        		 label.setIcon(empty33);       		
	          activate.setEnabled(true);
	          download.setEnabled(true);
	          upload.setEnabled(true);
	          
	          model.saveTour();
	          model.createStatistic();
	          model.fireStateChanged();
        }

        
        /**
         * Builds the upload body from the file, the current user name and password from the
         * dialog, and the optional dir part. Any exception while adding parts is printed and null
         * is returned, and every caller treats null as a failed upload.
         */
        public MultipartEntity createFileEntry(String filename,String path){
        	
        	addMess("MULTIPART Filename: "+filename+" from "+path);
        	
        	FileBody fileBody = new FileBody(new File(filename));  
  			
  			MultipartEntity reqEntity=new MultipartEntity();
  			try {
  				reqEntity.addPart(FilebodyTag, fileBody);
  				reqEntity.addPart(UsernameTag, new StringBody(username.getText()));
  				reqEntity.addPart(PasswordTag, new StringBody(new String(password.getPassword())));	
  				if(path!=null)reqEntity.addPart(DirTag, new StringBody(path));
  				return reqEntity;
  			}
  			catch(Exception e){
  				e.printStackTrace();
  				return null;   				
  			}
        	
        }
        
        /**
         * Collects the canonical paths of entries in the backup directory whose lowercased path
         * contains ".tcx" after the first character. If listing or canonicalising fails, for
         * example when listFiles returns null for a missing directory, the error is logged and the
         * files gathered so far are returned.
         */
        public Vector<String> getLocalFiles(String gpsbackup){

      	  File myPath=new File(gpsbackup);
      	  Vector<String> localFiles=new Vector<String>();
      	  try {
      	  	File[] myListF=myPath.listFiles();
   			
      	  	for (int i = 0; i < myListF.length; i++) {
      	  		if (myListF[i].getCanonicalPath().toLowerCase().indexOf(".tcx")>0) localFiles.add(myListF[i].getCanonicalPath());
          	 
      	  	}
      	  }
      	  catch(Exception e){
      		  e.printStackTrace();
      		  addMess("syncTours #3: failed to read dir: "+gpsbackup);

          }
      	  
      	 return localFiles;
    
        }

    }
    
    /**
     * Resolves name against the canonical base (an empty or null base means the working directory)
     * and requires the result to start with the base path plus a separator. Null or absolute names
     * are rejected. For example, base "/data" with "x/t.tcx" passes, while "../t.tcx" resolves to
     * "/t.tcx" and fails. An I/O error while canonicalising also returns false.
     */
    private boolean isInsideDirectory(String base, String name) {
    	if (name == null || new File(name).isAbsolute()) return false;
    	try {
    		File dir = new File(base == null || base.length() == 0 ? "." : base).getCanonicalFile();
    		File target = new File(dir, name).getCanonicalFile();
    		String dirPath = dir.getPath();
    		if (!dirPath.endsWith(File.separator)) dirPath = dirPath + File.separator;
    		return target.getPath().startsWith(dirPath);
    	} catch (IOException e) {
    		return false;
    	}
    }
    
    /**
     * Returns null for a null or empty name, or when the import filter throws. Otherwise it reads
     * the profile from its absolute path under the data directory through ImportTours, using the
     * default equipment from Settings.
     */
    private Tour loadTour(String profilename){

    	Tour tour=null;
		
		if(profilename==null || profilename.length()==0) return tour;

		String tmpname=Utils.buildAbsolutePath(settings.getDataDirectory(),profilename);
		String name=Utils.extractLocalAddress(tmpname);
   
		ImportTours tur=new ImportTours(80,184,new EquipData(settings.getDefaultEquipment()),settings);
		try {
			tour=tur.getTourFromImportFilter(null, name);
			} catch (Exception e) {
				e.printStackTrace();
			}
				
		return tour; 
		
  
    }
    
    
	/**
	 * Paints nothing but reports a 33 by 33 size, so the activity label keeps its space while no
	 * status icon is shown.
	 */
	class EmptyIcon33 implements Icon {
		 public int getIconHeight() {
	       return 33;
	    }
	    public int getIconWidth() {
	       return 33;
	    }
	    public void paintIcon(Component c, Graphics g, int x, int y) {
	       // do nothing
	    }
	}
    
	/**
	 * A 16 by 16 blank icon that status shows at the start of each run, before a part sets ok or
	 * fail.
	 */
	class EmptyIcon16 implements Icon {
		 public int getIconHeight() {
	       return 16;
	    }
	    public int getIconWidth() {
	       return 16;
	    }
	    public void paintIcon(Component c, Graphics g, int x, int y) {
	       // do nothing
	    }
	}

}
