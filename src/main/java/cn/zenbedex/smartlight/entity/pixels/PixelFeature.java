/*
 * Base class for pixel lighting effects: it holds the packed bytes in the inherited mFeatureData
 * and declares the accessors each effect implements over them. It marks its type as PIXEL through
 * setBroadcastType and reads the adv number from the upper nibble of byte 0. It also supplies
 * helpers the subclasses share: togglePlay, built on their on/off methods; a copy of another
 * feature's bytes; and paired hue and para2 conversions applied when writing and reading.
 */
package cn.zenbedex.smartlight.entity.pixels;

import cn.zenbedex.smartlight.broadcast.Broadcast;
import cn.zenbedex.smartlight.entity.Feature;

import java.security.InvalidParameterException;

public abstract class PixelFeature extends Feature {

    public static final int RIGHT_CLOCKWISE = 0;
    public static final int LEFT_ANTICLOCKWISE = 1;
    private int mRecordedPower = 100;

    protected PixelFeature() { }

    protected PixelFeature(byte... featureData) {
        super(featureData);
        // The superclass constructor receives the array before this check runs; if the check
        // passes, the same array object is kept as storage.
        if (featureData == null || featureData.length < 2) {
            throw new InvalidParameterException("pixel mode must contain 2 parameters or above.");
        }
        this.mFeatureData = featureData;
    }

    protected PixelFeature(int... featureData) {

        super(featureData);
        // Only null is rejected here; each int becomes one byte through intToHex, in order.
        if (featureData == null)
           throw new InvalidParameterException("pixel mode must contain 2 parameters or above.");

       mFeatureData = new byte[featureData.length];
       int i = 0;
       for (int element: featureData) {
           this.mFeatureData[i++] = intToHex(element);
       }
   }


   public int getPixelAdvNum() {
        // Returns 0 unless the type is PIXEL, so subclass checks against an adv number of 1 fail
        // until the type is set.
        if (this.mType == Type.PIXEL) {
            return (this.mFeatureData[0] & 0xf0) >>> 4;
        }
        return 0;
   }

    public int getPixelTypeNum() {
        return getPixelAdvNum();
    }

    abstract public int getNameResourceId();

    abstract public int getIconResourceId();


   public byte[] getBytes() {
       // Returns the live array, so writing to it changes this feature.
       return mFeatureData;
   }

    public void togglePlay() {
        // Relies on the subclass's isOn, setOn and setOff; in the subclasses shown these read and
        // flip bit 2 of byte 6.
        if (!isOn()) {
            setOn();
        } else {
            setOff();
        }
    }


   abstract public void setOn();
   abstract public void setOff();
   abstract public boolean isOn();

   abstract public void setAdditionalEfxType(AdditionalEffectType type);
   abstract public void setTotalLength(int length);
   abstract public AdditionalEffectType getAdditionalEfxType();

   abstract public int getTotalLength();
   abstract public void setAdditionalEfxPara1(int para1);
   abstract public int  getAdditionalEfxPara1();
   abstract public void setAdditionalEfxPara2(int para2);
   abstract public int getAdditionalEfxPara2();

    public boolean zeroCheck(byte b) {
        return b == Broadcast.ZERO;
    }


    @Override
    public void setBroadcastType() {
       this.mType = Type.PIXEL;
    }

    public void copy(Object object) {
        // Null or non-PixelFeature arguments leave this feature unchanged; otherwise the bytes go
        // into a new array, so the two features do not share storage.
        if (!(object instanceof PixelFeature)) {
            return;
        }
        PixelFeature feature = (PixelFeature) object;
        this.mFeatureData = new byte[feature.mFeatureData.length];
        System.arraycopy(feature.mFeatureData, 0, mFeatureData, 0, feature.mFeatureData.length);
    }

    enum AdditionalEffectType {
        NONE,
        FLASH,
        RANDOM_FLASH,
        PULSE,
    }

    protected int hueToAdvHue(int hue) {
        // Hues outside 0-468 become 466, and 213 is stored as 468. advHueToHue turns 468 back into
        // 213, so 213 round-trips, but an input of 468 also reads back as 213.
        if (hue > 468 || hue < 0) {
            hue = 466;
        }
        if (hue == 213)
            return 468;
        return hue;
    }

    protected int advHueToHue(int advHue) {
        if (advHue > 468 || advHue < 0) {
            advHue = 466;
        }
        if (advHue == 468)
            return 213;
        return advHue;
    }


    // para2 value 5 is stored as 10 in the feature data.
    protected int para2ToAdvPara2(int para2) {
        return para2 == 5 ? 10 : para2;
    }

    // Stored value 10 maps back to para2 value 5.
    protected int AdvPara2ToPara2(int advPara2) {
        return advPara2 == 10 ? 5 : advPara2;
    }

}
