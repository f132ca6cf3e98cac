/*
 * Holds headImg and nickname strings plus a float leaseHours, each stored and returned as given.
 * The float reads 0 until set, so an unset value looks the same as zero hours.
 */
package trip.lebian.com.frogtrip.vo;

public class PaihangItem {
    private String headImg;
    private String nickname;
    private float leaseHours;

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public float getLeaseHours() {
        return leaseHours;
    }

    public void setLeaseHours(float leaseHours) {
        this.leaseHours = leaseHours;
    }
}
