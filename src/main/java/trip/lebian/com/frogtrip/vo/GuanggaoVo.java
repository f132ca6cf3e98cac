/*
 * Holds two independent references, an ActiveVo and an AdvertisementVo, each with its own getter
 * and setter; setting one leaves the other untouched, and both are null by default.
 */
package trip.lebian.com.frogtrip.vo;

public class GuanggaoVo {

    private ActiveVo activity;
    private AdvertisementVo advertisement;

    public ActiveVo getActivity() {
        return activity;
    }

    public void setActivity(ActiveVo activity) {
        this.activity = activity;
    }

    public AdvertisementVo getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(AdvertisementVo advertisement) {
        this.advertisement = advertisement;
    }
}
