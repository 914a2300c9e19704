/*
 * Models one light, or a group head, as identity by MAC address, group and light numbers, device
 * IDs, battery and a Feature, plus colour-temperature conversions. A group head is an ordinary
 * product whose MAC is the text "HeadOfGroup" followed by the group number, which isHead detects.
 * The CCT methods convert among three scales: slider progress (two steps per 50K), true Kelvin
 * between minCT and maxCT, and an "adv" value offset by CCT_OFFSET. getCurrentProgress reads the
 * adv value from the feature, which must then be a CctFeature. equals keys on the MAC, while
 * contentEquals compares the stored fields.
 */
package cn.zenbedex.smartlight.entity;

import android.content.Context;

import cn.zenbedex.smartlight.R;

import java.io.Serializable;
import java.util.Objects;

public class Product implements Serializable {

    private String name;
    private boolean connected;
    private String macAddress;
    private String description;
    private int groupNumber;
    private int lightNumber;
    private int deviceIDA;
    private int deviceIDB;
    private Feature feature;
    private int battery;
    private int maxCT;
    private int minCT;

    /**
     * Added to the count of 50K steps above 2000K to form the adv value; it is shared by all
     * products and is not final.
     */
    private static int CCT_OFFSET = 77;

    /**
     * Every product starts connected and with the fixed 3200K to 5600K range; nothing here changes
     * maxCT or minCT afterwards.
     */
    public Product(String name, String description, String macAddress,
                   int lightNumber, int groupNumber,
                   int battery, int deviceIDA, int deviceIDB,
                   Feature feature) {
        this.name = name;

        this.maxCT = 5600;
        this.minCT = 3200;

        this.macAddress = macAddress;
        this.connected = true;
        this.description = description;
        this.groupNumber = groupNumber;
        this.lightNumber = lightNumber;
        this.deviceIDA = deviceIDA;
        this.deviceIDB = deviceIDB;
        this.battery = battery;
        this.feature = feature;
    }

    /**
     * Sets the light number and both device IDs to 0 and the battery to 4; a light or group number
     * of 0 reads as unassigned.
     */
    public Product(String name, String description, String macAddress,
                   int groupNumber, Feature feature) {
        this(name, description, macAddress, 0, groupNumber, 4, 0,0,  feature);
    }

    /**
     * The generated name, description and MAC all carry the group number; for group 3 they are
     * "G3", "Group 3" and "HeadOfGroup3".
     */
    public static Product newHeadInProductGroup(int groupNumber, Feature feature) {
        String name = "G" + groupNumber;
        String description = "Group "+groupNumber;
        String macAddress = "HeadOfGroup" + groupNumber;
        return new Product(name, description, macAddress, groupNumber, feature);
    }

    public static Product newHeadInProductGroup(String name, String description, int groupNumber, Feature feature) {

        String macAddress = "HeadOfGroup" + groupNumber;
        return new Product(name, description, macAddress, groupNumber, feature);
    }



    public boolean isHead() {
        return macAddress.contains("HeadOfGroup");
    }

