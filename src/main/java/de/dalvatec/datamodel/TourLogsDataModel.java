package de.dalvatec.datamodel;

import de.dalvatec.train.TrainData;
import de.dalvatec.train.TrainPlanModel;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public interface TourLogsDataModel {
	
	/*static constants - main constants**/
	public final static int D_DST=0, D_HM=1, D_TM=2, D_SINGLE = 3, D_SUMMARY = 4, D_POW = 5;
	public final static int TYPE_NO=0, TYPE_AREA=1, TYPE_CAT=2, TYPE_EQUIP=3; //selectableIndex		
	
	/*Single and summary Data Fetch*/
	public double[] getKWData(int year, int week);
	public double[] getKWData(int week, int year, int dataType, String areaequipname);
	public double[] getMonthData(String year, int month, int dataType);
	public double[] getMonthData(String year, int month, int dataType, int selectableIndex, String areaequipname);
	public double[] getYearData(int actDataType, int selectableIndex, String[] areaequipname);
	public double[] getYearData(int actDataType, int selectableIndex, String[] areaequipname, int showActivityType, String activityNam);
	public String[] getAreaVal();
	public int getAreaValSize();
	public String getTodayYear();
	public Calendar getTodayDate();
	public String getSelectedYear();
	public boolean showActivity(String activityName);
	public Map<String, Boolean> getActCategories();
	public String getSelectedCategories();
	
	/*months and years*/
	public String[] getMxValues();

	/*model changes*/
	public Vector<Float>[] getKms();
	public Vector<Integer>[] getHms();
	public Vector<Integer>[] getTms();
	public Vector<Integer>[] getNumTs();
	public String[] getKmValues();
	public String[] getHmValues();
	public BestPerfData getBestperf();
	public int getActualNumber();
	public int getNumTours();
	public int getActAVSType();
	public String getActActivity();
	public String getActCategory();
	public void changeView(String view, String fileName);
	
	/******Date Informations****/
	public String[] getTourEntries(Calendar date, String section);	//this fetches tour entries
	public String getTourEntriesSummary(Calendar date);				//this fetches the summary
	public String[] getTourByDate(Calendar date);
	
	/****	Handle Maintenance Calls **********/
	public Vector<MtnLogEntry> summaryMaintenance(Maintenance ma, MaintenanceData mad, String equipment, int sumType, String period);
	public MtnLogEntry summaryLastMaintenanceEntry(Maintenance ma, MaintenanceData mad, String equipment, int total, String period);
	public boolean syncMaintenanceFiles(String path);
	public void saveMaintenanceEntries(String compPath);

	/**
	 * This method is used to get the TrainPlanModel for an extern application. 
	 * @return the intern TrainPlan Data Model
	 */
	public TrainPlanModel getTrainModel();
	
	/**
	 *  Collects a summary of the entries of a profile in the given period.
	 * @param profile
	 * @param from
	 * @param ende
	 * @return the summary values
	 */
	public float[] getTrainAreaSummary(String profile, Calendar from, Calendar ende);
	public TrainData getTrainData(String profile, String trainArea, int sumMode, Calendar end);

	/*extern calls*/
	public Hashtable<String,Object> getUnitSummary(Hashtable<String,String> filter);	//hashtable<profile,subarea>=>hashtable(sumary<unit,time>)
	public Vector<Double> getUnitList(Hashtable<String,String> filter, String unit);								//vector: value each days
	public Vector<Hashtable<String,Object>> getUnitMultiList(Hashtable<String,String> filter, String[] units);			//vector(hashtable<unit,value>)
	public double getUnitValue(Hashtable<String,String> filter, String unit);							//value for actual day
	public Vector<String> getLastNames(int anzahl);
		
	public int newEntry(TourEntry entry);
	public void changeEntry(TourEntry originalEntry, TourEntry modifiedEntry);
	public void editTour(TourEntry originalEntry, String commentary);
	public void deleteEntry(TourEntry entry);
	public TourEntry getEntryById(Integer id);
	public boolean importTour();
	public boolean checkAttachment(String attachName, TourEntry entry, int type);
	public TourLogsData.ImportResult importTracks(Vector<String> fileNames);
	public TourLogsData.ImportResult importOwnFormat(String fileName, boolean overwriteExistingSelection);
	public void saveEntries(String filePath, Vector<Integer> exportIndizes);
	public void saveAllEntries(String filePath);
	public String shareSelectedEntries(Vector<Integer> exportIndizes);
	public int getYearsSize();
	public Vector<String> getYears();
	
	/**
	 * This method checks the maintenance alarm list for the given maintenance
	 * @param ma
	 * @return true if an alarm was created, otherwise: false
	 */
	public boolean checkMaintenanceAlarms(Maintenance ma);
	
	public void saveTour();

	public abstract void createStatistic();
	/**
	 * returns the total number of tours
	 * @return the total number of tours
	 */
	public int getTotalNumTours();
	public List<String> getProfiles();
	public List<String> getExtensions();
	public List<String> getAvailLocalFiles();
	public List<String> getTexts();	
	public void check();
	public void update(); 
	
	/*
	 * New Model Notification Area
	 */
	public void addChangeListener(TourLogsDataChangeListener listener);
	public void removeChangeListener(TourLogsDataChangeListener listener);
	/**
	 * Notify all registered listeners that the data has changed.
	 */
	public void fireStateChanged();
}
