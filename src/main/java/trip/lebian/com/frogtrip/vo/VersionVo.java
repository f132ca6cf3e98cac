/*
 * Wraps a VersionInfo under the property version, so reading the version string takes
 * getVersion().getVersion(). It reads null until set.
 */
package trip.lebian.com.frogtrip.vo;

public class VersionVo {
    private VersionInfo version;

    public VersionInfo getVersion() {
        return version;
    }

    public void setVersion(VersionInfo version) {
        this.version = version;
    }
}
