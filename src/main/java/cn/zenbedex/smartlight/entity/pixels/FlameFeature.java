/*
 * Packs the settings of a flame light effect into an eight-byte array and reads them back, and
 * each setter masks only its own bits so that fields sharing a byte survive. Byte 0 holds the
 * message number and the frequency. Bytes 1 to 4 hold the background and flame power and two
 * nine-bit hue values: the low eight bits sit in bytes 2 and 3, and the ninth bit in bit 0 of
 * bytes 1 and 4. Byte 5 holds the two saturations, byte 6 the extra-effect parameters, and byte 7
 * the effect type, on flag and total length. The index-based accessors send index 0 to the
 * background and 1 to the flame, and the string helpers turn decoded values into display text.
 */
package cn.zenbedex.smartlight.entity.pixels;

import cn.zenbedex.smartlight.R;

import java.math.RoundingMode;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;

public class FlameFeature extends PixelFeature {

    /**
     * Wraps an existing encoded array without copying it, so later setters write straight into the
     * caller's bytes; the array must hold at least eight entries.
     */
    public FlameFeature(byte[] data)
    {
        mFeatureData = data;
    }


    /**
     * Builds a zeroed eight-byte array and fills each field with a default; since every setter
     * masks its own bits, the order matters only in that the effect type must be in place before
     * any para1 or para2 call, because those check it.
     */
    public FlameFeature()
    {
        mFeatureData = new byte[8];
        setAdvNum();
        setFreq(5);
        setBackgroundPower(100);
        setBackgroundColor(30);
        setFlameColor(0);
        setFlamePower(100);
        setBackgroundSat(10);
        setFlameSat(10);
        setOff();
        setAdditionalEfxType(AdditionalEffectType.NONE);
    }

    @Override
    public int getNameResourceId() {
        return R.string.flame;
    }

    @Override
    public int getIconResourceId() {
        return R.drawable.color_chasing;
    }

    /**
     * Writes the flame message number into the high nibble of byte 0 and keeps the frequency in
     * the low nibble.
     */
    public void setAdvNum()
    {
        mFeatureData[0] &= 0x0F;
        mFeatureData[0] |= PixelFactory.FLAME_ADV_NUM_MAIN << 4;
    }

    /**
     * Only the low four bits of freq are kept, so 17 is stored as 1.
     */
    public void setFreq(int freq)
    {
        mFeatureData[0] &= 0xF0;
        mFeatureData[0] |= freq & 0xF;
    }

    public int getFreq()
    {
        return mFeatureData[0] & 0xF;
    }

    /**
     * Looks the stored frequency code up in a table of tick counts and returns 100 divided by that
     * count; only codes 0 to 8 have an entry, and higher codes index past the table. Codes 0, 3
     * and 7 get two decimals because one would hide too much: code 3 gives 100/66 = 1.515...,
     * which FLOOR truncates to 1.51 Hz, while code 5 gives 100/40 = 2.5 Hz.
     */
    public String getFreqString()
    {
        int freq = getFreq();
        int[] advFreqCount2HzRatio = new int[]{400, 200, 100, 66, 50, 40, 20, 13, 10};
        float fHz = (float) 100 / (float) advFreqCount2HzRatio[freq];
        if (freq == 3 || freq == 7 || freq == 0) {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            decimalFormat.setRoundingMode(RoundingMode.FLOOR);
            return decimalFormat.format(fHz) + " Hz";
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            decimalFormat.setRoundingMode(RoundingMode.FLOOR);
            return decimalFormat.format(fHz) + " Hz";
        }
    }

    /**
     * Clears bits 1 to 7 and stores power there, leaving bit 0 (the hue's ninth bit) alone; the
     * range is 0 to 127, and 100 is stored as 200, which is byte -56.
     */
    public void setBackgroundPower(int power)
    {
        mFeatureData[1] &= ~(127 << 1);
        mFeatureData[1] |= (power << 1);
    }

