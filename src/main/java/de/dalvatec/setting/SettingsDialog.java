/*
 * Builds a modal settings window with a tree of setting nodes on the left, the panel of the
 * selected node on the right, and OK, Cancel and Apply buttons below. Each tree node wraps a
 * SettingsTab and builds its panel when it is first shown, then keeps it. Saving walks the whole
 * tree but only tabs whose panel was built are asked to save. The dialog's position and size, the
 * split divider and the expanded nodes are written into the shared Settings object as the window
 * moves, resizes or closes, and are read back in the constructor and in centerAndShow. Each
 * constructor stores itself in a static field, so other code can reach the latest dialog and read
 * or clear the change logs of its activity, category and equipment tabs.
 */
package de.dalvatec.setting;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.CreateMessages;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.ui.WindowClosingOnEsc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Represents the settings dialog.
 */
public class SettingsDialog implements WindowClosingOnEsc {

	/**
	 * Parent for the dialog and for error messages raised while a tab panel is built.
	 */
	private Component comp;
	/**
	 * Static and reassigned by every constructor, so all instances and the inner classes read the
	 * most recently fetched Settings.
	 */
	private static Settings settings;
	/**
	 * Reassigned by every constructor; the inner node and tab classes read bundle strings and
	 * images through it.
	 */
	private static Localizer local;

	/**
	 * These three tabs are kept apart from the tree so their change logs can be read; they are
	 * null until createSelectionTree has run.
	 */
	private SettingsTab activitySettingsTab;
	private SettingsTab categorySettingsTab;
	private SettingsTab equipmentSettingsTab;
	
	private JDialog jDialogSettings;
	private JTree jTreeSelection;
	private JPanel jPanelSettingsDlg;
	/**
	 * Always the SettingNode returned by createSelectionTree; the casts to SettingNode elsewhere
	 * depend on this.
	 */
	private TreeNode treeRootNode;
	
	/**
	 * Filled in place by the component listener on each move and passed to Settings; centerAndShow
	 * swaps in a new Point built from the stored location.
	 */
	private Point dlgLocation = new Point();
	private Dimension dlgDimension = new Dimension();
	
	/**
	 * Latest constructed dialog, even after it has been disposed; null before the first
	 * constructor runs.
	 */
	private static SettingsDialog dlgInstance;
	private static Logger dlgLog = Logger.getLogger(SettingsDialog.class.getName());

