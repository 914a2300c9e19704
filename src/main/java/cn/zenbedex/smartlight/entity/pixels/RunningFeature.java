/*
 * Holds the 11-byte payload of a running pixel effect and packs each setting into fixed bits of
 * it, split into two advertisement groups: bytes 0–7 carry speed, background and accent power, hue
 * and saturation, and the accent-length, direction, symmetry and gradient flags, while bytes 8–10
 * carry on/off, the additional effect with its two parameters and the total length. Most setters
 * also record in mAdvType which group they touched (3 for bytes 0–7, 14 for bytes 8–10), and
 * advContentToBytes and length hand out only that group, so the last setter called decides what is
 * sent. Getters read bits back without changing mAdvType.
 */
package cn.zenbedex.smartlight.entity.pixels;

import cn.zenbedex.smartlight.R;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;

public class RunningFeature extends PixelFeature {

    /**
     * Selects the group that advContentToBytes and length return: 3 for bytes 0–7, 14 for bytes
     * 8–10; setAdvType ignores any other value.
     */
    private int mAdvType = 3;
    //region ---- Constant constructors ----
    public RunningFeature() {
        // The adv numbers are stamped before the defaults because each later setter masks and
        // keeps the nibbles it does not own; the defaults end with setAdditionalEfxType, so a new
        // object leaves mAdvType at 14.
        mFeatureData = new byte[11];
        setAdvNum();
        // set default content
        setSpeed(5);
        setAccentColorLength(3);
        setAccentPower(100);
        setAccentHue(0);
        setAccentSat(100);
        setBackgroundPower(100);
        setBackgroundHue(240);
        setBackgroundSat(100);
        setGradient(false);
        setDirection(0);
        setSymmetrical(false);
        setOff();
        setAdditionalEfxType(AdditionalEffectType.NONE);
    }

    public RunningFeature(byte[] runningBytes) {
        // Keeps the given array itself, so later setters write into the caller's bytes; mAdvType
        // stays at 3, and the byte 8–10 accessors need an array of at least 11 bytes.
        mFeatureData = runningBytes;
    }
    //endregion

    //region ---Adv utilities----
    @Override
    public byte[] advContentToBytes() {
        if (mAdvType == 3) {
            byte[] bytes = new byte[8];
            System.arraycopy(mFeatureData, 0, bytes, 0, bytes.length);
            return bytes;
        }
        else if (mAdvType == 14) {
            byte[] bytes = new byte[3];
            System.arraycopy(mFeatureData, 8, bytes, 0, bytes.length);
            return bytes;
        }

        throw new AssertionError("Get running bytes failed, adv num invalid");
    }

    @Override
    public int length() {
        // Matches the array sizes advContentToBytes returns for the current group (8 or 3), and
        // gives 0 when no data array is set.
        if (mFeatureData == null)
            return 0;
        else if (mAdvType == 3) {
            return 8;
        }
        else if (mAdvType == 14) {
            return 3;
        }
        return 0;
    }
    //endregion

    @Override
    public int getNameResourceId() {
        return R.string.running;
    }

    @Override
    public int getIconResourceId() {
        return R.drawable.color_chasing;
    }

    @Override
    public boolean isOn() {
        return (mFeatureData[8] >>> 2 & 0x01) == 1;
    }

    public void setAdvType(int advType) {
        if (advType == 3 || advType == 14) {
            mAdvType = advType;
        }
    }

    //region ----Adv 0e fields----
    @Override
    public void setOn() {
        mFeatureData[8] |= (0x01 << 2);
        mAdvType = 14;
    }

    @Override
    public void setOff() {
        mFeatureData[8] &= (~(0x01 << 2));
        mAdvType = 14;
    }

    @Override
    public void setAdditionalEfxType(AdditionalEffectType type) {
        mAdvType = 14;
        // Clears bits 1–0 and adds the enum ordinal there, keeping the on bit and the high nibble;
        // getAdditionalEfxType reads those two bits back as an index into values().
        mFeatureData[8] = (byte) ((mFeatureData[8] & 0xfc) + type.ordinal());
    }

