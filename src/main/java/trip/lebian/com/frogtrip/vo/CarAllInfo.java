/*
 * Describes one car offered for long-term rent, keeping every value, prices included, as a string.
 * It is Serializable, so a whole instance can travel in an Intent or Bundle, and any field type
 * added later must be Serializable too. All fields default to null until set.
 */
package trip.lebian.com.frogtrip.vo;

import java.io.Serializable;

/**
 * carImgs is a comma separated list of image paths. The prices are strings, read with Float.valueOf.
 */
public class CarAllInfo implements Serializable {
    private String id;
    private String carModel;
    private String plateNumber;
    private String carDescription;
    private String carImgs;
    /**
     * A null price makes Float.valueOf throw NullPointerException, and non-numeric text makes it
     * throw NumberFormatException, so code that reads the prices has to handle both cases.
     */
    private String expensesPerDay;
    private String expensesPerMonth;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getCarDescription() {
        return carDescription;
    }

    public void setCarDescription(String carDescription) {
        this.carDescription = carDescription;
    }

    public String getCarImgs() {
        return carImgs;
    }

    public void setCarImgs(String carImgs) {
        this.carImgs = carImgs;
    }

    public String getExpensesPerDay() {
        return expensesPerDay;
    }

    public void setExpensesPerDay(String expensesPerDay) {
        this.expensesPerDay = expensesPerDay;
    }

    public String getExpensesPerMonth() {
        return expensesPerMonth;
    }

    public void setExpensesPerMonth(String expensesPerMonth) {
        this.expensesPerMonth = expensesPerMonth;
    }
}