	/**
	 * Create the dialog with the settings tree and assign a selection handler.
	 */
	public SettingsDialog(Component comp, String selectedTabId) {
		super();
		this.comp = comp;
		// Both statics must be set before createSelectionTree is called below, because it reads
		// them.
		settings = DalvaTec.getSettings();
		local = Settings.getLocal();
		dlgInstance = this;

		jDialogSettings = UIUtils.createDialog(comp, true);
		jDialogSettings.setTitle(local.getBundleStr("settings.DialogTitle"));

		// UIUtils receives this object through WindowClosingOnEsc, whose close and getRootPane are
		// implemented at the end of the class.
		UIUtils.registerForClosing((WindowClosingOnEsc) this);

		// One growing column; row 1 holds the split pane and takes the extra height, row 3 the
		// button bar at preferred height, with a 3dlu gap.
		JPanel main = new JPanel(new FormLayout("fill:min:grow",
										"fill:min:grow, 3dlu, pref"));
		CellConstraints cc = new CellConstraints();
		main.setBorder(Borders.DLU4_BORDER);
		jDialogSettings.setContentPane(main);

		JSplitPane splitPane = new JSplitPane();
		splitPane.setContinuousLayout(true);
		main.add(splitPane, cc.xy(1, 1));

		ImageIcon settIcon = new ImageIcon(local.getImageURL("application-preferences-small"));
		treeRootNode = createSelectionTree();
		jTreeSelection = new JTree(treeRootNode);
		jTreeSelection.setRootVisible(true);
		jTreeSelection.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		jTreeSelection.setCellRenderer(new SettingNodeCellRenderer(settIcon));
		// With the root visible and its children collapsed, row 1 is the first child, the general
		// group. The listener is not attached yet, so this selection shows no panel.
		jTreeSelection.setSelectionRow(1);
		jTreeSelection.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent evt) {
				showSettingsPanelForSelectedNode();
			}
		});
		JScrollPane scrollPane = new JScrollPane(jTreeSelection);
		scrollPane.setSize(new Dimension(150, 0));
		scrollPane.setBorder(null);
		splitPane.setLeftComponent(scrollPane);
		// The divider is restored from the value the close handlers saved last time.
		splitPane.setDividerLocation(settings.getSettingsDlgDividerLocation());

		// Restores expanded groups by matching the saved ids against the root's children only; a
		// saved id of a deeper node is never matched here.
		Vector<String> expandedState = settings.getSettingsDlgExpandedState();
		Enumeration<SettingNode> e = (Enumeration<SettingNode>) treeRootNode.children();
		Vector<String> rows = new Vector<String>();
				
		while (e.hasMoreElements()) {
			final SettingNode setNode = (SettingNode) e.nextElement();
			// While every group is collapsed, a child's row is its index plus one, because the
			// root sits at row 0; the third child, index 2, is row 3. A duplicated saved id adds
			// the same row twice.
			int idx = treeRootNode.getIndex(setNode) + 1;
			for (int i = 0; i < expandedState.size(); i++) {
				if (setNode.getId().equals(expandedState.get(i))) {
					rows.add(String.valueOf(idx));
				}
			}
		}
		// wichtig ist hier, dass die Pfade absteigend sortiert sind,
        // um keine Kettenreaktion auszulösen!
        Collections.sort(rows);
        // Expanding from the largest row down keeps the smaller rows valid. For rows 1 and 3,
        // expanding 1 first would push the node at row 3 further down. The strings are compared
        // character by character, which matches numeric order for the one-digit rows 1 to 4 of the
        // four groups.
        for (int i = rows.size() - 1; i >= 0; i--) {
        	int row  = Integer.parseInt((String) rows.get(i));
            jTreeSelection.expandRow(row);
        }

		jPanelSettingsDlg = new JPanel(new BorderLayout());
		splitPane.setRightComponent(jPanelSettingsDlg);

		ButtonBarBuilder builder = new ButtonBarBuilder();
		builder.addGlue();

		// The bundle value must hold at least three labels separated by ';', in the order OK,
		// Cancel, Apply, or the array access throws.
		String[] bts = local.getBundleStr("settings.Options").split(";");

		JButton okBt = new JButton(bts[0]);
		okBt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Tabs are saved before their cached panel is cleared. Dispose then fires
				// windowClosed, which stores the divider and the expanded state.
				saveSettings();
				invalidateTree();
				jDialogSettings.dispose();
			}
		});
		// Pressing Enter in the dialog triggers OK.
		jDialogSettings.getRootPane().setDefaultButton(okBt);

		JButton cancelBt = new JButton(bts[1]);
		cancelBt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Nothing is saved; dispose still fires windowClosed, so the layout state is
				// stored.
				jDialogSettings.dispose();
			}
		});

		JButton applyBt = new JButton(bts[2]);
		applyBt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Apply saves, clears the cached panel, then re-shows the selected node so its
				// panel is fetched again and the dialog stays open.
				saveSettings();
				invalidateTree();
				handleChangedSettings();
				showSettingsPanelForSelectedNode();
			}
		});

		builder.addGriddedButtons(new JButton[] { okBt, cancelBt, applyBt });
		main.add(builder.getPanel(), cc.xy(1, 3));

		jDialogSettings.pack();

		// With no id given, the bundle's default tab id is used, which is also the root node's id.
		if(selectedTabId == null) {
			selectedTabId = local.getBundleStr("settings.Item.DefaultTab");
		}
		SettingNode n = findSettingNode((SettingNode) treeRootNode, selectedTabId);

		// A matching node's panel is added directly. Setting the selection afterwards also fires
		// the selection listener, which swaps in the panel again. With no match, whatever row 1
		// selected is shown.
		if (n != null) {
			showSettingsPanelForNode(n);
			TreePath selectedPath = new TreePath(n.getPath());
			jTreeSelection.setSelectionPath(selectedPath);
			jTreeSelection.expandPath(selectedPath);
		} else {
			showSettingsPanelForSelectedNode();
		}
		// Every move and resize is written to Settings at once, so the last geometry survives
		// however the dialog ends.
		jDialogSettings.addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e) {
				e.getComponent().getLocation(dlgLocation);
				settings.setSettingsDlgLocation(dlgLocation);
			}
			public void componentResized(ComponentEvent e) {
				e.getComponent().getSize(dlgDimension);
				settings.setSettingsDlgSize(dlgDimension);
			}
		});

		// Both handlers do the same work: windowClosing runs when the window's close button is
		// used, and windowClosed runs after dispose from OK, Cancel or close.
		jDialogSettings.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent we) {
				settings.setSettingsDlgDividerLocation(splitPane.getDividerLocation());

				// Save state of expanded nodes.
				// - Retrieve all expanded paths.
				// - Put these node ids into a buffer and save it.
				Vector<String> expandedState = new Vector<String>();
				// Returns every expanded path under the root, deeper nodes included, or null when
				// the root itself is not expanded; that case is covered by the null check.
				Enumeration<TreePath>  e = jTreeSelection.getExpandedDescendants(jTreeSelection.getPathForRow(0));
		        // Go through all paths of expanded rows and collect
		        // all names of tree nodes which are children of the
		        // root element.
		        while (e != null && e.hasMoreElements()) {
		            TreePath path = (TreePath) e.nextElement();
		            SettingNode setNode = (SettingNode) path.getLastPathComponent();
		            // Only an id equal to this exact literal, quote characters included, is left
		            // out.
		            if(!setNode.getId().equals("\"DefaultTab\"")) { // exclude default tab		            		            	
		            	expandedState.add(setNode.getId());
		            }
		        }
				settings.setSettingsDlgExpandedState(expandedState);
			}
			public void windowClosed(WindowEvent we) {
				settings.setSettingsDlgDividerLocation(splitPane.getDividerLocation());

				// Save state of expanded nodes.
				// - Retrieve all expanded paths.
				// - Put these node ids into a buffer and save it.
				Vector<String> expandedState = new Vector<String>();
				Enumeration<TreePath>  e = jTreeSelection.getExpandedDescendants(jTreeSelection.getPathForRow(0));
		        // Go through all paths of expanded rows and collect
		        // all names of tree nodes which are children of the
		        // root element.
		        while (e != null && e.hasMoreElements()) {
		            TreePath path = (TreePath) e.nextElement();
		            SettingNode setNode = (SettingNode) path.getLastPathComponent();
		            if(!setNode.getId().equals("\"DefaultTab\"")) { // exclude default tab		            		            	
		            	expandedState.add(setNode.getId());
		            }
		        }
				settings.setSettingsDlgExpandedState(expandedState);
			}
		});
	}
	
	/**
	 * Calls invalidate on the root node, which resets the panel cached in that node.
	 */
	void invalidateTree() {
		((SettingNode)treeRootNode).invalidate();
	}

	/**
	 * Depth-first search, parent before children, returning the first node whose id equals tabId.
	 * tabId must not be null; a node with a null id never matches. A search for the equipment item
	 * walks root, general, its five children, technical and so on until it is reached.
	 */
	private SettingNode findSettingNode(SettingNode root, String tabId) {
		if(tabId.equals(root.getId())) {
			return root;
		}
		for(int i = 0, cnt = root.getChildCount(); i < cnt; i++) {
			SettingNode result = findSettingNode((SettingNode) root.getChildAt(i), tabId);
			if(result != null) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Center the dialog on the window and show it.
	 */
	public void centerAndShow() {
		// Center dialog
		if(settings.getSettingsDlgLocation().x == -1 && settings.getSettingsDlgLocation().y == -1) {
			// A stored location of (-1, -1) means none was saved, so the dialog opens at 750 by
			// 600 and centred.
			jDialogSettings.setSize(750,600);
			UIUtils.centerAndShow(jDialogSettings);			
		} else if(settings.getSettingsDlgSize().height == -1 && settings.getSettingsDlgSize().width == -1) {
			// A location is stored but the size is still (-1, -1), so the default size is used at
			// that location.
			jDialogSettings.setSize(750,600);
			dlgLocation = new Point(settings.getSettingsDlgLocation());
			jDialogSettings.setLocation(dlgLocation);
			jDialogSettings.setVisible(true);
		} else {
			// Both stored values are copied into new objects, which the component listener then
			// updates.
			dlgLocation = new Point(settings.getSettingsDlgLocation());
			dlgDimension = new Dimension(settings.getSettingsDlgSize());
			jDialogSettings.setLocation(dlgLocation);
			jDialogSettings.setSize(dlgDimension);
			jDialogSettings.setVisible(true);
		}
	}

	/**
	 * Fill the tree with items.
	 * 
	 * @return the root of the tree.
	 */
	private TreeNode createSelectionTree() {

		// The same icon is shared by the root and the four group nodes; leaf nodes take the icon
		// of their own tab.
		Icon iconRoot = new ImageIcon(local.getImageURL("open-file-small"));

		// The order of the add calls below fixes the row numbers that the expanded-state restore
		// and setSelectionRow(1) rely on.
		SettingNode root = new SettingNode(iconRoot, new DefaultSettingsTab(local.getBundleStr("settings.DefaultTab"), null),
				local.getBundleStr("settings.Item.DefaultTab"));
		
		SettingNode generalSettings = new SettingNode(iconRoot, new DefaultSettingsTab(
				local.getBundleStr("settings.GeneralTab"), null), local.getBundleStr("settings.Item.GeneralTab"));
		root.add(generalSettings);
		
		SettingNode technicalSettings = new SettingNode(iconRoot, new DefaultSettingsTab(
				local.getBundleStr("settings.TechnicalTab"), null), local.getBundleStr("settings.Item.TechnicalTab"));
		root.add(technicalSettings);
		
		SettingNode clientSettings = new SettingNode(iconRoot, new DefaultSettingsTab(
				local.getBundleStr("settings.ClientTab"), null), local.getBundleStr("settings.Item.ClientTab"));
		root.add(clientSettings);
		
		SettingNode equipmentSettings = new SettingNode(iconRoot, new DefaultSettingsTab(
				local.getBundleStr("settings.EquipmentTab"), null), local.getBundleStr("settings.Item.EquipmentTab"));
		root.add(equipmentSettings);

		generalSettings.add(new SettingNode(new LocaleSettingsTab(settings), local.getBundleStr("settings.Item.LocalSettingsTab")));
		generalSettings.add(new SettingNode(new LookAndFeelSettingsTab(settings), local.getBundleStr("settings.Item.L&FTab")));
		generalSettings.add(new SettingNode(new ProxySettingsTab(settings), local.getBundleStr("settings.Item.ProxySettingsTab")));
		generalSettings.add(new SettingNode(new DirectoriesSettingsTab(settings), local.getBundleStr("settings.Item.DirSettingsTab")));
		generalSettings.add(new SettingNode(new GPSViewerSettingsTab(settings), local.getBundleStr("settings.Item.GPSViewerSettingsTab")));

		technicalSettings.add(new SettingNode(new DeviceSettingsTab(settings), local.getBundleStr("settings.Item.DeviceSettingsTab")));
		technicalSettings.add(new SettingNode(new GPSDeviceSettingsTab(settings), local.getBundleStr("settings.Item.GPSDeviceSettingsTab")));
		// Kept in a field so getActivityChanges and clearActivityChanges can reach this tab.
		activitySettingsTab = new ActivitySettingsTab(settings);
		technicalSettings.add(new SettingNode(activitySettingsTab, local.getBundleStr("settings.Item.ActivityTab")));
		categorySettingsTab = new CategorySettingsTab(settings);
		technicalSettings.add(new SettingNode(categorySettingsTab, local.getBundleStr("settings.Item.CategoryTab")));
		technicalSettings.add(new SettingNode(new ColorSettingsTab(settings), local.getBundleStr("settings.Item.ColorSettingsTab")));
		technicalSettings.add(new SettingNode(new UnitSettingsTab(settings), local.getBundleStr("settings.Item.UnitSettingsTab")));
		technicalSettings.add(new SettingNode(new CalendarSettingsTab(settings), local.getBundleStr("settings.Item.CalendarSettingsTab")));

		clientSettings.add(new SettingNode(new PersonalSettingsTab(settings), local.getBundleStr("settings.Item.PersonalSettingsTab")));
		clientSettings.add(new SettingNode(new LimitSettingsTab(settings), local.getBundleStr("settings.Item.LimitSettingsTab")));
		clientSettings.add(new SettingNode(new ProfileSettingsTab(settings), local.getBundleStr("settings.Item.ProfileSettingsTab")));
		clientSettings.add(new SettingNode(new TrainzoneSettingsTab(settings), local.getBundleStr("settings.Item.TrainzoneSettingsTab")));

		// The equipment tab alone also receives the localizer; its node rebuilds its panel on
		// every display.
		equipmentSettingsTab = new EquipmentSettingsTab(settings, local);
		equipmentSettings.add(new SettingNode(equipmentSettingsTab, local.getBundleStr("settings.Item.EquipmentSettingsTab")));
		
		return root;
	}

	/**
	 * @return the JDialog.
	 */
	public JDialog getDialog() {
		return jDialogSettings;
	}

	private void handleChangedSettings() {
		// try setting anything that may have changed which
		// couldn't be changed instantly
	}

	/**
	 * Walk the tree and save all settings to the Settings implementation.
	 */
	private void saveSettings() {
		// The walk starts from the model's root, which is the node built by createSelectionTree.
		saveSettings((SettingNode)jTreeSelection.getModel().getRoot());
	}

	/**
	 * Walk the tree recursively and save all settings of the tabs that have been visited.
	 * 
	 * @param node to be visited.
	 */
	private void saveSettings(final SettingNode node) {
		// Parents are saved before their children; a node whose panel was never built is skipped
		// by its own saveSettings.
		node.saveSettings();
		for(int i = 0; i < node.getChildCount(); i++) {
			saveSettings((SettingNode)node.getChildAt(i));
		}
	}

	/**
	 * Add the specified node <code>node</code> to the JPanel <code>jPanelSettingsDlg</code>
	 * containing the current settings dialog panel.
	 * 
	 * @param node
	 */
	private void showSettingsPanelForNode(SettingNode node) {
			// Adds without clearing first, so callers must empty the container beforehand. With
			// BorderLayout and no constraint, the panel goes to the centre. A null panel, such as
			// after a failed build, leaves the area empty.
			JPanel pn = node.getSettingsPanel();
			if (pn != null) {
				jPanelSettingsDlg.add(pn);
			}
	}

	/**
	 * Show the JPanel for the tab selected
	 * from the options tree.
	 */
	private void showSettingsPanelForSelectedNode() {
		// Clears the old page; revalidate and repaint below are needed because the children change
		// after the container was laid out.
		jPanelSettingsDlg.removeAll();
		
		TreePath selection = jTreeSelection.getSelectionPath();
		if (selection != null) {
			SettingNode node = (SettingNode) selection.getLastPathComponent();
			showSettingsPanelForNode(node);
		}
		
		jPanelSettingsDlg.revalidate();
		jPanelSettingsDlg.repaint();
	}

	/**
	 * Placeholder page used for the root and the four group nodes: a large title and a fixed
	 * bundle text, with nothing to save and no change log.
	 */
	private class DefaultSettingsTab implements SettingsTab {

		private String strTitle;
		private Icon icon;

		/**
		 * Create a default tab
		 * 
		 * @param title
		 * @param icon
		 */
		public DefaultSettingsTab(String title, Icon icon) {
			strTitle = title;
			this.icon = icon;
		}

		public JPanel createSettingsPanel() {
			JPanel contentPanel = new JPanel();
			contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
			contentPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

			JLabel titleLb = new JLabel(strTitle);
			// 32-point title over 14-point body text, spaced apart by a 20-pixel top border on the
			// body.
			titleLb.setFont(new Font("Dialog", Font.PLAIN, 32));
			JLabel lb = new JLabel(local.getBundleStr("settings.DefaultTabLabel"));
			lb.setFont(new Font("Dialog", Font.PLAIN, 14));
			lb.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
			contentPanel.add(titleLb);
			contentPanel.add(lb);
			return contentPanel;
		}
		public void saveSettings() {}

		public Icon getIcon() {
			return icon;
		}

		/**
		 * The title as shown in the tab.
		 */
		public String getTitle() {
			return strTitle;
		}

		public Hashtable<String, String> getChangeLog() {
			return null;
		}

	}

	/**
	 * This class represents a node of the settings hierarchy.
	 */
	private class SettingNode extends DefaultMutableTreeNode {
		private static final long serialVersionUID = -6738664932609312683L;
		/**
		 * This node's own panel cache, separate from the dialog's container field of the same
		 * name; null means not built yet.
		 */
		private Icon icon;
		private JPanel jPanelSettingsDlg;
		private SettingsTab setTab;
		private String strId;

		/**
		 * Create the node.
		 * @param icon
		 * @param title
		 * @param id
		 */
		public SettingNode(Icon icon, String title, String id) {
			// The title becomes the user object, so the default renderer shows it as the node
			// label.
			super(title);
			this.icon = icon;
			strId = id;
		}

		public SettingsTab getSettingsTab() {
			return setTab;
		}

		/**
		 * Group constructor: the icon is given explicitly, while the title comes from the tab.
		 */
		public SettingNode(Icon icon, SettingsTab settingsTab, String id) {
			this(icon, settingsTab.getTitle(), id);
			setTab = settingsTab;
		}

		/**
		 * Leaf constructor: the icon and title both come from the tab, and the icon may be null.
		 */
		public SettingNode(SettingsTab settingsTab, String id) {
			this(settingsTab.getIcon(), settingsTab.getTitle(), id);
			setTab = settingsTab;
		}

		/**
		 * The icon argument is not used; the call goes through the tab-icon constructor with a
		 * null id.
		 */
		public SettingNode(Icon icon, SettingsTab settingsTab) {
			this(settingsTab, null);
		}

		public String getId() {
			return strId;
		}

		/**
		 * True once a panel was built and not reset by invalidate since.
		 */
		public boolean isLoaded() {
			return jPanelSettingsDlg != null;
		}
		public void invalidate() {
			jPanelSettingsDlg = null;
		}
		public void saveSettings() {
			if (isLoaded()) {
				setTab.saveSettings();
			}
		}

		public JPanel getSettingsPanel() {
			// Builds on the first call and then returns the cache. The equipment node is the
			// exception and builds a fresh panel on every call.
			if (!isLoaded() || strId.equals(local.getBundleStr("settings.Item.EquipmentSettingsTab"))) {
				if (setTab != null) {
					try {
						jPanelSettingsDlg = setTab.createSettingsPanel();
					} catch (Exception e) {
						CreateMessages.createErrorMessage(comp,setTab.getTitle(),
								local.getBundleStr("settings.ErrorLoadTab").replaceFirst("@tab", setTab.getTitle()));
						e.printStackTrace();
						String msg = e.getClass().getName() + ": " + e.getMessage() + "\n" +
									 local.getBundleStr("settings.ErrorLoadTab").replaceFirst("@tab", setTab.getTitle());
						System.err.println(msg);
						dlgLog.severe(msg);
					}
				}
			}
			return jPanelSettingsDlg;
		}
		public Icon getIcon() {
			return icon;
		}

	}

	public class SettingNodeCellRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1557506422349153422L;
		Icon settIcon = null;
		public SettingNodeCellRenderer(Icon icon) {
			settIcon = icon;
		}
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int rowIndex, boolean hasFocus) {
			// Calling the superclass first applies selection colours and the node's label text.
			JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, rowIndex, hasFocus);
			if (value instanceof SettingNode) {
				SettingNode node = (SettingNode) value;
				// A node's own icon wins; only a non-root node without one falls back to the
				// shared settings icon, and otherwise the default icon stays.
				final Icon icon = node.getIcon();
				if (icon != null) {
					label.setIcon(icon);
				} else if (!node.isRoot() && settIcon != null) {
					setIcon(settIcon);
				}
			}
			return label;
		}
	}
	
	@Override
	public void close() {
		jDialogSettings.dispose();
	}

	@Override
	public JRootPane getRootPane() {
		return jDialogSettings.getRootPane();
	}

	/**
	 * An unknown id does nothing. The panel is replaced explicitly because selecting an already
	 * selected path fires no selection event.
	 */
	public void showSettingsTab(String id) {
		final SettingNode node = findSettingNode((SettingNode) treeRootNode, id);
		if(node != null) {
			TreePath selectedPath = new TreePath(node.getPath());
			jTreeSelection.setSelectionPath(selectedPath);
			jPanelSettingsDlg.removeAll();
			showSettingsPanelForNode(node);
			jPanelSettingsDlg.revalidate();
			jPanelSettingsDlg.repaint();
		}
	}
	
	/**
	 * Gives other code the dialog stored by the latest constructor, whether or not it is still
	 * showing.
	 */
	public static SettingsDialog getInstance() {
		return dlgInstance;
	}
	
	/**
	 * Each getter returns the table taken straight from its tab, and each clear empties that same
	 * table.
	 */
	public Hashtable<String, String> getEquipmentChanges() {
		return equipmentSettingsTab.getChangeLog();
	}
	public Hashtable<String, String> getActivityChanges() {
		return activitySettingsTab.getChangeLog();
	}
	public Hashtable<String, String> getCategoryChanges() {
		return categorySettingsTab.getChangeLog();
	}
	public void clearEquipmentChanges() {
		equipmentSettingsTab.getChangeLog().clear();
	}
	public void clearActivityChanges() {
		activitySettingsTab.getChangeLog().clear();
	}
	public void clearCategoryChanges() {
		categorySettingsTab.getChangeLog().clear();
	}
}
