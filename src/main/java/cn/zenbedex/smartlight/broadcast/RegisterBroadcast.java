/*
 * Handles HANDSHAKE-headed register frames of three kinds. A MobileHello has a one-byte middle. A
 * MobileResponse packs eight bytes per product. A LightResponse is parsed from received bytes, and
 * its accessors read fixed offsets of that middle content after checking the type and a minimum
 * length. Static helpers read the same fields straight from raw packets, where each middle index
 * sits two places further on.
 */
package cn.zenbedex.smartlight.broadcast;

import cn.zenbedex.smartlight.entity.CctFeature;
import cn.zenbedex.smartlight.entity.DeviceIdMap;
import cn.zenbedex.smartlight.entity.Feature;
import cn.zenbedex.smartlight.entity.Product;
import cn.zenbedex.smartlight.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * mobile/saturn->light register broadcast.
 */

public class RegisterBroadcast extends Broadcast{


    public enum RegisterType
    {
        MobileHello,
        LightResponse,
        MobileResponse
    }

    private RegisterType mRegisterType;

    /**
     * Generate a register broadcast from scratch; only the MobileHello type gets its middle content here.
     * @param type register type.
     * @throws Exception if building the middle content fails.
     */

    public RegisterBroadcast(RegisterType type) throws Exception
    {
        // The type must be set before setMiddleContent runs because that method switches on it.
        // Any type other than MobileHello leaves mMiddleContent null here.
        mHead = Head.HANDSHAKE;
        mRegisterType = type;
        if (mRegisterType == RegisterType.MobileHello)
            mMiddleContent = setMiddleContent(null);

    }


    /**
     * Generate a MobileResponse register broadcast.
     * @param saturn products fully set with mac address, group number and light number.
     * @param password broadcast password.
     * @throws Exception if building the middle content fails.
     */
    public RegisterBroadcast(ArrayList<Product> saturn, int password) throws Exception
    {
        // Each product adds three list entries in the order group, light, address array, which is
        // the order setMiddleContent reads them back. Two products give six entries and a 16-byte
        // middle.
        this(RegisterType.MobileResponse);
        ArrayList<Object> list = new ArrayList<>();
        for (Product p : saturn){
            list.add(p.getGroupNumber());
            list.add(p.getLightNumber());
            list.add(p.getPostMacAddressIntArray());
        }
        mMiddleContent = setMiddleContent(list);
        setPassword(PW_PREFIX+ Util.toTwoDigits(password));
    }

    public RegisterBroadcast(int first, int second, String text) {}

    /**
     * Generate a LightResponse register broadcast from full received broadcast byte array.
     * @param lightResponse full received broadcast bytes.
     * @throws Exception if the bytes are not a valid light response.
     */

    public RegisterBroadcast(byte[] lightResponse) throws Exception
    {
        if (!Util.isSameByteArray(Arrays.copyOfRange(lightResponse, 0, 2), HEAD_MAP.get
                (Head.HANDSHAKE)))
            throw new Exception("Argument lightResponse does not contain HANDSHAKE head, cannot establish a RegisterBroadcast object.");
        mHead = Head.HANDSHAKE;
        mRegisterType = RegisterType.LightResponse;
        // The middle is everything between the two head bytes and the last six bytes, so a 21-byte
        // input gives the 13-byte minimum. An input shorter than 8 bytes makes copyOfRange throw.
        mMiddleContent = Util.bytesToBytes(Arrays.copyOfRange(lightResponse, 2, lightResponse.length - 6));
        throwsExceptionIfNotLightResponse();

    }

    @Override
    public Byte[] setMiddleContent(ArrayList<Object> param) throws IllegalAccessException {
        Byte[] b;
        int b_length;
        switch (mRegisterType){
            case MobileHello:
                b = new Byte[]{(byte) 0xAE};
                break;
            case MobileResponse:
                // Integer division drops any entries beyond a multiple of three. Each address
                // array must hold at least six ints, and each int is cut to its low byte.
                b_length = param.size()/3;
                b = new Byte[b_length * 8];
                int index = 0;
                for (int i = 0; i < b_length; i++){
                    int lightNumber = (int)param.get(i * 3 + 1);
                    int groupNumber = (int) param.get(i * 3);
                    int [] addresses = (int[]) param.get(i * 3 + 2);
                    b[index++] = (byte)groupNumber;
                    b[index++] = (byte)lightNumber;
                    for (int x = 0; x < 6; x++,index++) b[index] = (byte) addresses[x];
                }
                break;
            // This branch is reached by LightResponse, whose middle content is set only from
            // received bytes.
            default:
                throw new IllegalAccessException("Cannot set middle content on LightResponse RegisterBroadcast. Middle content can only be parsed from byte arrayparameter in Constructor");
        }
        return b;
    }

