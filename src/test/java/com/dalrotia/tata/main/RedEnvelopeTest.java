/*
 * Robolectric tests for red envelopes: sending them, grabbing and replying with a photo or video,
 * the got and sent history, accepting replies, and moderation. Other users' actions are posted
 * straight to the backend through send, post and postFile, while the signed-in user acts through
 * the screens. The tests then read balances, envelopes, grab logs (RedLog) and chat logs back from
 * backend.state(). The lookup helpers envelope and grabOf scan the state lists and return null
 * when nothing matches. openIntent rebuilds the extras a list row would pass, so the open screen
 * can be started directly.
 */
package com.dalrotia.tata.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalrotia.tata.AppTest;
import com.dalrotia.tata.chat.ui.ChatActivity;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.activity.PhotoBrowerActivity;
import com.dalrotia.tata.libs.activity.SelectUserActivity;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.main.fragment.RedEnvelopeGotFragment;
import com.dalrotia.tata.main.fragment.RedEnvelopeReleaseFragment;
import com.dalrotia.tata.main.ui.*;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** Red envelopes: send, grab and reply, history, review the replies, moderation. */
public class RedEnvelopeTest extends AppTest {

    /** The screens here re-open the main screen first when it isn't running; the tests start them as if it were. */
    @Before
    public void mainIsOpen() {
        TataApplication.MainVisitiy = true;
    }

    /** Another device sends an envelope; returns its id. */
    static int send(int from, String form) {
        // The create call answers with the sender's new balance, so parseInt fails the test
        // whenever the backend refuses, for example with an error text.
        String balance = post("/api/redpackets/create", "userId=" + from + "&" + form);
        Integer.parseInt(balance.trim());
        List<State.RedEnvelope> all = backend.state().redEnvelopes;
        // The new envelope is taken to be the last one in the state list, which holds only while
        // create appends.
        return all.get(all.size() - 1).RedEnvelopeId;
    }

    static State.RedEnvelope envelope(int id) {
        // Linear scan; an unknown id gives null.
        for (State.RedEnvelope e : backend.state().redEnvelopes) if (e.RedEnvelopeId == id) return e;
        return null;
    }

    static State.RedLog grabOf(int id, int user) {
        // Returns the first log for this envelope and user; null means that user never grabbed it.
        for (State.RedLog l : backend.state().redLogs) if (l.RedEnvelopeId == id && l.UserId == user) return l;
        return null;
    }

    static ListView list(View root) {
        // The list lives inside a PullToRefreshListView, so the inner ListView is unwrapped to
        // reach its adapter and listeners.
        return ((PullToRefreshListView) root.findViewById(R.id.main_refresh_list)).getRefreshableView();
    }

    static String shownIn(View root) {
        return String.join("\n", texts(root));
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A missing or dismissed dialog reads as empty, so waits on its text stay false until a
        // visible dialog shows the message.
        return d == null || !d.isShowing() ? "" : shownIn(d.getWindow().getDecorView());
    }

    /** The intent of RedEnvelopeGoingActivity's row tap, as the list builds it. */
    static Intent openIntent(int id) {
        // An id missing from the state leaves e null, and the next line throws.
        State.RedEnvelope e = envelope(id);
        State.User from = backend.state().user(e.UserId);
        Intent intent = new Intent(TataApplication.getContext(), RedEnvelopeOpenActivity.class);
        intent.putExtra("Id", id);
        intent.putExtra("Message", e.Message);
        intent.putExtra("UserNick", from.UserNick);
        intent.putExtra("UserIcon", from.UserIcon);
        intent.putExtra("Type", e.Type);
        return intent;
    }

