/*
 * Every route to an image (a grid tap, the camera or the system gallery picker) ends in
 * returnImage. It decodes to a bounded size, squares the bitmap when no type extra was given, and
 * finishes with the JPEG bytes. Grid position 0 is the camera cell, so gallery entries are offset
 * by one. The gallery is queried once in initData without a permission request of its own.
 * photoFile carries the camera target from the tap to onActivityResult.
 */
package trip.lebian.com.frogtrip.photo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.prinetix.StatusBarHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.model.ImageItem;
import trip.lebian.com.frogtrip.photo.adapter.ImageGridAdapter;
import trip.lebian.com.frogtrip.util.ToastUtils;

/**
 * 选一张图片：第一格拍照，其余为相册图片，右上角“相册”打开系统图库。
 * 选中的图片以 JPEG 字节放在 "cutImg" 中，以结果码 4 返回。
 * 不带 "type" 时（头像）裁成居中的正方形；带 "type" 时（证件照片）保留整张，只缩小。
 */
public class ChooseSinglePicActivity extends BaseActivity {

    /**
     * Custom result code, not RESULT_OK, so the caller must test for 4 before reading cutImg.
     */
    private static final int RESULT_CUT_IMAGE = 4;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PICK = 2;
    /**
     * Final avatar side; avatars decode at twice this, 600, leaving room for the centre crop
     * before scaling down.
     */
    private static final int AVATAR_SIZE = 300;
    /**
     * Longest side of a photo kept whole when a type is given.
     */
    private static final int PHOTO_MAX_SIZE = 1024;

    private Context context = this;
    private TextView titleView, albumView;
    private RecyclerView imageRecycler;
    private ImageGridAdapter imageAdapter;
    private List<ImageItem> images = new ArrayList<>();
    private File photoFile;
    private int type;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_choose_single_pic);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        titleView.setText("选择图片");
        albumView = (TextView) findViewById(R.id.tv_toolbar_menu);
        albumView.setText("相册");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);
        imageRecycler = (RecyclerView) findViewById(R.id.rv_choose_image);
    }

    @Override
    protected void initData() {
        // Any given type, even 0, selects the whole-photo path; only a missing extra leaves -1 and
        // the avatar path.
        type = getIntent().getIntExtra("type", -1);
        images.addAll(LocalImages.query(this));
        imageAdapter = new ImageGridAdapter(images, this, 3);
        imageAdapter.setListener(new ImageGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (position == 0) {
                    photoFile = LocalImages.takePhoto(ChooseSinglePicActivity.this, REQUEST_CAMERA);
                } else {
                    returnImage(Uri.fromFile(new File(images.get(position - 1).getPath())));
                }
            }
        });
        imageRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        imageRecycler.setAdapter(imageAdapter);
    }

    @Override
    protected void initClick() {
        albumView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_toolbar_menu:
                // 系统图库
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICK);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker returns nothing and leaves this page open.
        if (resultCode != RESULT_OK) {
            return;
        }
        // photoFile is null when no storage was available for the shot.
        if (requestCode == REQUEST_CAMERA && photoFile != null) {
            returnImage(Uri.fromFile(photoFile));
        } else if (requestCode == REQUEST_PICK && data != null && data.getData() != null) {
            returnImage(data.getData());
        }
    }

    /**
     * 解码、裁剪并返回选中的图片。
     */
    private void returnImage(Uri uri) {
        Bitmap bitmap = LocalImages.decode(this, uri, type < 0 ? AVATAR_SIZE * 2 : PHOTO_MAX_SIZE);
        if (bitmap == null) {
            ToastUtils.show(context, "图片读取失败");
            return;
        }
        if (type < 0) {
            // 头像：居中的正方形
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            // Sides of 300 or less stay as they are, so small images are never enlarged.
            if (side > AVATAR_SIZE) {
                bitmap = Bitmap.createScaledBitmap(bitmap, AVATAR_SIZE, AVATAR_SIZE, true);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 bytes travel in the result Intent, their size bounded by the decode limits
        // above.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        Intent intent = new Intent();
        intent.putExtra("cutImg", out.toByteArray());
        setResult(RESULT_CUT_IMAGE, intent);
        finish();
    }
}
