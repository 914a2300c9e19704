/*
 * Encodes a four-colour flow effect in a fifteen-byte array that is sent as two messages. Bytes 0
 * to 7 carry speed, direction, symmetry, the four hues, power 1 and saturations 1 and 2. Bytes 8
 * to 14 carry total length, extra-effect parameters, powers 2 to 4, saturations 3 and 4, the on
 * flag and the effect type. Each setter records in mAdvType which of the two messages it touched,
 * and advContentToBytes and length then return only that message, so they should be read right
 * after the change to be sent. The index-based accessors map indexes 0 to 3 to the numbered
 * colour, power and saturation fields.
 */
package cn.zenbedex.smartlight.entity.pixels;

import cn.zenbedex.smartlight.R;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;

public class FlowFeature extends PixelFeature {
    /**
     * Which message the last setter changed: 0x4 for bytes 0 to 7, 0xC for bytes 8 to 14; getters
     * leave it alone.
     */
    private int mAdvType = 0x4;

    /**
     * Fills each field with a default; because setOff and setAdditionalEfxType run last, a new
     * object starts with the setting message selected.
     */
    public FlowFeature()
    {
        mFeatureData = new byte[15];
        setAdvNum();
        setSpeed(5);
        setSymmetrical(false);
        setDirection(0);
        setSat1(10);
        setColor1(240);
        setPower1(100);
        setSat2(10);
        setColor2(0);
        setPower2(100);
        setSat3(10);
        setColor3(120);
        setPower3(100);
        setSat4(10);
        setColor4(336);
        setPower4(100);

        setOff(); // default state is off
        setAdditionalEfxType(AdditionalEffectType.NONE);
    }

    /**
     * Stores the caller's array without copying; mAdvType stays 0x4 until a setter runs, and
     * accessors for the setting message need at least fifteen bytes.
     */
    public FlowFeature (byte[] data)
    {
        mFeatureData = data;
    }

    @Override
    public byte[] advContentToBytes() {
        byte[] ret;

        // Copies out either the eight main bytes or the seven setting bytes, as chosen by
        // mAdvType.
        if (mAdvType == 0x4) {
            ret = new byte[8];
            System.arraycopy(mFeatureData, 0, ret, 0, 8);
        } else if (mAdvType == 0xC) {
            ret = new byte[7];
            System.arraycopy(mFeatureData, 8, ret, 0, 7);
        } else {
            throw new AssertionError("Get running bytes failed, adv num invalid");
        }

        return ret;
    }

    @Override
    public int length() {
        // Returns the size of the message advContentToBytes would build, or 0 when there is no
        // array.
        if (mFeatureData == null) {
            return 0;
        }

        if (mAdvType == 0x4) {
            return 8;
        } else if (mAdvType == 0xC) {
            return 7;
        } else {
            return 0;
        }
    }

    /**
     * Stamps both message numbers, main into the high nibble of byte 0 and setting into the high
     * nibble of byte 8, keeping the low nibbles; mAdvType is not changed.
     */
    public void setAdvNum() {
        mFeatureData[0] &= 0x0F;
        mFeatureData[0] |= PixelFactory.FLOW_ADV_NUM_MAIN << 4;

        mFeatureData[8] &= 0x0F;
        mFeatureData[8] |= PixelFactory.FLOW_ADV_NUM_SETTING << 4;
    }

    public void setSpeed(int speed)
    {
        mAdvType = 0x4;

        // Speed takes the low nibble of byte 0; only the low four bits of the input are kept.
        mFeatureData[0] &= 0xF0;
        mFeatureData[0] |= (speed & 0x0F);
    }

    public int getSpeed()
    {
        return mFeatureData[0] & 0xF;
    }

    /**
     * Power 1 fills all of byte 1; powers 2 and 4 also use whole bytes, in the setting message,
     * while power 3 gets seven bits.
     */
    public void setPower1(int power) {
        mAdvType = 0x4;

        mFeatureData[1] = (byte) (power & 0xFF);
    }

    /**
     * The byte is returned signed, so a stored 200 reads back as -56; 0 to 127 come back
     * unchanged.
     */
    public int getPower1() {
        return mFeatureData[1];
    }

