/*
 * Wraps one List of Paihang2Item under rankList, which is null until the setter runs.
 */
package trip.lebian.com.frogtrip.vo;

import java.util.List;

public class Paihang2Vo {
    private List<Paihang2Item> rankList;

    public List<Paihang2Item> getRankList() {
        return rankList;
    }

    public void setRankList(List<Paihang2Item> rankList) {
        this.rankList = rankList;
    }
}
