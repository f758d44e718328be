package de.dalvatec.rxtx;

import de.dalvatec.device.NoCCDeviceException;
import de.dalvatec.ui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

public class ShowProgressMonitor extends JDialog implements Runnable {
	
	private static final long serialVersionUID = 1670167846986391244L;
	private JDialog dialog;
	private JProgressBar myBar;
	private JOptionPane pane;
	private JLabel noteLabel;
	private Object[] cancelOption = null;
	private Object message;
	private String note;
	private int pos;
	private int min;
	private int max;
	private Component comp;
	
	private static Logger logger = 
	    Logger.getLogger(ShowProgressMonitor.class.getName());

	/** 
	 * Constructs a progress monitor with a cancel button, the given message,
	 * the given initial position and the range 0 to max.
	 *
	 * @param parentComponent The parent Component for the dialog box
	 * @param message  A descriptive message displayed in the dialog. null is OK.
	 * @param note A short note describing the current state of the progress.  
	 * This can be changed by calls to setNote().  null is OK.
	 * @param initPos Set initial position
	 * @param max the upper bound, that progress should reach when the operation
	 * is complete.  
	 * @see #setNote
	 * @see #setProgress
	 */
	public ShowProgressMonitor(Component parentComponent,
			Object message,
			String note,
			int initPos, int max) 
	{
		this(parentComponent, message, note, initPos, 0, max);
	}
	
	/** 
	 * Constructs a progress monitor with a cancel button, the given message,
	 * the given initial position and the given range of values.
	 *
	 * @param parentComponent The parent Component for the dialog box
	 * @param message  A descriptive message displayed in the dialog. null is OK.
	 * @param note A short note describing the current state of the progress.  
	 * This can be changed by calls to setNote().  null is OK.
	 * @param pos Set initial position
	 * @param min The lower bound of an int value that's expected to increase to max
	 * over the course of the operation's progress.
	 * @param max the upper bound, that progress should reach when the operation
	 * is complete.  
	 * @see #setNote
	 * @see #setProgress
	 */
	public ShowProgressMonitor(Component parentComponent,
			Object message,
			String note,
			int pos,
			int min, int max) 
	{
		super();
		this.pos = pos;
		this.min = min;
		this.max = max;
		this.comp = parentComponent;
		this.note = note;
		this.message = message;
		cancelOption = new Object[1];
		cancelOption[0] = UIManager.getString("OptionPane.cancelButtonText");
		if (note != null)
			noteLabel = new JLabel(note);
	}
	
	private class ProgressOptionPane extends JOptionPane {
		
		private static final long serialVersionUID = -6170978322300158356L;

		ProgressOptionPane(Object messageList) {
			super(messageList,
					JOptionPane.INFORMATION_MESSAGE,
					JOptionPane.DEFAULT_OPTION,
					null,
					cancelOption, null);
		}

		@Override
		public int getMaxCharactersPerLineCount() {
			return 60;
		}
		
		@Override
		public JDialog createDialog(Component parentComponent, String title) {
			final JDialog dialog;

			Window win = UIUtils.getBestDialogParent(parentComponent);

			if (win instanceof Frame) {
				dialog = new JDialog((Frame)win, title, true);
			} else {
				dialog = new JDialog((Dialog)win, title, true);
			}

			Container contentPane = dialog.getContentPane();

			contentPane.setLayout(new BorderLayout());
			contentPane.add(this, BorderLayout.CENTER);
			dialog.pack();
			dialog.setLocationRelativeTo(parentComponent);

			WindowAdapter adapter = new WindowAdapter() {
				private boolean gotFocus = false;
				public void windowClosing(WindowEvent we) {
					setValue(cancelOption[0]);
				}
				public void windowActivated(WindowEvent we) {
					// Once window gets focus, set initial focus
					if (!gotFocus) {
						selectInitialValue();
						gotFocus = true;
					}
				}
			};
			dialog.addWindowListener(adapter);
			this.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					// Close the dialog once a value has been set on this pane.
					String prop = event.getPropertyName();

					if (dialog.isVisible() && 
							(event.getSource() == ProgressOptionPane.this) &&
							(prop.equals(VALUE_PROPERTY) || prop.equals(INPUT_VALUE_PROPERTY))) {
						System.out.println("Check before close window.");
						dialog.setVisible(false);
						dialog.dispose();
					}
				}
			});
			return dialog;
		}
	}
	
	private void createGui() {
		if (this.pane == null) {
			this.myBar = new JProgressBar();
			this.myBar.setMinimum(min);
			this.myBar.setMaximum(max);
			this.myBar.setValue(this.pos);
 	
			if (note != null)
				noteLabel = new JLabel(note);
			pane = new ProgressOptionPane(
					new Object[] {message, noteLabel, myBar}
			);
			dialog = pane.createDialog(comp, UIManager.getString("ProgressMonitor.progressText"));
			dialog.setVisible(true);
		}
	}
	
	public void setNote(String note) {
		this.note = note;
		if (noteLabel != null)
			noteLabel.setText(note);
	}

	public void setProgress(int pos) {
		this.pos = pos;

		try {
			if (pos >= max) {
				close();
			}
			else {
				if (isCanceled()) {
					close();
					System.out.println("Cancel");
					throw new NoCCDeviceException("Reading form serial port is canceld " +
					"by the user.");
				}
				else if (myBar!=null) {
					myBar.setValue(pos);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);
			logger.severe(msg);
		}
	}

	public int getMinimum() {
		return (min);
	}
	public void setMinimum(int m) {
		if (myBar != null) {
			myBar.setMinimum(m);
		}
		min = m;
	}
	public int getMaximum() {
		return max;
	}
	public void setMaximum(int m) {
		if (myBar != null) {
			myBar.setMaximum(m);
		}
		max = m;
	}

	public boolean isCanceled() {
		if (pane == null)
			return false;
		Object v = pane.getValue();
		return ((v != null) &&
				(cancelOption.length == 1) &&
				(v.equals(cancelOption[0])));
	}

	public void close() {
		if (dialog != null) {
			dialog.setVisible(false);
			dialog.dispose();
			dialog = null;
			pane = null;
			myBar = null;
		}
	}

	@Override
	public void run() {
		createGui();
		try {
			for(;;) {
				Thread.sleep(50);
			}
		} catch(InterruptedException e) {
			close();
			return;
		}
	}
}
