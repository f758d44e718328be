package de.dalvatec.device;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.util.Utils;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * The CCDeviceHandler handles all data from a specific cycle computer
 * of the manufacturer CicloSport.
 * It uses a common cycle computer interface.
 *
 * @see de.dalvatec.tour.Tour
 */
public class CCDeviceHandler {
    private String           devName;            //Name of CC device
    private HashMap<String, CCDevice> ccDeviceList;//Map of all supported cycle computer devices
    private CCDevice         ccDevice;           //Active CC device
    private int[]            data;               //cc tour data as integer data array
    private byte[]           byteData;           //cc tour data as byte data array
    private File             rawDataFile;        //CC data tour raw data file
    private int              recInterval;        //Recording interval for tour data
    private LinkedHashMap<String, CCSetting> ccSettings;//HashMap that stores all CC user settings
    private boolean          isCCData = false;   //true, if CC data are available
    private Hashtable<String, String> bikeData;  //Hashtable that stores all tecnical data of the selected bike
    private boolean          isBikeData = false; //true, if bike data are set
    private double           bikerWeight = 80;   //biker weight for calculating the energy consumption on the selected tour
    private double           bikerHeight = 1.8;  //biker's height for calculating the energy consumption on the selected tour
    private double           bikeMass = 10;      //bike weight for calculating the energy consumption on the selected tours
    private Vector<Tour>     tours = new Vector<Tour>(200);
                                                 //Vector Container for all tours
    private Calendar lastTourAt = Calendar.getInstance();
                                                 //Date of last tour
    private static Localizer local;
    private Locale loc;

    private Settings settings;
    private static Logger logger = Logger.getLogger(CCDeviceHandler.class.getName());

    /**
     * Creates a new CCDeviceHandler object
     * @param settings  Settings object
     */
    public CCDeviceHandler(Settings settings) {
        this.devName = settings.getCcDevName();
        this.settings = settings;
        //Create new HashMap ccDeviceList or read an existing ccDeviceList
        this.ccDeviceList = CCDeviceManager.getCCDeviceList();
        //Get the active cycle computer device
        this.ccDevice = ccDeviceList.get(devName);
        local = Settings.getLocal();
        //Get the selected locale
        loc = local.getLoc();
    } //end of CCDeviceHandler(Settings settings)

    /**
     * Returns the name of the cycle computer
     * @return String   The cycle computer name
     */
    public String getName() {
        return this.devName;
    } //end of getName

    /**
     * Returns the cycle computer data
     * @return int[] data   Cycle computer data read from a binary file as integer array
     * @throws de.dalvatec.device.NoCCDeviceException
     */
    public int[] getCCData() throws NoCCDeviceException {
        if (isCCData) return data;
        else  throw new NoCCDeviceException("No raw data file loaded.");
    } //end of getCCData

    /**
     * Returns all tours stored in the cycle computer
     * @throws de.dalvatec.device.NoCCDeviceException
     * @return Vector <Tour> the vector with all tour (read from the cycle computer)
     */
    public Vector<Tour> getCCTours() throws NoCCDeviceException {
        if (isCCData) return this.tours;
        else  throw new NoCCDeviceException("No raw data file loaded.");
    } //end of getCCTours

    /**
     * Returns all user settings stored in the cycle computer
     * @throws de.dalvatec.device.NoCCDeviceException
     * @return LinkedHashMap<String, CCSetting> The hash map with all user settings
     */
    public LinkedHashMap<String, CCSetting> getCCSettings() throws NoCCDeviceException {
        if (isCCData) return this.ccSettings;
        else  throw new NoCCDeviceException("No raw data file loaded.");
    } //end of getCCSettings

    /**
     * Sets the actual bike which is used by the rider
     * @param bikeData  Technical data of the bike
     */
    public void setBike(Hashtable<String, String> bikeData) {
        this.bikeData = bikeData;
        this.bikeMass = Double.parseDouble(bikeData.get("weight").toString());
        isBikeData = true;
    } //end of setBike

