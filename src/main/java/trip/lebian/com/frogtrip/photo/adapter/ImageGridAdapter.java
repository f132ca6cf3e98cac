/*
 * RecyclerView adapter for a photo grid whose first cell is a camera icon and whose other cells
 * show ImageItem files through Glide. Cell n shows list entry n-1, so the item count is one more
 * than the list size. Clicks go to an OnItemClickListener with the raw adapter position, where 0
 * means the camera cell. The checkbox in each cell is hidden on every bind.
 */
package trip.lebian.com.frogtrip.photo.adapter;

import android.content.Context;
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

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.model.ImageItem;

public class ImageGridAdapter extends RecyclerView.Adapter {

    public static final int THUMB_SIZE = 100;
    private List<ImageItem> imageItems;
    private Context context;
    private OnItemClickListener listener;
    private int columnCount;
	private LayoutInflater inflater;

	public ImageGridAdapter(List<ImageItem> imageItems, Context context, int columnCount) {
		this.imageItems = imageItems;
		this.context = context;
		this.columnCount = columnCount;
		inflater = LayoutInflater.from(context);
	}

	public ImageViewHolder createImageHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_gv_choose, parent, false);
		return new ImageViewHolder(view);
	}

	public void bindItem(final ImageViewHolder holder, final int position) {
		holder.checkBox.setVisibility(View.GONE);
		switch (position) {
			case 0:
				holder.imageView.setImageResource(R.mipmap.icon_xiangji);
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
				holder.checkBox.setVisibility(View.GONE);
				break;
			default:
				final String path = imageItems.get(position - 1).getPath();
				// Holders are recycled, so the scale type captured at creation is restored here
				// after the camera cell may have switched it to CENTER.
				holder.imageView.setScaleType(holder.defaultScaleType);
				File imageFile = new File(path);
				Uri imageUri = Uri.fromFile(imageFile);
				// Glide decodes each thumbnail at 100 by 100 pixels and caches it on disk.
				Glide.with(context)
						.load(imageUri)
						.placeholder(R.mipmap.icon_header_nologin)
						.error(R.mipmap.icon_header_nologin)
						.override(100, 100)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(holder.imageView);
				break;
		}
		// The listener is read at bind time, so it must be set before cells are bound. The click
		// reports the position captured at that time.
		if (listener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(holder.itemView, position);
				}
			});
		}
	}

	/**
	 * Set click event on itemView action
	 * @param listener
	 */
	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder w, int i) {
		bindItem((ImageViewHolder) w,i);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return createImageHolder(viewGroup, i);
	}

	@Override
	public int getItemCount() {
		return imageItems.size() + 1;
	}

	class ImageViewHolder extends RecyclerView.ViewHolder {
		private final ImageView imageView;
		private final CheckBox checkBox;
		/**
		 * The scale type from the layout, kept so that image cells can undo the camera cell's
		 * CENTER.
		 */
		private final ImageView.ScaleType defaultScaleType;

		public ImageViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.iv_reg_icon);
			checkBox = (CheckBox) itemView.findViewById(R.id.cb_reg_check);
			defaultScaleType = imageView.getScaleType();

		}

	}

	public interface OnItemClickListener {
		void onItemClick(View v, int position);
	}
}
