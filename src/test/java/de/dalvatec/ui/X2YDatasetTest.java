package de.dalvatec.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** The tour chart dataset with time (x1, ms) and distance (x2, km) scales. */
class X2YDatasetTest {

	@Test
	void convertsBetweenTimeAndDistance() {
		X2YSeries s = new X2YSeries("alt", true);
		s.add(0, 0, 100);
		s.add(180000, 1.5, 120); // autoSort puts this last
		s.add(60000, 0.5, 110);
		X2YDataset ds = new X2YDataset(s);
		AtomicInteger changes = new AtomicInteger();
		ds.addChangeListener(e -> changes.incrementAndGet());

		assertEquals(1.0, ds.x1ToX2(0, 120000), 1e-9); // interpolated between the items
		assertEquals(120000, ds.x2ToX1(0, 1.0), 1e-6);
		assertEquals(0.5, ds.x1ToX2(0, 60000), 1e-9);
		assertEquals(1.5, ds.x1ToX2(0, 1e9), 1e-9); // beyond the tour: its end
		// A distance before the start maps to time 0, the tour's first item.
		assertEquals(0, ds.x2ToX1(0, -1), 1e-9);

		assertEquals(60000, ds.getXValue(0, 1), 1e-9); // time scale by default
		ds.setUseX1(false);
		ds.setTranslate(0.25); // shifted comparison tour
		// Sorted item 1 has distance 0.5; shifted by 0.25 that gives 0.75.
		assertEquals(0.75, ds.getXValue(0, 1), 1e-9);
		// Item 2 is the one added second, since sorting by time moved it last.
		assertEquals(120, ds.getYValue(0, 2), 1e-9);
		assertEquals("alt", ds.getSeriesKey(0));
		assertEquals(2, changes.get()); // the chart redraws on each switch
	}
}
