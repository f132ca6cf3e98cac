/*
 * Binds a RecyclerView grid of images for multi-selection, with cells sized to a third of the
 * screen width. Cell n shows imageItems entry n-1. An entry whose path is in AppData.selectedPaths
 * is marked checked, and checked cells show a grayed image under a visible checkbox. The adapter
 * itself never toggles selection; clicks only report the adapter position to the
 * OnItemClickListener.
 */
package trip.lebian.com.frogtrip.photo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;

import trip.lebian.com.frogtrip.AppData;
import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.util.DensityUtil;
import trip.lebian.com.frogtrip.model.ImageItem;

/**
 * 	RecyclerView adapter for selectable images; position 0 is the camera entry
 */
public class SelectableImageAdapter extends RecyclerView.Adapter {

    public static final int THUMB_SIZE = 120;
    private List<ImageItem> imageItems;
    private Context context;
    private OnItemClickListener listener;
    private int itemHeight;
	private LayoutInflater inflater;

	public SelectableImageAdapter(List<ImageItem> imageItems, Context context) {
		this.imageItems = imageItems;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The cell height is a third of the screen width less one divider, in integer pixels: a
		// 1080-pixel screen with a 12-pixel divider gives (1080 - 12) / 3 = 356.
		itemHeight = (DensityUtil.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.common_choose_image_divider)) / 3;
	}

    /**
     * 创建ViewHolder
     * @param parent
     * @param viewType
     * @return
     */
	public SelectableViewHolder createSelectableHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_gv_choose, parent, false);
		return new SelectableViewHolder(view);
	}

	public void bindItem(final SelectableViewHolder holder, final int position) {
		ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
		// Every image gets this same fixed height on each bind, whatever the layout file says.
		params.height = itemHeight;
		holder.imageView.setLayoutParams(params);
		if (listener != null) {
			// The click reports the position captured at bind time. No listener is attached if
			// setListener has not yet been called.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(holder.itemView, position);
				}
			});
		}
		// With the checkbox disabled it ignores taps, so its state changes only through setChecked
		// during binding.
		holder.checkBox.setEnabled(false);
		if (position == 0) {
			holder.imageView.setImageResource(R.mipmap.camera);
			holder.checkBox.setChecked(false);
			holder.checkBox.setVisibility(View.GONE);
		} else {
			ImageItem imageItem = imageItems.get(position - 1);
			String path = imageItem.getPath();
			// A path found in AppData.selectedPaths sets the flag, but nothing here clears it, so
			// an item stays checked until its own flag is set back to false.
			if (AppData.selectedPaths.contains(path)) {
				imageItem.setCheck(true);
			}
			holder.checkBox.setChecked(imageItem.isCheck());
			File imageFile = new File(path);
			Uri imageUri = Uri.fromFile(imageFile);
			Glide.with(context)
					.load(imageUri)
					.placeholder(R.mipmap.icon_header_nologin)
					.error(R.mipmap.icon_header_nologin)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.centerCrop()
					.into(holder.imageView);
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		// Recycled holders may carry the gray filter from an earlier checked cell, so it is
		// cleared on every unchecked bind, including the camera cell.
		if (holder.checkBox.isChecked()) {
			holder.imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			holder.imageView.setColorFilter(null);
		}
	}

    /**
     *
     * Set click event on item action
     * @param listener
     */
	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder w, int i) {
        bindItem((SelectableViewHolder) w,i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createSelectableHolder(viewGroup, i);
    }

    @Override
    public int getItemCount() {
        return imageItems.size() + 1;
    }

    class SelectableViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final CheckBox checkBox;

        public SelectableViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_reg_icon);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_reg_check);

        }

    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
