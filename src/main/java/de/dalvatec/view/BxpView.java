/*
 * Welcome panel for a signed-in user, placed in the frame that is also its AppNotify parent. It
 * greets the user by name and offers two buttons whose shared action either exits the program or
 * asks the parent to sign off. Building the panel also sizes the frame and centers it on screen.
 */
package de.dalvatec.view;

import de.dalvatec.user.ui.Button;
import de.dalvatec.user.ui.Panel;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BxpView extends JPanel {

	private static final long serialVersionUID = 3290959123740739512L;

	private JFrame frame;

	private AppNotify parent;

	public BxpView(AppNotify parent, String userName, String userPath) {
		super();
		// The parent must also be a JFrame, or this cast throws ClassCastException.
		frame = (JFrame) parent;
		this.parent = parent;
		// Closing the window ends the whole process, without calling signOff.
		final WindowListener winlistener = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		};
		frame.addWindowListener(winlistener);
		setLayout(new BorderLayout());
		add(new JLabel("     -> Hello " + userName + ", welcome to BXP V5"),
				BorderLayout.CENTER); //$NON-NLS-1$ //$NON-NLS-2$
		add(Panel.createLinePanel(Button.createButton(getClass(), "Change",
				"../resource/system-users.png", "Change User", //$NON-NLS-1$ //$NON-NLS-2$
						new ButtonAction()), Button.createButton(getClass(),
				"Exit", "../resource/system-log-out.png", "Beenden", //$NON-NLS-1$
				new ButtonAction())), BorderLayout.NORTH);

		frame.setSize(800, 600);
		// Centers the 800x600 frame: on a 1920x1080 screen it lands at (560, 240).
		frame.setLocation(Toolkit.getDefaultToolkit().getScreenSize().width / 2
				- frame.getWidth() / 2, Toolkit.getDefaultToolkit()
				.getScreenSize().height / 2 - frame.getHeight() / 2);

	}

	/**
	 * Shared by both buttons, which it tells apart only by component name: "Exit" ends the
	 * process, any other non-blank name signs off.
	 */
	public class ButtonAction extends AbstractAction {

		private static final long serialVersionUID = 4804740089159701447L;

		ButtonAction() {
		}

		public void actionPerformed(ActionEvent e) {
			final JButton clickedButton = (JButton) e.getSource();
			if (clickedButton == null)
				return;

			// Clears the pressed state before acting, so the button does not stay selected after
			// sign-off swaps the view.
			clickedButton.setSelected(false);
			if (clickedButton.getName() == null)
				return;

			if (clickedButton.getName().trim().length() > 0)
				if (clickedButton.getName().equals("Exit")) //$NON-NLS-1$
					System.exit(0);
				else
					parent.signOff();
		}
	}

}
