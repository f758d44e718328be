package de.dalvatec.gpsviewer;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Starts the program as a user does (auto-login account in ~/.bxpuser.ini of a temporary home)
 * and finds and answers its windows. Not a test itself.
 */
public final class GpsTestSupport {
	/** A short ride of three points. */
	public static final String GPX = "<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>Ride</name><trkseg>"
			+ "<trkpt lat=\"49.870\" lon=\"8.650\"><ele>100</ele><time>2020-06-01T10:00:00Z</time></trkpt>"
			+ "<trkpt lat=\"49.872\" lon=\"8.652\"><ele>120</ele><time>2020-06-01T10:01:00Z</time></trkpt>"
			+ "<trkpt lat=\"49.874\" lon=\"8.654\"><ele>110</ele><time>2020-06-01T10:02:00Z</time></trkpt>"
			+ "</trkseg></trk></gpx>";


	private GpsTestSupport() {
	}

	/**
	 * Starts de.dalvatec.view.DalvaTec with a user whose data directory is home/data; the map reads its tiles
	 * from the folder home/tiles.
	 * @param args command line arguments as for main
	 * @return the data directory
	 */
	public static File startProgram(Path home, String... args) throws Exception {
		System.setProperty("user.home", home.toString());
		File data = home.resolve("data").toFile();
		data.mkdirs();
		// The account file must exist before the program starts, because it logs in from it at
		// once.
		Files.write(home.resolve(".bxpuser.ini"), ("lang=en\ntester;" + data + ";true;false\n").getBytes());
		// map tiles from an own (empty) tile folder instead of the network
		Files.write(home.resolve("data/dalvatec.ini"), ("[GPSViewer]\nownCacheOn=true\nownCache=" + home.resolve("tiles").toUri() + "\n").getBytes());
		SwingUtilities.invokeAndWait(() -> {
			// Only the first argument is passed on; any others are ignored.
			if (args.length == 0)
				new de.dalvatec.view.DalvaTec();
			else
				new de.dalvatec.view.DalvaTec(args[0]);
		});
		return data;
	}

	/** @return the shown window of the class, null if none */
	public static <T extends Window> T window(Class<T> cls) {
		// The first showing window of the class, in the order Window.getWindows gives.
		for (Window w : Window.getWindows())
			if (cls.isInstance(w) && w.isShowing())
				return cls.cast(w);
		return null;
	}

