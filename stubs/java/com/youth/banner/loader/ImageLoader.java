/*
 * Stand-in for youth5201314 banner 1.4.x (not served on Maven Central). Typed on View (the
 * library uses ImageView) so that subclasses overriding displayImage(Context, Object, View)
 * compile; the page view is still a plain ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<View> {

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
