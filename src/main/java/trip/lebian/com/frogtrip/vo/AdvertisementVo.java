/*
 * Same shape as ActiveVo: one packed string of advertisement images with their links.
 */
package trip.lebian.com.frogtrip.vo;

/**
 * imgAndUrl: "img;link,img;link".
 */
public class AdvertisementVo {
    private String imgAndUrl;

    public String getImgAndUrl() {
        return imgAndUrl;
    }

    public void setImgAndUrl(String imgAndUrl) {
        this.imgAndUrl = imgAndUrl;
    }
}
