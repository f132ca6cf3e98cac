/*
 * Stand-in for the Baidu Location SDK (native, not served on Maven Central): one location fix. Radius is
 * the accuracy in metres; direction (degrees) and speed (km/h) are those of the device, which is still.
 */
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    double latitude;
    double longitude;
    float radius;
    float direction;
    float speed;
    int locType;
    String city;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    public float getSpeed() {
        return speed;
    }

    public int getLocType() {
        return locType;
    }

    /** The city name; only filled when the option asks for the address (setIsNeedAddress(true)). */
    public String getCity() {
        return city;
    }
}
