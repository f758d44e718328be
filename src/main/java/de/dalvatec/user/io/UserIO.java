/*
 * Loads a list of users and a language code from a text file and writes them back. The constructor
 * reads the file once: a line starting with "lang=" sets the language, and every other non-empty
 * line becomes a User. userUp and setLang save the file at once, while addUser, removeUser and
 * modifyUser change only the in-memory list, so callers must call writeUser to keep those changes.
 * I/O errors are printed to standard error, not thrown.
 */
package de.dalvatec.user.io;

import de.dalvatec.user.data.User;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class UserIO {
	private List<User> userList;
	private String lang = "de";
	private String filename;
	/**
	 * Prefix that marks the language line.
	 */
	private final static String LangTok = "lang=";

	@SuppressWarnings("unused")
	private UserIO() {
	}

	public UserIO(String filename) {
		this.filename = filename;
		readUser();
	}

	public void writeUser() {
		try {
			OutputStream out = new FileOutputStream(filename);
			BufferedWriter br = new BufferedWriter(new OutputStreamWriter(out));
			// writeUser puts the language line first, then one User.toString line per entry.
			br.write(LangTok + lang);
			br.newLine();
			for (User u : userList) {
				br.write(u.toString());
				br.newLine();
			}
			br.close();
		} catch (IOException e) {
			System.err.println("Error writing file: " + filename);
		}

	}

	private void readUser() {
		// The list is created before the file is opened, so a missing file leaves an empty list
		// and the default language "de".
		userList = new ArrayList<User>();
		String str;
		try {
			InputStream in = new FileInputStream(filename);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			// indexOf returning 0 means the line starts with the prefix, so "lang=en" sets lang to
			// "en". Blank lines are skipped.
			while ((str = br.readLine()) != null)
				if (str.indexOf(LangTok) == 0)
					lang = str.substring(LangTok.length());
				else if (str.length() > 0)
					userList.add(new User(str));
			in.close();
		} catch (IOException e) {
			System.err.println("Error config file not available: " + filename);
		}
	}

	public void userUp(int pos) {
		// Swaps the entry at pos with the one above it. Position 0 is left unchanged, and a pos
		// past the end throws from get.
		if (pos > 0) {
			User tmpUser1 = userList.get(pos);
			User tmpUser2 = userList.get(pos - 1);
			userList.set(pos, tmpUser2);
			userList.set(pos - 1, tmpUser1);
			writeUser();
		}
	}

	public boolean isUserAvailable(String name) {
		for (User u : userList)
			if (u.getName().equals(name))
				return true;
		return false;
	}

	public void addUser(User user) {
		userList.add(user);
	}

	public void removeUser(int id) {
		userList.remove(id);
	}

	public User getUser(int id) {
		return userList.get(id);
	}
	
    public void modifyUser(int id, User user) {
        userList.set(id,  user);
    }

	/**
	 * 
	 * @return user if autologin is enabled
	 */
	public User getAutoLoginAccount() {
		// Returns the first user with autoLogin set, or null if there is none.
		for (User user : userList)
			if (user.isAutoLogin())
				return user;

		return null;
	}

	/**
	 * 
	 * @return the userList
	 */
	public List<User> getUserList() {
		// Changes made through the returned list affect what writeUser saves.
		return userList;
	}

	/**
	 * @return the lang
	 */

	public String getLang() {
		return lang;
	}

	/**
	 * @param lang
	 *            the language to set
	 */
	public void setLang(String lang) {
		this.lang = lang;
		writeUser();
	}
}
