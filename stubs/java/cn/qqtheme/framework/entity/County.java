/*
 * Stand-in for AndroidPicker (cn.qqtheme.framework WheelPicker 1.5.x, not served on Maven
 * Central): a county (district), the lowest area level.
 */
package cn.qqtheme.framework.entity;

public class County extends Area {

    public County() {
    }

    public County(String areaId, String areaName) {
        super(areaId, areaName);
    }
}
