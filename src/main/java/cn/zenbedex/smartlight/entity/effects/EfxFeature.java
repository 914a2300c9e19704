/*
 * Wraps an effect's five data bytes: power, effect number, centre value, right value and an on/off
 * flag, in that order. Getters decode each byte with Util.byteToIntDecimal, report a decoded
 * Broadcast.ZERO as 0, and return 0 or false unless the type is EFX; setters encode each value
 * with intToHex. Validation and display strings come from the EffectType that EffectFactory holds
 * for the stored effect number.
 */
package cn.zenbedex.smartlight.entity.effects;

import android.content.Context;

import cn.zenbedex.smartlight.broadcast.Broadcast;
import cn.zenbedex.smartlight.entity.Feature;
import cn.zenbedex.smartlight.util.Util;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;

public class EfxFeature extends Feature {

    /**
     * Replaces whatever the super constructor stored with the five values, each passed through
     * intToHex; any other count of values throws InvalidParameterException.
     */
    public EfxFeature(int ... featureDatas) {
        super(featureDatas);

        if(featureDatas == null || (featureDatas.length != 5)) {
            throw new InvalidParameterException("EFX mode must contain 5 parameters.");
        }

        mFeatureData = new byte[featureDatas.length];

        int i = 0;
        for(int fd: featureDatas) {
            mFeatureData[i++] = intToHex(fd);
        }
    }

    /**
     * Keeps the caller's array itself, so later setters write into that array.
     */
    public EfxFeature(byte... datas) {
        super(datas);

        if(datas == null || (datas.length != 5))
            throw new InvalidParameterException("CCT mode must contain 5 parameters.");

        mFeatureData = datas;
    }

    /**
     * Sets the EFX type directly here and unboxes the five values into a new byte array.
     */
    public EfxFeature(Byte ... datas) {
        super();
        mType = Feature.Type.EFX;

        if(datas == null || (datas.length != 5))
            throw new InvalidParameterException("CCT mode must contain 5 parameters.");

        mFeatureData = Util.BytesTobytes(datas);
    }

    public int getPower() {
        if(mType == Type.EFX) {
            int returnValue = Util.byteToIntDecimal(mFeatureData[0]);
            if(returnValue == Broadcast.ZERO)
                return 0;
            else
                return returnValue;

        } else {
            return 0;
        }
    }
    public void setPower(int val) {
        mFeatureData[0] = intToHex(val);
    }
    public int getEfxNum() {
        if(mType == Type.EFX) {
            int returnValue = Util.byteToIntDecimal(mFeatureData[1]);
            if(returnValue == Broadcast.ZERO) {
                return 0;
            } else {
                return returnValue;
            }
        } else {
            return 0;
        }
    }

    public void setEfxNum(int val) {
        mFeatureData[1] = intToHex(val);
    }

    public int getCentValue() {
        if(mType == Type.EFX) {
            int returnValue = Util.byteToIntDecimal(mFeatureData[2]);
            if (returnValue == Broadcast.ZERO) {
                return 0;
            } else {
                return returnValue;
            }
        } else {
            return 0;
        }
    }

    public void setCentValue(int val) {
        mFeatureData[2] = intToHex(val);
    }

    public int getRightValue() {
        if(mType == Type.EFX) {
            int returnValue = Util.byteToIntDecimal(mFeatureData[3]);
            if(returnValue == Broadcast.ZERO) {
                return 0;
            } else {
                return returnValue;
            }
        } else {
            return 0;
        }
    }

    public void setRightValue(int val) {
        mFeatureData[3] = intToHex(val);
    }

    /**
     * Both a decoded Broadcast.ZERO and OFF count as off; every other value counts as on.
     */
    public boolean isOn() {
        if(mType == Type.EFX) {
            int returnValue = Util.byteToIntDecimal(mFeatureData[4]);
            if(returnValue == Broadcast.ZERO ||
                    returnValue == OFF) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Only a flag equal to OFF turns on; any other value, ON included, turns off.
     */
    public void togglePlay() {
        if(intToHex(mFeatureData[4]) == OFF) {
            mFeatureData[4] = intToHex(ON);
        } else {
            mFeatureData[4] = intToHex(OFF);
        }
    }

    public void setOff() {
        mFeatureData[4] = intToHex(OFF);
    }

    public void setOn() {
        mFeatureData[4] = intToHex(ON);
    }

    public static final int OFF = 0x00;
    public static final int ON = 0x01;

    @Override
    public String getFullStringWithLabel() {
        return  "Effext: "+getEfxNum()+"\n"+
                "Power: "+getPower()+"%"+"\n"+
                "Mid: "+getCentValue()+"\n"+
                "Right: "+getRightValue();
    }

    @Override
    public void setBroadcastType() {
        mType = Type.EFX;
    }

    /**
     * Returns false for an effect number outside 0 to 9 or a parameter outside its range: STROBE
     * with centre 104 and right 5 passes, while centre 105 fails.
     */
    public boolean isValid() {
        EffectType et = EffectFactory.getEffectType(getEfxNum());
        return et != null &&
                et.isValidEffect(getCentValue(),
                        getRightValue());

    }

    public EffectType getEffectType() {
        return EffectFactory.getEffectType(getEfxNum());
    }

    /**
     * Needs a known effect number, since getEffectType returns null otherwise, and a centre value
     * in range when the effect has named items. Without names, strobe, pulsing and explosion show
     * 2800K plus 50K per step, so 104 gives 8000K.
     */
    public String getCentValueString(Context context)
    {
        Integer centNameResId = getEffectType().getCentItemNameResIdAtValue(getCentValue());

        if(centNameResId == -1)
        {
            switch(getEfxNum())
            {
                case EffectFactory.STROBE:
                case EffectFactory.PULSING:
                case EffectFactory.EXPLOSION:
                    return (2800 + (getCentValue() * 50)) + "K";
                default:
                    return "" + getCentValue();
            }
        }
        else {
            return context.getString(centNameResId);
        }
    }

    /**
     * Pulsing and explosion count right values in half seconds, so 3 shows as 1.5s.
     */
    public String getRightValueString(Context context)
    {
        Integer rightNameResId = getEffectType().getRightItemNameResIdAtValue(getRightValue());

        if(rightNameResId == -1)
        {
            switch(getEfxNum())
            {
                case EffectFactory.PULSING:
                case EffectFactory.EXPLOSION:
                    return new DecimalFormat("#0.0").format(0.5 * getRightValue()) + "s";
                default:
                    return "" + getRightValue();
            }
        }
        else {
            return context.getString(rightNameResId);
        }
    }

    /**
     * Copies only the data bytes into a new array, so later changes to either object do not affect
     * the other; the type is not copied, and an argument that is not an EfxFeature changes
     * nothing.
     */
    public void copy(Object featureF) {
        if(featureF instanceof EfxFeature) {
            EfxFeature temp = (EfxFeature) featureF;

            mFeatureData = new byte[temp.mFeatureData.length];
            System.arraycopy(temp.mFeatureData, 0,mFeatureData,
                    0, temp.mFeatureData.length);
        }
    }
}
