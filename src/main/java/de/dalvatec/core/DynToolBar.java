package de.dalvatec.core;

import de.dalvatec.resource.Localizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.Timer;

/**
 * This class represent the localized toolbar shown at the top of the
 * application window.
 * 
 * This class does not manage commands and actions. Actions are retrieved
 * by their name from a given list.
 * 
 * The ordering, look and feel of the toobar items bases on their name,
 * that must be suffixed by Action and Image. The Action identifies the
 * assigned action for the toolbar item.
 * If no Action matches, the item identifier is directly taken as name.
 * 
 * <div>If the required toolbar elements are enclosed with a percentage tag i.e.
 *    <ul><code>%text%</code></ul>
 *    this item is treated as information element.</div>
 */
public class DynToolBar extends JToolBar
{
	private static final long serialVersionUID = 1804010861820249752L;
	private static final int TimerValue = 1000;
    private static final String imageSuffix = "Image";
    private static final String actionSuffix = "Action";
    private static final String tipSuffix = "Tooltip";

    private static Localizer local;
    private ImageIcon logo = null;
    private Hashtable<String, JButton> items;
    private Hashtable<Object, Action> commands;
    public JComboBox toolbarCombo;
    public JComboBox toolbarCombo2;
    public JComboBox toolbarCombo3;
    public JLabel toolbarText;
    public JButton next;
    public JButton prev;
    private int textH = 20;
    private ImageIcon alarmIcon;
    
    public DynToolBar(Localizer local, String prefix, Hashtable<Object,Action> actions, boolean touchOptimized)
    {
         if (touchOptimized)
         {
             textH = 38;
         }

         DynToolBar.local  = local;
         this.commands     = actions;
         this.toolbarText  = new JLabel();
         this.toolbarText.setForeground(Color.black);
         this.toolbarCombo = new JComboBox(); 
         this.toolbarCombo2 = new JComboBox();
         this.toolbarCombo3 = new JComboBox();
         this.next = createToolbarButton("next");
         this.prev = createToolbarButton("prev");
         this.next.setEnabled(false);
         this.prev.setEnabled(false);
         this.items = new Hashtable<String, JButton>();
         
         this.alarmIcon = new ImageIcon(local.getImageURL("warning-small"));
      
         StringTokenizer tokenizer = new StringTokenizer(local.getBundleStr(prefix));
         while(tokenizer.hasMoreTokens())
         {
             String token = tokenizer.nextToken();
             
             if (token.equals("-")) {
                 add(Box.createHorizontalStrut(30));
                 continue;
             }
             else if (token.equals("(combo)")) {
                 add(toolbarCombo);
                 toolbarCombo.setPreferredSize(new Dimension(160, textH));
                 toolbarCombo.setFont(new Font(toolbarCombo.getFont().getFontName(), Font.BOLD, 14));
                 continue;
             }
             else if (token.equals("(combo2)")) {
                 add(toolbarCombo2);
                 toolbarCombo2.setPreferredSize(new Dimension(120, textH));
                 toolbarCombo2.setFont(new Font(toolbarCombo.getFont().getFontName(), Font.BOLD, 14));
                 continue;
             }
             else if (token.equals("(combo3)")) {
                 add(toolbarCombo3);
                 toolbarCombo3.setPreferredSize(new Dimension(180, textH));
                 toolbarCombo3.setFont(new Font(toolbarCombo.getFont().getFontName(), Font.BOLD, 14));
                 continue;
             }
             else if (token.equals("%text%")) {
                 add(Box.createHorizontalStrut(5));
                 add(toolbarText);
                 toolbarText.setFont(new Font(toolbarText.getFont().getFontName(), Font.BOLD, 24));
                 add(Box.createHorizontalStrut(5));
                 continue;
             }
             else if (token.equals("next")) {
                 add(this.next);
                 continue;
             }
             else if (token.equals("prev")) {
                 add(this.prev);
                 continue;
             }

             JButton item = createToolbarButton(token);
             add(item);

             items.put(token, item);
         }
         add(Box.createHorizontalGlue());
    }
    
    /**
     * Set an alternative logo. 
     * The IconImage position is fixed on top of the ToolBar based on it's 
     * IconWidth.
     * 
     * @param icon IconImage or NULL
     */
    public void setLogo(ImageIcon icon) 
    {
    	this.logo = icon;
    }
    
