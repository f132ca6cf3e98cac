package trip.lebian.com.frogtrip.vo;

/**
 * One pay type ({code, codeName}); no member is read by the app.
 */
public class MyPackgePayTypeItem {
}