	/** @return all components of the class inside a container, in the order of the tree */
	public static <T extends Component> List<T> find(Container c, Class<T> cls) {
		List<T> found = new ArrayList<T>();
		// Pre-order: a container comes before what it holds, and nested matches are included.
		for (Component child : c.getComponents()) {
			if (cls.isInstance(child))
				found.add(cls.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, cls));
		}
		return found;
	}

	/**
	 * Waits in the background for a shown modal dialog that matches and hands it to the action on the event thread
	 * (the caller then opens the dialog and blocks until the action closes it).
	 */
	public static Thread answer(Predicate<JDialog> match, Consumer<JDialog> action) {
		// The caller's click blocks on the event thread until the dialog closes, so the answering
		// has to happen on this separate thread.
		Thread t = new Thread(() -> {
			// Polls every 50 ms for at most 10 s and ends after the first dialog that matches.
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && match.test((JDialog) w)) {
						try {
							SwingUtilities.invokeAndWait(() -> action.accept((JDialog) w));
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
						return;
					}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// A daemon thread, so a waiter that never finds its dialog does not keep the JVM running.
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** Runs on the event thread and waits for it. */
	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Answers the next file chooser with a file. */
	public static Thread chooseFile(File file) {
		return answer(d -> !find(d.getContentPane(), JFileChooser.class).isEmpty(), d -> {
			JFileChooser chooser = find(d.getContentPane(), JFileChooser.class).get(0);
			chooser.setSelectedFile(file);
			// With multi-selection the chooser reports the array of selected files, so that array
			// is set too.
			if (chooser.isMultiSelectionEnabled())
				chooser.setSelectedFiles(new File[] { file });
			// Approving closes the chooser as its Open button does.
			chooser.approveSelection();
		});
	}

	/** @return the first button inside the container whose text, tooltip or name is the given one */
	public static AbstractButton button(Container c, String label) {
		// The first button in tree order that matches. It fails loudly rather than returning null.
		for (AbstractButton b : find(c, AbstractButton.class))
			if (label.equals(b.getText()) || label.equals(b.getToolTipText()) || label.equals(b.getName()))
				return b;
		throw new IllegalArgumentException("no button " + label);
	}

	/** Answers an option pane dialog as its button does, whatever the language of the button (e.g. JOptionPane.YES_OPTION). */
	public static void option(JDialog d, Object value) {
		// setValue closes the pane as a click on its button would, without needing the localized
		// button text.
		find(d.getContentPane(), javax.swing.JOptionPane.class).get(0).setValue(value);
	}

	/** Clicks a component with the left mouse button as the user does: press, release, click. */
	public static void click(Component c, Point p) {
		// dispatchEvent delivers each event at once on the calling thread, with click count 1 and
		// button 1.
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
			c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, p.x, p.y, 1, false,
					MouseEvent.BUTTON1));
	}

	/**
	 * Writes a small JPEG (40 x 30) whose EXIF block holds the camera time (DateTimeOriginal) and the image size, as a
	 * camera writes them.
	 * @param taken camera time "yyyy:MM:dd HH:mm:ss"
	 */
	public static void jpeg(File file, String taken) throws Exception {
		java.io.ByteArrayOutputStream img = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", img);
		byte[] jpg = img.toByteArray();
		// TIFF little endian: IFD0 with the pointer to the Exif IFD, Exif IFD with DateTimeOriginal
		java.nio.ByteBuffer tiff = java.nio.ByteBuffer.allocate(96).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		// Header: byte order "II", magic 42, first IFD at offset 8.
		tiff.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8);
		// IFD0 has 1 entry: 2 + 12 + 4 bytes, so it ends at 8 + 18 = 26, which is where the Exif
		// IFD pointer points.
		tiff.putShort((short) 1).putShort((short) 0x8769).putShort((short) 4).putInt(1).putInt(26).putInt(0);
		// The Exif IFD has 3 entries: 2 + 3*12 + 4 = 42 bytes, 26 + 42 = 68, so the string starts
		// at 68. The count 20 is the 19 characters of "yyyy:MM:dd HH:mm:ss" plus the NUL.
		tiff.putShort((short) 3).putShort((short) 0x9003).putShort((short) 2).putInt(20).putInt(68);
		tiff.putShort((short) 0xa002).putShort((short) 3).putInt(1).putShort((short) 40).putShort((short) 0);
		tiff.putShort((short) 0xa003).putShort((short) 3).putInt(1).putShort((short) 30).putShort((short) 0).putInt(0);
		// 68 + 20 = 88 bytes, inside the 96 allocated. A longer time text would overflow the
		// buffer.
		tiff.put((taken + "\0").getBytes("US-ASCII"));
		// The 6-byte "Exif\0\0" header plus 88 bytes gives 94.
		byte[] exif = new byte[6 + tiff.position()];
		System.arraycopy("Exif\0\0".getBytes("US-ASCII"), 0, exif, 0, 6);
		System.arraycopy(tiff.array(), 0, exif, 6, tiff.position());
		// APP1 after SOI and the JFIF APP0 segment
		int app0End = 4 + (((jpg[4] & 0xff) << 8) | (jpg[5] & 0xff));
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		out.write(jpg, 0, app0End);
		// The APP1 length counts its own 2 bytes: 94 + 2 = 96.
		out.write(new byte[] { (byte) 0xff, (byte) 0xe1, (byte) ((exif.length + 2) >> 8), (byte) (exif.length + 2) });
		out.write(exif);
		out.write(jpg, app0End, jpg.length - app0End);
		Files.write(file.toPath(), out.toByteArray());
	}

	/**
	 * Writes a FIT activity as a Garmin device records it, with the Garmin FIT SDK.
	 * @param points lat, lon, altitude and seconds after the start of each record
	 * @param laps index of the last record of each lap
	 */
	public static void fit(File file, double[][] points, int... laps) {
		// The records' and laps' times are offsets in seconds from this start.
		long start = java.time.Instant.parse("2020-06-01T10:00:00Z").toEpochMilli();
		com.garmin.fit.FileEncoder encoder = new com.garmin.fit.FileEncoder(file, com.garmin.fit.Fit.ProtocolVersion.V2_0);
		com.garmin.fit.FileIdMesg id = new com.garmin.fit.FileIdMesg();
		id.setType(com.garmin.fit.File.ACTIVITY);
		id.setManufacturer(com.garmin.fit.Manufacturer.GARMIN);
		id.setProduct(1);
		id.setSerialNumber(1L);
		id.setTimeCreated(new com.garmin.fit.DateTime(new java.util.Date(start)));
		encoder.write(id);
		// Each lap covers records first..lap inclusive. Lap indexes must rise, and records after
		// the last index are never written.
		int first = 0;
		for (int lap : laps) {
			for (int i = first; i <= lap; i++) {
				com.garmin.fit.RecordMesg r = new com.garmin.fit.RecordMesg();
				r.setTimestamp(new com.garmin.fit.DateTime(new java.util.Date(start + (long) points[i][3] * 1000)));
				// Degrees become semicircles: 90 degrees gives 90 * 2^31 / 180 = 2^30 =
				// 1073741824.
				r.setPositionLat((int) Math.round(points[i][0] * Math.pow(2, 31) / 180));
				r.setPositionLong((int) Math.round(points[i][1] * Math.pow(2, 31) / 180));
				r.setAltitude((float) points[i][2]);
				r.setHeartRate((short) 120);
				encoder.write(r);
			}
			com.garmin.fit.LapMesg m = new com.garmin.fit.LapMesg();
			m.setTimestamp(new com.garmin.fit.DateTime(new java.util.Date(start + (long) points[lap][3] * 1000)));
			m.setStartTime(new com.garmin.fit.DateTime(new java.util.Date(start + (long) points[first][3] * 1000)));
			// The elapsed time of the lap is the difference of its last and first record offsets,
			// in seconds.
			m.setTotalElapsedTime((float) (points[lap][3] - points[first][3]));
			m.setTotalDistance(1000f);
			m.setTotalAscent(10);
			m.setAvgHeartRate((short) 120);
			m.setMaxHeartRate((short) 125);
			m.setMaxSpeed(8f);
			encoder.write(m);
			first = lap + 1;
		}
		encoder.close();
	}

	/** Disposes every window the test left open. */
	public static void closeAll() throws Exception {
		// Every window, including any left by a test that failed early, so the next test starts
		// with none.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}
}
