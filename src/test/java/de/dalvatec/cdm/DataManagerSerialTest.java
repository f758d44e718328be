/*
 * Drives the whole program through Swing to check the Data Manager against the Python script
 * cyclecomputer.py. App starts the main frame with a temporary home and user ini, plus a daemon
 * thread that hands each newly showing modal dialog to the current answer predicate or disposes
 * it. Each test starts the script either serving on a free /dev/ttyUSB name or writing a .dat
 * file. It then clicks toolbar items on the event thread and polls the tour table and the Data
 * Manager's texts with waitFor. Every started process is kept in standIns and destroyed after each
 * test.
 */
package de.dalvatec.cdm;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.core.BxpPanel;
import de.dalvatec.core.DalvaTec;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.setting.Settings;

/**
 * The Data Manager reads a CicloSport cycle computer over the serial port (stubs/cyclecomputer.py on a
 * pseudo-terminal) and from a .dat dump, and shows its tours and settings.
 */
class DataManagerSerialTest {
	/**
	 * The date form assertRow expects in column 2, e.g. LocalDate 2025-06-14 gives "14.06.2025".
	 */
	static final DateTimeFormatter DE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	/**
	 * Each tours.csv line after this header fills these fields in order, and the last field is
	 * what assertRow checks in column 15.
	 */
	static final String HEAD = "date,time,minutes,km,start_alt,climb,start_pulse,pulse,cadence,temp,mode\n";
	static final List<Process> standIns = new ArrayList<Process>();
	@TempDir
	Path tmp;

	/**
	 * Runs even after a failed assertion, so a serving process never outlives its test.
	 */
	@AfterEach
	void stopStandIns() {
		standIns.forEach(Process::destroy);
		standIns.clear();
	}

	@Test
	void readsEachDeviceOverTheSerialPort() throws Exception {
		// LocalDate.toString writes these in ISO form into the CSV, while the table is checked in
		// the DE form.
		LocalDate first = LocalDate.now().minusDays(30), second = LocalDate.now().minusDays(2);
		Path tours = Files.write(tmp.resolve("tours.csv"), (HEAD + first + ",09:30,95.5,42.3,180,420,90,138,85,12,Bike1\n"
				+ second + ",17:05,61,24.8,175,150,95,130,80,8,Bike2\n").getBytes(StandardCharsets.UTF_8));
		try (App f = new App(tmp)) {
			Settings settings = BxpPanel.getSettings();
			String port = port();
			int rows = 0;
			// The table keeps the rows of earlier passes, so pass n expects its two tours at rows
			// 2n and 2n+1, e.g. HAC4Pro, the third, at rows 4 and 5.
			for (String device : Arrays.asList("HAC4", "CM4XXM", "HAC4Pro", "HAC4000", "HAC5")) {
				Process cc = standIn("--device", device, "--tours", tours.toString(), "serve", "--port", port, "--once");
				settings.setCcDevName(device);
				settings.setCcDevSerialPort(port);
				AbstractButton sync = f.app().getToolbar().getItemByName("sync");
				waitFor(sync::isEnabled, device + ": sync enabled");
				App.run(sync::doClick);
				JTable table = table(f.app());
				DataManager dm = dataManager(f.app());
				// Copies rows into an effectively final local because the lambda below cannot
				// capture the changing counter.
				int from = rows;
				waitFor(() -> table.getRowCount() == from + 2, device + ": two tours in the table");
				assertRow(table, rows, first, "09:30:00", 42.3, "Bike1");
				assertRow(table, rows + 1, second, "17:05:00", 24.8, "Bike2");
				waitFor(() -> texts(dm).contains("2105 mm"), device + ": wheel perimeter shown");
				assertEquals(0, cc.waitFor(), device + ": stand-in sent its memory");
				rows += 2;
			}
			// App's default uncaught exception handler collects failures from any thread, so an
			// empty list means none were thrown.
			assertEquals(Arrays.asList(), f.errors, "exceptions on the event thread");
		}
	}