    /**
     * The accessors below call this check first, so the fixed offsets they read up to index 12
     * exist.
     */
    private void throwsExceptionIfNotLightResponse() throws Exception
    {
        if (mRegisterType != RegisterType.LightResponse)
            throw new IllegalAccessException("Connot getModel light number from a mobile register broadcast.");
        if (mMiddleContent.length < 13)
            throw new Exception("Invalid Light Response Register Broadcast");
    }

    public static boolean isLightRegisterResponse(byte[] rawBroadcast){
        byte[] head = null;
        head = Arrays.copyOfRange(rawBroadcast, 0,2);
        if (!Util.isSameByteArray(head, HEAD_MAP.get(Head.HANDSHAKE))) return false;
        // This checks the raw length against 13, but the byte[] constructor needs 21 raw bytes to
        // build a 13-byte middle, so a packet that passes here can still be rejected there.
        if (rawBroadcast.length < 13) return false;
        byte[] DeviceId = null;
        // Raw indexes 3 and 4 are middle indexes 1 and 2, the same pair that getDeviceModel reads.
        DeviceId = Arrays.copyOfRange(rawBroadcast, 3, 5);
        if (!DeviceIdMap.isValidDeviceId(Util.byteToIntDecimal(DeviceId[0]), Util.byteToIntDecimal(DeviceId[1]))) return false;
        return true;
    }


    public static int extractLightNumber(byte[] packet)
    {
        // A packet of exactly three bytes returns -1. Otherwise raw index 2 is the first middle
        // byte, the same byte that getLightNumber reads.
        if (packet.length == 3) return -1;
        int b = Util.byteToIntDecimal(packet[2]);
        if (b == ZERO) return 0;
        return b;

    }

    public static String extractMacAddress(byte[] packet){
        // Raw indexes 5 to 10 are middle indexes 3 to 8, the same six bytes that getMacAddress
        // formats.
        return Util.macAddressByteToStr(Arrays.copyOfRange(packet, 5, 11));
    }

    public int getLightNumber() throws Exception
    {

        throwsExceptionIfNotLightResponse();
        int b = Util.byteToIntDecimal(mMiddleContent[0]);
        if (b == ZERO) return 0;
        return b;
    }

    public String getDeviceModel() throws Exception{
        throwsExceptionIfNotLightResponse();
        return DeviceIdMap.getModel(Util.byteToIntDecimal(mMiddleContent[1]), Util.byteToIntDecimal(mMiddleContent[2])).getName();
    }

    /**
     * Unlike getDeviceModel, this reads middle index 1 without the type and length check.
     */
    public int getDeviceIDA() throws Exception{
        return Util.byteToIntDecimal(mMiddleContent[1]);
    }

    /**
     * Like getDeviceIDA, this skips the check and reads middle index 2.
     */
    public int getDeviceIDB() throws Exception{
        return Util.byteToIntDecimal(mMiddleContent[2]);
    }


    public String getMacAddress() throws Exception{
        throwsExceptionIfNotLightResponse();
        return Util.macAddressByteToStr(Arrays.copyOfRange(mMiddleContent, 3, 9));
    }

    public int getBattery() throws Exception{
        throwsExceptionIfNotLightResponse();
        // Middle index 10 is raw index 12; the ZERO byte reads as 0.
        int b = Util.byteToIntDecimal(mMiddleContent[10]);
        if (b == ZERO) return 0;
        return b;
    }

    public Feature getFeature() throws Exception{
        throwsExceptionIfNotLightResponse();
        Feature featureObj = null;
        // Feature bytes run from middle index 11 to the end, which is at least two bytes given the
        // 13-byte minimum.
        Byte[] bytes = Arrays.copyOfRange(mMiddleContent, 11, mMiddleContent.length);
        // The feature type is chosen by the high four bits of middle index 9. Both switch branches
        // build a CctFeature from the same bytes.
        Feature.Type type = Feature.Type.values()[mMiddleContent[9]>>>4];
        switch (type)
        {
            case CCT:
                featureObj =  new CctFeature(bytes);
                break;

            default:
                featureObj =  new CctFeature(bytes);
        }
        return featureObj;
    }




}
