package de.dalvatec.user.ui;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.InfoBox;
import de.dalvatec.user.data.User;
import de.dalvatec.user.io.UserIO;
import de.dalvatec.view.AppNotify;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * User screen for selecting, creating and editing the users of the application.
 * In login mode only the user list is shown; a double click on a user logs in.
 * In edit mode a form allows to modify the user name, the data directory and
 * the login options.
 */

public class UserView extends JPanel{	 
	
    /**
	 * 
	 */
	private static final long serialVersionUID = 1802315843728145108L;
	private JList list;  
    private JTextField dataDirectory = new JTextField("");
    private JTextField userName = new InputField("");
    private JCheckBox autoLogin = new JCheckBox("Auto Login");
    private JCheckBox runGPS = new JCheckBox("nur GPSViewer");
    private static final String ACTION_SWT = "Switch";
    private static final String ACTION_EXT = "Exit";
    private static final String ACTION_NEW = "New";
    private static final String ACTION_DEL = "Delete";
    private static final String ACTION_OPN = "Open";
    private static final String ACTION_LOG = "Login";
    private static final String ACTION_SAV = "Save";
    private static final String ACTION_EDT = "Edit";
    private static final String ACTION_GUP = "GoUp";
    private final Class myclass = getClass();
    private static String TOK_NEWUSER = "Neuer Benutzer";
    private DefaultListModel users = new DefaultListModel();
    /**
     * Object for reading the user data.
     */
    private UserIO userIO;
    /**
     * Original color of the text input fields.
     */
    private Color origColor;

    /**
     * Color specifying text input fields with wrong data.
     */
    private Color errorColor = Color.red;
	/**
	 * Main window controlling this app. Used for size, location and info boxes. 
	 */
	private JFrame frame = null;
	/**
	 * Link to appplication.
	 */
	private AppNotify parent;
	/**
	 * Trigger for a newly created user whose data has not been saved yet.
	 */
	private boolean notSaved = false;

	private JScrollPane scrollist;
	/**
	 * Provides the localized texts and images.
	 */
	protected Localizer local;


	/**
	 * Constructs an object of UserView.
	 * 
	 * @param parent Main window controlling this app.
	 * @param userIO User data reader.
	 */
	
	public UserView(AppNotify parent, UserIO userIO){
		super(true);
		// The parent must be a JFrame, or this cast fails.
		this.frame = (JFrame) parent;
		this.parent = parent;
		this.userIO = userIO;
		initAttributes();
		initView(true);
	}

	public void initAttributes(){
		
//		 Loading the list
	    for (User u: userIO.getUserList()){
	      users.addElement(u.getName());
	    }
	    list = new JList(users);
	    list.setFont(new Font(getFont().getFontName(),Font.BOLD,18));
	    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    list.setPreferredSize(new Dimension(220, 600));
	    list.addListSelectionListener(new ListSelectionListener() {
	    	public void valueChanged(ListSelectionEvent evt) {
	    		if (evt.getValueIsAdjusting()) return;
	    		// While a new user is unsaved it is always the last list entry, since actionNew
	    		// appends it. Selecting any other line shows the warning and snaps back to the
	    		// last line. That second selection event passes the index test, and updateForm is
	    		// skipped while notSaved, so unsaved form input is kept.
	    		if (list.getSelectedIndex()!=(users.size()-1) && checkSaveFile()){
	    			list.setSelectedIndex(users.size()-1);
	    			return;
	    		} else 
	    			if (!notSaved) updateForm();
	    	}
	    });
	    
	    list.addMouseListener(new MouseAdapter() {
	    		@Override public void mousePressed(MouseEvent e) {}
	    		@Override public void mouseReleased(MouseEvent e) {}
	    		@Override public void mouseClicked(MouseEvent e) {
	    			// Equality with BUTTON1_MASK means only a left double click with no modifier
	    			// key held logs in.
	    			if ((e.getModifiers() == InputEvent.BUTTON1_MASK && e.getClickCount() > 1)){
	    				actionLog();
	    			}
	    		}
	    });

	    scrollist = new JScrollPane(list);
	    scrollist.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
	    scrollist.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	    dataDirectory.setPreferredSize(new Dimension(300, 24));
	    // The directory can only be set through the chooser.
	    dataDirectory.setEditable(false);
	    userName.setPreferredSize(new Dimension(300, 24));
	    autoLogin.setSelected(false);
	    runGPS.setSelected(false);
	    // Captured before any field is marked, to restore both inputs after a valid save.
	    origColor = userName.getBackground();

	}
	
