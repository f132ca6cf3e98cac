package trip.lebian.com.frogtrip.vo;

/**
 * OAuth2 token as sent by the login and refresh calls. expiration is epoch milliseconds. refreshToken has the
 * same shape (value, expiration), so it reuses this class.
 */
public class AccessTokenItem {
    private String value;
    private long expiration;
    private AccessTokenItem refreshToken;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public AccessTokenItem getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(AccessTokenItem refreshToken) {
        this.refreshToken = refreshToken;
    }
}