    /** A reply with a file, sent as the other device's app sends it (multipart). */
    static String postFile(String path, String[] form, String field, byte[] bytes) {
        try {
            String b = "----i10boundary";
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The form array holds name and value pairs; the i + 1 bound skips any unpaired last
            // name, so six entries give three parts.
            for (int i = 0; i + 1 < form.length; i += 2) {
                body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + form[i] + "\"\r\n\r\n" + form[i + 1] + "\r\n")
                        .getBytes(StandardCharsets.UTF_8));
            }
            // The file part is always named "reply" and sent as octet-stream, with the caller's
            // field name, such as picFile or videoFile.
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"reply\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(bytes);
            // The closing boundary carries the trailing "--" that ends the multipart body.
            body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + backend.baseHost() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
            c.getOutputStream().write(body.toByteArray());
            // Reading the response sends the request; any IOException, including an error status,
            // becomes an AssertionError.
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** 大伟 sends a photo red envelope to a contact he picks; the coins leave his balance. */
    @Test
    public void sendToAChosenContactAskingForAPhoto() {
        storeLogin("13800000003", "mike2024");
        // The balance is read before sending, so the 300-coin deduction can be checked on both the
        // backend and the app's ticket.
        int before = backend.state().user(3).Money;
        Intent start = new Intent(TataApplication.getContext(), RedEnvelopeNew1Activity.class);
        start.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Activity new1 = launch(RedEnvelopeNew1Activity.class, start);
        assertTrue(shown(new1).contains("给美人发红包"));
        // The second type button leads to the form that targets chosen contacts.
        new1.findViewById(R.id.btnType2).performClick();
        Activity new2 = follow(new1);
        assertTrue(shown(new2).contains("发给指定的人（点击切换）"));

        ((EditText) new2.findViewById(R.id.txtMoney)).setText("300");
        ((EditText) new2.findViewById(R.id.txtCount)).setText("3");
        ((EditText) new2.findViewById(R.id.txtMessage)).setText("发张自拍吧");
        new2.findViewById(R.id.txtTag02).performClick();
        // Submitting a form aimed at chosen contacts first opens the contact picker for a result;
        // nothing is sent until it returns.
        new2.findViewById(R.id.btnSubmit).performClick();

        // the contacts: 小玫 (he follows her) and 莉莉 (she wrote to him)
        Intent pick = shadowOf(new2).peekNextStartedActivityForResult().intent;
        final SelectUserActivity select = (SelectUserActivity) follow(new2);
        final ListView contacts = (ListView) select.findViewById(R.id.ListView01);
        waitFor("the contacts", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2);
        int rose = 0;
        while (!"小玫".equals(((com.dalrotia.tata.libs.entity.Contact) contacts.getAdapter().getItem(rose)).UserNick)) rose++;
        View row = contacts.getAdapter().getView(rose, null, contacts);
        contacts.performItemClick(row, rose, rose);
        select.findViewById(R.id.btnSubmit).performClick();
        assertTrue(select.isFinishing());
        // The picker's result is delivered to the form by hand through its shadow, which triggers
        // the actual send.
        shadowOf(new2).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        waitFor("the sent toast", () -> "红包已发出，等美人来抢吧".equals(toast()));
        List<State.RedEnvelope> all = backend.state().redEnvelopes;
        State.RedEnvelope e = all.get(all.size() - 1);
        assertEquals(3, e.UserId);
        // A send to chosen contacts is stored with Scope 3, and the photo type with Type 2;
        // Targets holds only user 1.
        assertEquals(3, e.Scope);
        assertEquals(2, e.Type);
        assertEquals(300, e.Money);
        assertEquals(3, e.Count);
        assertEquals("发张自拍吧", e.Message);
        assertEquals(Arrays.asList(1), e.Targets);
        assertEquals(before - 300, backend.state().user(3).Money);
        assertEquals(before - 300, (int) TataApplication.getTicket().Money);
        Intent next = shadowOf(new2).getNextStartedActivity();
        assertEquals(RedEnvelopeLogActivity.class.getName(), next.getComponent().getClassName());
        // After sending, the form finishes and opens the history with Type 1.
        assertEquals(1, next.getIntExtra("Type", 0));
        assertTrue(new2.isFinishing());
    }

