/*
 * Exercises paid chat end to end against a test backend whose state the assertions read and write
 * directly. A seller sets prices, capacity and on/off from the Me tab; a buyer purchases time from
 * the feed or the chat; the seller ends a session early; and the buyer rates or complains once the
 * time is over. Each test starts from a restarted backend because the tests change seed user 1's
 * settings and sessions. Helpers reach screens as a user would, through tabs, dialogs and list
 * rows, and read back the shown text. Setup that needs no screen, such as user 3's purchase, is
 * posted to the API directly.
 */
package com.dalrotia.tata.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrotia.tata.AppTest;
import com.dalrotia.tata.chat.fragment.MessageFragment;
import com.dalrotia.tata.chat.ui.ChatActivity;
import com.dalrotia.tata.libs.Constant;
import com.dalrotia.tata.libs.entity.Topic;
import com.dalrotia.tata.main.fragment.PersonBrowerFragment;
import com.dalrotia.tata.main.ui.ComplaintActivity;
import com.dalrotia.tata.main.ui.ImpressionActivity;
import com.dalrotia.tata.main.ui.MainActivity;
import com.dalrotia.tata.main.ui.MyImpressionActivity;
import com.dalrotia.tata.main.ui.MyOfferActivity;
import com.dalrotia.tata.main.ui.PayActivity;
import com.dalrotia.tata.main.ui.PayTimeActivity;
import com.dalrotia.tata.main.ui.SelectPayTimeMoneyActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** A queen offers paid chat, buying time, the seller ends it, rating and complaint, impressions. */
public class PaidChatTest extends AppTest {

    /**
     * Exact title of a seed topic by the seller. The feed test finds her row by matching this
     * string.
     */
    private static final String HER_TOPIC = "今天天气真好，有人一起去看电影吗？";

    /** The tests change 小玫's settings and sessions: each starts from the seed. */
    @Before
    public void freshBackend() {
        // Stopping before starting gives every test the seed state, whatever the previous test
        // changed.
        stopBackend();
        startBackend();
    }

    private static State.User user(int id) {
        // Returns the backend's live user object, so assertions see the app's writes and tests can
        // change fields in place.
        return backend.state().user(id);
    }

    private static State.Price price(int userId, int index) {
        // index is the position in the seller's price list. The assertions use 0 for the 30-minute
        // price (row itemTime01) and 2 for the 2-hour price (row itemTime03).
        return user(userId).PayChat.PriceList.get(index);
    }

    /** 大伟 (3) buys time with 小玫 (1), as his phone does. */
    private static void heBuys(int moneyId, int money) {
        // moneyId and money give the duration in minutes and the coin price, as in 30 and 88. A
        // single call leaves one session, which tests read as paySessions.get(0).
        post("/api/chat/buy_paychat", "userId=3&toUserId=1&moneyId=" + moneyId + "&money=" + money);
    }

    // ------------------------------------------------------------------ the screens as the user reaches them

