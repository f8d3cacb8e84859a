/*
 * Robolectric tests that drive the user profile screen and the screens it opens, against an
 * in-process backend whose state the tests read and change directly. Each test signs a user in
 * with storeLogin before opening any screen. It then reaches the profile either through the
 * usershow intent in profile() or through the Me tab in meTab(). It acts on views found by id, by
 * row text through row(), or in the latest popup or dialog. It finishes by waiting until the
 * rendered text, or the backend's visits, follows, topics or records, match what it expects.
 */
package com.dalrotia.tata.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrotia.tata.AppTest;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.activity.PhotoBrowerActivity;
import com.dalrotia.tata.libs.dialog.ReportDialog;
import com.dalrotia.tata.libs.dialog.SharetoDialog;
import com.dalrotia.tata.libs.dialog.VideoDialog;
import com.dalrotia.tata.libs.fragment.MenuDialog;
import com.dalrotia.tata.main.ui.AttentionListActivity;
import com.dalrotia.tata.main.ui.BrowerPersonActivity;
import com.dalrotia.tata.main.ui.FansListActivity;
import com.dalrotia.tata.main.ui.MainActivity;
import com.dalrotia.tata.main.ui.UserShowActivity;
import com.dalrotia.tata.main.ui.UserTopicListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/**
 * A user's profile, follow and the follow lists, visitors, topics, asking for photos,
 * report, share, the photo browser and the profile video. A tall screen lays out every
 * row of the profile list.
 */
@Config(qualifiers = "w360dp-h3000dp")
public class ProfileTest extends AppTest {

    /** The profile as the feed, the lists and the chat open it. */
    private static Activity profile(int userId, final String nick) {
        TataApplication.MainVisitiy = true; // the main screen is up beneath, as when the feed opens a profile
        // The screen is resolved from this implicit action by screenOf, and the class assertion
        // below catches a change in which activity answers it.
        Intent intent = new Intent("com.dalrotia.tata.usershow");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("UserId", userId);
        final Activity show = launch(screenOf(intent), intent);
        assertEquals(UserShowActivity.class, show.getClass());
        // Both the nick and the profile heading must appear, so later shown() reads see loaded
        // data rather than the empty layout.
        waitFor("the profile", () -> shown(show).contains(nick) && shown(show).contains("个人资料"));
        return show;
    }

