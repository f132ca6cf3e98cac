/*
 * Holds one message with an int type code and a creation time.
 */
package trip.lebian.com.frogtrip.vo;

/**
 * message may hold HTML. message_type: 0 notice, 1 review, 2 income, 3 coupon, 4 activity.
 */
public class MsgPageItem {
    private String id;
    private String message;
    /**
     * Accepts any int, so values outside the listed codes are not rejected here and readers need a
     * fallback for them.
     */
    private int message_type;
    /**
     * Defaults to 0 when it is not set.
     */
    private long createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessage_type() {
        return message_type;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
