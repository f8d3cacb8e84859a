/*
 * Drives the Messages tab and the chat screen under Robolectric against the test backend, and
 * holds the static helpers ChatMoreTest also uses. messagesTab logs in, starts from the launcher
 * and returns the tab's list. openChat and chatWith go on into a ChatActivity, whose RecyclerView
 * rows are read by binding fresh view holders. Backend checks pair mark, taken before an action,
 * with sent or count, which look only at logs with greater ids. clearStore runs before each test,
 * because the app's database helper and sync offsets are static.
 */
package com.dalrotia.tata.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotia.tata.AppTest;
import com.dalrotia.tata.chat.fragment.MessageFragment;
import com.dalrotia.tata.chat.ui.ChatActivity;
import com.dalrotia.tata.libs.Recorder;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.main.ui.MainActivity;
import com.dalrotia.tata.main.ui.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import server.State;

/** The Messages tab, text and emoji, voice, photos, video, gifts, delete, receiving. */
public class ChatTest extends AppTest {

    /**
     * The app keeps its database helper and its context in static fields, so its stored chat and its sync
     * cursors would pass from one test (and one backend) to the next: each test starts with none.
     */
    @org.junit.Before
    public void freshStore() {
        clearStore();
    }

    /**
     * Closes the static helper and sets it to null so the next access opens a new one. It then
     * deletes the database file and removes each user's LogIdOffLine and UpdateTime keys. commit
     * writes synchronously, so the keys are gone before the test starts.
     */
    static void clearStore() {
        if (com.dalrotia.tata.libs.sqilte.DBOpenHelper.mDbOpenHelper != null) com.dalrotia.tata.libs.sqilte.DBOpenHelper.mDbOpenHelper.close();
        com.dalrotia.tata.libs.sqilte.DBOpenHelper.mDbOpenHelper = null;
        // The app's own context may still be null when no app has started in this test, so
        // Robolectric's application is used instead.
        Context c = TataApplication.getContext() != null ? TataApplication.getContext() : RuntimeEnvironment.getApplication();
        c.deleteDatabase("zbtata.db");
        android.content.SharedPreferences.Editor e = android.preference.PreferenceManager.getDefaultSharedPreferences(c).edit();
        // Only users 1 to 5 are cleared; keys for any other id would survive.
        for (int id = 1; id <= 5; id++) e.remove("LogIdOffLine" + id).remove("UpdateTime" + id);
        e.commit();
    }

    // ------------------------------------------------------------------ the screens as the user reaches them

