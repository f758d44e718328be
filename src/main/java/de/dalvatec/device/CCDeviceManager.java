package de.dalvatec.device;

import java.util.HashMap;

/**
  * Manager of all CC devices
  */
public class CCDeviceManager {
    private static HashMap<String, CCDevice> ccDeviceList; //HashMap of all supported cc devices

    /**
     * Returns the ccDeviceList of all CC devices and creates
     * it if no ccDeviceList exists yet.
     * @see de.dalvatec.device.CCDevice
     * @return HashMap<String, CCDevice>  List of all supported CC devices
     */
    public static HashMap<String, CCDevice> getCCDeviceList() {
        if (ccDeviceList != null) return ccDeviceList;
        //Create new HashMap ccDeviceList if no ccDeviceList exist
        ccDeviceList = new HashMap<String, CCDevice>();
        ccDeviceList.put("HAC4", new CCDeviceHAC4("HAC4"));
        ccDeviceList.put("CM4XXM", new CCDeviceCM4XXM("CM4XXM"));
        ccDeviceList.put("HAC4Pro", new CCDeviceHAC4Pro("HAC4Pro"));
        ccDeviceList.put("HAC4000", new CCDeviceHAC4Pro("HAC4000"));
        ccDeviceList.put("HAC5", new CCDeviceHAC5("HAC5"));
        return ccDeviceList;
    } //end public static HashMap<String, CCDevice> getCCDeviceList()
} //end public class CCDeviceManager
