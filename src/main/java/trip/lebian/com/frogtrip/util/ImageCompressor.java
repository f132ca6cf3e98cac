/*
 * Scales a bitmap down when needed, writes it to a new file in the app cache, and reports success
 * together with that file.
 */
package trip.lebian.com.frogtrip.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import trip.lebian.com.frogtrip.model.CompressImageResult;

/**
 * 上传前压缩图片：长边缩到 MAX_SIZE 像素以内，写入缓存目录的 PNG 文件。
 */
public class ImageCompressor {

    private static final int MAX_SIZE = 1024;

    public static CompressImageResult compress(Bitmap bitmap, Context context) {
        // Capped at 1 so that small images are never enlarged: a 4000x3000 bitmap gives 1024/4000
        // = 0.256, which is 1024x768.
        float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // At scale 1 the input bitmap itself is written, with no copy.
        Bitmap scaled = scale < 1f ? Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true) : bitmap;
        // The file name comes from the current time in milliseconds.
        File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so quality 100 has no effect. The file is returned even on failure
            // and may then be missing, empty or partly written.
            return new CompressImageResult(scaled.compress(Bitmap.CompressFormat.PNG, 100, out), file);
        } catch (IOException e) {
            return new CompressImageResult(false, file);
        }
    }
}
