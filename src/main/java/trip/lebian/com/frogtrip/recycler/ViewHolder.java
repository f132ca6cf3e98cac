/*
 * Row holder that finds each child view by id once and keeps it in a SparseArray. Chainable
 * setters for text, visibility, images and Glide loading are built on findView.
 */
package trip.lebian.com.frogtrip.recycler;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class ViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> viewCache;
    public ViewHolder(View itemView) {
        super(itemView);
        viewCache = new SparseArray<>();
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView textView = findView(viewId);
        textView.setText(text);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // A missing id stores null, and because get then returns null, the id is looked up again
        // on each call.
        View v = viewCache.get(viewId);
        if (v == null) {
            v = itemView.findViewById(viewId);
            viewCache.put(viewId, v);
        }
        // The cast is unchecked: for example, setText on an id whose view is not a TextView throws
        // ClassCastException at the assignment.
        return (T) v;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        View view = findView(viewId);
        view.setVisibility(visibility);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int imageId) {
        ImageView view = findView(viewId);
        view.setImageResource(imageId);
        return this;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        itemView.setOnClickListener(onClickListener);
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        itemView.setOnLongClickListener(onLongClickListener);
    }

    /**
     * 使用 glide 加载图片
     * @param viewId    image 的 viewId
     * @param imageUrl   图片链接
     * @return 当前 holder
     */
    public ViewHolder loadImage(int viewId, String imageUrl) {
        ImageView imageView = (ImageView) findView(viewId);
        // into() on a recycled ImageView replaces that view's previous Glide request, so a rebound
        // row loads only the new URL.
        Glide.with(imageView.getContext()).load(imageUrl).into(imageView);
        return this;
    }
}
