/*
 * Runs as an AsyncTask. doInBackground reads and parses the region JSON off the UI thread, and
 * onPostExecute either reports onInitFailed or builds a dialog with three cascading NumberPicker
 * wheels. The wheels share the parsed provinces list. The city list is always derived from the
 * province wheel's value, and the county list from both wheels, so a wheel is refilled whenever
 * one to its left changes. The hide flags are read when the dialog is built. Confirm passes the
 * chosen areas to the select listener, and a dialog cancel reaches the cancel listener.
 */
package trip.lebian.com.frogtrip.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.Area;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import trip.lebian.com.frogtrip.R;

/**
 * Province / city / county picker. execute(province, city, county) loads the region data
 * (res/raw/city_data, a JSON array of provinces with their cities and counties) in the
 * background, then shows the wheels at the bottom of the screen with those names preselected.
 */
public class AddressPicker extends AsyncTask<String, Void, List<Province>> {
    private Activity activity;
    private boolean hideProvince;
    private boolean hideCounty;
    /**
     * Preselected names by level, 0 for province, 1 for city and 2 for county; when empty, every
     * wheel starts at its first entry.
     */
    private String[] selectedNames = new String[0];
    private OnAddressSelectListener selectListener;
    private OnAddressPickCancelListener cancelListener;

    /**
     * Set only after a non-empty load; the wheel helpers below read it and assume it is filled.
     */
    private List<Province> provinces;
    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private NumberPicker countyPicker;

    public AddressPicker(Activity activity) {
        this.activity = activity;
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setOnAddressSelectListener(OnAddressSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setOnCancelListener(OnAddressPickCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    protected List<Province> doInBackground(String... names) {
        // Guards against a null array; with no names the default empty array makes every wheel
        // start at 0.
        if (names != null) {
            selectedNames = names;
        }
        try {
            InputStream in = activity.getResources().openRawResource(R.raw.city_data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the whole raw resource into memory, then parses it as one UTF-8 string.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            List<Province> list = JSON.parseArray(out.toString("UTF-8"), Province.class);
            return list != null ? list : new ArrayList<Province>();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    @Override
    protected void onPostExecute(List<Province> result) {
        // Empty covers both a failed load and a file with no provinces; in either case no dialog
        // is shown.
        if (result.isEmpty()) {
            if (selectListener != null) {
                selectListener.onInitFailed();
            }
            return;
        }
        provinces = result;
        showPicker();
    }

    private void showPicker() {
        // Builds the content in code: a bar with cancel and confirm, then a row of three
        // equal-width wheels.
        final Dialog dialog = new Dialog(activity, R.style.Transparent);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        TextView cancelView = new TextView(activity);
        cancelView.setText("取消");
        TextView okView = new TextView(activity);
        okView.setText("确定");
        okView.setTextColor(activity.getResources().getColor(R.color.colorGreen));
        // Converts 12 dp to px, e.g. 36 px on a screen with density 3.0.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        cancelView.setPadding(padding, padding, padding, padding);
        okView.setPadding(padding, padding, padding, padding);
        bar.addView(cancelView);
        // A zero-width view with weight 1 takes the spare width and pushes confirm to the right
        // edge.
        bar.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(okView);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(activity);
        // Hidden wheels stay in the layout as GONE and keep their values, so the cascade works the
        // same.
        provincePicker = addWheel(wheels, hideProvince);
        cityPicker = addWheel(wheels, false);
        countyPicker = addWheel(wheels, hideCounty);
        root.addView(wheels);

        // Order matters: the city wheel is filled before the county lookup, because
        // currentCounties reads both the province and the city wheel values. With two preselected
        // names, the county wheel starts at 0.
        int provinceIndex = indexOf(provinces, 0);
        fill(provincePicker, provinces, provinceIndex);
        // A null city list gives index 0 here, and fill shows one blank entry.
        int cityIndex = indexOf(provinces.get(provinceIndex).getCities(), 1);
        fill(cityPicker, provinces.get(provinceIndex).getCities(), cityIndex);
        fill(countyPicker, currentCounties(), indexOf(currentCounties(), 2));

        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A new province resets city and county to their first entries, since the old
                // indexes may not exist in the new lists.
                fill(cityPicker, currentCities(), 0);
                fill(countyPicker, currentCounties(), 0);
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(countyPicker, currentCounties(), 0);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss so that the dialog's cancel listener below
                // fires.
                dialog.cancel();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Province province = provinces.get(provincePicker.getValue());
                List<City> cities = currentCities();
                // A province without cities shows one blank entry, so this maps it to null instead
                // of indexing an empty list.
                City city = cities.isEmpty() ? null : cities.get(cityPicker.getValue());
                List<County> counties = currentCounties();
                County county = hideCounty || counties.isEmpty() ? null : counties.get(countyPicker.getValue());
                if (selectListener != null) {
                    selectListener.onAddressPicked(province, city, county);
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // Anchors the dialog to the bottom at full width, with the height following the content.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();
    }

    private NumberPicker addWheel(LinearLayout parent, boolean hidden) {
        NumberPicker picker = new NumberPicker(activity);
        // Blocks the wheel's inner text field, so values cannot be typed and no keyboard appears.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // No wrap-around, so scrolling stops at the first and last area.
        picker.setWrapSelectorWheel(false);
        picker.setVisibility(hidden ? View.GONE : View.VISIBLE);
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private List<City> currentCities() {
        List<City> cities = provinces.get(provincePicker.getValue()).getCities();
        // Null city lists become an empty list so callers can test isEmpty.
        return cities != null ? cities : new ArrayList<City>();
    }

    private List<County> currentCounties() {
        List<City> cities = currentCities();
        if (cities.isEmpty()) {
            return new ArrayList<>();
        }
        // Relies on the city wheel holding an index valid for the current province's cities, which
        // fill keeps true by resetting it.
        List<County> counties = cities.get(cityPicker.getValue()).getCounties();
        return counties != null ? counties : new ArrayList<County>();
    }

    /**
     * Index of the area whose name starts with the preselected name at level, or 0.
     */
    private int indexOf(List<? extends Area> areas, int level) {
        // Returns 0 for a missing list, a level beyond the given names or a null name. Otherwise
        // the first prefix match wins, e.g. "Shen" selects "Shenzhen".
        if (areas == null || level >= selectedNames.length || selectedNames[level] == null) {
            return 0;
        }
        for (int i = 0; i < areas.size(); i++) {
            if (nameOf(areas.get(i)).startsWith(selectedNames[level])) {
                return i;
            }
        }
        return 0;
    }

    private static String nameOf(Area area) {
        String name = area.getAreaName();
        // Null names are replaced so that startsWith and the wheel labels never get null.
        return name != null ? name : "";
    }

    private static void fill(NumberPicker picker, List<? extends Area> areas, int value) {
        // Always at least one slot, so an empty or null list shows one blank entry and the max
        // value stays at 0 or above.
        String[] names = new String[areas == null || areas.isEmpty() ? 1 : areas.size()];
        names[0] = "";
        for (int i = 0; areas != null && i < areas.size(); i++) {
            names[i] = nameOf(areas.get(i));
        }
        // Clears the old labels before changing the range, so the picker never indexes the old,
        // shorter array while min and max change.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        // The value must lie in the new range; callers pass 0 or an index found in this same list.
        picker.setValue(value);
    }

    public interface OnAddressSelectListener {
        /**
         * county is null when counties are hidden or the city has none.
         */
        void onAddressPicked(Province province, City city, County county);

        void onInitFailed();
    }

    public interface OnAddressPickCancelListener {
        void onCancel();
    }
}
