/*
 * Drives the multi-image picker over shared AppData lists. initData seeds selectedPaths from
 * imagePaths, loads gallery images once storage permission is granted, and reuses selectedImages
 * as the album-cover list behind the dropdown. Grid taps go through toggle, which keeps each
 * item's check flag in step with selectedPaths, and onResume recomputes every flag from
 * selectedPaths. finishChoose turns the final selection into paired original and thumbnail paths.
 * initView must run before initData and initClick, which use the views it finds.
 */
package trip.lebian.com.frogtrip.photo.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.prinetix.StatusBarHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import trip.lebian.com.frogtrip.AppData;
import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.listener.DataListener;
import trip.lebian.com.frogtrip.model.ImageItem;
import trip.lebian.com.frogtrip.photo.adapter.BucketAdapter;
import trip.lebian.com.frogtrip.photo.adapter.SelectableImageAdapter;
import trip.lebian.com.frogtrip.util.ToastUtils;

/**
 * 多选图片（最多 4 张，车辆报修用）：第一格拍照，其余为相册图片，底部可按相册筛选和预览已选。
 * 选择过程记在 AppData.selectedPaths；点“完成”后，AppData.imagePaths 为所选原图，
 * AppData.thumbnailPaths 为同顺序的缩小图（报修页显示并上传它们）。
 */
public class ChooseMutipleActivity extends BaseActivity {

    /**
     * Limit enforced by toggle and takePhoto, which both refuse once selectedPaths holds 4 paths,
     * and shown in the done label as n/4.
     */
    private static final int MAX_COUNT = 4;
    private static final int REQUEST_CAMERA = 1;
    /**
     * Longest side in pixels of each thumbnail written by finishChoose; LocalImages.decode shrinks
     * to it and never enlarges.
     */
    private static final int THUMBNAIL_SIZE = 800;