    /** Rules: an amount or count the screen refuses sends nothing; too few coins offer a recharge, here or from the backend (600). */
    @Test
    public void refusedAmountsAndTooFewCoins() {
        storeLogin("13800000003", "mike2024");
        Intent start = new Intent(TataApplication.getContext(), RedEnvelopeNew2Activity.class);
        start.putExtra("Scope", 1);
        Activity new2 = launch(RedEnvelopeNew2Activity.class, start);
        int count = backend.state().redEnvelopes.size();
        EditText money = (EditText) new2.findViewById(R.id.txtMoney);
        EditText number = (EditText) new2.findViewById(R.id.txtCount);
        ((EditText) new2.findViewById(R.id.txtMessage)).setText("来抢");

        // 99 is below the screen's 100-coin minimum total.
        money.setText("99");
        number.setText("1");
        new2.findViewById(R.id.btnSubmit).performClick();
        assertEquals("红包总金额不能少于100C币", toast());
        money.setText("100");
        // 100 coins over 11 envelopes is about 9.09 each, below the 10-coin minimum per envelope.
        number.setText("11");
        new2.findViewById(R.id.btnSubmit).performClick();
        assertEquals("每个红包至少10C币", toast());
        number.setText("0");
        new2.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入红包个数", toast());
        // The pause gives any stray send time to arrive before the envelope count is compared.
        pass(500);
        assertEquals(count, backend.state().redEnvelopes.size());

        // the balance the app holds passes, the backend's doesn't: 600, and the recharge offer
        backend.state().user(3).Money = 50;
        number.setText("2");
        new2.findViewById(R.id.btnSubmit).performClick();
        waitFor("the recharge offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(count, backend.state().redEnvelopes.size());
        assertEquals(50, backend.state().user(3).Money);
        // The balance is raised to 10000 afterwards, so later steps are not short of coins.
        backend.state().user(3).Money = 10000;

        // 小涛 has no coins: the screen offers the recharge itself, and its button opens it
        storeLogin("13800000004", "tom2024");
        Activity poor = launch(RedEnvelopeNew2Activity.class, start);
        ((EditText) poor.findViewById(R.id.txtMoney)).setText("100");
        // User 4 holds no coins, so the screen's own check shows the recharge dialog at once,
        // without a backend call, and no wait is needed.
        poor.findViewById(R.id.btnSubmit).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        View confirm = offer.findViewById(R.id.btnOK);
        confirm.performClick();
        // The dialog's OK button starts PayActivity, and still no envelope has been created.
        assertEquals(PayActivity.class.getName(), shadowOf(poor).getNextStartedActivity().getComponent().getClassName());
        assertEquals(count, backend.state().redEnvelopes.size());
    }

    /** 莉莉 finds 大伟's envelope in the list, opens it and answers with a photo. */
    @Test
    public void grabAnEnvelopeAndReplyWithAPhoto() {
        // User 3 sends 100 coins split over 2 photo envelopes.
        final int id = send(3, "scope=1&money=100&count=2&type=2&message=" + "看看你");
        storeLogin("13800000002", "lily2024");
        int before = backend.state().user(2).Money;
        final Activity going = launch(RedEnvelopeGoingActivity.class, new Intent(TataApplication.getContext(), RedEnvelopeGoingActivity.class));
        waitFor("the envelope", () -> shown(going).contains("看看你"));
        ListView rows = list(going.getWindow().getDecorView());
        // The search starts after position 0 and walks until the envelope id matches; an id that
        // is not listed runs past the adapter and throws.
        int position = 1;
        while (((com.dalrotia.tata.libs.entity.RedEnvelope) rows.getAdapter().getItem(position)).RedEnvelopeId != id) position++;
        // A null view is enough because the list's item listener is driven by position.
        rows.performItemClick(null, position, position);
        final Activity open = follow(going);
        assertTrue(shown(open).contains("大伟"));
        assertTrue(shown(open).contains("看看你"));

        open.findViewById(R.id.btnOpen).performClick();
        waitFor("the open", open::isFinishing);
        Activity detail = follow(open);
        final State.RedLog grab = grabOf(id, 2);
        // The grab credits exactly the logged share to user 2's balance.
        assertEquals(before + grab.Money, backend.state().user(2).Money);
        assertTrue(shown(detail).contains("抢到" + grab.Money + "C币"));
        assertTrue(shown(detail).contains("发送照片"));

        detail.findViewById(R.id.laySend).performClick();
        // The send-photo tap starts the camera for a result, and its code and intent are passed
        // back by hand; this upload sets the reply's Status to 1.
        Intent shoot = shadowOf(detail).peekNextStartedActivityForResult().intent;
        Activity camera = follow(detail);
        shadowOf(detail).receiveResult(shoot, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        waitFor("the reply", () -> grab.Status == 1);
        waitFor("the sent toast", () -> "发送成功".equals(toast()));
        assertTrue(detail.isFinishing());
        assertTrue(grab.Url.length() > 0);
    }

    /** Errors: an envelope all taken (511), expired (510), or grabbed before (512) can't be opened. */
    @Test
    public void grabbingAnEnvelopeThatIsGone() {
        // A single envelope grabbed by user 1 is already used up when user 2 opens it.
        int taken = send(3, "scope=1&money=100&count=1&type=1&message=" + "只有一个");
        post("/api/redpackets/take_v3", "userId=1&redEnvelopeId=" + taken);
        storeLogin("13800000002", "lily2024");
        Activity open = launch(RedEnvelopeOpenActivity.class, openIntent(taken));
        open.findViewById(R.id.btnOpen).performClick();
        waitFor("the failure", () -> dialogText().contains("手慢了，红包已被抢完"));
        // Confirming the failure dialog closes the open screen, and no grab is logged.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFaildOk).performClick();
        waitFor("the screen to close", open::isFinishing);
        assertNull(grabOf(taken, 2));

        int old = send(3, "scope=1&money=100&count=2&type=1&message=" + "过期了");
        // Moving EndTime one second into the past expires the envelope without waiting.
        envelope(old).EndTime = System.currentTimeMillis() - 1000;
        open = launch(RedEnvelopeOpenActivity.class, openIntent(old));
        open.findViewById(R.id.btnOpen).performClick();
        waitFor("the failure", () -> dialogText().contains("来晚了，红包已过期"));
        // The expired envelope keeps its full 100 coins and no shares, so a failed open splits
        // nothing.
        assertEquals(100, envelope(old).Money);
        assertTrue(envelope(old).Shares.isEmpty());
        assertNull(grabOf(old, 2));

        int twice = send(3, "scope=1&money=100&count=2&type=1&message=" + "再抢一次");
        // User 2 grabs first through the backend, so the tap that follows is a second grab.
        post("/api/redpackets/take_v3", "userId=2&redEnvelopeId=" + twice);
        final Activity again = launch(RedEnvelopeOpenActivity.class, openIntent(twice));
        again.findViewById(R.id.btnOpen).performClick();
        waitFor("the refusal", () -> "你已经抢过这个红包了".equals(toast()));
        // Unlike the other failures, this refusal is a toast, and the screen stays open with a
        // single share recorded.
        assertFalse(again.isFinishing());
        assertEquals(1, envelope(twice).Shares.size());
    }

    /** 大伟's history shows the envelope he got from 小玫 and those he sent. */
    @Test
    public void historyOfGotAndSentEnvelopes() {
        // User 1 is given 500 coins so that the 200-coin send does not fail for lack of balance.
        backend.state().user(1).Money += 500;
        int fromRose = send(1, "scope=2&money=200&count=2&type=1&message=" + "给帅哥的");
        post("/api/redpackets/take_v3", "userId=3&redEnvelopeId=" + fromRose);
        int got = grabOf(fromRose, 3).Money;
        int mine = send(3, "scope=1&money=300&count=3&type=1&message=" + "我的红包");
        post("/api/redpackets/take_v3", "userId=2&redEnvelopeId=" + mine);

        storeLogin("13800000003", "mike2024");
        Intent start = new Intent(TataApplication.getContext(), RedEnvelopeLogActivity.class);
        start.putExtra("Type", RedEnvelopeLogActivity.LOG_GOT);
        // The history is opened on the got page, and both pages' fragments are looked up by type
        // to read their views separately.
        FragmentActivity log = (FragmentActivity) launch(RedEnvelopeLogActivity.class, start);
        View gotPage = null, sentPage = null;
        for (Fragment f : log.getSupportFragmentManager().getFragments()) {
            if (f instanceof RedEnvelopeGotFragment) gotPage = f.getView();
            if (f instanceof RedEnvelopeReleaseFragment) sentPage = f.getView();
        }
        // The views are copied into finals so the wait lambdas can read them.
        final View gotView = gotPage, sentView = sentPage;
        waitFor("the got list", () -> shownIn(gotView).contains("给帅哥的"));
        assertTrue(shownIn(gotView).contains("小玫"));
        assertTrue(shownIn(gotView).contains(got + "C币"));
        // the avatar leads to the sender
        ListView gotRows = list(gotView);
        View row = gotRows.getAdapter().getView(1, null, gotRows);
        // The avatar's tag holds the sender's user id, which is 1 here.
        assertEquals(1, row.findViewById(R.id.imgPhoto).getTag());

        ((android.view.ViewGroup) log.findViewById(R.id.pnlTabs)).getChildAt(1).performClick();
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) log.findViewById(R.id.viewPager1);
        assertEquals(1, pager.getCurrentItem());
        // the pager slides on drawn frames, which the host doesn't draw: run its scroll by hand
        waitFor("the slide", () -> {
            pager.computeScroll();
            // The slide is done when the pager has scrolled one full page width to page 1.
            return pager.getScrollX() == pager.getWidth();
        });
        waitFor("the sent list", () -> shownIn(sentView).contains("我的红包"));
        // "1/3个" shows that one of the three sent envelopes has been taken, by user 2's grab.
        assertTrue(shownIn(sentView).contains("1/3个"));
        assertTrue(shownIn(sentView).contains("恭喜发财，大吉大利"));
        assertFalse(shownIn(sentView).contains("给帅哥的"));

        ListView sentRows = list(sentView);
        int position = 1;
        while (((com.dalrotia.tata.libs.entity.RedEnvelope) sentRows.getAdapter().getItem(position)).RedEnvelopeId != mine) position++;
        // Tapping a sent row opens the detail screen with that envelope's Id.
        sentRows.performItemClick(null, position, position);
        Intent next = shadowOf(log).getNextStartedActivity();
        assertEquals(RedEnvelopeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mine, next.getIntExtra("Id", 0));

        android.widget.RadioGroup tabs = (android.widget.RadioGroup) log.findViewById(R.id.pnlTabs);
        // The tabs follow the pager: after the slide tab 0 is unchecked, and tapping it unchecks
        // tab 1 and returns the pager to page 0.
        assertFalse(((android.widget.RadioButton) tabs.getChildAt(0)).isChecked());
        tabs.getChildAt(0).performClick();
        assertFalse(((android.widget.RadioButton) tabs.getChildAt(1)).isChecked());
        assertEquals(0, pager.getCurrentItem());
    }

    /** 大伟 reviews the photo 莉莉 sent back, accepts it (paying her a gift) and greets her. */
    @Test
    public void acceptAPhotoReplyAndChatWithTheReplier() {
        int id = send(3, "scope=1&money=100&count=2&type=2&message=" + "发照片");
        post("/api/redpackets/take_v3", "userId=2&redEnvelopeId=" + id);
        State.RedLog reply = grabOf(id, 2);
        // User 2's photo reply is posted as multipart to reply_v3, which sets the grab's Status to
        // 1.
        postFile("/api/redpackets/reply_v3", new String[]{"userId", "2", "type", "2", "redEnvelopeId", "" + id}, "picFile", new byte[]{1, 2, 3});
        assertEquals(1, reply.Status);

        storeLogin("13800000003", "mike2024");
        // The balance, income and chat log count are taken before the accept, so the deltas can be
        // checked afterwards.
        int payer = backend.state().user(3).Money;
        double earner = backend.state().user(2).Income;
        int logs = backend.state().logs.size();
        Intent start = new Intent(TataApplication.getContext(), RedEnvelopeDetailActivity.class);
        start.putExtra("Id", id);
        start.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final Activity detail = launch(RedEnvelopeDetailActivity.class, start);
        waitFor("the reply", () -> shown(detail).contains("她发来一张照片，接收可得" + reply.Money + "C币"));
        // One of the two envelopes is still unclaimed.
        assertTrue(shown(detail).contains("还剩1个"));
        assertTrue(shown(detail).contains("接收"));

        ListView rows = list(detail.getWindow().getDecorView());
        View row = rows.getAdapter().getView(1, null, rows);
        // Tapping an unaccepted reply asks for confirmation, and OK accepts it.
        row.findViewById(R.id.chatLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitFor("the accepted reply", () -> shown(detail).contains("她的照片已接收，得到" + reply.Money + "C币"));
        // The gift is 20% of the grabbed amount with integer division, and at least 1: 50 coins
        // give 10, while 3 coins give 0, raised to 1.
        int gift = Math.max(1, reply.Money * 20 / 100);
        assertEquals(payer - gift, backend.state().user(3).Money);
        // Income is a double, so it is compared within 0.001.
        assertEquals(earner + gift, backend.state().user(2).Income, 0.001);
        assertEquals(1, reply.AcceptStatus);
        // Accepting also adds one chat log from the replier, user 2, to the sender, user 3.
        State.ChatLog photo = backend.state().logs.get(backend.state().logs.size() - 1);
        assertEquals(logs + 1, backend.state().logs.size());
        assertEquals(2, photo.UserId);
        assertEquals(3, photo.ToId);

        // The row is rebuilt from the adapter, because the view built before the accept shows the
        // old state.
        row = rows.getAdapter().getView(1, null, rows);
        row.findViewById(R.id.chatLayout).performClick();
        Intent browse = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoBrowerActivity.class.getName(), browse.getComponent().getClassName());
        // Once a reply is accepted the same tap opens the photo browser at index 0 under the extra
        // key "postion".
        assertEquals(0, browse.getIntExtra("postion", -1));
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnGreet).getVisibility());
        row.findViewById(R.id.btnGreet).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The greet button opens a chat whose opposite party is the replier, user 2.
        assertEquals(2, (int) ((MessageDialogue) chat.getSerializableExtra("MESSAGE_DIALOGUE")).OppositeId);
    }

    /** Video: an accepted video reply is downloaded, and the next tap plays it in the video screen. */
    @Test
    public void anAcceptedVideoReplyIsDownloadedThenPlayed() {
        // A single video envelope (Type 4) is grabbed by user 1 and answered with a 4-byte video
        // file.
        int id = send(3, "scope=1&money=100&count=1&type=4&message=" + "拍段视频");
        post("/api/redpackets/take_v3", "userId=1&redEnvelopeId=" + id);
        postFile("/api/redpackets/reply_v3", new String[]{"userId", "1", "type", "4", "redEnvelopeId", "" + id}, "videoFile", new byte[]{0, 0, 0, 24});

        storeLogin("13800000003", "mike2024");
        Intent start = new Intent(TataApplication.getContext(), RedEnvelopeDetailActivity.class);
        start.putExtra("Id", id);
        final Activity detail = launch(RedEnvelopeDetailActivity.class, start);
        final ListView rows = list(detail.getWindow().getDecorView());
        waitFor("the reply", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        // The only envelope is taken, so the detail screen reports that all have been grabbed.
        assertTrue(shown(detail).contains("全部抢完了"));
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.chatLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitFor("the accepted reply", () -> grabOf(id, 1).AcceptStatus == 1);
        // the accept starts the download; once it is there a tap plays it
        final Intent[] started = new Intent[1];
        // Each pass taps the row again; it is done once a started intent points to a local file of
        // exactly the 4 uploaded bytes.
        waitFor("the whole download", () -> {
            rows.getAdapter().getView(1, null, rows).findViewById(R.id.chatLayout).performClick();
            started[0] = shadowOf(detail).getNextStartedActivity();
            return started[0] != null && new java.io.File(started[0].getStringExtra("VIDEO_FILE")).length() == 4;
        });
        Intent play = started[0];
        assertEquals(VideoDemoAcitivity.class.getName(), play.getComponent().getClassName());
        // The started intent is launched for real to check that the video view is shown.
        assertTrue(launch(VideoDemoAcitivity.class, play).findViewById(R.id.advideo).isShown());
    }

    /** The moderator hides one envelope and shields another's sender; a plain user gets no menu. */
    @Test
    public void aModeratorHidesOrShieldsAnEnvelope() {
        // User 1 is given 500 coins to fund both envelopes.
        backend.state().user(1).Money += 500;
        final int hide = send(1, "scope=2&money=100&count=2&type=1&message=" + "要隐藏的");
        final int shield = send(1, "scope=2&money=100&count=2&type=1&message=" + "要屏蔽的");

        storeLogin("13800000004", "tom2024");
        final Activity plain = launch(RedEnvelopeGoingActivity.class, new Intent());
        waitFor("the list", () -> shown(plain).contains("要隐藏的"));
        ListView rows = list(plain.getWindow().getDecorView());
        Dialog last = ShadowDialog.getLatestDialog();
        // For a plain user the long-press listener returns false and no new dialog appears, since
        // the latest dialog is the same object.
        assertFalse(rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1));
        assertTrue(last == ShadowDialog.getLatestDialog());

        storeLogin("13800000005", "admin2024");
        final Activity going = launch(RedEnvelopeGoingActivity.class, new Intent());
        waitFor("the list", () -> shown(going).contains("要屏蔽的"));
        rows = list(going.getWindow().getDecorView());
        for (int pass = 0; pass < 2; pass++) {
            int target = pass == 0 ? hide : shield;
            int position = 1;
            while (((com.dalrotia.tata.libs.entity.RedEnvelope) rows.getAdapter().getItem(position)).RedEnvelopeId != target) position++;
            // For the moderator, user 5, the long press returns true and opens a menu; the first
            // pass hides, the second shields.
            assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, null, position, position));
            Dialog menu = ShadowDialog.getLatestDialog();
            menu.findViewById(pass == 0 ? R.id.txtHide : R.id.txtDisable).performClick();
            final String done = pass == 0 ? "隐藏成功" : "屏蔽成功";
            waitFor(done, () -> done.equals(toast()));
        }
        assertTrue(envelope(hide).Hidden);
        assertTrue(envelope(shield).Hidden);
        // Shielding also sets RedBanned on the sender, so the backend refuses that user's next
        // create.
        assertTrue(backend.state().user(1).RedBanned);
        assertTrue(post("/api/redpackets/create", "userId=1&scope=2&money=100&count=1&type=1").contains("你已被禁止发红包"));
        // The ban is cleared again after the refusal has been checked.
        backend.state().user(1).RedBanned = false;
        // the hidden ones are gone from a grabber's list
        String list = post("/api/redpackets/availables", "userId=4&pageSize=15&startId=" + Integer.MAX_VALUE);
        assertFalse(list.contains("要隐藏的"));
        assertFalse(list.contains("要屏蔽的"));
    }
}
