/*
 * Drives the login screen through AppFixture's helpers and checks the account file it writes under
 * the fixture's home directory. Each action runs through run, and the file dialogs and error
 * dialogs are answered by consumers registered with the fixture before the click that opens them.
 * newAccount chains New, name entry, directory choice and Save. The tests then compare
 * .bxpuser.ini line by line: its first line holds the language and each further line an account.
 */
package de.dalvatec.user;

import static de.dalvatec.core.AppFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.core.AppFixture;
import de.dalvatec.core.DalvaTec;
import de.dalvatec.user.ui.InputField;
import de.dalvatec.user.ui.UserView;

/** The login screen manages the accounts of ~/.bxpuser.ini and signs in. */
class UserViewTest {
	@TempDir
	Path tmp;

	/**
	 * Looked up again at each call instead of kept, because after Login the screen is no longer in
	 * the frame.
	 */
	static UserView view(AppFixture f) {
		return find(f.frame, UserView.class).get(0);
	}

	/**
	 * Answers the directory dialog as a user would, by selecting dir in its first JFileChooser and
	 * approving it.
	 */
	static Consumer<Dialog> chooseDir(File dir) {
		return d -> {
			JFileChooser chooser = find(d, JFileChooser.class).get(0);
			chooser.setSelectedFile(dir);
			chooser.approveSelection();
		};
	}

	/** new account with a name and a data directory, saved */
	static void newAccount(AppFixture f, String name, File dir) throws Exception {
		run(() -> click(view(f), "New"));
		run(() -> find(view(f), InputField.class).get(0).setText(name));
		// Registered before the click on Open so that the answer is ready when the chooser shows.
		f.answerFile(chooseDir(dir));
		run(() -> click(view(f), "Open"));
		run(() -> click(view(f), "Save"));
	}

	static List<String> userFile(AppFixture f) throws Exception {
		return Files.readAllLines(f.home.resolve(".bxpuser.ini"));
	}

	@Test
	void accountsCreatedEditedMovedDeletedAndSignedIn() throws Exception {
		try (AppFixture f = new AppFixture(tmp).start()) {
			File annaDir = Files.createDirectories(tmp.resolve("anna")).toFile();
			newAccount(f, "Anna", annaDir);
			newAccount(f, "Ben", f.data.toFile());
			// Each account is written as name;directory;false;false in the order created, below
			// the lang line.
			assertEquals(Arrays.asList("lang=de", "Anna;" + annaDir + ";false;false", "Ben;" + f.data + ";false;false"),
					userFile(f));

			JList<?> list = find(view(f), JList.class).get(0);
			run(() -> list.setSelectedIndex(1));
			// Ben (index 1) moves above Anna, so Anna is now at index 1 and is selected there
			// again for the edit.
			run(() -> click(view(f), "GoUp"));
			run(() -> list.setSelectedIndex(1));
			run(() -> {
				find(view(f), InputField.class).get(0).setText("Anna B");
				click(view(f), "Save");
			});
			assertEquals("Anna B;" + annaDir + ";false;false", userFile(f).get(2));
			// Deletes the selected Anna B, leaving only Ben.
			run(() -> click(view(f), "Delete"));
			assertEquals(Arrays.asList("lang=de", "Ben;" + f.data + ";false;false"), userFile(f));

			// Switching the language rewrites the first line of the file at once, without a Save.
			run(() -> find(view(f), JComboBox.class).get(0).setSelectedItem(new Locale("en")));
			assertEquals("lang=en", userFile(f).get(0));

			run(() -> {
				find(view(f), JList.class).get(0).setSelectedIndex(0);
				click(view(f), "Login");
			});
			assertEquals(0, find(f.frame, UserView.class).size());
			assertEquals(1, find(f.frame, DalvaTec.class).size());
			// The regex drops one trailing slash or backslash, so a stored directory with a final
			// separator still matches.
			assertEquals(f.data.toString(), DalvaTec.getSettings().getDataDirectory().replaceAll("[/\\\\]$", ""));
			assertTrue(f.file("dalvatec.ini").exists());
		}
	}

	@Test
	void signInWithoutADataDirectoryIsRefused() throws Exception {
		try (AppFixture f = new AppFixture(tmp).start()) {
			List<String> errors = new ArrayList<>();
			Consumer<Dialog> read = d -> {
				// The message of the JOptionPane is an Object array whose first element is the
				// JLabel with the text. The dialog is disposed so that the clicks can go on.
				errors.add(((JLabel) ((Object[]) find(d, JOptionPane.class).get(0).getMessage())[0]).getText());
				d.dispose();
			};
			run(() -> click(view(f), "New"));
			run(() -> find(view(f), InputField.class).get(0).setText("Anna"));
			// Two answers for the two error dialogs that follow, from Login of the unsaved account
			// and from Save without a directory, in that order.
			f.answer("Error", read).answer("Error", read);
			run(() -> click(view(f), "Login"));
			run(() -> click(view(f), "Save"));
			assertEquals(Arrays.asList("<new> not saved.", "Please choose a data directory."), errors);
			assertEquals(1, find(f.frame, UserView.class).size());
			assertEquals(0, find(f.frame, DalvaTec.class).size());
			// Nothing was saved, so the account file was never created.
			assertFalse(f.home.resolve(".bxpuser.ini").toFile().exists());
		}
	}

	@Test
	void anUnsavedNewAccountIsNotMovedUp() throws Exception {
		try (AppFixture f = new AppFixture(tmp).start()) {
			newAccount(f, "Anna", f.data.toFile());
			List<String> before = userFile(f);
			List<String> errors = new ArrayList<>();
			f.answer("Error", d -> {
				errors.add(((JLabel) ((Object[]) find(d, JOptionPane.class).get(0).getMessage())[0]).getText());
				d.dispose();
			});
			run(() -> click(view(f), "New"));
			// GoUp on the unsaved new account only shows one error and leaves the file as it was.
			run(() -> click(view(f), "GoUp"));
			assertEquals(before, userFile(f));
			assertEquals(Arrays.asList("<new> not saved."), errors);
		}
	}
}
