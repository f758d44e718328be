/*
 * Contract for saving an overlay list and loading overlays into a tree under a given root.
 */
package de.dalvatec.gpsviewer.overlays;

import de.dalvatec.setting.Settings;

import java.util.List;

public interface OverlayDataModel {

	public abstract void saveOverlays(List<Overlay> entries, Settings settings);

	public abstract void loadOverlays(OverlayTreeNode top, Settings settings);

}
