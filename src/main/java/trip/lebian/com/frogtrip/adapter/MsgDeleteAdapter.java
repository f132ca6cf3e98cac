/*
 * Binds message items like the plain message list but uses a layout with a close icon, which
 * reports the message id to OnItemCloseListener. The adapter removes nothing itself; the listener
 * handles the removal, and refreshItems rebinds the rows after the list changes. The body is
 * parsed as HTML with HtmlTagHandler only when it contains "<p>".
 */
package trip.lebian.com.frogtrip.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.custom.HtmlTagHandler;
import trip.lebian.com.frogtrip.recycler.BaseRecyclerAdapter;
import trip.lebian.com.frogtrip.recycler.ViewHolder;
import trip.lebian.com.frogtrip.util.TimeUtil;
import trip.lebian.com.frogtrip.vo.MsgPageItem;

public class MsgDeleteAdapter extends BaseRecyclerAdapter<MsgPageItem> {

    /**
     * Read at click time, so it can be set after rows are bound; when it is null, close taps do
     * nothing.
     */
    private OnItemCloseListener closeListener;

    public void setCloseListener(OnItemCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public MsgDeleteAdapter(Context context, List<MsgPageItem> data) {
        super(context, data, R.layout.item_rv_msg_delete);
    }

    @Override
    public void convert(ViewHolder holder, List<MsgPageItem> data, int position) {
        // final so the click listener captures this item and reports its id rather than a position
        // that could go stale.
        final MsgPageItem msgPageItem = data.get(position);
        // Types 0 to 4 map to fixed labels; for any other type this code does not set tv_name.
        switch (msgPageItem.getMessage_type()) {
            case 0:
                holder.setText(R.id.tv_name, "通知消息");
                break;

            case 1:
                holder.setText(R.id.tv_name, "审核消息");
                break;

            case 2:
                holder.setText(R.id.tv_name, "收益提醒");
                break;

            case 3:
                holder.setText(R.id.tv_name, "优惠提醒");
                break;

            case 4:
                holder.setText(R.id.tv_name, "活动消息");
                break;
        }
        holder.setText(R.id.tv_time, TimeUtil.formatMillis(msgPageItem.getCreateTime(), "yyyy-MM-dd HH:mm"));
        // A new handler is built on each bind for this row's text view.
        HtmlTagHandler tagHandler = new HtmlTagHandler(((TextView) holder.findView(R.id.tv_item_rv_msg)));
        //其中的message
        String message = msgPageItem.getMessage();
        //判断如果msg中含有HTML标签才使用Html.fromHtml()
        if (message.contains("<p>")) {
            ((TextView) holder.findView(R.id.tv_item_rv_msg)).setText(Html.fromHtml(message, tagHandler, null));
        } else {
            ((TextView) holder.findView(R.id.tv_item_rv_msg)).setText(message);
        }

        // Each bind sets a new listener on the close icon, replacing the one left by the view's
        // previous item.
        holder.findView(R.id.iv_item_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onItemClose(msgPageItem.getId());
                }
            }
        });
    }

    public void refreshItems() {
        notifyDataSetChanged();
    }

    public interface OnItemCloseListener {

        void onItemClose(String msgId);
    }
}
