/*
 * Shows a Swing dialog for linking the logbook to a Dropbox account and for moving its data there
 * and back. syncTours builds the dialog. Its link label calls getDropboxKey, which starts a PKCE
 * authorization in the browser, and its OK button trades the code typed into the key field for
 * tokens written to dropbox.auth in the data directory. The sync, download and upload buttons
 * disable all three and pass a mode to syncData, which stores the form settings and starts an
 * HTTPDeviceThread worker. Depending on the mode, the worker downloads and imports the export and
 * maintenance CSV files, saves and uploads them, or does both, against the folder named by the
 * user. Its done() then re-enables the buttons and refreshes the model.
 */
package de.dalvatec.web;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxAuthFinish;
import com.dropbox.core.DbxAuthInfo;
import com.dropbox.core.DbxPKCEWebAuth;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxWebAuth;
import com.dropbox.core.TokenAccessType;
import com.dropbox.core.oauth.DbxCredential;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.datamodel.TourLogsData;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.InfoBox;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIManager;
import de.dalvatec.util.LinkLabel;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * The widgets are fields rather than locals because the listeners built in syncTours and the
 * HTTPDeviceThread worker both reach them after syncTours has returned.
 */
public class DropboxDevice {
	
	/**
	 * The three buttons pass these modes through syncData to the worker. MODE_SYNC runs the
	 * download phase and then the upload phase, while the other two run only one phase.
	 */
	private final int MODE_SYNC = 0;
	private final int MODE_DOWNLOAD = 1;
	private final int MODE_UPLOAD = 2;
	/**
	 * Each name is passed with the data directory and "/" + user to the download and upload
	 * helpers. The export file is what importOwnFormat reads and what saveAllEntries writes.
	 */
	private final String EXPORT_FILE = "export.csv";
	private final String EXPORT_MAIN = "maintenance_export.csv";
	
	/**
	 * getDropboxKey creates this and the OK listener reads it. The code exchange needs the same
	 * instance that produced the authorize URL, so the link has to be used before OK.
	 */
	private DbxPKCEWebAuth pkceWebAuth;
	private String user;
	private Localizer local;
	private Settings settings;
	private JComponent parent;	
	private JDialog window = null;
	private JLabel label = new JLabel();
	private JButton activate;
	private JButton download;
	private JButton upload;
	private JButton authorize;
	private TourLogsDataModel model;	
	private String syncGPSAction;
	/**
	 * These blank icons paint nothing but reserve 16 or 33 pixels, so the label and the status
	 * line keep their size when no real icon is shown.
	 */
	private Icon empty16 = new EmptyIcon16();
	private Icon empty33 = new EmptyIcon33();
	private Icon process = null;
	private Icon fail = null;
	private Icon ok = null;
	private Icon dropbox = null;
	private JTextField domain;
	private InputField password;
	private InputField toursname;
	private String maintenanceName  = EXPORT_MAIN;
	private JCheckBox syncmode;
	private JButton abort;
	private JLabel jobtitle;
	private JLabel status;
	private JLabel dropinfo;
	

	public DropboxDevice(Localizer local, Settings settings, JComponent parent, String argUser) {
		this.settings = settings;
		this.local = local;
		this.parent = parent;
		this.user = argUser;
	}
	
	/**
	 * Stores the model and GPS action for the worker, then builds and shows a modeless dialog.
	 * Nothing is transferred until one of the action buttons is pressed.
	 */
	public void syncTours(TourLogsDataModel argModel, String argSyncGPSAction) {
		
		this.model = argModel;
		this.syncGPSAction = argSyncGPSAction;

		domain 		= new JTextField(settings.getWebDomain());
		password 	= new InputField(settings.getWebPassword());
		toursname 	= new InputField(settings.getWebToursname());
		syncmode    = new JCheckBox(local.getBundleStr("dropbox.syncExt"));
		
		// A stored sync mode of 0 leaves the extra-files box clear, and any other value ticks it.
		if (settings.getWebSyncmode() == 0)
			syncmode.setSelected(false);
		else
			syncmode.setSelected(true);		
		
		domain.setPreferredSize(new Dimension(260,24));
		
		JPanel head = new JPanel();
		head.setLayout(new FlowLayout());
		JPanel logo = new JPanel();
		logo.setLayout(new FlowLayout());
		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout());
		JPanel mainpanel = new JPanel();
		mainpanel.setLayout(new BorderLayout());
		
