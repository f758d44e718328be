/*
 * Resolves localized strings, resource URLs, icons and the list of available locales for the
 * application. A constructor call selects a shared resource bundle. The string and URL lookups
 * read from that bundle, and the icon lookups read from a name-to-path table parsed lazily from an
 * icon list file. Icon paths and bundle values both end up in getURL, which prefixes the common
 * resource folder. The locale listings come either from a list file among the resources or from
 * the entries of a jar file.
 */
package de.dalvatec.resource;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

public class Localizer {

	private static final String ResourcePath = "/de/dalvatec/resources/";
	private static String resourceFileName = "de/dalvatec/resources/dalvatec";
	private static String iconFileName = "tangoicons.ini";
	private Hashtable<String, String> iconData = null;
	/**
	 * Static, so every Localizer shares the bundle chosen by the most recent constructor call.
	 */
	private static ResourceBundle resources;
	private static Locale loc;
	private static Logger logger = Logger.getLogger(Localizer.class.getName());
	
	public Localizer(Locale argLoc) {
		loc = argLoc;
		// Only de, en, nl and ru have bundles here; any other language falls back to English for
		// the bundle, while loc keeps the requested locale.
		if (!(argLoc.getLanguage().equals("de") || argLoc.getLanguage().equals("en") || argLoc.getLanguage().equals("nl") || argLoc.getLanguage().equals("ru"))) {
			argLoc = new Locale("en");
		}
		resources = ResourceBundle.getBundle(resourceFileName, argLoc);
	}
	
	/**
	 * A missing key yields a visible placeholder text instead of null, so callers can use the
	 * result directly.
	 */
	public String getBundleStr(String nm) {
		try {
			return (resources.getString(nm));
		} catch (MissingResourceException mre) {
			logger.severe("getBundleStr: no data for resource key: " + resources.getLocale().getCountry() + "." + nm); 
			System.err.println("getBundleStr: no data for resource key: " + resources.getLocale().getCountry() + "." + nm);
			return ("no data for resource key: " + resources.getLocale().getCountry() + "." + nm);
		}
	}
	
	/**
	 * Unlike getBundleStr, a missing key returns null silently, letting callers treat the key as
	 * optional.
	 */
	public String getDynMenuStr(String nm) {
		try {
			return (resources.getString(nm));
		} catch (MissingResourceException mre) {
			return null;
		}
	}

	/**
	 * Class.getResource signals a missing resource by returning null, so the catch only covers
	 * runtime failures during lookup.
	 */
	public URL getURL(String res) {
		String resourcePath = ResourcePath + res;
		try {
			return getClass().getResource(resourcePath);
		} catch (RuntimeException e) {
			logger.severe("no data for URL: " + resourcePath);
			System.err.println("no data for URL: " + resourcePath);
			return null;
		}	
	}

	public InputStream getInputStream(String res) {
		String resourcePath = ResourcePath + res;
		try {
			return getClass().getResourceAsStream(resourcePath);
		} catch (Exception e) {
			logger.severe("no stream for resource: " + resourcePath);
			System.err.println("no stream for resource: " + resourcePath);
			return null;
		}	
	}

	/**
	 * Liefert die URL einer Resourcedatei (unter resources/), deren Bezeichnung 
	 * vorher aus der dalvatec.properties-Datei gelesen wird.
	 * Dies kann z.B. verwendet werden, um sprachabhaengig eine URL zurueckzugeben
	 * @param res Schluessel in der properties-Datei
	 * @return URL der Resource oder null, wenn der Schluessel fehlt
	 */
	public URL getDynToolURL(String res) {
		String key = getDynMenuStr(res);
		if (key != null) {
			return getURL(key);
		} else
			return null;
	}

	public ImageIcon getDynToolImageIcon(String res) {
		URL url = getDynToolImageURL(res);
		if (url == null)
			return null;
		ImageIcon orig = new ImageIcon(url);
		// Anpassung fuer WeTab
		String version = System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch");
		// The icon is enlarged only when the combined OS string contains "wetab" after its first
		// character and the icon is under 25 px wide; both new sides use the width, so a 22 px
		// icon becomes 26x26.
		if (version.toLowerCase().indexOf("wetab") > 0 && orig.getIconWidth() < 25)
			return new ImageIcon(orig.getImage().getScaledInstance(orig.getIconWidth() + 4, orig.getIconWidth() + 4, Image.SCALE_FAST));
		else
			return orig;
	}

	/**
	 * The bundle value is first looked up as an icon name; if the icon table lacks it, the value
	 * itself is used as a resource path.
	 */
	public URL getDynToolImageURL(String res) {
		URL url = null;
		String resName = getDynMenuStr(res);
		if (resName != null) {
			url = getImageURL(resName);
			if (url == null) {
				System.err.println("Missing Icon in icons.ini: " + resName);
				url = getURL(resName);
			}
		}
		return url;
	}

	public ImageIcon getImageIcon(String res) {
		URL url = getImageURL(res);
		if (url == null)
			return null;
		ImageIcon orig = new ImageIcon(url);
		// Anpassung fuer WeTab
		String version = System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch");
		if (version.toLowerCase().indexOf("wetab") > 0 && orig.getIconWidth() < 25)
			return new ImageIcon(orig.getImage().getScaledInstance(orig.getIconWidth() + 4, orig.getIconWidth() + 4, Image.SCALE_FAST));
		else
			return orig;
	}

