/*
 * Packs a four-color cycling light effect into a 16-byte buffer that holds two 8-byte advertising
 * payloads. Bytes 0–7 carry direction, power 1, fade time, fade percentage and the four hues.
 * Bytes 8–15 carry powers 2–4, saturations, total length, effect type, on flag and effect
 * parameters. Each setter rewrites only its own bits by mask-and-merge, and every setter except
 * setAdvNum records in mAdvType which half it touched. advContentToBytes and length then report
 * that half, so the last setter called decides which payload goes out.
 */
package cn.zenbedex.smartlight.entity.pixels;

import cn.zenbedex.smartlight.R;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;

public class CycleFeature extends PixelFeature {

    /**
     * Selects the half of mFeatureData that is sent: 2 means bytes 0–7, 0x0F means bytes 8–15.
     * Only these two values are assigned in this class.
     */
    private int mAdvType;

    /**
     * Advanced data for ADV TYPE 2 and ADV TYPE 15.
     */
    public CycleFeature(byte[] featureData) {
        // The caller's array is kept by reference, not copied, so later setters change it in
        // place. It must have at least 16 elements, because setters and getters index up to byte
        // 15.
        this.mFeatureData = featureData;
        mAdvType = 2;
    }

    /**
     * For user to create feature and add to com.zenbedex.light.comm.Entity
     */
    public CycleFeature() {
        mAdvType = 2;
        // Both payloads live in one buffer, so the defaults below fill both halves. Because setOff
        // and setAdditionalEfxType run last, mAdvType ends as 0x0F.
        mFeatureData = new byte[16];
        // Writes the header bits of both halves first, so the later field setters, which keep the
        // high nibble of bytes 0 and 8, leave them in place.
        setAdvNum();

        // Default settings:
        setDirection(0);
        setPower1(100);
        setSat1(10);
        setColor1(0);

        setPower2(100);
        setSat2(10);
        setColor2(60);

        setPower3(100);
        setSat3(10);
        setColor3(120);

        setPower4(100);
        setSat4(10);
        setColor4(240);

        setFadeTime(2);
        setFadePercentage(30);

        setOff();
        setAdditionalEfxType(AdditionalEffectType.NONE);
    }

    @Override
    public byte[] advContentToBytes() {
        // A fresh 8-byte copy of the selected half is returned, so edits to the result never reach
        // mFeatureData.
        byte[] adv;
        if (mAdvType == 2) {
            adv = new byte[8];
            System.arraycopy(mFeatureData,0, adv, 0, 8);
        }
        else if (mAdvType == 0x0F) {
            adv = new byte[8];
            System.arraycopy(mFeatureData,8, adv, 0, 8);
        }
        else {
            throw new AssertionError("Get running bytes failed, adv num invalid");
        }
        return adv;
    }

    @Override
    public int length() {
        // A null buffer reports 0. Either known payload type reports 8 bytes, and any other
        // mAdvType value reports 0.
        if (mFeatureData == null) {
            return 0;
        }
        else {
            if (mAdvType == 2) {
                return 8;
            }
            else if (mAdvType == 0x0F) {
                return 8;
            }
            else return 0;
        }
    }

    @Override
    public int getNameResourceId() {
        return R.string.cycle;
    }

    @Override
    public int getIconResourceId() {
        return R.drawable.color_chasing;
    }

    /**
     * ADV TYPE
     */
    public void setAdvNum() {
        // Byte 0 keeps its low nibble (period bits) and gets 0x20 in its high nibble. Byte 8 keeps
        // its low nibble (power 2 low bits) and gets 0xF in its high nibble.
        mFeatureData[0] = (byte) ((mFeatureData[0] & 0xF) | (0x1 << 5));
        mFeatureData[8] = (byte) ((mFeatureData[8] & 0xF) | (0xF << 4));
    }

    /**
     *
     * @param power1 Power percentage of the first color, range: [0, 100]
     */
    public void setPower1(int power1) {
        mAdvType = 2;
        // Byte 1 holds power 1 in bits 1–7 and direction in bit 0. So 100 is stored as 200 with
        // the direction bit kept, and the getter shifts it back.
        mFeatureData[1] = (byte) (((power1 << 1)&0xFE) | (mFeatureData[1] & 0x1));
    }