    private Context context = this;
    private TextView titleView, doneView, bucketView, previewView;
    private RecyclerView imageRecycler;
    private ListView bucketList;
    private SelectableImageAdapter imageAdapter;
    private BucketAdapter bucketAdapter;
    private List<ImageItem> allImages = new ArrayList<>();
    /**
     * The list handed to imageAdapter; showBucket refills this same instance, so the adapter
     * always sees the current filter.
     */
    private List<ImageItem> shownImages = new ArrayList<>();
    private File photoFile;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_choose_mutiple);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        titleView.setText("选择图片");
        doneView = (TextView) findViewById(R.id.tv_toolbar_menu);
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);
        imageRecycler = (RecyclerView) findViewById(R.id.rv_choose_image);
        bucketList = (ListView) findViewById(R.id.lv_choose_bucket);
        bucketView = (TextView) findViewById(R.id.tv_choose_bucket);
        previewView = (TextView) findViewById(R.id.tv_choose_preview);
    }

    @Override
    protected void initData() {
        // 报修页关闭时清空了缩略图，此时原图列表也作废；否则从报修页当前的图片接着选
        if (AppData.thumbnailPaths.isEmpty()) {
            AppData.imagePaths.clear();
        }
        // Previously chosen images start out selected; their check flags are set from this list in
        // onResume.
        AppData.selectedPaths.clear();
        AppData.selectedPaths.addAll(AppData.imagePaths);
        // Emptied here and refilled with one cover per album once the gallery loads, since this
        // page uses the list for the dropdown.
        AppData.selectedImages.clear();

        imageAdapter = new SelectableImageAdapter(shownImages, this);
        imageAdapter.setListener(new SelectableImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Grid position 0 is the camera cell, so position p maps to shownImages.get(p -
                // 1), while notifyItemChanged takes the grid position itself.
                if (position == 0) {
                    takePhoto();
                } else {
                    toggle(shownImages.get(position - 1));
                    imageAdapter.notifyItemChanged(position);
                }
            }
        });
        imageRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        imageRecycler.setAdapter(imageAdapter);

        bucketAdapter = new BucketAdapter(this);
        bucketList.setAdapter(bucketAdapter);
        bucketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 第 0 行为所有图片，第 n 行为 selectedImages 中第 n-1 个相册
                showBucket(position == 0 ? null : AppData.selectedImages.get(position - 1).getBucketName());
                bucketList.setVisibility(View.GONE);
            }
        });
        bucketList.setVisibility(View.GONE);

        // On grant the gallery is queried and the album covers rebuilt before the grid refreshes;
        // on denial only a toast is shown.
        requestRuntimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new DataListener() {
            @Override
            public void onRefresh() {
                allImages.addAll(0, LocalImages.query(context));
                AppData.selectedImages.clear();
                AppData.selectedImages.addAll(LocalImages.buckets(allImages));
                showBucket(null);
            }

            @Override
            public void onDataLoaded(List<String> denied) {
                ToastUtils.show(context, "请在设置中打开内存卡读写权限");
            }
        });
        // Runs whether or not permission is granted, so the album label reads all images even
        // after a denial.
        showBucket(null);
    }

    @Override
    protected void initClick() {
        doneView.setOnClickListener(this);
        bucketView.setOnClickListener(this);
        previewView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 预览页可能删掉了已选的图片
        for (ImageItem item : allImages) {
            // Each flag is recomputed from selectedPaths, so paths removed on the preview page
            // come back unchecked and the count label matches.
            item.setCheck(AppData.selectedPaths.contains(item.getPath()));
        }
        imageAdapter.notifyDataSetChanged();
        updateCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_toolbar_menu:
                finishChoose();
                break;
            case R.id.tv_choose_bucket:
                if (bucketList.getVisibility() == View.VISIBLE) {
                    bucketList.setVisibility(View.GONE);
                } else if (!AppData.selectedImages.isEmpty()) {
                    bucketAdapter.notifyDataSetChanged();
                    bucketList.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_choose_preview:
                if (AppData.selectedPaths.isEmpty()) {
                    ToastUtils.show(context, "请先选择图片");
                } else {
                    Intent intent = new Intent(context, ChooseImageShowActivity.class);
                    intent.putExtra(ChooseImageShowActivity.activity_flag, ChooseImageShowActivity.FROM_SELECTED);
                    intent.putExtra("index", 0);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 网格只显示某个相册（null 为全部）的图片。
     */
    private void showBucket(String bucketName) {
        shownImages.clear();
        for (ImageItem item : allImages) {
            // A null bucketName keeps every image; otherwise names are compared with equals, so
            // images whose album name is null appear only under all images.
            if (bucketName == null || bucketName.equals(item.getBucketName())) {
                shownImages.add(item);
            }
        }
        bucketView.setText(bucketName == null ? "所有图片" : bucketName);
        imageAdapter.notifyDataSetChanged();
    }

    private void toggle(ImageItem item) {
        // Unchecking is always allowed and checking is refused at the limit: with 4 selected,
        // tapping a fifth only shows a toast, while tapping a selected one drops the count to 3.
        if (item.isCheck()) {
            item.setCheck(false);
            AppData.selectedPaths.remove(item.getPath());
        } else if (AppData.selectedPaths.size() >= MAX_COUNT) {
            ToastUtils.show(context, "最多只能选择" + MAX_COUNT + "张图片");
        } else {
            item.setCheck(true);
            AppData.selectedPaths.add(item.getPath());
        }
        updateCount();
    }

    private void updateCount() {
        doneView.setText("完成(" + AppData.selectedPaths.size() + "/" + MAX_COUNT + ")");
    }

    private void takePhoto() {
        // Refused at the limit too, because a returned photo is selected automatically in
        // onActivityResult.
        if (AppData.selectedPaths.size() >= MAX_COUNT) {
            ToastUtils.show(context, "最多只能选择" + MAX_COUNT + "张图片");
            return;
        }
        photoFile = LocalImages.takePhoto(this, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍好的照片放在最前面并选中
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK
                && photoFile != null && photoFile.length() > 0) {
            // Reached only when the camera returned OK and wrote a non-empty file; length() is 0
            // for a missing file.
            ImageItem item = new ImageItem(photoFile.getPath(), "相机");
            allImages.add(0, item);
            AppData.selectedImages.clear();
            AppData.selectedImages.addAll(LocalImages.buckets(allImages));
            // toggle selects the shot subject to the limit, and showBucket(null) resets the filter
            // so the new first image is visible.
            toggle(item);
            showBucket(null);
        }
    }

    /**
     * 按所选顺序生成缩略图，填好 imagePaths 和 thumbnailPaths 后关闭。
     */
    private void finishChoose() {
        // Both lists are rebuilt from scratch, and each loop pass adds to both or to neither, so
        // they keep the same length and order.
        AppData.imagePaths.clear();
        AppData.thumbnailPaths.clear();
        File dir = new File(getCacheDir(), "thumbnail");
        dir.mkdirs();
        for (int i = 0; i < AppData.selectedPaths.size(); i++) {
            String path = AppData.selectedPaths.get(i);
            Bitmap bitmap = LocalImages.decode(context, Uri.fromFile(new File(path)), THUMBNAIL_SIZE);
            // An image that cannot be decoded or written is dropped from both lists rather than
            // leaving a gap, so each index still pairs an original with its thumbnail.
            if (bitmap == null) {
                continue;
            }
            File thumbnail = new File(dir, "thumb_" + System.currentTimeMillis() + "_" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(thumbnail)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            } catch (IOException e) {
                continue;
            }
            AppData.imagePaths.add(path);
            AppData.thumbnailPaths.add(thumbnail.getPath());
        }
        finish();
    }
}
