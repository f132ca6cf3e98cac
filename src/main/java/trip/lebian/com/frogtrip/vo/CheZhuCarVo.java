/*
 * Pairs an OwerCarInfo with a location string; info is null until set, so code that reads its
 * position must check for null first.
 */
package trip.lebian.com.frogtrip.vo;

public class CheZhuCarVo {
    private OwerCarInfo info;
    private String location;

    public OwerCarInfo getInfo() {
        return info;
    }

    public void setInfo(OwerCarInfo info) {
        this.info = info;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