    /** The Me tab of the main screen. */
    private static MainActivity meTab() {
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.layUser).performClick();
        pass(500);
        return main;
    }

    /** The row of the profile list that shows the text. */
    private static View row(Activity show, String text) {
        // Only the children currently attached to the RecyclerView are searched, not the adapter's
        // items, so a row scrolled out of the layout cannot be found.
        ViewGroup list = (ViewGroup) show.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row's texts are joined with newlines and matched as a substring, and the first
            // matching row wins.
            if (String.join("\n", texts(list.getChildAt(i))).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Throwing an AssertionError makes a missing row fail the test at the point of lookup.
        throw new AssertionError("no row shows " + text);
    }

    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static View menuItem(int id) {
        // The more menu opened from btnAction is a PopupWindow, so it is read from the application
        // shadow rather than from the dialog shadow.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the more menu", menu);
        return menu.getContentView().findViewById(id);
    }

    @Test
    public void aVipSeesTheWholeProfileAndTheVisitIsRecorded() {
        storeLogin("13800000003", "mike2024");
        final Activity show = profile(1, "小玫");
        // Impressions, the VIP album count and exactly two visitor entries load separately, and
        // all three must be present before the page is checked.
        waitFor("impressions, photos and visitors", () -> shown(show).contains("聊得很开心")
                && shown(show).contains("她的私密照片（1）")
                && ((ViewGroup) row(show, "最近看过她的人").findViewById(R.id.browserListView)).getChildCount() == 2);
        String s = shown(show);
        // "取消关注" is among the expected texts because user 3 already follows user 1 in the fixture.
        for (String part : new String[]{"小玫", "技能：解闷逗乐", "关注1", "粉丝2", "温柔", "有趣", "大伟",
                "她的照片（1）", "今天天气真好，有人一起去看电影吗？", "100001", "设计师", "单身", "旅行,摄影",
                "爱笑的女孩运气不会太差", "取消关注"}) {
            assertTrue(part + " in\n" + s, s.contains(part));
        }
        // Opening the profile alone must have logged a visit from the viewer, user 3, to the
        // target, user 1.
        assertTrue(backend.state().visits.stream().anyMatch(v -> v.UserId == 3 && v.TargetId == 1));

        // the VIP album opens for a VIP
        row(show, "她的私密照片").findViewById(R.id.btnPhoto01).performClick();
        assertEquals(PhotoBrowerActivity.class, follow(show).getClass());
    }

    @Test
    public void vipPartsStayClosedToAPlainUser() {
        storeLogin("13800000004", "tom2024");
        Activity show = profile(1, "小玫");
        String s = shown(show);
        // For the plain user 4 the hobby text is withheld, and labHubby shows the needs-VIP string
        // instead; tapping it opens the go-VIP dialog.
        assertFalse(s, s.contains("旅行,摄影"));
        TextView hubby = (TextView) show.findViewById(R.id.labHubby);
        assertEquals(show.getString(R.string.user_show_neenvip), hubby.getText().toString());
        hubby.performClick();
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(show.getString(R.string.user_show_govip)));
        ShadowDialog.getLatestDialog().dismiss();

        // The VIP album row loads after the profile, so the test waits for it before tapping.
        waitFor("the VIP album", () -> shown(show).contains("她的私密照片（1）"));
        row(show, "她的私密照片").findViewById(R.id.btnPhoto01).performClick();
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(show.getString(R.string.txt_dialog_photo_vip_hide)));
        // A null next activity proves the tap only showed the VIP dialog and did not open the
        // photo browser.
        assertEquals(null, shadowOf(show).getNextStartedActivity());
    }

    private static String dialogText(Dialog dialog) {
        // The dialog's text is read by walking the texts of its whole decor view.
        return String.join("\n", texts(dialog.getWindow().getDecorView()));
    }

    @Test
    public void aProfileOfAUserThatDoesNotExist() {
        storeLogin("13800000003", "mike2024");
        Intent intent = new Intent("com.dalrotia.tata.usershow");
        intent.putExtra("UserId", 999);
        final Activity show = launch(screenOf(intent), intent);
        // For an unknown id the screen reports the error only through a toast, so the toast is the
        // signal that the request has returned.
        waitFor("the answer", () -> toast() != null);
        assertEquals("用户不存在", toast());
        // Tapping follow on the missing profile must not create a follow, and opening it must not
        // record a visit for id 999.
        show.findViewById(R.id.btnAttention).performClick();
        pass(500);
        assertTrue(backend.state().follows.stream().noneMatch(f -> f.TargetId == 999));
        assertTrue(backend.state().visits.stream().noneMatch(v -> v.TargetId == 999));
    }

    @Test
    public void followAndUnfollowFromTheProfile() {
        storeLogin("13800000004", "tom2024");
        final Activity show = profile(2, "莉莉");
        assertTrue(visible(show, R.id.btnAttention));
        show.findViewById(R.id.btnAttention).performClick();
        // Both buttons are checked, because a follow succeeds only when the unfollow button
        // replaces the follow button.
        waitFor("followed", () -> visible(show, R.id.btnCancelAttention) && !visible(show, R.id.btnAttention));
        assertEquals("已关注莉莉", toast());
        assertTrue(backend.state().follows.stream().anyMatch(f -> f.UserId == 4 && f.TargetId == 2));

        show.findViewById(R.id.btnCancelAttention).performClick();
        waitFor("unfollowed", () -> visible(show, R.id.btnAttention));
        assertFalse(backend.state().follows.stream().anyMatch(f -> f.UserId == 4 && f.TargetId == 2));

        // 602: followed meanwhile on another device counts as followed
        post("/api/user/follow", "userId=4&targetId=2&token=" + token(4));
        // The backend already holds this follow, so it answers the tap with 602, and the screen
        // must still switch to the followed state.
        show.findViewById(R.id.btnAttention).performClick();
        waitFor("602", () -> visible(show, R.id.btnCancelAttention));
        assertEquals("已经关注过了", toast());

        // unfollowed meanwhile: unfollowing a user not followed just shows the follow button again
        post("/api/user/unfollow", "userId=4&targetId=2&token=" + token(4));
        show.findViewById(R.id.btnCancelAttention).performClick();
        waitFor("unfollowed", () -> visible(show, R.id.btnAttention));
        assertFalse(backend.state().follows.stream().anyMatch(f -> f.UserId == 4 && f.TargetId == 2));
    }

    private static String token(int userId) {
        // The token comes from the app's current ticket, which belongs to the user signed in last.
        return com.dalrotia.tata.libs.TataApplication.getTicket().Token;
    }

    @Test
    public void theFollowAndFanListsOfAProfile() {
        storeLogin("13800000004", "tom2024");
        Activity show = profile(1, "小玫");
        // In the fixture user 1 follows one user and has two fans, so each row is found by its
        // count label.
        row(show, "关注1").findViewById(R.id.btnAttentions).performClick();
        final Activity attentions = follow(show);
        assertEquals(AttentionListActivity.class, attentions.getClass());
        waitFor("whom she follows", () -> shown(attentions).contains("大伟"));

        row(show, "粉丝2").findViewById(R.id.btnFans).performClick();
        final Activity fans = follow(show);
        assertEquals(FansListActivity.class, fans.getClass());
        waitFor("her fans", () -> shown(fans).contains("大伟") && shown(fans).contains("小涛"));
    }

    @Test
    public void whoVisitedMeFromTheMeTab() {
        storeLogin("13800000004", "tom2024");
        // User 4 visits user 1's profile first, which creates the visit record that user 1 then
        // sees after signing in.
        profile(1, "小玫");
        storeLogin("13800000001", "rose2024");
        MainActivity main = meTab();
        main.findViewById(R.id.btnBrower).performClick();
        final Activity visitors = follow(main);
        assertEquals(BrowerPersonActivity.class, visitors.getClass());
        waitFor("the visitor", () -> shown(visitors).contains("小涛"));
    }

    @Test
    public void myTopicsFromMyOwnProfileAndDeletingOne() {
        storeLogin("13800000002", "lily2024");
        MainActivity main = meTab();
        // pnlIcon opens the signed-in user's own profile, and the edit button being visible
        // confirms that it is the owner's view.
        main.findViewById(R.id.pnlIcon).performClick();
        final Activity show = follow(main);
        waitFor("my profile", () -> shown(show).contains("新拍的照片，好看吗"));
        assertTrue(visible(show, R.id.btnEdit));

        row(show, "我的话题").findViewById(R.id.btnMore).performClick();
        final Activity topics = follow(show);
        assertEquals(UserTopicListActivity.class, topics.getClass());
        final ListView list = (ListView) topics.findViewById(android.R.id.list);
        waitFor("my topic", () -> shown(topics).contains("新拍的照片，好看吗"));
        // The item tap opens a MenuDialog, and its first entry deletes the topic.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof MenuDialog);
        ListView items = (ListView) menu.findViewById(R.id.listView);
        items.performItemClick(items.getChildAt(0), 0, 0);
        // The delete is checked on both sides: topic 102 is marked Deleted on the backend, and its
        // text leaves the list.
        waitFor("deleted", () -> backend.state().topics.stream().anyMatch(t -> t.TopicId == 102 && t.Deleted));
        waitFor("gone from the list", () -> !shown(topics).contains("新拍的照片，好看吗"));
    }

    @Test
    public void askForMorePhotos() {
        storeLogin("13800000004", "tom2024");
        final Activity show = profile(2, "莉莉");
        // User 2's VIP album is empty, so tapping its first slot sends a photo request instead of
        // opening a browser.
        waitFor("the empty VIP album", () -> shown(show).contains("她的私密照片"));
        View vip = row(show, "她的私密照片");
        vip.findViewById(R.id.btnPhoto01).performClick();
        waitFor("the request", () -> toast() != null);
        assertEquals(show.getString(R.string.user_show_request_update, "她"), toast());
        // The request record must carry the viewer as UserId, the profile owner as targetId and
        // category 3.
        assertTrue(backend.state().records.stream().anyMatch(r -> "photo_request".equals(r.Kind) && r.UserId == 4
                && "2".equals(r.Params.get("targetId")) && "3".equals(r.Params.get("categoryId"))));
    }

    @Test
    public void reportAUser() {
        storeLogin("13800000004", "tom2024");
        Activity show = profile(2, "莉莉");
        show.findViewById(R.id.btnAction).performClick();
        // The report entry lives in the popup menu opened by btnAction, and tapping it replaces
        // that menu with a ReportDialog.
        menuItem(R.id.txtReport).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report instanceof ReportDialog);
        ViewGroup reasons = (ViewGroup) report.findViewById(R.id.pnlBody);
        // The first reason's label is captured before the tap, so the stored tag can be compared
        // with exactly what was shown.
        final String reason = ((TextView) reasons.getChildAt(0)).getText().toString();
        reasons.getChildAt(0).performClick();
        waitFor("the report", () -> backend.state().records.stream().anyMatch(r -> "report".equals(r.Kind)
                && r.UserId == 4 && "2".equals(r.Params.get("targetId"))));
        waitFor("the confirmation", () -> "举报已提交".equals(toast()));
        assertTrue(backend.state().records.stream().anyMatch(r -> "report".equals(r.Kind) && reason.equals(r.Params.get("tag"))));
    }

    @Test
    public void shareAProfileAndTheAppWithTheReward() {
        storeLogin("13800000004", "tom2024");
        Activity show = profile(2, "莉莉");
        show.findViewById(R.id.btnAction).performClick();
        menuItem(R.id.txtShare).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof SharetoDialog);
        share.findViewById(R.id.btnWeiXin).performClick();
        // A share from the profile is only checked through its success toast; no backend record is
        // expected.
        pass(200);
        assertEquals(show.getString(R.string.share_success), toast());

        // from the Me tab a share earns the share event (eventId 10)
        MainActivity main = meTab();
        main.findViewById(R.id.btnShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnQQ).performClick();
        waitFor("the share event", () -> backend.state().records.stream().anyMatch(r -> "event".equals(r.Kind)
                && r.UserId == 4 && "10".equals(r.Params.get("eventId"))));
    }

    @Test
    public void photosFullScreenAndSavingTheHdImage() {
        storeLogin("13800000004", "tom2024");
        Activity show = profile(1, "小玫");
        // the row is bound with its "more" entry alone until her photo arrives
        waitFor("her photos", () -> shown(show).contains("她的照片（1）") && row(show, "她的照片（1）").findViewById(R.id.btnPhoto01).getTag() != null);
        row(show, "她的照片（1）").findViewById(R.id.btnPhoto01).performClick();
        final Activity browser = follow(show);
        assertEquals(PhotoBrowerActivity.class, browser.getClass());
        // The counter reads position over total, and here there is one photo.
        assertEquals("1 / 1", ((TextView) browser.findViewById(R.id.brower_count_text)).getText().toString());
        assertTrue(shown(browser).contains("夏天"));

        browser.findViewById(R.id.btnDown).performClick();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // The HD save button enqueues exactly one request with the system DownloadManager, which
        // is counted through its shadow.
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void theProfileVideoPlaysForAVipOnly() {
        State.User rose = backend.state().user(1);
        // The video fields are added to user 1's Extend before any profile opens, so pnlVCR is
        // shown for both viewers.
        rose.Extend.addProperty("VCR", "/files/clip.mp4");
        rose.Extend.addProperty("VCRThumb", "/files/rose.png");
        storeLogin("13800000003", "mike2024");
        Activity show = profile(1, "小玫");
        assertTrue(visible(show, R.id.pnlVCR));
        show.findViewById(R.id.btnPlayVCR).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VideoDialog);

        storeLogin("13800000004", "tom2024");
        Activity plain = profile(1, "小玫");
        plain.findViewById(R.id.btnPlayVCR).performClick();
        // For the plain user 4 the same button opens a go-VIP dialog instead of a VideoDialog.
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(plain.getString(R.string.user_show_video_govip)));
    }
}
