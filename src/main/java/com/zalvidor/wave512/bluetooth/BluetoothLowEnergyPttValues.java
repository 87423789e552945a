package com.zalvidor.wave512.bluetooth;

import java.util.Map;
import java.util.TreeMap;

/**
 * Lookup tables for the supported BLE push-to-talk buttons. Payloads are keyed by device name, and
 * GATT UUIDs are keyed by device name plus a suffix.
 */
public class BluetoothLowEnergyPttValues {

    private static final String PTT_Z = "PTT-Z";
    private static final String MILICOM = "Milicom PTT Button";
    private static final String PRYME_BLUE = "PTT-600-AZ";
    /**
     * Appended to a device name to form the UUID map keys, e.g. "PTT-Z" + "_SERVICE" gives
     * "PTT-Z_SERVICE".
     */
    private static final String SERVICE = "_SERVICE";
    private static final String CHARACTERISTIC = "_CHARACTERISTIC";
    private static final String DESCRIPTOR = "_DESCRIPTOR";
    // Default UUIDs found under the 0xFFE0 GATT Service
    private static final String PRYME_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
    /**
     * 0x2902 is the standard Client Characteristic Configuration Descriptor, which is written to
     * turn on notifications.
     */
    private static final String PRYME_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";
    // UUIDs found under the MiliCom
    private static final String MILICOM_SERVICE = "0000FFFF-0000-1000-8000-00805F9B34FB";
    private static final String MILICOM_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * These are ASCII characters, so the payload bytes are 0x31 and 0x30, not 0x01 and 0x00.
     */
    private static final byte[] MILICOM_PRESS = new byte[]{'1'};
    private static final byte[] MILICOM_RELEASE = new byte[]{'0'};
    private static final byte[] PRYME_PRESS = new byte[]{0x01};
    private static final byte[] PRYME_RELEASE = new byte[]{0x00};

    /**
     * These are TreeMaps with natural ordering, so looking up a null device name throws
     * NullPointerException.
     */
    private Map<String, byte[]> pressValues = new TreeMap<String, byte[]>();
    private Map<String, byte[]> releaseValues = new TreeMap<String, byte[]>();
    private Map<String, String> serviceIds = new TreeMap<String, String>();
    private Map<String, String> characterisiticIds = new TreeMap<String, String>();
    private Map<String, String> descriptorIds = new TreeMap<String, String>();

    public BluetoothLowEnergyPttValues() {
        populatePressValues();
        populateReleaseValues();
        populateUUIDs();
    }


    /**
     * Initialize the map for the BLE press values.
     * <p/>
     * PTT-Z and PTT-600-AZ use raw byte values
     * MiliCom uses ASCII character values
     */
    private void populatePressValues() {
        pressValues.put(PTT_Z, PRYME_PRESS);
        pressValues.put(MILICOM, MILICOM_PRESS);
        pressValues.put(PRYME_BLUE, PRYME_PRESS);
    }

    /**
     * Initialize the map for the BLE release values
     * <p/>
     * PTT-Z and PTT-600-AZ use raw byte values
     * MiliCom uses ASCII character values
     */
    private void populateReleaseValues() {
        releaseValues.put(PTT_Z, PRYME_RELEASE);
        releaseValues.put(MILICOM, MILICOM_RELEASE);
        releaseValues.put(PRYME_BLUE, PRYME_RELEASE);
    }

    /**
     * Get a map of all the available values for Press states
     */
    public Map<String, byte[]> getPressValues() {
        // The live map is returned, and its byte arrays are static and shared. A caller's change
        // therefore alters later lookups, and editing an array affects every instance.
        return pressValues;
    }

    /**
     * Get a map of all the available values for Release states
     */
    public Map<String, byte[]> getReleaseValues() {
        return releaseValues;
    }

    /**
     * Get a map of all the Service Ids for possible PTT devices
     */
    public Map<String, String> getServiceIds() {
        return serviceIds;
    }

    /**
     * Get a map of the Characteristic Ids for possible PTT devices
     */
    public Map<String, String> getCharacterisiticIds() {
        return characterisiticIds;
    }

    /**
     * Get a map of the Descriptor Ids for possible PTT devices
     */
    public Map<String, String> getDescriptorIds() {
        return descriptorIds;
    }

    /**
     * Populate the GATT UUIDs for BLE devices
     */
    private void populateUUIDs() {
        serviceIds.put(PTT_Z + SERVICE, PRYME_SERVICE);
        descriptorIds.put(PTT_Z + DESCRIPTOR, PRYME_DESCRIPTOR);
        serviceIds.put(PRYME_BLUE + SERVICE, PRYME_SERVICE);
        descriptorIds.put(PRYME_BLUE + DESCRIPTOR, PRYME_DESCRIPTOR);
        serviceIds.put(MILICOM + SERVICE, MILICOM_SERVICE);
        descriptorIds.put(MILICOM + DESCRIPTOR, MILICOM_DESCRIPTOR);
    }
}
