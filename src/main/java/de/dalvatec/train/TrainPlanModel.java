/*
 * Holds a training plan as a tree-table model that is backed by an ini file. The root node's
 * children are week nodes, named from the week-year, a localized week label and the week number,
 * and milestone nodes. Day entries hang under the week nodes. The constructor reads every section
 * of the file and rebuilds the tree from it. Each later edit changes the tree and then saves or
 * deletes the matching section straight away. The static fields (labels, area keys, settings,
 * localizer) are shared by all instances and are overwritten by each construction.
 */
package de.dalvatec.train;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.util.Activity;
import de.dalvatec.util.IniFileHandler;
import de.dalvatec.util.JDateChooser;

import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;

public class TrainPlanModel extends AbstractTreeTableModel implements TreeTableModel
{
	// Column names.
	protected static String[] colnames;
    /**
     * Localized day names, indexed by Calendar.DAY_OF_WEEK - 1, so the first name in the bundle
     * string must be Sunday's.
     */
    static String[] weekday;

    // Types of the columns.
    protected static Class[] coltypes = {
        TreeTableModel.class,
        java.util.Date.class,
        JComboBox.class,
        String.class,
        Integer.class,
        Integer.class,
        Integer.class,
        Integer.class,
        Integer.class,
        Integer.class,
        Integer.class,    
        Integer.class
    };

	/**
	 * The same object as super.getRoot(); identity comparisons with it tell the root row apart
	 * from week, day and milestone rows.
	 */
	TrainNode rootNode;

	private IniFileHandler iniFile;
	private String filename;
    /**
     * Area keys for columns 5 to 11: column 5 + k reads and writes areaVal[k], so getValueAt needs
     * at least seven keys.
     */
    public static String[] areaVal;
    static Settings settings;

    public static Localizer local;


	/**
	 * The root entry is built from argLocal because the static localizer is only assigned after
	 * the super call.
	 */
	public TrainPlanModel (String filename, Localizer argLocal, String[] argAreaVal, Settings argSettings)
	{
		super(new TrainNode(new TrainEntry(argLocal)));

        areaVal = argAreaVal;
        local = argLocal;
        settings = argSettings;
        // Statics must be set before createTrainModel, since loading a day entry reads weekday and
        // local to build week names.
        colnames = local.getBundleStr("trainColnames").split(",");
        weekday = local.getBundleStr("trainWeekdays").split(",");


        this.filename = filename;
        rootNode = (TrainNode) super.getRoot();
		createTrainModel(filename);
	}


    /**
     * Same count as getColumnCount, taken from the comma-split bundle string.
     */
    public int getTrainCols()
    {
        return colnames.length;
    }

    public String getTrainCol(int i)
    {
        return colnames[i];
    }

	/**
	 * initial ini file sections to tree model
	 * 
	 * @param filename
	 */
	private void createTrainModel(String filename)
	{
		// createNewFile makes an empty file when none exists, so a fresh plan loads as an empty
		// tree. Any other failure is only printed and leaves the tree as far as it was built.
		try
		{
			new java.io.File(filename).createNewFile();
			iniFile = new IniFileHandler(filename);

			Vector sections = iniFile.getSections();
			Iterator sIt = sections.iterator();
	
			while (sIt.hasNext())
			{

				String section = sIt.next().toString();

				Hashtable sectionData = iniFile.loadSection(section);


				// A null section is only reported; it is still passed on to the entry
				// constructors.
				if (sectionData == null)
				{
					System.err.println("sectionData null");
				}

				// Sections whose name contains the milestone token plus a space become milestones;
				// all others are parsed as "date SEC_SEP activity" day entries.
				if(section.indexOf(TrainEntry.MS_TOK + " ") >= 0)
				{
					createMilestone(section, sectionData);
				}
				else
				{
					createTrainEntry(section, sectionData);
				}
			}

		}
		catch (FileNotFoundException f)
		{
			// File is loaded when first entry is get...
			System.err.println(filename + " not available yet...");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.err.println("Error while reading: " + filename + " " + e);
		}
	}

