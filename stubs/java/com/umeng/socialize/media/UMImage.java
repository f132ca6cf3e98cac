/*
 * Share stand-in for Umeng U-Share (not served on Maven Central; the share service is not
 * rebuilt): an image given by a drawable resource.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }
}
