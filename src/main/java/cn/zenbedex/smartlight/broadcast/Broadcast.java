/*
 * Assembles the byte frames the app sends. A subclass picks a head kind and fills the middle
 * bytes. getFullContent then lays out the two head bytes, the middle bytes, a rolling loop byte
 * for MOBILE frames only and the password bytes, reverses the whole array and passes it to
 * Encrypt. parse works the other way: it names the head kind from the first two bytes of a
 * received frame.
 */
package cn.zenbedex.smartlight.broadcast;

import android.util.Log;

import cn.zenbedex.smartlight.PC1.Encrypt;
import cn.zenbedex.smartlight.util.Util;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Broadcast class used to build broadcast bytes.
 */
public abstract class Broadcast {

    /**
     * RegisterBroadcast's readers turn this raw byte value into 0 when they find it in a light
     * number or battery field.
     */
    public static int ZERO = 0xd5;

    protected static final String PW_PREFIX = "CZMT";

    /**
     * Holds the two head bytes for each kind. They are written first in every frame, and parse and
     * RegisterBroadcast compare them against the first two bytes of received data.
     */
    protected static HashMap<Head, Byte[]> HEAD_MAP = new HashMap<>();

    static
    {
        HEAD_MAP.put(Head.HANDSHAKE, new Byte[]{42, (byte) 0xC8});
        HEAD_MAP.put(Head.MOBILE, new Byte[]{79, 101});
        HEAD_MAP.put(Head.LIGHT, new Byte[]{(byte) 0xb1, 125});
    }

    public static int COMMAND_RESERVE = 0;

    public static int QUERY = 0;
    public static int ASSIGN = 0;
    public static int RESULT = 0;
    public static int INCREASE_VALUE = 0;
    public static int INCREASE_RATIO = 0;


    protected Head mHead;
    protected Byte[] mMiddleContent;
    /**
     * Static, so every instance of every subclass shares one counter: successive MOBILE frames get
     * 1, 2, … 32 and then wrap back to 1.
     */
    private static int loopIndex = 1;
    /**
     * The default is six characters, the same length that setPassword enforces.
     */
    private String mPassword = PW_PREFIX + "00";

    public enum Head {
        MOBILE,
        LIGHT,
        HANDSHAKE
    }

    public enum Mode {
        SINGLE(2),
        GROUP(3),
        ALL(0),
        RESERVE(1);

        private final int value;
        Mode(int v) {
            // The mode number is shifted into bits 3 and 4, so SINGLE(2) becomes 0x10 and GROUP(3)
            // becomes 0x18; flag bytes elsewhere OR this value in.
            value =  v << 3 & 0xff;
        }

        public int getValue(){ return value;}
    }


    /**
     * Abstract method for each class to set its middle content.
     * @param params parameters used to build middle bytes, can be anything.
     * @return byte array of middle content.
     * @throws Exception if parameters are invalid, anything allowed to throw.
     */
    abstract Byte[] setMiddleContent(ArrayList<Object> params) throws Exception;

    /**
     * Only the character count is checked, so any six characters pass.
     */
    public void setPassword(String password) {
        if (password == null) {
            throw new InvalidParameterException("Argument cannot be null.");
        }
        if (password.length() != 6) {
            throw new InvalidParameterException("Invalid broadcast password length.");
        }
        mPassword = password;
    }

    public String getPassword()
    {
        return mPassword;
    }

    public byte[] getFullContent(){

        // The tail is the six password bytes plus one loop byte for MOBILE. For example, a 4-byte
        // middle on MOBILE gives 4 + 2 + 7 = 13 bytes.
        int tailLength = mHead == Head.MOBILE ? 7 : 6;
        int FULL_LENGTH = mMiddleContent.length + 2 + tailLength;
        byte[] full = new byte[FULL_LENGTH];
        int i = 0, length;
        Byte[] content;

        content = HEAD_MAP.get(mHead);
        if (content == null) {
            throw new NullPointerException("Key " + mHead.toString() + "doesn't exist in Head_Map.");
        }
        length = content.length;
        for (int j = 0; j < length; ++j, ++i) {
            full[i] = content[j];
        }

        content = mMiddleContent;
        length = mMiddleContent.length;
        for (int j = 0; j < length; ++j, ++i) {
            full[i] = content[j];
        }

        // The loop byte comes after the middle and before the password, and the counter is reset
        // before use so it stays within 1..32.
        if (mHead == Head.MOBILE) {
            if (loopIndex > 32) loopIndex = 1;
            full[i++] = (byte) loopIndex++;
        }

        byte[] passwordBytes = mPassword.getBytes();
        length = passwordBytes.length;
        for (int j = 0; j < length; ++j, ++i) {
            full[i] = passwordBytes[j];
        }


        // The bytes are reversed before encryption, so the last password byte goes first into
        // Encrypt.
        byte[] reverse = new byte[full.length];
        for (i=0; i < FULL_LENGTH; i++){
            reverse[FULL_LENGTH-1-i] = full[i];
        }
        // The log shows the frame in its unreversed, unencrypted order.
        Log.d("ADVStringOriginal", Util.byteArrayToStr(full));

        Encrypt encrypt = new Encrypt(reverse);
        return encrypt.output();
    }



    /**
     * Only HANDSHAKE and MOBILE are recognised; a LIGHT head or any other pair returns null. An
     * array shorter than two bytes is padded with zeros by copyOfRange before the comparison.
     */
    public static Head parse(byte[] fullContent){
        byte[] content = Arrays.copyOfRange(fullContent, 0, 2);

        if (Util.isSameByteArray(content, Broadcast.HEAD_MAP.get(Head.HANDSHAKE))) return Head.HANDSHAKE;
        if (Util.isSameByteArray(content, Broadcast.HEAD_MAP.get(Head.MOBILE))) return Head.MOBILE;

        return null;

    }


}
