/*
 * Builds and caches, on first request, a catalogue of ten light effects. Each effect gets one
 * EffectType holding its name, two parameter labels, their ranges and its icon, and one default
 * EfxFeature. Both lists are filled in the order of the effect constants, so an effect number
 * doubles as a list index. Callers receive the cached lists themselves, so a change to a returned
 * list or to one of its elements is seen by every later caller.
 */
package cn.zenbedex.smartlight.entity.effects;

import cn.zenbedex.smartlight.R;

import java.util.ArrayList;
import java.util.Arrays;

public class EffectFactory {

    public static final int COLOR_CHASING = 0;
    public static final int LIGHTNING = 1;
    public static final int COP_CAR = 2;
    public static final int PAPARAZZI = 3;
    public static final int STROBE = 4;
    public static final int FIREWORKS = 5;
    public static final int PULSING = 6;
    public static final int EXPLOSION = 7;
    public static final int TELEVISION = 8;
    public static final int FIRE = 9;
    /**
     * Must equal the length of every array in initializeEffectTypes and the number of defaults,
     * since getEffectType bounds its lookup by it.
     */
    public static final int NUMBER_OF_EFFECT = 10;


    private static ArrayList<EffectType> effectTypes =
            new ArrayList<EffectType>();

    private static ArrayList<EfxFeature> defaultEffects =
            new ArrayList<EfxFeature>();

    private EffectFactory() { }

    /**
     * The list is filled only while it is empty, so only the first call pays for building it.
     */
    public static ArrayList<EffectType> getEffectTypeList() {
        if(effectTypes.isEmpty()) {
            initializeEffectTypes();
        }
        return effectTypes;
    }

    public static ArrayList<EfxFeature> getDefaultEffectList() {
        if(defaultEffects.isEmpty()) {
            initDefaultEffectList();
        }
        return defaultEffects;
    }


    /**
     * The arrays are parallel and indexed by effect constant; an entry inserted or moved in one
     * must be inserted or moved in all, or a type gets another effect's labels or ranges.
     */
    private static void initializeEffectTypes() {
        int[] cent_para = {
                R.string.color_chasing_para1,
                R.string.lightning_para1,
                R.string.cop_car_para1,
                R.string.paparazzi_para1,
                R.string.strobe_para1,
                R.string.fireworks_para1,
                R.string.pulsing_para1,
                R.string.explosion_para1,
                R.string.tv_para1,
                R.string.fire_para1
        };

        int[] right_para = {
                R.string.color_chasing_para2,
                R.string.lightning_para2,
                R.string.cop_car_para2,
                R.string.paparazzi_para2,
                R.string.strobe_para2,
                R.string.fireworks_para2,
                R.string.pulsing_para2,
                R.string.explosion_para2,
                R.string.tv_para2,
                R.string.fire_para2,
        };

        int[] iconResIds = {
                R.drawable.color_chasing,
                R.drawable.lightning,
                R.drawable.copcar,
                R.drawable.flash,
                R.drawable.strobe,
                R.drawable.fireworks,
                R.drawable.pulse,
                R.drawable.explode,
                R.drawable.tv,
                R.drawable.fire
        };

        // The ranges are inclusive, as EffectType checks them; for example, STROBE accepts centre
        // values 0 to 104 and right values 1 to 10.
        int[] cent_range_min = {
                3,1,1,1,0,1,0,0,1,1
        };

        int[] cent_range_max = {
                10,3,3,2,104,3,104,104,3,3
        };

        int[] right_range_min = {
                1,1,1,1,1,1,1,1,1,1
        };

        int[] right_range_max = {
                10,10,3,10,10,10,8,8,10,10
        };

        int[] nameIds = {
                R.string.color_chasing,
                R.string.lightning,
                R.string.cop_car,
                R.string.paparazzi,
                R.string.strobe,
                R.string.fireworks,
                R.string.pulsing,
                R.string.explosion,
                R.string.tv,
                R.string.fire
        };

        for(int i = 0; i < cent_para.length; i++) {
            EffectType et = new EffectType(nameIds[i], cent_para[i], right_para[i],
                    cent_range_min[i], cent_range_max[i],
                    right_range_min[i], right_range_max[i],
                    iconResIds[i]);
            effectTypes.add(et);
        }

        // Named item lists are looked up by value minus the range minimum, so each needs exactly
        // max - min + 1 entries: COP_CAR's centre range of 1 to 3 needs these three, and value 2
        // picks the second.
        Integer []centParaRes = {
                R.string.cop_car_stl_1,
                R.string.cop_car_stl_2,
                R.string.cop_car_stl_3
        };

        effectTypes.get(EffectFactory.COP_CAR).setCentItemNameResIdList(new ArrayList<>(Arrays.asList(centParaRes)));



        Integer []rightParaRes = {
                R.string.cop_car_pttn_1,
                R.string.cop_car_pttn_2,
                R.string.cop_car_pttn_3
        };

        effectTypes.get(EffectFactory.COP_CAR).setRightItemNameResIdList(new ArrayList<>(Arrays.asList(rightParaRes)));

        Integer []centParaResLightning = {
                R.string.lightning_stl_1,
                R.string.lightning_stl_2,
                R.string.lightning_stl_3
        };

        effectTypes.get(EffectFactory.LIGHTNING).setCentItemNameResIdList(new ArrayList<>(Arrays.asList(centParaResLightning)));

        // Paparazzi's centre range is 1 to 2, which is why there are two names.
        Integer []centParaResParazzi = {
                R.string.paparazzi_stl_1,
                R.string.paparazzi_stl_2
        };

        effectTypes.get(EffectFactory.PAPARAZZI).setCentItemNameResIdList(new ArrayList<>(Arrays.asList(centParaResParazzi)));

        Integer []centParaResFireworks = {
                R.string.fireworks_stl_1,
                R.string.fireworks_stl_2,
                R.string.fireworks_stl_3
        };

        effectTypes.get(EffectFactory.FIREWORKS).setCentItemNameResIdList(new ArrayList<>(Arrays.asList(centParaResFireworks)));
        Integer []centParaResTelevision = {
                R.string.tv_stl_1,
                R.string.tv_stl_2,
                R.string.tv_stl_3
        };

        effectTypes.get(EffectFactory.TELEVISION).setCentItemNameResIdList(new ArrayList<>(Arrays.asList(centParaResTelevision)));

        Integer []centParaResFire = {
                R.string.fire_stl_1,
                R.string.fire_stl_2,
                R.string.fire_stl_3
        };

        effectTypes.get(EffectFactory.FIRE).setCentItemNameResIdList(new ArrayList<>(Arrays.asList(centParaResFire)));
    }