    /**
     * Sets the biker's weight and his/her height
     * @param w Biker's weight in kg
     * @param h Biker's hight in cm
     */
    public void setBikerValues(int w, int h) {
        bikerWeight = w;
        bikerHeight = ((double) h)/100;
    } //end of setBikerValues

    /**
     * Sets the raw data file the CC data were read from.
     * @param rawDataFile  CC raw data file
     */
    public void setRawDataFile(File rawDataFile) {
        this.rawDataFile = rawDataFile;
    } //end of setRawDataFile

    /**
     * Gets the byte data and store it as an byte array.
     * <br>By this way you can use memory mapped files on large tour raw data files.
     * @param byteData  Array with all bytes of the CC data
     * @throws java.lang.Exception
     */
    public void setCCData(byte[] byteData) throws Exception {
        this.byteData = byteData;
        System.out.println("a G U  "+byteData);
        try {
            //Convert from byte array to integer array
            convertData();
            //Get the cycle computer settings
            detCicloSettings();
            isCCData = true;
        }
        catch (Exception x) {
            isCCData = false;
            byteData = null;
            throw x;
        }
    } //end of setCCData

    /**
     * Returns the next integer value out of a byte data array.
     * @param byteData  byte data array
     * @param offset    position of the start of the integer number (Little Endian) in the byte data array
     * @return int  Integer value out of the byte data array
     */
    private int getIntFromLittleEndian(byte[] byteData, int offset) {
        return (Utils.unsign(byteData[offset+1]) *256 + Utils.unsign(byteData[offset]));
    } //end of getIntFromLittleEndian