	/**
	 * Editing rules: the tree column is always editable. Milestones allow only the comment (3).
	 * Day rows allow activity (2), comment (3) and area columns 5 and up. Date (1) and intensity
	 * (4) are never editable, and root and week rows allow nothing beyond column 0.
	 */
	public boolean isCellEditable(Object node, int column)
	{
		if (getColumnClass(column) == TreeTableModel.class)
			return true;
			
		TrainNode n = (TrainNode)node;

		if (n != null)
		{
			if (n.getEntry().isMilestone())
			{
				if (column == 3)
					return true;
			}
			else if (!n.getEntry().isWeek() && n != rootNode && (column == 2 || column == 3 || column >= 5))
			{
				return true;
			}
		}
		
	    return false;
	}

	/**
	 * Write errors are printed and swallowed, so after a failure the tree and the file can differ.
	 */
	private void saveTrainSection(TrainEntry e)
	{
		try
		{
			iniFile.saveSection(e.getSectionName(), e.getTrainData());
		}
		catch (Exception ex)
		{
			System.err.println("Error while writing train plan section to: " + filename);
		}
	}

	private void deleteTrainSection(TrainEntry e)
	{
		try
		{
			iniFile.deleteSection(e.getSectionName());
		}
		catch (Exception ex)
		{
			System.err.println("delete section failed for: " + e.getSectionName());
		}
	}

	/**
	 * Works on a clone with Monday as week start and at least four days in the first week, so week
	 * numbers follow ISO 8601. An existing entry for the same day and activity is updated in
	 * place. Otherwise a new entry gets a time made unique within its week.
	 */
	public void createTrainEntry(Calendar from, Hashtable sectionData, String activity)
	{
		Calendar date = (Calendar) from.clone();
		date.setMinimalDaysInFirstWeek(4);
		date.setFirstDayOfWeek(Calendar.MONDAY);
		boolean changeMode = false;

		TrainEntry te = getEntryByDate(date, activity);

		setUniqTrainNodeDate(date);
		
		if (te == null)
		{
			// Day name via DAY_OF_WEEK - 1; e.g. Monday is 2 and so uses weekday[1].
			te = new TrainEntry(weekday[date.get(Calendar.DAY_OF_WEEK) - 1], date, activity, sectionData);
		}
		else
		{
			te.update(sectionData);
			changeMode = true;
		}

		// The week-year can differ from the calendar year: a late-December day in ISO week 1 is
		// labelled with the following year.
		int year = date.getWeekYear();
		
		saveTrainSection(te);

		// Updated entries already sit in the tree, so only new entries get a node.
		if(!changeMode)
		{
			// createTrainNode matches this label exactly, so it must be built the same way as when
			// loading and in insertRow.
			TrainNode actNode = createTrainNode(String.valueOf(year) + " " + local.getBundleStr("trainKW") + String.valueOf(date.get(Calendar.WEEK_OF_YEAR)), date);
			actNode.addChild(new TrainNode(te));
		}
	}


	/**
	 * Used while loading and by changeDate. It neither makes the time unique nor saves, so callers
	 * handle both. The split limit of 2 keeps any separator inside the activity name.
	 */
	private void createTrainEntry(String section, Hashtable sectionData)
	{
		String[] sectionArray;
		Calendar actDate;
		sectionArray = section.split(TrainEntry.SEC_SEP, 2);
		actDate = TrainEntry.getCalendarFromString(sectionArray[0]);

		TrainEntry te = new TrainEntry(weekday[actDate.get(Calendar.DAY_OF_WEEK) - 1], actDate, sectionArray[1], sectionData);

		String year =  String.valueOf(actDate.getWeekYear());
		
		TrainNode actNode = createTrainNode(year + " " + local.getBundleStr("trainKW") + String.valueOf(actDate.get(Calendar.WEEK_OF_YEAR)), actDate);
		actNode.addChild(new TrainNode(te));
	}

