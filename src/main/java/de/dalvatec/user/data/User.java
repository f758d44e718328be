/*
 * Holds one user entry and converts it to and from a semicolon-separated line of name, directory,
 * autoLogin and runGPS.
 */
package de.dalvatec.user.data;

public class User {
	private String name = "";
	private String directory = "";
	private boolean autoLogin = false;
	private boolean runGPS = false;
	
	public User() {
	}

	public User(String line) {
		fromString(line);
	}

	public void fromString(String line) {
		// Missing trailing fields keep their defaults, so "anna;/home/anna" sets name and
		// directory and leaves both flags false. A flag becomes true only for the exact text
		// "true".
		String[] tokens = line.split(";");
		if (tokens.length >= 1)
			name = tokens[0];
		if (tokens.length >= 2)
			directory = tokens[1];
		if (tokens.length >= 3)
			autoLogin = tokens[2].equals("true");
		if (tokens.length >= 4)
			runGPS = tokens[3].equals("true");
	}

	@Override
	public String toString() {
		// Semicolons in the name become commas so the name cannot add an extra field when
		// fromString splits the line again.
		return name.replaceAll(";", ",") + ";" + directory + ";"
				+ autoLogin + ";" + runGPS;
	}
	
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	/**
	 * @return the runGPS
	 */
	public boolean isRunGPS() {
		return runGPS;
	}

	/**
	 * @param runGPS the runGPS to set
	 */
	public void setRunGPS(boolean runGPS) {
		this.runGPS = runGPS;
	}

}