    /**
     * Each default holds power 100, the effect number, a centre value, a right value and OFF, in
     * that byte order. Every centre and right value lies inside the range set above, so every
     * default passes isValid. The int varargs constructor is chosen because the other arguments
     * are ints.
     */
    private static void initDefaultEffectList() {

        byte power = 100;

        defaultEffects.add(new EfxFeature(power, COLOR_CHASING, 7, 5, EfxFeature.OFF));

        defaultEffects.add(new EfxFeature(power, LIGHTNING, 1, 5, EfxFeature.OFF));

        defaultEffects.add(new EfxFeature(power, COP_CAR, 1, 2, EfxFeature.OFF));

        defaultEffects.add(new EfxFeature(power, PAPARAZZI, 1, 5, EfxFeature.OFF));

        defaultEffects.add(new EfxFeature(power, STROBE, 104, 5, EfxFeature.OFF));

        defaultEffects.add(new EfxFeature(power, FIREWORKS, 1, 5, EfxFeature.OFF));

        defaultEffects.add(new EfxFeature(power, PULSING, 0, 2, EfxFeature.OFF));

        defaultEffects.add(new EfxFeature(power, EXPLOSION, 104, 2, EfxFeature.OFF));

        defaultEffects.add(new EfxFeature(power, TELEVISION, 3, 5, EfxFeature.OFF));

        defaultEffects.add(new EfxFeature(power, FIRE, 1, 5, EfxFeature.OFF));
    }

    public static EffectType getEffectType(int efxNum) {
        // A number outside 0 to NUMBER_OF_EFFECT - 1, such as one received from a device, has no
        // type.
        if (efxNum < 0 || efxNum >= NUMBER_OF_EFFECT) return null;
        return EffectFactory.getEffectTypeList().get(efxNum);
    }

    /**
     * Returns the shared default itself, so turning it on or changing a value alters the default
     * for later calls; an out-of-range number throws IndexOutOfBoundsException.
     */
    public static EfxFeature getDefaultEffect(int efxNum) {
        return EffectFactory.getDefaultEffectList().get(efxNum);
    }
}