	/**
	 * Stored under a date made unique among milestones and saved at once, with the comment as its
	 * only data.
	 */
	public void createMilestone(Calendar date, String comment)
	{
		Hashtable<String, String> sectionData = new Hashtable<String, String>();
		sectionData.put("comment", comment);

		setUniqMilestoneDate(date);
		
		TrainNode ms = new TrainNode(new TrainEntry(date, sectionData));
		rootNode.addChild(ms);
		saveTrainSection(ms.getEntry());
	}

	/**
	 * Everything after the first space is the date string; the prefix is the milestone token.
	 */
	private TrainNode createMilestone(String section, Hashtable sectionData)
	{
		String[] sectionArray;
		Calendar actDate;
		sectionArray = section.split(" ", 2);
		actDate = TrainEntry.getCalendarFromString(sectionArray[1]);

		TrainNode ms = new TrainNode(new TrainEntry(actDate, sectionData));
		rootNode.addChild(ms);
		return ms;
	}

	/**
	 * Looks for an existing week by exact name across all root children. A missing week is
	 * appended at the end with actDate as its calendar and empty data.
	 */
	private TrainNode createTrainNode(String nodename, Calendar actDate)
	{
		// first check if week exists
		for (int i = 0; i < rootNode.getChildCount(); i++)
		{
			TrainNode kwnode = rootNode.getChild(i);

			if (kwnode.getEntry().getName().equals(nodename))
				return kwnode;
		}

		// create new node
		TrainNode kwnode = new TrainNode(new TrainEntry(nodename, actDate, new Hashtable()));
		rootNode.addChild(kwnode);
		return kwnode;
	}

	/**
	 * The activity is part of the section name (loading reads it after SEC_SEP). So the old
	 * section is deleted before renaming and the entry is saved again under the new name.
	 * Milestones are skipped because only week nodes are searched.
	 */
	public void updateActivity(String oldName, String newName)
	{
		// change activity name if it's changed or deleted in config dialog
		for (int i = 0; i < rootNode.getChildCount(); i++)
		{
			TrainNode kwnode = rootNode.getChild(i);
			
			if (kwnode.getEntry().isWeek())
			{
				for (int j = 0; j < kwnode.getChildCount(); j++)
				{
					TrainNode daynode = kwnode.getChild(j);
					
					// first delete old config section
					if (daynode.getEntry().getActivity().equals(oldName))
					{
						deleteTrainSection(daynode.getEntry());
						daynode.getEntry().setActivity(newName);
						saveTrainSection(daynode.getEntry());			
					}
				}
			}
		}
	}

	/**
	 * Moves a day entry or milestone by whole weeks, e.g. weeks = -1 moves it seven days earlier;
	 * a shift that lands on the same day does nothing. The entry temporarily takes the new date to
	 * derive the new section name and data. A copy is built in the tree and saved under that name.
	 * The old date is then restored so removeRow deletes the old section and node.
	 */
	public void changeDate(Object row, int weeks)
	{
		TrainNode node = (TrainNode) row;

		if (node == null)
			return;
		
		if (node != rootNode && !node.getEntry().isWeek())
		{
			Calendar oldDate = node.getEntry().getCalendar();
			Calendar newDate = (Calendar)oldDate.clone(); 
			newDate.add(Calendar.WEEK_OF_YEAR, weeks);
			
			if (isEqualDate(newDate, oldDate)) return;

			TrainEntry te = getEntry(node);
			
			if (te.isMilestone())
			{
				setUniqMilestoneDate(newDate);
			}
			else
			{
				setUniqTrainNodeDate(newDate);
			}
			
			te.setCalendar(newDate);
			
			// now copy entry
			String newSection = te.getSectionName();
			// The data is cloned so the new tree entry does not share a table with the entry being
			// removed.
			Hashtable newSectionData = (Hashtable)te.getTrainData().clone();
		
			// create in tree
			if (te.isMilestone())
			{
				createMilestone(newSection, newSectionData);
			}
			else
			{
				createTrainEntry(newSection, newSectionData);
			}
			// now a saved copy with this date exist, do remove and rewrite with new date
			saveTrainSection(te);
			te.setCalendar(oldDate);
			removeRow(node);
		}
	}