    public static Product newFakeInstance(String myDeviceModel, String macAddr, int groupNumber) {
        return new Product(myDeviceModel,"",macAddr,groupNumber,new CctFeature(100,24));
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Takes the parts after the third colon-separated part and emits the character code of the
     * first two characters of each, not their hex value: "12:34:56:78:9A:BC" gives 55, 56, 57, 65,
     * 66, 67. Fewer than six parts leave trailing zeros, a part shorter than two characters
     * throws, and more than six parts throw ArrayIndexOutOfBoundsException on the six-slot array.
     */
    public int[] getPostMacAddressIntArray() {
        String[] postCharAray = macAddress.split(":");
        char[] temp = new char[1];
        int[] listField = new int[6];
        int count = 0;
        for (int i = 3; i < postCharAray.length; i++) {
            postCharAray[i].getChars(0, 1, temp, 0);
            listField[count++] = temp[0];
            postCharAray[i].getChars(1, 2, temp, 0);
            listField[count++] = temp[0];
        }
        return listField;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * For a head, the name and description are renamed only while they still hold the defaults
     * built from the old number, so text the user set is kept; the default description is read
     * from the group string resource. This must run before the field update below, because the
     * comparisons use the old number.
     */
    public void setGroupNumber(int groupNumber, Context context) {
        if(isHead()) {
            if(name.equals("G"+this.groupNumber)) {
                this.name = "G"+groupNumber;
            }
            if(description.equals(context.getResources().getString(R.string.group)+" "+this.groupNumber)) {
                description = context.getResources().getString(R.string.group)+" "+groupNumber;
            }
        }
        this.groupNumber = groupNumber;

    }

    public void setLightNumber(int lightNumber) {
        this.lightNumber = lightNumber;
    }

    public void setModel(int mA, int mB) {
        deviceIDA = mA; deviceIDB = mB;
    }

    public int getDeviceIDA(){return deviceIDA;}

    public int getDeviceIDB(){return deviceIDB;}

    public String getModelName() {
        return DeviceIdMap.getModel(deviceIDA,deviceIDB).getName();
    }

    public int getModelImageResourceId() {
        return DeviceIdMap.getModel(deviceIDA,deviceIDB).getImageResourceId();
    }

    public String getDescription() {
        return description;
    }

    public int getGroupNumber() {
        return groupNumber;
    }

    public int getLightNumber() {
        return lightNumber;
    }

    public int getMaxColorTemperature() {
        return maxCT;
    }

    public int getMinColorTemperature() {
        return minCT;
    }

    public int getBattery() {
        return battery;
    }

    /**
     * A 17-character MAC such as "AA:BB:CC:DD:EE:FF" is matched only on its last three octets,
     * "DD:EE:FF", and only when the other MAC is also 17 characters; any other pairing compares
     * the whole strings.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Product) {
            if(macAddress.length() == 17) {
                Product input = (Product) obj;
                if(input.getMacAddress().length() == 17) {
                    return macAddress.substring(9,17).equals(input.getMacAddress().substring(9,17));
                } else {
                    return macAddress.equals(input.getMacAddress());
                }
            } else {
                return macAddress.equals(((Product) obj).getMacAddress());
            }

        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal products must hash alike, so a 17-character MAC hashes its last three octets.
        return macAddress.length() == 17 ? macAddress.substring(9, 17).hashCode() : macAddress.hashCode();
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }


    public Feature getFeature() {
        return feature;
    }

    public boolean isGroupAssigned() {
        return groupNumber != 0;
    }

    public boolean isLightNumberAssigned() {
        return lightNumber != 0;
    }

    /**
     * With the 3200K minimum, progress 9 gives 3200 + 4 * 50 = 3400K, and then (3400 - 2000) / 50
     * + 77 = 105.
     */
    public int progressToAdvCct(int progress) {
        int tCct = progressToTrueCct(progress);
        return trueCctToAdvCct(tCct);
    }

    /**
     * Integer division pairs each odd progress with the even one below it, so 8 and 9 both map to
     * 3400K.
     */
    public int progressToTrueCct(int progress) {
        return progress / 2 * 50 + minCT;
    }

    public int advCctToProgress(int advCct){
        int tCct = advCctToTrueCct(advCct);
        return trueCctToProgress(tCct);
    }

    /**
     * advCctToTrueCct reverses this exactly for multiples of 50K; any other temperature is first
     * truncated down to one.
     */
    public int trueCctToAdvCct(int tCct) {
        return (tCct - 2000) / 50 + CCT_OFFSET;
    }

    public int trueCctToProgress(int tCct) {
        // Two progress steps per 50K. For example, 3400K gives 8, and 3250K gives 2.
        return (tCct - minCT) / 50 * 2;
    }

    public int getRangeOfColorTemperature() {
        return maxCT - minCT;
    }

    /**
     * With the 2400K range this is 96, the same as trueCctToProgress(maxCT).
     */
    public int getProgressMax() {
        return getRangeOfColorTemperature() / 100 * 4;
    }

    /**
     * Throws ClassCastException unless the feature is a CctFeature.
     */
    public int getCurrentProgress() {
        return advCctToProgress(((CctFeature)feature).getAdvCct());
    }


    public int advCctToTrueCct(int advCct) {
        return (advCct - CCT_OFFSET) * 50 + 2000;
    }

    /**
     * A series match looks at deviceIDA only; hasSameFeature also needs deviceIDB to match.
     */
    public boolean isSameSeries(int oA) {
        return this.deviceIDA == oA;
    }

    public boolean hasSameFeature(int dA, int dB) {
        return isSameSeries(dA) && this.deviceIDB == dB;
    }

    /**
     * Unlike equals, this needs the full MAC to match; connection, battery and feature are
     * ignored, and a null name or description in p throws.
     */
    public boolean contentEquals(Product p) {
        return  Objects.equals(p.macAddress, macAddress) &&
            p.groupNumber == groupNumber &&
            p.lightNumber == lightNumber &&
            p.deviceIDA == deviceIDA &&
            p.deviceIDB == deviceIDB &&
            p.name.equals(name) &&
            p.description.equals(description);
    }
}