    @Override
    public AdditionalEffectType getAdditionalEfxType() {
        return AdditionalEffectType.values()[(mFeatureData[8] & 0x03)];
    }

    @Override
    public void setAdditionalEfxPara1(int data) {
        mAdvType = 14;
        // The accepted range depends on the effect already stored, so set the effect type before
        // this parameter: with FLASH, 8 is kept and 9 is ignored, and other types keep the limit
        // of 15. Rejected values leave byte 9 untouched but still switch mAdvType to 14.
        AdditionalEffectType efxType = getAdditionalEfxType();
        int maxPara1 = 15;
        switch (efxType) {
            case NONE:
                maxPara1 = 15;
                break;
            case FLASH:
                maxPara1 = 8;
                break;
            case RANDOM_FLASH:
                maxPara1 = 3;
                break;
            case PULSE:
                maxPara1 = 10;
                break;
        }
        if (data < 0 || data > maxPara1)
            return;
        // Para1 goes in the high nibble of byte 9, e.g. 5 becomes 0x50, while the low nibble
        // holding para2 is kept.
        mFeatureData[9] = (byte) ((data << 4 & 0xf0) | (mFeatureData[9] & 0x0f));
    }

    @Override
    public int getAdditionalEfxPara1() {
        return (mFeatureData[9] & 0xf0) >>> 4;
    }

    @Override
    public void setAdditionalEfxPara2(int data) {
        mAdvType = 14;
        // Para2 is kept only for FLASH, and only when it is 0–8, converted in the low nibble of
        // byte 9. mAdvType switches to 14 even when the value is rejected.
        int advData = para2ToAdvPara2(data);
        if (getAdditionalEfxType() != AdditionalEffectType.FLASH) {
            return;
        }
        if (data < 0 || data > 8)
            return;
        mFeatureData[9] = (byte) ((advData) | (mFeatureData[9] & 0xf0));
    }

    @Override
    public int getAdditionalEfxPara2() {
        return AdvPara2ToPara2(mFeatureData[9] & 0x0f);
    }

    @Override
    public void setTotalLength(int length) {
        mAdvType = 14;
        if (length < 0 || length > 15)
            return;
        // Stores the length in the high nibble of byte 10, e.g. 12 becomes 0xC0; this write also
        // zeroes the low nibble, and values outside 0–15 are ignored.
        mFeatureData[10] = (byte) (length<<4);
    }

    @Override
    public int getTotalLength() {
        return (mFeatureData[10] >>> 4) & 0x0F;
    }
    //endregion


    /**
         * Writes the adv. numbers used to identify the light effect:
         * 3 into the high nibble of byte 0 and 14 into the high nibble of byte 8.
         */
    public void setAdvNum() {
        mFeatureData[0] = (byte) ((mFeatureData[0] & 0x0F) | (PixelFactory.RUNNING_ADV_NUM_MAIN << 4));
        mFeatureData[8] = (byte) ((mFeatureData[8] & 0x0F) | (PixelFactory.RUNNING_ADV_NUM_SETTING << 4));

    }

    //region ---Speed ----
    public void setSpeed(int speed) {
        mAdvType = 3;
        // Speed occupies the low nibble of byte 0 and only its low four bits are stored, so 17
        // would be kept as 1; the adv number in the high nibble stays.
        mFeatureData[0] = (byte) ((mFeatureData[0] & 0xF0) | (speed & 0x0F));
    }

    public int getSpeed() {
        return (mFeatureData[0] & 0x0F);
    }
    //endregion

