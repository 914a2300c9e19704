/*
 * Packs a rainbow effect into the same 8-byte bit layout as the hue transition effect, but with a
 * fixed hue range. setLowHue and setHighHue store 0 and 360, and getLowHue and getHighHue return
 * those constants without reading the bytes. The constructor writes the adv nibble first so that
 * setPower's adv-number check can pass. It then sets delay, period, saturation, hue, power and
 * direction, and leaves the effect off. Delay and period are also formatted as text.
 */
package cn.zenbedex.smartlight.entity.pixels;

import cn.zenbedex.smartlight.R;

public class RainbowFeature extends PixelFeature {

    /**
     * Uses the passed array as storage; the accessors read up to byte 7, so it needs at least 8
     * bytes.
     */
    public RainbowFeature(byte[] data) {
        mFeatureData = data;
    }

    public RainbowFeature() {
        // The zeroed array also fixes fields the constructor never sets, such as transition
        // direction and wave length, at 0.
        mFeatureData = new byte[8];
        setAdvNum();
        setDelay(1);
        setPeriod(2);
        setSat(100);
        setHighHue();
        setLowHue();
        setPower(100);
        setDirection(PixelFeature.LEFT_ANTICLOCKWISE);
        setSymmetrical(false);
        setOff();
        setAdditionalEfxType(AdditionalEffectType.NONE);
    }

    @Override
    public int getNameResourceId() {
        return R.string.rainbow;
    }

    @Override
    public int getIconResourceId() {
        return R.drawable.color_chasing;
    }

