/*
 * Holds two doubles, backLat and backLgt, and a String backAddress for one location, each behind a
 * getter and setter with no checks.
 */
package trip.lebian.com.frogtrip.vo;

import java.io.Serializable;

/**
 * All fields are primitives or a String, so default serialization writes the whole object.
 */
public class ReserveCarInfo implements Serializable {
    private double backLat;
    private double backLgt;
    private String backAddress;

    public double getBackLat() {
        return backLat;
    }

    public void setBackLat(double backLat) {
        this.backLat = backLat;
    }

    public double getBackLgt() {
        return backLgt;
    }

    public void setBackLgt(double backLgt) {
        this.backLgt = backLgt;
    }

    public String getBackAddress() {
        return backAddress;
    }

    public void setBackAddress(String backAddress) {
        this.backAddress = backAddress;
    }
}