    //region ---BackGround color specification ----
    public void setBackgroundPower(int power) {
        mAdvType = 3;
        // Power takes bits 7–1 of byte 1 while bit 0 keeps the hue's ninth bit; 100 is stored as
        // 200 (0xC8) and the getter's unsigned shift returns 100, so only 0–127 round-trips.
        mFeatureData[1] = (byte) ((power << 1) | (mFeatureData[1] & 0x01));
    }

    public int getBackgroundPower() {
        return ((mFeatureData[1] & 0xFF) >>> 1);
    }

    public void setBackgroundHue(int hue) {
        mAdvType = 3;
        // The encoded hue is nine bits wide: the low eight go to byte 2 and bit 8 to bit 0 of byte
        // 1, e.g. an encoded 300 (0x12C) gives byte 2 = 0x2C with bit 0 set; getBackgroundHue
        // reassembles the same 9-bit value before decoding it.
        int advHue = hueToAdvHue(hue);
        mFeatureData[2] = (byte) (advHue & 0xFF);
        // the highest bit of the background hue
        mFeatureData[1] = (byte) ((mFeatureData[1] & 0xFE) | ((advHue >>> 8) & 0x01));
    }

    public int getBackgroundHue() {
        return advHueToHue(((mFeatureData[1] & 0x01) << 8) + (mFeatureData[2] & 0xFF));
    }
    public void setBackgroundSat(int sat) {
        mAdvType = 3;
        mFeatureData[3] = (byte) (sat & 0xFF);
    }

    public int getBackgroundSat() {
        return (mFeatureData[3] & 0xFF);
    }
    //endregion

    //region ---Accent color specification ----
    public void setAccentPower(int power) {
        mAdvType = 3;
        // Same layout as the background: accent power in bits 7–1 of byte 4, the accent hue's
        // ninth bit in its bit 0, the low eight hue bits in byte 5 and saturation in byte 6.
        mFeatureData[4] = (byte) ((power << 1) | (mFeatureData[4] & 0x01));
    }

    public int getAccentPower() {
        return ((mFeatureData[4] & 0xFF) >>> 1);
    }

    public void setAccentHue(int hue) {
        mAdvType = 3;
        int advHue = hueToAdvHue(hue);
        mFeatureData[5] = (byte)(advHue & 0xFF);
        // the highest bit of the accent hue
        mFeatureData[4] = (byte)((mFeatureData[4] & 0xFE) | ((advHue >>> 8) & 0x01));
    }

    public int getAccentHue() {
        return advHueToHue(((mFeatureData[4] & 0x01) << 8) + (mFeatureData[5] & 0xFF));
    }
    public void setAccentSat(int sat) {
        mAdvType = 3;
        mFeatureData[6] = (byte) (sat & 0xFF);
    }
    public int getAccentSat() {
        return (mFeatureData[6] & 0xFF);
    }

    public void setHue(int index, int hue) {
        mAdvType = 3;
        // Unknown indexes are silently ignored here and in setSat and setPower, whereas the
        // index-based getters throw InvalidParameterException.
        if (index == BACKGROUND_COLOR) {
            setBackgroundHue(hue);
        } else if (index == ACCENT_COLOR) {
            setAccentHue(hue);
        }
    }

    public void setSat(int index, int sat) {
        if (index == BACKGROUND_COLOR) {
            setBackgroundSat(sat);
        } else if (index == ACCENT_COLOR) {
            setAccentSat(sat);
        }
    }

    public void setPower(int index, int power) {
        if (index == BACKGROUND_COLOR) {
            setBackgroundPower(power);
        } else if (index == ACCENT_COLOR) {
            setAccentPower(power);
        }
    }
    //endregion

    public int getAccentColorLength() {
        return (mFeatureData[7] & 0xE0) >>> 5; //mask the first 3 bits
    }

    //region ----flags----
    public void setAccentColorLength(int length) {
        mAdvType = 3;
        // Accent length fills bits 7–5 of byte 7, so 3 becomes 0x60, and the direction, symmetry
        // and gradient bits below are kept.
        mFeatureData[7] = (byte) ((mFeatureData[7] & 0x1F) | (length << 5));
    }

