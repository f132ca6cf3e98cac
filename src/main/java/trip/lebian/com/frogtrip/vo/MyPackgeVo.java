/*
 * Groups a List of MyPocketTypeItem, one MyPackgeLogInfo and a List of MyPackgePayTypeItem. The
 * getters return the stored references directly, so a list taken from one getter is the same list
 * every other reader of this object sees.
 */
package trip.lebian.com.frogtrip.vo;

import java.util.List;

public class MyPackgeVo {
    private List<MyPocketTypeItem> operateType;

    private MyPackgeLogInfo accountLogPage;

    private List<MyPackgePayTypeItem> payType;

    public List<MyPocketTypeItem> getOperateType() {
        return operateType;
    }

    public void setOperateType(List<MyPocketTypeItem> operateType) {
        this.operateType = operateType;
    }

    public MyPackgeLogInfo getAccountLogPage() {
        return accountLogPage;
    }

    public void setAccountLogPage(MyPackgeLogInfo accountLogPage) {
        this.accountLogPage = accountLogPage;
    }

    public List<MyPackgePayTypeItem> getPayType() {
        return payType;
    }

    public void setPayType(List<MyPackgePayTypeItem> payType) {
        this.payType = payType;
    }
}
