/*
 * Lets a user report a car fault by picking one problem type from a group of check boxes, typing a
 * description and attaching up to four photos, then submitting it all in one form post. Picked
 * photo paths live in the shared list AppData.thumbnailPaths, which the picker screens fill;
 * onResume copies that list into the grid's list and onDestroy empties it. Submitting checks
 * network, description and type, refreshes the access token first if its stored expiration has
 * passed, and then calls uploadTrouble, which compresses and encodes each photo and posts
 * everything. A loading dialog stays up across both requests and closes when the upload finishes.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import trip.lebian.com.frogtrip.AppData;
import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.adapter.PhotoAdapter;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.model.CompressImageResult;
import trip.lebian.com.frogtrip.photo.activity.ChooseImageShowActivity;
import trip.lebian.com.frogtrip.photo.activity.ChooseMutipleActivity;
import trip.lebian.com.frogtrip.recycler.OnItemClickListener;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.FileEncoder;
import trip.lebian.com.frogtrip.util.ImageCompressor;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.LoginVO;

/**
 * 车辆报修
 */
public class TroubleFixActivity extends BaseActivity {

    private TextView toolbarTitle, submitView;
    private RecyclerView troubleRecycler;// 显示图片
    private CheckBox problemBox1, problemBox2, problemBox3, problemBox5, problemBox6, problemBox7;
    private EditText descriptionEdit;// 问题描述

    /**
     * Grid data shared with photoAdapter by reference; onResume refills it in place rather than
     * replacing it, so the adapter keeps seeing the same list.
     */
    private List<String> selectedImages = new ArrayList<>();// 适配器数据
    private PhotoAdapter photoAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Holds the six boxes so one listener can uncheck every box except the chosen one, making them
     * behave like a single-choice group.
     */
    private List<CheckBox> problemBoxes = new ArrayList<CheckBox>();

