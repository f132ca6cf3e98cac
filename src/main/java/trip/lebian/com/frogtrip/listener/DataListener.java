/*
 * Callback pair for a refresh request and for a loaded list of strings.
 */
package trip.lebian.com.frogtrip.listener;

import java.util.List;

public interface DataListener {
	void onRefresh();

	void onDataLoaded(List<String>stuList);
}