    public int getDirection() {
        return  (mFeatureData[7] & 0x10)>>>4;
    }

    public void setDirection(int direction) {
        mAdvType = 3;
        // Only 0 or 1 is written to bit 4; other values are ignored, yet mAdvType still becomes 3.
        if (direction != 0 && direction != 1)
            return;
        mFeatureData[7] = (byte) ((mFeatureData[7] & 0xEF) | (direction << 4));
    }

    public boolean isSymmetrical() {
        return  ((mFeatureData[7] & 0x08)>>>3 == 1);
    }

    public void setSymmetrical(boolean symmetrical) {
        mAdvType = 3;
        mFeatureData[7] = (byte) ((mFeatureData[7] & 0xF7) | ((symmetrical? 1:0)<<3));
    }

    public boolean isGradient() {
        return  ((mFeatureData[7] & 0x04)>>>2 == 1);
    }

    public void setGradient(boolean gradient) {
        mAdvType = 3;
        mFeatureData[7] = (byte) ((mFeatureData[7] & 0xFB) | ((gradient? 1:0)<<2));
    }
    //endregion

    //region ---Color getters and setters ----
    public static final int BACKGROUND_COLOR = 0;
    public static final int ACCENT_COLOR = 1;

    public int getColor(int index) {
        int hue;
        switch(index) {
            case BACKGROUND_COLOR:
                hue = getBackgroundHue();
                break;
            case ACCENT_COLOR:
                hue = getAccentHue();
                break;
            default:
                throw new InvalidParameterException("Invalid color index. index: " + index);
        }
        return hue;
    }
    public boolean isHSI(int index) {
        int hue = getColor(index);
        // A value of 0–360 counts as a hue and 361–465 as a colour temperature;
        // getColorValueString also treats 466 as black.
        return (hue >= 0 && hue <= 360);
    }

    public boolean isCCT(int index) {
        int hue = getColor(index);
        return (hue >= 361 && hue <= 465);
    }

    public int getPower(int index) {
        int power = 0;
        switch(index) {
            case BACKGROUND_COLOR:
                power = getBackgroundPower();
                break;
            case ACCENT_COLOR:
                power = getAccentPower();
                break;
            default:
                throw new InvalidParameterException("Invalid color index. index: " + index);
        }
        return power;
    }

    public int getSatOrGM(int index) {
        int sat = 0;
        switch(index) {
            case BACKGROUND_COLOR:
                sat = getBackgroundSat();
                break;
            case ACCENT_COLOR:
                sat = getAccentSat();
                break;
            default:
                throw new InvalidParameterException("Invalid color index. index: " + index);
        }
        return sat;
    }



    public String getColorValueString(int index) {
        String result = "N/A";
        int colorValue = getColor(index);
        // Temperatures step by 50 K from 2800 K: 400 gives 2800 + 39 × 50 = 4750K and 465 gives
        // 8000K; values above 466 give N/A.
        if (colorValue <= 360) {
            result = colorValue + "°";
        } else if (colorValue <= 465) {
            colorValue -= 361;
            result = (2800 + colorValue*50) + "K";
        } else if (colorValue == 466) {
            result = "Black";
        }

        return result;
    }
    public String getSatGMValueString(int index) {
        int satOrGM = getSatOrGM(index);
        // For a colour temperature the stored value is offset by 100 and divided by 100, so 150
        // shows as 0.50 and 40 as -0.60; otherwise it is shown as a percentage. DecimalFormat uses
        // the default locale's decimal separator.
        if (this.isCCT(index)) {
            DecimalFormat df = new DecimalFormat("0.00");
            satOrGM -= 100;
            return df.format(satOrGM / 100f);
        } else {
            return satOrGM + "%";
        }
    }
    //endregion

    @Override
    public String getFullStringWithLabel() {
        return null;
    }
}