    /**
     * Decoded bitmaps for photo slots one to four, set in uploadTrouble and still held in these
     * fields after the post.
     */
    private Bitmap photo1, photo2, photo3, photo4;
    private Context context = this;
    /**
     * selectedType is the tag of the checked problem box, or null when none is checked. tripId and
     * carId come from the launching Intent. fromOrder decides whether tripId is sent and where the
     * screen goes after a successful submit.
     */
    private String selectedType, tripId, carId;
    private boolean fromOrder;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_trouble_fix);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText("车辆报修");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);

        troubleRecycler = (RecyclerView) findViewById(R.id.rv_ac_trouble);
        submitView = (TextView) findViewById(R.id.tv_ac_xiu_commite);

        problemBox1 = (CheckBox) findViewById(R.id.cb1);
        problemBox2 = (CheckBox) findViewById(R.id.cb2);
        problemBox3 = (CheckBox) findViewById(R.id.cb3);
        problemBox5 = (CheckBox) findViewById(R.id.cb5);
        problemBox6 = (CheckBox) findViewById(R.id.cb6);
        problemBox7 = (CheckBox) findViewById(R.id.cb7);

        descriptionEdit = (EditText) findViewById(R.id.et_ac_trouble);

        problemBoxes.add(problemBox1);
        problemBoxes.add(problemBox2);
        problemBoxes.add(problemBox3);
        problemBoxes.add(problemBox5);
        problemBoxes.add(problemBox6);
        problemBoxes.add(problemBox7);
    }

    @Override
    protected void initData() {

        // Callers must put a Bundle under the extra key "bundle"; without it getBundleExtra
        // returns null and the reads below throw.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        tripId = bundle.getString("tripid");
        carId = bundle.getString("carid");
        fromOrder = bundle.getBoolean("from");
        Log.e(TAG, "initData: " + tripId + "======" + carId);
        photoAdapter = new PhotoAdapter(context, selectedImages);
        // Four columns, matching the four-photo limit used in the click handler and in
        // uploadTrouble.
        gridLayoutManager = new GridLayoutManager(context, 4);
        troubleRecycler.setLayoutManager(gridLayoutManager);
        troubleRecycler.setAdapter(photoAdapter);

        photoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The branch depends on how many photos are picked. With n photos and n below
                // four, tapping position n opens the multi-picker and any lower position opens the
                // preview at that index; with four photos, every tap previews. For example, with
                // two photos, position 2 opens the picker and 0 or 1 opens the preview. Sizes
                // outside zero to four match no case, so the tap does nothing.
                switch (selectedImages.size()) {
                    case 0:
                        startActivity(new Intent(context, ChooseMutipleActivity.class));// 跳转到相册选择
                        break;
                    case 1:
                        if (position == 1) {
                            startActivity(new Intent(context, ChooseMutipleActivity.class));// 跳转到相册选择
                        } else {
                            openImage(position);
                        }
                        break;
                    case 2:
                        if (position == 2) {
                            startActivity(new Intent(context, ChooseMutipleActivity.class));// 跳转到相册选择
                        } else {
                            openImage(position);
                        }
                        break;
                    case 3:
                        if (position == 3) {
                            startActivity(new Intent(context, ChooseMutipleActivity.class));// 跳转到相册选择
                        } else {
                            openImage(position);
                        }
                        break;
                    case 4:
                        openImage(position);
                        break;
                }
            }
        });

    }

    /**
     * Opens the full-size viewer in its all-images mode at the tapped index; the viewer is passed
     * only the index, not a list.
     */
    private void openImage(int position) {
        Intent intent = new Intent(context, ChooseImageShowActivity.class);
        intent.putExtra(ChooseImageShowActivity.activity_flag, ChooseImageShowActivity.FROM_ALL_IMAGES);
        intent.putExtra("index", position);
        startActivity(intent);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Reloads from the shared path list each time the screen returns, so photos chosen or
        // removed in the picker or viewer show up here.
        selectedImages.clear();
        selectedImages.addAll(AppData.thumbnailPaths);
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initClick() {
        submitView.setOnClickListener(this);
        bindProblemBox(problemBox1);
        bindProblemBox(problemBox2);
        bindProblemBox(problemBox3);
        bindProblemBox(problemBox5);
        bindProblemBox(problemBox6);
        bindProblemBox(problemBox7);
    }

    // 绑定 checkbox 的点击监听
    private void bindProblemBox(final CheckBox box) {
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking a box records its tag and unchecks every box with a different tag.
                // Those unchecks fire this listener again with isChecked false, but selectedType
                // already holds the new tag, so they leave it alone.
                if (isChecked) {
                    String tag = (String) box.getTag();
                    selectedType = tag;
                    for (int i = 0; i < problemBoxes.size(); i++) {
                        if (!tag.equals((String) problemBoxes.get(i).getTag())) {// 与所选tag不同的取消选中
                            problemBoxes.get(i).setChecked(false);
                        }
                    }
                } else if (box.getTag().equals(selectedType)) {
                    selectedType = null;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (null != v) {
            switch (v.getId()) {
                case R.id.tv_ac_xiu_commite:
                    submitTrouble();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Empties the shared path list so the next screen that uses it starts with no photos; this
        // runs before super.onDestroy.
        AppData.thumbnailPaths.clear();
        super.onDestroy();
    }

    /**
     * Checks run in order: network, then a non-blank description, then a chosen type. The first
     * failure shows a toast and nothing is sent.
     */
    private void submitTrouble() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "没网啦，请检查网络");
            return;
        }
        if (descriptionEdit.getText().toString().trim().equals("")) {
            ToastUtils.showToast(context, "请输入问题描述");
            return;
        }
        if (selectedType == null || selectedType.equals("")) {
            ToastUtils.showToast(context, "请选择问题类型");
            return;
        }
        // The stored expiration is parsed as epoch milliseconds. When it is at or before now, a
        // refresh request runs first, sending the refresh token with the Token scheme, and the
        // upload starts only from its success callback.
        if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
            DialogUtils.showLoading(context, false);
            OkHttpUtils
                    .get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            LoginVO vo = JSON.parseObject(response, LoginVO.class);
                            // The new token and expiration are stored before uploadTrouble runs,
                            // because that method builds its Authorization header from the user
                            // loaded from SharedPrefs.
                            SharedPrefs.saveString(context, "expiration", "" + vo.getAccessToken().getExpiration());
                            SharedPrefs.saveString(context, "token", vo.getAccessToken().getValue());
                            // Local failures while building the upload, such as encoding a photo,
                            // are caught here so the loading dialog closes and the user is asked
                            // to retry.
                            try {
                                uploadTrouble();
                            } catch (Exception e) {
                                Log.e(TAG, "uploadTrouble failed", e);
                                DialogUtils.dismissLoading();
                                ToastUtils.showToast(context, "提交失败，请重试");
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            DialogUtils.dismissLoading();
                            ToastUtils.showToast(context, msg);
                        }

                        // Left empty so the loading dialog stays up across the chained upload; the
                        // upload's own onAfter closes it.
                        @Override
                        public void onAfter(int id) {
                        }
                    });
        } else {
            DialogUtils.showLoading(context, false);
            try {
                uploadTrouble();
            } catch (Exception e) {
                Log.e(TAG, "uploadTrouble failed", e);
                DialogUtils.dismissLoading();
                ToastUtils.showToast(context, "提交失败，请重试");
            }
        }

    }

    /**
     * Compresses the bitmap to a file and returns that file encoded as a string. If compression
     * reports failure, it returns an empty string, which is still sent as the picture value.
     */
    private String encodeBitmap(Bitmap photo) {// 压缩并转码图片
        CompressImageResult result = ImageCompressor.compress(photo, context);
        if (result.isSuccess()) {
            return FileEncoder.encode(result.getFile());
        }
        return "";
    }

    /**
     * Builds the form from the selected type, the ids, the trimmed description and the photos,
     * then posts it with the Bearer access token. The loading dialog must already be showing,
     * because only this request's onAfter closes it.
     */
    private void uploadTrouble() {// 上传故障保修图片及文本到服务器
        RequestParams params = new RequestParams(context);
        params.putString("troubleType", selectedType);// 故障类型

        // A report started from an order leaves out tripId; carId is always sent.
        if (!fromOrder) {
            params.putString("tripId", tripId);// 行程id
        }
        params.putString("carId", carId);// 车辆id
        params.putString("troubleInfo", descriptionEdit.getText().toString().trim());// 故障描述

        // Photos are read from the shared path list, not from selectedImages, and decoded in order
        // into picture1 to pictureN, each with extension png. For example, three paths fill
        // picture1 to picture3 and send no picture4. A size of zero, or more than four, matches no
        // case, so no picture fields are sent.
        switch (AppData.thumbnailPaths.size()) {
            case 1:
                Log.e(TAG, "uploadMsg: " + AppData.thumbnailPaths.get(0));
                photo1 = BitmapFactory.decodeFile(AppData.thumbnailPaths.get(0));
                params.putString("picture1Ext", "png");
                params.putString("picture1", encodeBitmap(photo1));// 转码
                break;
            case 2:
                photo1 = BitmapFactory.decodeFile(AppData.thumbnailPaths.get(0));
                photo2 = BitmapFactory.decodeFile(AppData.thumbnailPaths.get(1));
                params.putString("picture1Ext", "png");
                params.putString("picture1", encodeBitmap(photo1));// 转码
                params.putString("picture2Ext", "png");
                params.putString("picture2", encodeBitmap(photo2));// 转码
                break;
            case 3:
                photo1 = BitmapFactory.decodeFile(AppData.thumbnailPaths.get(0));
                photo2 = BitmapFactory.decodeFile(AppData.thumbnailPaths.get(1));
                photo3 = BitmapFactory.decodeFile(AppData.thumbnailPaths.get(2));
                params.putString("picture1Ext", "png");
                params.putString("picture1", encodeBitmap(photo1));// 转码
                params.putString("picture2Ext", "png");
                params.putString("picture2", encodeBitmap(photo2));// 转码
                params.putString("picture3Ext", "png");
                params.putString("picture3", encodeBitmap(photo3));// 转码
                break;
            case 4:
                photo1 = BitmapFactory.decodeFile(AppData.thumbnailPaths.get(0));
                photo2 = BitmapFactory.decodeFile(AppData.thumbnailPaths.get(1));
                photo3 = BitmapFactory.decodeFile(AppData.thumbnailPaths.get(2));
                photo4 = BitmapFactory.decodeFile(AppData.thumbnailPaths.get(3));
                params.putString("picture1Ext", "png");
                params.putString("picture1", encodeBitmap(photo1));// 转码
                params.putString("picture2Ext", "png");
                params.putString("picture2", encodeBitmap(photo2));// 转码
                params.putString("picture3Ext", "png");
                params.putString("picture3", encodeBitmap(photo3));// 转码
                params.putString("picture4Ext", "png");
                params.putString("picture4", encodeBitmap(photo4));// 转码
                break;
        }
        OkHttpUtils
                .post()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/trouble/submit")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .params(params.getParams()).build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // When started from an order the screen just closes; otherwise it opens
                        // ZuCheMainActivity2 with frompay set to true.
                        if (fromOrder) {
                            finish();
                        } else {
                            Intent intent = new Intent(context, ZuCheMainActivity2.class);
                            intent.putExtra("frompay", true);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.showToast(context, msg);
                    }

                    // Closes the loading dialog after success or failure, ending the dialog opened
                    // in submitTrouble.
                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });
    }
}
