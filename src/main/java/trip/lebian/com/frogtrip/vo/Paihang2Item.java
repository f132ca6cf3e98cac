/*
 * Holds headImg and nickname strings plus a float leaseProfit, each stored and returned as given
 * with no checks. PaihangItem has the same shape, with leaseHours in place of leaseProfit.
 */
package trip.lebian.com.frogtrip.vo;

public class Paihang2Item {
    private String headImg;
    private String nickname;
    private float leaseProfit;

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

    public float getLeaseProfit() {
        return leaseProfit;
    }

    public void setLeaseProfit(float leaseProfit) {
        this.leaseProfit = leaseProfit;
    }
}