    /**
     * Works like the week-shift variant, but the new date comes from a date chooser dialog opened
     * on the current date; choosing the same day leaves everything unchanged.
     */
    public void changeDate(Object row)
    {
 		TrainNode node = (TrainNode) row;

 	    if (node == null)
			return;

		if (node != rootNode && !node.getEntry().isWeek())
		{
			Calendar oldDate = node.getEntry().getCalendar();
			JDateChooser cc = new JDateChooser(oldDate, local);
			cc.setWindowTitle(local.getBundleStr("trainNewDate"));
			JDateChooser.showDialog(cc);
			Calendar newDate = cc.getSelection();

			if (isEqualDate(newDate, oldDate)) return;

			TrainEntry te = getEntry(node);
			
			if (te.isMilestone())
			{
				setUniqMilestoneDate(newDate);
			}
			else
			{
				setUniqTrainNodeDate(newDate);
			}
			
			te.setCalendar(newDate);
			
			// now copy entry
			String newSection = te.getSectionName();
			Hashtable newSectionData = (Hashtable)te.getTrainData().clone();
		
			// create in tree
			if (te.isMilestone())
			{
				createMilestone(newSection, newSectionData);
			}
			else
			{
				createTrainEntry(newSection, newSectionData);
			}
			// now a saved copy with this date exist, do remove and rewrite with new date
			saveTrainSection(te);
			te.setCalendar(oldDate);
			removeRow(node);
		}
	}

	/**
	 * Picks the date from the selection. With the root selected it uses one day before the first
	 * child's date, or the root's own date when the root is empty. With a week selected it uses
	 * six days after the week's date. With a day or milestone selected it uses six days after its
	 * parent's date. With nothing selected it uses one day before the first root child, or
	 * tomorrow in a German-locale calendar.
	 */
	public void insertMilestone(Object row)
	{
		Calendar date;
		TrainNode node = (TrainNode) row;

		if (node != null)
		{
			if (node == rootNode)
			{
				if (node.getChildCount() > 0)
				{
					TrainNode kwNode = (TrainNode)node.getChild(0);
					date = (Calendar) kwNode.getEntry().getCalendar().clone();
					date.add(Calendar.DATE, -1);
				}
				else
				{
					date = (Calendar) node.getEntry().getCalendar().clone();
				}
			}
			else
			{
				if(node.getEntry().isWeek() && node != rootNode)
				{
					date = (Calendar) node.getEntry().getCalendar().clone();
				}
				else
				{
					date = (Calendar)node.getParent().getEntry().getCalendar().clone();
				}
				date.add(Calendar.DATE, 6);
			}
		}
		else
		{
			if(rootNode.getChildCount() > 0)
			{
				TrainNode lastKWNode = rootNode.getChild(0);
				date = (Calendar) lastKWNode.getEntry().getCalendar().clone();
				date.add(Calendar.DATE, -1);
			}
			else
			{
				date = java.util.Calendar.getInstance(java.util.Locale.GERMANY);
				date.setFirstDayOfWeek(java.util.Calendar.MONDAY);
				date.add(Calendar.DATE, 1);
			}
		}

		// Bumps the time by seconds until no other milestone shares it.
		setUniqMilestoneDate(date);
		
		TrainNode ms = new TrainNode(new TrainEntry(date, new Hashtable()));
		rootNode.addChild(ms);
		saveTrainSection(ms.getEntry());
	}

