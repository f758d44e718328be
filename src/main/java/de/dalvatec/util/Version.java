/*
 * Holds a version as a major number and one combined minor number, whose tens digit is the second
 * part and units digit the third, plus a stable flag and an optional display name and build date.
 * Instances are built from numbers or parsed from strings such as "5.1.3beta". toString, compareTo
 * and equals all read these fields, and comparison and equality ignore name and build date.
 */
package de.dalvatec.util;

  /**
   * BXP-Version as Object
   * 
   */
  public final class Version implements Comparable {

    private int major;
    private int minor;
    private boolean isStable;
    private String name;
    private String buildDate;

    /**
     * 
     * @param major
     * @param minor
     *            (tenths and hundredths)
     */
    public Version(int major, int minor) {
      this(major, minor, true, null, null);
    }

    /**
     * 
     * @param major
     * @param minor
     *            (tenths and hundredths)
     * @param isStable
     */
    public Version(int major, int minor, boolean isStable) {
      this(major, minor, isStable, null, null);
    }

    /**
     * 
     * @param verStr
     */
    public Version(String verStr) {
      int firstPoint, secondPoint;
      // A marker only counts after the first character because indexOf must be above 0: "5.1.3rc"
      // becomes unstable and loses "rc", while a string starting with "beta" stays stable.
      boolean isStable = (verStr.indexOf("beta") > 0) ? false : true;
      if (!isStable)
        verStr = verStr.replaceFirst("beta", "");
      isStable = (verStr.indexOf("rc") > 0) ? false : isStable;
      if (!isStable)
        verStr = verStr.replaceFirst("rc", "");

      // For "5.1.3", firstPoint is 1 and secondPoint is 3, giving major 5 and minor 1*10+3 = 13.
      firstPoint = verStr.indexOf('.');
      secondPoint = verStr.lastIndexOf('.');
      // Defaults kept if parsing fails; a NumberFormatException leaves any part parsed before it
      // in place and the rest at these values.
      int major = 1;
      int minor = 11;
      try {
        major = Integer.parseInt(verStr.substring(0, firstPoint));
        minor = Integer.parseInt(verStr.substring(firstPoint + 1, secondPoint)) * 10;
        minor = minor + Integer.parseInt(verStr.substring(secondPoint + 1));
      } catch (NumberFormatException e) {
        e.printStackTrace();
        final String msg = e.getClass().getName() + ": " + e.getMessage();
        System.err.println(msg);
      }
      this.major = major;
      this.minor = minor;
      this.isStable = isStable;
      // The name holds the string with its marker removed, so toString of a parsed version shows
      // no beta or rc.
      this.name = verStr;
      this.buildDate = null;
    }

    /**
     * 
     * @param major
     * @param minor
     * @param isStable
     * @param name
     * @param buildDate
     */
    public Version(int major, int minor, boolean isStable, String name, String buildDate) {
      this.major = major;
      this.minor = minor;
      this.isStable = isStable;
      this.name = name;
      this.buildDate = buildDate;
    }

    /**
     * Without a name, minor 13 prints as "1.3", giving "5.1.3", with " beta" appended when
     * unstable.
     */
    public String toString() {
      if (name == null)
        return "" + major + "." + (minor / 10) + "." + (minor % 10)
            + (isStable ? "" : " beta");
      else
        return name;
    }

    public boolean isStable() {
      return isStable;
    }

    public int getMajor() {
      return major;
    }

    public int getMinor() {
      return minor;
    }

    /**
     * Orders by major, then minor, then ranks an unstable version below a stable one with the same
     * numbers; a non-Version argument fails the cast with ClassCastException.
     */
    public int compareTo(Object obj) throws ClassCastException {
      Version v = (Version) obj;

      if (major > v.major)
        return 1;
      if (major < v.major)
        return -1;

      if (minor > v.minor)
        return 1;
      if (minor < v.minor)
        return -1;

      if (isStable && !v.isStable)
        return 1;
      if (!isStable && v.isStable)
        return -1;

      return 0;
    }

    /**
     * Compares the same three fields as compareTo, so equals is true exactly when compareTo
     * returns 0.
     */
    public boolean equals(Object obj) {
      if (obj instanceof Version) {
        Version ver = (Version) obj;
        return ((major == ver.major) && (minor == ver.minor) && (isStable == ver.isStable));
      } else
        return false;
    }

    /**
     * @return Returns the build date.
     */
    public String getBuildDate() {
      return buildDate;
    }
  } // class Version
