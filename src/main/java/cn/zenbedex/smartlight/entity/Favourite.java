/*
 * Pairs a display name with a Feature holding light settings; the name can be changed later, but
 * the feature is fixed at construction.
 */
package cn.zenbedex.smartlight.entity;

/**
 * a named, customized lighting setting.
 */

public class Favourite {
    private String mName;

    private Feature mFeature;

    public Favourite(String name, Feature feature) {
        this.mName = name;
        this.mFeature = feature;
    }

    public String getName() {
        return mName;
    }

    public Feature getFeature() {
        return mFeature;
    }

    public void setName(String name) {
        this.mName = name;
    }
}
