package de.dalvatec.ui;

import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.StandardGradientPaintTransformer;

/**
 * The area renderer of the altitude profile. It fills the area with the series fill paint; a
 * GradientPaint given there (its coordinates do not matter) is stretched vertically over the
 * data area, the first colour at the top, the second at the bottom.
 */
public class AltXYAreaRenderer extends XYAreaRenderer {

	private static final long serialVersionUID = -3528453912837046752L;

	public AltXYAreaRenderer() {
		super(XYAreaRenderer.AREA);
		setUseFillPaint(true);
		setGradientTransformer(new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
	}
}
