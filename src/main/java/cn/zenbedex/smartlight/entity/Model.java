/*
 * Holds a model's display name and drawable resource id; both are set once in the constructor and
 * read through getters.
 */
package cn.zenbedex.smartlight.entity;

public class Model {
    private String mName;

    /**
     * 图片资源,是一个int类型的id
     */
    private int mImgResId;

    private Feature.Type[] mSupportedFeature;

    public Model(String name, int imgId) {
        this.mName = name;
        mImgResId = imgId;
    }

    public String getName() {
        return mName;
    }

    public int getImageResourceId() {
        return mImgResId;
    }

}
