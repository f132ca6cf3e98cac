package trip.lebian.com.frogtrip.blu.constant;

/*
 * Ble错误：
 *  1）、TIMEOUT：设备连接超时
 *  2）、CONNECT_ERR：设备连接错误
 *  3）、GATT_ERR：操作错误
 *  4）、INITIATED_ERR：SDK没有初始化
 *  5）、OTHER_ERR： 其他错误
 *
 * */
public enum ErrorType {

    TIMEOUT, CONNECT_ERR, GATT_ERR, INITIATED_ERR, OTHER_ERR

}
