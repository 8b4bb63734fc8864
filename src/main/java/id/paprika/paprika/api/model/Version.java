package id.paprika.paprika.api.model;

/**
 * The newest version of the app; the app offers an update when its own version code is lower.
 */
public class Version {
    private int versionCode;

    public int getVersionCode() {
        return versionCode;
    }
}