    public void setDirection(int direction) {
        mAdvType = 0x4;

        // Only 0 and 1 are accepted and go to bit 7 of byte 2; other values are ignored.
        if (direction == 0 || direction == 1)
        {
            mFeatureData[2] &= 0x7F;
            mFeatureData[2] |= (direction & 0x01) << 7;
        }
    }

    public int getDirection() {
        return (mFeatureData[2] & 0x80) >>> 7;
    }

    public void setSymmetrical(boolean bSymm) {
        mAdvType = 0x4;
        // Bit 6 of byte 2; the mask 0xBF clears only that bit.
        mFeatureData[2] &= 0xBF;
        mFeatureData[2] |= (bSymm ? 0x1 : 0x0) << 6;
    }

    public boolean isSymmetrical() {
        return ((mFeatureData[2] & 0x40) >>> 6) == 1;
    }

    /**
     * Byte 2 also holds the ninth bit of each hue: bit 8 of the converted hue goes to bit 5 here,
     * to bit 2 for colour 2, bit 1 for colour 3 and bit 0 for colour 4, with the low eight bits in
     * bytes 3 to 6. An encoded value of 300 (0x12C) puts 0x2C in byte 3 and sets bit 5 of byte 2.
     */
    public void setColor1(int hue) {
        mAdvType = 0x4;

        int advHue = hueToAdvHue(hue);
        mFeatureData[3] = (byte) (advHue & 0xFF);
        mFeatureData[2] &= 0xDF;
        mFeatureData[2] |= (byte) ((advHue >>> 3) & 0x20);
    }

    public int getColor1() {
        // Shifting bit 5 left by 3 restores bit 8.
        int advHue = (mFeatureData[3] & 0xFF) + ((mFeatureData[2] & 0x20) << 3);
        return advHueToHue(advHue);
    }

    public void setColor2(int hue) {
        mAdvType = 0x4;

        int advHue = hueToAdvHue(hue);
        mFeatureData[4] = (byte) (advHue & 0xFF);
        mFeatureData[2] &= 0xFB;
        // Bit 8 shifted right by 6 lands on bit 2 of byte 2.
        mFeatureData[2] |= (byte) ((advHue >>> 6) & 0x4);
    }

    public int getColor2() {
        int advHue = (mFeatureData[4] & 0xFF) + ((mFeatureData[2] & 0x4) << 6);
        return advHueToHue(advHue);
    }

    public void setColor3(int hue) {
        mAdvType = 0x4;

        int advHue = hueToAdvHue(hue);
        mFeatureData[5] = (byte) (advHue & 0xFF);
        mFeatureData[2] &= 0xFD;
        // Bit 8 shifted right by 7 lands on bit 1 of byte 2.
        mFeatureData[2] |= (byte) ((advHue >>> 7) & 0x2);
    }

    public int getColor3() {
        int advHue = (mFeatureData[5] & 0xFF) + ((mFeatureData[2] & 0x2) << 7);
        return advHueToHue(advHue);
    }

    public void setColor4(int hue) {
        mAdvType = 0x4;

        int advHue = hueToAdvHue(hue);
        mFeatureData[6] = (byte) (advHue & 0xFF);
        mFeatureData[2] &= 0xFE;
        mFeatureData[2] |= (byte) ((advHue >>> 8) & 0x1);
    }

    public int getColor4() {
        int advHue = (mFeatureData[6] & 0xFF) + ((mFeatureData[2] & 0x1) << 8);
        return advHueToHue(advHue);
    }

    /**
     * High nibble of byte 7; the getter multiplies by 10, so setSat1(10) reads back 100.
     */
    public void setSat1(int sat) {
        mAdvType = 0x4;

        mFeatureData[7] &= 0x0F;
        mFeatureData[7] |= ((sat << 4) & 0xF0);
    }

    public int getSat1() {
        int sat = (mFeatureData[7] & 0xF0) >>> 4;
        return sat * 10;
    }

    /**
     * Low nibble of byte 7, on the same scale.
     */
    public void setSat2(int sat) {
        mAdvType = 0x4;

        mFeatureData[7] &= 0xF0;
        mFeatureData[7] |= (sat & 0xF);
    }

    public int getSat2() {
        return (mFeatureData[7] & 0x0F) * 10;
    }

    @Override
    public void setTotalLength(int length) {
        // Low nibble of byte 8; lengths outside 0 to 15 are ignored, but the setting message is
        // still selected.
        mAdvType = 0xC;

        if (length >= 0 && length <= 15)
        {
            mFeatureData[8] &= 0xF0;
            mFeatureData[8] |= length & 0xF;
        }
    }

