package de.dalvatec.gpsviewer;

import de.dalvatec.filter.ImportTours;
import de.dalvatec.gps.FieldSelector;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class TrackManager {
  private Settings settings;
  private Localizer local;
  private JFrame parent;

  public TrackManager(JFrame parent, Settings settings, Localizer local) {
    this.parent = parent;
    this.settings = settings;
    this.local = local;
  }

  /**
   * Read a track from a file. Csv files are read with user selected fields,
   * cdm files are imported as tour, all other files are read by the track
   * reader. On error an empty track is returned.
   * 
   * @param trackName track to read
   * @param overlay   not used
   */
  public Track readTrackFromFile(String trackName, boolean overlay) {
    Track addTrack = new Track();
    try {
      if (trackName.toLowerCase().lastIndexOf(".csv") > 0 && trackName.toLowerCase().lastIndexOf(".csv") >= trackName.lastIndexOf(".")) {
        // read as CSV file
        String[] fields = local.getBundleStr("fieldnames").split(",");
        String[] fieldNo = local.getBundleStr("fieldselection").split(",");
        String[] fieldsOut = local.getBundleStr("fieldnamesknown").split(",");
        FieldSelector fs = new FieldSelector(local.getBundleStr("fieldtitle"), fields, fieldNo, fieldsOut);
        fs.getUserInput();
        addTrack = TrackReader.read(trackName, fs.getSelectedFields());
      } else if (trackName.toLowerCase().lastIndexOf(".cdm") > 0 && trackName.toLowerCase().lastIndexOf(".cdm") >= trackName.lastIndexOf(".")) {
        // read as CDM file
        ImportTours imptur = new ImportTours(settings);
        imptur.readCdm(trackName);
        Tour tur = imptur.getImportAsTour();
        // store in track type
        addTrack.setName(tur.getName());
        Vector<TrackPoint> tps = tur.getDataSet();
        for (int i = 0; i < tps.size(); i++) {
          addTrack.addTrackPt(tps.elementAt(i));
        }
      } else {
        // read any other format
        addTrack = TrackReader.read(trackName);
      }
      return addTrack;

    } catch (Exception e) {
      e.printStackTrace();
      if (parent != null) {
        JOptionPane.showMessageDialog(parent, local.getBundleStr("errorNotFound") + ": " + trackName, "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
    return addTrack;
  }

}