    /**
     * Converts the byte values of the selected cycle computer
     * into an integer array.
     * @throws java.lang.Exception
     */
    private void convertData() throws Exception{
        String line;
        line = new String(byteData,0,4);

        if (!line.equals("AFRO")) {
            String msg = "ERROR: Wrong file header.\n"
                + "It seams, that this file is no CicloSport raw data file!\n";
            System.err.println(msg);
            isCCData = false;
            logger.severe(msg);
            throw new NoCCDeviceException("Wrong file header. No CicloSport raw data file.");
        }

        if (devName.equals("HAC4Pro") | devName.equals("HAC4000") | devName.equals("HAC5")) {
            // Two byte value at byte offset 262 must be 0xC831
            if (getIntFromLittleEndian(byteData, 262) != 51249 & devName.startsWith("HAC4") ) {
                String msg = "ERROR: Wrong CC ID.\nIt seams, that this file is no CicloSport " + devName + " raw data file!\n";
                System.err.println(msg);
                isCCData = false;
                logger.severe(msg);
                throw new NoCCDeviceException("Wrong CycleComputer ID. No CicloSport " + devName + " raw data file.");
            }
            // Two byte value at byte offset 902 must be 0x4F42
            if (getIntFromLittleEndian(byteData, 902) != 20290 & devName.equals("HAC5") ) {
                String msg = "ERROR: Wrong CC ID.\nIt seams, that this file is no CicloSport " + devName + " raw data file!\n";
                System.err.println(msg);
                isCCData = false;
                logger.severe(msg);
                throw new NoCCDeviceException("Wrong CycleComputer ID. No CicloSport " + devName + " raw data file.");
            }
            //Number of checksum bytes at the end
            int checksumlength = devName.equals("HAC5") ? 2 : 5;
            int n = (ccDevice.getRawDataSize() -6 - checksumlength)/2;
            data = new int[n];
            int i = 0;
            //Convert 2 bytes to one integer value
            while (i < n) {
                try { data[i] = getIntFromLittleEndian(byteData, 6 + i*2);
                i++;
                }
                catch (Exception x) {
                    String msg = "ERROR: Wrong data format (no integer).\n"
                            + "It seams, that this file is no CicloSport raw data file!\n";
                    System.err.println(msg);
                    isCCData = false;
                    logger.severe(msg);
                    throw new NoCCDeviceException("Wrong data format. No CicloSport raw data file.");
                }
            }
        }
        else {
            int n = ccDevice.getRawDataSize()/5;
            data = new int[n];
            int i = 1;
            //Convert string to integer
            while (i < n) {
                //i = number of the value to convert, value 1 starts at the fifth byte (0x05) and is located
                //decimal in data[1]
                line = new String(byteData, i*5, 4);
                if (line == null) {
                        String msg = "ERROR: Wrong file format.\nIt seams, that this file is no CicloSport raw data file!\n";
                        System.err.println(msg);
                        isCCData = false;
                        logger.severe(msg);
                        throw new NoCCDeviceException("Wrong file format. No CicloSport raw data file.");
                    }
                try { data[i] = Integer.parseInt(line,16);
                i++;
                }
                catch (NumberFormatException x) {
                    String msg = "ERROR: Wrong data format (no integer).\nIt seams, that this file is no CicloSport raw data file!\n";
                    System.err.println(msg);
                    isCCData = false;
                    logger.severe(msg);
                    throw new NoCCDeviceException("Wrong data format. No CicloSport raw data file.");
                }
            }
            //The value in data[129] identifies the cycle computer model
            if ( (data[129] == 46901) & !devName.equals("HAC4") ) {
                String msg = "ERROR: Wrong CC ID.\n"
                        + "It seams, that this file is no CicloSport "+ devName + " raw data file!\n";
                System.err.println(msg);
                isCCData = false;
                logger.severe(msg);
                throw new NoCCDeviceException("Wrong CycleComputer ID. No CicloSport " + devName + " raw data file.");
            }
            // Check if modality is CM4xx
            if ( (data[129] == 46883) & !devName.startsWith("CM4") ) {
                String msg = "ERROR: Wrong CC ID.\n"
                        + "It seams, that this file is no CicloSport "+ devName + " raw data file!\n";
                System.err.println(msg);
                isCCData = false;
                logger.severe(msg);
                throw new NoCCDeviceException("Wrong CycleComputer ID. No CicloSport " + devName + " raw data file.");
            }
            //Check data consistency of CC name by value
            if (data[129] == 46900 & devName.equals("HAC4")) {
                String msg = "ERROR: Wrong CC ID.\n"
                        + "This program only supports CicloSport " + devName + " ISO unit raw data!\n";
                System.err.println(msg);
                isCCData = false;
                logger.severe(msg);
                throw new NoCCDeviceException("This program only supports CicloSport "  + devName + " ISO unit raw data!");
            }
        }
        isCCData = true;
    } // end of convertData

    /**
     * Gets the common settings of the CicloSport CC
     */
    private void detCicloSettings() {
        ccSettings = ccDevice.getSettings(data);
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, loc);

