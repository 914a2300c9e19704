/*
 * Packs a hue-transition lighting effect into an 8-byte array laid out as the class comment
 * describes. Each setter masks its bits into one or two bytes and keeps the neighbouring bits;
 * each getter shifts them back out. The no-argument constructor puts the adv number into byte 0
 * first, because setPower only writes once getPixelAdvNum reads that nibble back as
 * TRANSITION_ADV_NUM. The effect type must be stored before setAdditionalEfxPara1 or
 * setAdditionalEfxPara2 is called, since both read it to decide what they accept. Hues pass
 * through the base class's hueToAdvHue and advHueToHue on the way in and out.
 */
package cn.zenbedex.smartlight.entity.pixels;

import cn.zenbedex.smartlight.R;

/**
 * feature data format (8 bytes):
 *  byte 0: bit 7-4: adv num = b'0001', bit 3-0: period settings: 0-0.5s, 1-1s, 2-2s, 3-4s, etc.
 *  byte 1: bit 7-1: power, bit 0: low hue bit 8
 *  byte 2: bit 7-0: low hue bits 7-0
 *  byte 3: bit 7-0: high hue bits 7-0
 *  byte 4: bit 7-1: saturation, bit 0: high hue bit 8
 *  byte 5: bit 7-6: transition direction, bit 5-4: additional effect type,
 *          bit 3-0: wave total length
 *  byte 6: bit 7-4: transition delay level 0-15, bit 2: on/off, bit 1: direction, bit 0: symmetrical
 *  byte 7: bit 7-4: additional effect parameter 1, bit 3-0: additional effect parameter 2
 */
public class HueTransitionFeature extends PixelFeature {

    /**
     * Uses the given array itself as storage; every accessor indexes bytes 0-7, so it must hold at
     * least 8 bytes.
     */
    public HueTransitionFeature(byte[] data) {
        mFeatureData = data;
    }

    public HueTransitionFeature() {
        // A new array is all zero, so any field no setter touches, such as wave total length,
        // starts at 0.
        mFeatureData = new byte[8];
        setAdvNum();
        // With these defaults getDelayString gives "0.05s" and getPeriodString gives "2s".
        setDelay(1);
        setPeriod(2);
        setSat(100);
        // High hue 340 is stored as byte 3 = 84 (340 & 0xff) with bit 0 of byte 4 set as the ninth
        // bit; low hue 240 fits in byte 2 alone.
        setHighHue(340);
        setLowHue(240);
        setPower(100);
        setTransitionDir(2);
        setSymmetrical(false);
        setDirection(1);
        setOff();
        setAdditionalEfxType(AdditionalEffectType.NONE);
    }

    @Override
    public int getNameResourceId() {
        return R.string.hue_transition;
    }

    @Override
    public int getIconResourceId() {
        return R.drawable.color_chasing;
    }

    public void setAdvNum() {
        // Keeps the period nibble and puts TRANSITION_ADV_NUM into the upper nibble, which
        // getPixelAdvNum reads back.
        this.mFeatureData[0] = (byte) ((this.mFeatureData[0] & 0xf) | (PixelFactory.TRANSITION_ADV_NUM << 4));
    }

    public void setPeriod(int period) {
        // Keeps the upper adv nibble; only the low 4 bits of period survive, so 16 stores as 0.
        this.mFeatureData[0] = (byte) ((period & 0xf) | (this.mFeatureData[0] & 0xf0));
    }


    public int getPeriod() {
        return (int)(this.mFeatureData[0] & 0xf);
    }

    /**
     * Period 0 reads "0.5s", 1 reads "1s", and from 2 up the text is (period - 1) * 2 seconds, so
     * 3 gives "4s" and 15 gives "28s".
     */
    public String getPeriodString() {
        int period = getPeriod();
        if (period > 1) {
            return ((period - 1) * 2) + "s";
        } else if (period == 1) {
            return "1s";
        } else {
            return "0.5s";
        }
    }