	/**
	 * Week and root rows are emptied from the last child to the first so removal by index never
	 * shifts children still to be visited. For the root this also deletes the sections of each
	 * week's days. Only a node with a parent deletes its own section and is detached, so a cleared
	 * root itself stays.
	 */
	public void removeRow(Object row)
	{
		TrainNode node = (TrainNode) row;

		if (node != null)
		{
			if (node.getEntry().isWeek() || node == rootNode)
			{
				for (int i = node.getChildCount(); i > 0; i--)
				{
					if (node.getChild(i - 1) != null)
					{
						if (node.getChild(i - 1).getEntry().isWeek())
						{
							for (int j = node.getChild(i - 1).getChildCount(); j > 0; j--)
							{
								if (node.getChild(i - 1).getChild(j - 1) != null)
									deleteTrainSection(node.getChild(i - 1).getChild(j - 1).getEntry());
							}
						}

						deleteTrainSection(node.getChild(i - 1).getEntry());
					}

					node.removeChild(i - 1);
				}
			}

			if (node.getParent() != null)
			{
				deleteTrainSection(node.getEntry());
				node.getParent().removeChild(node);
			}
		}
	}

	/**
	 * Picks the date from the selection. A day or milestone row gives the next day, and a week row
	 * gives its own date. The root gives one day before the first day of the first child, or that
	 * child's date when it has no days. With nothing selected it uses the day after the last entry
	 * of the last root child, or tomorrow when the tree is empty.
	 */
	public void insertRow(Object row)
	{
		Calendar date;
		TrainNode node = (TrainNode) row;

		if (node != null)
		{
			if (node == rootNode)
			{
				if (node.getChildCount() > 0)
				{
					TrainNode kwNode = (TrainNode)node.getChild(0);
					if(kwNode.getChildCount() > 0)
					{
						date = (Calendar) kwNode.getChild(0).getEntry().getCalendar().clone();				
						date.add(Calendar.DATE, -1);
					}
					else
					{
						// empty week -> copy date of it
						date = (Calendar) kwNode.getEntry().getCalendar().clone();				
					}
				}
				else
				{
					date = (Calendar) node.getEntry().getCalendar().clone();
				}
			}
			else
			{
				date = (Calendar) node.getEntry().getCalendar().clone();
				
				if(!node.getEntry().isWeek() && node != rootNode)
				{
					date.add(Calendar.DATE, 1);
				}
			}
		}
		else
		{
			if(rootNode.getChildCount() > 0)
			{
				TrainNode lastKWNode = rootNode.getChild(rootNode.getChildCount() - 1);
				if(lastKWNode.getChildCount() > 0)
				{
					date = (Calendar) lastKWNode.getChild(lastKWNode.getChildCount() - 1).getEntry().getCalendar().clone();
				}
				else
				{
					date = (Calendar) lastKWNode.getEntry().getCalendar().clone();
				}
				date.add(Calendar.DATE, 1);
			}
			else
			{
				date = java.util.Calendar.getInstance(java.util.Locale.GERMANY);
				date.setFirstDayOfWeek(java.util.Calendar.MONDAY);
				date.add(Calendar.DATE, 1);
			}
		}

		setUniqTrainNodeDate(date);

		String actValue = settings.getActActivity();
		// When the selected activity is the "all activities" label, the default activity is used
		// instead, so the new entry always names one activity.
		if(settings.getActActivity().equals(local.getBundleStr("reportAllActivities"))) actValue = settings.getDefaultActivity();
		TrainEntry te = new TrainEntry(weekday[date.get(Calendar.DAY_OF_WEEK) - 1], date, actValue, new Hashtable());

		int year = date.getWeekYear();
		
		// The week node is found or created before saving, and the entry node is added after the
		// section has been written.
		TrainNode actNode = createTrainNode(String.valueOf(year) + " " + local.getBundleStr("trainKW") + String.valueOf(date.get(Calendar.WEEK_OF_YEAR)), date);
		saveTrainSection(te);
		actNode.addChild(new TrainNode(te));
	}

	protected TrainEntry getEntry(Object e)
	{
		TrainNode event = (TrainNode) e;
		return (TrainEntry) event.getEntry();
	}

	protected Vector getChildren(Object e)
	{
		TrainNode event = (TrainNode) e;
		return event.getChildren();
	}

