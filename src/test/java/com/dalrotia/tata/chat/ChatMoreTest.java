/*
 * Drives the app's chat screens under Robolectric against the test backend: asking for hugs,
 * kisses and paid photos, request lists, blocking and reporting, recorded gift voices, group
 * sending, message settings, search and feedback. Each test logs a user in through ChatTest's
 * static helpers, then clicks views as a user would. It checks the result either in
 * backend.state() or in the rows the chat adapter binds. Tests that need a second user finish the
 * activity and call forgetApp, then start the app again as that user against the same backend. A
 * mark taken before an action, passed to sent, limits each check to logs written after that
 * action.
 */
package com.dalrotia.tata.chat;

import static com.dalrotia.tata.chat.ChatTest.answer;
import static com.dalrotia.tata.chat.ChatTest.chatWith;
import static com.dalrotia.tata.chat.ChatTest.confirm;
import static com.dalrotia.tata.chat.ChatTest.dialog;
import static com.dalrotia.tata.chat.ChatTest.findButton;
import static com.dalrotia.tata.chat.ChatTest.lastRow;
import static com.dalrotia.tata.chat.ChatTest.mark;
import static com.dalrotia.tata.chat.ChatTest.messagesTab;
import static com.dalrotia.tata.chat.ChatTest.openChat;
import static com.dalrotia.tata.chat.ChatTest.recorderOf;
import static com.dalrotia.tata.chat.ChatTest.row;
import static com.dalrotia.tata.chat.ChatTest.sent;
import static com.dalrotia.tata.chat.ChatTest.shownRows;
import static com.dalrotia.tata.chat.ChatTest.tabRow;
import static com.dalrotia.tata.chat.ChatTest.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalrotia.tata.AppTest;
import com.dalrotia.tata.chat.ui.ChatActivity;
import com.dalrotia.tata.chat.ui.ReceiveRequseActivity;
import com.dalrotia.tata.chat.ui.SendRequseActivity;
import com.dalrotia.tata.libs.Recorder;
import com.dalrotia.tata.libs.TataApplication;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** Asking for hugs and kisses, paid media, requests, blocking, gift voices, group send, settings, search, service. */
public class ChatMoreTest extends AppTest {

    /**
     * Runs the same reset as ChatTest. Without it, the static database helper and the stored sync
     * keys would carry over from whichever test ran before.
     */
    @org.junit.Before
    public void freshStore() {
        ChatTest.clearStore();
    }

    /**
     * Builds a new row view for position p and passes p as both position and id, so the list's
     * item-click listener runs as it would for a tap. The view is never attached to the list.
     */
    static void tapRow(ListView list, int p) {
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
    }

    /**
     * Some screens put a ListView directly under the id, and others wrap it so the inner list
     * carries android.R.id.list. If the id holds neither, the cast throws ClassCastException.
     */
    static ListView list(Activity screen, int id) {
        View v = screen.findViewById(id);
        return v instanceof ListView ? (ListView) v : (ListView) v.findViewById(android.R.id.list);
    }

    /**
     * Each call inflates a new view from the adapter. After a click, state is therefore seen only
     * through what the adapter's data now binds, which is why the refusal check calls item again.
     */
    static View item(ListView list, int p) {
        View v = list.getAdapter().getView(p, null, list);
        return v;
    }