    /** Logs the user in, starts the app from its launcher and opens the Messages tab; main[0] gets the main screen. */
    static ListView messagesTab(String mobile, String password, Activity[] main) {
        // pass(2100) lets the welcome screen's delayed work run before follow picks up the screen
        // it started. The assert then proves that screen is the main one.
        storeLogin(mobile, password);
        Activity welcome = launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        pass(2100);
        main[0] = follow(welcome);
        assertEquals(MainActivity.class, main[0].getClass());
        main[0].findViewById(R.id.layMessage).performClick();
        MessageFragment tab = null;
        // Keeps the last MessageFragment among the fragments. If there is none, tab stays null and
        // the return throws NullPointerException.
        for (Fragment f : ((FragmentActivity) main[0]).getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) tab = (MessageFragment) f;
        }
        // pullList is a wrapper, and its inner android.R.id.list is the ListView the checks use.
        return (ListView) tab.getView().findViewById(R.id.pullList).findViewById(android.R.id.list);
    }

    /** A pull past the list's top, as the gesture ends: the list's refresh listener runs. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void pullDown(com.handmark.pulltorefresh.library.PullToRefreshBase<?> list) {
        // Calls the private refresh listener directly through reflection, with no touch gesture
        // involved.
        try {
            java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
            f.setAccessible(true);
            ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener) f.get(list)).onRefresh(list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The position of the tab's row that shows this text, or -1. */
    static int row(ListView list, String text) {
        // Starts at position 2, so positions 0 and 1 are never matched. A result above 0 therefore
        // always means found. A null adapter returns -1.
        for (int i = 2; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (visibleTexts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        }
        return -1;
    }

    /**
     * If the nick is absent, row gives -1 and the adapter is asked for position -1.
     */
    static List<String> tabRow(ListView list, String nick) {
        return visibleTexts(list.getAdapter().getView(row(list, nick), null, list));
    }

    /** Opens the conversation with this nick from the Messages tab, as the user taps it. */
    static ChatActivity openChat(final ListView list, Activity main, String nick) {
        // Waits for the row, then clicks it. It also waits for the history to become visible, so
        // callers can read rows right away.
        waitFor("the conversation with " + nick, () -> row(list, nick) > 0);
        int p = row(list, nick);
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        ChatActivity chat = (ChatActivity) follow(main);
        final RecyclerView rows = rows(chat);
        waitFor("the history", () -> rows.getVisibility() == View.VISIBLE);
        return chat;
    }

    static ChatActivity chatWith(String mobile, String password, String nick) {
        Activity[] main = new Activity[1];
        return openChat(messagesTab(mobile, password, main), main[0], nick);
    }

    static RecyclerView rows(Activity chat) {
        return (RecyclerView) chat.findViewById(R.id.recycleView);
    }

    /** The texts of every chat row as the adapter binds them, one line a row. */
    @SuppressWarnings("unchecked")
    static String shownRows(Activity chat) {
        // Every item is bound into a new holder and its visible texts are joined by spaces, one
        // line per item. An empty adapter gives an empty string.
        RecyclerView list = rows(chat);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            b.append(String.join(" ", visibleTexts(row(list, i).itemView))).append('\n');
        }
        return b.toString();
    }

    @SuppressWarnings("unchecked")
    static RecyclerView.ViewHolder row(RecyclerView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder;
    }

    /**
     * On an empty adapter this asks for position -1.
     */
    static RecyclerView.ViewHolder lastRow(Activity chat) {
        return row(rows(chat), rows(chat).getAdapter().getItemCount() - 1);
    }

    @SuppressWarnings("unchecked")
    static List<com.dalrotia.tata.libs.entity.ChatLog> chatLogs(Activity chat) {
        try {
            java.lang.reflect.Field f = ChatActivity.class.getDeclaredField("mChatLogArrary");
            f.setAccessible(true);
            return (List<com.dalrotia.tata.libs.entity.ChatLog>) f.get(chat);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE hides its whole subtree, and empty
     * texts are left out. For example, a row with a visible name, a GONE badge and an empty label
     * yields only the name.
     */
    static List<String> visibleTexts(View v) {
        List<String> out = new ArrayList<String>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(visibleTexts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.EditContent)).setText(text);
    }

    /**
     * Only the newest dialog is reached; an older one still showing is not.
     */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void confirm() {
        dialog().findViewById(R.id.btnOK).performClick();
    }

    /** Runs the screen the chat started for a result, with the user's act on it, and hands its result back. */
    static void answer(Activity chat, java.util.function.Consumer<Activity> act) {
        // Peeks at the started intent without removing it, so follow can still open that screen
        // and receiveResult can be matched to it.
        Intent started = shadowOf(chat).peekNextStartedActivity();
        Activity screen = follow(chat);
        if (act != null) act.accept(screen);
        // Delivers the screen's result code and intent to the chat as the result for the started
        // intent.
        shadowOf(chat).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The push that tells of a new message: the app fetches what came since its last fetch. */
    static void newMessagesArrive() {
        // Pushes a payload whose Action is mainAction; the app reacts by fetching.
        push("{\"Action\":\"mainAction\",\"Title\":\"新消息\",\"Message\":\"你有一条新消息\"}");
    }

    /** The newest id the backend gave; logs written after this call have greater ids. */
    static long mark() {
        // Takes the backend's next id, so any log written after the call has a greater LogId.
        return backend.state().next();
    }

    /** The newest log from one user to another written after the mark, or null. */
    static State.ChatLog sent(long mark, int from, int to) {
        // Scans every log and keeps the last match in list order, so a repeated send returns the
        // newest one.
        State.ChatLog last = null;
        for (State.ChatLog l : backend.state().logs) if (l.LogId > mark && l.UserId == from && l.ToId == to) last = l;
        return last;
    }

    /**
     * The third argument is matched against Type, not the receiver. For example, count(m, 3, 2)
     * counts logs of Type 2 from user 3.
     */
    static long count(long mark, int from, int type) {
        return backend.state().logs.stream().filter(l -> l.LogId > mark && l.UserId == from && l.Type == type).count();
    }

    static File deviceFile(String name, byte[] bytes) {
        // Writes into the emulated external storage, where the album and the video chooser look
        // for files.
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return f;
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void conversationsTextAndEmojiGoBetweenTwoUsersAndArriveInTheBackground() {
        // The mark comes first, so the later sent check ignores the message posted by user 2 just
        // below.
        long m = mark();
        post("/api/chat/send_message", "userId=2&to=3&message=晚上好");
        Activity[] main = new Activity[1];
        ListView tab = messagesTab("13800000003", "mike2024", main);
        waitFor("the conversation", () -> row(tab, "莉莉") > 0);
        List<String> lily = tabRow(tab, "莉莉");
        // The first text of the row must be a number, which is the unread count. Opening the chat
        // removes it.
        assertTrue(lily.toString(), lily.contains("晚上好") && lily.get(0).matches("\\d+"));

        ChatActivity chat = openChat(tab, main[0], "莉莉");
        assertTrue(shownRows(chat), shownRows(chat).contains("晚上好"));
        assertFalse(tabRow(tab, "莉莉").get(0).matches("\\d+"));

        chat.findViewById(R.id.txtSmile).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.pagerSmile).getVisibility());
        waitFor("the smileys", () -> chat.findViewById(R.id.chat_bottom_gridview) != null);
        GridView smiles = (GridView) chat.findViewById(R.id.chat_bottom_gridview);
        // Clicks the first smiley and keeps whatever the grid put in the box. That keeps the later
        // equality independent of the smiley's actual text.
        smiles.performItemClick(smiles.getAdapter().getView(0, null, smiles), 0, 0);
        String smile = ((EditText) chat.findViewById(R.id.EditContent)).getText().toString();
        assertTrue(smile, smile.length() > 0);
        ((EditText) chat.findViewById(R.id.EditContent)).append("好呀");
        chat.findViewById(R.id.llSend).performClick();
        waitFor("the message sent", () -> sent(m, 3, 2) != null);
        assertEquals(smile + "好呀", sent(m, 3, 2).Content.get("Text").getAsString());
        // The receiver's fetch from startId 0 must return the same text user 3 sent.
        assertTrue(post("/api/chat/get_lastest_chatlogs", "userId=2&startId=0&pageSize=20").contains(smile + "好呀"));
        assertTrue(shownRows(chat).contains(smile + "好呀"));

        post("/api/chat/send_message", "userId=2&to=3&message=在吗");
        // Without the push the open chat would not fetch the new message.
        newMessagesArrive();
        waitFor("the open chat gets the message", () -> shownRows(chat).contains("在吗"));

        post("/api/chat/send_message", "userId=4&to=3&message=我是小涛");
        newMessagesArrive();
        final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 4, which is the sender's user id. The tab's badge
        // must show 1 for the one new conversation.
        waitFor("the message's notification", () -> shadowOf(nm).getNotification(4) != null);
        final TextView badge = (TextView) main[0].findViewById(R.id.txtNew);
        waitFor("the Messages tab's badge", () -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        chat.finish();
        waitFor("the new conversation", () -> row(tab, "小涛") > 0);
        assertTrue(tabRow(tab, "小涛").contains("我是小涛"));

        int p = row(tab, "小涛");
        // Calls the long-click listener directly with a null view, then picks delete in the
        // dialog. The row and the stored dialogue for user 4 are both gone.
        tab.getOnItemLongClickListener().onItemLongClick(tab, null, p, p);
        dialog().findViewById(R.id.txtDelete).performClick();
        assertEquals(-1, row(tab, "小涛"));
        assertTrue(TataApplication.getDbSevice().getLockMessageDialogues(3, Long.MAX_VALUE).stream().noneMatch(d -> d.OppositeId == 4));

        post("/api/chat/send_message", "userId=2&to=3&message=明天见");
        // The list's parent's parent is the pull-to-refresh wrapper. Pulling it fetches the
        // message posted just before.
        pullDown((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) tab.getParent().getParent());
        waitFor("the pulled message", () -> row(tab, "莉莉") > 0 && tabRow(tab, "莉莉").contains("明天见"));
    }

    @Test
    public void theFirstMessageToSomeoneNewGoesAsAGreeting() {
        storeLogin("13800000003", "mike2024");
        // Opens user 4's profile through its intent action, as a user not yet chatted with.
        Intent show = new Intent("com.dalrotia.tata.usershow");
        show.putExtra("UserId", 4);
        Activity profile = launch(screenOf(show), show);
        waitFor("the profile", () -> shown(profile).contains("刚来这里，大家好"));
        profile.findViewById(R.id.btnMessage).performClick();
        ChatActivity chat = (ChatActivity) follow(profile);
        waitFor("the empty history", () -> rows(chat).getVisibility() == View.VISIBLE);
        long m = mark();

        // A message of only spaces is refused with a toast and nothing is sent.
        type(chat, "   ");
        chat.findViewById(R.id.llSend).performClick();
        assertEquals("不能发送空白消息", toast());
        type(chat, "交个朋友吧");
        chat.findViewById(R.id.llSend).performClick();
        waitFor("the greeting", () -> shownRows(chat).contains("交个朋友吧"));
        assertEquals("招呼已发出，等待回复吧！", toast());
        // The first text goes out as a request with status 0. The chat shows txtChatCanMask, and a
        // log still reaches user 4.
        assertTrue(backend.state().requests.stream().anyMatch(q -> q.UserId == 3 && q.ToId == 4 && q.Status == 0));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.txtChatCanMask).getVisibility());
        assertNotNull(sent(m, 3, 4));
    }

    @Test
    public void aVoiceIsRecordedSentAndPlayedByTheReceiver() throws Exception {
        ChatActivity chat = chatWith("13800000003", "mike2024", "莉莉");
        long m = mark();
        // The hold follows the same steps as holdToRecord in ChatMoreTest: touch down, write the
        // file the shadow recorder does not, keep the hold over a second, touch up.
        chat.findViewById(R.id.btnSound).performClick();
        View hold = dialog().findViewById(R.id.btnVoice);
        hold.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowMediaRecorder recorder = shadowOf(recorderOf(Recorder.getInstance()));
        try (FileOutputStream out = new FileOutputStream(recorder.getOutputPath())) {
            out.write("#!AMR\n voice of the microphone".getBytes());
        }
        Thread.sleep(1100);
        pass(1000);
        hold.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor("the voice sent", () -> sent(m, 3, 2) != null);
        assertEquals(3, sent(m, 3, 2).Type);
        // The row shows the length as 1", from the hold of just over a second.
        assertTrue(shownRows(chat).contains("1\""));
        chat.finish();
        forgetApp();

        // A 1000 ms duration lets the receiver's shadow player start when the voice row is
        // clicked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ChatActivity heard = chatWith("13800000002", "lily2024", "大伟");
        assertTrue(shownRows(heard), shownRows(heard).contains("1\""));
        lastRow(heard).itemView.findViewById(R.id.flChatContent).performClick();
        waitFor("the voice playing", () -> Recorder.getInstance().state() == Recorder.PLAYING_STATE);
    }

    static android.media.MediaRecorder recorderOf(Recorder recorder) throws Exception {
        // Reads Recorder's private mRecorder field so the shadow's output path can be found.
        java.lang.reflect.Field f = Recorder.class.getDeclaredField("mRecorder");
        f.setAccessible(true);
        return (android.media.MediaRecorder) f.get(recorder);
    }

    @Test
    public void photosComeFromTheAlbumAndTheCamera() {
        // One small JPEG is written twice, so the album lists two photos.
        Bitmap picture = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        deviceFile("beach.jpg", jpeg.toByteArray());
        deviceFile("tree.jpg", jpeg.toByteArray());

        ChatActivity chat = chatWith("13800000003", "mike2024", "莉莉");
        long m = mark();
        chat.findViewById(R.id.btnPlus).performClick();
        chat.findViewById(R.id.txtPhoto).performClick();
        chooseItem(0);
        answer(chat, album -> {
            ListView list = findList(album.getWindow().getDecorView());
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            findButton(album.getWindow().getDecorView()).performClick();
        });
        // Both photos, Type 2 logs from user 3, must be sent before the camera step.
        waitFor("two photos sent", () -> count(m, 3, 2) == 2);

        chat.findViewById(R.id.txtTackePhoto).performClick();
        answer(chat, null);
        waitFor("the camera photo sent", () -> count(m, 3, 2) == 3);
        // The newest log, from the camera, carries a Width of 640.
        assertEquals(640, sent(m, 3, 2).Content.get("Width").getAsInt());
    }

    static ListView findList(View v) {
        // Depth first, returning the first ListView found, or null if none.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    static android.widget.Button findButton(View v) {
        // Depth first, returning the first Button found, or null if none.
        if (v instanceof android.widget.Button) return (android.widget.Button) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.Button l = findButton(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    @Test
    public void aVideoFromTheAlbumIsSent() {
        File video = deviceFile("party.mp4", "video of the camera".getBytes());
        // Registers a 4000 ms duration and a frame at 2,000,000 µs, which is 2 s, for the video
        // path, so the app can read both from the shadow retriever.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getAbsolutePath()), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getAbsolutePath()), 2000000, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));

        ChatActivity chat = chatWith("13800000003", "mike2024", "莉莉");
        long m = mark();
        chat.findViewById(R.id.btnPlus).performClick();
        chat.findViewById(R.id.txtPhoto).performClick();
        chooseItem(1);
        answer(chat, chooser -> {
            ListView list = findList(chooser.getWindow().getDecorView());
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            findButton(chooser.getWindow().getDecorView()).performClick();
        });
        waitFor("the video sent", () -> sent(m, 3, 2) != null);
        assertEquals(12, sent(m, 3, 2).Type);
    }

    @Test
    public void giftsCostCoinsAndPlayTheirAnimationAndVoice() {
        ChatActivity chat = chatWith("13800000003", "mike2024", "莉莉");
        // The balance is read before both gifts so the final charge can be bounded.
        int coins = backend.state().user(3).Money;
        long m = mark();

        chat.findViewById(R.id.btnPlus).performClick();
        chat.findViewById(R.id.btnHug).performClick();
        confirm();
        waitFor("the hug", () -> sent(m, 3, 2) != null);
        assertEquals(6, sent(m, 3, 2).Type);
        // The hug also puts an animated GIF drawable into imgGif.
        assertTrue(((GifImageView) chat.findViewById(R.id.imgGif)).getDrawable() instanceof GifDrawable);

        chat.findViewById(R.id.btnRewards).performClick();
        dialog().findViewById(R.id.btnMoney66).performClick();
        dialog().findViewById(R.id.btnSubmit).performClick();
        confirm();
        waitFor("the reward", () -> shownRows(chat).contains("打赏了你66C币"));
        assertEquals(8, sent(m, 3, 2).Type);
        assertEquals(66, sent(m, 3, 2).Content.get("Money").getAsInt());
        // At least 66 lower rather than exactly 66, since the hug sent earlier may also cost. The
        // app's cached ticket must match the backend's balance.
        assertTrue(backend.state().user(3).Money <= coins - 66);
        assertEquals(backend.state().user(3).Money, (int) TataApplication.getTicket().Money);
    }

    @Test
    public void tooFewCoinsForAGiftLeadToTheRechargeOffer() {
        // The posted message gives user 4 a conversation to open. With a balance of 0, the kiss
        // leads to an offer to recharge instead of a send.
        post("/api/chat/send_message", "userId=2&to=4&message=你好小涛");
        ChatActivity chat = chatWith("13800000004", "tom2024", "莉莉");
        long m = mark();
        chat.findViewById(R.id.btnPlus).performClick();
        chat.findViewById(R.id.btnKiss).performClick();
        confirm();
        waitFor("the recharge offer", () -> dialog().findViewById(R.id.labMessage) != null
                && ((TextView) dialog().findViewById(R.id.labMessage)).getText().toString().contains("充值"));
        confirm();
        // Confirming the offer starts PayActivity. The balance stays 0 and no log is sent.
        assertEquals("com.dalrotia.tata.main.ui.PayActivity", shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, backend.state().user(4).Money);
        assertEquals(null, sent(m, 4, 2));
    }

    @Test
    public void oneMessageIsDeleted() {
        ChatActivity chat = chatWith("13800000003", "mike2024", "莉莉");
        int before = rows(chat).getAdapter().getItemCount();
        final com.dalrotia.tata.libs.entity.ChatLog first = chatLogs(chat).get(0);
        // Long-clicks the first row and picks the last entry of the menu list, which is delete
        // here.
        row(rows(chat), 0).itemView.findViewById(R.id.flChatContent).performLongClick();
        chooseItem(((ListView) dialog().findViewById(R.id.listView)).getAdapter().getCount() - 1);
        assertEquals(before - 1, rows(chat).getAdapter().getItemCount());
        assertFalse(chatLogs(chat).contains(first));
        // The backend keeps the log but lists user 3 in its HiddenFor. The local store must drop
        // it too.
        waitFor("the message gone at the backend", () -> backend.state().logs.stream().anyMatch(l -> l.LogId == first.LogId && l.HiddenFor.contains(3)));
        waitFor("the message gone on the phone", () -> TataApplication.getDbSevice().chatLogArrayList(3, 2, Long.MAX_VALUE, 3).stream().noneMatch(l -> l.LogId.equals(first.LogId)));
    }

    @Test
    public void aFailedSendShowsAsFailedAndIsSentAgain() {
        ChatActivity chat = chatWith("13800000003", "mike2024", "莉莉");
        long m = mark();
        // With these two backend fields set, the send fails and the row shows imgFail. Resetting
        // FullHot lets the retry through, and the row's fail mark goes.
        backend.state().user(2).FullHot = 1;
        backend.state().user(3).IsVip = 0;
        type(chat, "还在吗");
        chat.findViewById(R.id.llSend).performClick();
        waitFor("the failure", () -> lastRow(chat).itemView.findViewById(R.id.imgFail).getVisibility() == View.VISIBLE);
        assertEquals(null, sent(m, 3, 2));

        backend.state().user(2).FullHot = 0;
        // Clicking the fail mark resends the same text.
        lastRow(chat).itemView.findViewById(R.id.imgFail).performClick();
        waitFor("the message sent again", () -> sent(m, 3, 2) != null);
        assertEquals("还在吗", sent(m, 3, 2).Content.get("Text").getAsString());
        waitFor("the row sent", () -> lastRow(chat).itemView.findViewById(R.id.imgFail).getVisibility() == View.GONE);
    }
}
