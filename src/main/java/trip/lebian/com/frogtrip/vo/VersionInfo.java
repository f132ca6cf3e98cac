/*
 * Holds version, downloadUrl and comments as strings and forceUpdate as an int, each stored and
 * returned as given. forceUpdate is a number, not a boolean, and reads 0 until set.
 */
package trip.lebian.com.frogtrip.vo;

public class VersionInfo {
    private String version;
    private String downloadUrl;
    private String comments;
    private int forceUpdate;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
