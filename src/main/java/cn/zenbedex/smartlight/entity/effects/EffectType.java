/*
 * Describes one effect: resource IDs for its name, its icon and its two parameter labels,
 * inclusive ranges for the centre and right parameters, and optional lists that name each
 * parameter value.
 */
package cn.zenbedex.smartlight.entity.effects;

import java.util.ArrayList;

public class EffectType {

    private ArrayList<Integer> centParaItemResIdList;
    private ArrayList<Integer> rightParaItemResIdList;
    private int nameResId;
    private int centParaResId;
    private int rightParaResId;
    private int cent_para_min;
    private int cent_para_max;
    private int iconResId;
    private int right_para_min;
    private int right_para_max;


    public EffectType(int name, int cpResId, int rpResId,
               int c_min, int c_max, int r_min, int r_max,
               int resId) {
        nameResId = name;
        centParaResId = cpResId; rightParaResId = rpResId;
        cent_para_min = c_min; cent_para_max = c_max;
        right_para_min = r_min; right_para_max = r_max;
        iconResId = resId;
    }



    /**
     * Both ends are inclusive, so for a range of 1 to 3 the values 1, 2 and 3 all pass.
     */
    public boolean isValidCenterParameter(int centPara) {
        return centPara >= cent_para_min &&
                centPara <= cent_para_max;
    }

    public boolean isValidRightParameter(int rightPara) {
        return rightPara >= right_para_min &&
                rightPara <= right_para_max;
    }

    public boolean isValidEffect(int centPara, int rightPara) {
        return isValidCenterParameter(centPara) &&
                isValidRightParameter(rightPara);
    }

    public int getNameResourceId() {
        return nameResId;
    }

    public int getIconResourceId() {
        return iconResId;
    }

    public int getCentParaResId() {
        return centParaResId;
    }

    public int getRightParaResId() {
        return rightParaResId;
    }

    public int getCentMin() {
        return cent_para_min;
    }

    public int getCentMax() {
        return cent_para_max;
    }

    public int getRightMin() {
        return right_para_min;
    }

    public int getRightMax() {
        return right_para_max;
    }

    public void setCentItemNameResIdList(ArrayList<Integer> centParaItemResIdList)
    {
        this.centParaItemResIdList = centParaItemResIdList;
    }

    public ArrayList<Integer> getCentItemNameResIdList()
    {
        return this.centParaItemResIdList;
    }

    /**
     * The index is the value minus the range minimum, so for a range of 1 to 3, value 3 reads
     * entry 2. Returns -1 when no list is set, which callers test for; a value outside the range
     * throws IndexOutOfBoundsException.
     */
    public Integer getCentItemNameResIdAtValue(int value)
    {
        if(centParaItemResIdList != null)
            return this.centParaItemResIdList.get(value - cent_para_min);
        else
            return -1;
    }

    public void setRightItemNameResIdList(ArrayList<Integer> rightParaItemResIdList)
    {
        this.rightParaItemResIdList = rightParaItemResIdList;
    }

    public ArrayList<Integer> getRightItemNameResIdList()
    {
        return this.rightParaItemResIdList;
    }

    /**
     * Same lookup as for the centre list, offset by the right minimum.
     */
    public Integer getRightItemNameResIdAtValue(int value)
    {
        if(rightParaItemResIdList != null)
            return this.rightParaItemResIdList.get(value - right_para_min);
        else
            return -1;
    }
}
