package de.dalvatec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import de.dalvatec.resource.Localizer;

/** The gear calculator of Report: ratio and development per chain wheel and sprocket for a wheel size. */
class RitzelRechnerTest {

	/**
	 * Depth-first in getComponents order; the field indices below depend on that order.
	 */
	private static <T> List<T> find(Component c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/** "ratio / development" of a table cell as numbers. */
	private static double[] cell(JTable t, int row, int col) {
		// A decimal comma becomes a point so both number formats parse.
		String[] v = t.getValueAt(row, col).toString().replace(',', '.').split(" / ");
		return new double[] {Double.parseDouble(v[0]), Double.parseDouble(v[1])};
	}

	@Test
	void ratioAndDevelopmentForWheel() {
		RitzelRechner rr = new RitzelRechner(new Localizer(Locale.ENGLISH));
		rr.setModeApplet(false);
		rr.start();
		rr.setParams("?KB=39,53&RZ=11,21"); // as Report passes the equipment's gears
		rr.setWheeldiameter(2100);
		JTable t = find(rr, JTable.class).get(0);

		assertEquals(2, t.getRowCount()); // a row per sprocket
		assertEquals("53", t.getColumnName(2)); // a column per chain wheel
		double[] c = cell(t, 0, 2); // 53 x 11
		assertEquals(4.82, c[0], 0.005);
		assertEquals(10.12, c[1], 0.005); // 53/11 * 2.1 m
		c = cell(t, 1, 1); // 39 x 21
		assertEquals(1.86, c[0], 0.005);
		// 39/21 = 1.857; times 2.1 m that gives 3.90 m.
		assertEquals(3.90, c[1], 0.005);

		// values typed by the user go back to the equipment; a bad wheel size keeps the last one
		List<JTextField> fields = find(rr, JTextField.class); // wheel, chain wheels, sprockets
		// Semicolons and spaces are accepted; the stored list uses commas without spaces.
		fields.get(1).setText("34; 50");
		fields.get(0).setText("abc");
		// The action applies all fields: the chain wheels change even though the wheel size is
		// rejected.
		fields.get(0).postActionEvent();
		assertEquals("34,50", rr.getKBlatt());
		assertEquals("11,21", rr.getRitzel());
		assertEquals(2100, rr.getWheeldiameter());
		assertEquals(1.62, cell(t, 1, 1)[0], 0.005); // 34/21
	}
}
