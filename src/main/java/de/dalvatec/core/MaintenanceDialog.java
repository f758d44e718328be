package de.dalvatec.core;

import de.dalvatec.datamodel.Maintenance;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;

import java.awt.Component;
import java.util.Calendar;

/**
 * Dialog for a maintenance entry of a certain date, as used by the day view
 * of the calendar.
 * <p>
 * The input dialog is the one of the maintenance view: a view on the same
 * maintenance entries is built (it is not shown) and its dialog is called.
 */
class MaintenanceDialog {

	private MaintenanceView view;

	MaintenanceDialog(Localizer localizer, Component parentComponent, Maintenance maintenance, Settings settings,
			TourLogsDataModel model) {
		view = new MaintenanceView(maintenance, model, settings);
		// the view registers at the model when built, the dialog needs no change events
		view.deactivate();
		// fill the list of the view: editEntry selects the entry to replace in it
		view.repaint();
	}

	/**
	 * input a new maintenance entry for a certain date
	 * 
	 * @param date
	 *            date of the new entry
	 * @return maintenance type of the new entry, or null if cancelled or invalid
	 */
	public String newEntry(Calendar date) {
		return view.newEntry(date);
	}

	/**
	 * edit the maintenance entry of a certain type and date
	 * 
	 * @param name
	 *            maintenance type of the entry
	 * @param date
	 *            date of the entry
	 * @return maintenance type of the edited entry, or null if not found, cancelled or invalid
	 */
	public String editEntry(String name, Calendar date) {
		return view.editEntry(name, date);
	}
}