    public int getPower1() {
        return (int)( (mFeatureData[1] & 0xFF)>>>1);
    }

    public void setDirection(int direction) {
        mAdvType = 2;
        // mAdvType is switched to 2 even when the value is rejected, so an invalid call still
        // changes which half is sent.
        if (direction != 0 && direction != 1) return;
        mFeatureData[1] = (byte) ((direction & 0x1) | (mFeatureData[1] & 0xFE));
    }

    /**
     * @return the value of Direction, Range: [0,1]
     */
    public int getDirection() {
        return (mFeatureData[1] & 0x1);
    }

    /**
     * @param fadeTime Range: [0,15], 0 represents 0.2s, 1 represents 0.6s, 2 represents 1s, n > 2 represents (n-2)*2 s
     */
    public void setFadeTime(int fadeTime) {
        mAdvType = 2;
        // Byte 2 shares its high nibble (fade time) with its low nibble, whose bits 3..0 are the
        // ninth hue bits of colors 1..4, so both parts are masked.
        mFeatureData[2] = (byte) (((fadeTime << 4)&0xF0) | (mFeatureData[2] & 0xF));
    }

    /**
     * @return value of Fade Time, [0,15]
     */
    public int getFadeTime() {
        return (int)(( mFeatureData[2] & 0xF0)>>>4);
    }

    /**
     * @return the value in string format, unit: s
     */
    public String getFadeTimeString() {
        int fadeTime = getFadeTime();
        // Example: 5 gives (5−2)*2 = "6s". Values 0 and 1 take the next branch, giving "0.2s" and
        // "0.6s", and 2 gives "1s".
        if (fadeTime>2) {
            return (fadeTime-2)*2 + "s";
        }
        else if(fadeTime<2) {
            return  "0."+(fadeTime*4+2) + "s";
        }
        else return "1s";
    }

    /**
     * Set first color
     * @param color1 Hue value of color 1, 361~465 is for CCT, 466 is for black color
     */
    public void setColor1(int color1) {
        mAdvType = 2;
        int hueAdv = hueToAdvHue(color1);
        // Each hue is stored as 9 bits: the low 8 bits in bytes 3–6 and bit 8 in byte 2. Higher
        // bits of the converted value are dropped.
        mFeatureData[3] = (byte) (hueAdv&0xFF);
        // Moves bit 8 of the converted hue into bit 3 of byte 2. Example: 300 (0x12C) stores 0x2C
        // in byte 3, and 300>>>5 = 9, &0x8 = 8, sets bit 3.
        mFeatureData[2] = (byte) (((int)(hueAdv>>>5)&0x8) | (mFeatureData[2] & 0xF7));
    }

    /**
     *
     * @return Hue value of color 1, 361~465 is for CCT which means 2800K~8000K in temperature.
     */
    public int getColor1() {
        // Rebuilds the 9-bit value. With the example above, (0x8<<5) = 256 plus 0x2C = 44 gives
        // 300.
        int hueAdv = (((mFeatureData[2] & 0x8)<<5) +((int)(mFeatureData[3]&0xFF)));
        return advHueToHue(hueAdv);
    }

    /**
     * Set second color
     * @param color2 Hue value of color 2, 361~465 is for CCT, 466 is for black color
     */
    public void setColor2(int color2) {
        mAdvType = 2;
        int hueAdv = hueToAdvHue(color2);
        mFeatureData[4] = (byte) (hueAdv&0xFF);
        mFeatureData[2] = (byte) (((int)(hueAdv>>>6)&0x4) | (mFeatureData[2] & 0xFB));
    }

    /**
     *
     * @return Hue value of color 2
     */
    public int getColor2() {
        int hueAdv = (((mFeatureData[2] & 0x4)<<6) +((int)(mFeatureData[4]&0xFF)));
        return advHueToHue(hueAdv);
    }

