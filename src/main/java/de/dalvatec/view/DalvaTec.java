/*
 * Main window and entry point: it reads the user settings file in the home directory, then shows
 * either a login view or, for an auto-login account, the core view directly. Login and logout come
 * back through the AppNotify callbacks, which swap the single centered view while the frame is
 * hidden. Before a user's first core view in a directory, it can copy a dalvatec.ini into it from
 * a location the user chooses. A mode chosen from the command line is kept across sign-ins.
 */
package de.dalvatec.view;

import de.dalvatec.resource.Localizer;
import de.dalvatec.user.data.User;
import de.dalvatec.user.io.UserIO;
import de.dalvatec.user.ui.UserView;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class DalvaTec extends JFrame implements AppNotify {

	private static final long serialVersionUID = -8976065255991982495L;
	private static final String INIFILE_USER = ".bxpuser.ini";
	private static final String BXPINIFILE = "dalvatec.ini";
	/**
	 * Static and set in init; signOff rereads the same file through it.
	 */
	private static String inifileWithPath;
	private static Localizer local;
	private String filename = ""; //$NON-NLS-1$

	private JPanel actView;
	/**
	 * 0 without arguments, 2 for "-touch", 1 for "-gps" or any other argument, which is also kept
	 * as filename: "data.txt" gives mode 1 and filename "data.txt".
	 */
	private int mode = 0;

	public DalvaTec() {
	  super();
		init();
	}

	public DalvaTec(String mode) {
		super();
		this.mode = 1;
		if (mode.equals("-touch")) { //$NON-NLS-1$
			this.mode = 2;
		} else if (!mode.equals("-gps")) { //$NON-NLS-1$
			filename = mode;
		}

		init();
	}

	/**
	 * Order matters: the look and feel is set before components are made, and local is set before
	 * the title and before any later checkIniFile call.
	 */
	private void init() {
		inifileWithPath = System.getProperties().getProperty("user.home")
				+ File.separator + INIFILE_USER;

		// Switches to Nimbus if installed; any failure is ignored and the default look stays.
		try {
			for (UIManager.LookAndFeelInfo info : UIManager
					.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
        } catch (Exception e1) {
		}

		// Window mit Button Close aktiv schalten
		WindowListener winlistener = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (actView != null
						&& actView instanceof de.dalvatec.core.DalvaTec) {
					de.dalvatec.core.DalvaTec bxpView = (de.dalvatec.core.DalvaTec) actView;
					bxpView.exitAction();
				}
				System.exit(0);
			}
		};
		addWindowListener(winlistener);

		final ImageIcon logo = new ImageIcon(this.getClass().getResource(
				"/de/dalvatec/bxpLogo.png")); //$NON-NLS-1$
		setIconImage(logo.getImage());

		UserIO users = new UserIO(inifileWithPath);
		// A null account means no auto-login, so the login view is shown.
		User user = users.getAutoLoginAccount();
		local = new Localizer(new Locale(users.getLang()));

		setTitle(local.getBundleStr("progname") //$NON-NLS-1$
				+ " " + de.dalvatec.core.DalvaTec.VERSION.toString()); //$NON-NLS-1$
		this.setSize(600, 400);

		// != Autologin
		if (user == null) {
			actView = new UserView(this, users);
		} else {
		  // the account setting forces GPS mode
		  if ( user.isRunGPS() ) 
            mode = 1;

          actView = new de.dalvatec.core.DalvaTec(this,
                user.getName(), user.getDirectory(), mode, filename);

			// Returns before add and setVisible, so the frame stays hidden and actView is not
			// added.
			if (mode == 1)
				// GPS mode runs without a visible main window
				return;
		}
		add(actView, BorderLayout.CENTER);

		setVisible(true);
	}

	/**
	 * Runs only when the directory has no dalvatec.ini. The dialog's exclusive choices are: cb1
	 * (preselected) copies nothing, cb2 picks a file, cb3 copies from the working directory
	 * (user.dir), cb4 from the home directory; cb3 and cb4 appear only if that file exists.
	 */
	private void checkIniFile(String path) {
		final File targetPath = new File(path + File.separator + BXPINIFILE);
		if (!targetPath.exists()) {
			// erster Start von BXP in diesem UserPath

			final File userHome = new File(System.getProperties()
					.getProperty("user.dir") //$NON-NLS-1$
					+ File.separator + BXPINIFILE);
			final File userDir = new File(System.getProperties().getProperty(
					"user.home") + File.separator + BXPINIFILE); //$NON-NLS-1$

			final JCheckBox cb1 = new JCheckBox(
					local.getBundleStr("userview.conf_choose2a") + " " + BXPINIFILE //$NON-NLS-1$ //$NON-NLS-2$
							+ " " + local.getBundleStr("userview.conf_choose2b")); //$NON-NLS-1$
			cb1.setSelected(true);
			final JCheckBox cb2 = new JCheckBox(
					local.getBundleStr("userview.conf_choose1")); //$NON-NLS-1$
			final JCheckBox cb3 = new JCheckBox(userHome.getAbsolutePath()
					+ " " + local.getBundleStr("userview.conf_choose3")); //$NON-NLS-1$ //$NON-NLS-2$
			final JCheckBox cb4 = new JCheckBox(userDir.getAbsolutePath() + " " //$NON-NLS-1$
					+ local.getBundleStr("userview.conf_choose3")); //$NON-NLS-1$

			final JPanel buttonPanel = new JPanel();
			// Axis 1 is BoxLayout.Y_AXIS, stacking the choices vertically.
			buttonPanel.setLayout(new BoxLayout(buttonPanel, 1));

			buttonPanel.add(cb1);
			buttonPanel.add(cb2);
			final ButtonGroup group = new ButtonGroup();
			group.add(cb1);
			group.add(cb2);
			if (userHome.exists()) {
				buttonPanel.add(cb3);
				group.add(cb3);
			}
			if (userDir.exists()) {
				buttonPanel.add(cb4);
				group.add(cb4);
			}
			final Object[] message = new Object[4];
			message[0] = new JLabel(
					local.getBundleStr("userview.conf_mess1a")); //$NON-NLS-1$
			message[1] = new JLabel(
					local.getBundleStr("userview.conf_mess1b")); //$NON-NLS-1$
			message[2] = new JLabel(" "); //$NON-NLS-1$
			message[3] = buttonPanel; // (verschiedene IniFiles)

			// The dialog is modal, so the checkbox states are read after the user closes it.
			JOptionPane.showMessageDialog(this, message, "Info", //$NON-NLS-1$
					JOptionPane.INFORMATION_MESSAGE);
			try {
				if (cb2.isSelected()) {
					final File sourceDir = getFilepathFromUser();
					if (sourceDir != null)
						copy(sourceDir, targetPath);
				} else if (cb3.isSelected())
					copy(userHome, targetPath);
				else if (cb4.isSelected())
					copy(userDir, targetPath);
			} catch (final IOException e) {
				final Object[] mess = new Object[1];
				mess[0] = new JLabel(local
						.getBundleStr("userview.conf_mess2") + " " //$NON-NLS-1$ //$NON-NLS-2$
						+ e.getMessage());
				JOptionPane.showMessageDialog(this, mess, "Info", //$NON-NLS-1$
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	/**
	 * Dateien werden in den Konfig-Bereich von BXP kopiert.
	 * 
	 * @param fromFile
	 *            Quelle
	 * @param toFile
	 *            Ziel
	 * @throws IOException
	 */
	private void copy(File fromFile, File toFile) throws IOException {
		if (fromFile.isDirectory())
			throw new IOException("copy: " + fromFile.getAbsolutePath() //$NON-NLS-1$
					+ " is a directory!"); //$NON-NLS-1$
		FileInputStream from = null;
		FileOutputStream to = null;
		try {
			from = new FileInputStream(fromFile);
			to = new FileOutputStream(toFile);
			final byte[] buffer = new byte[4096];
			int bytesRead;

			while ((bytesRead = from.read(buffer)) != -1)
				// Read until EOF
				to.write(buffer, 0, bytesRead); // write
		}
		// finally if opened, close the streams
		finally {
			if (from != null) {
				try {
					from.close();
				} catch (final IOException e) { /* Ignore */
				}
			}
			if (to != null) {
				try {
					to.close();
				} catch (final IOException e) { /* Ignore */
				}
			}
		}
	}

	public static void main(String[] args) {
		// Compares the version strings as text: "1.7" sorts before "1.8" and exits with status 1.
		if (System.getProperty("java.specification.version").compareTo("1.8") < 0) { //$NON-NLS-1$ //$NON-NLS-2$
			System.err
					.println("DalvaTec must be run with a 1.8.0 or higher version Java VM!"); //$NON-NLS-1$
			System.exit(1);
		}

		// Only the first argument is used.
		if (args.length > 0) {
			new DalvaTec(args[0]);
		} else {
			new DalvaTec();
		}
	}

	/**
	 * Hides the frame while swapping in a fresh login view built from a newly read settings file,
	 * then shows it again.
	 */
	public void signOff() {
		this.setVisible(false);
		if (actView != null)
			this.remove(actView);

		final UserIO users = new UserIO(inifileWithPath);
		actView = new UserView(this, users);
		this.add(actView, BorderLayout.CENTER);

		this.setVisible(true);
	}

	/**
	 * An argMode of 1 is kept; any other value is replaced by the startup mode, so after "-touch"
	 * a sign-in with 0 runs in mode 2.
	 */
	public void signIn(String user, String path, int argMode) {
		// keep -touch, -gps or a file name given on the command line
		argMode = (argMode == 1) ? 1 : mode;
		this.setVisible(false);
		this.remove(actView);

		// Ensures the directory has its ini file, or the user declined one, before the core view
		// is created for it.
		checkIniFile(path);

		actView = new de.dalvatec.core.DalvaTec(this, user, path, argMode, filename);

		if (argMode == 1) {
			// GPS mode runs without a visible main window
			actView = null;
			return;
		}

		this.add(actView, BorderLayout.CENTER);
		this.setVisible(true);
	}

	/**
	 * Opens in the home directory and accepts only a path containing "dalvatec.ini", case ignored;
	 * cancelling throws, so checkIniFile shows the message and copies nothing.
	 */
	private File getFilepathFromUser() throws IOException {
		final JFileChooser fc = new JFileChooser(System.getProperties().getProperty("user.home")); //$NON-NLS-1$
		final int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			if (fc.getSelectedFile().getCanonicalPath() == null)
				throw new IOException("No file selected!");
			if (fc.getSelectedFile().getCanonicalPath().toUpperCase()
					.indexOf(BXPINIFILE.toUpperCase()) < 0)
				throw new IOException("Not a valid .ini file!");
			return fc.getSelectedFile();
		} else
			throw new IOException("No file selected!");
	}
} // class DalvaTec
