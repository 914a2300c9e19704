package cn.zenbedex.smartlight.entity.pixels;

import cn.zenbedex.smartlight.R;

import java.security.InvalidParameterException;

/**
 * CCT Transition
 */
public class CctTransitionFeature extends PixelFeature {

    /**
     * Advanced data for ADV TYPE 3.
     */
    public CctTransitionFeature(byte[] featureData) {
        // Keeps the given array as is, not a copy; every accessor reads and writes these bytes in
        // place, so the array needs at least 8 bytes.
        this.mFeatureData = featureData;
    }

    /**
     * For user to create feature and add to com.zenbedex.light.comm.Entity
     */
    public CctTransitionFeature() {
        // Eight packed bytes. The defaults give a 0.1s delay, a 2s period, CCT 0 (2800K) to CCT
        // 104 (8000K) at full power, and the feature switched off.
        mFeatureData = new byte[8];
        setAdvNum();
        setDelay(2);
        setPeriod(2);
        setCCT1(0);
        setCCT2(104);
        setPower1(100);
        setPower2(100);
        setTransitionDir(2);
        setSymmetrical(false);
        setDirection(1);
        setOff();
        setAdditionalEfxType(AdditionalEffectType.NONE);
    }

    @Override
    public int getNameResourceId() {
        return R.string.cct_transition;
    }

    @Override
    public int getIconResourceId() {
        return R.drawable.color_chasing;
    }

    /**
     * ADV TYPE
     */
    public void setAdvNum() {
        // Sets bits 5-6 of byte 0 to 3 (0x60) and keeps the period in the low nibble. Bits 4 and 7
        // are cleared.
        mFeatureData[0] = (byte) ((mFeatureData[0] & 0xF) | (0x3 << 5));
    }

    /**
     * @param period Range: [0,15], 0 represents 0.5s, 1 represents 1s, n > 1 represents (n-1)*2 s.
     */
    public void setPeriod(int period) {
        // Period sits in the low nibble of byte 0; the upper nibble holding the adv type is kept.
        // Values wrap at 16, so 16 stores 0.
        mFeatureData[0] = (byte) ((period & 0xF) | ((mFeatureData[0] & 0xF0)));
    }

    /**
     * @return value of Period, Range: [0-15]
     */
    public int getPeriod() {
        return mFeatureData[0] & 0xF;
    }

    /**
     * @return value of Period in string format, unit: s
     */
    public String getPeriodString() {
        // Examples: 0 gives "0.5s", 1 gives "1s", 2 gives "2s", 15 gives "28s".
        int period = getPeriod();
        if (period>1) {
            return ((period-1)*2 + "s");
        }
        else if(period==1) {
            return ("1s");
        }
        else {
            return "0.5s";
        }
    }

    /**
     * Set brightness of CCT value 1.
     * @param power brightness of CCT value 1: [0-100]
     */
    public void setPower1(int power) {
        if (power < 0 || power > 100) return;
        // Byte 1 holds power in bits 1-7 and the on flag in bit 0. Out-of-range values are ignored
        // silently. 100 is stored as 200 (0xC8).
        mFeatureData[1] = (byte) ((power<<1) | (mFeatureData[1] & 0x01));
    }

    /**
     * Get brightness of CCT value 1
     * @return brightness of CCT value 1: [0-100]
     */
    public int getPower1() {
        // The 0xFF mask comes before the shift because bytes are signed. Without it, the stored
        // 0xC8 would sign-extend and never read back as 100.
        return (int)((mFeatureData[1] & 0xFF)>>>1);
    }

    @Override
    public boolean isOn() {
        // Shares byte 1 with power 1, so on/off never disturbs the brightness bits.
        return ((int)(mFeatureData[1] & 0x01))==1;
    }

    @Override
    public void setOn() {
        mFeatureData[1] = (byte) (mFeatureData[1] | 0x1);
    }

    @Override
    public void setOff() {
        mFeatureData[1] = (byte) (mFeatureData[1] & 0xFE);
    }

    public void setCCT1(int cct1) {
        // Stored as a step count n meaning 2800K + n*50K, so 104 is 8000K. Only the low 8 bits are
        // kept.
        mFeatureData[2] = (byte) (cct1&0xFF);
    }