    /**
     * Set third color
     * @param color3 Hue value of color 3, 361~465 is for CCT, 466 is for black color
     */
    public void setColor3(int color3) {
        mAdvType = 2;
        int hueAdv = hueToAdvHue(color3);
        mFeatureData[5] = (byte) (hueAdv&0xFF);
        mFeatureData[2] = (byte) (((int)(hueAdv>>>7)&0x2) | (mFeatureData[2] & 0xFD));
    }

    public int getColor3() {
        int hueAdv = (((mFeatureData[2] & 0x2)<<7) +((int)(mFeatureData[5]&0xFF)));
        return advHueToHue(hueAdv);
    }

    /**
     * Set fourth color
     * @param color4 Hue value of color 4, 361~465 is for CCT, 466 is for black color
     */
    public void setColor4(int color4) {
        mAdvType = 2;
        int hueAdv = hueToAdvHue(color4);
        mFeatureData[6] = (byte) (hueAdv&0xFF);
        mFeatureData[2] = (byte) (((int)(hueAdv>>>8)&0x1) | (mFeatureData[2] & 0xFE));
    }

    public int getColor4() {
        int hueAdv = (((mFeatureData[2] & 0x1)<<8) +((int)(mFeatureData[6]&0xFF)));
        return advHueToHue(hueAdv);
    }

    /**
     *
     * @param percentage Percentage of fading color to the whole, range: [0, 100]
     */
    public void setFadePercentage(int percentage) {
        mAdvType = 2;
        // Stores the full low byte, but the getter masks with 0x7F, so only values 0–127 read back
        // unchanged.
        mFeatureData[7] = (byte) (percentage&0xFF);
    }

    /**
     *
     * @return percentage of fading color to the whole, range: [0, 100]
     */
    public int getFadePercentage() {
        return (mFeatureData[7] & 0x7F);
    }

    /**
     * Set powers 2: [0-100]
     */
    public void setPower2(int power) {
        mAdvType = 0x0F;
        // Power 2 is split across two bytes: the low nibble goes to byte 8 and the high nibble to
        // byte 11. Example: 100 = 0x64 puts 4 in byte 8 and 0x60 in byte 11, and the getter adds 4
        // + 96 = 100.
        mFeatureData[8] = (byte)((power&0x0F) | (mFeatureData[8]&0xF0));
        mFeatureData[11] = (byte)((power&0xF0) | (0x0F&mFeatureData[11]));
    }

    public int getPower2() {
        return (int)((mFeatureData[8]&0xF) + (mFeatureData[11]&0xF0));
    }

    /**
     * Set powers 3: [0-100]
     */
    public void setPower3(int power) {
        mAdvType = 0x0F;
        mFeatureData[9] = (byte)(power &0xFF);
    }

    public int getPower3() {
        // The byte is returned signed, which reads back unchanged for the documented 0–100 range.
        return (int)(mFeatureData[9]);
    }

    /**
     * Set powers 4: [0-100]
     */
    public void setPower4(int power) {
        mAdvType = 0x0F;
        mFeatureData[10] = (byte)(power &0xFF);
    }

    public int getPower4() {
        return (int)(mFeatureData[10]);
    }

    /**
     * Set total led number for this feature
     * @param length Range: [0-15]
     */
    @Override
    public void setTotalLength(int length) {
        mAdvType = 0x0F;
        if (length < 0 || length > 15) return;
        // Total length shares byte 11 with the high nibble of power 2, so only the low nibble is
        // replaced. mAdvType changes before the range check.
        mFeatureData[11] = (byte) ((length&0xF) | (mFeatureData[11] & 0xF0));
    }

    /**
     * @return Total LED number of this feature
     */
    @Override
    public int getTotalLength() {
        return mFeatureData[11] & 0x0F;
    }

    public void setSat1(int sat1) {
        mAdvType = 0x0F;
        // Saturations are stored as raw 4-bit values in tenths, while the getters multiply by 10.
        // setSat1(10) therefore reads back as 100.
        mFeatureData[12] = (byte)( (sat1<<4 & 0xF0) |(mFeatureData[12]&0x0F) );
    }

