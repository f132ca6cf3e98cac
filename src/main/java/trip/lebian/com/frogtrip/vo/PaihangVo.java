/*
 * Has the same shape as Paihang2Vo but is typed to PaihangItem, so the two lists are not
 * interchangeable.
 */
package trip.lebian.com.frogtrip.vo;

import java.util.List;

public class PaihangVo {
    private List<PaihangItem> rankList;

    public List<PaihangItem> getRankList() {
        return rankList;
    }

    public void setRankList(List<PaihangItem> rankList) {
        this.rankList = rankList;
    }
}
