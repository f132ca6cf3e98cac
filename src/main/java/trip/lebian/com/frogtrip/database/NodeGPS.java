/*
 * Plain data bean for one track point: an index, latitude and longitude as doubles, a timestamp,
 * the distance, a max speed and a direction. Each field has a matching getter and setter whose
 * names follow the field names, including the m prefix.
 */
package trip.lebian.com.frogtrip.database;

/**
 * One GPS fix of the trip track. distance is the running total.
 */
public class NodeGPS {
    private int nodeNumber;
    private double mLatitude;
    private double mLongitude;
    private long timeStamp;
    private float distance;
    private float maxSpeed;
    private int direction;

    public int getNodeNumber() {
        return nodeNumber;
    }

    public void setNodeNumber(int nodeNumber) {
        this.nodeNumber = nodeNumber;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public void setmLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public double getmLongitude() {
        return mLongitude;
    }

    public void setmLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }
}
