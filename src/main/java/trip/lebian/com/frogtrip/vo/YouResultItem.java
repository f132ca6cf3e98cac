/*
 * Holds one string, redirect, with no checking; it reads null until set.
 */
package trip.lebian.com.frogtrip.vo;

public class YouResultItem {
    private String redirect;

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }
}
