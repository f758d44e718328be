package de.dalvatec.setting;
import de.dalvatec.resource.Localizer;
import de.dalvatec.util.CategoryGroup;
import de.dalvatec.util.DiagramData;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.IOFileHandler;
import de.dalvatec.util.IniFileHandler;
import de.dalvatec.util.OperatingSystem;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

public final class Settings {

	private static String dataDir;
	private Vector<DiagramData> diagramSettings = new Vector<DiagramData>();
	private Vector<CategoryGroup> categorySettings = new Vector<CategoryGroup>();
	private boolean createDefaultIni = false;

	private String settingsfile;

	private Hashtable<String, String> diagramSettingsData = new Hashtable<String, String>();

	private Hashtable<String, String> categorySettingsData = new Hashtable<String, String>();

	private IniFileHandler iniFile;

	private Vector<String> equipment = new Vector<String>();

	private Vector<EquipData> equipments = new Vector<EquipData>();

	private Vector<String> limitsPulseTrain = new Vector<String>();
	private Vector<String> limitsPulseStat = new Vector<String>();
	private Vector<String> limitsSpeed = new Vector<String>();
	private Vector<String> limitsGrad = new Vector<String>();
	private Vector<String> limitsPower = new Vector<String>();

	private static Localizer local; // Locale specific rescources

	private static Logger logger = Logger.getLogger(Settings.class.getName());

	public void saveDiagramSettings() {
		diagramSettingsData.clear();
		for (int i = 0; i < diagramSettings.size(); i++) {
			DiagramData dia = (DiagramData) diagramSettings.elementAt(i);
			diagramSettingsData.put(dia.getName(), dia.toIniString());
		}
		try {
			iniFile.saveSection("Diagram", diagramSettingsData);
		} catch (Exception e) {
			System.err.println("Error while writing Diagram Settings to: "
					+ settingsfile);
			logger.severe("Error while writing Diagram Settings to: "
					+ settingsfile);
		}

	}

	/**
	 * 
	 * @param diaVec
	 * 
	 */
	public void setDiagramSetting(Vector<DiagramData> diaVec) {
		diagramSettings = new Vector<DiagramData>(diaVec.subList(0, diaVec
				.size()));
	}

	public void loadCategorySettings() {
		categorySettings.removeAllElements();
		categorySettingsData.clear();
		try {
			categorySettingsData = iniFile.loadSection("CategoryGroups");
		} catch (Exception e) {
			System.out.println("No CategoryGroups available!");
			categorySettingsData = new Hashtable<String, String>();
		}

		Iterator<String> it = categorySettingsData.keySet().iterator();
		while (it.hasNext()) {
			String actName = (String) it.next();
			String actValue = (String) categorySettingsData.get(actName);
			CategoryGroup actEntry = new CategoryGroup(actName, actValue);
			categorySettings.addElement(actEntry);
		}
	}

	public void saveCategorySettings() {

		categorySettingsData.clear();

		for (int i = 0; i < categorySettings.size(); i++) {
			CategoryGroup act = categorySettings.elementAt(i);
			categorySettingsData.put(act.getName(), act.toIniString());
		}

		try {
			iniFile.saveSection("CategoryGroups", categorySettingsData);
		} catch (Exception e) {
			System.err.println("Error while writing CategoryGroups to: "
					+ settingsfile);
			logger.severe("Error while writing CategoryGroups to: "
					+ settingsfile);
		}

	}

	/**
	 * 
	 * @param diaVec
	 * 
	 */
	public void setCatagorySetting(Vector<CategoryGroup> diaVec) {
		categorySettings = new Vector<CategoryGroup>(diaVec.subList(0, diaVec
				.size()));
	}

