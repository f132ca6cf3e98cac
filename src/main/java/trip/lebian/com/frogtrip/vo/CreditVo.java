/*
 * Wraps a single CreditInfo reference, which stays null until setCredits is called.
 */
package trip.lebian.com.frogtrip.vo;

public class CreditVo {
    private CreditInfo credits;

    public CreditInfo getCredits() {
        return credits;
    }

    public void setCredits(CreditInfo credits) {
        this.credits = credits;
    }
}