    private static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown or the latest one is already dismissed.
        // Otherwise it returns the dialog's texts joined by newlines, so callers can compare the
        // whole list at once.
        return d == null || !d.isShowing() ? null : String.join("\n", texts(d.getWindow().getDecorView()));
    }

    private static void confirm() {
        // The OK button is looked up by its id in the library module's R, which these confirmation
        // dialogs use.
        ShadowDialog.getLatestDialog().findViewById(com.dalrotia.tata.libs.R.id.btnOK).performClick();
    }

    /** Taps a row of the list dialog (prices, capacity). */
    /** The Me tab of the main screen, reached from the launcher. */
    private static MainActivity meTab(String mobile, String password) {
        // The click switches to the Me tab, and 500 ms lets its fragment attach before callers
        // look up its buttons.
        MainActivity main = MainScreenTest.mainScreen(mobile, password);
        main.findViewById(R.id.layUser).performClick();
        pass(500);
        return main;
    }

    /** The Messages tab's list. */
    private static ListView messages(MainActivity main) {
        // The click makes sure the Messages fragment exists. The list returned is the inner
        // ListView of its pull-to-refresh view.
        main.findViewById(R.id.layMessage).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) return (ListView) f.getView().findViewById(R.id.pullList).findViewById(android.R.id.list);
        }
        throw new AssertionError("no Messages tab");
    }

    private static String tabRow(ListView list, String nick) {
        // Joins a row's texts with "|" so callers can match both the unread count and the nick.
        // Returns null while the adapter is unset or no row contains the nick.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            java.util.List<String> row = texts(list.getAdapter().getView(i, null, list));
            if (row.contains(nick)) return String.join("|", row);
        }
        return null;
    }

    /** Opens the conversation with this nick from the Messages tab, as the user taps it. */
    private static ChatActivity chatFromTab(MainActivity main, final String nick) {
        final ListView rows = messages(main);
        waitFor("the conversation with " + nick, () -> tabRow(rows, nick) != null);
        // The row is found again by nick, and performItemClick runs the list's item listener as a
        // tap would, with the position doubling as the id.
        for (int p = 0; p < rows.getAdapter().getCount(); p++) {
            if (texts(rows.getAdapter().getView(p, null, rows)).contains(nick)) {
                rows.performItemClick(rows.getAdapter().getView(p, null, rows), p, p);
                break;
            }
        }
        final ChatActivity chat = (ChatActivity) follow(main);
        // The recycler view turning visible marks that the history has loaded.
        waitFor("the history", () -> chat.findViewById(R.id.recycleView).getVisibility() == View.VISIBLE);
        return chat;
    }

    private static String countdown(Activity chat) {
        TextView t = (TextView) chat.findViewById(R.id.txtDuration);
        // null means the countdown is hidden, which the tests read as no running paid time.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    /** The chat row with the shown action button ("评价一下"). */
    private static View rowAction(Activity chat) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recycleView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children laid out now are checked. The first whose action button is visible is
            // returned.
            View b = list.getChildAt(i).findViewById(R.id.btnAction);
            if (b != null && b.getVisibility() == View.VISIBLE) return b;
        }
        return null;
    }

    /** A finger put on the star bar at this fraction of its width. */
    private static void rate(Activity screen, int id, float fraction) {
        View bar = screen.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // The x position is fraction times width: on a bar 200 wide, 0.9 puts the finger at 180.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * fraction, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() * fraction, 5, 0));
    }

    private static byte[] picture(int width, int height, long modified, String name) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank bitmap compressed as JPEG at quality 90. The bytes are both written to external
        // storage and returned, for comparison with what is uploaded later.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(jpeg.toByteArray());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The two pictures get different modified times, so the album lists them in a fixed order.
        f.setLastModified(modified);
        return jpeg.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search in child order that returns the first view of the type, the root
        // included, or null if there is none.
        if (type.isInstance(root)) return (T) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void aQueenSetsHerPriceSkillAndCapacityFromTheMeTab() {
        // two paid chats with her are running: 大伟's and 莉莉's
        heBuys(30, 88);
        // User 2 buys the same price, which gives two running chats for the close warning near the
        // end of the test.
        post("/api/chat/buy_paychat", "userId=2&toUserId=1&moneyId=30&money=88");
        MainActivity main = meTab("13800000001", "rose2024");
        main.findViewById(R.id.btnPayTime).performClick();
        final Activity payTime = follow(main);
        assertEquals(PayTimeActivity.class, payTime.getClass());
        waitFor("her settings", () -> payTime.findViewById(R.id.txtMyImpression).isShown());
        assertTrue(shown(payTime), shown(payTime).contains("付费聊天已开启\n聊天价格\n30分钟\n88C币\n60分钟\n150C币\n2小时\n全天"));

        // the closed 2-hour price: the preset list, then her own offer
        payTime.findViewById(R.id.itemTime03).performClick();
        Intent[] toPicker = new Intent[1];
        // open fills the one-slot array with the intent it started. That intent is later passed to
        // giveBack, which returns the picker's result to payTime.
        Activity picker = open(payTime, toPicker);
        assertEquals(SelectPayTimeMoneyActivity.class, picker.getClass());
        assertTrue(shown(picker), shown(picker).contains("请选择你的2小时价格"));
        assertFalse(shown(picker), shown(picker).contains("取消出售"));
        picker.findViewById(R.id.layMyOffer).performClick();
        Intent[] toOffer = new Intent[1];
        Activity offer = open(picker, toOffer);
        assertEquals(MyOfferActivity.class, offer.getClass());
        ((EditText) offer.findViewById(R.id.EditContent)).setText("30");
        offer.findViewById(R.id.btnSubmit).performClick();
        // An offer under 50 coins is refused with a toast and the screen stays open; 300 is
        // accepted.
        assertEquals("不能小于50C币", toast());
        ((EditText) offer.findViewById(R.id.EditContent)).setText("300");
        offer.findViewById(R.id.btnSubmit).performClick();
        // Results return innermost first: the offer to the picker, then the picker to the pay-time
        // screen, which saves the price.
        giveBack(picker, toOffer[0], offer);
        giveBack(payTime, toPicker[0], picker);
        // Setting an amount on the closed 2-hour row also opens it (IsClosed becomes 0).
        waitFor("the new price", () -> "300".equals(price(1, 2).Money) && price(1, 2).IsClosed == 0);
        assertEquals("300C币", ((TextView) payTime.findViewById(R.id.txtMoney03)).getText().toString());

        // 取消出售 takes the 30-minute price off sale and keeps it for a reopening
        payTime.findViewById(R.id.itemTime01).performClick();
        picker = open(payTime, toPicker);
        assertTrue(shown(picker), shown(picker).contains("取消出售30分钟"));
        picker.findViewById(R.id.btnCancel).performClick();
        giveBack(payTime, toPicker[0], picker);
        waitFor("off sale", () -> price(1, 0).IsClosed == 1);
        // Closing keeps the stored amount 88 on the backend, while the row shows an empty price.
        assertEquals("88", price(1, 0).Money);
        assertEquals("", ((TextView) payTime.findViewById(R.id.txtMoney01)).getText().toString());
        // The price list a buyer fetches leaves out the closed duration.
        String offered = post("/api/chat/paychat_price_list", "userId=3&toUserId=1");
        assertTrue(offered, offered.contains("60分钟") && !offered.contains("30分钟"));

        payTime.findViewById(R.id.txtTag03).performClick();
        waitFor("the skill", () -> "情感咨询".equals(user(1).GoodAt));

        payTime.findViewById(R.id.chatCount).performClick();
        pass(100);
        // The capacity dialog lists 1 to 5 and then cancel, so item 1 picks the value 2.
        assertTrue(dialog(), dialog().startsWith("1\n2\n3\n4\n5\n取消"));
        chooseItem(1);
        waitFor("the capacity", () -> user(1).PayChat.ChatNumber == 2);
        assertEquals("2", ((TextView) payTime.findViewById(R.id.txtPerson)).getText().toString());
        // the capacity already set is not sent again (the backend's 4 stays)
        user(1).PayChat.ChatNumber = 4;
        payTime.findViewById(R.id.chatCount).performClick();
        pass(100);
        chooseItem(1);
        pass(500);
        // The backend still holds 4 after 500 ms, so no request went out when the chosen value
        // matched the one shown.
        assertEquals(4, user(1).PayChat.ChatNumber);

        // off once she confirms for the chats running, and a buyer is told so
        payTime.findViewById(R.id.btnMyWallet).performClick();
        // Turning paid chat off first warns with the number of running chats, 2 here, and acts
        // only after confirm.
        assertTrue(dialog(), dialog().contains("还有2人正在和你付费聊天"));
        confirm();
        waitFor("closed", () -> user(1).IsPayChat == 0);
        // Once it is off, a buyer's price request fails with a Message field in place of a list.
        assertEquals("对方没有开启付费聊天", new com.google.gson.JsonParser().parse(post("/api/chat/paychat_price_list", "userId=3&toUserId=1"))
                .getAsJsonObject().get("Message").getAsString());
    }

    @Test
    public void othersAreOfferedTheQueenPageAndANewQueenMustOpenAPriceFirst() {
        MainActivity main = meTab("13800000002", "lily2024");
        main.findViewById(R.id.btnPayTime).performClick();
        // For a seller who is not yet a queen, the button only opens a dialog and starts nothing
        // until confirm, which then opens the web page screen.
        assertNull(shadowOf(main).peekNextStartedActivity());
        confirm();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals("http://www.app.example/cy.html", web.getStringExtra("Url"));

        // once she is a queen (the web page's part), every price is still closed
        user(2).IsQueen = 1;
        // The login is stored again before the screen is launched directly. The main activity
        // serves only as the intent's context.
        storeLogin("13800000002", "lily2024");
        final Activity payTime = launch(PayTimeActivity.class, new Intent(main, PayTimeActivity.class));
        waitFor("her settings", () -> payTime.findViewById(R.id.txtMyImpression).isShown());
        payTime.findViewById(R.id.btnMyWallet).performClick();
        // Turning on while every price is closed is refused with a toast, and IsOpen stays 0.
        assertEquals("必须选择一个价格才能开启", toast());
        assertEquals(0, user(2).PayChat.IsOpen);

        payTime.findViewById(R.id.itemTime01).performClick();
        Intent[] toPicker = new Intent[1];
        Activity picker = open(payTime, toPicker);
        ListView amounts = (ListView) picker.findViewById(R.id.listView);
        // Row 0 of the amount list is 100 coins. Row 2, chosen later, gives 521.
        assertEquals("100C币", String.join("", texts(amounts.getAdapter().getView(0, null, amounts))));
        shadowOf(amounts).performItemClick(0);
        giveBack(payTime, toPicker[0], picker);
        waitFor("the price", () -> price(2, 0).IsClosed == 0 && "100".equals(price(2, 0).Money));
        payTime.findViewById(R.id.btnMyWallet).performClick();
        waitFor("open", () -> user(2).PayChat.IsOpen == 1);

        // the only open price takes a new amount, but closing it is refused
        payTime.findViewById(R.id.itemTime01).performClick();
        picker = open(payTime, toPicker);
        amounts = (ListView) picker.findViewById(R.id.listView);
        shadowOf(amounts).performItemClick(2);
        giveBack(payTime, toPicker[0], picker);
        waitFor("the new amount", () -> "521".equals(price(2, 0).Money));
        assertEquals("521C币", ((TextView) payTime.findViewById(R.id.txtMoney01)).getText().toString());
        payTime.findViewById(R.id.itemTime01).performClick();
        picker = open(payTime, toPicker);
        assertTrue(shown(picker), shown(picker).contains("取消出售30分钟"));
        picker.findViewById(R.id.btnCancel).performClick();
        giveBack(payTime, toPicker[0], picker);
        // Closing the only open price while paid chat is on is refused. After 500 ms IsClosed is
        // still 0.
        assertEquals("开启状态必须保留一个价格", toast());
        pass(500);
        assertEquals(0, price(2, 0).IsClosed);
    }

    @Test
    public void buyingTimeFromTheFeedOpensTheChatWithItsCountdown() {
        // Income is read before the purchase so the check below compares the difference, not an
        // absolute value.
        double income = user(1).Income;
        final MainActivity main = MainScreenTest.mainScreen("13800000003", "mike2024");
        PersonBrowerFragment feed = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonBrowerFragment) feed = (PersonBrowerFragment) f;
        }
        final ListView list = ((PullToRefreshListView) feed.getView().findViewById(R.id.pullList)).getRefreshableView();
        waitFor("the feed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
        View row = null;
        // The loop stops once row is set. setSelection brings the topic into view, and its child
        // index is its adapter position minus the first visible position, e.g. position 7 with
        // first visible 5 is child 2.
        for (int i = 0; row == null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Topic && HER_TOPIC.equals(((Topic) o).Title)) {
                list.setSelection(i);
                pass(50);
                row = list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        assertEquals(HER_TOPIC, ((TextView) row.findViewById(R.id.txtContent)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgPayTime).getVisibility());
        row.findViewById(R.id.btnGreet).performClick();
        waitFor("her prices", () -> dialog() != null);
        // The greet dialog lists only the open prices, one per line, with cancel last. Item 0 buys
        // 30 minutes for 88.
        assertEquals("30分钟 88C币\n60分钟 150C币\n取消", dialog());
        chooseItem(0);
        waitFor("the chat", () -> shadowOf(main).peekNextStartedActivity() != null);
        final Activity chat = follow(main);
        assertEquals(ChatActivity.class, chat.getClass());
        // A countdown starting "29:" means a 30-minute session has just begun.
        waitFor("the countdown", () -> countdown(chat) != null && countdown(chat).startsWith("29:")
                && shown(chat).contains("你购买了与小玫的30分钟聊天"));
        // The buyer's 10000 seed coins drop by exactly 88, and the seller's income rises by the
        // same 88.
        assertEquals(10000 - 88, user(3).Money);
        assertEquals(88, user(1).Income - income, 0);

        final ListView tab = messages(main);
        // The tab row ends with the remaining time, matched as "|29:" followed by two digits.
        waitFor("the paid row", () -> tabRow(tab, "小玫") != null && tabRow(tab, "小玫").matches(".*\\|29:\\d\\d$"));
    }

    @Test
    public void whenTimeIsUpTheChatOffersMoreAndTooFewCoinsOfferRecharge() {
        heBuys(30, 88);
        // Moving EndTime one second into the past makes the session already over. A balance of 50
        // is below the 88 price.
        backend.state().paySessions.get(0).EndTime = System.currentTimeMillis() - 1000;
        user(3).Money = 50;
        final ChatActivity chat = chatFromTab(MainScreenTest.mainScreen("13800000003", "mike2024"), "小玫");
        waitFor("the end notice", () -> rowAction(chat) != null);
        assertNull(countdown(chat));

        ((EditText) chat.findViewById(R.id.EditContent)).setText("还在吗");
        // Sending after the time is over gives a toast and a purchase offer instead of a sent
        // message.
        chat.findViewById(R.id.llSend).performClick();
        waitFor("the offer", () -> dialog() != null);
        assertEquals("你与小玫的付费聊天时间已结束，续费后可继续聊天", toast());
        assertTrue(dialog(), dialog().contains("和小玫聊天需要购买聊天时间，现在购买吗？"));
        confirm();
        waitFor("her prices", () -> dialog() != null && dialog().startsWith("30分钟 88C币"));
        chooseItem(0);
        waitFor("the recharge offer", () -> dialog() != null && dialog().contains("你的C币余额不足，请先充值"));
        // Choosing a price he can't afford changes neither his coins nor the session count.
        // Confirming the recharge offer then opens the pay screen.
        assertEquals(50, user(3).Money);
        assertEquals(1, backend.state().paySessions.size());
        confirm();
        assertEquals(PayActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSellerEndsThePaidChatEarlyAndTheBuyerGetsHisCoinsBack() {
        double income = user(1).Income;
        heBuys(60, 150);
        final ChatActivity chat = chatFromTab(MainScreenTest.mainScreen("13800000001", "rose2024"), "大伟");
        waitFor("the countdown", () -> countdown(chat) != null && countdown(chat).startsWith("59:")
                && shown(chat).contains("大伟购买了与你的60分钟聊天"));
        // she reads for a moment, while the chat refreshes its paid state from the backend
        long read = System.currentTimeMillis() + 2000;
        waitFor("a moment", () -> System.currentTimeMillis() > read);

        chat.findViewById(R.id.btnMore).performClick();
        // The more button opens a popup window, taken as the latest one the application shadow
        // recorded.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.txtPayClose).performClick();
        // The confirmation names the full 150 as the refund. Afterwards the session's EndTime is
        // not in the future, the buyer is back at 10000 and the seller's income returns to its
        // earlier value.
        assertTrue(dialog(), dialog().contains("确定结束付费聊天吗？剩余时间的150C币将退还给对方"));
        confirm();
        waitFor("the end", () -> countdown(chat) == null);
        assertTrue(backend.state().paySessions.get(0).EndTime <= System.currentTimeMillis());
        assertEquals(10000, user(3).Money);
        assertEquals(income, user(1).Income, 0);
        String logs = post("/api/chat/get_lastest_chatlogs", "userId=3");
        // The buyer's chat log gains the end notice.
        assertTrue(logs, logs.contains("你与小玫的付费聊天已结束"));
    }

    @Test
    public void theEndNoticeCountsOnceAsUnreadInTheMessageList() {
        heBuys(30, 88);
        MainActivity main = MainScreenTest.mainScreen("13800000003", "mike2024");
        // Opening and finishing the chat marks the earlier messages read, so only the end notice
        // can count as unread.
        chatFromTab(main, "小玫").finish(); // he has read the chat so far
        final ListView tab = messages(main);
        // The end is posted as the seller, then a push with Action mainAction is delivered. The
        // tab must then show the notice.
        post("/api/chat/complete_paychat", "userId=1&toUserId=3");
        push("{\"Action\":\"mainAction\",\"Title\":\"新消息\",\"Message\":\"你有一条新消息\"}");
        waitFor("the end notice", () -> tabRow(tab, "小玫") != null && tabRow(tab, "小玫").contains("你与小玫的付费聊天已结束"));
        assertTrue(tabRow(tab, "小玫"), tabRow(tab, "小玫").startsWith("1|小玫|")); // the unread count, then the nick
    }

    @Test
    public void theBuyerRatesHerFromTheChatOnceTheTimeIsOver() {
        heBuys(30, 88);
        post("/api/chat/complete_paychat", "userId=1&toUserId=3");
        // The comment count is taken first, so the new comment is found at that index.
        int before = backend.state().comments.size();
        final ChatActivity chat = chatFromTab(MainScreenTest.mainScreen("13800000003", "mike2024"), "小玫");
        waitFor("the end notice", () -> rowAction(chat) != null);
        assertEquals("评价一下", ((TextView) rowAction(chat)).getText().toString());
        rowAction(chat).performClick();
        Intent[] started = new Intent[1];
        final Activity rating = open(chat, started);
        assertEquals(ImpressionActivity.class, rating.getClass());
        // The rating screen is started for a result with the impression request code. The chat
        // uses that result to stop offering the action.
        assertEquals(Constant.RESULT_ACTIVITY_IMPRESSION, shadowOf(chat).getNextStartedActivityForResult().requestCode);

        ((CheckBox) rating.findViewById(R.id.chkTag01)).setChecked(true);
        ((CheckBox) rating.findViewById(R.id.chkTag05)).setChecked(true);
        ((EditText) rating.findViewById(R.id.EditContent)).setText("很温柔");
        // Only the first star bar is set, so submit is refused and the screen stays open until
        // both bars are scored.
        rate(rating, R.id.ratingbar, 0.9f);
        rating.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请先打分", toast());
        assertFalse(rating.isFinishing());

        rate(rating, R.id.ratingbar02, 0.7f);
        rating.findViewById(R.id.btnSubmit).performClick();
        waitFor("the rating", rating::isFinishing);
        giveBack(chat, started[0], rating);
        pass(200);
        assertEquals("评价已提交", toast());
        assertNull("rated once", rowAction(chat));
        assertEquals(before + 1, backend.state().comments.size());
        State.Comment c = backend.state().comments.get(before);
        assertEquals(3, c.AuthorId);
        assertEquals(1, c.UserId);
        // 0.9 of the bar's width gives a beauty score of 5, and 0.7 gives a service score of 4.
        assertEquals(5, c.BeautyScore);
        assertEquals(4, c.ServiceScore);
        // The checked tags 01 and 05 become the impression list, in tag order.
        assertEquals("[温柔, 热情]", c.Impress.toString());
        assertEquals("很温柔", c.Content);
    }

    @Test
    public void aComplaintCarriesTheRemainingPhotosInTheirOrder() {
        // first.jpg is larger and has the later time. The bytes of second.jpg are kept as the
        // expected upload.
        picture(32, 24, 2000000000L, "first.jpg");
        byte[] second = picture(16, 16, 1000000000L, "second.jpg");
        heBuys(30, 88);
        post("/api/chat/complete_paychat", "userId=1&toUserId=3");
        storeLogin("13800000003", "mike2024");
        // as the chat row starts the rating screen
        Intent intent = new Intent(Constant.ACTION_CLASS_PAY_IMPRESSION);
        intent.putExtra("toUserId", 1);
        intent.putExtra("logId", 77L);
        intent.putExtra("postion", 1);
        Activity rating = launch(screenOf(intent), intent);
        rating.findViewById(R.id.btnComplaints).performClick();
        final Activity complaint = follow(rating);
        assertEquals(ComplaintActivity.class, complaint.getClass());

        complaint.findViewById(R.id.reLayout01).performClick();
        Intent[] started = new Intent[1];
        Activity album = open(complaint, started);
        // The album's list and its first button are found by type. Items 0 and 1 are picked.
        ListView list = find(album.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        find(album.getWindow().getDecorView(), Button.class).performClick();
        giveBack(complaint, started[0], album);
        // After the result, slot 02 carries tag 1 and slot 03 is visible.
        assertEquals(1, complaint.findViewById(R.id.reLayout02).getTag());
        assertEquals(View.VISIBLE, complaint.findViewById(R.id.reLayout03).getVisibility());

        // Long-pressing slot 01 offers delete. Afterwards slot 02's tag is null, consistent with
        // the remaining photo having moved into the first slot.
        complaint.findViewById(R.id.reLayout01).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(com.dalrotia.tata.libs.R.id.txtDelete).performClick();
        assertNull(complaint.findViewById(R.id.reLayout02).getTag());
        ((EditText) complaint.findViewById(R.id.txtMessage)).setText("聊天时态度很差");
        complaint.findViewById(R.id.btnSubmit).performClick();
        waitFor("the complaint", complaint::isFinishing);
        assertEquals("投诉已提交，我们会尽快处理", toast());
        State.Record rec = backend.state().records.get(backend.state().records.size() - 1);
        assertEquals("complaint", rec.Kind);
        // toUserId and logId come from the intent extras, and message from the typed text.
        assertEquals("{toUserId=1, logId=77, message=聊天时态度很差}", rec.Params.toString());
        assertEquals(1, rec.Files.size());
        // Only the photo left after the delete is uploaded, byte for byte.
        assertArrayEquals("the photo left after the delete", second, backend.fileBytes(rec.Files.get(0)));
    }

    @Test
    public void sheReadsHerImpressionsAndRepliesToAComment() {
        storeLogin("13800000001", "rose2024");
        final Activity payTime = launch(PayTimeActivity.class, new Intent());
        waitFor("her settings", () -> payTime.findViewById(R.id.txtMyImpression).isShown());
        payTime.findViewById(R.id.txtMyImpression).performClick();
        final Activity mine = follow(payTime);
        assertEquals(MyImpressionActivity.class, mine.getClass());
        waitFor("her comments", () -> shown(mine).contains("聊得很开心"));
        // The page starts with her average scores, then her impression tags, then the first
        // commenter's nick.
        assertTrue(shown(mine), shown(mine).startsWith("我的信用评价\n颜值\n5.0\n服务\n4.0\n大家对我的印象\n温柔\n有趣\n大伟"));

        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.main_refresh_list)).getRefreshableView();
        // Clicking the comment at child 1 makes the input's hint name its author.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("回复大伟", ((EditText) mine.findViewById(R.id.EditContent)).getHint().toString());
        ((EditText) mine.findViewById(R.id.EditContent)).setText("谢谢你");
        mine.findViewById(R.id.llSend).performClick();
        waitFor("the reply", () -> shown(mine).contains("我回复大伟:谢谢你"));
        assertEquals("谢谢你", backend.state().comments.get(0).ReplyContent);
        // After the reply the shown text has no reply label line.
        assertFalse(shown(mine), shown(mine).contains("回复\n"));
    }
}
