/*
 * Checks the signed-in main screen against the test backend: tab switching and the unread badge,
 * start-up work (update offer, device log, start picture), the back-key confirmation, cold starts
 * of inner screens, the rating reward, the Discover tab and the Me tab's buttons. mainScreen
 * stores a login and goes through the launcher, so every test starts as a returning user would.
 * Where no frames are drawn, helpers step scrolling and synthesize touches by hand. Started
 * screens are usually checked through the intent Robolectric recorded, without launching them.
 * Backend state is read and changed directly, and tests that change shared values reset them in
 * finally.
 */
package com.dalrotia.tata.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrotia.tata.AppTest;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.TimerRun;
import com.dalrotia.tata.libs.AppSetting;
import com.dalrotia.tata.main.fragment.DiscoverFragment;
import com.dalrotia.tata.main.fragment.UserFragment;
import com.dalrotia.tata.main.ui.AttentionListActivity;
import com.dalrotia.tata.main.ui.BrowerPersonActivity;
import com.dalrotia.tata.main.ui.FansListActivity;
import com.dalrotia.tata.main.ui.MainActivity;
import com.dalrotia.tata.main.ui.MyWalletActivity;
import com.dalrotia.tata.main.ui.PayActivity;
import com.dalrotia.tata.main.ui.PayTimeActivity;
import com.dalrotia.tata.main.ui.RedEnvelopeGoingActivity;
import com.dalrotia.tata.main.ui.RedEnvelopeNew1Activity;
import com.dalrotia.tata.main.ui.SettingActivity;
import com.dalrotia.tata.main.ui.UserEditActivity;
import com.dalrotia.tata.main.ui.UserShowActivity;
import com.dalrotia.tata.main.ui.VipActivity;
import com.dalrotia.tata.main.ui.WebActivity;
import com.dalrotia.tata.main.ui.WelcomeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** MainActivity: tabs, unread badge, start-up work, back key and the Me tab. */
public class MainScreenTest extends AppTest {

    /** A seed user's stored login, then the launcher routes to the main screen. */
    static MainActivity mainScreen(String mobile, String password) {
        // The login must be stored before the launch, since the route is chosen at start-up. The
        // cast fails at once if the route lands anywhere but MainActivity.
        storeLogin(mobile, password);
        Activity welcome = launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        pass(2100);
        return (MainActivity) follow(welcome);
    }

