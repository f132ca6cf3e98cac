/*
 * Carries one flat record: identifiers as Strings, a long creation time, several int status codes,
 * four int tire pressures and free-text fields for body, interior, shop and plate. Each field has
 * a plain getter and setter with no checks, so any value is stored as given, including null
 * Strings and negative ints.
 */
package trip.lebian.com.frogtrip.vo;

/**
 * equals and hashCode are not overridden, so two records with identical fields are still distinct
 * in a HashSet, and a list's contains or remove matches only the same instance.
 */
public class CarOwerBaoYangItem {
    /**
     * The int fields start at 0 when no setter runs, so an unset status cannot be told apart from
     * one explicitly set to 0.
     */
    private int antifreezeStatus;
    private int batteryStatus;
    private int brakeFluidStatus;
    /**
     * The String fields start as null until set, so readers must handle null before calling String
     * methods on them.
     */
    private String carBody;
    private String carId;
    private String carInside;
    private String carOwnerId ;
    /**
     * createTime is a long, so values beyond the int range fit; the class neither checks nor
     * converts it.
     */
    private long   createTime;
    private String createUserId;
    private String id ;
    private String maintenanceShop;
    private String plateNumber;
    private int thicknessOnLiningStatus;
    /**
     * The four tire pressures are separate int fields rather than an array, so code that loops
     * over them must call the four getters by name; being int, they hold whole numbers only.
     */
    private int tirePressureFour;
    private int tirePressureOne;
    private int tirePressureThree;
    private int tirePressureTwo;
    private int treadPatternsStatus;

    public int getAntifreezeStatus() {
        return antifreezeStatus;
    }

    public void setAntifreezeStatus(int antifreezeStatus) {
        this.antifreezeStatus = antifreezeStatus;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public int getBrakeFluidStatus() {
        return brakeFluidStatus;
    }

    public void setBrakeFluidStatus(int brakeFluidStatus) {
        this.brakeFluidStatus = brakeFluidStatus;
    }

    public String getCarBody() {
        return carBody;
    }

    public void setCarBody(String carBody) {
        this.carBody = carBody;
    }

    public String getCarInside() {
        return carInside;
    }

    public void setCarInside(String carInside) {
        this.carInside = carInside;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getCarOwnerId() {
        return carOwnerId;
    }

    public void setCarOwnerId(String carOwnerId) {
        this.carOwnerId = carOwnerId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMaintenanceShop() {
        return maintenanceShop;
    }

    public void setMaintenanceShop(String maintenanceShop) {
        this.maintenanceShop = maintenanceShop;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public int getThicknessOnLiningStatus() {
        return thicknessOnLiningStatus;
    }

    public void setThicknessOnLiningStatus(int thicknessOnLiningStatus) {
        this.thicknessOnLiningStatus = thicknessOnLiningStatus;
    }

    public int getTirePressureFour() {
        return tirePressureFour;
    }

    public void setTirePressureFour(int tirePressureFour) {
        this.tirePressureFour = tirePressureFour;
    }

    public int getTirePressureOne() {
        return tirePressureOne;
    }

    public void setTirePressureOne(int tirePressureOne) {
        this.tirePressureOne = tirePressureOne;
    }

    public int getTirePressureThree() {
        return tirePressureThree;
    }

    public void setTirePressureThree(int tirePressureThree) {
        this.tirePressureThree = tirePressureThree;
    }

    public int getTirePressureTwo() {
        return tirePressureTwo;
    }

    public void setTirePressureTwo(int tirePressureTwo) {
        this.tirePressureTwo = tirePressureTwo;
    }

    public int getTreadPatternsStatus() {
        return treadPatternsStatus;
    }

    public void setTreadPatternsStatus(int treadPatternsStatus) {
        this.treadPatternsStatus = treadPatternsStatus;
    }
}
