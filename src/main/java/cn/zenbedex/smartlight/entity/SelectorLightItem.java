/*
 * Pairs a light number with its label. The toolbar reads the label through getName and the wheel
 * through toString, so both show the same text.
 */
package cn.zenbedex.smartlight.entity;

/**
 * One entry of the light picker: the light number (0 = all lights) and the label shown for it.
 */
public class SelectorLightItem {

    private final int id;
    private final String name;

    public SelectorLightItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * A wheel shows its items by their text, so the label is the text.
     */
    @Override
    public String toString() {
        return name;
    }
}