    /**
     * @return the value of CCT1, value n represents 2800K + n*50K
     */
    public int getCCT1() {
        return mFeatureData[2] & 0xFF;
    }

    public void setCCT2(int cct2) {
        mFeatureData[3] = (byte) (cct2&0xFF);
    }

    /**
     * @return the value of CCT2, value n represents 2800K + n*50K
     */
    public int getCCT2() {
        return mFeatureData[3] & 0xFF;
    }

    /**
     * Set brightness of CCT value 2.
     * @param power brightness of CCT value 2: [0-100]
     */
    public void setPower2(int power) {
        if (power < 0 || power > 100) return;
        // Power 2 uses the low 7 bits of byte 4. Bit 7 is cleared on every write.
        mFeatureData[4] = (byte) (power&0x7F);
    }

    /**
     * Get brightness of CCT value 2.
     * @return brightness of CCT value 2: [0-100]
     */
    public int getPower2() {
        return mFeatureData[4] & 0x7F;
    }

    public void setTransitionDir(int transitionDir) {
        // Byte 5 layout: bits 6-7 transition direction, bit 5 direction, bit 4 symmetrical, bits
        // 0-3 delay. Only 2 bits are kept, so 2 stores 0x80.
        mFeatureData[5] = (byte) (((transitionDir<<6) & 0xC0) | (mFeatureData[5] & 0x3F));
    }

    public int getTransitionDir() {
        return (int)((mFeatureData[5] & 0xC0)>>>6);
    }

    public void setDirection(int direction) {
        // Any value other than 0 or 1 is ignored.
        if (direction != 0 && direction != 1) return;
        mFeatureData[5] = (byte) (((direction<<5) & 0x20) | (mFeatureData[5] & 0xDF));
    }

    public int getDirection() {
        return (int)((mFeatureData[5] & 0x20)>>>5);
    }

    public void setSymmetrical(boolean symmetrical) {
        int isSym = symmetrical ? 1:0;
        mFeatureData[5] = (byte) (((isSym<<4) & 0x10) | (mFeatureData[5] & 0xEF));
    }

    public boolean isSymmetrical() {
        return (int)((mFeatureData[5] & 0x10)>>>4) == 1;
    }

    /**
     * @param delay Range: [1-15], 0.02s, 0.1s, 0.2s, 0.4s, ..., 0.8s, 1.0s, 1.2s, 1.4s,...
     */
    public void setDelay(int delay) {
        mFeatureData[5] = (byte) ((delay & 0xF) | ((mFeatureData[5] & 0xF0)));
    }

    /**
     * @return the value of Delay, Range: [1-15], 0.02s, 0.1s, 0.2s, 0.4s, ..., 0.8s, 1.0s, 1.2s, 1.4s,...
     */
    public int getDelay() {
        return mFeatureData[5] & 0xF;
    }

    /**
     * @return the delay value in string format, unit: s
     */
    public String getDelayString() {
        // Examples: 0 or 1 gives "0.02s", 2 gives "0.1s", 3 gives "0.2s", 6 gives "0.8s", 7 gives
        // "1.0s", 15 gives "2.6s".
        int delay = getDelay();
        if (delay>2 && delay <7) {
            return ("0."+(delay-2)*2 + "s");
        }
        else if(delay>=7) {
            int tmpDelay= (delay-2)*2;
            return (tmpDelay/10 +"."+tmpDelay%10+ "s");
        }
        else {
            if(delay==1) {
                return "0.02s";
            }
            else if(delay==2) {
                return "0.1s";
            }
            else return "0.02s";
        }
    }

    /**
     * Set total led number for this feature
     * @param length Range: [0-15]
     */
    @Override
    public void setTotalLength(int length) {
        // Byte 6 holds the length in the upper nibble and the effect type in bits 0-1; bits 2-3
        // are left alone. Lengths outside 0-15 are ignored.
        if (length < 0 || length > 15) return;
        mFeatureData[6] = (byte) ((((length&0xF)<<4)) | (mFeatureData[6] & 0xF));
    }

    @Override
    public int getTotalLength() {
        return (int) ((mFeatureData[6] & 0xF0)>>>4);
    }


