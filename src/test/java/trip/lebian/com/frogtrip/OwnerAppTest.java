package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.Calendar;

import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.chezhu.CheZhuMainActivity;

/** The owner's side of the app. */
abstract class OwnerAppTest extends AppTest {

    protected static final long HOUR = 3600_000L;

    /** An owner who logged in earlier opens the app: the owner home. */
    protected void openOwnerHome(String phone) throws Exception {
        returningUser("2");
        login(phone);
        host.launch(LoadingActivity.class);
        run("wait 2.5", "wait 0.5");   // the splash, then the message list's first load
        assertEquals(CheZhuMainActivity.class, top().getClass());
    }

    /** Turns the end pickers (day, hour, minute) to now + ms; returns that time to the minute. */
    protected long endIn(long ms) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + ms);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        run("type numberpicker1 " + c.get(Calendar.DATE), "type numberpicker2 " + c.get(Calendar.HOUR_OF_DAY),
                "type numberpicker3 " + c.get(Calendar.MINUTE));
        return c.getTimeInMillis();
    }

    protected String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    protected int rows(int listId) {
        return ((RecyclerView) top().findViewById(listId)).getAdapter().getItemCount();
    }
}
