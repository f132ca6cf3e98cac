/*
 * Share stand-in for Umeng U-Share (not served on Maven Central; the share service is not
 * rebuilt): the platforms the app offers.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, SINA
}
