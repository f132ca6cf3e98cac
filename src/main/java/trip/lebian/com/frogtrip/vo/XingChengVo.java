/*
 * Wraps a single XingChegInfo in a page field with plain accessors.
 */
package trip.lebian.com.frogtrip.vo;

/*
* 行程列表
* */
public class XingChengVo {

    private XingChegInfo page;

    public XingChegInfo getPage() {
        return page;
    }

    public void setPage(XingChegInfo page) {
        this.page = page;
    }
}