	public void loadEquipments() {
		equipment.removeAllElements();
		try {
			iniFile = new IniFileHandler(settingsfile);
			Vector<String> sections = iniFile.getSections();
			Iterator<String> sIt = sections.iterator();
			while (sIt.hasNext()) {
				String section = sIt.next().toString();
				if (section.startsWith("Equipment")) {
					Hashtable<String, String> sectionData = iniFile
							.loadSection(section);
					EquipData equip = new EquipData(section, sectionData);
					equip.setName(equip.getName().substring(10));
					equipment.addElement(equip.getName());
					equipments.addElement((EquipData) equip.clone());
				}
			}
			sortEquipmentsAfterDefault();
		} catch (Exception e) {
			String msg = "Error while reading equipments from: " + settingsfile
					+ " /n" + e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);
			logger.severe(msg);
			System.err.println(e);
		}
	}

	public EquipData loadEquipment(String equipStr) {
		EquipData equip = null;
		Hashtable<String, String> sectionData;
		try {
			sectionData = iniFile.loadSection(equipStr);
		} catch (Exception e) {
			return equip;
		}
		equip = new EquipData(equipStr, sectionData);
		equip.setName(equip.getName().substring(10));
		return equip;
	}

	public void saveEquipment(EquipData equipData) {
		Iterator<EquipData> it = equipments.iterator();
		while (it.hasNext()) {
			EquipData equip = (EquipData) it.next();
			if (equip.getName().equals(equipData.getName())) {
				equip.setData(equipData.getData());
				break;
			}
		}
		try {
			iniFile.saveSection("Equipment." + equipData.getName(), equipData
					.getData());
		} catch (Exception e) {
			System.out.println("saveEquipment failed for: "
					+ equipData.getName());
			logger
					.info("saveEquipment failed for: " + equipData.getName());
		}
	}

	public void saveEquipments() {
		for (int i = 0; i < equipments.size(); i++) {
			EquipData equip = equipments.elementAt(i);
			saveEquipment(equip);
		}
	}

	public void deleteEquipment(String equip) {
		try {
			iniFile.deleteSection("Equipment." + equip);
		} catch (Exception e) {
			System.out.println("deleteEquipment failed for: " + equip);
			logger.info("deleteEquipment failed for: " + equip);
		}
	}

	public void updateEquipmentActivity(String oldAct, String newAct) {
		Enumeration<String> e = equipment.elements();
		while (e.hasMoreElements()) {
			EquipData eqd = getEquipment(e.nextElement().toString());
			if (oldAct.equals(eqd.getActivity())) {
				Hashtable<String, String> eqdData = eqd.getData();
				eqdData.put("activity", newAct);
				eqd.setData(eqdData);
				saveEquipment(eqd);
			}
		}
	}

	/**
	 * @method getName
	 * @return String substring to "/"
	 *         <b>Description:</b><br>
	 *         Cuts the name-String at "/"<br>
	 * 
	 */
	public String getName(String argName) {
		String tmpStr;
		int pos;
		pos = argName.indexOf('/');
		if (pos > 0) {
			tmpStr = argName.substring(0, pos);
			return tmpStr;
		} else
			return argName;
	}

	public boolean isDefaultEquipment(String equipmentName) {
		Iterator<EquipData> it = equipments.iterator();
		while (it.hasNext()) {
			EquipData equip = (EquipData) it.next();
			if (equip.getName().equals(equipmentName)) {
				return equip.isDefaultEquip();
			}
		}
		return false;
	}

	public EquipData getEquipment(String equipmentName) {
		Iterator<EquipData> it = equipments.iterator();
		while (it.hasNext()) {
			EquipData equip = (EquipData) it.next();
			if (equip.getName().equals(equipmentName)) {
				return equip;
			}
		}
		Iterator<EquipData> it2 = equipments.iterator();
		while (it2.hasNext()) {
			EquipData equip = (EquipData) it2.next();
			if (equip.getName().indexOf(equipmentName + "/") == 0) {
				return equip;
			}
		}
		return null;
	}

	public String getDefaultEquipment() {
		Iterator<EquipData> it = equipments.iterator();
		while (it.hasNext()) {
			EquipData equip = (EquipData) it.next();
			if (equip.isDefaultEquip()) {
				return equip.getName();
			}
		}
		return "no default Equipment";
	}

	public void sortEquipmentsAfterDefault() {
		int idxDef = 0;
		EquipData defEquip = (EquipData) getEquipment(getDefaultEquipment());
		if (defEquip != null) {
			for (int i = 0; i < equipments.size(); i++) {
				EquipData equip = (EquipData) equipments.get(i);

				if (equip.isDefaultEquip())
					idxDef = i;
				equip.setDefaultEquip(false);
			}
			defEquip.setDefaultEquip(true);
			equipments.remove(idxDef);
			equipments.insertElementAt(defEquip, 0);
		}
	}

	/**
	 * @return String Array with equipments
	 */
	public String[] getEquipsAsArray() { // [a, b, c]
		String tmpStr = equipment.toString().substring(1); // a, b, c]
		tmpStr = tmpStr.substring(0, tmpStr.indexOf("]")); // a, b, c

		return tmpStr.split(", ");
	}

	public void loadLimits() {
		limitsPulseTrain = loadLimitsData("LimitsPulseTrain");
		limitsPulseStat = loadLimitsData("LimitsPulseStat");
		limitsSpeed = loadLimitsData("LimitsSpeed");
		limitsGrad = loadLimitsData("LimitsGrad");
		limitsPower = loadLimitsData("LimitsPower");
	}

	public Vector<String> loadLimitsData(String limitSection) {
		Vector<String> limitsData = new Vector<String>();
		try {
			limitsData = iniFile.loadSectionAsVector(limitSection);
		} catch (Exception e) {
			System.err.println("Error while reading section " + limitSection
					+ " from: " + settingsfile + " Create default.");
			logger
					.info("Error while reading section " + limitSection
							+ " from: " + settingsfile + " Create default.");
			addDefaultLimits2OptionsFile(limitSection);
			try {
				limitsData = iniFile.loadSectionAsVector(limitSection);
			} catch (Exception ex) {
				limitsData = null;
			}
		}
		return limitsData;
	}

	public void saveLimits() {
		saveLimitsData("LimitsPulseTrain", limitsPulseTrain);
		saveLimitsData("LimitsPulseStat", limitsPulseStat);
		saveLimitsData("LimitsSpeed", limitsSpeed);
		saveLimitsData("LimitsGrad", limitsGrad);
		saveLimitsData("LimitsPower", limitsPower);
	}

	public void saveLimitsData(String limitSection, Vector<String> limitData) {
		try {
			iniFile.saveSectionAsVector(limitSection, limitData);
		} catch (Exception e) {
			System.out.println("saveLimit failed for: " + limitSection);
			logger.info("saveLimit failed for: " + limitSection);
		}
	}

	/**
	 * @method createDefaultSettingsFile
	 * @return void <b>Description:</b><br>
	 *         create the default bike experience file for first use<br>
	 * 
	 */
	public void createDefaultSettingsFile() {
		BufferedWriter out = null;

		System.out.println("Automatic creation of " + settingsfile + " ...");
		logger.info("Automatic creation of " + settingsfile + " ...");
		try {
			out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(settingsfile)));
			out.write("# Configuration file for DalvaTec.");
			out.newLine();
			out.newLine();
			out.write("[Settings]");
			out.newLine();
			out.write("ccDevName=HAC4");
			out.newLine();
			String serialPortPrefix;
			if (OperatingSystem.isWindows())
				serialPortPrefix = "COM1";
			else if (OperatingSystem.isSolaris())
				serialPortPrefix = "/dev/term/";
			else if (OperatingSystem.isMacOs())
				serialPortPrefix = "/dev/tty.usb0";
			else
				serialPortPrefix = "/dev/ttyS0";
			out.write("ccDevSerialPort=" + serialPortPrefix);
			out.newLine();
			out.write("dataDirectory=" + dataDir);
			out.newLine();
			out.write("createDataYearDir=true");
			out.newLine();
			out.newLine();
			out.write("[Activity]");
			out.newLine();
			out.write("Bike=true;km/h;5000;50000;50");
			out.newLine();
			out.write("Run=false;min/km;1000;10000;50");
			out.newLine();
			out.newLine();
			out.write("[Biker]");
			out.newLine();
			out.write("avs=0");
			out.newLine();
			out.write("weight=80");
			out.newLine();
			out.write("height=184");
			out.newLine(); 
			out.write("pulsemax=180");
			out.newLine(); 
			out.write("pulsemin=60");
			out.newLine();
			out.write("lastname=Mustermann");
			out.newLine();
			out.write("firstname=Max");
			out.newLine();
			out.write("birthday=01.01.1970");
			out.newLine();
			out.write("org=http://www.myorg.com");
			out.newLine();
			out.write("homelocation=Home");
			out.newLine();

			out.close();

			addDefaultBikes2SettingsFile(settingsfile);
			addDefaultLimits2OptionsFile("LimitsPulseTrain");
			addDefaultLimits2OptionsFile("LimitsPulseStat");
			addDefaultLimits2OptionsFile("LimitsSpeed");
			addDefaultLimits2OptionsFile("LimitsGrad");
			addDefaultLimits2OptionsFile("LimitsPower");

			createDefaultIni = true;
		} catch (IOException e) {
			String msg = e.getClass().getName() + ": " + e.getMessage()
					+ "\nError: Writing of default program ini file  "
					+ settingsfile + "";
			System.err.println(msg);
			logger.severe(msg);
		}
	}

	/**
	 * @method addDefaultBikes2SettingsFile
	 * @param settingsfile
	 * @return void <b>Description:</b><br>
	 *         Copy default bikes into the default bike experience ini file<br>
	 * 
	 */
	public void addDefaultBikes2SettingsFile(String settingsfile) {

		String tmpDir = System.getProperties().getProperty("java.io.tmpdir");

		String tmpFile = settingsfile;
		if (tmpFile.lastIndexOf(File.separator) > -1) {
			tmpFile = tmpFile.substring(tmpFile.lastIndexOf(File.separator) + 1,
					tmpFile.length());
		}
		String osName = System.getProperties().getProperty("os.name")
				.toLowerCase();
		if ((osName != null) && (osName.startsWith("windows"))) {
			tmpFile = tmpDir + tmpFile;
		} else {
			tmpFile = tmpDir + File.separator + tmpFile;
		}

		BufferedWriter out = null;
		BufferedReader in = null;

		try {
			String line = "";
			in = new BufferedReader(new FileReader(settingsfile));
			out = new BufferedWriter(new FileWriter(tmpFile));
			while ((line = in.readLine()) != null) {
				out.write(line);
				out.newLine();
			}

			// add default bikes
			out.write("# Values for the equipments - Template");
			out.newLine();
			out.write("# weight - [kg] weight of the equipment");
			out.newLine();
			out.write("# cwCoeff - air resistance coeff");
			out.newLine();
			out.write("# cwaCoeff - air resistance * area coeff");
			out.newLine();
			out.write("# crCoeff - resistance coeff");
			out.newLine();
			out.write("# cmCoeff - mechanical losses");
			out.newLine();
			out.write("# sinCoeff - altitude coeff for the equipment/rider");
			out.newLine();
			out.write("# activity - activity for the equipment");
			out.newLine();
			out
					.write("# wheelsdiameter - wheel diameter for the equipment [mm]");
			out.newLine();
			out
					.write("# chainwheels - chain wheels for the equipment, numeric comma separated");
			out.newLine();
			out
					.write("# sprockets - sprockets for the equipment, numeric comma separated");
			out.newLine();
			out.write("# default - default equipment");
			out.newLine();
			out.newLine();
			try {
				String[] bikes = local.getBundleStr("settings.defEquip")
						.split(";");
				for (int i = 0; i < bikes.length; i++) {
					String[] equipDefData = local.getBundleStr(
							"settings.defEquip" + (i + 1)).split(";");
					out.write("[Equipment." + bikes[i] + "]");
					out.newLine();
					out.write("sinCoeff=" + equipDefData[1]);
					out.newLine();
					out.write("crCoeff=" + equipDefData[2]);
					out.newLine();
					out.write("cwaCoeff=" + equipDefData[3]);
					out.newLine();
					out.write("cmCoeff=" + equipDefData[4]);
					out.newLine();
					out.write("cwCoeff=" + equipDefData[5]);
					out.newLine();
					out.write("weight=" + equipDefData[6]);
					out.newLine();
					out.write("activity=" + equipDefData[7]);
					out.newLine();
					if (equipDefData[7].equals("Bike")) {
						out.write("wheeldiameter=" + equipDefData[8]);
						out.newLine();
						out.write("chainwheels=" + equipDefData[9]);
						out.newLine();
						out.write("sprockets=" + equipDefData[10]);
						out.newLine();
					}
					out.write("default=" + equipDefData[11]);
					out.newLine();
					out.newLine();
				}
			} catch (Exception e) {
				System.err.println("Error writing DefaultEquip to .ini File");
			}
		} catch (IOException e) {
			String msg = e.getClass().getName() + ": " + e.getMessage()
					+ "\nError: Writing of default options file  "
					+ settingsfile + "";
			System.err.println(msg);
			logger.severe(msg);
		} finally {
			try {
				out.close();
				in.close();
				IOFileHandler.copyFile(tmpFile, settingsfile);
				File nf = new File(tmpFile);
				nf.delete();
				System.out.println("Default bike sections in file "
						+ settingsfile + " successfully saved.");
				logger.info("Default bike sections in file " + settingsfile
						+ " successfully saved.");
			} catch (Exception e) {
				System.err.println("ERROR: Default bike sections in file "
						+ settingsfile + " not successfully saved!");
				logger.severe("ERROR: Default bike sections in file "
						+ settingsfile + " not successfully saved!");
			}
		}

	}

	
}
