package trip.lebian.com.frogtrip.vo;

/**
 * Wraps a single YouhuiquanInfo in a page field with plain accessors.
 */
public class YouhuiquanVo {
    private YouhuiquanInfo page;

    public YouhuiquanInfo getPage() {
        return page;
    }

    public void setPage(YouhuiquanInfo page) {
        this.page = page;
    }
}