		JLabel title = new JLabel(local.getBundleStr("syncWebLabel"));
		title.setFont(new Font(title.getFont().getFontName(), Font.BOLD, 18));
		head.add(title);

		dropbox = new ImageIcon(local.getURL("dropbox.png"));
		logo.add(new JLabel(dropbox));
		
		JLabel authtitle = new JLabel(local.getBundleStr("web.auth"));
		authtitle.setFont(new Font(title.getFont().getFontName(), Font.BOLD, 12));
		
		LinkLabel apiLink = new LinkLabel(local.getBundleStr("dropbox.getkey"));
		apiLink.addActionListener((e) -> {
			getDropboxKey();
		});

		password.setPreferredSize(new Dimension(200,24));
		
		authorize = new JButton("OK");
		authorize.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				final String authFile = settings.getDataDirectory() + File.separator + "dropbox.auth";
				DbxCredential credential = null;
				DbxAuthFinish finish = null;

				// An empty key field ends the handler without touching the settings or the auth
				// file.
				if (password.getText().length() <=0) return;
				
				// The typed code is saved to settings before the exchange, so it stays stored even
				// when the exchange below fails.
				settings.setWebPassword(password.getText().trim());
				settings.saveWebAccesss();
				
				DbxAppInfo appInfo = new DbxAppInfo("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
				
				try {
					// If the link was never clicked, pkceWebAuth is still null. That case, like a
					// rejected code, lands in the catch and leaves credential null.
					finish = pkceWebAuth.finishFromCode(password.getText());					
					credential = new DbxCredential(finish.getAccessToken(), finish.getExpiresAt(), finish.getRefreshToken(), "YOUR_DROPBOX_APP_KEY");
				} catch (Exception dbxex) {
					System.err.println("Authentication failed: " + dbxex.getMessage());
				}
	               
	            // Both values must be set to go on; otherwise the failure is reported only on
	            // stderr and no dialog is shown.
	            if (credential != null && finish != null) {
	                System.out.println("Authorization complete.");
	                System.out.println("- User ID: " + finish.getUserId());
	            } else {
	                System.err.println("Authentication failed: no credentials");
	                return;
	            }
				
				// Repackages the tokens with the host taken from appInfo, so that
				// DbxAuthInfo.Writer can write them as JSON to authFile.
				DbxAuthInfo authInfo = new DbxAuthInfo(credential.getAccessToken(), credential.getExpiresAt(), credential.getRefreshToken(), appInfo.getHost());
				
				try {
					DbxAuthInfo.Writer.writeToFile(authInfo, authFile);
					JOptionPane.showMessageDialog(parent, local.getBundleStr("dropbox.authOK"), "Info", JOptionPane.INFORMATION_MESSAGE);
				} catch (Exception ex) {
					System.err.println("Error saving to <auth-file-out>: " + ex.getMessage());
					System.err.println("Dumping to stderr instead:");
					// On a write failure the stored key is cleared as well, so the next opening of
					// the dialog starts with the action buttons disabled.
					JOptionPane.showMessageDialog(parent, local.getBundleStr("dropbox.authfailed"), "Error", JOptionPane.ERROR_MESSAGE);
					password.setText("");
					settings.setWebPassword("");
					settings.saveWebAccesss();
					return;
				}
			}
		});
		
		CellConstraints cc = new CellConstraints();
		
		// Odd columns and rows are spacers. Content sits in column 2, or spans columns 2 to 4 for
		// the auth panel, and uses the even rows 2 to 12.
		FormLayout centerlayout = new FormLayout("10dlu, fill:default:grow, 10dlu, fill:default:grow, 10dlu", 
		"10dlu, pref, " +
		"10dlu, pref, " +
		"12dlu, pref, " +
		"8dlu, pref, " +
		"10dlu, pref, " +
		"10dlu, pref, " +
		"12dlu");
		
		// Row 2 holds the title and row 4 the link. Row 6 holds the prompt, the key field and the
		// OK button, in columns 2, 4 and 6.
		FormLayout authlayout = new FormLayout("2dlu, fill:default:grow, 10dlu, fill:default:grow, 8dlu, fill:default:grow, 20dlu", 
		"2dlu, pref, " +
		"10dlu, pref, " +
		"3dlu, pref, " +
		"3dlu");
		
		JPanel center = new JPanel();
		center.setLayout(centerlayout);
		JPanel auth = new JPanel();
		auth.setLayout(authlayout);
		auth.setBorder(new EtchedBorder());

		center.add(auth, cc.xyw(2, 2, 3));
		auth.add(authtitle, cc.xyw(2, 2, 3));
		auth.add(apiLink, cc.xy(2, 4));
		auth.add(Utils.createLabel(local.getBundleStr("dropbox.insertkey"), Color.black), cc.xy(2, 6));
		auth.add(password, cc.xy(4, 6));
		auth.add(authorize, cc.xy(6, 6));

		// On every caret move, the three action buttons follow the key field: any text enables
		// them and an empty field disables them.
		password.addCaretListener(new CaretListener() {

			@Override
			public void caretUpdate(CaretEvent e) {
				if(password.getText().length() == 0) {
					activate.setEnabled(false);
					download.setEnabled(false);
					upload.setEnabled(false);
				}
				else {
					activate.setEnabled(true);
					download.setEnabled(true);
					upload.setEnabled(true);
				}
			}
		});
		
		process = new ImageIcon(local.getImageURL("process-small"));
		fail = new ImageIcon(local.getImageURL("warning-small"));
		ok = new ImageIcon(local.getImageURL("save-file-small"));
		// The blank 33-pixel icon holds the spot that syncData fills with the process icon and
		// that done() clears again.
		label.setIcon(empty33);
		
		window = new JDialog();
		ImageIcon bxplogo = new ImageIcon(local.getImageURL("bxp-logo-large"));
		window.setIconImage(bxplogo.getImage());
		
		abort = new JButton(local.getBundleStr("gps.abort"));
		// Closes and forgets the dialog. After a successful run the worker relabels this same
		// button with the close text.
		abort.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				window.dispose();
				window = null;
			}
		});
		
		activate = new JButton(local.getBundleStr("dropbox.sync"));
		download = new JButton("Download");
		upload = new JButton("Upload");

		// Applies the caret listener's rule once, to the key loaded from settings.
		if(password.getText().length() == 0) {
			activate.setEnabled(false);
			download.setEnabled(false);
			upload.setEnabled(false);
		}
		
		// Each action button first disables all three, so the buttons cannot start a second worker
		// until done() re-enables them.
		activate.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				abort.requestFocus();
				activate.setEnabled(false);
				download.setEnabled(false);
				upload.setEnabled(false);
				syncData(MODE_SYNC);
			}
		});
		
		download.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				abort.requestFocus();
				download.setEnabled(false);
				activate.setEnabled(false);
				upload.setEnabled(false);
				syncData(MODE_DOWNLOAD);
			}
		});
		
		upload.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				abort.requestFocus();
				upload.setEnabled(false);
				activate.setEnabled(false);
				download.setEnabled(false);
				syncData(MODE_UPLOAD);
			}
		});
		
		jobtitle = new JLabel();
		jobtitle.setFont(new Font(title.getFont().getFontName(), Font.BOLD, 12));
		
		status = new JLabel();
		
		dropinfo = new JLabel();
		
		center.add(syncmode, cc.xy(2, 4));		
		center.add(label, cc.xy(2, 6));
		center.add(jobtitle, cc.xy(2, 8));
		center.add(status, cc.xy(2, 10));
		center.add(dropinfo, cc.xy(2, 12));
		
		mainpanel.add(head, BorderLayout.NORTH);
		mainpanel.add(logo, BorderLayout.WEST);
		mainpanel.add(center, BorderLayout.CENTER);
		mainpanel.add(buttons, BorderLayout.SOUTH);
		buttons.add(activate);
		buttons.add(abort);
		buttons.add(upload);
		buttons.add(download);
		
		UIManager.setOpacity(window, settings.getOpacitySystem());
    		window.add(mainpanel);
		window.setTitle(local.getBundleStr("syncWebLabel"));
		window.setSize(600, 420);
		window.setLocation(parent.getX() + 50, parent.getY() + 100);
		window.setVisible(true);	

		// The title-bar close only drops the reference here; JDialog's default close operation
		// hides the window.
		window.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				window = null;
			}

		});


	}
	
	/**
	 * Runs on the event thread from the button listeners. It shows the busy icon, normalises and
	 * stores the form values, then hands the mode to a new worker so the network work leaves the
	 * event thread.
	 */
	private void syncData(int mode) {
		
	    label.setIcon(process);
		jobtitle.setText("");
		String domainstr = domain.getText();
		
		// Adds a missing trailing slash, so "abc" becomes "abc/". An empty domain is left empty,
		// and "abc/" is unchanged.
		if (domainstr.length() > 0 && domainstr.charAt(domainstr.length()-1) != '/') {
			domainstr += "/";
			domain.setText(domainstr);
		}
		
		settings.setWebPassword(new String(password.getText()));
		// A ticked box is stored as 1 and a clear one as 0, which are the values syncTours reads
		// when the dialog is next opened.
		if (syncmode.isSelected())
			settings.setWebSyncmode(1);
		else
			settings.setWebSyncmode(0);
		settings.saveWebAccesss();
		
		HTTPDeviceThread deviceThread = new HTTPDeviceThread(model, syncGPSAction, mode);
		deviceThread.execute();
	}
	
	/**
	 * Starts a PKCE authorization with no redirect and offline access, so Dropbox shows the code
	 * to the user and the finish step also returns a refresh token. The URL opens in the default
	 * browser when Desktop is supported, and any failure is only printed.
	 */
	private void getDropboxKey() {
		DbxAppInfo appInfo;

		try {
			appInfo = new DbxAppInfo("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
			DbxRequestConfig requestConfig = new DbxRequestConfig("dalvatec");
			// The PKCE flow gets only the key, so the secret is not part of this request.
			DbxAppInfo appInfoWithoutSecret = new DbxAppInfo(appInfo.getKey());

			pkceWebAuth = new DbxPKCEWebAuth(requestConfig, appInfoWithoutSecret);

			DbxWebAuth.Request authRequest = DbxWebAuth.newRequestBuilder()
				.withNoRedirect()
				.withTokenAccessType(TokenAccessType.OFFLINE)
				.build();

			String authorizeUrl = pkceWebAuth.authorize(authRequest);
			if (Desktop.isDesktopSupported())
				Desktop.getDesktop().browse(new URI(authorizeUrl));
				
		} catch (Exception ex) {
			System.err.println("Unable to get AccessKey: " + ex.getMessage());
		}
	}
	
	
	/**
	 * A raw SwingWorker whose doInBackground returns null on every path. Success or failure is
	 * shown through the status label and icons, not through get().
	 */
	class HTTPDeviceThread extends SwingWorker {
		
		TourLogsDataModel model;
		String syncGPSAction;
		int mode = MODE_SYNC;
		
		public HTTPDeviceThread(TourLogsDataModel model, String syncGPSAction, int mode) {
			this.model = model;
			this.syncGPSAction = syncGPSAction;
			this.mode = mode;
		}
		
		// the labels belong to the event thread
		private void setTitle(String text) {
			SwingUtilities.invokeLater(() -> jobtitle.setText(text));
		}
	
		private void setStatus(String text) {
			SwingUtilities.invokeLater(() -> status.setText(text));
		}
	
		private void setStatus(Icon icon) {
			SwingUtilities.invokeLater(() -> status.setIcon(icon));
		}
	
		/**
		 * The phases run in order: quota info, then download and import for sync and download,
		 * then save and upload for sync and upload. Any transfer returning above 0, or any caught
		 * exception, sets the fail icon and returns at once, which skips the later phase and the
		 * final info box.
		 */
		@Override
		protected Object doInBackground() throws Exception {
			
			String localFile = EXPORT_FILE;
			TourLogsData.ImportResult result = null;
			int ret = 0;
			
			// Each run resets the abort text, the status icon and text, and the title, since an
			// earlier run may have left them set.
			SwingUtilities.invokeLater(() -> abort.setText(local.getBundleStr("gps.abort")));
			setStatus(empty16);
			setStatus("");
			
			setTitle("");
			
			String message = "";
			List<String> remotefiles = null;
			List<String> extensions = null;
			List<String> localfiles = null;
			
			DropboxInfo dbinfo = new DropboxInfo();
			// Builds text such as "Dropbox Info (Total: 2 GB Free: 1 GB)" from two DropboxInfo
			// calls on the user's folder.
			String space = "Dropbox Info (Total: " + String.valueOf(dbinfo.getTotalSize(settings.getDataDirectory(), "/" + user)) + " GB Free: " + String.valueOf(dbinfo.getFreeSpace(settings.getDataDirectory(), "/" + user)) + " GB)";
			SwingUtilities.invokeLater(() -> dropinfo.setText(space));
			
			if (mode == MODE_SYNC || mode == MODE_DOWNLOAD) {
				setTitle(local.getBundleStr("dropbox.download"));
				try {
					setStatus(ok);
					setStatus(local.getBundleStr("dropbox.workouts"));
					DropboxDownload drops = new DropboxDownload();
					// The workouts export is fetched before the maintenance file, and a positive
					// return stops the run at the first failed file.
					ret = drops.downloadFile(settings.getDataDirectory(), localFile, "/" + user);					
					if (ret > 0) {
						setStatus(fail);
						return null;
					}	
					setStatus(local.getBundleStr("dropbox.maint"));
					ret = drops.downloadFile(settings.getDataDirectory(), maintenanceName, "/" + user);
					if (ret > 0) {
						setStatus(fail);
						return null;
					}
					setStatus(ok);
				} catch (Exception io) {
					System.err.println("IO: " + io.getMessage());
					io.printStackTrace();
					setStatus(fail);
					return null;
				}
				
				// With extra files enabled, each remote name is struck off the extension list,
				// leaving for the upload phase only the names not found remotely. Each remote name
				// missing from the local list is downloaded. Example: remote [a, b], extensions
				// [b, c] and local [b] give one download, of a, and leave extensions as [c].
				if (syncmode.isSelected()) {
					setStatus(local.getBundleStr("dropbox.ext"));
					DropboxFileList dbfiles = new DropboxFileList();
				        remotefiles = dbfiles.getFiles(settings.getDataDirectory(), "/" + user);
				        if (remotefiles == null) {
				        	setStatus(fail);
				        	return null;
				        }
				        	
					extensions = model.getExtensions();
					localfiles = model.getAvailLocalFiles();
					
					DropboxDownload drops = new DropboxDownload();				

					for (int k=0; k<remotefiles.size(); k++) {
						if (extensions.contains(remotefiles.get(k)))
							extensions.remove(remotefiles.get(k));
						
						if (!localfiles.contains(remotefiles.get(k))) {
							setStatus(local.getBundleStr("dropbox.ext") + " " + remotefiles.get(k));
							ret = drops.downloadFile(settings.getDataDirectory(), remotefiles.get(k), "/" + user);
							if (ret > 0) {
								setStatus(fail);
								return null;
							}
						}	
					}
				}
				
				// the views read the logbook and the maintenance entries on the event thread
				FutureTask<TourLogsData.ImportResult> imported = new FutureTask<>(() -> model.importOwnFormat(settings.getDataDirectory() + File.separator + localFile, false));
				// invokeAndWait blocks the worker until the import has run. get() then returns the
				// result, or rethrows an import failure wrapped in ExecutionException, outside the
				// try blocks.
				SwingUtilities.invokeAndWait(imported);
				result = imported.get();
			
				// For numImp 3, numUpd 1 and numIgn 2 this reads "3 <noticeNew1> (1 <noticeNew3>,
				// 2 <noticeNew2>).".
				if (result != null)
					message = result.numImp + " " + local.getBundleStr("noticeNew1") + " (" + result.numUpd + " " + local.getBundleStr("noticeNew3") + ", " + result.numIgn + " " + local.getBundleStr("noticeNew2") + ").";
				
				// The maintenance file is merged after the logbook import, also on the event
				// thread, before the upload phase writes the model out.
				SwingUtilities.invokeAndWait(() -> model.syncMaintenanceFiles(settings.getDataDirectory() + File.separator + maintenanceName));
				setStatus(ok);
			}
						
			if (mode == MODE_SYNC || mode == MODE_UPLOAD) {

				setTitle(local.getBundleStr("dropbox.upload"));
				// The model is written to the same two local files just before they are uploaded,
				// so a full sync uploads the merged result of its own download phase.
				model.saveAllEntries(settings.getDataDirectory() + File.separator + localFile);
				model.saveMaintenanceEntries(settings.getDataDirectory() + File.separator +  maintenanceName);

				try {
					setStatus(local.getBundleStr("dropbox.workouts"));
					setStatus(ok);
					DropboxUpload drops = new DropboxUpload();					
					ret = drops.uploadFile(settings.getDataDirectory(), localFile, "/" + user);
					if (ret > 0) {
						setStatus(fail);
						return null;
					}
					setStatus(local.getBundleStr("dropbox.maint"));
					ret = drops.uploadFile(settings.getDataDirectory(), maintenanceName, "/" + user);
					if (ret > 0) {
						setStatus(fail);
						return null;
					}
					setStatus(ok);
					
					// Extra files go up only in a full sync, because only the download phase fills
					// extensions.
					if (syncmode.isSelected() && (mode == MODE_SYNC)) {
						setStatus(local.getBundleStr("dropbox.ext"));
						for (int j=0; j<extensions.size(); j++) {
							// only paths whose first separator is at index 4 are uploaded
							if (extensions.get(j).indexOf("/") == 4 && extensions.get(j).indexOf("/", 4) <= 4) {
								setStatus(local.getBundleStr("dropbox.ext") + " " + extensions.get(j));
								ret = drops.uploadFile(settings.getDataDirectory(), extensions.get(j), "/" + user);
								if (ret > 0) {
									setStatus(fail);
									return null;
								}
							}
							else
								System.out.println("skip file (invalid path): " + extensions.get(j));
						}
						setStatus(ok);
					}
				} catch (Exception io) {
					System.err.println("IO: " + io.getMessage());
					io.printStackTrace();
					setStatus(fail);
					return null;
				}
			}
		
			// Copied to an effectively final local so the lambda, which runs later on the event
			// thread, can read it.
			String shown = message;
			SwingUtilities.invokeLater(() -> {
				InfoBox info = new InfoBox();
				Component frame = SwingUtilities.getRoot(parent);
				info.setParent((JFrame)frame);
				
				// After a download, a non-empty import summary is shown. An upload, or a download
				// whose import returned null, shows the generic Ok text instead.
				if (shown.length() > 0 && (mode == MODE_SYNC || mode == MODE_DOWNLOAD))
					info.showInfoBox(local.getImageIcon("infobox-logo"),  shown);
				else
					info.showInfoBox(local.getImageIcon("infobox-logo"),  local.getBundleStr("syncWebLabel") + " Ok");	
			});

			setStatus("Ok");
			setStatus(ok);
			SwingUtilities.invokeLater(() -> abort.setText(local.getBundleStr("gps.close")));

			return null;
    		}
	
		/**
		 * Runs on the event thread after doInBackground ends, whether it returned early, finished
		 * or threw. So the buttons come back, and the model is saved, recounted and redrawn, even
		 * after a failed transfer.
		 */
		@Override
    		protected void done() {	
    	
			label.setIcon(empty33);
			activate.setEnabled(true);
			download.setEnabled(true);
			upload.setEnabled(true);

			model.saveTour();
			model.createStatistic();
			model.fireStateChanged();
    		}
    	
	}

	class EmptyIcon33 implements Icon {

		public int getIconHeight() {
			return 33;
		}

		public int getIconWidth() {
			return 33;
		}

		public void paintIcon(Component comp, Graphics g, int x, int y) {}
	}
	
	class EmptyIcon16 implements Icon {

		public int getIconHeight() {
			return 16;
		}

		public int getIconWidth() {
			return 16;
		}

		public void paintIcon(Component comp, Graphics g, int x, int y) {}
	}

}
