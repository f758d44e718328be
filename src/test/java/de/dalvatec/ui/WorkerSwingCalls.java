package de.dalvatec.ui;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

/**
 * While open, notes every Swing component that a SwingWorker's background thread changes (each change asks the
 * repaint manager to paint or lay it out again); Swing components belong to the event thread.
 */
public class WorkerSwingCalls extends RepaintManager implements AutoCloseable {
	private final RepaintManager old = RepaintManager.currentManager((JComponent) null);
	public final Set<String> calls = Collections.synchronizedSet(new LinkedHashSet<String>());

	public WorkerSwingCalls() {
		RepaintManager.setCurrentManager(this);
	}

	@Override
	public void addInvalidComponent(JComponent c) {
		note(c);
		super.addInvalidComponent(c);
	}

	@Override
	public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
		note(c);
		super.addDirtyRegion(c, x, y, w, h);
	}

	private void note(JComponent c) {
		if (Thread.currentThread().getName().startsWith("SwingWorker"))
			calls.add(c.getClass().getName());
	}

	@Override
	public void close() {
		RepaintManager.setCurrentManager(old);
	}
}