    /**
     * Builds one gesture that all three events share down time t: a down at the view's origin, a
     * move by (dx, dy) 50 ms later, and an up at the same offset 100 ms after the down.
     */
    private static void drag(View v, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, dx, dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, dx, dy, 0));
    }

    @Test
    public void tabsSwitchAndTheUnreadBadgeIsDraggedAwayToMarkAllRead() {
        // A message from user 2 to user 3 is posted before user 3 signs in, so the start-up sync
        // has something unread to bring down.
        post("/api/chat/send_message", "userId=2&token=seed-token-2&to=3&message=晚上一起吃饭吗");
        final MainActivity main = mainScreen("13800000003", "mike2024");
        // The periodic task must already be running once the main screen is up.
        assertTrue(TimerRun.isStart());
        final TextView badge = (TextView) main.findViewById(R.id.txtNew);
        // the start-up sync brings 莉莉's messages in; the badge counts the unread dialogues
        waitFor("the unread badge", () -> badge.getVisibility() == View.VISIBLE && badge.getText().toString()
                .equals("" + TataApplication.getDbSevice().getMessageDialogueNoSeeCount(3)));

        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        tap(main, R.id.layMessage);
        // The messages tab is pager page 2 and discover is page 1. The selected tab's label takes
        // the red colour.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(main.getResources().getColor(R.color.red), ((TextView) main.findViewById(R.id.rdoTxtMessage)).getCurrentTextColor());
        waitFor("the dialogue in the message list", () -> shown(main).contains("莉莉"));
        tap(main, R.id.layDiscover);
        assertEquals(1, pager.getCurrentItem());

        // Dragging the badge 300 right and 200 up must hide it at once. Clearing the local unread
        // count follows asynchronously, hence the poll.
        drag(badge, 300, -200);
        assertEquals(View.GONE, badge.getVisibility());
        waitFor("all read", () -> TataApplication.getDbSevice().getMessageDialogueNoSeeCount(3) == 0);
    }

    @Test
    public void aNewerVersionIsOfferedAfterTheStartAndTheDeviceIsLoggedAndTheStartPictureFetched() {
        // The start picture URL is taken from this system property and points at the test backend.
        // The finally block clears it so later tests see no override.
        System.setProperty("online.StartPagePic", "http://" + backend.baseHost() + "/files/sun.png");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a memory card is in
        // A VersionCode of 99 makes the backend report a newer build. Nothing in this class
        // restarts the backend between tests, so finally sets it back to 0.
        backend.state().version.addProperty("VersionCode", "99");
        backend.state().version.addProperty("VersionName", "9.9");
        backend.state().version.addProperty("UpdateLog", "修复了一些问题");
        try {
            mainScreen("13800000004", "tom2024");
            waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog title ends with the version name, and the message is the update log
            // verbatim.
            assertTrue(shadowOf(dialog).getTitle().toString().endsWith("9.9"));
            assertEquals("修复了一些问题", shadowOf(dialog).getMessage().toString());
            // The device log must carry user 4's id, so it is sent after the login is known.
            assertTrue(backend.state().records.stream().anyMatch(r -> "devicelog".equals(r.Kind) && r.UserId == 4));
            // The picture is expected as loading.png in the image loader's disk cache directory. A
            // length equal to the served file is taken as a finished download.
            final File picture = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "loading.png");
            waitFor("the start picture", () -> picture.length() == backend.fileBytes("/files/sun.png").length);
        } finally {
            System.clearProperty("online.StartPagePic");
            backend.state().version.addProperty("VersionCode", "0");
        }
    }

    @Test
    public void theBackKeyAsksBeforeLeaving() {
        MainActivity main = mainScreen("13800000003", "mike2024");
        // The first back press only opens a confirmation dialog and leaves the activity running.
        // Clicking the yes label then finishes it.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("再陪陪土豪嘛，真的要走了吗？"));
        assertTrue(!main.isFinishing());
        clickText(dialog.getWindow().getDecorView(), main.getString(R.string.main_quit_yes));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aScreenOpenedColdGoesThroughTheMainScreenFirst() {
        storeLogin("13800000004", "tom2024");
        // With MainVisitiy false, the web screen opened cold must finish at once and hand over to
        // MainActivity. MainActivity then starts the web screen again with the same Url extra.
        TataApplication.MainVisitiy = false;
        Activity web = launch(WebActivity.class, new Intent().putExtra("Url", "http://" + backend.baseHost() + "/page/opactivity/1"));
        pass(100);
        assertTrue(web.isFinishing());
        Activity main = follow(web);
        assertEquals(MainActivity.class, main.getClass());
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("http://" + backend.baseHost() + "/page/opactivity/1", again.getStringExtra("Url"));
    }

    @Test
    public void aRatingIsRewardedOnTheNextStart() {
        // Eight extra topics from user 1 push the feed past ten rows, so the rating card appears
        // near the position selected below.
        for (int i = 1; i <= 8; i++) {
            post("/api/topic/pub", "userId=1&token=seed-token-1&topic=" + "今天的心情" + i);
        }
        MainActivity main = mainScreen("13800000004", "tom2024");
        final ListView feed = (ListView) main.findViewById(R.id.pullList).findViewById(android.R.id.list);
        waitFor("the rating card", () -> feed.getAdapter().getCount() > 10);
        // Selecting header count plus 5 brings the card into the laid-out children. findViewById
        // on the list only searches children that currently exist.
        feed.setSelection(feed.getHeaderViewsCount() + 5);
        pass(50);
        TextView rate = (TextView) feed.findViewById(R.id.btnEvaluate);
        // The button text embeds the reward amount from the app settings.
        assertEquals("给个好评，送" + TataApplication.getAppSetting().getHaoPingMoney() + "C币", rate.getText().toString());
        rate.performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());
        // One click on the rating card sets the given-good value to 1 and opens the market page
        // for this package. On the next start, the reward event with eventId 11 reaches the
        // backend and the value becomes 2, so the reward is claimed once.
        assertEquals(1, AppSetting.getGivenGood());

        mainScreen("13800000004", "tom2024");
        waitFor("the reward event", () -> backend.state().records.stream()
                .anyMatch(r -> "event".equals(r.Kind) && r.UserId == 4 && "11".equals(r.Params.get("eventId"))));
        waitFor("rewarded once", () -> AppSetting.getGivenGood() == 2);
    }

    /** Taps a tab; nothing draws frames here, so the pager's scroll is stepped to its end. */
    private static void tap(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        pass(1000);
        // Called twice so the smooth scroll reaches its target page before callers read
        // getCurrentItem.
        main.findViewById(R.id.viewpager).computeScroll();
        main.findViewById(R.id.viewpager).computeScroll();
        pass(100);
    }

    /**
     * Returns the first attached fragment of the given type, or fails with the type's name if that
     * tab has not been created.
     */
    private static Fragment tab(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void discoverOpensTheOperatorPagesAndThePhotoShow() {
        MainActivity main = mainScreen("13800000004", "tom2024");
        tap(main, R.id.layDiscover);
        final View discover = tab(main, DiscoverFragment.class).getView();
        final ListView list = ((PullToRefreshListView) discover.findViewById(R.id.pullList)).getRefreshableView();
        waitFor("the operator activities", () -> texts(discover).contains("夏日交友季"));
        // Two header views sit above the activity rows, so item position 2 is the first activity.
        // Its page URL gets the viewer's userId appended.
        assertEquals(2, list.getHeaderViewsCount());
        shadowOf(list).performItemClick(2);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("http://" + backend.baseHost() + "/page/opactivity/1?userId=4", page.getStringExtra("Url"));
        // The recorded intent is launched directly to check the title and that the web view loaded
        // exactly that URL.
        WebActivity web = launch(WebActivity.class, page);
        assertEquals("夏日交友季", ((TextView) web.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(page.getStringExtra("Url"), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        discover.findViewById(R.id.layLayout02).performClick();
        final Activity photos = follow(main);
        final GridView grid = ((PullToRefreshGridView) photos.findViewById(R.id.pullGrid)).getRefreshableView();
        waitFor("the photo show", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
        // Before the tap there is no follow from user 4 to user 2, so the later poll shows the
        // button caused it.
        assertTrue(backend.state().follows.stream().noneMatch(f -> f.UserId == 4 && f.TargetId == 2));
        // the rows show where the photo was taken: 莉莉's are from 上海
        int lily = -1;
        // Scanning from the last row down leaves lily at the lowest index whose location ends with
        // the place name.
        for (int i = grid.getAdapter().getCount() - 1; i >= 0; i--) {
            View v = grid.getAdapter().getView(i, null, grid);
            if (((TextView) v.findViewById(R.id.txtLocation)).getText().toString().endsWith("上海")) {
                lily = i;
            }
        }
        grid.getAdapter().getView(lily, null, grid).findViewById(R.id.btnAttention).performClick();
        waitFor("the follow", () -> backend.state().follows.stream().anyMatch(f -> f.UserId == 4 && f.TargetId == 2));
        final int row = lily;
        // The row view is rebuilt on each poll, so the red background reflects the adapter's
        // current state and not a stale view.
        waitFor("shown as followed", () -> shadowOf(grid.getAdapter().getView(row, null, grid).findViewById(R.id.btnAttention)
                .getBackground()).getCreatedFromResId() == R.drawable.btn_attention_red);
    }

    @Test
    public void scrollingToTheEndOfAFewPhotosDoesNotShowThemTwice() {
        MainActivity main = mainScreen("13800000003", "mike2024");
        tap(main, R.id.layDiscover);
        tab(main, DiscoverFragment.class).getView().findViewById(R.id.layLayout02).performClick();
        Activity photos = follow(main);
        final GridView grid = ((PullToRefreshGridView) photos.findViewById(R.id.pullGrid)).getRefreshableView();
        waitFor("the photo show", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
        // Six photos fill the grid, so dragging up reaches the end and asks for more. Two seconds
        // of wall time must then leave the count at six, meaning the same photos were not appended
        // again.
        drag(grid, 0, -300); // at the end: the grid asks for more
        long answered = System.currentTimeMillis() + 2000;
        waitFor("the answer", () -> System.currentTimeMillis() > answered);
        assertEquals(6, grid.getAdapter().getCount());
    }

    @Test
    public void thePagesBridgeOpensRechargeAndProfiles() throws Exception {
        storeLogin("13800000004", "tom2024");
        // With MainVisitiy true the cold-start detour is skipped, so the web screen stays open.
        TataApplication.MainVisitiy = true;
        WebActivity web = launch(WebActivity.class, new Intent().putExtra("Url", "http://" + backend.baseHost() + "/page/opactivity/1"));
        // The bridge's concrete class is not referenced here, so its methods are looked up by
        // reflection and made accessible. showPay must carry @JavascriptInterface for a page
        // script to reach it.
        Object bridge = shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("PayWebListener");
        Method showPay = bridge.getClass().getDeclaredMethod("showPay");
        Method showUser = bridge.getClass().getDeclaredMethod("showUserAcitvity", String.class);
        showPay.setAccessible(true);
        showUser.setAccessible(true);
        assertNotNull(showPay.getAnnotation(JavascriptInterface.class));
        showPay.invoke(bridge);
        pass(10);
        assertEquals(PayActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        showUser.invoke(bridge, "2");
        pass(10);
        Intent profile = shadowOf(web).getNextStartedActivity();
        assertEquals(UserShowActivity.class.getName(), profile.getComponent().getClassName());
        // The page passes the user id as the string "2", and it leaves as the int extra UserId.
        assertEquals(2, profile.getIntExtra("UserId", 0));
    }

    @Test
    public void theMeTabShowsTheProfileAndItsButtonsOpenTheirScreens() {
        MainActivity main = mainScreen("13800000001", "rose2024");
        tap(main, R.id.layUser);
        final View me = tab(main, UserFragment.class).getView();
        final TextView visitors = (TextView) me.findViewById(R.id.txtPersonCount);
        // The visitor count stays hidden until it loads. The seed data gives user 1 one visitor.
        waitFor("the recent visitors", () -> visitors.getVisibility() == View.VISIBLE && "1".equals(visitors.getText().toString()));
        List<String> shown = texts(me);
        assertTrue(shown.toString(), shown.contains("小玫") && shown.contains("100001") && shown.contains("北京"));

        // The two arrays are parallel: the button at index i must start the screen at index i, so
        // a change to one needs the same change to the other.
        int[] buttons = {R.id.btnMyWallet, R.id.btnVip, R.id.btnBrower, R.id.btnAttentions, R.id.btnFans, R.id.pnlIcon,
                R.id.btnEdit, R.id.btnPayTime, R.id.btnTakeRedEnvelope, R.id.btnCreateRedEnvelope, R.id.btnSetting};
        Class<?>[] screens = {MyWalletActivity.class, VipActivity.class, BrowerPersonActivity.class, AttentionListActivity.class,
                FansListActivity.class, UserShowActivity.class, UserEditActivity.class, PayTimeActivity.class,
                RedEnvelopeGoingActivity.class, RedEnvelopeNew1Activity.class, SettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            me.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Searches only touchable views for a TextView whose text equals the string exactly and clicks
     * the first match. Fails with the text if none matches.
     */
    private static void clickText(View root, String text) {
        for (View v : root.getTouchables()) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }
}
