package trip.lebian.com.frogtrip.vo;

/**
 * Wraps a single YouResultItem in a result field and holds no logic.
 */
public class YouResjultVo {
    private YouResultItem result;

    public YouResultItem getResult() {
        return result;
    }

    public void setResult(YouResultItem result) {
        this.result = result;
    }
}
