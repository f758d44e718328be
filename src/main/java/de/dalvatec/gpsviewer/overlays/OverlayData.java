/*
 * Loads and saves the overlay list as a text file of "path;url;name" lines. It builds an
 * OverlayTreeNode tree whose group nodes follow the slash-separated path and whose leaves hold
 * Overlay objects. loadOverlays finds or creates each group through the recursive getSubNode and
 * falls back to the settings' overlay string when the file is missing. saveOverlays writes the
 * same format, storing URLs relative to the data directory where possible.
 */
package de.dalvatec.gpsviewer.overlays;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class OverlayData implements OverlayDataModel {
	private String overlayFile;

	private Localizer local;

	public OverlayData(Localizer argLocal, String dataDirectory) {
		local = argLocal;
		// The "http:" test in loadOverlays sees this whole string, so the URL branch is taken only
		// when the data directory itself begins with "http:".
		overlayFile = dataDirectory + File.separator
				+ local.getBundleStr("overlayfile");
	}

	@Override
	public void loadOverlays(OverlayTreeNode top, Settings settings) {
		try {
			BufferedReader br;
			if (overlayFile.startsWith("http:")) {
				URL url = new URL(overlayFile);
				URLConnection conn = url.openConnection();
				br = new BufferedReader(new InputStreamReader(conn
						.getInputStream()));
			} else {
				FileInputStream source = new FileInputStream(overlayFile);
				br = new BufferedReader(new InputStreamReader(source));
			}
			String str;
			while ((str = br.readLine()) != null) {
				Overlay ovl = new Overlay();
				// StringTokenizer drops empty fields, so in "a;;b" the second token is "b" and
				// ends up as the URL.
				StringTokenizer strTok = new StringTokenizer(str, ";");
				if (strTok.hasMoreTokens()) {
					ovl.setPath(strTok.nextToken().trim());
				}
				if (strTok.hasMoreTokens()) {
					ovl.setUrl(Utils.buildAbsolutePath(settings.getDataDirectory(),strTok.nextToken().trim()));
				}
				if (strTok.hasMoreTokens()) {
					ovl.setName(strTok.nextToken().trim());
				}

				// For example, path "Maps/Topo" puts the overlay under group Maps and then its
				// child group Topo, creating either if missing.
				OverlayTreeNode sub = getSubNode(top, ovl.getPath());
				sub.add(new OverlayTreeNode(ovl, false));
			}
			br.close();
		} catch (FileNotFoundException f) {
			// Without the file, the settings string is read as alternating name;path pairs added
			// directly under top. "Topo;topo.kml;Roads" gives one overlay, and the unpaired
			// "Roads" is skipped.
			String ovlStr[] = settings.getGpsOverlays().split(";");
			for (int i = 0; i < ovlStr.length; i += 2) {
				if (i + 1 < ovlStr.length) {
					String name = ovlStr[i];
					String path = ovlStr[i + 1];
					String url = Utils.buildAbsolutePath(settings.getDataDirectory(), path);
					top.add(new OverlayTreeNode(new Overlay(name, url), false));
				}
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, local
					.getBundleStr("errorRead")
					+ ": " + overlayFile, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void saveOverlays(List<Overlay> entries, Settings settings) {
		BufferedWriter out = null;
		try {
			FileOutputStream dest = new FileOutputStream(overlayFile);
			out = new BufferedWriter(new OutputStreamWriter(dest));

			Iterator<Overlay> iterator = entries.iterator();
			while (iterator.hasNext()) {
				Overlay entry = (Overlay) iterator.next();
				if (entry.getPath() != null && entry.getPath().length() > 0) {
					out.write(entry.getPath());
				} else {
					// An empty path is saved as "/", which getSubNode maps back to the root on
					// load.
					out.write("/");
				}
				out.write(";");
				String name;
				// With data directory "/data", the URL "/data/topo.kml" is stored as "topo.kml";
				// the extra one skips the separator.
				if (entry.getUrl().indexOf(settings.getDataDirectory()) == 0) {
					name = entry.getUrl().substring(
							settings.getDataDirectory().length() + 1);
				} else {
					name = entry.getUrl();
				}
				out.write(Utils.extractUniversalAddress(name));
				out.write(";");
				if (entry.getName() != null && entry.getName().length() > 0) {
					out.write(entry.getName());
				} else {
					// A single space keeps a third field on the line, and loading trims it back to
					// an empty name.
					out.write(" ");
				}
				out.newLine();
			}
			out.close();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, local
					.getBundleStr("errorWrite")
					+ ": " + overlayFile, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Returns the group for path below top, creating missing groups on the way. A child is reused
	 * only if it allows children and its user object prints as the segment, so an overlay leaf
	 * with the same name never matches. An empty path or "/" stops at top, and "Maps/" ends at
	 * Maps because the remainder is empty.
	 */
	private OverlayTreeNode getSubNode(OverlayTreeNode top, String path) {
		OverlayTreeNode sub = null;

		int pos = path.indexOf("/");
		if ((pos < 0 && path.trim().length() == 0)
				|| (pos == 0 && path.trim().length() == 1)) {
			return top;
		} else {
			String name;
			if (pos < 0) {
				name = path;
			} else {
				name = path.substring(0, pos);
			}
			for (int i = 0; i < top.getChildCount(); i++) {
				OverlayTreeNode act = (OverlayTreeNode) top.getChildAt(i);
				if (act.getAllowsChildren()
						&& act.getUserObject().toString().equals(name)) {
					sub = act;
					break;
				}
			}
			if (sub == null) {
				sub = new OverlayTreeNode(name);
				top.add(sub);
			}
		}
		if (pos >= 0) {
			return getSubNode(sub, path.substring(pos + 1));
		} else {
			return sub;
		}
	}
}
