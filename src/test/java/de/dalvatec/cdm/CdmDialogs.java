package de.dalvatec.cdm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicFileChooserUI;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.view.AppNotify;

/**
 * Drives the windows of the Data Manager's jobs in tests: opens the main
 * window, answers the modal dialogs, one step per dialog, on the event thread,
 * and finds components.
 */
public class CdmDialogs {

	/** the main window; the login screen would hand the user's directory to it */
	public static class MainWindow extends JFrame implements AppNotify {
		private static final long serialVersionUID = 1L;
		public DalvaTec bxp;
		/**
		 * Captured before the program can change the default locale, so close() can restore it.
		 */
		private Locale locale = Locale.getDefault();

		public MainWindow(String home) throws Exception {
			// Set before the panel is built, so anything that reads user.home while it is
			// constructed sees the test directory.
			System.setProperty("user.home", home);
			// Builds and shows the panel on the event thread. The constructor returns only after
			// the window is visible.
			SwingUtilities.invokeAndWait(() -> {
				bxp = new DalvaTec(this, "test", home, 0, "");
				add(bxp);
				setVisible(true);
			});
		}

		/** signs off as the menu does */
		public void close() throws Exception {
			// Waits until the sign-off has run on the event thread before the frame is disposed.
			SwingUtilities.invokeAndWait(() -> bxp.getMenubar().getItemByName("signOff").doClick());
			dispose();
			Locale.setDefault(locale); // the Data Manager sets the user's language
		}

		/**
		 * The AppNotify callbacks are deliberately empty; the test window ignores sign-in and
		 * sign-off.
		 */
		public void signOff() {
		}

		public void signIn(String user, String path, int mode) {
		}
	}

	/**
	 * @param steps one per dialog, in the order they open
	 * @return the running timer; stop it when the job is done
	 */
	@SafeVarargs
	public static Timer answer(Consumer<JDialog>... steps) {
		// Keyed by window identity. Windows open now get -1, which the timer never raises, so they
		// are never answered.
		Map<Window, Integer> ticks = new IdentityHashMap<Window, Integer>();
		for (Window w : Window.getWindows())
			ticks.put(w, -1); // only dialogs that open from now on
		// A one-element array, so the timer lambda can advance the step index.
		int[] next = { 0 };
		// Ticks every 100 ms. A showing dialog gets the next step on its fourth tick, about 300 ms
		// after it is first seen, and at most once. When no steps are left, further dialogs are
		// ignored.
		Timer timer = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && next[0] < steps.length) {
					// a while after it opened: JOptionPane resets its value when the window system shows it
					int shown = ticks.getOrDefault(w, 0);
					ticks.put(w, shown < 0 ? shown : shown + 1);
					if (shown == 3)
						steps[next[0]++].accept((JDialog) w);
				}
		});
		timer.start();
		return timer;
	}

	/** clicks OK of the option pane in the dialog */
	public static void ok(JDialog d) {
		find(d, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
	}

	/** clicks the option with the index in the option pane of the dialog */
	public static Consumer<JDialog> option(int index) {
		return d -> {
			JOptionPane pane = find(d, JOptionPane.class);
			// Only for panes built with an explicit options array. With default buttons,
			// getOptions() is null.
			pane.setValue(pane.getOptions()[index]);
		};
	}

	/**
	 * chooses the files in the file chooser of the dialog, with the filter of
	 * their format, once the chooser shows their directory (its list would undo the choice)
	 */
	public static Consumer<JDialog> choose(File... files) {
		return d -> {
			JFileChooser chooser = find(d, JFileChooser.class);
			// The first filter that accepts every file wins. If none does, the current filter
			// stays.
			for (FileFilter filter : chooser.getChoosableFileFilters())
				if (Arrays.stream(files).allMatch(filter::accept)) {
					chooser.setFileFilter(filter); // the user's choice of the format
					break;
				}
			// Assumes all files share the directory of the first one. An empty array throws here.
			chooser.setCurrentDirectory(files[0].getParentFile());
			// Polls every 50 ms until the chooser's list holds each file that exists and passes
			// its filter.
			Timer wait = new Timer(50, null);
			wait.addActionListener(e -> {
				// Needs a look and feel whose chooser UI extends BasicFileChooserUI.
				List<File> shown = ((BasicFileChooserUI) chooser.getUI()).getModel().getFiles();
				for (File file : files)
					if (file.exists() && chooser.accept(file) && !shown.contains(file))
						return;
				// Stopped before selecting, so the selection is approved only once.
				wait.stop();
				if (chooser.isMultiSelectionEnabled())
					chooser.setSelectedFiles(files);
				else
					chooser.setSelectedFile(files[0]);
				chooser.approveSelection();
			});
			wait.start();
		};
	}

	/** the showing window of the type */
	public static <T extends Window> T window(Class<T> type) {
		// Returns the first showing match, or null if none is showing.
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return type.cast(w);
		return null;
	}

	/** the button or menu item with the text in the container, its menus included */
	public static AbstractButton button(Container c, String text) {
		// A JMenu keeps its items in its popup rather than among its children.
		for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton found = button((Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** the first component of the type in the container, depth first */
	public static <T> T find(Container c, Class<T> type) {
		// JMenu popups are not searched here; use button() for those.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