    public String getSpeedString() {
        // Same mapping as the hue transition delay text: 0 "0.02s", 1 "0.05s", 2 "0.1s", 5 "0.6s",
        // and 9 gives (9 - 2) * 2 = 14 tenths, "1.4s".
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

    public void setAdvNum() {
        // 0x10 writes adv number 1 into the upper nibble and keeps the period bits; setPower
        // compares against this same 1.
        this.mFeatureData[0] = (byte) ((this.mFeatureData[0] & 0xf) | 0x10);
    }

    public void setPeriod(int period) {
        this.mFeatureData[0] = (byte) ((period & 0xf) | (this.mFeatureData[0] & 0xf0));
    }


    public int getPeriod() {
        return (int)(this.mFeatureData[0] & 0xf);
    }

    public String getPeriodString() {
        // Period 0 reads "0.5s", 1 reads "1s", and higher values give (period - 1) * 2 seconds, so
        // the default 2 shows "2s".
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
        // Writes only when getPixelAdvNum reads 1 and power is 0-100; bit 0 of byte 1, the low
        // hue's ninth bit, is kept.
        if (this.getPixelAdvNum() == 1) {
            if (power >=0 && power <=100)
                this.mFeatureData[1] = (byte) (((power << 1)&0xfe) | ((this.mFeatureData[1]) & 0x1));
        }
    }

    public int getPower() {
        return (this.mFeatureData[1]>>>1 & 0x7f);
    }


    /**
     * Fixed at 0, matching what setLowHue stores, whatever the bytes hold.
     */
    public int getLowHue() {return 0;}

    public void setLowHue() {
        // hueToAdvHue leaves 0 unchanged, so byte 2 and the ninth bit in byte 1 both become 0.
        int lowHue = this.hueToAdvHue(0);
        this.mFeatureData[2] = (byte) (lowHue & 0xff);
        this.mFeatureData[1] = (byte) ((this.mFeatureData[1] & 0xfe) | ((lowHue>>>8) & 0x1));
    }

    public int getHighHue() {return 360;}


    public void setHighHue() {
        // 360 passes through unchanged and needs nine bits: byte 3 gets 104 (360 & 0xff), and bit
        // 0 of byte 4 is set beside saturation.
        int highHue = this.hueToAdvHue(360);
        this.mFeatureData[3] = (byte) (highHue & 0xff);
        this.mFeatureData[4] = (byte) ((this.mFeatureData[4] & 0xfe) | ((highHue>>>8) & 0x1));
    }


    public void setSat(int sat) {
        // Saturation takes bits 7-1 of byte 4 and keeps the high hue bit written by setHighHue;
        // the default 100 becomes 200.
        this.mFeatureData[4] = (byte) ((this.mFeatureData[4] & 0x1) | (sat <<1));
    }

    public int getSat() {
        return (int) (this.mFeatureData[4] >>> 1 & 0x7f);
    }


    public void setTransitionDir(int dir) {
        // Stores bits 7-6 of byte 5; the constructor does not call it, so the zeroed array leaves
        // it at 0.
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
        // Only 0 and 1 are accepted, matching RIGHT_CLOCKWISE and LEFT_ANTICLOCKWISE.
        if (direction != 0 && direction != 1)
            return;
        this.mFeatureData[6] = (byte) ((this.mFeatureData[6] & 0xfd) | ((direction << 1) & 0x2));
    }

    public int getDirection() {
        int direction = this.mFeatureData[6] & 0x2;
        return direction >>> 1;
    }


    public void setDelay(int delay) {
        // Keeps the low nibble of byte 6 (on, direction, symmetry); only the low 4 bits of delay
        // are kept.
        this.mFeatureData[6] = (byte) ((this.mFeatureData[6] & 0xf) | ((delay << 4) & 0xf0));
    }

    public int getDelay() {
        int delay = this.mFeatureData[6] & 0xf0;
        return (int) (delay >>> 4 & 0xf);
    }


    public boolean isOn() {
        // Bit 2 of byte 6 is the on flag that togglePlay flips through setOn and setOff.
        return (int)(this.mFeatureData[6]>>>2 & 0x1) == 1;
    }

    public void setOn() {
        this.mFeatureData[6] = (byte) (this.mFeatureData[6] | 0x4);
    }

    public void setOff() {
        this.mFeatureData[6] = (byte) (this.mFeatureData[6] & 0xfb);
    }

    public void setAdditionalEfxType(AdditionalEffectType type) {
        // Ordinal 0-3 goes into bits 5-4 of byte 5; the parameter setters read it, so set it
        // before them.
        this.mFeatureData[5] = (byte) ((this.mFeatureData[5] & 0xcf) | (type.ordinal() << 4));
    }

    public void setTotalLength(int length) {
        // Values outside 0-15 are ignored; getTotalLength reads the same low nibble back.
        if (length < 0 || length > 15)
            return;
        this.mFeatureData[5] = (byte) ((this.mFeatureData[5] & 0xf0) | (length & 0x0f));
    }


    public int getTotalLength() {
        return this.mFeatureData[5] & 0xf;
    }

    public AdditionalEffectType getAdditionalEfxType() {
        // The shift sign-extends the byte, but masking with 0x3 leaves just bits 5-4, an index 0-3
        // valid for all four types.
        return AdditionalEffectType.values()[this.mFeatureData[5] >> 4 & 0x3];
    }

    public void setAdditionalEfxPara1(int para1) {
        int max = 0xf;
        AdditionalEffectType type = getAdditionalEfxType();
        // The limit follows the stored effect type: 8 for FLASH, 3 for RANDOM_FLASH, 10 for PULSE
        // and 15 for NONE; a value beyond it is ignored.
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
        this.mFeatureData[7] = (byte) ((this.mFeatureData[7] & 0x0f) | ((para1 << 4) & 0xf0));
    }

    public int getAdditionalEfxPara1() {
        return (this.mFeatureData[7] & 0xf0) >> 4;
    }

    public void setAdditionalEfxPara2(int para2) {
        // para2 itself is range-checked, and its converted value stored. Effect types other than
        // FLASH ignore para2.
        int advPara2 = para2ToAdvPara2(para2);
        if (getAdditionalEfxType() == AdditionalEffectType.FLASH) {
            if (para2 >= 0 && para2 <= 8)
                this.mFeatureData[7] = (byte) ((advPara2 & 0xf) | (this.mFeatureData[7] & 0xf0));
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
    public int getPixelTypeNum() {
        // Overrides the base lookup and reports 0 whatever byte 0 holds.
        return 0;
    }

}