	// The TreeModel interface
	public int getChildCount(Object e)
	{
		// A node without a children vector counts as having no children.
		Vector children = getChildren(e);
		return (children == null) ? 0 : children.size();
	}

	public Object getChild(Object e, int i)
	{
		return getChildren(e).elementAt(i);
	}

	/**
	 * Only the root and week rows can have children; day entries and milestones are always leaves.
	 */
	public boolean isLeaf(Object e)
	{
		return !(getEntry(e).isWeek()) && (TrainNode)e != rootNode;
	}

	// The TreeTableModel interface.
	public int getColumnCount()
	{
		return colnames.length;
	}

	public String getColumnName(int column)
	{
		return colnames[column];
	}

	public Class getColumnClass(int column)
	{
		return coltypes[column];
	}

	/**
	 * Columns 0 to 3 are shown for every row, while columns 4 and up are shown only for day and
	 * week rows. Week rows hold the area totals that setValueAt keeps up to date. The root's date
	 * cell is empty.
	 */
	public Object getValueAt(Object e, int column)
	{
		TrainEntry entry = getEntry(e);

		if (column < 4 || (TrainNode)e != rootNode && !entry.isMilestone())
		{
			switch (column)
			{
	            case 0:
	                return entry.getName();
	
	            case 1:
		            if (rootNode != (TrainNode)e)
	    	            return entry.getDate();
	                break;
	
		        case 2:
		            return entry.getActivity();
	
		        case 3:
		            return entry.getComment();
	
	            case 4:
	                return new Integer(entry.getIntensity());
	
	            case 5:
	                return new Integer(entry.getTrainArea(areaVal[0]));
	
	            case 6:
	                return new Integer(entry.getTrainArea(areaVal[1]));
	
	            case 7:
	                return new Integer(entry.getTrainArea(areaVal[2]));
	
	            case 8:
	                return new Integer(entry.getTrainArea(areaVal[3]));
	
	            case 9:
	                return new Integer(entry.getTrainArea(areaVal[4]));
	
	            case 10:
	                return new Integer(entry.getTrainArea(areaVal[5]));
	
	            case 11:
	                return new Integer(entry.getTrainArea(areaVal[6]));
	
			    default:
	        		break;
	        }
		}

        return null;
	}

	/**
	 * For columns 5 and up, aValue must be an Integer. For column 2, null or an unchanged activity
	 * returns without saving. Otherwise the old section is deleted first, because the name changes
	 * with the activity. An unchanged comment also returns early.
	 */
	public void setValueAt(Object aValue, Object node, int column)
	{
		int offs = 5;
		Integer iv = new Integer(0);
		if (column >= offs)
		{
			iv = (Integer)aValue;
		}

        switch (column)
        {
            case 2:
            	String changedActivity = (String)aValue;
            	if (changedActivity == null || getEntry(node).getActivity().equals(changedActivity))
            		return;
            	deleteTrainSection(getEntry(node));
            	getEntry(node).setActivity(changedActivity);
        		break;
	
            case 3:
            	if (getEntry(node).getComment().equals((String)aValue))
            		return;
                getEntry(node).setComment((String)aValue);
        		break;

        }

        if (column >= offs)
		{

			// check values > 1440?
			if (iv.intValue() < 0 || iv.intValue() > 1440)
			{
				iv = new Integer(0);
			}

			TrainNode p = ((TrainNode)node).getParent();
			String key = areaVal[column - offs];

			// Keeps the parent week's total in step. With the parent at 90, the child's old 30 and
			// a new 45, the total becomes 90 - 30 + 45 = 105. The parent's own section is not
			// saved here.
			if (p != null)
			{
				getEntry(p).subTrainArea(key, getEntry(node).getTrainArea(key));
				getEntry(p).addTrainArea(key, iv);
			}
			getEntry(node).setTrainArea(key, iv);
		}

		saveTrainSection(getEntry(node));
	}

