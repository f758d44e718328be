package de.dalvatec.gpsviewer.overlays;

/**
 * Entry of the overlay tree: a track file shown over the map.
 */
public class Overlay {
	private String name;
	private String url;
	private String path;
	private boolean selected;

	public Overlay() {
	}

	public Overlay(String name, String url) {
		this(name, url, false);
	}

	/**
	 * @param name name shown in the tree
	 * @param url file of the track
	 * @param selected <code>true</code> if the overlay is shown on the map
	 */
	public Overlay(String name, String url, boolean selected) {
		this.name = name;
		this.url = url;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** @return folder of the overlay in the tree, separated by "/" */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return name;
	}
}