    public int getBackgroundPower()
    {
        // The unsigned shift and mask undo the byte's sign extension: -56 becomes 0x7FFFFFE4 after
        // the shift and 100 after masking with 127.
        return (mFeatureData[1] >>> 1) & 127;
    }

    /**
     * Converts the hue, puts its low eight bits in byte 2 and its ninth bit in bit 0 of byte 1,
     * where the mask 254 preserves the background power.
     */
    public void setBackgroundColor(int hue) {
        int advHue = hueToAdvHue(hue);
        mFeatureData[2] = (byte) (advHue & 255);
        mFeatureData[1] &= 254;
        mFeatureData[1] |= (byte)((advHue >>> 8) & 1);
    }

    public int getBackgroundColor()
    {
        // Rebuilds the nine-bit value from byte 2 plus bit 0 of byte 1 before converting it back.
        int advHue = (mFeatureData[2] & 0xFF) + ((mFeatureData[1] & 1) << 8);
        return advHueToHue(advHue);
    }

    /**
     * Uses the same nine-bit split as the background colour, with byte 3 and bit 0 of byte 4,
     * which it shares with the flame power.
     */
    public void setFlameColor(int hue)
    {
        int advHue = hueToAdvHue(hue);
        mFeatureData[3] = (byte) (advHue & 255);
        mFeatureData[4] &= 254;
        mFeatureData[4] |= (byte)((advHue >>> 8) & 1);
    }

    public int getFlameColor()
    {
        int advHue = (mFeatureData[3] & 0xFF) + ((mFeatureData[4] & 1) << 8);
        return advHueToHue(advHue);
    }

    /**
     * Bits 1 to 7 of byte 4, next to the flame hue's ninth bit; range 0 to 127.
     */
    public void setFlamePower(int power)
    {
        mFeatureData[4] &= ~(127 << 1);
        mFeatureData[4] |= (power << 1);
    }

    public int getFlamePower()
    {
        return (mFeatureData[4] >>> 1) & 127;
    }

    /**
     * Stores the raw value in the high nibble of byte 5, while the getter multiplies by 10, so
     * setBackgroundSat(10) reads back as 100; inputs above 15 lose their upper bits.
     */
    public void setBackgroundSat(int sat)
    {
        mFeatureData[5] &= 0xF;
        mFeatureData[5] |= (sat << 4) & 0xF0;
    }

    public int getBackgroundSat()
    {
        return ((mFeatureData[5] & 0xF0) >>> 4) * 10;
    }

    /**
     * Low nibble of byte 5, on the same scale as the background saturation.
     */
    public void setFlameSat(int sat)
    {
        mFeatureData[5] &= 0xF0;
        mFeatureData[5] |= sat & 0xF;
    }

    public int getFlameSat()
    {
        return (mFeatureData[5] & 0xF) * 10;
    }

    /**
     * Limits para1 by the effect type already stored in byte 7: 10 for PULSE, 8 for FLASH, 3 for
     * RANDOM_FLASH and 15 otherwise. Out-of-range values are dropped without error, so the type
     * has to be set first.
     */
    @Override
    public void setAdditionalEfxPara1(int para1)
    {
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
        if (para1 >= 0 && para1 <= max)
        {
            mFeatureData[6] &= 0xF;
            mFeatureData[6] |= (para1 << 4) & 0xF0;
        }
    }

    @Override
    public int getAdditionalEfxPara1()
    {
        return (mFeatureData[6] & 0xF0) >>> 4;
    }

    @Override
    public void setAdditionalEfxPara2(int para2)
    {
        // The raw para2 must be 0 to 8 and the type FLASH, otherwise nothing is written; the
        // converted value goes into the low nibble of byte 6, next to para1.
        int advPara2 = para2ToAdvPara2(para2);
        // only flash efx has 2nd parameter
        if (getAdditionalEfxType() == AdditionalEffectType.FLASH && para2 >= 0 && para2 <= 8) {
            mFeatureData[6] &= 0xF0;
            mFeatureData[6] |= advPara2 & 0xF;
        }
    }

