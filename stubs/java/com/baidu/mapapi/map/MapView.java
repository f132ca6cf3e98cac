/*
 * Stand-in for the Baidu Map SDK (native, not served on Maven Central): the map view. There is no map
 * renderer or tiles: it paints a plain background and draws the overlays (circles, lines, markers as
 * small dots) and the my-location point in a Web Mercator projection around the current map status, and
 * hosts the shown InfoWindow's view at its position.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private static final int BACKGROUND_COLOR = 0xFFE3ECDD;
    private static final int MARKER_COLOR = 0xFFE5533D;
    private static final int MY_LOCATION_COLOR = 0xFF2D7FF9;
    private static final double EARTH_RADIUS = 6378137.0;

    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private InfoWindow infoWindow;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setBackgroundColor(BACKGROUND_COLOR);
        map = new BaiduMap(this);
    }

    public final BaiduMap getMap() {
        return map;
    }

    // There is no rendering surface to pause or resume.
    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onDestroy() {
        map.clear();
    }

    // No zoom buttons or scale bar are drawn, so there is nothing to show or hide.
    public void showZoomControls(boolean show) {
    }

    public void showScaleControl(boolean show) {
    }

    void showInfoWindow(InfoWindow window) {
        if (infoWindow != null) {
            removeView(infoWindow.view);
        }
        infoWindow = window;
        View view = window.view;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void hideInfoWindow() {
        if (infoWindow != null) {
            removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    void onStatusChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null && infoWindow.view.getParent() == this) {
            View view = infoWindow.view;
            PointF point = toScreen(infoWindow.position);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            int viewLeft = Math.round(point.x - width / 2f);
            int viewBottom = Math.round(point.y) + infoWindow.yOffset;
            view.layout(viewLeft, viewBottom - height, viewLeft + width, viewBottom);
        }
        // Map loaded is reported after the first layout, not once tiles have loaded as in the real
        // SDK.
        map.onMapViewLaidOut();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws all circles, then all polylines, then all markers, each group in insertion order;
        // zIndex is ignored here, whereas the real SDK stacks overlays by zIndex.
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Circle) {
                drawCircle(canvas, (Circle) overlay);
            }
        }
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Polyline) {
                drawPolyline(canvas, (Polyline) overlay);
            }
        }
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Marker) {
                drawDot(canvas, ((Marker) overlay).position, MARKER_COLOR);
            }
        }
        MyLocationData data = map.myLocationData;
        if (map.myLocationEnabled && data != null) {
            LatLng position = new LatLng(data.latitude, data.longitude);
            if (data.accuracy > 0) {
                PointF point = toScreen(position);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0x302D7FF9);
                canvas.drawCircle(point.x, point.y, metresToPixels(data.accuracy, data.latitude), paint);
            }
            drawDot(canvas, position, MY_LOCATION_COLOR);
        }
    }

    private void drawCircle(Canvas canvas, Circle circle) {
        if (circle.center == null) {
            return;
        }
        PointF point = toScreen(circle.center);
        float radius = metresToPixels(circle.radius, circle.center.latitude);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circle.fillColor);
        canvas.drawCircle(point.x, point.y, radius, paint);
        if (circle.stroke != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.stroke.strokeWidth);
            paint.setColor(circle.stroke.color);
            canvas.drawCircle(point.x, point.y, radius, paint);
        }
    }

    private void drawPolyline(Canvas canvas, Polyline polyline) {
        Path path = new Path();
        for (int i = 0; i < polyline.points.size(); i++) {
            PointF point = toScreen(polyline.points.get(i));
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(polyline.width);
        paint.setColor(polyline.color);
        canvas.drawPath(path, paint);
    }

    private void drawDot(Canvas canvas, LatLng position, int color) {
        if (position == null) {
            return;
        }
        PointF point = toScreen(position);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(point.x, point.y, 7 * density, paint);
        paint.setColor(color);
        canvas.drawCircle(point.x, point.y, 5 * density, paint);
    }

    // Size of the whole world in pixels at the current zoom level (256 dp at level 0).
    private double worldSize() {
        return 256 * density * Math.pow(2, map.status.zoom);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private PointF toScreen(LatLng position) {
        LatLng target = map.status.target;
        double world = worldSize();
        double x = getWidth() / 2.0 + (mercatorX(position.longitude) - mercatorX(target.longitude)) * world;
        double y = getHeight() / 2.0 + (mercatorY(position.latitude) - mercatorY(target.latitude)) * world;
        return new PointF((float) x, (float) y);
    }

    private float metresToPixels(double metres, double latitude) {
        double metresPerPixel = Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * EARTH_RADIUS / worldSize();
        return (float) (metres / metresPerPixel);
    }
}
