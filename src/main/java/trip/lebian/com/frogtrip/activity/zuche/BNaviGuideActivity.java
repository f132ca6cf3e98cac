/*
 * Hosts a bike navigation session run by the Baidu map SDK's BikeNavigateHelper singleton, which
 * supplies the screen's view and follows this activity's lifecycle. The helper is created and
 * started in onCreate, resumed in onResume and quit in onDestroy. Guidance events are received,
 * but every handler is empty.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.baidu.mapapi.bikenavi.adapter.IBRouteGuidanceListener;
import com.baidu.mapapi.bikenavi.model.BikeRouteDetailInfo;
import com.baidu.mapapi.bikenavi.model.RouteGuideKind;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;

public class BNaviGuideActivity extends Activity {

	private BikeNavigateHelper naviHelper;
    BikeNaviLaunchParam launchParam;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		naviHelper.quit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		naviHelper.resume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		naviHelper = BikeNavigateHelper.getInstance();
		// The helper builds the navigation view. If it returns null, no content view is set and
		// the activity shows nothing of its own.
		View view = naviHelper.onCreate(BNaviGuideActivity.this);
		if (view != null) {
			setContentView(view);
		}
		// Navigation starts right after the view is attached. onResume and onDestroy rely on
		// naviHelper being assigned above, which Android's call order (onCreate before both)
		// guarantees.
		naviHelper.startBikeNavi(BNaviGuideActivity.this);

		naviHelper.setRouteGuidanceListener(BNaviGuideActivity.this, new IBRouteGuidanceListener() {
			@Override
			public void onRouteGuideIconUpdate(Drawable icon) {

			}

			@Override
			public void onRouteGuideKind(RouteGuideKind routeGuideKind) {

			}

			@Override
			public void onRoadGuideTextUpdate(CharSequence charSequence,
					CharSequence charSequence1) {

			}

			@Override
			public void onRemainDistanceUpdate(CharSequence charSequence) {

			}

			@Override
			public void onRemainTimeUpdate(CharSequence charSequence) {

			}

			@Override
			public void onGpsStatusChange(CharSequence charSequence,
					Drawable drawable) {

			}

			@Override
			public void onRouteFarAway(CharSequence charSequence,
					Drawable drawable) {

			}

			@Override
			public void onRoutePlanYawing(CharSequence charSequence,
					Drawable drawable) {

			}

			@Override
			public void onReRouteComplete() {

			}

			@Override
			public void onArriveDest() {

			}

			@Override
			public void onVibrate() {

			}

			@Override
			public void onGetRouteDetailInfo(BikeRouteDetailInfo routeDetailInfo) {

			}
		});
	}
}
