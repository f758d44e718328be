package de.dalvatec.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program as its main() does (view.DalvaTec with ~/.bxpuser.ini in
 * a temporary user.home) and answers or closes the modal dialogs the jobs
 * open. Not a test.
 */
public final class AppFixture implements AutoCloseable {
	public final Path home, data;
	public de.dalvatec.view.DalvaTec frame;
	/** titles of the modal dialogs closed without an answer */
	public final List<String> closed = Collections.synchronizedList(new ArrayList<String>());
	/** exceptions thrown on the event thread */
	public final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
	private final ConcurrentLinkedQueue<Object[]> answers = new ConcurrentLinkedQueue<Object[]>();
	private final Map<Dialog, Long> seen = Collections.synchronizedMap(new WeakHashMap<Dialog, Long>());
	private volatile boolean running = true;
	private final Thread.UncaughtExceptionHandler oldHandler;

	public AppFixture(Path tmp) throws Exception {
		home = Files.createDirectories(tmp.resolve("home"));
		data = Files.createDirectories(tmp.resolve("data"));
		// user.home is JVM-wide and is set before start, so the program reads ~/.bxpuser.ini from
		// the temporary home.
		System.setProperty("user.home", home.toString());
		oldHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions of the event thread reach the default handler and are kept for the tests to
		// check; close puts the old handler back.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
		Thread closer = new Thread(this::closeDialogs);
		// A daemon, so it never keeps the JVM running after the tests.
		closer.setDaemon(true);
		closer.start();
	}

	/** the next modal dialog whose title contains titlePart is handed to handler (on the event thread) */
	public AppFixture answer(String titlePart, Consumer<Dialog> handler) {
		// String.valueOf turns a dialog without a title into "null" instead of failing.
		answers.add(new Object[] { (Predicate<Dialog>) d -> String.valueOf(d.getTitle()).contains(titlePart), handler });
		return this;
	}

	/** the next file chooser dialog (its title is in the JVM's language) is handed to handler */
	public AppFixture answerFile(Consumer<Dialog> handler) {
		// Matched by content and not by title, since the title depends on the JVM's language.
		answers.add(new Object[] { (Predicate<Dialog>) d -> !find(d, JFileChooser.class).isEmpty(), handler });
		return this;
	}

	@SuppressWarnings("unchecked")
	private void closeDialogs() {
		while (running) {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing()) {
					Dialog d = (Dialog) w;
					Long since = seen.get(d);
					if (since == null) {
						// Only the head of the queue is tested, so answers are used in the order
						// given; a dialog that does not match it waits and is closed after one
						// second.
						seen.put(d, System.currentTimeMillis());
						Object[] a = answers.peek();
						if (a != null && ((Predicate<Dialog>) a[0]).test(d)) {
							answers.poll();
							SwingUtilities.invokeLater(() -> ((Consumer<Dialog>) a[1]).accept(d));
							// The time first seen stays stored, so a handler that leaves its
							// dialog showing for one second gets it disposed as unanswered.
							continue;
						}
					} else if (System.currentTimeMillis() - since < 1000)
						continue;
					closed.add(d.getTitle());
					// A time far ahead makes "now - since" negative, so the dialog is not added to
					// closed again while its disposal is pending.
					seen.put(d, Long.MAX_VALUE / 2);
					SwingUtilities.invokeLater(d::dispose);
				}
			try {
				// The windows are checked every 30 ms.
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** writes ~/.bxpuser.ini: one account with the data directory */
	public AppFixture account(boolean autoLogin) throws Exception {
		// lang=en gives the English dialog titles that answer() matches; the line is name;data
		// directory;autoLogin;false.
		Files.write(home.resolve(".bxpuser.ini"),
				("lang=en\nTester;" + data + ";" + autoLogin + ";false\n").getBytes(StandardCharsets.UTF_8));
		return this;
	}

	/** a line of the logbook file workouts.csv */
	public static String tour(String date, String name, String tm, double dst, int hm, int hr, String activity, String category) {
		// Fields separated by ";": hr is the 8th and hr + 20 the 14th, activity the 17th and
		// category the 18th; for hr 130 that is "...;130;Road bike;...;150;...".
		return date + ";" + name + ";" + tm + ";" + dst + ";" + hm + ";0;0.0;" + hr + ";Road bike;K0;0;80;18;" + (hr + 20) + "; ;08:00;"
				+ activity + ";" + category + ";80.0;0;0.0;0;'';1;'';'';''";
	}

	/** writes the logbook file of the data directory */
	public AppFixture logbook(String... lines) throws Exception {
		Files.write(data.resolve("workouts.csv"), java.util.Arrays.asList(lines), StandardCharsets.UTF_8);
		return this;
	}

	/** starts the program as main() without arguments does */
	public AppFixture start() throws Exception {
		frame = edt(() -> new de.dalvatec.view.DalvaTec());
		return this;
	}

	public DalvaTec app() {
		return DalvaTec.getInstance();
	}

	/** runs an action of the menu bar */
	public void action(String name) throws Exception {
		run(() -> app().getMenubar().getItemByName(name).doClick(0));
	}

	/**
	 * Must not be called on the event thread, as invokeAndWait refuses that; an exception thrown
	 * by the job is rethrown in the calling thread.
	 */
	public static <T> T edt(Callable<T> job) throws Exception {
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = job.call();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		if (error[0] != null)
			throw error[0];
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	public static void run(Runnable job) throws Exception {
		edt(() -> {
			job.run();
			return null;
		});
	}

	/** the components of a type below c, depth first */
	public static <T> List<T> find(Component c, Class<T> type) {
		// c itself counts too, before its children.
		List<T> result = new ArrayList<T>();
		if (type.isInstance(c))
			result.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				result.addAll(find(child, type));
		return result;
	}

	/** clicks the button with this text or name below c */
	public static void click(Component c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class))
			if (text.equals(b.getText()) || text.equals(b.getName())) {
				b.doClick(0);
				return;
			}
		throw new AssertionError("no button " + text);
	}

	/** chooses option i of the option pane in the dialog */
	public static void option(Dialog d, int i) {
		JOptionPane pane = find(d, JOptionPane.class).get(0);
		Object[] options = pane.getOptions();
		// Without own options the pane uses its standard buttons, whose value is the Integer
		// index.
		pane.setValue(options != null ? options[i] : Integer.valueOf(i));
	}

	/** chooses the option with this text of the option pane in the dialog */
	public static void option(Dialog d, String text) {
		JOptionPane pane = find(d, JOptionPane.class).get(0);
		for (Object o : pane.getOptions())
			if (text.equals(o))
				pane.setValue(o);
		// Setting a matching option closes the dialog; still showing means no option had this
		// text.
		if (d.isShowing())
			throw new AssertionError("no option " + text);
	}

	public File file(String name) {
		return data.resolve(name).toFile();
	}

	/** the frame's closing ends the JVM: take its listeners off, dispose all windows */
	@Override
	public void close() throws Exception {
		// Stops the closer thread first, so it does not dispose windows while the fixture tears
		// down.
		running = false;
		Thread.setDefaultUncaughtExceptionHandler(oldHandler);
		run(() -> {
			if (frame != null)
				for (WindowListener l : frame.getWindowListeners())
					frame.removeWindowListener(l);
			for (Window w : Window.getWindows())
				if (w instanceof JFrame || w instanceof JDialog)
					w.dispose();
		});
	}
}