	/**
	 * Initializes the UserView window, e.g. arranges the buttons, labels,
	 * combo box and input fields and also connects the event actions with
	 * the buttons and combo box.
	 */
	private void initView(boolean loginMode){
		local = new Localizer(new Locale(userIO.getLang()));
		// Static, so the localized token replaces the default for every instance on each rebuild.
		TOK_NEWUSER =  local.getBundleStr("userview.newuser");
		autoLogin.setText(local.getBundleStr("userview.autologin"));
		runGPS.setText(local.getBundleStr("userview.runGPS"));
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout());
	    JLabel label = new JLabel(local.getBundleStr("userview.hintcreate"));
	    JPanel innerPanel = new JPanel();
	    innerPanel.setLayout(new BorderLayout());
	    // With no users there is nothing to log in with, so edit mode is forced.
	    if (users.size()==0) loginMode = false;	    
	    if (!loginMode){		        
	    	JToolBar toolbar = new JToolBar();
	    	toolbar.add(Button.createButton(myclass, ACTION_SWT, "system-log-out.png", local.getBundleStr("userview.exit"), new ButtonAction()));
	    	toolbar.add(new JSeparator(JSeparator.VERTICAL));
	    	toolbar.add(Button.createButton(myclass, ACTION_NEW, "contact-new.png", local.getBundleStr("userview.create"), new ButtonAction()));
	    	toolbar.add(Button.createButton(myclass, ACTION_DEL, "user-trash.png", local.getBundleStr("userview.delete"), new ButtonAction()));
	    	toolbar.add(Button.createButton(myclass, ACTION_GUP, "go-up.png", local.getBundleStr("userview.move"), new ButtonAction()));
	    	toolbar.add(new JSeparator());
	    	toolbar.add(Box.createHorizontalGlue());
	    	JComboBox languages = new JComboBox(local.getAllAvailabelLocales());
	    	languages.setSelectedItem(new Locale(userIO.getLang()));
	    	languages.addActionListener(new ComboAction(false));
	    	toolbar.add(languages);
	    	JPanel userCard = new JPanel();
	    	userCard.setLayout(new BoxLayout(userCard,BoxLayout.Y_AXIS));
	    	userCard.add(Panel.createLinePanel(new JLabel(local.getBundleStr("userview.name"))));
	    	userCard.add(Panel.createLinePanel(userName));
	    	userCard.add(Panel.createLinePanel(new JLabel(local.getBundleStr("userview.dir"))));
	    	userCard.add(Panel.createLinePanel(new JLabel(local.getBundleStr("userview.dirdesc1"))));
	    	userCard.add(Panel.createLinePanel(new JLabel(local.getBundleStr("userview.dirdesc2"))));
	    	userCard.add(Panel.createLinePanel(dataDirectory,Button.createButton(myclass, ACTION_OPN, "folder.png", local.getBundleStr("userview.open"), new ButtonAction())));
	    	userCard.add(Panel.createLinePanel(new JSeparator()));
	    	userCard.add(Panel.createLinePanel(autoLogin));
	    	userCard.add(Panel.createLinePanel(runGPS));
	    	userCard.add(Panel.createLinePanel(new JSeparator()));
	    	userCard.add(Panel.createLinePanel(Button.createButton(myclass, ACTION_SAV, "media-optical.png", local.getBundleStr("userview.save"), new ButtonAction()),Button.createButton(myclass, ACTION_LOG, "go-jump.png", local.getBundleStr("userview.login"), new ButtonAction())));
	    	userCard.add(Panel.createLinePanel(new JSeparator()));
	    	innerPanel.add(label, BorderLayout.NORTH);
	    	innerPanel.add(scrollist, BorderLayout.WEST);
	    	innerPanel.add(userCard, BorderLayout.CENTER);	            
	    	add(toolbar,BorderLayout.NORTH);
	    	add(innerPanel,BorderLayout.CENTER);
	    	add(new JLabel("Status: OK"),BorderLayout.SOUTH);
			// The frame is unlocked only to change its size and locked again afterwards. actionLog
			// unlocks it before sign-in.
			frame.setResizable(true);
			frame.setSize(680, 460);	
			frame.setResizable(false);
	    }else{		
		    ImageIcon icon = null;
		    try{
		      icon = new ImageIcon(myclass.getResource("/de/dalvatec/resources/bxpStart.png"));
		    } catch (Exception e) {
		      e.printStackTrace();
		    }
			JComboBox languages = new JComboBox(local.getAllAvailabelLocales());
			languages.setSelectedItem(new Locale(userIO.getLang()));
			languages.addActionListener(new ComboAction(true));    
			JPanel topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.add(label, BorderLayout.CENTER);
			topPanel.add(languages, BorderLayout.EAST);
			innerPanel.add(topPanel, BorderLayout.NORTH);
			innerPanel.add(scrollist, BorderLayout.CENTER);
			if (icon != null) add(new JLabel(icon),BorderLayout.NORTH);
			add(innerPanel,BorderLayout.CENTER);
			add(Panel.createLinePanel(
					Button.createButton(myclass, ACTION_EXT, "system-log-out.png", local.getBundleStr("userview.exit"), new ButtonAction()), 
					Button.createButton(myclass, ACTION_EDT, "accessories-text-editor.png", local.getBundleStr("userview.edit"), new ButtonAction()), 
					Button.createButton(myclass, ACTION_LOG, "go-jump.png", local.getBundleStr("userview.login"), new ButtonAction())),BorderLayout.SOUTH);
			frame.setResizable(true);
			frame.setSize(420, 360);
			frame.setResizable(false);
		}
		// Centers the frame. For example, a 1920 pixel wide screen and a 680 wide frame give x =
		// 960 - 340 = 620.
		frame.setLocation(Toolkit.getDefaultToolkit().getScreenSize().width / 2 - frame.getWidth() / 2,
				Toolkit.getDefaultToolkit().getScreenSize().height / 2 - frame.getHeight() / 2);
	}
	
	private void reinit(boolean loginMode){
		// Only the layout is rebuilt. The list, its model, the form fields and the current
		// selection come from initAttributes and survive a language or mode switch.
		removeAll();
		initView(loginMode);
		updateUI();
	}
		
	  /**
	   * Updates the fields of the form with the data of the currently selected user.
	   */
	  private void updateForm(){
	    // Updating input fields for user data if applicable.
	    if (list.getSelectedIndex()>=0){
	      User user = userIO.getUser(list.getSelectedIndex());
	      userName.setText(user.getName());
	      dataDirectory.setText(user.getDirectory());
	      autoLogin.setSelected(user.isAutoLogin());
	      runGPS.setSelected(user.isRunGPS());
	    }
	  }

	/**
	 * Adds a new user to the list and selects it in the list.
	 */
	private void actionNew(){
		if (checkSaveFile()) return;
	    String name = TOK_NEWUSER;
	    boolean notOk = false;
	    int i =0;
	    do {
	      notOk = false;
	      // The first try is the bare token, then a counter is added. If "Neuer Benutzer" and
	      // "Neuer Benutzer (1)" exist, the result is "Neuer Benutzer (2)".
	      if (i>0) name = TOK_NEWUSER + " (" + String.valueOf(i) +")";
	      if (!isUniqName(name, -1)){
	        notOk = true;
	        i++;
	      }
	    } while(notOk);
	    User newUser = new User();
	    newUser.setName(name);
	    // The list model holds only names, and its indices must match userIO's user order. Every
	    // list index is passed to userIO unchanged.
	    users.addElement(newUser.getName());
	    userIO.addUser(newUser);
	    list.setSelectedIndex(users.size()-1);
	    // Set after the selection, so the listener fired by setSelectedIndex still fills the form.
	    // From now on, leaving this entry is blocked.
	    notSaved = true;
	    updateForm();
	}

	/**
	 * Checks whether a name for a user is unique for the existing user list.
	 * @param uniqName Name to be checked.
	 * @param index User line to be skipped, or a negative value to check all users.
	 * @return True if name ist unique, else false.
	 */
	private boolean isUniqName(String uniqName, int index){
	    // Checking for double user names beside the selected one.
	    int i = 0;
	    for (User u: userIO.getUserList()){
	      // i is only advanced when index is non-negative. It counts each user once, so exactly
	      // the user at index is skipped.
	      if (index >=0 && i++==index) continue;
	      if (u.getName().equals(uniqName)) return false;
	    }
	    return true;
	}	
	
	/**
	 * Deletes the selected user from the user list and displays a short
	 * message in an {@link InfoBox}.
	 */
	private void actionDel(){
	    if (list.getSelectedIndex()>=0){
	        // Cleared first, so deleting an unsaved new user discards it. It also stops the
	        // listener from snapping back when the model removal changes the selection. userIO is
	        // updated before the model while the selected index still points at the removed user.
	        notSaved = false;
	        userIO.removeUser(list.getSelectedIndex());
	        users.remove(list.getSelectedIndex());
	      	userIO.writeUser();
	      	InfoBox info = new InfoBox(1000);
	      	info.setParent(frame);
	      	info.showInfoBox(local.getImageIcon("infobox-logo"), local.getBundleStr("userview.mess_deleted"));
	      } else errorDialog(local.getBundleStr("userview.mess_noselection"));
	}
	
	/**
	 * Change the position of the user in the list by one line up.
	 */
	private void actionGoUp(){
		if (checkSaveFile()) return;
	    int pos =list.getSelectedIndex();
	    if (pos>0){
	    	String tmpUser = (String)users.getElementAt(pos);
	    	users.remove(pos);
	    	users.insertElementAt(tmpUser,pos-1);
	    	// The new order is not written here. It is stored with the next writeUser call from
	    	// save or delete. At the top (pos 0) nothing happens.
	    	userIO.userUp(pos);
	    } else if (pos < 0) errorDialog(local.getBundleStr("userview.mess_noselection"));
	}

	/**
	 * Stores changes in user data if it has passed a plausibility check.
	 * Thereby the user dir must not be empty and the name must not be empty
	 * and must be unique for all users.
	 */
	private int actionSav(){
		return actionSav(false);
	}

	/**
	 * Stores changes in user data if it has passed a plausibility check.
	 * Thereby the user dir must not be empty and the name must not be empty
	 * and must be unique for all users.
	 * @param forceMode Start method without visible massege
	 * @return 0 if the data was stored, else 1.
	 */
	private int actionSav(boolean forceMode){
	    if (list.getSelectedIndex()>=0){
	      // Only this emptiness check trims. Uniqueness is tested on, and the name is stored as,
	      // the untrimmed text.
	      if(userName.getText().trim().length()==0){
	        errorDialog(local.getBundleStr("userview.mess_noname"));
	        userName.setBackground(errorColor);
	        return 1;
	      }
	      if(!isUniqName(userName.getText(), list.getSelectedIndex())){
	        errorDialog(local.getBundleStr("userview.mess_uniq"));
	        userName.setBackground(errorColor);
	        return 1;
	      }
	      if(dataDirectory.getText().trim().length()==0){
	        errorDialog(local.getBundleStr("userview.mess_nodir"));
	        dataDirectory.setBackground(errorColor);
	        return 1;
	      }
	      // Unselect autologin if checked for other users.
	      if(autoLogin.isSelected()){
	    	  // Every user, including the edited one, is cleared before the checkbox value is
	    	  // applied. So at most one user has auto login after a save.
	    	  for (User u: userIO.getUserList()) u.setAutoLogin(false);
	      }
	      User modUser =userIO.getUser(list.getSelectedIndex());
	      modUser.setName(userName.getText());
	      modUser.setDirectory(dataDirectory.getText());
	      modUser.setAutoLogin(autoLogin.isSelected());
	      modUser.setRunGPS(runGPS.isSelected());
	      userIO.modifyUser(list.getSelectedIndex(),modUser);
	      users.setElementAt(modUser.getName(), list.getSelectedIndex());
	      userIO.writeUser();
	      // Error colors are reset only after a successful save. Both fields get the color read
	      // from userName.
	      userName.setBackground(origColor);
	      dataDirectory.setBackground(origColor);
	      notSaved = false;
	      // forceMode only suppresses the success box; validation errors still show dialogs.
	      if (!forceMode){
	      		InfoBox info = new InfoBox(1000);
	      		info.setParent(frame);
	      		info.showInfoBox(local.getImageIcon("infobox-logo"), local.getBundleStr("userview.user") + " " + userName.getText() + " " + local.getBundleStr("userview.saved"));
	      }
		  return 0;
	    }else{
	    	errorDialog(local.getBundleStr("userview.mess_noselection"));
	    	return 1;
	    }
	}

	/**
	 * Opens a directory selection dialogue for the data directory of a user.
	 */
	private void actionOpn(){
	    JFileChooser fc = new JFileChooser(dataDirectory.getText());
	    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	    if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
	    File selFile = fc.getSelectedFile();
	    if (selFile != null && selFile.isDirectory()){
	        try {
				// A canonical path is stored; if it cannot be resolved, the field is cleared and
				// an error shown.
				dataDirectory.setText(selFile.getCanonicalPath());
			} catch (IOException ex) {
		        dataDirectory.setText("");
		        errorDialog(local.getBundleStr("userview.mess_invalid"));
		        return;
			}
	    }
	}

	/**
	 * Saves the selected user and checks whether it is available. If so,
	 * the main window is made resizable and the login is started.
	 */
	private void actionLog(){
	    if (list.getSelectedIndex()>=0){
	    	// A new user must be saved with Save before logging in. After that, the current form
	    	// contents are saved silently, and login stops if validation fails.
	    	if (checkSaveFile()) return;
	    	if (actionSav(true)!=0) return;
	      	if (userIO.isUserAvailable((String)list.getSelectedValue())){
		    	User user = userIO.getUser(list.getSelectedIndex());
		    	frame.setResizable(true);
		        // The GPS-only option is passed as 1 or 0.
		        parent.signIn(user.getName(),user.getDirectory(),(user.isRunGPS()?1:0));
	      	}
	    } else errorDialog(local.getBundleStr("userview.mess_noselection"));
	}

	/**
	 * Check if there are not stored changes
	 * @return Whether there are changes that have not been stored
	 */
	private boolean checkSaveFile(){
	  if (notSaved) {
	    // Relies on the unsaved user being the last entry.
	    String selUser = (String)users.get(users.size()-1);
	    if (selUser==null) selUser = local.getBundleStr("userview.changes");
	    errorDialog(selUser + " " + local.getBundleStr("userview.notsaved"));
	    return true;
	  }
	  return false;
	}

	/**
	 * Shows an error message.
	 * @param text text of the error message.
	 */
	private void errorDialog(String text){
	    Object[] message = new Object[1];
	    message[0] = new JLabel(text);
	    JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	class ComboAction extends AbstractAction{
	    private static final long serialVersionUID = 3093974911571445077L;
	    private boolean type = false;
	    
		ComboAction(boolean loginMode){
			super("Combo");
			type = loginMode;
		}
		
		public void actionPerformed(ActionEvent e){
			String lang = ((JComboBox)e.getSource()).getSelectedItem().toString();
			if (lang!=null){
				// Stored first, because initView reads the language back from userIO. The rebuild
				// keeps the mode of the view that created this combo box.
				userIO.setLang(lang);
				reinit(type);
			}
		}
	}
	
	public class ButtonAction extends AbstractAction{
		private static final long serialVersionUID = 4804740089159701447L;		
		ButtonAction(){
			super("Button");
		}
		
		public void actionPerformed(ActionEvent e){
			JButton clickedButton = (JButton)e.getSource();
			if (clickedButton==null) return;
			clickedButton.setSelected(false);
			// Dispatch depends on the button's name matching one of the ACTION_ constants; unnamed
			// buttons are ignored.
			if (clickedButton.getName()!=null && clickedButton.getName().trim().length()>0){											
				if (clickedButton.getName().equals(ACTION_EXT)) System.exit(0);
				else if (clickedButton.getName().equals(ACTION_SWT)){
					// Login mode needs at least one user, so switching with an empty list ends the
					// application.
					if (users.size() == 0) System.exit(0);
					// Returning to login mode is blocked while a new user is unsaved.
					if (!checkSaveFile()) reinit(true);
				} else if (clickedButton.getName().equals(ACTION_EDT)){
					reinit(false);
				} else if (clickedButton.getName().equals(ACTION_NEW)) actionNew();
				else if (clickedButton.getName().equals(ACTION_DEL)) actionDel();
				else if (clickedButton.getName().equals(ACTION_OPN)) actionOpn();
				else if (clickedButton.getName().equals(ACTION_LOG)) actionLog();
				else if (clickedButton.getName().equals(ACTION_SAV)) actionSav();
				else if (clickedButton.getName().equals(ACTION_GUP)) actionGoUp();
			}
		}
	}
	
}
