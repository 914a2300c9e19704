/*
 * Holds a light's dimming state (power, plus one CCT per bi-colour range) and colour state (hue,
 * saturation, intensity) as plain ints. getCct and setCct pick the CCT field by comparing the
 * range argument with CctFeature.BI_COLOR_RANGE_3256, and any other value selects cct_2880. copy
 * pulls all six values from another instance, and reset restores the defaults.
 */
package cn.zenbedex.smartlight.entity;

/**
 *  a light which only operates power, cct, hue, sat and intensity of a light.
 */

public class BriefProduct {
    private int power;
    /**
     * cct_3256 holds the value for the 3200-5600K range and cct_2880 the value for the 2800-8000K
     * range; their defaults, 5600 and 8000, are the maxima that CctFeature reports for those
     * ranges.
     */
    private int cct_3256;
    private int cct_2880;
    private int hue;
    private int saturation;
    private int intensity;

    public BriefProduct() {
        power = 100;
        cct_3256 = 5600;
        cct_2880 = 8000;
        hue = 360;
        intensity = 100;
        saturation = 100;
    }

    public BriefProduct(int power, int cct) {
        this.power = power;
        // Only the upper bound is applied to the narrow range: 6500 stores 5600 in cct_3256 and
        // 6500 in cct_2880, while 3000 is stored unchanged in both.
        if (cct <= 5600) {
            this.cct_3256 = cct;
        } else {
            cct_3256 = 5600;
        }
        this.cct_2880 = cct;
        this.hue = 360;
        this.intensity = 100;
        this.saturation = 100;
    }

    /**
     * 以下是调光相关的方法：
     */

    public void setPower(int power) {
        this.power = power;
    }

    public void setCct_3256(int cct) {
        this.cct_3256 = cct;
    }

    public void setCct_2880(int cct) {
        this.cct_2880 = cct;
    }

    /**
     * Any range value other than BI_COLOR_RANGE_3256, including an out-of-range one such as 5,
     * reads cct_2880.
     */
    public int getCct(int selectedBiColorTempRange) {
        if (selectedBiColorTempRange == CctFeature.BI_COLOR_RANGE_3256) {
            return cct_3256;
        } else {
            return cct_2880;
        }
    }

    public void setCct(int cct, int selectedBiColorTempRange) {
        if (selectedBiColorTempRange == CctFeature.BI_COLOR_RANGE_3256) {
            cct_3256 = cct;
        } else {
            cct_2880 = cct;
        }
    }

    public int getPower() {
        return power;
    } // in percentage

    public int getCct_3256() {
        return cct_3256;
    } // in kelvin

    public int getCct_2880() {
        return cct_2880;
    } // in kelvin

    /**
     * 以下是调色相关的方法：
     */

    /**
     * 在色轮上的数值，0度至360度
     */

    public int getHue() {
        return hue;
    }

    /**
     * 0到100 (缺省值100)
     */

    public int getSaturation() {
        return saturation;
    }

    /**
     * 0到100 (缺省值100)
     */

    public int getIntensity() {
        return intensity;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public void setSaturation(int sat) {
        this.saturation = sat;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void copy(BriefProduct product) {
        setCct_3256(product.getCct_3256());
        setCct_2880(product.getCct_2880());
        setPower(product.getPower());
        setHue(product.getHue());
        setSaturation(product.getSaturation());
        setIntensity(product.getIntensity());
    }

    /**
     * Uses the same values as the no-argument constructor, so both places must be changed
     * together.
     */
    public void reset() {
        power = 100;
        cct_3256 = 5600;
        cct_2880 = 8000;
        hue = 360;
        intensity = 100;
        saturation = 100;
    }
}