    public void setPower(int power) {
        // Out-of-range power, or an adv nibble other than TRANSITION_ADV_NUM, leaves byte 1
        // unchanged; bit 0, the low hue's ninth bit, is kept.
        if (this.getPixelAdvNum() == PixelFactory.TRANSITION_ADV_NUM) {
            if (power >=0 && power <=100)
                this.mFeatureData[1] = (byte) (((power << 1)&0xfe) | ((this.mFeatureData[1]) & 0x1));
        }
    }

    public int getPower() {
        // The shift sign-extends the byte first, but masking with 0x7f leaves bits 7-1 as a value
        // from 0 to 127.
        return (this.mFeatureData[1]>>>1 & 0x7f);
    }


    public void setLowHue(int lowHue) {
        // The mapped hue is split into 9 bits: byte 2 gets the low 8 and bit 0 of byte 1 the
        // ninth, leaving the power bits alone.
        lowHue = this.hueToAdvHue(lowHue);
        this.mFeatureData[2] = (byte) (lowHue & 0xff);
        this.mFeatureData[1] = (byte) ((this.mFeatureData[1] & 0xfe) | ((lowHue>>>8) & 0x1));
    }

    public int getLowHue() {
        // Rebuilds the 9-bit value (0-511) and maps it back, so a stored 468 reads as 213 and
        // anything above 468 reads as 466.
        int advHue = ((this.mFeatureData[1] & 0x1) << 8) + (this.mFeatureData[2] & 0xff);
        return advHueToHue(advHue);
    }


    public void setHighHue(int highHue) {
        // Same split as setLowHue, except the ninth bit shares byte 4 with saturation instead of
        // power.
        highHue = this.hueToAdvHue(highHue);
        this.mFeatureData[3] = (byte) (highHue & 0xff);
        this.mFeatureData[4] = (byte) ((this.mFeatureData[4] & 0xfe) | ((highHue>>>8) & 0x1));
    }

    public int getHighHue() {
        int advHue = ((this.mFeatureData[4] & 0x1) << 8) + (this.mFeatureData[3] & 0xff);
        return advHueToHue(advHue);
    }


    public void setSat(int sat) {
        // Keeps the high hue's ninth bit in bit 0; saturation fills bits 7-1, so the default 100
        // is stored as 200.
        this.mFeatureData[4] = (byte) ((this.mFeatureData[4] & 0x1) | (sat <<1));
    }

    public int getSat() {
        return (int) (this.mFeatureData[4] >>> 1 & 0x7f);
    }


    public void setTransitionDir(int dir) {
        // Writes bits 7-6 of byte 5; effect type and wave length in bits 5-0 are kept.
        this.mFeatureData[5] = (byte) ((this.mFeatureData[5] & 0x3f) | (dir << 6));
    }


    public int getTransitionDir() {
        int dir = this.mFeatureData[5] & 0xc0;
        return (int)(dir >>> 6);
    }

    public void setSymmetrical(boolean symmetrical) {
        this.mFeatureData[6] = (byte) ((this.mFeatureData[6] & 0xfe) | (symmetrical ? 1 : 0));
    }

    public boolean isSymmetrical() {
        return ((this.mFeatureData[6] & 0x1) == 1);
    }

    public void setDirection(int direction) {
        // Values other than 0 and 1 are ignored; 0 and 1 match RIGHT_CLOCKWISE and
        // LEFT_ANTICLOCKWISE in PixelFeature.
        if (direction != 0 && direction != 1)
            return;
        this.mFeatureData[6] = (byte) ((this.mFeatureData[6] & 0xfd) | ((direction << 1) & 0x2));
    }

    public int getDirection() {
        int direction = this.mFeatureData[6] & 0x2;
        return direction >>> 1;
    }


    public void setDelay(int delay) {
        // Keeps the on, direction and symmetry bits; delays above 15 lose their high bits, so 17
        // stores as 1.
        this.mFeatureData[6] = (byte) ((this.mFeatureData[6] & 0xf) | ((delay << 4) & 0xf0));
    }

    public int getDelay() {
        int delay = this.mFeatureData[6] & 0xf0;
        return (int) (delay >>> 4 & 0xf);
    }