    public int getSat1() {
        // times 10: change range from [0-10] to [0-100].
        return ((int)((mFeatureData[12]&0xF0)>>>4))*10;
    }

    public void setSat2(int sat2) {
        mAdvType = 0x0F;
        mFeatureData[12] = (byte)( (sat2&0x0F) |(mFeatureData[12]&0xF0) );
    }

    public int getSat2() {
        // times 10: change range from [0-10] to [0-100].
        return ((int)((mFeatureData[12]&0x0F)))*10;
    }

    /**
     * Value of Additional Effect Type
     * @param type additional effect type to be set, AdditionalEffectType
     */
    @Override
    public void setAdditionalEfxType(AdditionalEffectType type) {
        mAdvType = 0x0F;
        // The effect type ordinal takes bits 7–6 of byte 13, so the on flag in bit 4 and para 2 in
        // the low nibble are preserved.
        mFeatureData[13] = (byte) (mFeatureData[13] & 0x3F  | type.ordinal() << 6);
    }

    @Override
    public AdditionalEffectType getAdditionalEfxType() {
        return AdditionalEffectType.values()[((mFeatureData[13] & 0xC0) >>> 6)];
    }

    @Override
    public boolean isOn() {
        // Bit 4 of byte 13 is the on flag, and setOn and setOff change only that bit.
        return ((int)((mFeatureData[13] & 0x10)>>>4)) == 1;
    }

    @Override
    public void setOn() {
        mAdvType = 0x0F;
        mFeatureData[13] = (byte) ((mFeatureData[13]&0xEF) | 0x10);
    }

    @Override
    public void setOff() {
        mAdvType = 0x0F;
        mFeatureData[13] = (byte) (mFeatureData[13] & 0xEF);
    }

    /**
     * Notes:
     * 1. ADV PARA2
     * 2. value is effected by setAdditionalEfxType() API. So DO SetAdditionalEfxType before setAdditionalEfxPara2
     * Range: [0-8]; 5 is advertised as 10.
     */
    @Override
    public void setAdditionalEfxPara2(int para2) {
        mAdvType = 0x0F;
        // The conversion runs before the checks, but its result is written only when the type is
        // FLASH and the raw para2 is within 0–8. Otherwise byte 13 is left as it was, though
        // mAdvType still becomes 0x0F.
        int advPara2 = para2ToAdvPara2(para2);

        // Only set when additional effect is FLASH and para2 is in range
        if (getAdditionalEfxType() == AdditionalEffectType.FLASH) {
            if (para2 >= 0 && para2 <= 8) {
                // The high nibble of byte 13, which holds the effect type and the on flag, is
                // kept, and the converted value fills the low nibble.
                mFeatureData[13] = (byte) (advPara2 | (mFeatureData[13] & 0xF0));
            }
        }
    }

    @Override
    public int getAdditionalEfxPara2() {
        return AdvPara2ToPara2(mFeatureData[13] & 0x0F);
    }

