/*
 * Process-wide mutable state held in static fields: image selection lists, an upload-in-progress
 * flag and result-code constants. Every screen sees the same lists, so one screen's changes affect
 * the others.
 */
package trip.lebian.com.frogtrip;

import java.util.ArrayList;

import trip.lebian.com.frogtrip.model.ImageItem;

public class AppData {

    public final static int RESULT_CODE_FIRST = 0xff;
    public final static int RESULT_CODE_SECOND = 0xfe;
    public final static int RESULT_CODE_THIRD = 0xfd;


    public static ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();

    public static ArrayList<String> imagePaths = new ArrayList<>();
    public static ArrayList<String> thumbnailPaths = new ArrayList<>();
    public static ArrayList<String> selectedPaths = new ArrayList<>();


    public static boolean uploading = false;
}
