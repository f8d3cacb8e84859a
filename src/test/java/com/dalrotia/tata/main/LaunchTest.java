/*
 * Drives the app from its launcher entry through the welcome screen and checks where it routes,
 * what a signed-out user sees on the intro pager's feed page, and what the start-up stores locally
 * and reports to the test backend. Each test reaches its start screen through startFromLauncher,
 * which requires the welcome screen to have finished on its own within about two seconds. Results
 * that arrive asynchronously are checked with waitFor polls rather than fixed delays.
 */
package com.dalrotia.tata.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.dalrotia.tata.AppTest;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.sqilte.DBSevice;
import com.dalrotia.tata.main.ui.MainActivity;
import com.dalrotia.tata.main.ui.StartAcitvity;
import com.dalrotia.tata.main.ui.WelcomeActivity;

import org.junit.Test;

/** The launch and its route, the guest's intro and feed, app parameters and the device log. */
public class LaunchTest extends AppTest {

    /**
     * Launches the welcome screen with ACTION_MAIN, as the launcher would, lets 2100 ms pass and
     * asserts it has finished. It then returns the screen that follow yields after it.
     */
    private Activity startFromLauncher() {
        Activity welcome = launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        pass(2100);
        assertTrue(welcome.isFinishing());
        return follow(welcome);
    }

    @Test
    public void aFreshInstallGoesToTheIntroAndAStoredLoginToTheMainScreen() {
        // With no stored login the route ends at StartAcitvity. After storeLogin, the same
        // launcher path must end at MainActivity, so the route is chosen from the stored login on
        // each launch.
        assertEquals(StartAcitvity.class, startFromLauncher().getClass());
        storeLogin("13800000003", "mike2024");
        assertEquals(MainActivity.class, startFromLauncher().getClass());
    }

    @Test
    public void theGuestSeesTheIntroAndTheTopicsAndIsAskedToLogInOnATap() {
        final Activity start = startFromLauncher();
        waitFor("the weather", () -> shown(start).contains("北京 晴"));
        assertTrue(shown(start).contains("发现身边有趣的人"));

        ((ViewPager) start.findViewById(R.id.viewPager)).setCurrentItem(3, false);
        // The feed lives inside a pull-to-refresh view, so the inner ListView is reached through
        // android.R.id.list.
        final ListView list = (ListView) start.findViewById(R.id.pullList).findViewById(android.R.id.list);
        waitFor("the topics", () -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
        String feed = shown(start);
        assertTrue(feed, feed.contains("小涛") && feed.contains("刚来这里，大家好"));

        // Header rows come first, so getHeaderViewsCount is the child index of the first topic.
        // Tapping its avatar as a guest must raise the login toast.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.imgHead).performClick();
        assertEquals("想看更多内容，请登录", toast());
    }

    @Test
    public void theGuestSwipesBackThroughTheIntroAndTheTopicsShowAgain() {
        final Activity start = startFromLauncher();
        ViewPager pager = (ViewPager) start.findViewById(R.id.viewPager);
        pager.setCurrentItem(3, false);
        // Each page change gets 200 ms so the pager can drop and rebuild the feed page's view
        // between steps.
        pass(200);
        // back to the first page: the feed's view is dropped, the fragment kept; then the feed again
        pager.setCurrentItem(0, false);
        pass(200);
        pager.setCurrentItem(3, false);
        final ListView list = (ListView) start.findViewById(R.id.pullList).findViewById(android.R.id.list);
        waitFor("the topics", () -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
        assertTrue(shown(start), shown(start).contains("刚来这里，大家好"));
    }

    @Test
    public void appParametersAreStoredAndTheDeviceIsLogged() {
        startFromLauncher();
        // The parameters are written asynchronously, hence the poll. The following check only
        // asserts that the JSON kept under ONLINE_STORE carries the backend's Price field.
        waitFor("the stored store", () -> TataApplication.getDbSevice().getLockStore(DBSevice.ONLINE_STORE) != null);
        assertTrue(TataApplication.getDbSevice().getLockStore(DBSevice.ONLINE_STORE).contains("\"Price\":5000"));
        waitFor("the device log", () -> backend.state().records.stream().anyMatch(r -> "devicelog".equals(r.Kind)));
    }
}
