/*
 * Exercises the main screen's topic feed end to end under Robolectric against a test backend. Each
 * test logs a seed user in through start, which finds the feed fragment and its inner list, then
 * acts through clicks, synthetic touch drags and started-activity hand-offs. It checks both the
 * list's topics and the backend's stored state. The helpers topics, titles and row read the list
 * adapter, while pick, fab, drag and pullToRefresh produce the gestures. Tests that change shared
 * backend state put it back afterwards, some in finally blocks, so later tests see the seed data;
 * start must run before any helper, since it sets all three fields.
 */
package com.dalrotia.tata.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotia.tata.AppTest;
import com.dalrotia.tata.libs.AppSetting;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.entity.Topic;
import com.dalrotia.tata.libs.media.video.VideoRecordActivity;
import com.dalrotia.tata.main.fragment.PersonBrowerFragment;
import com.dalrotia.tata.main.ui.MainActivity;
import com.dalrotia.tata.main.ui.SendTopicVideoActivity;
import com.dalrotia.tata.chat.ui.ChatActivity;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import java.util.ArrayList;
import java.util.List;

import library.SubActionButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The topic feed: filters, paging, location, posting, chat, moderation. */
public class FeedTest extends AppTest {

    private MainActivity main;
    /**
     * Set by start to the last PersonBrowerFragment in the fragment manager's list, because the
     * loop overwrites it on each match.
     */
    private PersonBrowerFragment feed;
    /**
     * The inner ListView wrapped by the pull-to-refresh view; helpers read and scroll it, while
     * pullToRefresh drags the outer wrapper.
     */
    private ListView list;

