package de.dalvatec.graphic;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * A panel that shows a {@link MultiChart}. Mouse clicks go to the chart (to switch the shown data),
 * then the panel repaints.
 */
public class ChartPanel extends JPanel {

	private static final long serialVersionUID = 6617937519243150283L;

	private MultiChart chart;

	public ChartPanel() {
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (chart != null) {
					chart.mouseClicked(e);
					repaint();
				}
			}
		});
	}

	/**
	 * Shows the chart in this panel.
	 */
	public void paint(MultiChart chart) {
		this.chart = chart;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (chart != null) {
			chart.paint((Graphics2D) g);
		}
	}
}
