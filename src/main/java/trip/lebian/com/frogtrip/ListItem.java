/*
 * A Serializable bean for list entries with a level, name, code, total, url, address and a
 * selection flag, all exposed through plain getters and setters. A new item has zero numbers, null
 * strings and selected false. Being Serializable, an item can be written to a stream or a Bundle
 * only while every field stays serializable.
 */
package trip.lebian.com.frogtrip;

import java.io.Serializable;

public class ListItem implements Serializable {
    private int level;
    private String name;
    private String code;
    private int total;
    /**
     * Static constants belong to the class and are not written out when an instance is serialized.
     */
    public static final int TYPE_DEFAULT = 1;

    public static final int MODE_DEFAULT = 1;

    private String url;

    private String address;

    /**
     * 是否被选中
     */
    private boolean selected = false;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