    /** Holds the record button a second, with the microphone's file written as the device would. */
    static void holdToRecord(View button) throws Exception {
        // The ACTION_DOWN at (5,5) starts recording. The recorder is read by reflection only after
        // this event, through ChatTest.recorderOf.
        button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowMediaRecorder recorder = shadowOf(recorderOf(Recorder.getInstance()));
        // The shadow recorder writes no file, so bytes with an AMR header are written to its
        // output path for the app to find.
        try (FileOutputStream out = new FileOutputStream(recorder.getOutputPath())) {
            out.write("#!AMR\n a voice".getBytes());
        }
        // The sleep moves wall time on by 1.1 s and pass(1000) moves scheduled time on, so both
        // clocks see a hold longer than a second before ACTION_UP.
        Thread.sleep(1100);
        pass(1000);
        button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Clicking btnMore builds the popup. The private menuPushPopup field is then read by
     * reflection to reach its content view, so the click must come first. A renamed field turns
     * into an AssertionError and fails the test.
     */
    static View menu(ChatActivity chat) {
        chat.findViewById(R.id.btnMore).performClick();
        try {
            java.lang.reflect.Field f = ChatActivity.class.getDeclaredField("menuPushPopup");
            f.setAccessible(true);
            return ((PopupWindow) f.get(chat)).getContentView();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aHugAndAKissAreAskedFor() {
        ChatActivity chat = chatWith("13800000002", "lily2024", "大伟");
        long m = mark();
        chat.findViewById(R.id.btnPlus).performClick();
        chat.findViewById(R.id.btnPleaseHug).performClick();
        waitFor("the please-hug", () -> sent(m, 2, 3) != null);
        assertEquals(10, sent(m, 2, 3).Type);
        chat.findViewById(R.id.btnPleaseKiss).performClick();
        waitFor("the please-kiss", () -> sent(m, 2, 3).Type == 11);
        waitFor("both shown", () -> shownRows(chat).contains("想要你的抱抱") && shownRows(chat).contains("想要你的亲亲"));
    }

    @Test
    public void aPhotoIsAskedForSentLockedAndUnlocked() {
        ChatActivity chat = chatWith("13800000003", "mike2024", "莉莉");
        long m = mark();
        chat.findViewById(R.id.btnPlus).performClick();
        chat.findViewById(R.id.btnPleasePhoto).performClick();
        answer(chat, please -> {
            ((EditText) please.findViewById(R.id.txtCb)).setText("3000000000");
            please.findViewById(R.id.btnPlease).performClick();
            assertEquals("请输入金额数量", toast());
            ((EditText) please.findViewById(R.id.txtCb)).setText("50");
            ((EditText) please.findViewById(R.id.txtMessage)).setText("想看你的自拍");
            please.findViewById(R.id.btnPlease).performClick();
            waitFor("the request", () -> please.isFinishing());
        });
        // By this point answer has returned the request screen's result to the chat, so the
        // request log from user 3 to user 2 exists.
        assertEquals(15, sent(m, 3, 2).Type);
        assertTrue(shownRows(chat), shownRows(chat).contains("想看你的自拍"));
        chat.finish();
        forgetApp();

        ChatActivity asked = chatWith("13800000002", "lily2024", "大伟");
        assertTrue(shownRows(asked), shownRows(asked).contains("想看你的自拍"));
        lastRow(asked).itemView.findViewById(R.id.btnAction).performClick();
        // Picks the first entry of the list dialog the row's action button opened. answer(asked,
        // null) then hands back whatever result the next screen sets without any user act.
        chooseItem(0);
        answer(asked, null);
        waitFor("the paid photo", () -> sent(m, 2, 3) != null);
        assertEquals(17, sent(m, 2, 3).Type);
        assertEquals(50, sent(m, 2, 3).Price);
        asked.finish();
        forgetApp();

        // Reads the balance before the unlock, so the exact deduction of 50 can be asserted
        // afterwards.
        int coins = backend.state().user(3).Money;
        ChatActivity buyer = chatWith("13800000003", "mike2024", "莉莉");
        assertTrue(shownRows(buyer), shownRows(buyer).contains("50"));
        lastRow(buyer).itemView.findViewById(R.id.flChatContent).performClick();
        confirm();
        // lastRow rebinds the row on every poll. The unlock is therefore seen as soon as the bound
        // data hides txtMedia.
        waitFor("the photo unlocked", () -> lastRow(buyer).itemView.findViewById(R.id.txtMedia).getVisibility() == View.GONE);
        assertEquals(coins - 50, backend.state().user(3).Money);
        // The backend must record user 3 among the payers of a Type 17 log, not just lower the
        // balance.
        assertTrue(backend.state().logs.stream().anyMatch(l -> l.Type == 17 && l.PaidBy.contains(3)));
    }

    @Test
    public void requestsAreListedAcceptedAndRefused() {
        post("/api/chat/hi_v2", "userId=3&to=2&type=1&text=周末一起爬山吗");
        Activity[] main = new Activity[1];
        ListView tab = messagesTab("13800000002", "lily2024", main);
        waitFor("the requests row", () -> row(tab, "收到的请求") > 0);
        assertTrue(tabRow(tab, "收到的请求").contains("大伟向你打了个招呼"));
        int p = row(tab, "收到的请求");
        tapRow(tab, p);
        ReceiveRequseActivity received = (ReceiveRequseActivity) follow(main[0]);
        final ListView requests = list(received, R.id.pullList);
        waitFor("the requests", () -> requests.getAdapter().getCount() > 2);
        int tom = -1, mike = -1;
        for (int i = 0; i < requests.getAdapter().getCount(); i++) {
            // Skips header and footer positions, because the adapter of a list with headers counts
            // them in its positions.
            if (i < requests.getHeaderViewsCount() || i >= requests.getAdapter().getCount() - requests.getFooterViewsCount()) continue;
            String shown = visibleTexts(item(requests, i)).toString();
            if (shown.contains("小涛")) tom = i;
            if (shown.contains("大伟")) mike = i;
        }
        item(requests, tom).findViewById(R.id.btnRefused).performClick();
        final int refused = tom;
        // The refusal is seen only through a freshly built row. Here txtRefused shows, the accept
        // controls hide, and the backend request from user 4 carries status 3.
        waitFor("the refusal", () -> item(requests, refused).findViewById(R.id.txtRefused).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, item(requests, tom).findViewById(R.id.layoutOk).getVisibility());
        assertTrue(backend.state().requests.stream().anyMatch(q -> q.UserId == 4 && q.ToId == 2 && q.Status == 3));

        item(requests, mike).findViewById(R.id.imgOk).performClick();
        // Accepting opens a chat from the requests screen. The backend request from user 3 then
        // carries status 1.
        ChatActivity chat = (ChatActivity) follow(received);
        waitFor("the accepted chat", () -> shownRows(chat).contains("我已经同意了你的聊天请求，开始聊天吧"));
        assertTrue(backend.state().requests.stream().anyMatch(q -> q.UserId == 3 && q.ToId == 2 && q.Status == 1));
        chat.finish();
        forgetApp();

        // As the sender, user 3 sees a sent-requests row. Its screen lists the greeting text
        // posted at the start of the test.
        Activity[] main3 = new Activity[1];
        ListView tab3 = messagesTab("13800000003", "mike2024", main3);
        waitFor("the sent-requests row", () -> row(tab3, "我发出的请求") > 0);
        tapRow(tab3, row(tab3, "我发出的请求"));
        SendRequseActivity sentList = (SendRequseActivity) follow(main3[0]);
        final ListView sentRows = list(sentList, R.id.pullList);
        waitFor("the sent requests", () -> sentRows.getAdapter().getCount() > 1 && shown(sentList).contains("周末一起爬山吗"));
    }

    @Test
    public void aUserIsBlockedReportedAndUnblocked() {
        ChatActivity chat = chatWith("13800000003", "mike2024", "莉莉");
        pass(500);
        menu(chat).findViewById(R.id.btnAddShiedld).performClick();
        waitFor("the block", () -> backend.state().shielded(3, 2));
        long m = mark();
        // A message from the blocked user, sent after the mark, must not appear in user 3's fetch
        // of latest chat logs.
        post("/api/chat/send_message", "userId=2&to=3&message=你怎么不理我");
        assertFalse(post("/api/chat/get_lastest_chatlogs", "userId=3&startId=" + m + "&pageSize=20").contains("你怎么不理我"));

        menu(chat).findViewById(R.id.txtReport).performClick();
        ((ViewGroup) dialog().findViewById(R.id.pnlBody)).getChildAt(0).performClick();
        waitFor("the report", () -> backend.state().records.stream().anyMatch(r -> "report".equals(r.Kind)));

        menu(chat).findViewById(R.id.txtShiedldtoActivity).performClick();
        Activity blacklist = follow(chat);
        waitFor("the blacklist", () -> shown(blacklist).contains("莉莉"));
        ListView users = list(blacklist, R.id.main_refresh_list);
        // Clicks the cancel button on the first row after the headers, which is the only blocked
        // user this test adds.
        int p = users.getHeaderViewsCount();
        item(users, p).findViewById(R.id.btnCancel).performClick();
        waitFor("the unblock", () -> !backend.state().shielded(3, 2));
    }

    @Test
    public void aRecordedGiftVoicePlaysWithTheGift() throws Exception {
        ChatActivity chat = chatWith("13800000003", "mike2024", "莉莉");
        pass(500);
        menu(chat).findViewById(R.id.txtChatGiftAudio).performClick();
        Activity voices = follow(chat);
        voices.findViewById(R.id.btnHugRecord).performClick();
        holdToRecord(dialog().findViewById(R.id.btnVoice));
        waitFor("the uploaded voice", () -> backend.state().audios.stream().anyMatch(a -> a.UserId == 3 && a.Type == 1));
        voices.finish();

        // Gives every media source a 1000 ms duration with no preparation delay, so the shadow
        // player can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        long m = mark();
        chat.findViewById(R.id.btnPlus).performClick();
        chat.findViewById(R.id.btnHug).performClick();
        confirm();
        waitFor("the hug", () -> sent(m, 3, 2) != null);
        // Checks only that the Audio field is longer than five characters, not its exact value.
        assertTrue(sent(m, 3, 2).Content.get("Audio").getAsString().length() > 5);
        waitFor("the gift voice playing", () -> giftPlayer(chat) != null && shadowOf(giftPlayer(chat)).isReallyPlaying());
    }

    /**
     * Reads the chat's private recorderGift and then that Recorder's mPlayer. The result is null
     * until a player exists, which is why the wait checks for null before asking the shadow.
     */
    static android.media.MediaPlayer giftPlayer(ChatActivity chat) {
        try {
            java.lang.reflect.Field g = ChatActivity.class.getDeclaredField("recorderGift");
            g.setAccessible(true);
            java.lang.reflect.Field p = Recorder.class.getDeclaredField("mPlayer");
            p.setAccessible(true);
            return (android.media.MediaPlayer) p.get(g.get(chat));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aQueenSendsOneMessageToSeveralConversations() {
        post("/api/chat/send_message", "userId=1&to=3&message=欢迎来聊天");
        post("/api/chat/send_message", "userId=1&to=4&message=欢迎来聊天");
        Activity[] main = new Activity[1];
        ListView tab = messagesTab("13800000001", "rose2024", main);
        waitFor("two conversations", () -> row(tab, "大伟") > 0 && row(tab, "小涛") > 0);
        main[0].findViewById(R.id.btnGroup).performClick();
        Activity select = follow(main[0]);
        ListView users = (ListView) select.findViewById(R.id.ListView01);
        waitFor("the conversations to choose", () -> users.getAdapter() != null && users.getAdapter().getCount() >= 2);
        // The checkboxes are set on views the adapter builds for this loop, not on children shown
        // by the list.
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            View v = users.getAdapter().getView(i, null, users);
            ((CheckBox) v.findViewById(R.id.chkItem)).setChecked(true);
        }
        select.findViewById(R.id.btnSubmit).performClick();
        Activity group = follow(select);
        long m = mark();
        ((EditText) group.findViewById(R.id.EditContent)).setText("今晚八点直播见");
        group.findViewById(R.id.llSend).performClick();
        waitFor("both got it", () -> sent(m, 1, 3) != null && sent(m, 1, 4) != null);
        assertEquals("今晚八点直播见", sent(m, 1, 4).Content.get("Text").getAsString());

        // A new mark keeps the reward checks from matching the text message just sent.
        long r = mark();
        group.findViewById(R.id.btnPlus).performClick();
        group.findViewById(R.id.btnRewards).performClick();
        dialog().findViewById(R.id.btnMoney66).performClick();
        dialog().findViewById(R.id.btnSubmit).performClick();
        confirm();
        waitFor("the reward to both", () -> sent(r, 1, 3) != null && sent(r, 1, 4) != null);
        assertEquals(8, sent(r, 1, 4).Type);
        assertEquals(66, sent(r, 1, 4).Content.get("Money").getAsInt());
    }

    @Test
    public void messageSettingsAreKept() {
        Activity[] main = new Activity[1];
        messagesTab("13800000003", "mike2024", main);
        main[0].findViewById(R.id.btnSetting).performClick();
        Activity settings = follow(main[0]);
        CheckBox topics = (CheckBox) settings.findViewById(R.id.chkPushTopic);
        waitFor("the settings", () -> topics.isEnabled());
        boolean was = topics.isChecked();
        topics.performClick();
        waitFor("the stored setting", () -> topics.isEnabled());
        String stored = TataApplication.getAppSetting().getUserSetting("PushTopic").SettingValue;
        assertEquals(was ? "0" : "1", stored);
        assertTrue(post("/api/user/get_settings", "userId=3").contains("\"PushTopic\""));
    }

    @Test
    public void searchFindsConversationsAndUsersAndShowsWhenNothingMatches() {
        Activity[] main = new Activity[1];
        ListView tab = messagesTab("13800000003", "mike2024", main);
        waitFor("the conversation", () -> row(tab, "莉莉") > 0);
        tapRow(tab, 1);
        Activity search = follow(main[0]);
        ((EditText) search.findViewById(R.id.txtKeyword)).setText("莉");
        ListView found = (ListView) search.findViewById(R.id.pullList);
        waitFor("the local match", () -> found.getAdapter() != null && found.getAdapter().getCount() > 1);
        assertTrue(visibleTexts(found.getAdapter().getView(0, null, found)).contains("莉莉"));
        ((EditText) search.findViewById(R.id.txtKeyword)).setText("小");
        waitFor("the search bar", () -> !visibleTexts(found.getAdapter().getView(0, null, found)).contains("莉莉"));
        // The bar is the last item before the footers. For example, with 3 items and 1 footer, bar
        // = 3 - 1 - 1 = 1.
        int bar = found.getAdapter().getCount() - 1 - found.getFooterViewsCount();
        found.getAdapter().getView(bar, null, found).performClick();
        waitFor("the users found", () -> found.getAdapter().getCount() > bar + 1 + found.getFooterViewsCount());
        assertTrue(visibleTexts(found.getAdapter().getView(bar + 1, null, found)).contains("小涛"));

        ((EditText) search.findViewById(R.id.txtKeyword)).setText("没有这个人");
        // With no local match, the bar is the only item apart from footers.
        waitFor("nothing local", () -> found.getAdapter().getCount() - found.getFooterViewsCount() == 1);
        found.getAdapter().getView(0, null, found).performClick();
        // Right after the click the bar shows its searching text. When the backend finds nobody it
        // returns to its prompt, still as the only item.
        assertEquals("正在搜索", visibleTexts(found.getAdapter().getView(0, null, found)).get(0));
        waitFor("nothing found", () -> visibleTexts(found.getAdapter().getView(0, null, found)).contains("搜索更多用户"));
        assertEquals(1, found.getAdapter().getCount() - found.getFooterViewsCount());
        ((EditText) search.findViewById(R.id.txtKeyword)).setText("");
        assertEquals(View.VISIBLE, search.findViewById(R.id.pnlEmpty).getVisibility());
    }

    @Test
    public void feedbackReachesCustomerServiceAndShowsInItsRow() {
        storeLogin("13800000004", "tom2024");
        Activity feedback = launch(com.dalrotia.tata.main.ui.FeedbackActivity.class, new Intent());
        long m = mark();
        ((EditText) feedback.findViewById(R.id.txtComment)).setText("充值后没有到账");
        feedback.findViewById(R.id.btnSubmit).performClick();
        waitFor("the message to the service", () -> sent(m, 4, -1) != null);
        forgetApp();
        Activity[] main = new Activity[1];
        ListView tab = messagesTab("13800000004", "tom2024", main);
        waitFor("the service row", () -> row(tab, "小助手") > 0);
        assertTrue(tabRow(tab, "小助手").contains("【意见反馈】充值后没有到账"));

        // Clears earlier toasts so the final null check covers only the opening of the service
        // chat.
        ShadowToast.reset();
        ChatActivity service = openChat(tab, main[0], "小助手");
        waitFor("the service's history", () -> shownRows(service).contains("【意见反馈】充值后没有到账"));
        pass(300);
        assertNull(toast());
    }
}