    /**
     * Delay 0 reads "0.02s", 1 "0.05s", 2 "0.1s", and 3-6 give "0." followed by (delay - 2) * 2,
     * so 4 reads "0.4s". From 7 the same tenths count is split into seconds and tenths, so 7 gives
     * 10 tenths, "1.0s", and 15 gives "2.6s".
     */
    public String getDelayString() {
        int delay = getDelay();
        if (delay > 2 && delay < 7) {
            return "0." + ((delay - 2) * 2) + "s";
        } else if (delay >=7) {
            delay = (delay - 2) * 2;
            return (delay / 10) + "." + (delay % 10) + "s";
        } else if (delay == 1) {
            return "0.05s";
        } else if (delay == 2){
            return "0.1s";
        }
        return "0.02s";
    }


    public boolean isOn() {
        // Bit 2 of byte 6 is the on flag; setOn ORs it in and setOff clears it with 0xfb, both
        // leaving the other bits alone.
        return (int)(this.mFeatureData[6]>>>2 & 0x1) == 1;
    }

    public void setOn() {
        this.mFeatureData[6] = (byte) (this.mFeatureData[6] | 0x4);
    }

    public void setOff() {
        this.mFeatureData[6] = (byte) (this.mFeatureData[6] & 0xfb);
    }

    public void setAdditionalEfxType(AdditionalEffectType type) {
        // The enum ordinal, 0-3, goes into bits 5-4 of byte 5, keeping transition direction and
        // wave length.
        this.mFeatureData[5] = (byte) ((this.mFeatureData[5] & 0xcf) | (type.ordinal() << 4));
    }

    public void setTotalLength(int length) {
        // Lengths outside 0-15 are ignored, since only the low nibble of byte 5 holds them.
        if (length < 0 || length > 15)
            return;
        this.mFeatureData[5] = (byte) ((this.mFeatureData[5] & 0xf0) | (length & 0x0f));
    }

    public AdditionalEffectType getAdditionalEfxType() {
        int typeBits = this.mFeatureData[5] & 0x30;
        // Two bits give 0-3, a valid index for each of the four AdditionalEffectType values.
        int typeValue = typeBits >>> 4 & 0x3;
        return AdditionalEffectType.values()[typeValue];
    }


    public void setAdditionalEfxPara1(int para1) {
        int max = 0xf;
        AdditionalEffectType type = getAdditionalEfxType();
        // The limit comes from the type already stored in byte 5: 8 for FLASH, 3 for RANDOM_FLASH,
        // 10 for PULSE and 15 otherwise. A value over it leaves byte 7 unchanged, so 9 is rejected
        // under FLASH but stored under PULSE.
        switch (type) {
            case FLASH:
                max = 8;
                break;
            case RANDOM_FLASH:
                max = 3;
                break;
            case PULSE:
                max = 10;
                break;
        }
        if (para1 < 0 || para1 > max)
            return;
        this.mFeatureData[7] = (byte) ((this.mFeatureData[7] & 0x0f) | (para1 << 4 & 0xf0));
    }

    public int getAdditionalEfxPara1() {
        int para1Bits = this.mFeatureData[7] & 0xf0;
        return para1Bits >>> 4 & 0x0f;
    }


    public void setAdditionalEfxPara2(int para2) {
        // The range check applies to para2 itself, and the stored value is its conversion, so 5 is
        // stored as 10. Effect types other than FLASH ignore para2.
        if (getAdditionalEfxType() == AdditionalEffectType.FLASH) {
            if (para2 >= 0 && para2 <= 8)
                mFeatureData[7] = (byte) ((para2ToAdvPara2(para2) & 0xf) | (mFeatureData[7] & 0xf0));
        }
    }

    public int getAdditionalEfxPara2() {
        return AdvPara2ToPara2(this.mFeatureData[7] & 0x0f);
    }

    @Override
    public String getFullStringWithLabel() {
        return null;
    }

    @Override
    public int getTotalLength() {
        return 0;
    }

}
