/*
 * Bundles three references, an AccessTokenItem, an UnFinishInfo and a UserTwoInfo, behind getters
 * and setters. Each one starts null and stays null until its setter runs, so callers must test for
 * null before dereferencing.
 */
package trip.lebian.com.frogtrip.vo;

public class LoginVO {

    private AccessTokenItem accessToken;
    private UnFinishInfo unfinishTrip;
    private UserTwoInfo user;

    public UnFinishInfo getUnfinishTrip() {
        return unfinishTrip;
    }

    public void setUnfinishTrip(UnFinishInfo unfinishTrip) {
        this.unfinishTrip = unfinishTrip;
    }

    public UserTwoInfo getUser() {
        return user;
    }

    public void setUser(UserTwoInfo user) {
        this.user = user;
    }

    public AccessTokenItem getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessTokenItem accessToken) {
        this.accessToken = accessToken;
    }

}