    /**
     * Value of Additional Effect Type
     * @param type additional effect type to be set, AdditionalEfxType
     */
    @Override
    public void setAdditionalEfxType(AdditionalEffectType type) {
        // The ordinal is written unmasked, so it must fit in 2 bits to stay out of bits 2-7.
        mFeatureData[6] = (byte) (mFeatureData[6] & 0xFC  | type.ordinal());
    }

    /**
     * Get additional effect type value
     * @return Additional Effect Type value
     */
    @Override
    public AdditionalEffectType getAdditionalEfxType() {
        return AdditionalEffectType.values()[(mFeatureData[6] & 0x3)];
    }

    /**
     * Notes:
     * 1. value of additional effect parameter 1
     * 2. value is effected by setAdditionalEfxType() API. So DO SetAdditionalEfxType before setAdditionalEfxPara1
     * @param value Range: NONE[0-15], FLASH[0-8], RANDOM_FLASH[0-3], PULSE[0-10]
     */
    @Override
    public void setAdditionalEfxPara1(int value) {
        int maxValue;
        // The limit depends on the type already stored, which is why the type must be set first.
        // Values above the limit are dropped silently.
        switch (getAdditionalEfxType())
        {
            case PULSE:
                maxValue = 10;
                break;
            case FLASH:
                maxValue = 8;
                break;
            case RANDOM_FLASH:
                maxValue = 3;
                break;
            default:
                maxValue = 15;
                break;
        }
        if (value >= 0 && value <= maxValue) {
            // Byte 7 holds para 1 in the upper nibble and para 2 in the lower.
            mFeatureData[7] = (byte) ((value<<4 & 0xF0)  | (mFeatureData[7] & 0xF));
        }
    }

    @Override
    public int getAdditionalEfxPara1() {
        return (mFeatureData[7] & 0xF0)>>>4 ;
    }

    /**
     * Notes:
     * 1. Additional Effect Parameter 2.
     * 2. value is effected by setAdditionalEfxType() API. So DO SetAdditionalEfxType before setAdditionalEfxPara2
     * Range: [0-8]; 5 is advertised as 10.
     */
    @Override
    public void setAdditionalEfxPara2(int para2) {
        // The range check applies to para2 itself, before the conversion. Outside FLASH the call
        // leaves para 2 unchanged.
        int advPara2 = para2ToAdvPara2(para2);

        // Only set when additional effect is FLASH and para2 is in range
        if (getAdditionalEfxType() == AdditionalEffectType.FLASH) {
            if (para2 >= 0 && para2 <= 8) {
                mFeatureData[7] = (byte) (advPara2 | (mFeatureData[7] & 0xF0));
            }
        }
    }

    @Override
    public int getAdditionalEfxPara2() {
        return AdvPara2ToPara2(mFeatureData[7] & 0xF);
    }

    /**
     * Set CCT value of certain CCT section.
     * @param section CCT section to be set, [0-1]
     * @param value CCT value to set
     */
    public void setCCT(int section, int value) {
        // Only sections 0 and 1 exist; any other index throws.
        switch (section)
        {
            case 0:
                setCCT1(value);
                break;
            case 1:
                setCCT2(value);
                break;
            default:
                throw new InvalidParameterException("Invalid color index. index: " + section);
        }
    }

    public int getCCT(int section) {
        switch (section)
        {
            case 0:
                return getCCT1();
            case 1:
                return getCCT2();
            default:
                throw new InvalidParameterException("Invalid color index. index: " + section);
        }
    }

    /**
     * Set Brightness value of certain CCT section.
     * @param section CCT section to be set, [0-1]
     * @param power Brightness value to set, [0-100]
     */
    public void setPower(int section, int power) {
        switch (section)
        {
            case 0:
                setPower1(power);
                break;
            case 1:
                setPower2(power);
                break;
            default:
                throw new InvalidParameterException("Invalid color index. index: " + section);
        }
    }

    public int getPower(int section) {
        switch (section)
        {
            case 0:
                return getPower1();
            case 1:
                return getPower2();
            default:
                throw new InvalidParameterException("Invalid color index. index: " + section);
        }
    }

    public String getCctString(int section) {
        // Unlike getCCT, any section other than 0 reads CCT2 instead of throwing. For example, 104
        // gives "8000K".
        int cctAdv = section==0?getCCT1():getCCT2();
        return 2800+50*cctAdv + "K";
    }

    @Override
    public String getFullStringWithLabel() {
        return null;
    }
}
