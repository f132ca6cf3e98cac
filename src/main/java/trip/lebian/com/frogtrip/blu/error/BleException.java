/*
 * Describes a BLE failure as a plain serializable value, not a Throwable: an ErrorType category
 * plus a text description. Subclasses fix the type and a default description in their
 * constructors. The setters return this, so calls can be chained.
 */
package trip.lebian.com.frogtrip.blu.error;

import java.io.Serializable;

import trip.lebian.com.frogtrip.blu.constant.ErrorType;

public class BleException implements Serializable {

    private ErrorType type;
    private String description;

    public BleException(ErrorType type, String description) {
        this.type = type;
        this.description = description;
    }

    public ErrorType getType() {
        return type;
    }

    public BleException setType(ErrorType type) {
        this.type = type;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public BleException setDescription(String description) {
        this.description = description;
        return this;
    }

    @Override
    public String toString() {
        return "BleException{" +
                "code=" + type +
                ", description='" + description + '\'' +
                '}';
    }
}
