package de.dalvatec.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders the {@link CheckComboStore} items of a combo box as check boxes.
 */
public class CheckComboRenderer implements ListCellRenderer<Object> {

	private JCheckBox checkBox = new JCheckBox();

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		if (value instanceof CheckComboStore) {
			CheckComboStore store = (CheckComboStore) value;
			checkBox.setText(store.getId());
			checkBox.setSelected(store.getState());
		}
		checkBox.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		checkBox.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		return checkBox;
	}

	/**
	 * @return the check box that renders the items.
	 */
	public JCheckBox getCheckBox() {
		return checkBox;
	}
}
