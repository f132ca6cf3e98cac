package trip.lebian.com.frogtrip.model;

/**
 * One image on the device for the album pickers: its file path, the album (bucket) it is in, and
 * whether it is selected.
 */
public class ImageItem {
    private String path;
    private String bucketName;
    private boolean check;

    public ImageItem() {
    }

    public ImageItem(String path, String bucketName) {
        this.path = path;
        this.bucketName = bucketName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