    @Override
    public int getTotalLength()
    {
        return mFeatureData[8] & 0xF;
    }

    @Override
    public void setAdditionalEfxPara1(int para1) {
        // Uses the same limits as the flame effect, taken from the type in byte 14: 10 for PULSE,
        // 8 for FLASH, 3 for RANDOM_FLASH and 15 otherwise. Out-of-range values are dropped, so
        // the type has to be set first.
        mAdvType = 0xC;

        AdditionalEffectType type = getAdditionalEfxType();
        int max = 15;
        switch (type)
        {
            case PULSE:
                max = 10;
                break;
            case FLASH:
                max = 8;
                break;
            case RANDOM_FLASH:
                max = 3;
                break;
        }
        if (para1 >= 0 && para1 <= max) {
            mFeatureData[9] &= 0xF;
            mFeatureData[9] |= (para1 << 4) & 0xF0;
        }
    }

    @Override
    public int getAdditionalEfxPara1() {
        return (mFeatureData[9] & 0xF0) >>> 4;
    }

    @Override
    public void setAdditionalEfxPara2(int para2) {
        mAdvType = 0xC;

        int advPara2 = para2ToAdvPara2(para2);
        // only flash efx has 2nd parameter
        if (getAdditionalEfxType() == AdditionalEffectType.FLASH && para2 >= 0 && para2 <= 8) {
            mFeatureData[9] &= 0xF0;
            mFeatureData[9] |= advPara2 & 0xF;
        }
    }

    @Override
    public int getAdditionalEfxPara2() {
        int advPara2 = mFeatureData[9] & 0xF;
        return AdvPara2ToPara2(advPara2);
    }

    public void setPower2(int power) {
        // Power 2 fills byte 10 of the setting message, so changing it switches mAdvType to 0xC
        // even though power 1 lives in the main message.
        mAdvType = 0xC;

        mFeatureData[10] = (byte) (power & 0xFF);
    }

    public int getPower2() {
        return mFeatureData[10];
    }

    @Override
    public boolean isOn() {
        // Bit 0 of byte 11 is the on flag; power 3 shares the byte.
        return (mFeatureData[11] & 0x01) == 0x01;
    }

    @Override
    public void setOn() {
        mAdvType = 0xC;

        mFeatureData[11] &= 0xFE;
        mFeatureData[11] |= 0x01;
    }

    @Override
    public void setOff() {
        mAdvType = 0xC;

        mFeatureData[11] &= 0xFE;
    }

    public void setPower3(int power) {
        mAdvType = 0xC;

        // The mask 0x01 keeps the on flag and clears bits 1 to 7 before power is shifted in; range
        // 0 to 127.
        mFeatureData[11] &= 0x01;
        mFeatureData[11] |= (power << 1);
    }

    public int getPower3() {
        return (mFeatureData[11] >>> 1) & 0x7F;
    }

    public void setPower4(int power) {
        mAdvType = 0xC;

        // Byte 12, read back signed like power 1.
        mFeatureData[12] = (byte) (power & 0xFF);
    }

    public int getPower4() {
        return mFeatureData[12];
    }

    public void setSat3(int sat) {
        mAdvType = 0xC;

        // High nibble of byte 13; the raw value goes in and ten times it comes out.
        mFeatureData[13] &= 0x0F;
        mFeatureData[13] |= ((sat << 4) & 0xF0);
    }

    public int getSat3() {
        int sat = (mFeatureData[13] & 0xF0) >>> 4;
        return sat * 10;
    }

    public void setSat4(int sat) {
        mAdvType = 0xC;

        mFeatureData[13] &= 0xF0;
        mFeatureData[13] |= (sat & 0xF);
    }

    public int getSat4() {
        return (mFeatureData[13] & 0x0F) * 10;
    }

    @Override
    public void setAdditionalEfxType(AdditionalEffectType type) {
        mAdvType = 0xC;

        // The low two bits of byte 14 hold the ordinal, and the upper six bits are kept.
        mFeatureData[14] &= 0xFC;
        mFeatureData[14] |= type.ordinal();
    }

    @Override
    public AdditionalEffectType getAdditionalEfxType() {
        return AdditionalEffectType.values()[mFeatureData[14] & 0x3];
    }

