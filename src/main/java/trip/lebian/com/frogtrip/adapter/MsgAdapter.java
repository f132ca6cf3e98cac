/*
 * Binds message items to item_rv_msg rows through BaseRecyclerAdapter's convert hook. Each row
 * shows a type label, a time formatted to minutes and the message body. The body is parsed as HTML
 * with HtmlTagHandler only when it contains a "<p>" tag, and is otherwise shown as plain text.
 */
package trip.lebian.com.frogtrip.adapter;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.custom.HtmlTagHandler;
import trip.lebian.com.frogtrip.recycler.BaseRecyclerAdapter;
import trip.lebian.com.frogtrip.recycler.ViewHolder;
import trip.lebian.com.frogtrip.util.TimeUtil;
import trip.lebian.com.frogtrip.vo.MsgPageItem;

public class MsgAdapter extends BaseRecyclerAdapter<MsgPageItem> {


    public MsgAdapter(Context context, List<MsgPageItem> data) {
        super(context, data, R.layout.item_rv_msg);
    }

    @Override
    public void convert(ViewHolder holder, List<MsgPageItem> data, int position) {
        MsgPageItem msgPageItem = data.get(position);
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
        // A new tag handler is built on each bind, tied to this row's text view; the message must
        // be non-null for the later contains check.
        HtmlTagHandler tagHandler = new HtmlTagHandler(((TextView) holder.findView(R.id.tv_item_rv_msg)));
        //其中的message
        String message = msgPageItem.getMessage();
        //判断如果msg中含有HTML标签才使用Html.fromHtml()
        if (message.contains("<p>")) {
            ((TextView) holder.findView(R.id.tv_item_rv_msg)).setText(Html.fromHtml(message, tagHandler, null));
        } else {
            ((TextView)holder.findView(R.id.tv_item_rv_msg)).setText(message);
        }
    }
}
