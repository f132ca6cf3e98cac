package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.chezhu.CheZhuMainActivity;

/** The owner's side of the app. */
abstract class OwnerAppTest extends AppTest {

    /** An owner who logged in earlier opens the app: the owner home. */
    protected void openOwnerHome(String phone) throws Exception {
        returningUser("2");
        login(phone);
        host.launch(LoadingActivity.class);
        run("wait 2.5", "wait 0.5");   // the splash, then the message list's first load
        assertEquals(CheZhuMainActivity.class, top().getClass());
    }

    protected String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    protected int rows(int listId) {
        return ((RecyclerView) top().findViewById(listId)).getAdapter().getItemCount();
    }
}