    /**
     * Notes:
     * 1. value of additional effect parameter 1
     * 2. value is effected by setAdditionalEfxType() API. So DO SetAdditionalEfxType before setAdditionalEfxPara1
     * @param value Range: NONE[0-15], FLASH[0-8], RANDOM_FLASH[0-3], PULSE[0-10]
     */
    @Override
    public void setAdditionalEfxPara1(int value) {
        mAdvType = 0x0F;

        int maxValue;
        // The limit depends on the type already stored. Example: with FLASH, 9 exceeds the limit
        // of 8 and is silently dropped.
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
            mFeatureData[14] = (byte) ((value<<4 & 0xF0)  | (mFeatureData[14] & 0x0F));
        }
    }

    @Override
    public int getAdditionalEfxPara1() {
        return (mFeatureData[14] & 0xF0)>>>4 ;
    }

    public void setSat3(int sat3) {
        mAdvType = 0x0F;
        mFeatureData[14] = (byte)( (sat3&0x0F) |(mFeatureData[14]&0xF0) );
    }

    public int getSat3() {
        // times 10: change range from [0-10] to [0-100].
        return ((int)((mFeatureData[14]&0x0F)))*10;
    }

    public void setSat4(int sat4) {
        mAdvType = 0x0F;
        mFeatureData[15] = (byte)( (sat4<<4&0xF0) |(mFeatureData[15]&0x0F) );
    }

    public int getSat4() {
        // times 10: change range from [0-10] to [0-100].
        return ((int)((mFeatureData[15]&0xF0)>>>4))*10;
    }


    /**
     * Index 0–3 maps to colors 1–4. Any other index throws InvalidParameterException.
     */
    public void setColor(int index, int hue) {
        switch (index)
        {
            case 0:
                setColor1(hue);
                break;
            case 1:
                setColor2(hue);
                break;
            case 2:
                setColor3(hue);
                break;
            case 3:
                setColor4(hue);
                break;
            default:
                throw new InvalidParameterException("Invalid color index. index: " + index);
        }
    }

    public int getColor(int index) {
        switch (index)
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
                throw new InvalidParameterException("Invalid color index. index: " + index);
        }
    }

    /**
     * Index 0 writes the first half, but indexes 1–3 write the second half, so the index chosen
     * also decides which payload is sent.
     */
    public void setPower(int index, int power) {
        switch (index) {
            case 0:
                setPower1(power);
                break;
            case 1:
                setPower2(power);
                break;
            case 2:
                setPower3(power);
                break;
            case 3:
                setPower4(power);
                break;
            default:
                throw new InvalidParameterException("Invalid color index. index: " + index);
        }
    }

    public int getPower(int index) {
        switch (index) {
            case 0:
                return getPower1();
            case 1:
                return getPower2();
            case 2:
                return getPower3();
            case 3:
                return getPower4();
            default:
                throw new InvalidParameterException("Invalid color index. index: " + index);
        }
    }

    /**
     * The value goes straight to the numbered setter, so it uses the stored 0–10 scale, while
     * getSatOrGM returns 0–100.
     */
    public void setSatOrGM(int index, int satOrGM) {
        switch (index) {
            case 0:
                setSat1(satOrGM);
                break;
            case 1:
                setSat2(satOrGM);
                break;
            case 2:
                setSat3(satOrGM);
                break;
            case 3:
                setSat4(satOrGM);
                break;
            default:
                throw new InvalidParameterException("Invalid color index. index: " + index);
        }
    }

    public int getSatOrGM(int index) {
        switch (index) {
            case 0:
                return getSat1();
            case 1:
                return getSat2();
            case 2:
                return getSat3();
            case 3:
                return getSat4();
            default:
                throw new InvalidParameterException("Invalid color index. index: " + index);
        }
    }

    public boolean isHSI(int index) {
        int hue = getColor(index);
        // The three checks split the hue space: 0–360 is HSI, 361–465 is CCT, and 467 is the N/A
        // value. 466 matches none of them.
        return (hue >= 0 && hue <=360);
    }

    public boolean isCCT(int index) {
        int hue = getColor(index);
        return (hue>=361 && hue<=465);
    }

    public boolean isNA(int index) {
        int hue = getColor(index);
        return hue==467;
    }

    public String getColorValueString(int index) {
        int hue = getColor(index);
        if (hue<=360) {
            return hue+ "°";
        }
        else if (hue<=465) {
            // Each CCT step is 50K from 2800K. Example: hue 401 gives 2800 + 50*40 = "4800K". 466
            // prints "Black", and anything above prints "N/A".
            return 2800+50*(hue-361) + "K";
        }
        else if (hue==466) {
            return "Black";
        }
        else return "N/A";
    }

    public String getSatGMValueString(int index) {
        int sat = getSatOrGM(index);
        if (isCCT(index)) {
            // For a CCT color, the 0–100 saturation maps linearly to −1.00…1.00. Example: 30 gives
            // (60−100)/100 = "-0.40". DecimalFormat uses the default locale's decimal separator.
            return new DecimalFormat("0.00").format((sat * 2 - 100) / 100f);
        }
        return  sat + "%";
    }

    @Override
    public String getFullStringWithLabel() {
        return null;
    }
}