    @Override
    public String getFullStringWithLabel() {
        return null;
    }


    @Override
    public int getNameResourceId() {
        return R.string.color_flow;
    }

    @Override
    public int getIconResourceId() {
        return R.drawable.color_chasing;
    }

    public void setColor(int colorIndex, int value)
    {
        // Indexes 0 to 3 pick the numbered field; any other index throws
        // InvalidParameterException, as in the other index-based accessors.
        switch (colorIndex)
        {
            case 0:
                setColor1(value);
                break;
            case 1:
                setColor2(value);
                break;
            case 2:
                setColor3(value);
                break;
            case 3:
                setColor4(value);
                break;
            default:
                throw new InvalidParameterException("Invalid color index. index: " + colorIndex);
        }
    }

    public int getColor(int colorIndex)
    {
        switch (colorIndex)
        {
            case 0:
                return getColor1();
            case 1:
                return getColor2();
            case 2:
                return getColor3();
            case 3:
                return getColor4();
            default:
                throw new InvalidParameterException("Invalid color index. index: " + colorIndex);
        }
    }

    public void setPower(int colorIndex, int value)
    {
        // Index 0 changes the main message and indexes 1 to 3 the setting message, which decides
        // what advContentToBytes returns next.
        switch (colorIndex)
        {
            case 0:
                setPower1(value);
                break;
            case 1:
                setPower2(value);
                break;
            case 2:
                setPower3(value);
                break;
            case 3:
                setPower4(value);
                break;
            default:
                throw new InvalidParameterException("Invalid color index. index: " + colorIndex);
        }
    }

    public int getPower(int colorIndex)
    {
        switch (colorIndex)
        {
            case 0:
                return getPower1();
            case 1:
                return getPower2();
            case 2:
                return getPower3();
            case 3:
                return getPower4();
            default:
                throw new InvalidParameterException("Invalid color index. index: " + colorIndex);
        }
    }

    public void setSatOrGM(int colorIndex, int value)
    {
        // Indexes 0 and 1 write byte 7 of the main message, and 2 and 3 write byte 13 of the
        // setting message.
        switch (colorIndex)
        {
            case 0:
                setSat1(value);
                break;
            case 1:
                setSat2(value);
                break;
            case 2:
                setSat3(value);
                break;
            case 3:
                setSat4(value);
                break;
            default:
                throw new InvalidParameterException("Invalid color index. index: " + colorIndex);
        }
    }

    public int getSatOrGM(int colorIndex)
    {
        switch (colorIndex)
        {
            case 0:
                return getSat1();
            case 1:
                return getSat2();
            case 2:
                return getSat3();
            case 3:
                return getSat4();
            default:
                throw new InvalidParameterException("Invalid color index. index: " + colorIndex);
        }
    }

    public boolean isHSI(int colorIndex)
    {
        int color = getColor(colorIndex);
        // Colour values 0 to 360 are hues, and 361 to 465 are colour-temperature steps.
        return  (color >= 0 && color <= 360);
    }

    public boolean isCCT(int colorIndex)
    {
        int color = getColor(colorIndex);
        return  (color >= 361 && color <= 465);
    }

    public boolean isNA(int colorIndex)
    {
        int color = getColor(colorIndex);
        // Only the decoded value 467 counts here, while getColorValueString shows N/A for every
        // value above 466.
        return  (color == 467);
    }



    public String getColorValueString(int colorIndex)
    {
        int color = getColor(colorIndex);
        // Follows the flame effect's mapping: 361 gives 2800K and each step adds 50K, so 400 gives
        // 4750K.
        if (color <= 360)
        {
            return color + "°";
        }
        else if (color <= 465)
        {
            return 2800 + 50 * (color - 361) + "K";
        }
        else if (color == 466)
        {
            return "Black";
        }
        else
        {
            return "N/A";
        }
    }

    public String getSatGMValueString(int colorIndex)
    {
        int sat = getSatOrGM(colorIndex);
        // Temperature colours show the saturation as (2 × sat − 100) / 100, so 30 gives -0.40;
        // hues show it as a percentage.
        if (isCCT(colorIndex))
        {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            return decimalFormat.format((2 * sat - 100) / 100f);
        }
        else
        {
            return sat + "%";
        }
    }
}
