/*
 * Binds each CarAllInfo to a grid cell and picks the daily or monthly price by the time flag fixed
 * at construction. It loads only the first of the car's images, and setSelectListener forwards
 * item clicks by position to an AddressSelectListener.
 */
package trip.lebian.com.frogtrip.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.listener.AddressSelectListener;
import trip.lebian.com.frogtrip.recycler.BaseRecyclerAdapter;
import trip.lebian.com.frogtrip.recycler.OnItemClickListener;
import trip.lebian.com.frogtrip.recycler.ViewHolder;
import trip.lebian.com.frogtrip.util.CommonUtil;
import trip.lebian.com.frogtrip.vo.CarAllInfo;

/**
 * Long-hire car grid: first car image, model, plate and price per day (time 1) or per month (time 2).
 */
public class CarAllAdapter extends BaseRecyclerAdapter<CarAllInfo> {
    /**
     * Any value other than 1 shows the monthly price.
     */
    private int time;

    public CarAllAdapter(Context context, List<CarAllInfo> cars, int time) {
        super(context, cars, R.layout.item_rv_car_all);
        this.time = time;
    }

    @Override
    public void convert(ViewHolder holder, List<CarAllInfo> data, int position) {
        CarAllInfo car = data.get(position);
        holder.setText(R.id.tv_item_car_all_model, car.getCarModel());
        holder.setText(R.id.tv_item_car_all_plate, car.getPlateNumber());
        if (time == 1) {
            // Example: time 1 with expensesPerDay 150 shows "¥150/日"; the value is printed as
            // stored, with no rounding.
            holder.setText(R.id.tv_item_car_all_price, "¥" + car.getExpensesPerDay() + "/日");
        } else {
            holder.setText(R.id.tv_item_car_all_price, "¥" + car.getExpensesPerMonth() + "/月");
        }
        ImageView imageView = holder.findView(R.id.iv_item_car_all);
        String imgs = car.getCarImgs();
        // With no image string, the bundled car drawable is set directly and nothing is fetched
        // from the network.
        if (imgs == null || imgs.equals("")) {
            imageView.setImageResource(R.drawable.img_car_all);
        } else {
            // CommonUtil.splitToList turns the stored image string into a list and only element 0
            // is shown; the same drawable covers both loading and failure.
            Glide.with(context).load(CommonUtil.splitToList(imgs).get(0))
                    .placeholder(R.drawable.img_car_all)
                    .error(R.drawable.img_car_all)
                    .into(imageView);
        }
    }

    public void setSelectListener(final AddressSelectListener listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Passes the adapter position on unchanged.
                listener.onSelected(position);
            }
        });
    }
}