    /** A seed user's stored login, through the launcher to the main screen's feed. */
    private void start(String mobile, String password) {
        main = MainScreenTest.mainScreen(mobile, password);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonBrowerFragment) {
                feed = (PersonBrowerFragment) f;
            }
        }
        // getRefreshableView gives the plain list whose adapter holds the items the helpers read.
        list = ((PullToRefreshListView) feed.getView().findViewById(R.id.pullList)).getRefreshableView();
        // Tests start only once at least three titled topics are listed, so their first assertions
        // don't run against an empty or partial first page.
        waitFor("the feed", () -> titles().size() >= 3);
    }

    /**
     * Keeps only Topic items whose ItemType is 0, so sizes and indexes in the tests count just
     * those rows; a missing adapter gives an empty list, which lets waitFor conditions poll before
     * the list is filled.
     */
    private List<Topic> topics() {
        List<Topic> out = new ArrayList<Topic>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Topic && ((Topic) o).ItemType == 0) {
                out.add((Topic) o);
            }
        }
        return out;
    }

    private List<String> titles() {
        List<String> out = new ArrayList<String>();
        for (Topic t : topics()) {
            out.add(t.Title);
        }
        return out;
    }

    /** The row that shows the topic, scrolled into view. */
    private View row(String title) {
        // Unlike topics, this scans every adapter item regardless of ItemType and takes the first
        // Topic whose title matches exactly.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Topic && title.equals(((Topic) o).Title)) {
                list.setSelection(i);
                pass(50);
                // ListView children are only the visible rows, so the child index is the adapter
                // position minus the first visible one: position 12 with row 10 first visible
                // gives child 2.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row " + title);
    }

    private void pick(String filter) {
        // Opens the filter menu; the pause lets it lay out before its touchable views are
        // collected.
        feed.getView().findViewById(R.id.btnSearch).performClick();
        pass(1000);
        for (View v : feed.getView().getTouchables()) {
            // The label must equal the TextView's text exactly, and the first match among the
            // fragment view's touchables is clicked.
            if (v instanceof TextView && filter.equals(((TextView) v).getText().toString())) {
                v.performClick();
                pass(1000);
                return;
            }
        }
        throw new AssertionError("no filter " + filter);
    }

    private void pullToRefresh() {
        // The list is scrolled to its first row before the drag, so the pull starts from the top
        // of the feed.
        list.setSelection(0);
        pass(100);
        // An 880-pixel downward drag starting near the top edge of the outer pull-to-refresh view.
        drag(feed.getView().findViewById(R.id.pullList), 20, 880);
    }

    /** A finger drawn down the screen from y to y + by (a negative by draws it up). */
    private static void drag(View v, int y, int by) {
        // All events share the down time t, and each move is stamped 60 ms after the one before.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 15; i++) {
            // Integer arithmetic places the i-th move at y + by*i/15: for y 300 and by -250, the
            // first move lands at 284 and the fifteenth at 50.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 60, MotionEvent.ACTION_MOVE, 100, y + by * i / 15, 0));
        }
        // The up event comes 100 ms after the last move, which was at t + 900.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, y + by, 0));
        pass(100);
    }

    /** The FAB menu's n-th button (0 text, 1 photo, 2 video). */
    private void fab(int n) {
        feed.getView().findViewById(R.id.fab).performClick();
        pass(400);
        // The sub buttons are looked up among the children of the activity's content frame, not in
        // the fragment, and kept in child order, so n indexes that order.
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        List<View> subs = new ArrayList<View>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof SubActionButton) {
                subs.add(content.getChildAt(i));
            }
        }
        ((ViewGroup) subs.get(n)).getChildAt(0).performClick();
    }

    @Test
    public void theFeedIsFilteredRefreshedAndPaged() {
        start("13800000004", "tom2024");
        assertTrue(titles().contains("今天天气真好，有人一起去看电影吗？"));

        pick("美女话题");
        // allMatch is also true on an empty list, so the contains check that follows is what shows
        // topics actually arrived.
        waitFor("women only", () -> topics().stream().allMatch(t -> "女".equals(t.Gender)));
        assertTrue(titles().contains("新拍的照片，好看吗"));
        assertEquals("筛选(靓女)", ((TextView) feed.getView().findViewById(R.id.btnSearch)).getText().toString());
        // The chosen filter is also kept in AppSetting, not only shown on the button.
        assertEquals(PersonBrowerFragment.WOMAN_TOPIC, AppSetting.getMainTopicType());

        pick("土豪");
        // Exactly five topics must be listed, with the named seed user first.
        waitFor("the big spenders", () -> topics().size() == 5);
        assertEquals("大伟", topics().get(0).UserNick);

        pick("附近");
        // 小涛 is in 广州: his own topics, then 上海, then 北京
        waitFor("the nearest first", () -> "小涛".equals(topics().get(0).UserNick));
        // Nearness order is checked by comparing the positions of two seed titles.
        assertTrue(titles().indexOf("新拍的照片，好看吗") < titles().indexOf("今天天气真好，有人一起去看电影吗？"));

        pick("最新话题");
        waitFor("all topics", () -> topics().size() >= 4);
        for (int i = 1; i <= 22; i++) {
            // The 22 topics are posted straight to the backend as user 2, bypassing the UI.
            post("/api/topic/pub", "userId=2&token=seed-token-2&topic=" + "第" + i + "条新话题");
        }
        pullToRefresh();
        // A refreshed first page holds 20 topics with the newest post, number 22, on top, which
        // pins the page size at 20.
        waitFor("the refreshed first page", () -> titles().size() == 20 && "第22条新话题".equals(titles().get(0)));

        // Up to 60 upward drags of 250 pixels, stopping as soon as more than 20 titles are listed.
        for (int i = 0; i < 60 && titles().size() <= 20; i++) {
            drag(list, 300, -250);
        }
        waitFor("the next page", () -> titles().size() > 20);
        // The second page reaches back to an older seed topic.
        assertTrue(titles().contains("刚来这里，大家好"));
        for (server.State.Topic t : backend.state().topics) {
            // Marks every posted topic deleted so later feeds show only the seed data; |= leaves
            // topics that are already deleted as they are.
            t.Deleted |= t.Title.endsWith("条新话题");
        }
    }

    @Test
    public void theMainScreenReportsWhereTheUserIs() {
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix is simulated before start, so a location is already known when the main screen
        // comes up.
        shadowOf(gps).simulateLocation(fix(31.23, 121.47));
        start("13800000004", "tom2024");
        waitFor("the reported position", () -> TataApplication.getTicket().LatY == 31.23 && TataApplication.getTicket().LonX == 121.47);
        assertEquals("上海", TataApplication.getTicket().City);
        // A delta of 0 demands that the backend user holds the exact longitude.
        assertEquals(121.47, backend.state().user(4).LonX, 0);

        shadowOf(gps).simulateLocation(fix(23.13, 113.26));
        // The second fix must reach both the backend user and the local ticket, and the city must
        // follow it.
        waitFor("the next fix", () -> backend.state().user(4).LatY == 23.13 && TataApplication.getTicket().LatY == 23.13);
        assertEquals("广州", TataApplication.getTicket().City);
    }

    private static Location fix(double lat, double lon) {
        // Builds a GPS-provider fix with 10 m accuracy, stamped with the current wall-clock time.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void aTextTopicIsPostedWithATopicPhraseAndComesBackInTheFeed() {
        start("13800000003", "mike2024");
        feed.getView().findViewById(R.id.btnTopic).performClick();
        Intent[] started = new Intent[1];
        // The one-element array receives the intent that open started, which giveBack later needs
        // to return the result to main.
        Activity tags = open(main, started);
        final ListView phrases = (ListView) tags.findViewById(com.dalrotia.tata.libs.R.id.ListView01);
        // The seed data offers exactly two topic phrases.
        waitFor("the topic phrases", () -> phrases.getAdapter() != null && phrases.getAdapter().getCount() == 2);

        // a phrase of his own needs a verified user
        tags.findViewById(com.dalrotia.tata.libs.R.id.btnAdd).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("认证"));
        // The refused request starts no activity.
        assertNull(shadowOf(tags).getNextStartedActivity());

        shadowOf(phrases).performItemClick(0);
        pass(50);
        shadowOf(phrases).performItemClick(0);
        giveBack(main, started[0], tags);
        // The topic is listed on top as soon as the result comes back, before the backend is
        // checked.
        assertEquals("今天很开心", titles().get(0));
        waitFor("the stored topic", () -> backend.state().topics.stream().anyMatch(t -> t.UserId == 3 && "今天很开心".equals(t.Title)));
        waitFor("the thanks", () -> "发布成功啦！坐等一大波美人来袭~".equals(toast()));

        pullToRefresh();
        // A positive TopicId is required here, which the row shown right after posting is not
        // checked for.
        waitFor("the topic from the backend", () -> topics().get(0).TopicId != null && topics().get(0).TopicId > 0
                && "今天很开心".equals(topics().get(0).Title));
    }

    @Test
    public void aFreeTextTopicMustNotBeEmpty() {
        start("13800000001", "rose2024");
        feed.getView().findViewById(R.id.btnTopic).performClick();
        Intent[] tagsStarted = new Intent[1];
        Intent[] addStarted = new Intent[1];
        Activity tags = open(main, tagsStarted);
        tags.findViewById(com.dalrotia.tata.libs.R.id.btnAdd).performClick();
        Activity add = open(tags, addStarted);
        add.findViewById(com.dalrotia.tata.libs.R.id.btnSubmit).performClick();
        assertEquals("写下你的话题", toast());
        // An empty submission leaves the add screen open.
        assertTrue(!add.isFinishing());

        ((EditText) add.findViewById(com.dalrotia.tata.libs.R.id.txtTag)).setText("周末一起去爬山吧");
        add.findViewById(com.dalrotia.tata.libs.R.id.btnSubmit).performClick();
        // Results are returned in reverse order of opening: the add screen to the phrase list,
        // then the phrase list to main.
        giveBack(tags, addStarted[0], add);
        giveBack(main, tagsStarted[0], tags);
        waitFor("the stored topic", () -> backend.state().topics.stream().anyMatch(t -> t.UserId == 1 && "周末一起去爬山吧".equals(t.Title)));
        waitFor("the thanks", () -> "发布成功啦！坐等一大波土豪来袭~".equals(toast()));
    }

    @Test
    public void photoTopicsAreForVipUsersAndArePostedWithThePhoto() {
        start("13800000004", "tom2024");
        fab(1);
        // A non-VIP user gets this toast and no activity is started.
        assertEquals("视频和照片话题，正在测试阶段，请申请女王和vip来抢先体验。 ", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.finish();
        forgetApp(); // the first start's pending profile reply can't come back over the new login

        // The VIP flag is set on the backend before the second login; the finally block clears it
        // again.
        backend.state().user(4).IsVip = 1;
        try {
            start("13800000004", "tom2024");
            fab(1);
            chooseItem(0);
            Intent[] cameraStarted = new Intent[1];
            Intent[] sendStarted = new Intent[1];
            Activity camera = open(main, cameraStarted);
            // The camera activity is returned at once, and main then starts the send screen.
            giveBack(main, cameraStarted[0], camera);
            Activity send = open(main, sendStarted);
            assertEquals(SendTopicVideoActivity.class, send.getClass());
            EditText text = (EditText) send.findViewById(R.id.txtMessage);
            text.setText("好看吗");
            send.findViewById(R.id.btnSubmit).performClick();
            // The three-character text falls short of the eight the toast asks for; the
            // twelve-character text that follows is accepted.
            assertEquals("说点什么吧，不少于8个字", toast());
            text.setText("新买的花，大家看看好看吗");
            send.findViewById(R.id.btnSubmit).performClick();
            giveBack(main, sendStarted[0], send);
            assertEquals("新买的花，大家看看好看吗", titles().get(0));
            // A photo topic is stored with Type 2 and a non-empty image file.
            waitFor("the stored photo topic", () -> backend.state().topics.stream().anyMatch(t -> t.UserId == 4 && t.Type == 2
                    && "新买的花，大家看看好看吗".equals(t.Title) && backend.fileBytes(t.TopicImage).length > 0));
            waitFor("the thanks", () -> "发布成功啦！坐等一大波美人来袭~".equals(toast()));
        } finally {
            backend.state().user(4).IsVip = 0;
        }
    }

    @Test
    public void aVideoTopicIsRecordedAndPosted() throws Exception {
        start("13800000003", "mike2024");
        fab(2);
        chooseItem(0);
        Intent[] recordStarted = new Intent[1];
        Intent[] sendStarted = new Intent[1];
        Activity record = open(main, recordStarted);
        assertEquals(VideoRecordActivity.class, record.getClass());
        View button = record.findViewById(com.dalrotia.tata.libs.R.id.btnRecord);
        button.performClick();
        pass(1000);
        button.performClick();
        // Stopping after 1000 ms is refused with this toast.
        assertEquals("视频不能短于3秒", ShadowToast.getTextOfLatestToast());
        pass(3000);
        button.performClick();
        // By the third click, 4000 ms have passed since the first, and the recorder activity
        // finishes.
        assertTrue(record.isFinishing());

        // the recorder's shadow writes no file: put the clip where the camera would have written it
        String file = shadowOf(record).getResultIntent().getStringExtra("File");
        try (InputStream in = new URL("http://" + backend.baseHost() + "/files/clip.mp4").openStream()) {
            // The clip is fetched from the backend's files and written to the path the recorder
            // returned under "File".
            Files.copy(in, Paths.get(file), StandardCopyOption.REPLACE_EXISTING);
        }
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        // The duration is 8000 ms, and the frame is keyed at 2,000,000 microseconds, that is 2 s
        // into the clip.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(file), 2000000, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        // The recorder's result is given back only after the file and its metadata are in place.
        giveBack(main, recordStarted[0], record);

        Activity send = open(main, sendStarted);
        pass(600);
        ((EditText) send.findViewById(R.id.txtMessage)).setText("周末的篮球赛，精彩瞬间");
        send.findViewById(R.id.btnSubmit).performClick();
        giveBack(main, sendStarted[0], send);
        // A video topic is stored with Type 3 and a non-empty file at its Url.
        waitFor("the stored video topic", () -> backend.state().topics.stream().anyMatch(t -> t.UserId == 3 && t.Type == 3
                && "周末的篮球赛，精彩瞬间".equals(t.Title) && backend.fileBytes(t.Url).length > 0));
    }

    @Test
    public void aGreetingOnAFeedRowOpensTheChatWithThatUser() {
        start("13800000004", "tom2024");
        View row = row("周末的篮球赛");
        row.findViewById(R.id.layGroup).performLongClick();
        // A long press by a plain user opens no dialog.
        assertNull("no manage menu for a plain user", ShadowDialog.getLatestDialog());

        row.findViewById(R.id.btnGreet).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat targets the topic's author, user 3, and carries the topic title as an extra.
        assertEquals(Integer.valueOf(3), ((MessageDialogue) chat.getSerializableExtra("MESSAGE_DIALOGUE")).OppositeId);
        assertEquals("周末的篮球赛", chat.getStringExtra("MESSAGE_DIALOGUE_SEND_REQUSTE"));
        Activity screen = launch(ChatActivity.class, chat);
        // The launched chat screen shows the author's nick; shown(screen) is also the failure
        // message.
        assertTrue(shown(screen), shown(screen).contains("大伟"));
    }

    @Test
    public void aModeratorHidesATopicAndStopsAUserPosting() {
        start("13800000005", "admin2024");
        try {
            row("刚来这里，大家好").findViewById(R.id.layGroup).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(com.dalrotia.tata.libs.R.id.txtHide).performClick();
            waitFor("hidden", () -> "隐藏成功".equals(toast()));
            // Hiding marks seed topic 104 hidden in the backend.
            assertTrue(backend.state().topics.stream().anyMatch(t -> t.TopicId == 104 && t.Hidden));

            row("新拍的照片，好看吗").findViewById(R.id.layGroup).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(com.dalrotia.tata.libs.R.id.txtDisable).performClick();
            waitFor("disabled", () -> "屏蔽成功".equals(toast()));
            // Disabling from a topic bans its author, user 2, from posting.
            assertTrue(backend.state().user(2).TopicBanned);

            pullToRefresh();
            // After a refresh, neither the hidden topic nor the banned user's topic is listed.
            waitFor("the feed without them", () -> !titles().contains("刚来这里，大家好") && !titles().contains("新拍的照片，好看吗"));
        } finally {
            // Restores the topic and the user so other tests see the seed feed unchanged.
            backend.state().topics.stream().filter(t -> t.TopicId == 104).forEach(t -> t.Hidden = false);
            backend.state().user(2).TopicBanned = false;
        }
    }
}
