/*
 * Stand-in for youth5201314 banner 1.4.x (not served on Maven Central).
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position is 0-based in the image list. */
    void OnBannerClick(int position);
}
