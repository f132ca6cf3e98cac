/*
 * Share stand-in for Umeng U-Share (not served on Maven Central; the share service is not
 * rebuilt): a web page link with title, description and thumbnail.
 */
package com.umeng.socialize.media;

public class UMWeb {
    public UMWeb(String url, String title, String description, UMImage thumb) {
    }
}
