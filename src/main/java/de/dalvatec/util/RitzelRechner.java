package de.dalvatec.util;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Gear calculator for chain wheels (Kettenblatt) and sprockets (Ritzel).<br>
 * For every chain wheel and sprocket it shows the gear ratio and the
 * development, the distance per crank turn for the wheel size (rolling
 * circumference in mm).<br>
 * In applet mode the gears are only shown, otherwise they can be edited.
 * 
 */
public class RitzelRechner extends JPanel {

	private static final long serialVersionUID = -3521706947125362480L;

	private boolean modeApplet;
	private int wheeldiameter;
	private JTextField tfWheel = new JTextField();
	private JTextField tfKBlatt = new JTextField();
	private JTextField tfRitzel = new JTextField();
	private DefaultTableModel resultModel = new DefaultTableModel() {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private String sprocketsLabel;
	private JButton calcButton;

	/**
	 * @param local Holds local language and localized text
	 */
	public RitzelRechner(Localizer local) {
		setLayout(new FormLayout("right:pref, 3dlu, fill:160dlu:grow, 3dlu, pref",
				"pref, 3dlu, pref, 3dlu, pref, 5dlu, pref, 3dlu, fill:120dlu:grow"));
		CellConstraints cc = new CellConstraints();
		sprocketsLabel = local.getBundleStr("settings.EquipmentSet.sprockets");

		add(new JLabel(local.getBundleStr("settings.EquipmentSet.wheelDiameter")), cc.xy(1, 1));
		add(tfWheel, cc.xy(3, 1));
		add(new JLabel(local.getBundleStr("settings.EquipmentSet.chainwheels")), cc.xy(1, 3));
		add(tfKBlatt, cc.xy(3, 3));
		add(new JLabel(sprocketsLabel), cc.xy(1, 5));
		add(tfRitzel, cc.xy(3, 5));
		ActionListener calc = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				calculate();
			}
		};
		tfWheel.addActionListener(calc);
		tfKBlatt.addActionListener(calc);
		tfRitzel.addActionListener(calc);
		calcButton = new JButton(local.getBundleStr("ritzel.calc"));
		calcButton.addActionListener(calc);
		add(calcButton, cc.xy(5, 5));

		add(new JLabel(local.getBundleStr("ritzel.legend")), cc.xyw(1, 7, 5));
		JTable resultTable = new JTable(resultModel);
		resultTable.getTableHeader().setReorderingAllowed(false);
		add(new JScrollPane(resultTable), cc.xyw(1, 9, 5));
	}

	/**
	 * @param modeApplet true: the gears are only shown, false: they can be edited
	 */
	public void setModeApplet(boolean modeApplet) {
		this.modeApplet = modeApplet;
	}

	/**
	 * Applies the mode and shows the table for the current gears.
	 */
	public void start() {
		tfWheel.setEditable(!modeApplet);
		tfKBlatt.setEditable(!modeApplet);
		tfRitzel.setEditable(!modeApplet);
		calcButton.setVisible(!modeApplet);
		calculate();
	}

	/**
	 * Sets the gears from a parameter string.
	 * 
	 * @param params e.g. "?KB=39,53&RZ=11,12,13" (KB chain wheels, RZ sprockets)
	 */
	public void setParams(String params) {
		for (String param : params.replace("?", "").split("&")) {
			int pos = param.indexOf('=');
			if (pos > 0) {
				String key = param.substring(0, pos);
				if (key.equals("KB")) {
					tfKBlatt.setText(param.substring(pos + 1));
				} else if (key.equals("RZ")) {
					tfRitzel.setText(param.substring(pos + 1));
				}
			}
		}
		calculate();
	}

	/**
	 * @param wheeldiameter wheel size (rolling circumference) in mm
	 */
	public void setWheeldiameter(int wheeldiameter) {
		tfWheel.setText(String.valueOf(wheeldiameter));
		calculate();
	}

	/**
	 * @return wheel size (rolling circumference) in mm
	 */
	public int getWheeldiameter() {
		calculate();
		return wheeldiameter;
	}

	/**
	 * @return chain wheel teeth, comma separated
	 */
	public String getKBlatt() {
		return toText(parseTeeth(tfKBlatt.getText()));
	}

	/**
	 * @return sprocket teeth, comma separated
	 */
	public String getRitzel() {
		return toText(parseTeeth(tfRitzel.getText()));
	}

	/**
	 * @param text teeth numbers separated by commas, semicolons or blanks
	 * @return the valid teeth numbers
	 */
	private static List<Integer> parseTeeth(String text) {
		List<Integer> teeth = new ArrayList<Integer>();
		for (String token : text.trim().split("[,; ]+")) {
			try {
				int t = Integer.parseInt(token);
				if (t > 0) {
					teeth.add(t);
				}
			} catch (NumberFormatException e) {
				// no number, skip it
			}
		}
		return teeth;
	}

	private static String toText(List<Integer> teeth) {
		StringBuilder text = new StringBuilder();
		for (Integer t : teeth) {
			text.append(text.length() > 0 ? "," : "").append(t);
		}
		return text.toString();
	}

	/**
	 * Fills the table: a row per sprocket, a column per chain wheel, each cell
	 * with gear ratio / development in m.
	 */
	private void calculate() {
		try {
			wheeldiameter = Integer.parseInt(tfWheel.getText().trim());
		} catch (NumberFormatException e) {
			tfWheel.setText(String.valueOf(wheeldiameter));
		}
		List<Integer> kblatt = parseTeeth(tfKBlatt.getText());
		List<Integer> ritzel = parseTeeth(tfRitzel.getText());
		Object[] header = new Object[kblatt.size() + 1];
		header[0] = sprocketsLabel;
		for (int k = 0; k < kblatt.size(); k++) {
			header[k + 1] = kblatt.get(k);
		}
		Object[][] rows = new Object[ritzel.size()][header.length];
		for (int r = 0; r < ritzel.size(); r++) {
			rows[r][0] = ritzel.get(r);
			for (int k = 0; k < kblatt.size(); k++) {
				double ratio = (double) kblatt.get(k) / ritzel.get(r);
				rows[r][k + 1] = String.format("%.2f / %.2f", ratio, ratio * wheeldiameter / 1000.0);
			}
		}
		resultModel.setDataVector(rows, header);
	}
}
