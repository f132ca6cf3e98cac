/*
 * Plain data holder that pairs one user record with an unfinished trip and two integer status
 * codes; it has field accessors only and does no work of its own.
 */
package trip.lebian.com.frogtrip.vo;

public class UserTwoVo {

    private int doorStatus;
    /**
     * Reference field with no initializer, so it reads as null until setUnfinishTrip is called.
     */
    private UnFinishInfo unfinishTrip;
    private int carRentOutStatus;
    private UserTwoInfo user;

    public int getDoorStatus() {
        return doorStatus;
    }

    public void setDoorStatus(int doorStatus) {
        this.doorStatus = doorStatus;
    }

    public UnFinishInfo getUnfinishTrip() {
        return unfinishTrip;
    }

    public void setUnfinishTrip(UnFinishInfo unfinishTrip) {
        this.unfinishTrip = unfinishTrip;
    }

    public int getCarRentOutStatus() {
        return carRentOutStatus;
    }

    public void setCarRentOutStatus(int carRentOutStatus) {
        this.carRentOutStatus = carRentOutStatus;
    }

    public UserTwoInfo getUser() {
        return user;
    }

    public void setUser(UserTwoInfo user) {
        this.user = user;
    }
}