	@Test
	void loadsDumpFile() throws Exception {
		Path dump = tmp.resolve("HAC5.dat");
		// Writes the dump and exits; the test requires exit code 0 before the program starts.
		Process cc = standIn("--device", "HAC5", "--wheel", "2230", "--tour", "2025-06-14,08:15,124,61.2,90,800",
				"--tour", "2025-07-02,18:40,45,15.5", "dump", "--out", dump.toString());
		assertEquals(0, cc.waitFor());
		try (App f = new App(tmp)) {
			BxpPanel.getSettings().setCcDevName("HAC5");
			// Called from the closer thread, so clicks are deferred with invokeLater; returning
			// true marks the dialog answered, false gets it disposed.
			f.answer = d -> {
				JOptionPane pane = find(d, JOptionPane.class);
				JFileChooser chooser = find(d, JFileChooser.class);
				if (pane != null && pane.getOptions() != null)     // .dat or profile: .dat
					SwingUtilities.invokeLater(() -> pane.setValue(pane.getOptions()[0]));
				else if (chooser != null)
					SwingUtilities.invokeLater(() -> {
						chooser.setSelectedFile(dump.toFile());
						chooser.approveSelection();
					});
				return pane != null && pane.getOptions() != null || chooser != null;
			};
			DataManager dm = dataManager(f.app());
			// Casts the parent, so this throws ClassCastException unless the Data Manager sits
			// directly in a JTabbedPane.
			App.run(() -> ((JTabbedPane) dm.getParent()).setSelectedComponent(dm));
			App.run(f.app().getToolbar().getItemByName("open")::doClick);
			JTable table = table(f.app());
			waitFor(() -> table.getRowCount() == 2, "two tours from the dump");
			assertRow(table, 0, LocalDate.of(2025, 6, 14), "08:15:00", 61.2, "Bike1");
			assertRow(table, 1, LocalDate.of(2025, 7, 2), "18:40:00", 15.5, "Bike1");
			// Tolerance 5, so any climb from 795 to 805 passes.
			assertEquals(800, ((Number) table.getModel().getValueAt(0, 7)).intValue(), 5, "climb");
			waitFor(() -> texts(dm).contains("2230 mm"), "wheel perimeter of the dump");
		}
	}

