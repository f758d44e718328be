/*
 * Settings is built on an empty temp directory, changed through its setters and save methods, and
 * then built a second time on the same directory, so that only what was written to dalvatec.ini
 * can reach the second instance. The first test covers the browser, activities, categories,
 * equipment, diagram presets and category groups. The second edits the ini text by hand and checks
 * that saveSettings keeps a value that no setter touched. Each test gets its own @TempDir, so its
 * first Settings starts without an ini file.
 */
package de.dalvatec.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.util.Activity;
import de.dalvatec.util.Category;
import de.dalvatec.util.CategoryGroup;
import de.dalvatec.util.DiagramData;
import de.dalvatec.util.EquipData;

/** Settings writes changed values to dalvatec.ini and reads them back on the next start. */
class SettingsTest {

	@TempDir
	Path dir;

	@BeforeEach
	void home() {
		// Set before any Settings is built, so code that looks up the home directory during the
		// test sees the temp directory and not the real home.
		System.setProperty("user.home", dir.toString());
	}

	@Test
	void changedSettingsSurviveRestart() {
		String d = dir.toString();
		// With no ini present, the constructor writes the defaults; the later assertions rely on
		// those defaults, such as Bike as default activity and the Training category.
		Settings s = new Settings(d);
		assertTrue(new File(d, "dalvatec.ini").isFile(), "default ini created on first start");
		assertEquals("Bike", s.getDefaultActivity());

		s.setUserBrowser("browser-settingsTest");
		s.saveSettings();

		// activities: a new one and a changed one, through their ini strings
		Activity swim = new Activity("Swim", "false;min/km;100;0;20");
		s.getActivities().add(swim);
		s.getActivityByName("Run").setTargetDistPerYear(1234);
		s.saveActivities();

		// categories: a new default category
		for (Category c : s.getCategories()) {
			// Clearing every existing default flag leaves Commute as the only default, which the
			// read-back expects from getActCategory.
			c.setDefaultCategory(false);
		}
		s.getCategories().add(new Category("Commute", "true"));
		s.saveCategories();

		// equipment, as EquipmentSettingsTab saves it
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("weight", "8.2");
		data.put("wheeldiameter", "2105");
		data.put("chainwheels", "39,53");
		data.put("sprockets", "11,12,13");
		data.put("activity", "Swim");
		data.put("rejected", "true");
		EquipData bike = new EquipData("Rennrad/Canyon", data);
		bike.setDefaultEquip(true);
		// A copy of the current list keeps the equipment from the first start, so the read-back
		// can compare sizes; the new bike is appended last, yet the read-back expects it as the
		// first element.
		Vector<EquipData> equips = new Vector<EquipData>(s.getEquipments());
		for (EquipData e : equips) {
			e.setDefaultEquip(false);
		}
		equips.add(bike);
		s.setEquipments(equips);
		s.saveEquipments();

		// diagram presets and category groups
		DiagramData dia = new DiagramData("Km/Monat");
		// Distinct values for unit, type, value and mode, so two fields swapped on save or load
		// would change the compared ini string.
		dia.setUnit(2);
		dia.setDiaType(3);
		dia.setDiaValue(4);
		dia.setDiaMode(1);
		dia.setShowEquip(true);
		Vector<DiagramData> dias = new Vector<DiagramData>();
		dias.add(dia);
		s.setDiagramSetting(dias);
		s.saveDiagramSettings();
		CategoryGroup group = new CategoryGroup("Alltag");
		group.addCategory("Commute");
		Vector<CategoryGroup> groups = new Vector<CategoryGroup>();
		groups.add(group);
		s.setCatagorySetting(groups);
		s.saveCategorySettings();

		// A fresh instance on the same directory sees only what the save calls wrote.
		Settings r = new Settings(d);
		assertEquals("browser-settingsTest", r.getUserBrowser());

		Activity a = r.getActivityByName("Swim");
		assertEquals("false;min/km;100;0;20", a.toIniString());
		assertFalse(a.isAvsTypeKmh());
		assertEquals(20, a.getTargetUnitPerYear());
		assertEquals(1234, r.getActivityByName("Run").getTargetDistPerYear());
		assertEquals("Bike", r.getDefaultActivity());
		assertEquals(1, r.getActivityAVSType("Swim"));

		assertEquals("Commute", r.getActCategory());
		// The default categories from the first start must survive saveCategories next to the
		// added one.
		assertTrue(r.getCategoryNames().contains("Training"));

		EquipData e = r.getEquipment("Rennrad/Canyon");
		assertEquals(8.2, e.getMass(), 1e-9);
		assertEquals(2105, e.getWheeldiameter());
		assertEquals("39,53", e.getChainwheels());
		assertEquals("11,12,13", e.getSprockets());
		assertEquals("Swim", e.getActivity());
		assertTrue(e.isRejected());
		assertEquals("Rennrad/Canyon", r.getDefaultEquipment());
		assertEquals("Rennrad/Canyon", r.getEquipments().firstElement().getName());
		assertEquals(equips.size(), r.getEquipments().size());

		DiagramData rd = r.getDiagramSettings().firstElement();
		assertEquals("Km/Monat", rd.getName());
		assertEquals(dia.toIniString(), rd.toIniString());
		assertTrue(rd.isShowEquip());
		assertEquals(3, rd.getDiaType());
		CategoryGroup rg = r.getCategorySettings().firstElement();
		assertTrue(rg.isAvailable("Commute"));
		assertFalse(rg.isAvailable("Race"));
	}

	@Test
	void handSetDefaultTrainAreaSurvivesSaveSettings() throws Exception {
		String d = dir.toString();
		new Settings(d);
		Path ini = dir.resolve("dalvatec.ini");
		// ISO-8859-1 maps every byte to one char and back, so the round trip leaves the rest of
		// the file byte for byte unchanged.
		String text = new String(Files.readAllBytes(ini), StandardCharsets.ISO_8859_1);
		// set by hand: no tab shows the default train area
		Files.write(ini, text.replace("defaultTrainArea=GA2", "defaultTrainArea=KA").getBytes(StandardCharsets.ISO_8859_1));
		Settings s = new Settings(d);
		assertEquals("KA", s.getDefaultTrainArea());
		// saveSettings must write the value it read (KA) back, not a default, or the next instance
		// would lose it.
		s.saveSettings();
		assertEquals("KA", new Settings(d).getDefaultTrainArea());
	}
}
