/*
 * Shows images full screen in a swipeable pager and lets the user delete the one shown. initData
 * takes the list from the activity_flag extra: a copy of AppData.imagePaths, a copy of
 * AppData.selectedPaths, or the "imgList" extra with deleting hidden. currentPage is kept current
 * by the page listener and tells the delete handler which path to drop, both from the shared
 * AppData list and from the adapter.
 */
package trip.lebian.com.frogtrip.photo.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import trip.lebian.com.frogtrip.AppData;
import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.custom.PhotoViewPager;
import trip.lebian.com.frogtrip.photo.ImageDeleteDialog;
import trip.lebian.com.frogtrip.photo.adapter.ImagePagerAdapter;

public class ChooseImageShowActivity extends BaseActivity {
	public static final String activity_flag = "activity_flag";
	/**
	 * These are the values expected under activity_flag; any other value, including the default 0
	 * when the extra is absent, takes the "imgList" path.
	 */
	public static final int FROM_ALL_IMAGES = 111;
	public static final int FROM_SELECTED = 222;
	private PhotoViewPager viewPager;
	private ImagePagerAdapter adapter;
	private TextView deleteView;
	private TextView pageNumberView;
	private ImageDeleteDialog dialog;
	private View deleteButton;
	private View cancelButton;
	private int currentPage;
	private int sourceFlag;
	private ArrayList<String> imagePaths;

	@Override
	protected void setContent() {
		setContentView(R.layout.activity_chooseimg_show);
	}

	@Override
	protected void initView() {
		viewPager = (PhotoViewPager)findViewById(R.id.image_pager);
		pageNumberView = (TextView) findViewById(R.id.page_number);
		deleteView = (TextView)findViewById(R.id.tv_del);
		// The dialog layout is inflated here so its two buttons can be found, and later given
		// click listeners, before the dialog wraps it.
		View dialogView = View.inflate(this, R.layout.bottom_dialog_pic_show, null);
		deleteButton = dialogView.findViewById(R.id.tv_bottom_del);
		cancelButton = dialogView.findViewById(R.id.tv_bottom_cancel);
		dialog = new ImageDeleteDialog(this, dialogView);
	}

	@Override
	protected void initData() {
		imagePaths = new ArrayList<>();
		sourceFlag = getIntent().getIntExtra(activity_flag, 0);
		if (sourceFlag == FROM_ALL_IMAGES) {
			imagePaths.addAll(AppData.imagePaths);
		} else if (sourceFlag == FROM_SELECTED){
			imagePaths.addAll(AppData.selectedPaths);
		} else {
			imagePaths = getIntent().getStringArrayListExtra("imgList");
			deleteView.setVisibility(View.GONE);
		}
		// The adapter must be set before setCurrentItem, or the pager has no pages to move to.
		initAdapter();
		int pos = getIntent().getIntExtra("index", 0);
		currentPage = pos;
		viewPager.setCurrentItem(pos);
		// For an index of 2 in a list of 5 paths the counter reads "3/5".
		pageNumberView.setText((pos + 1) + "/" + imagePaths.size());
	}

	@Override
	protected void initClick() {
		deleteView.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				pageNumberView.setText((position + 1) + "/" + imagePaths.size());
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_del:
				dialog.showDialog();
				break;
			case R.id.tv_bottom_del:
				dialog.dismiss();
				ImagePagerAdapter adapter = (ImagePagerAdapter) viewPager.getAdapter();
				if (sourceFlag == FROM_ALL_IMAGES) {
					// The path is removed by value from the shared list before the adapter's list
					// drops it by index. In the other order the wrong path would be read.
					// The thumbnail at the same index goes too, so the list the fault report shows
					// stays in step.
					AppData.thumbnailPaths.remove(AppData.imagePaths.indexOf(adapter.imagePaths.get(currentPage)));
					AppData.imagePaths.remove(adapter.imagePaths.get(currentPage));
				} else if (sourceFlag == FROM_SELECTED){
					AppData.selectedPaths.remove(adapter.imagePaths.get(currentPage));
				}
				// In the two AppData modes the adapter holds its own copy of the list, so that
				// copy is changed separately. Its getItemPosition makes notifyDataSetChanged
				// rebuild every page.
				adapter.imagePaths.remove(currentPage);
				adapter.notifyDataSetChanged();
				if (adapter.imagePaths.size() > 0) {
					pageNumberView.setText((currentPage + 1) + "/" + adapter.imagePaths.size());
				} else {
					// With no images left, the activity closes instead of showing an empty pager.
					finish();
				}
				break;
			case R.id.tv_bottom_cancel:
				dialog.dismiss();
				break;
		}
	}

	private void initAdapter() {
		adapter = new ImagePagerAdapter(this, imagePaths);
		viewPager.setAdapter(adapter);
	}
}
