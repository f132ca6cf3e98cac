package trip.lebian.com.frogtrip.model;

import java.io.File;

/**
 * Outcome of compressing a picture: whether it worked and the file written.
 */
public class CompressImageResult {
    private boolean success;
    private File file;

    public CompressImageResult(boolean success, File file) {
        this.success = success;
        this.file = file;
    }

    public boolean isSuccess() {
        return success;
    }

    public File getFile() {
        return file;
    }
}