	/**
	 * Returns the first non-milestone root child whose date falls on the same day as date,
	 * ignoring the time; null if there is none.
	 */
	public TrainNode getWeekByDate(Calendar date)
	{
		for(int i = 0; i< rootNode.getChildCount(); ++i)
		{
			TrainNode tmpNode = rootNode.getChild(i);
			if (!tmpNode.getEntry().isMilestone() && isEqualDate(tmpNode.getEntry().getCalendar(), date))
			{
				return tmpNode;
			}
		}

		return null;
	}

	/**
	 * Walks back day by day to the first day of the week given by the passed calendar's own
	 * setting. With a Monday start, a Thursday takes three steps. It returns the matching week's
	 * 1-based position among all root children, milestones included, or 0 if not found.
	 */
	public int getWeekRowByDate(Calendar date)
	{
		Calendar selMonday = (Calendar)date.clone(); 

		// first calculate monday in this week
		if(selMonday.get(Calendar.DAY_OF_WEEK) != selMonday.getFirstDayOfWeek())
		{
			do
			{
				selMonday.add(Calendar.DAY_OF_YEAR, -1);
			}
			while(selMonday.get(Calendar.DAY_OF_WEEK) != selMonday.getFirstDayOfWeek());
		}

		for(int i = 0; i< rootNode.getChildCount(); ++i)
		{
			TrainNode tmpNode = rootNode.getChild(i);
			if (!tmpNode.getEntry().isMilestone() && isEqualDate(tmpNode.getEntry().getCalendar(), selMonday))
			{
				return i + 1;
			}
		}

		return 0;
	}

	/**
	 * Finds the week through its first day, then returns the 1-based position of the first entry
	 * on the same day, or 0.
	 */
	public int getEntryRowByDate(Calendar date)
	{
		Calendar selMonday = (Calendar)date.clone(); 

		// first calculate monday in this week
		if(selMonday.get(Calendar.DAY_OF_WEEK) != selMonday.getFirstDayOfWeek())
		{
			do
			{
				selMonday.add(Calendar.DAY_OF_YEAR, -1);
			}
			while(selMonday.get(Calendar.DAY_OF_WEEK) != selMonday.getFirstDayOfWeek());
		}

		TrainNode kwnode = getWeekByDate(selMonday);

		if (kwnode != null)
		{
			for (int c = 0; c < kwnode.getChildCount(); c++)
			{
				TrainEntry te = kwnode.getChild(c).getEntry(); 
				if(te.getCalendar().get(Calendar.YEAR) == date.get(Calendar.YEAR) && te.getCalendar().get(Calendar.MONTH) == date.get(Calendar.MONTH) && te.getCalendar().get(Calendar.DATE) == date.get(Calendar.DATE))
				{
					return c + 1;
				}
			}
		}

		return 0;
	}

	/**
	 * Only the week containing date is searched. A match needs the same activity and the same
	 * year, month and day, so entries that differ only in time are treated as equal.
	 */
	public TrainEntry getEntryByDate(Calendar date, String activity)
	{
		TrainEntry res = null;
		Calendar selMonday = (Calendar)date.clone(); 

		// first calculate monday in this week
		if(selMonday.get(Calendar.DAY_OF_WEEK) != selMonday.getFirstDayOfWeek())
		{
			do
			{
				selMonday.add(Calendar.DAY_OF_YEAR, -1);
			}
			while(selMonday.get(Calendar.DAY_OF_WEEK) != selMonday.getFirstDayOfWeek());
		}


		TrainNode kwnode = getWeekByDate(selMonday);

		if (kwnode != null)
		{
			for (int c = 0; c < kwnode.getChildCount(); c++)
			{
				TrainEntry te = kwnode.getChild(c).getEntry(); 
				if(te.getActivity().equals(activity)
				&& te.getCalendar().get(Calendar.YEAR) == date.get(Calendar.YEAR)
				&& te.getCalendar().get(Calendar.MONTH) == date.get(Calendar.MONTH)
				&& te.getCalendar().get(Calendar.DATE) == date.get(Calendar.DATE))
				{
					return te;
				}
			}
		}

		return res;
	}