        //CC device dependent additional settings
        if (devName.equals("HAC4") ) {
            //Get the last tour date
            //Year = data[143]
            //Month = (int)(data[144]/256)-1
            //Day = data[144]%256
            lastTourAt.set(Utils.hexstr2int(data[143]), Utils.hexstr2int(data[144]/256)-1, Utils.hexstr2int(data[144]%256));
            ccSettings.put("ccDevLastTourAt", new CCSetting("ccDevLastTourAt", (int)(lastTourAt.getTimeInMillis()/1000),
                    df.format(lastTourAt.getTime()), "[tt.mm.jjjj]"));
        }
        else if (devName.equals("HAC4Pro") | devName.equals("HAC4000"))  {
            //Get the last transfer date
            //Year = data[130]
            //Month = (int)(data[129]/256)-1
            //Day = data[129]%256
            lastTourAt.set(Utils.hexstr2int(data[130]), Utils.hexstr2int(data[129]/256)-1, Utils.hexstr2int(data[129]%256));
            ccSettings.put("ccDevTransferAt",new CCSetting("ccDevTransferAt", (int)(lastTourAt.getTimeInMillis()/1000),
                    df.format(lastTourAt.getTime()), "[tt.mm.jjjj]"));
        }
        else  if (devName.equals("HAC5"))  {
            //Use date of latest data file modification as date of last file transfer
            try {lastTourAt.setTimeInMillis(rawDataFile.lastModified()); }
            catch (RuntimeException e) { lastTourAt.setTime(new Date()); }
            ccSettings.put("ccDevTransferAt",new CCSetting("ccDevTransferAt", (int)(lastTourAt.getTimeInMillis()/1000),
                    df.format(lastTourAt.getTime()), "[tt.mm.jjjj]"));
        }
        else  if (devName.startsWith("CM4")) {
            //Get the last tour date
            //Year = data[136]
            //Month = (int)(data[135]/256)-1
            //Day = data[135]%256
            lastTourAt.set(Utils.hexstr2int(data[136]), Utils.hexstr2int(data[135]/256)-1, Utils.hexstr2int(data[135]%256));
            ccSettings.put("ccDevLastTourAt", new CCSetting("ccDevLastTourAt", (int)(lastTourAt.getTimeInMillis()/1000),
                    df.format(lastTourAt.getTime()), "[tt.mm.jjjj]"));
        }
    } //end of detCicloSettings

    // Methods for scanning CC data

    /**
     * Scans the cycle computer data for displaying
     * @throws de.dalvatec.device.NoCCDeviceException
     */
    public void scanCCData() throws NoCCDeviceException {
        //Check if necessary settings are done
        if (!isBikeData) throw new NoCCDeviceException("scanCCData: No bike data file loaded.");
        if (devName.startsWith("HAC") | devName.startsWith("CM4") ) scanCicloSportCCData();
        else  {
            logger.severe("CCDeviceHandler.scanCCData: Unknown CC devide.");
            throw new NoCCDeviceException("CCDeviceHandler.scanCCData: Unknown CC devide.");
        }
    } //end of scanCCData

    /*
     *  Reads and analyses the raw data of a CicloSport cycle computer
     *  and splits it into tours.
     */
    private void scanCicloSportCCData() {
        boolean freememEqualStartdOfTour = false;
        boolean isTourData = false;

        //Start to read tour records on the free memory position of the CC
        //Get current free memory position
        CCSetting ccSet = ccSettings.get("iccDevNextFreeMemoryCell");
        int memCell = ccSet.valueInt;   //position of CC memory  pointer

        int lastTourYear = lastTourAt.get(Calendar.YEAR);
        int lastTourMonth = lastTourAt.get(Calendar.MONTH) +1;

        //The total distance on the CC from the last tour
        ccSet = ccSettings.get("ccDevTotalDist");
        int odoLastTour = ccSet.valueInt;

        //The HomeAlt position on the CC memory from the last tour
        ccSet = ccSettings.get("ccDevHomeAlt");
        int startAltTour = ccSet.valueInt;

        //Create a tour for adding some records of the current free memory
        Tour tour = new Tour(local.getBundleStr("ccFreeMemName"), startAltTour, 80, odoLastTour, loc);
        tour.setAltThreshold(settings.getAltThreshold());

        if (data[memCell] % 256 == 170) {
            //There is an AA-tag on the current free memory so there is
            //a tour start on the free memory position
            freememEqualStartdOfTour = true;

            //Odometer value at tour start, made of a low and a high 16 bit word
            tour.setOdo((data[memCell+4] + (data[memCell+5] << 16))*1000);
            //Tour start altimeter value
            tour.setStartAlt(ccDevice.getStartAltimeter(data[memCell+6]));
            //Tour start pulse value [beats/minute]
            tour.setStartPulse(ccDevice.getStartPulse(data[memCell+7]));
            //A tour month after the last tour month belongs to the previous year
            int ltYear = lastTourMonth < ccDevice.getMonth(data[memCell+3]) ? lastTourYear -1 : lastTourYear;

            //Tour start date and time
            Calendar tourStartDate = ccDevice.getDate(ltYear, data[memCell+3], data[memCell+2]);
            tour.setStartDate(tourStartDate);
            //Store record mode
            tour.setMode(ccDevice.getMode(data[memCell]));
            //Store record interval
            recInterval = ccDevice.getInterval(data[memCell]);
            tour.setInterval(recInterval);
            //Store tour's CC name
            tour.setCCDevice(devName);
            //Compile automatically tour name by tour start date
            tour.setName(Utils.pad(tourStartDate.get(Calendar.YEAR)%100, 2, 10) +
                            Utils.pad(tourStartDate.get(Calendar.MONTH)+1, 2, 10) +
                            Utils.pad(tourStartDate.get(Calendar.DATE), 2, 10) +
                            Utils.pad(tourStartDate.get(Calendar.HOUR_OF_DAY), 2, 10) +
                            Utils.pad(tourStartDate.get(Calendar.MINUTE), 2, 10));
        }
        else  {
            //No tour start tag on the free memory position
            tour.setStartDate(1970, 1, 1, 0, 0);
            //Store default record mode
            tour.setMode(ccDevice.getDefaultMode());
            //Store record interval
            recInterval = ccDevice.getInterval(data[memCell]);
            tour.setInterval(recInterval);
        }
        tour.setFreememEqualStartdOfTour(freememEqualStartdOfTour);

        //Store technical values of curent bike in this tour
        tour.setBikeAndBiker(bikeData, bikeMass, bikerWeight, bikerHeight);

        //Store the current cycle computer settings in this tour
        tour.setCCSettings(ccSettings);

        //Get pulse upper limit value
        //beats/1 minute
        if (this.ccSettings.containsKey("ccDev1stUpperPulseLimit")) {
            ccSet = ccSettings.get("ccDev1stUpperPulseLimit");
            tour.setBikerPulseMax(ccSet.valueInt);
            //Get pulse lower limit value
            ccSet = ccSettings.get("ccDev1stLowerPulseLimit");
            tour.setBikerPulseMin(ccSet.valueInt);
        }
        else  {
            //Default pulse limits for this tour
            tour.setBikerPulseMax(180);
            tour.setBikerPulseMin(120);
        }

        /*For all records of the CC memory examine the tag of each
        * 8 value block, starting at the free memory position.
        */
        for (int rec=0; rec< ccDevice.getNumberOfDatasets(); rec++) {
            if ( data[memCell] % 256 == 170 & !freememEqualStartdOfTour) { //New start mark (AA)
                isTourData = false;
                System.out.print("AA Offset: " + Utils.pad(memCell, 4) + "   ");
                logger.info   ("AA Offset: " + Utils.pad(memCell, 4) + "   ");

                //Create the next tour object
                int ltYear = lastTourMonth < ccDevice.getMonth(data[memCell+3]) ? lastTourYear -1 : lastTourYear;
                Calendar tourStartDate = ccDevice.getDate(ltYear, data[memCell+3], data[memCell+2]);
                //Get tour name as tour start date
                String tourName =
                        Utils.pad(tourStartDate.get(Calendar.YEAR)%100, 2, 10) +
                          Utils.pad(tourStartDate.get(Calendar.MONTH)+1, 2, 10) +
                          Utils.pad(tourStartDate.get(Calendar.DATE), 2, 10) +
                          Utils.pad(tourStartDate.get(Calendar.HOUR_OF_DAY), 2, 10) +
                          Utils.pad(tourStartDate.get(Calendar.MINUTE), 2, 10);

                //Altimeter value at tour start
                System.out.print("Start Alti: " + ccDevice.getStartAltimeter(data[memCell+6])  +"   ");
                logger.info   ("Start Alti: " + ccDevice.getStartAltimeter(data[memCell+6])  +"   ");
                tour = new Tour (tourName, ccDevice.getStartAltimeter(data[memCell+6]),
                                                    ccDevice.getStartPulse(data[memCell+7]),
                        (data[memCell+4] + (data[memCell+5] << 16))*1000, loc);
                tour.setAltThreshold(settings.getAltThreshold());
                //Set tour start date
                tour.setStartDate(tourStartDate);
                //Store record mode
                tour.setMode(ccDevice.getMode(data[memCell]));
                //Store record interval
                recInterval = ccDevice.getInterval(data[memCell]);
                tour.setInterval(recInterval);
                //Store tour's CC name
                tour.setCCDevice(devName);
                //Store technical values of curent bike in this tour
                tour.setBikeAndBiker(bikeData, bikeMass, bikerWeight, bikerHeight);
                //Store the current cycle computer settings in this tour
                tour.setCCSettings(ccSettings);
                //Get pulse upper limit value
                //beats/1 minute
                if (this.ccSettings.containsKey("ccDev1stUpperPulseLimit")) {
                    ccSet = ccSettings.get("ccDev1stUpperPulseLimit");
                    tour.setBikerPulseMax(ccSet.valueInt);
                    //Get pulse lower limit value
                    ccSet = ccSettings.get("ccDev1stLowerPulseLimit");
                    tour.setBikerPulseMin(ccSet.valueInt);
                }
                else  {
                    //Default pulse limits for this tour
                    tour.setBikerPulseMax(180);
                    tour.setBikerPulseMin(120);
                }
                //Mark whether this tour starts on the free memory position
                tour.setFreememEqualStartdOfTour(freememEqualStartdOfTour);
            }
            else if (data[memCell] % 256 == 221 & isTourData)  { //End mark(DD) = end of one tour
                System.out.print("DD Offset: " + Utils.pad(memCell, 4) + "   ");
                logger.info   ("DD Offset: " + Utils.pad(memCell, 4) + "   ");

                freememEqualStartdOfTour = false;
                isTourData = false;
                tours.add(tour);
            
                System.out.println(tours.size() + " Tourname: " +  tour.getName() + "  " + tour.getStartDate() +
                "  " + tour.getStartTime() + "  " + tour.getDist() + "  " + tour.getRecTime() +
                        "  " + tour.getInterval());
                logger.info(tours.size() + " Tourname: " +  tour.getName() + "  " + tour.getStartDate() +
                "  " + tour.getStartTime() + "  " + tour.getDist() + "  " + tour.getRecTime() +
                        "  " + tour.getInterval());
            }
            else  {
                if (data[memCell] % 256 == 187 & !isTourData) { //start mark (BB) = start of the tour data
                    isTourData = true;
                }

                //Read the record data of this tour
                boolean isCCRecord = false;
                if (data[memCell] % 256 == 204) {isCCRecord = true;}
                if (isTourData) {
                    int balanceTime = ccDevice.getBalanceTime(data[memCell+1]);
                    int mark = ccDevice.getMark(data[memCell+1]);
                    int numInterval = (int)(balanceTime /recInterval) + 1;
                    int n = isCCRecord? numInterval : 6;
                    int recLength = 0;
                    for (int i = 1; i <= n; i++) {
                        //Set marker position if it's needed
                        if (i == numInterval && mark != 0 && data[memCell]%256 == 187) {
                            tour.setMarker(mark % recInterval);
                        }
                        //Set interval of last record if it's not equal the recording interval
                        recLength = isCCRecord ? (i == n && balanceTime % recInterval != 0 ?
                            balanceTime % recInterval : recInterval) : recInterval;

                        tour.addIncRecord(ccDevice.getIncDist(data[memCell+1+i]), ccDevice.getIncAlt(data[memCell+1+i]),
                            ccDevice.getIncPulse(data[memCell+1+i]), ccDevice.getCadence(data[memCell+1]),
                                ccDevice.getTemperature(data[memCell]), recLength);
                    } //end of for
                } //end of if(isTourData)
            } //end of else

            //Go to next record block address
            memCell += 8;
            //At the end of memory wrap around to the start of the tour data
            if (memCell >= ccDevice.getLengthOfMemory()) memCell = ccDevice.getOffsetTourDataStart();
        } //end of for all records
    } //end of scanCicloSportCCData
} //end of CCDeviceHandler
