package trip.lebian.com.frogtrip.vo;

/**
 * One message type ({code, codeName}); no member is read by the app.
 */
public class MsgTypeItem {
}
