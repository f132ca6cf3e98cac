/*
 * Holds a car's position, battery quantity and range, the same field names CarInfo uses, and is
 * carried by CheZhuCarVo as info.
 */
package trip.lebian.com.frogtrip.vo;

public class OwerCarInfo {
    /**
     * All four fields are primitives that default to 0, so a position of 0, 0 cannot be told apart
     * from an unset one.
     */
    private double lat;
    private double lgt;
    private float quantity;
    private float endurance;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLgt() {
        return lgt;
    }

    public void setLgt(double lgt) {
        this.lgt = lgt;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public float getEndurance() {
        return endurance;
    }

    public void setEndurance(float endurance) {
        this.endurance = endurance;
    }
}
