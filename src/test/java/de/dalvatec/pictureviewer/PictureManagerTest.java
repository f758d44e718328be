/*
 * Opens the picture manager in two ways on JPEGs written by the jpeg helper. From the main window,
 * a gallery XML with one picture is written first, the menu item opens a file chooser that is
 * answered with that file, and the manager must show one thumbnail entry. As its own program, main
 * uses img/bxppix.xml below the working folder, and uploading a picture must write it to that
 * gallery together with the image width read from EXIF.
 */
package de.dalvatec.pictureviewer;

import static de.dalvatec.gpsviewer.GpsTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.picture.Picture;

/** The picture manager, from the main window and as its own program. */
@Timeout(60)
class PictureManagerTest {
	@TempDir
	Path tmp;

	@AfterEach
	void close() throws Exception {
		closeAll();
	}

	@Test
	void opensAGalleryFromTheMainWindowMenu() throws Exception {
		// No arguments: the main window opens.
		startProgram(tmp.resolve("home"));
		File pics = tmp.resolve("pics").toFile();
		pics.mkdirs();
		jpeg(new File(pics, "a.jpg"), "2020:06:01 10:00:00");
		PictureData gallery = new PictureData();
		gallery.setFilepath(pics.getPath());
		gallery.setFilename("gallery.xml");
		gallery.addPicture(new Picture(pics.getPath(), "a.jpg"));
		gallery.writePictures();

		// The chooser's waiter must run before the menu click, because the chooser is modal and
		// edt blocks until it closes.
		chooseFile(new File(pics, "gallery.xml"));
		edt(() -> DalvaTec.getInstance().getMenubar().getItemByName("pictureManager").doClick());
		PictureManager manager = window(PictureManager.class);
		assertNotNull(manager);
		// One entry per picture in the gallery.
		assertEquals(1, find(manager.getContentPane(), ThumbsPanel.PictureEntry.class).size());
	}

	@Test
	void startsAsItsOwnProgram() throws Exception {
		// Set before main so the program's user files land in the temporary folder.
		System.setProperty("user.home", tmp.toString());
		// its gallery img/bxppix.xml below the working folder
		File img = new File("img");
		// mkdir returns false if img already exists; the test then stops instead of touching a
		// folder that is not its own.
		assertTrue(img.mkdir(), "the folder img of the working folder is the test's own");
		try {
			jpeg(new File(img, "p1.jpg"), "2020:06:01 10:00:00");
			PictureManager.main(new String[0]);
			PictureManager manager = window(PictureManager.class);
			assertNotNull(manager);
			// As its own program, closing the window ends the JVM.
			assertEquals(javax.swing.JFrame.EXIT_ON_CLOSE, manager.getDefaultCloseOperation());
			chooseFile(new File(img, "p1.jpg").getAbsoluteFile());
			edt(() -> button(manager.getContentPane(), "Upload").doClick());
			String gallery = new String(Files.readAllBytes(new File(img, "bxppix.xml").toPath()));
			// w="40" is the width written into the EXIF block by jpeg.
			assertTrue(gallery.contains("pic=\"p1.jpg\"") && gallery.contains("w=\"40\""), gallery);   // its EXIF read
		} finally {
			// Reverse order deletes files before their folders.
			Files.walk(img.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}
}