    @Override
    public int getAdditionalEfxPara2()
    {
        // Converts the low nibble back whatever the current type is.
        int advPara2 = mFeatureData[6] & 0xF;
        return AdvPara2ToPara2(advPara2); // only flash efx has 2nd parameter
    }

    @Override
    public void setAdditionalEfxType(AdditionalEffectType type)
    {
        // The top two bits of byte 7 hold the ordinal, so only ordinals 0 to 3 fit; the on flag
        // and total length below them stay untouched.
        mFeatureData[7] &= 0x3F;
        mFeatureData[7] |= type.ordinal() << 6;
    }

    @Override
    public AdditionalEffectType getAdditionalEfxType()
    {
        return AdditionalEffectType.values()[(mFeatureData[7] & 0xC0) >>> 6];
    }

    @Override
    public boolean isOn()
    {
        return ((mFeatureData[7] >>> 5) & 1) == 1;
    }

    @Override
    public void setOn()
    {
        // Bit 5 of byte 7 is the on flag.
        mFeatureData[7] &= ~0x20;
        mFeatureData[7] |= 0x20;
    }

    @Override
    public void setOff()
    {
        mFeatureData[7] &= ~0x20;
    }

    @Override
    public void setTotalLength(int length)
    {
        // Low nibble of byte 7; lengths outside 0 to 15 are ignored.
        if (length >= 0 && length <= 15)
        {
            mFeatureData[7] &= 0xF0;
            mFeatureData[7] |= length & 0xF;
        }
    }

    @Override
    public int getTotalLength()
    {
        return mFeatureData[7] & 0xF;
    }

    @Override
    public String getFullStringWithLabel() {
        return null;
    }

    public void setColor(int colorIndex, int value)
    {
        // Index 0 selects the background and 1 the flame; any other index throws
        // InvalidParameterException, as in the other index-based accessors.
        switch (colorIndex)
        {
            case 0:
                setBackgroundColor(value);
                break;
            case 1:
                setFlameColor(value);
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
                return getBackgroundColor();
            case 1:
                return getFlameColor();
            default:
                throw new InvalidParameterException("Invalid color index. index: " + colorIndex);
        }
    }

    public void setPower(int colorIndex, int value)
    {
        switch (colorIndex)
        {
            case 0:
                setBackgroundPower(value);
                break;
            case 1:
                setFlamePower(value);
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
                return getBackgroundPower();
            case 1:
                return getFlamePower();
            default:
                throw new InvalidParameterException("Invalid color index. index: " + colorIndex);
        }
    }

    public void setSatOrGM(int colorIndex, int value)
    {
        switch (colorIndex)
        {
            case 0:
                setBackgroundSat(value);
                break;
            case 1:
                setFlameSat(value);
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
                return getBackgroundSat();
            case 1:
                return getFlameSat();
            default:
                throw new InvalidParameterException("Invalid color index. index: " + colorIndex);
        }
    }

    public boolean isHSI(int colorIndex)
    {
        int color = getColor(colorIndex);
        // A decoded colour value of 0 to 360 counts as a hue, and 361 to 465 as a
        // colour-temperature step.
        return  (color >= 0 && color <= 360);
    }

    public boolean isCCT(int colorIndex)
    {
        int color = getColor(colorIndex);
        return  (color >= 361 && color <= 465);
    }

    public String getColorValueString(int colorIndex)
    {
        int color = getColor(colorIndex);
        // Values up to 360 print as degrees, and 361 to 465 as kelvin in steps of 50 from 2800
        // (361 gives 2800K, 465 gives 8000K); 466 prints as Black and anything else as N/A.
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
        // For a colour-temperature colour the percentage is shown as a signed value, so sat 0
        // gives -1.00, 50 gives 0.00 and 100 gives 1.00; otherwise it is shown as a percentage.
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