    /**
     * @see JComponent#paintComponent
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        
        if (logo != null)
        {
        	g.drawImage(logo.getImage(), getWidth() - logo.getIconWidth(), 0, null);
        }
    }
    
    /**
     * Turn on alarm visualization for the specified action
     * 
     * @param name of the action
     */
    public void setAlarmOn (String name)
    {
    	setButtonAlarm (name, true);
    }

    /**
     * Turn off alarm visualization for the specified action
     * 
     * @param name of the action
     */
    public void setAlarmOff (String name)
    {
    	setButtonAlarm (name, false);
    }
    
    private void setButtonAlarm (String name, boolean val)
    {
        Component cmp[] = getComponents();
        for (Component c: cmp)
        {
            if (c instanceof ToolbarButton)
            {
                if (name.equals (c.getName()))
                {
                    ToolbarButton btn = (ToolbarButton)c;
                    btn.setAlarmOn(val);
                }
            }
        }
    }
    
    private ToolbarButton createToolbarButton(String toolbarName) 
    {
       ImageIcon icon = 
          local.getDynToolImageIcon(toolbarName+imageSuffix);

       ToolbarButton btn = new ToolbarButton(icon);
       btn.setSelectedIcon(icon);
       btn.setPressedIcon(icon);
       btn.setRolloverIcon(icon);
       btn.setRequestFocusEnabled(false);
       btn.setMargin(new Insets(0, 0, 0, 0));
       btn.setName (toolbarName);
       
       String actionName = local.getDynMenuStr(toolbarName + actionSuffix);
       if (actionName==null)
       {
          actionName = toolbarName;
       }
       Action action = commands.get(actionName);
       if (action!=null)
       {
          btn.setActionCommand(actionName);
          btn.addActionListener (action);
       }
       else
       {
    	   btn.setEnabled (false);
       }
       String tip = local.getDynMenuStr(toolbarName + tipSuffix);
       if (tip!=null)
       {
          btn.setToolTipText(tip);
       }
       return btn;
    }
    
    /**
     * Return toolbar button (JButton) corresponding to the specified name
     * @param name the action name
     * @return the button or null
     */
    public JButton getItemByName (String name)
    {
    	return items.get(name);
    }
    
    public class ToolbarButton extends JButton
    {
		private static final long serialVersionUID = 182420069559638110L;
		private boolean alarmOn = false;
		private ActionListener alarmListener;
		private Timer alarmTimer;
	    
		public ToolbarButton (ImageIcon icon)
		{
			super (icon);
	        
			addMouseListener (new MouseAdapter() 
	        {
	            public void mouseEntered(MouseEvent e) 
	            {
	                if(isEnabled()) 
	                {
	                	setBorderPainted(true);
	                }
	            }
	            public void mouseExited(MouseEvent e) 
	            {
	            	setBorderPainted(false);
	            }
	        });
			setBorderPainted(false);
			
			alarmListener = new ActionListener() 
        	{
        		public void actionPerformed(ActionEvent ae) 
        		{
        			alarmOn = !alarmOn;
        			repaint();
        		}
        	};
		}
		
        /*
         * Centers the button vertically within the toolbar.
         */
        @Override
        public float getAlignmentY() 
        {
            return 0.5f;
        }
 
        public void setAlarmOn (boolean val)
        {
        	alarmOn = val;
        	if (alarmOn == true)
        	{
        		if (alarmTimer==null)
        		{
    	    		alarmTimer = new Timer (TimerValue, alarmListener);
    	    		alarmTimer.start();
        		}
        	}
        	else
        	{
        		if (alarmTimer!=null)
        		{
        			alarmTimer.stop();
        			alarmTimer = null;
        		}
        	}    	
        }
        
        /**
         * @see JComponent#paintComponent
         */
        protected void paintComponent(Graphics g) 
        {
            super.paintComponent(g);
            
            if (alarmIcon != null && alarmOn)
            {
            	int w = (getWidth() - alarmIcon.getIconWidth())/2;
            	int h = (getHeight() - alarmIcon.getIconHeight())/2;
            	g.drawImage(alarmIcon.getImage(), w, h, null);
            }
        }
    }
}