    /**
     * Builds "<activity> <area> <minutes> min;" for each activity and area whose value is above 0.
     * For example, one activity with a single area at 30 gives "<activity> <area> 30 min;". It
     * returns an empty string when nothing matches.
     */
    public String getInfoByDate(Calendar date)
    {
        String result = "";
        for(int a = 0; a < settings.getActivities().size(); ++a)
        {
	        TrainEntry te = getEntryByDate(date, ((Activity)settings.getActivities().elementAt(a)).getName());
	
	        if(te != null)
	        {
	            for(int i = 0; i < getAreaVal().length; ++i)
	            {
	                String actArea = getAreaVal()[i];
	                int value = te.getTrainArea(actArea);
	
	                if(value > 0)
	                {
	                    result += ((Activity)settings.getActivities().elementAt(a)).getName();
	                    result += " ";
	                    result += actArea;
	                    result += " ";
	                    result += String.valueOf(value);
	                    result += " min;";
	                }
	            }
	        }
        }

        return result;
    }
    
	
	/**
	 * Compares only the year, month and day fields; the time of day is ignored.
	 */
	private boolean isEqualDate(Calendar oldDate, Calendar newDate)
	{
		return (newDate.get(Calendar.YEAR) == oldDate.get(Calendar.YEAR) && newDate.get(Calendar.MONTH) == oldDate.get(Calendar.MONTH) && newDate.get(Calendar.DATE) == oldDate.get(Calendar.DATE));
	}

	private boolean isEqualDateAndTime(Calendar oldDate, Calendar newDate)
	{
		return (isEqualDate(oldDate, newDate) && newDate.get(Calendar.HOUR_OF_DAY) == oldDate.get(Calendar.HOUR_OF_DAY) && newDate.get(Calendar.MINUTE) == oldDate.get(Calendar.MINUTE) && newDate.get(Calendar.SECOND) == oldDate.get(Calendar.SECOND));
	}

	/**
	 * Changes the passed calendar. After each one-second bump the scan restarts, because the new
	 * time may match a milestone already checked. With milestones at 10:00:00 and 10:00:01, a new
	 * 10:00:00 ends at 10:00:02.
	 */
	private void setUniqMilestoneDate(Calendar date)
	{
		// make sure that milestone ID is uniq
		boolean isUniq = false; 
		while(!isUniq)
		{
			isUniq = true;
			for(int i = 0; i < rootNode.getChildCount(); ++i)
			{
				if(rootNode.getChild(i).getEntry().isMilestone() && isEqualDateAndTime(rootNode.getChild(i).getEntry().getCalendar(),date))
				{
					isUniq = false;
					date.add(Calendar.SECOND, 1);
					break;
				}
			}
		}
	}

	/**
	 * Only the children of the week with the same week number and week-year are checked. If no
	 * such week exists, date is left unchanged. The same bump-and-rescan loop makes the time
	 * unique within that week.
	 */
	private void setUniqTrainNodeDate(Calendar date)
	{
		TrainNode kwnode = null;

		for (int n = 0; n < rootNode.getChildCount(); n++)
		{
			if(!rootNode.getChild(n).getEntry().isMilestone() && rootNode.getChild(n).getEntry().getKW() == date.get(Calendar.WEEK_OF_YEAR) && rootNode.getChild(n).getEntry().getCalendar().getWeekYear() == date.getWeekYear())
			{
				kwnode = rootNode.getChild(n);
				boolean isUniq = false; 

				// make sure that node ID is uniq
				while(!isUniq)
				{
					isUniq = true;

					for (int i = 0; i < kwnode.getChildCount(); i++)
					{
						if(isEqualDateAndTime(kwnode.getChild(i).getEntry().getCalendar(),date))
						{
							isUniq = false;
							date.add(Calendar.SECOND, 1);
							break;
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Returns the shared static array itself, so changes by callers affect every model.
	 */
	public static String[] getAreaVal()
    {
        return areaVal;
    }	
}
