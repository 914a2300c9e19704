/*
 * Parses a version string such as "v1.2.3" into integer parts and compares other version strings
 * with it part by part. The first character is dropped without being checked. Parts that are not
 * numbers throw NumberFormatException during parsing.
 */
package cn.zenbedex.smartlight.entity;

/**
 * 存储新版本信息，包括版本号、下载链接、版本介绍信息。
 */

public class NewVersionInfo {
    private String downloadUrl;
    private String info;
    private int[] verNumArray;

    public NewVersionInfo(String versionNumStr, String downloadUrl, String info) {
        this.downloadUrl = downloadUrl;
        this.info = info;

        String[] temp = versionNumStr.substring(1).split("\\.");
        verNumArray = new int[temp.length];
        for (int i = 0; i < temp.length; i++) {
            verNumArray[i] = Integer.valueOf(temp[i]);
        }
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
    public String getInfo() {
        return info;
    }
    public String getVersionStr() {
        StringBuilder sb = new StringBuilder("v");
        for (int i = 0; i < verNumArray.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(verNumArray[i]);
        }
        return sb.toString();
    }

    public boolean isLaterThan(String versionNumStr) {
        String[] array = versionNumStr.substring(1).split("\\.");
        // Compares from the left and stops at the first difference: stored 1.2.5 against "v1.3"
        // returns false at the second part. Equal parts all the way through give false, and an
        // argument with more parts than the stored version overruns verNumArray.
        for (int i = 0; i < array.length; i++) {
            int other = Integer.valueOf(array[i]);
            if (verNumArray[i] > other) {
                return true;
            }
            if (verNumArray[i] < other) {
                return false;
            }
        }
        return false;
    }

    public boolean isEqualTo(String versionNumStr) {
        String[] array = versionNumStr.substring(1).split("\\.");
        // Only the parts present in the argument are compared, so stored 1.2.5 against "v1.2"
        // returns true.
        for (int i = 0; i < array.length; i++) {
            if (verNumArray[i] != Integer.valueOf(array[i])) {
                return false;
            }
        }
        return true;
    }
}
