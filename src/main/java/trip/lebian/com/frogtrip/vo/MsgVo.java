/*
 * Holds the same kind of MsgTypeItem list as MsgTypeInfo plus one MsgPageInfo, each kept as the
 * reference last passed to its setter.
 */
package trip.lebian.com.frogtrip.vo;

import java.util.List;

public class MsgVo {

    private List<MsgTypeItem> messageType;
    private MsgPageInfo messagePage;

    public MsgPageInfo getMessagePage() {
        return messagePage;
    }

    public void setMessagePage(MsgPageInfo messagePage) {
        this.messagePage = messagePage;
    }

    public List<MsgTypeItem> getMessageType() {
        return messageType;
    }

    public void setMessageType(List<MsgTypeItem> messageType) {
        this.messageType = messageType;
    }
}
