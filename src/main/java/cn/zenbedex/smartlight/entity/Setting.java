/*
 * Holds the user's display mode (standard, brief or no choice) together with the group and type
 * used in brief mode; the setters store any value without range checks.
 */
package cn.zenbedex.smartlight.entity;

public class Setting {

    public static final int MODE_NO_CHOICE = -1;
    public static final int MODE_STANDARD = 0;
    public static final int MODE_BRIEF = 1;

    private int mode;
    private int groupInBrief;
    private int typeInBrief;

    /**
     * Starts in brief mode with group 0 and type 1.
     */
    public Setting() {
        mode = MODE_BRIEF;
        groupInBrief = 0;
        typeInBrief = 1;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setGroupInBrief(int groupInBrief) {
        this.groupInBrief = groupInBrief;
    }

    public int getMode() {
        return mode;
    }

    public int getGroupInBrief() {
        return groupInBrief;
    }

    public void setTypeInBrief(int typeInBrief) {
        this.typeInBrief = typeInBrief;
    }

    public int getTypeInBrief() {
        return typeInBrief;
    }
}