	@Test
	void offersDumpWhenTransferBreaks() throws Exception {
		try (App f = new App(tmp)) {
			Settings settings = BxpPanel.getSettings();
			String port = port();
			settings.setCcDevName("HAC4");
			settings.setCcDevSerialPort(port);
			settings.setCdmRawDir(tmp.toString());
			// Only a YES/NO pane is answered with yes; every other modal dialog returns false and
			// is disposed.
			f.answer = d -> {
				JOptionPane pane = find(d, JOptionPane.class);
				boolean dumpQuestion = pane != null && pane.getOptionType() == JOptionPane.YES_NO_OPTION;
				if (dumpQuestion)
					SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.YES_OPTION));
				return dumpQuestion;
			};
			Process cc = standIn("--device", "HAC4", "--tour", LocalDate.now() + ",10:00,600,200", "serve", "--port", port);
			App.run(f.app().getToolbar().getItemByName("sync")::doClick);
			// Reading this line before destroying the process makes sure the transfer has begun
			// when the connection ends.
			assertEquals("request", line(cc));
			Thread.sleep(300);
			cc.destroy();                                           // the cable is pulled
			// Name is device, underscore, port with slashes as dashes, e.g. /dev/ttyUSB90 gives
			// HAC4_-dev-ttyUSB90.dat in the raw directory set above.
			File dump = new File(tmp.toFile(), "HAC4_" + port.replace('/', '-') + ".dat");
			waitFor(dump::exists, "dump file written");
			// Polled apart from exists because the file can exist before all its bytes are
			// written.
			waitFor(() -> dump.length() == 81930, "dump of the device's size");
			assertEquals("AFRO", new String(Files.readAllBytes(dump.toPath()), 0, 4, StandardCharsets.US_ASCII));
			waitFor(f.app().getToolbar().getItemByName("sync")::isEnabled, "sync enabled again");
		}
	}

	/** the program started as its main() does, with a thread that answers or closes its modal dialogs */
	static class App implements AutoCloseable {
		/**
		 * Synchronized because the handler adds from any thread while the test thread reads.
		 */
		final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
		/**
		 * Volatile because the test thread sets it and the closer thread reads it; the default
		 * returns false, so every modal dialog is disposed until a test sets its own.
		 */
		volatile Predicate<Dialog> answer = d -> false;
		volatile boolean running = true;
		final JFrame frame;

		App(Path tmp) throws Exception {
			Path home = Files.createDirectories(tmp.resolve("home")), data = Files.createDirectories(tmp.resolve("data"));
			// user.home must point at the temporary home before the ini is written there and
			// before the frame is created.
			System.setProperty("user.home", home.toString());
			Files.write(home.resolve(".bxpuser.ini"), ("lang=en\nTester;" + data + ";true;false\n").getBytes(StandardCharsets.UTF_8));
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
			Thread closer = new Thread(() -> {
				// Weak keys let disposed dialogs be collected; an answered dialog is not offered
				// again while it stays open.
				Set<Window> answered = Collections.newSetFromMap(new WeakHashMap<Window, Boolean>());
				for (; running; sleep(150))
					for (Window w : Window.getWindows())
						if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing() && !answered.contains(w))
							if (answer.test((Dialog) w))
								answered.add(w);
							else
								SwingUtilities.invokeLater(w::dispose);
			});
			// Daemon so this thread cannot keep the JVM alive; it also ends once close sets
			// running to false.
			closer.setDaemon(true);
			closer.start();
			JFrame[] f = new JFrame[1];
			// The frame is built on the event thread; it is the view class, while app() returns
			// the core DalvaTec instance.
			SwingUtilities.invokeAndWait(() -> f[0] = new de.dalvatec.view.DalvaTec());
			frame = f[0];
		}

		DalvaTec app() {
			return DalvaTec.getInstance();
		}

		static void run(Runnable job) throws Exception {
			SwingUtilities.invokeAndWait(job);
		}

		static void sleep(long ms) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void close() throws Exception {
			running = false;
			DataManager dm = find(app(), DataManager.class);     // the program's sign-off leaves it listening
			BxpCdmEventService.getEventService().removeBxpCdmEventListener(dm);
			run(() -> {
				// Listeners are removed first so none of them reacts when the frame is disposed
				// below.
				for (WindowListener l : frame.getWindowListeners())
					frame.removeWindowListener(l);
				for (Window w : Window.getWindows())
					w.dispose();
			});
		}
	}

	/**
	 * Reads the model, not the view, at columns 2, 3, 6 and 15; km allows 0.011, so 42.3 passes
	 * for 42.29.
	 */
	static void assertRow(JTable table, int row, LocalDate date, String time, double km, String mode) {
		assertEquals(DE.format(date), table.getModel().getValueAt(row, 2), "date");
		assertEquals(time, table.getModel().getValueAt(row, 3), "start time");
		assertEquals(km, ((Number) table.getModel().getValueAt(row, 6)).doubleValue(), 0.011, "km");
		assertEquals(mode, table.getModel().getValueAt(row, 15), "mode");
	}

	/** a free /dev/tty name nrjavaserial finds */
	static String port() {
		// Starts at ttyUSB90 and returns the first name with no device file; loops until one is
		// found.
		for (int i = 90; ; i++)
			if (!new File("/dev/ttyUSB" + i).exists())
				return "/dev/ttyUSB" + i;
	}

	/** starts the stand-in; for "serve" it waits for its ready line */
	static Process standIn(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList("python3", "stubs/cyclecomputer.py"));
		cmd.addAll(Arrays.asList(args));
		// Stderr goes to the test's output, while stdout stays readable through line.
		Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		standIns.add(p);
		if (cmd.contains("serve")) {
			String ready = line(p);
			assertTrue(ready.startsWith("ready"), "stand-in: " + ready);
		}
		return p;
	}

	/** the next line the stand-in prints */
	static String line(Process p) throws Exception {
		StringBuilder b = new StringBuilder();
		// Reads byte by byte until newline or end of stream, blocking while the process prints
		// nothing; each byte becomes one char, so only single-byte text comes through unchanged.
		for (int c; (c = p.getInputStream().read()) >= 0 && c != '\n';)
			b.append((char) c);
		return b.toString();
	}

	static DataManager dataManager(DalvaTec app) throws Exception {
		DataManager dm = find(app, DataManager.class);
		// The Data Manager is only in the component tree after the menu item tab6 has opened it.
		if (dm == null) {
			App.run(app.getMenubar().getItemByName("tab6")::doClick);
			dm = find(app, DataManager.class);
		}
		return dm;
	}

	static JTable table(DalvaTec app) throws Exception {
		return find(dataManager(app), JTableTours.class);
	}

	/**
	 * Unlike CdmDialogs.find, this tests the component itself before its children, depth first.
	 */
	static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T t = find(child, type);
				if (t != null)
					return t;
			}
		return null;
	}

	static String texts(Component c) {
		// Collects the text of every text component below c, each followed by a newline.
		StringBuilder b = new StringBuilder(c instanceof JTextComponent ? ((JTextComponent) c).getText() + "\n" : "");
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				b.append(texts(child));
		return b.toString();
	}

	static void waitFor(BooleanSupplier done, String what) throws InterruptedException {
		// Polls every 50 ms for up to 20 seconds, then fails with the timeout message.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50))
			assertTrue(System.currentTimeMillis() < end, "timeout: " + what);
	}
}
