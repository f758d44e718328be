package de.dalvatec.ui;

/**
 * An item of a combo box with a check box: its text and whether it is checked.
 */
public class CheckComboStore {

	private String id;
	private boolean state;

	public CheckComboStore(String id, boolean state) {
		this.id = id;
		this.state = state;
	}

	public String getId() {
		return id;
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}
}
