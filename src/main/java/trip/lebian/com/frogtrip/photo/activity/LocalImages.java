/*
 * Static helpers behind both pickers. query lists gallery images from MediaStore newest first, and
 * buckets reduces that list to one cover per album. takePhoto combines newPhotoFile and
 * captureIntent behind the camera permission. decode reads a file or content URI at a bounded
 * size, and nothing is cached between calls.
 */
package trip.lebian.com.frogtrip.photo.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.listener.DataListener;
import trip.lebian.com.frogtrip.model.ImageItem;
import trip.lebian.com.frogtrip.util.ToastUtils;

/**
 * 两个选图页共用：读取手机相册里的图片、拍照、按尺寸解码图片。
 */
final class LocalImages {

    /** 拍照文件经 FileProvider 交给相机应用（res/xml 中的 external-files-path "Pictures"）。 */
    static final String AUTHORITY = "trip.lebian.com.frogtrip.fileprovider";

    private LocalImages() {
    }

    /**
     * 相册中的全部图片，新的在前。
     */
    static List<ImageItem> query(Context context) {
        List<ImageItem> images = new ArrayList<>();
        // Column order matters: getString(0) reads the file path and getString(1) the album name.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return images;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or whose file no longer exists, are skipped, so every
                // returned item points at a file that existed at query time.
                if (path != null && new File(path).exists()) {
                    images.add(new ImageItem(path, cursor.getString(1)));
                }
            }
        } finally {
            cursor.close();
        }
        return images;
    }

    /**
     * 每个相册一项（取该相册最新的一张作封面），顺序同 images。
     */
    static List<ImageItem> buckets(List<ImageItem> images) {
        // Keeps the first item of each album name, which is the newest given query's order. A null
        // name counts as one album, and covers are new objects with independent check flags.
        List<ImageItem> buckets = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (ImageItem image : images) {
            if (!names.contains(image.getBucketName())) {
                names.add(image.getBucketName());
                buckets.add(new ImageItem(image.getPath(), image.getBucketName()));
            }
        }
        return buckets;
    }

    /**
     * 拍照要写入的新文件（应用自己的外部图片目录），不可用时返回 null。
     */
    static File newPhotoFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Null when external storage is unavailable or the folder cannot be created; takePhoto
        // then shows a toast.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        return new File(dir, name);
    }

    /**
     * 拍照意图：相机把照片写进 file（7.0 起经 FileProvider 授权）。
     */
    static Intent captureIntent(Context context, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    /**
     * 拍照：有相机权限后，相机把照片写进新文件，结果以 requestCode 回到 activity。
     * 返回该文件；不可用时提示并返回 null。
     */
    static File takePhoto(final Activity activity, final int requestCode) {
        // The file is returned at once, before permission or the camera result, and stays empty if
        // permission is denied or the shot is cancelled; callers check it in onActivityResult.
        final File file = newPhotoFile(activity);
        if (file == null) {
            ToastUtils.show(activity, "sdcard不可用");
            return null;
        }
        BaseActivity.requestRuntimePermission(new String[]{Manifest.permission.CAMERA}, new DataListener() {
            @Override
            public void onRefresh() {
                activity.startActivityForResult(captureIntent(activity, file), requestCode);
            }

            @Override
            public void onDataLoaded(List<String> denied) {
                ToastUtils.show(activity, "请在设置中打开相机权限");
            }
        });
        return file;
    }

    /**
     * 解码 uri（file:// 或 content://）指向的图片，长边缩到 maxSize 以内；读不出时返回 null。
     */
    static Bitmap decode(Context context, Uri uri, int maxSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the dimensions, with no pixels allocated; the stream is then
            // reopened for the real decode.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Doubles inSampleSize while the sampled long side would still be at least maxSize
            // (for a positive maxSize). With maxSize 800 and a 4000x3000 image, 2000 and 1000 pass
            // but 500 does not, so sample is 4 and the image decodes near 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            // For example 1000x750 scales by 0.8 to 800x600. Scale is capped at 1, so images
            // already within maxSize are not enlarged, and each side stays at least 1 pixel.
            float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            return bitmap;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