	public URL getImageURL(String res) {
		initIcons();
		if (iconData.containsKey(res)) {
			String key = iconData.get(res);
			if (key != null)
				return getURL(key);
			else
				return null;
		} else {
			return null;
		}
	}

	public String getImageString(String res) {
		initIcons();
		if (iconData.containsKey(res)) {
			return iconData.get(res);
		} else {
			return null;
		}
	}

	/**
	 * Loads at most once per instance, because iconData becomes non-null before reading; a read
	 * failure leaves a partial or empty table that is not retried.
	 */
	private void initIcons() {
		if (iconData == null) {
			iconData = new Hashtable<String, String>();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream(ResourcePath + iconFileName)));
				String str;
				while ((str = in.readLine()) != null) {
					int pos = str.indexOf("=");
					// Lines without "=" or starting with "=" are skipped; keys and values are
					// trimmed, and a repeated key keeps its last value, e.g. "a = b/c.png" maps
					// "a" to "b/c.png".
					if (pos > 0)
						iconData.put(str.substring(0, pos).trim(), str.substring(pos + 1, str.length()).trim());
				}
				in.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				String msg = ex.getClass().getName() + ": " + ex.getMessage() + "\n" + "IO Error reading Icons from: " + iconFileName + ".";
				System.err.println(msg);
				logger.severe(msg);
			}
		}
	}

	public String getResourceFileName() {
		return resourceFileName;
	}

	public ResourceBundle getResources() {
		return resources;
	}

	public Locale getLoc() {
		return loc;
	}

	/**
	 * Takes effect only for instances whose icon table has not been loaded yet.
	 */
	public void setIconset(String iconset) {
		iconFileName = iconset;
	}

	public Locale[] getAllAvailabelLocales() {
		Locale[] locales = null;
		ArrayList<Locale> langArray = new ArrayList<Locale>();
		InputStream ins = this.getInputStream("bxpPropFile.lst");
		try {  
			String inLine;
			BufferedReader r = new BufferedReader(new InputStreamReader(ins));
			Locale loc;
			while ((inLine = r.readLine()) != null) {
				// Offset 9 is the length of the "dalvatec_" prefix, so "dalvatec_de_AT.properties"
				// yields "de_AT". A line without ".properties" throws, which ends the loop and
				// keeps the locales read so far.
				loc = getLocaleForString(inLine.substring(9, inLine.lastIndexOf(".properties")));
				langArray.add(loc);
			}
			r.close();
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			logger.severe(msg);
			System.err.println(msg);
		}
		locales = new Locale[langArray.size()];
		for (int i = 0; i < langArray.size(); i++) {
			locales[i] = langArray.get(i);
		}
		// Sorting uses display names in the default locale, so the order follows the user's
		// language.
		Arrays.sort(locales, new Comparator() {
		  public int compare(Object o1, Object o2) {
		    Locale lo1 = (Locale) o1;
		    Locale lo2 = (Locale) o2;
		    return lo1.getDisplayName().compareTo(lo2.getDisplayName());
		  }
		});
		return locales;	
	}
	
	/**
	 * Reads appName + ".jar" relative to the working directory; on an I/O failure the method
	 * returns null rather than an empty array.
	 */
	public Locale[] getAllAvailabelLocales(String appName) {
		Locale[] locales = null;
		try {
			ArrayList<Locale> langArray = new ArrayList<Locale>();
			JarFile file = new JarFile(new File(appName + ".jar"));
			Enumeration<JarEntry> entries = file.entries();
			JarEntry entry;
			while (entries.hasMoreElements()) {
				entry = entries.nextElement();
				String name = entry.getName();
				// Only root-level entries such as "app_en_US.properties" match, giving "en_US".
				if (name.startsWith(appName + "_") && name.lastIndexOf(".properties") > 0) {
					name = name.substring((appName + "_").length(), name.lastIndexOf(".properties"));
					langArray.add(getLocaleForString(name));
				}
			}
			locales = new Locale[langArray.size()];
			for (int i = 0; i < langArray.size(); i++) {
				locales[i] = langArray.get(i);
			}
			Arrays.sort(locales, new Comparator() {
			  public int compare(Object o1, Object o2) {
			    Locale lo1 = (Locale) o1;
			    Locale lo2 = (Locale) o2;
			    return lo1.getDisplayName().compareTo(lo2.getDisplayName());
			  }
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return locales;	
	}
	
	@SuppressWarnings("unused")
	private void addLocaleFiles(File dir, ArrayList<Locale> langArray) {
		if (dir.exists() && dir.isDirectory()) {
			String[] files = dir.list();
			for (int fn = 0; fn < files.length; fn++) {
        String fname = files[fn];
        if (fname.startsWith("dalvatec_") && fname.endsWith(".properties")) {
        	Locale loc = getLocaleForString(fname.substring(9, fname.lastIndexOf(".properties")));
        	if (!langArray.contains(loc))
        		langArray.add(loc);
        }
      }
		}
	}

	/**
	 * Splits on "_" into language, country and variant; parts beyond the third are ignored, so
	 * "en_US" gives Locale("en", "US").
	 */
	private Locale getLocaleForString(String string) {
  	String[] split = string.split("_");
  	if (split.length >= 3) {
			return new Locale(split[0], split[1], split[2]);
		} else if (split.length == 2) {
			return new Locale(split[0], split[1]);
		} else {
			return new Locale(split[0]);
		}
  }
}
