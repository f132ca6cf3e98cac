/*
 * Serializable wrapper for one PageTripInfo; getPage returns null when unset, with no default.
 */
package trip.lebian.com.frogtrip.vo;

import java.io.Serializable;

public class PageTripVo implements Serializable{
	private PageTripInfo page;

	public PageTripInfo getPage() {
		return page;
	}

	public void setPage(PageTripInfo page) {
		this.page = page;
	}
}
