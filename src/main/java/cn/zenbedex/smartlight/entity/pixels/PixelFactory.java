/*
 * Builds and caches one shared list of default pixel effects, one instance per effect class,
 * filled on first request. getDefaultPixelEffect goes through getDefaultPixelFeatureList, so the
 * first call to either triggers construction. Later calls return the same list and the same
 * feature objects, so a change made by one caller is seen by the others.
 */
package cn.zenbedex.smartlight.entity.pixels;

import java.util.ArrayList;

public class PixelFactory {

    public static final int RAINBOW_ADV_NUM = 0;
    public static final int TRANSITION_ADV_NUM = 1;
    public static final int CYCLE_ADV_NUM_MAIN = 2;
    public static final int CYCLE_ADV_NUM_SETTING = 15;
    public static final int RUNNING_ADV_NUM_MAIN = 3;
    public static final int RUNNING_ADV_NUM_SETTING = 14;
    public static final int FLOW_ADV_NUM_MAIN = 4;
    public static final int FLOW_ADV_NUM_SETTING = 12;
    public static final int FLAME_ADV_NUM_MAIN = 5; // Adv_number for Flame effect main
    public static final int CCT_TRANS_ADV_NUM_MAIN = 6;// adv_num for cct transition effect main
    /**
     * Equals the number of features initDefaultPixelEffectList adds to the list.
     */
    public static final int MAX_PIXEL_NUM = 7;
    private static CctTransitionFeature cctEffect;

    private static ArrayList<PixelFeature> defaultEffects = new ArrayList<>();
    private static RainbowFeature rainbowEffect;

    private static CycleFeature cycleFeature;
    private static FlameFeature flameEffect;
    private static HueTransitionFeature hueTransitionFeature;
    private static FlowFeature flowFeature;
    private static RunningFeature runningEffect;


    private PixelFactory() {

    }

    public static ArrayList<PixelFeature> getDefaultPixelFeatureList() {
        // Emptiness is the only guard, so if a caller clears the returned list the next call
        // builds fresh instances.
        if (defaultEffects.isEmpty()) {
            initDefaultPixelEffectList();
        }

        return defaultEffects;
    }

    private static void initDefaultPixelEffectList() {
        rainbowEffect = new RainbowFeature();
        hueTransitionFeature = new HueTransitionFeature();
        cycleFeature = new CycleFeature();
        flowFeature = new FlowFeature();
        runningEffect = new RunningFeature();
        flameEffect = new FlameFeature();
        cctEffect = new CctTransitionFeature();
        // Insertion order fixes the indices 0-6, rainbow through CCT transition, matching
        // RAINBOW_ADV_NUM, TRANSITION_ADV_NUM and the *_ADV_NUM_MAIN constants.
        defaultEffects.add(rainbowEffect);
        defaultEffects.add(hueTransitionFeature);
        defaultEffects.add(cycleFeature);
        defaultEffects.add(runningEffect);
        defaultEffects.add(flowFeature);
        defaultEffects.add(flameEffect);
        defaultEffects.add(cctEffect);
    }

    public static PixelFeature getDefaultPixelEffect(int index) {
        // Indices outside 0-6 throw IndexOutOfBoundsException from ArrayList.get.
        return getDefaultPixelFeatureList().get(index);
    }

}
