/*
 * Drives the account screens end to end under Robolectric against the shared test backend:
 * registering with an SMS code, completing the profile with avatar, nickname, gender, birthday and
 * hometown, posting a first topic, greeting recommended users, logging in, resetting a password,
 * platform sign-in and binding a mobile. Helpers click a view and open the screen it started, read
 * the SMS code the backend recorded for a mobile and action, pick items from the app's list
 * dialogs, and hand a child screen's result back to its parent through receiveResult. Each test
 * checks both what the screens show and the backend State afterwards, and some set up accounts by
 * posting to the API directly.
 */
package com.dalrotia.tata.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalrotia.goddess.library.util.ApiUtils;
import com.dalrotia.tata.AppTest;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.entity.Area;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.main.ui.BindMobileActivity;
import com.dalrotia.tata.main.ui.BindMobileGuideActivity;
import com.dalrotia.tata.main.ui.LoginActivity;
import com.dalrotia.tata.main.ui.MainActivity;
import com.dalrotia.tata.main.ui.RecommendAcitivity;
import com.dalrotia.tata.main.ui.Reg2Activity;
import com.dalrotia.tata.main.ui.Reg3Activity;
import com.dalrotia.tata.main.ui.Reg4Activity;
import com.dalrotia.tata.main.ui.StartAcitvity;
import com.dalrotia.tata.main.ui.AttentionListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** Register, complete the profile, first topic, greet, log in, reset the password, bind a mobile. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTest {

    /**
     * Flows that begin at the intro start it with an empty intent.
     */
    private static StartAcitvity start() {
        return launch(StartAcitvity.class, new Intent());
    }

    /**
     * Returns the screen that follow opens after the click, so it suits views whose click starts
     * another activity.
     */
    private static Activity tap(Activity from, int id) {
        from.findViewById(id).performClick();
        return follow(from);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Asks for an SMS code on the screen and types in the one the stand-in sent. */
    private static String code(Activity a, String mobile, String action) {
        // The code is read from the backend rather than known in advance, so the test waits until
        // the request has reached it.
        a.findViewById(R.id.btnVercode).performClick();
        waitFor("the SMS code", () -> backend.smsCode(mobile, action) != null);
        pass(100);
        type(a, R.id.txtVercode, backend.smsCode(mobile, action));
        // The code is returned so a caller can type it again after trying a wrong one.
        return backend.smsCode(mobile, action);
    }

    /** Taps an item of the app's item dialog. */
    private static void pick(int item) {
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The click goes through a row view built by the list's own adapter, with the item index
        // as both position and id.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
    }

    /** Runs the screen started for a result and hands its result back. */
    private static Activity answer(Activity from) {
        // The started intent is peeked, not taken, so follow can still open it, and receiveResult
        // is matched against this same intent.
        Intent started = shadowOf(from).peekNextStartedActivity();
        Activity screen = follow(from);
        shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    /** Taps the row of the area list named so. */
    private static void row(Activity area, String name) {
        ListView list = (ListView) area.findViewById(R.id.ListView01);
        // Searches rows by Area.Name; if no row matches, the AssertionError carrying the name
        // fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Area) list.getAdapter().getItem(i)).Name)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(name);
    }

    /** A picture in the device's storage, as the gallery offers it. */
    private static File picture() throws Exception {
        // A 48×32 JPEG at quality 90 in external storage, so the gallery result can carry a file
        // Uri the app is able to read.
        File f = new File(Environment.getExternalStorageDirectory(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private static State.User user(String mobile) {
        // Gives null when no user has that mobile, which the refusal test relies on.
        return backend.state().userByMobile(mobile);
    }

    @Test
    public void aNewUserRegistersWithAMobileAndCompletesTheProfile() throws Exception {
        Activity reg1 = tap(start(), R.id.btnReg1);
        type(reg1, R.id.txtMobile, "13900000031");
        code(reg1, "13900000031", "reg_user");
        type(reg1, R.id.txtPassword, "sun2024");
        reg1.findViewById(R.id.btnSubmit).performClick();
        waitFor("the account", reg1::isFinishing);
        State.User u = user("13900000031");
        // The backend holds the MD5 of the password; it is lower-cased before comparing because
        // the stored hex case may differ.
        assertEquals(ApiUtils.MD5Encode("sun2024"), u.Password.toLowerCase());
        assertEquals(u.Token, TataApplication.getTicket().Token);

        // the avatar from the device's gallery, cropped
        Reg2Activity reg2 = (Reg2Activity) follow(reg1);
        reg2.findViewById(R.id.btnSubmit).performClick();
        // Submitting without an avatar is refused with a toast and the screen stays put.
        assertEquals("请上传头像", toast());
        reg2.findViewById(R.id.imgPhoto).performClick();
        // Item 1 of the photo dialog leads to the gallery; item 0 is used further down for the
        // camera.
        pick(1);
        // The gallery intent is taken off the queue, so the next peek sees the crop screen that
        // the gallery result starts.
        Intent gallery = shadowOf(reg2).getNextStartedActivity();
        shadowOf(reg2).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        Intent asked = shadowOf(reg2).peekNextStartedActivity();
        final Activity crop = follow(reg2);
        // the crop box comes up in the background: done takes effect once it is there
        waitFor("the crop", () -> {
            crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            return crop.isFinishing();
        });
        // Handing the crop result back gives the registration screen its avatar, so the next
        // submit passes its check.
        shadowOf(reg2).receiveResult(asked, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Reg3Activity reg3 = (Reg3Activity) tap(reg2, R.id.btnSubmit);

        // a second photo taken on the profile screen replaces it
        reg3.findViewById(R.id.btnIcon).performClick();
        pick(0);
        Activity camera = answer(reg3);
        // The bytes the camera result points to are kept to compare with the file the backend
        // stored as the icon.
        byte[] photo = Files.readAllBytes(new File(shadowOf(camera).getResultIntent().getData().getPath()).toPath());

        type(reg3, R.id.txtNick, "阳光男孩子们大家好");
        reg3.findViewById(R.id.btnSubmit).performClick();
        // Nine characters go past the eight-character limit, so the profile is not sent.
        assertEquals("昵称不能超过8个字", toast());
        type(reg3, R.id.txtNick, "阳光");
        RadioGroup gender = (RadioGroup) reg3.findViewById(R.id.grpGender);
        gender.getChildAt(0).performClick();
        reg3.findViewById(R.id.btnBirthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here: month 6 is July, and the backend keeps the date unpadded as
        // 1995-7-3.
        date.updateDate(1995, 6, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity area = tap(reg3, R.id.btnHometown);
        row(area, "浙江省");
        row(area, "杭州市");
        // The area screen was started for a result, so its own intent is the one reg3 is waiting
        // on.
        shadowOf(reg3).receiveResult(area.getIntent(), shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        reg3.findViewById(R.id.btnSubmit).performClick();
        waitFor("the profile", reg3::isFinishing);
        assertEquals(Reg4Activity.class, follow(reg3).getClass());

        assertEquals("阳光", u.UserNick);
        assertEquals("男", u.Gender);
        assertEquals("1995-7-3", u.Birthday);
        assertEquals("浙江省·杭州市", u.Hometown);
        assertEquals(1, u.Complete);
        // The stored icon must equal the camera photo, proving the second picture replaced the
        // gallery one.
        assertArrayEquals(photo, backend.fileBytes(u.UserIcon));
    }

    /** The message of the app's message dialog. */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.labMessage)).getText().toString();
    }

    /** An account registered on another device, logged in nowhere yet. */
    private static void registered(String mobile, String password) {
        // Posting straight to the API creates the account without logging in on this device, so no
        // ticket is stored.
        post("/api/send_sms_vercode", "mobile=" + mobile + "&action=reg_user");
        // The password goes as its MD5, matching what the app sends.
        post("/api/user/quick_reg_user", "mobile=" + mobile + "&vercode=" + backend.smsCode(mobile, "reg_user")
                + "&password=" + ApiUtils.MD5Encode(password));
    }

    @Test
    public void theMobileAndTheSmsCodeAreCheckedOnRegistration() {
        Activity reg1 = tap(start(), R.id.btnReg1);
        reg1.findViewById(R.id.btnVercode).performClick();
        assertEquals("请输入手机号", toast());
        // A number beginning with 2 fails the format check that runs on submit.
        type(reg1, R.id.txtMobile, "23900000032");
        reg1.findViewById(R.id.btnSubmit).performClick();
        assertEquals("手机号格式不正确", toast());

        // a taken mobile gets no code
        type(reg1, R.id.txtMobile, "13800000004");
        reg1.findViewById(R.id.btnVercode).performClick();
        // The refusal comes back from the backend asynchronously, so the toast is polled.
        waitFor("the refusal", () -> "该手机号已注册".equals(toast()));

        type(reg1, R.id.txtMobile, "13900000032");
        code(reg1, "13900000032", "reg_user");
        // A wrong code after a real one was sent; afterwards no user may exist and no ticket may
        // be stored.
        type(reg1, R.id.txtVercode, "0");
        type(reg1, R.id.txtPassword, "sun2024");
        reg1.findViewById(R.id.btnSubmit).performClick();
        waitFor("the refusal", () -> "验证码错误".equals(toast()));
        assertNull(user("13900000032"));
        assertNull(TataApplication.getTicket());
    }

    @Test
    public void theFirstTopicIsPostedAndLeadsToTheRecommendedUsers() {
        storeLogin("13800000003", "mike2024");
        Reg4Activity reg4 = launch(Reg4Activity.class, new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // Even counting the line break this is under five characters, so posting is refused before
        // any request.
        type(reg4, R.id.txtTopic, "大家好\n");
        reg4.findViewById(R.id.btnPostTopic).performClick();
        assertEquals("话题至少需要5个字", toast());
        type(reg4, R.id.txtTopic, "周末一起去爬山吧");
        reg4.findViewById(R.id.btnPostTopic).performClick();
        waitFor("the topic", reg4::isFinishing);
        assertEquals("发布成功啦！坐等一大波美人来袭~", toast());
        // The topic must be stored under the logged-in user's id, 3, with the exact title.
        assertTrue(backend.state().topics.stream().anyMatch(t -> t.UserId == 3 && t.Title.equals("周末一起去爬山吧")));
        assertEquals(RecommendAcitivity.class, follow(reg4).getClass());
    }

    @Test
    public void theNewUserGreetsTheRecommendedUsersAndTheyGetTheGreeting() {
        storeLogin("13800000004", "tom2024");
        Reg4Activity reg4 = launch(Reg4Activity.class, new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // Skipping the topic goes straight to the recommended users.
        final Activity recommend = tap(reg4, R.id.btnSkip);
        waitFor("the recommended users", () -> shown(recommend).contains("莉莉"));
        assertTrue(shown(recommend).contains("换一批新人报到"));
        // Tapping the title loads another batch, whose names must replace those of the first.
        recommend.findViewById(R.id.txtSkipTitle).performClick();
        String second = shown(recommend);
        assertTrue(second, second.contains("新人报到") && second.contains("大伟") && !second.contains("莉莉"));
        tap(recommend, R.id.btnOpen);
        // Only users in the batch shown when opening get the greeting; user 2 belonged to the
        // earlier batch.
        waitFor("the greeting", () -> greeted(3));
        assertTrue(!greeted(2));
    }

    private static boolean greeted(int user) {
        // A log counts only if it goes from user 4 to this user, is addressed to that user alone
        // through Only, and carries the exact greeting text.
        return backend.state().logs.stream().anyMatch(l -> l.UserId == 4 && l.ToId == user && Integer.valueOf(user).equals(l.Only)
                && l.Content.get("Text").getAsString().equals("小涛向你打了个招呼：你好"));
    }

    @Test
    public void aUserLogsInWithMobileAndPasswordFromTheIntro() {
        Activity login = tap(start(), R.id.btnLogin1);
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入手机号", toast());
        type(login, R.id.txtMobile, "13800000003");
        type(login, R.id.txtPassword, "mike2023");
        login.findViewById(R.id.btnLogin).performClick();
        // A wrong password is reported in a dialog rather than a toast, so the test waits for the
        // dialog.
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("用户名或密码错误", message());
        assertNull(TataApplication.getTicket());

        type(login, R.id.txtPassword, "mike2024");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the login", login::isFinishing);
        assertEquals(MainActivity.class, follow(login).getClass());
        assertEquals("大伟", TataApplication.getTicket().UserNick);
        // The stored ticket must carry the token the backend issued to that user.
        assertEquals(backend.state().user(3).Token, TataApplication.getTicket().Token);
    }

    /** LoginHelper.readyLogin on a screen a guest may see (the follows of a user) opens the login screen. */
    @Test
    public void aGuestAskedToLogInReachesTheLoginScreen() {
        // No ticket is stored here, so the follows list of user 1 is seen as a guest.
        final Activity follows = launch(AttentionListActivity.class, new Intent().putExtra("UserId", 1).putExtra("Gender", "女"));
        // The follow button appears only after the list has loaded, so the test waits until it is
        // shown.
        waitFor("the follows", () -> follows.findViewById(R.id.btnAttention) != null && follows.findViewById(R.id.btnAttention).isShown());
        follows.findViewById(R.id.btnAttention).performClick();
        // Confirming the dialog is what starts the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertEquals(LoginActivity.class, follow(follows).getClass());
    }

    @Test
    public void anIncompleteAccountIsLedToCompleteItsProfile() {
        registered("13900000033", "moon2024");
        Activity login = tap(start(), R.id.btnLogin1);
        type(login, R.id.txtMobile, "13900000033");
        type(login, R.id.txtPassword, "moon2024");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the login", login::isFinishing);
        // An account with no profile yet is sent to the avatar step instead of the main screen.
        assertEquals(Reg2Activity.class, follow(login).getClass());
        // coming back later, the intro sends the account on to its profile again
        assertEquals(Reg2Activity.class, tap(start(), R.id.btnReg1).getClass());
    }

    @Test
    public void aUserSignsInWithAPlatformAndMayBindAMobileLater() {
        // Counted first, to show later that the second platform sign-in created no account.
        int users = backend.state().users.size();
        Activity login = tap(start(), R.id.btnLogin1);
        login.findViewById(R.id.btnQQ).performClick();
        waitFor("the sign-in", login::isFinishing);
        Activity bind = follow(login);
        assertEquals(BindMobileActivity.class, bind.getClass());
        State.User u = backend.state().user(TataApplication.getTicket().UserId);
        assertEquals("qq", u.Platform);
        // A platform account gets a generated nickname with this prefix.
        assertTrue(u.UserNick.startsWith("用户"));
        assertEquals(MainActivity.class, tap(bind, R.id.txtSkip).getClass());

        // the same platform identity signs in to the same account; the intro asks again for a mobile
        TataApplication.setTicket(null);
        login = tap(start(), R.id.btnLogin1);
        login.findViewById(R.id.btnQQ).performClick();
        waitFor("the sign-in", login::isFinishing);
        assertEquals(u.UserId, (int) TataApplication.getTicket().UserId);
        // Only the first sign-in added an account; the second matched the same platform identity.
        assertEquals(users + 1, backend.state().users.size());
        // While the account has no mobile, the intro's register button leads to binding.
        assertEquals(BindMobileActivity.class, tap(start(), R.id.btnReg1).getClass());
    }

    @Test
    public void aForgottenPasswordIsResetBySms() {
        Activity login = tap(start(), R.id.btnLogin1);
        Activity forget = tap(login, R.id.btnForget);
        type(forget, R.id.txtMobile, "13800000002");
        // A reset asks for a code under the retrieve_pwd action, not the registration one.
        code(forget, "13800000002", "retrieve_pwd");
        type(forget, R.id.txtPassword, "lily2025");
        forget.findViewById(R.id.btnSubmit).performClick();
        waitFor("the reset", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("密码重置成功，请用新密码登录", message());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        pass(100);
        // After the dialog is confirmed the login screen opens with the mobile already filled in.
        login = follow(forget);
        assertEquals("13800000002", ((EditText) login.findViewById(R.id.txtMobile)).getText().toString());
        type(login, R.id.txtPassword, "lily2025");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the login", login::isFinishing);
        assertEquals(MainActivity.class, follow(login).getClass());
        // The old password is checked straight against the API and must now be refused.
        assertTrue(post("/api/user/login", "userName=13800000002&password=" + ApiUtils.MD5Encode("lily2024")).contains("用户名或密码错误"));
    }

    @Test
    public void aSignedInUserBindsAMobileFromTheSettings() {
        // Signing in through the platform API stores a ticket without going through the login
        // screen.
        TataApplication.setTicket(UserInfo.parseJson(post("/api/user/sns_login", "userName=wb77&platform=sina&userNick=微博用户")));
        Activity guide = launch(BindMobileGuideActivity.class, new Intent());
        Activity bind = tap(guide, R.id.btnBind);
        type(bind, R.id.txtMobile, "13900000034");
        // Binding requests its code under the reg_user action; the code is kept to type after the
        // wrong attempt.
        String sent = code(bind, "13900000034", "reg_user");
        type(bind, R.id.txtVercode, "0");
        bind.findViewById(R.id.btnSubmit).performClick();
        waitFor("the refusal", () -> "验证码错误".equals(toast()));
        type(bind, R.id.txtVercode, sent);
        bind.findViewById(R.id.btnSubmit).performClick();
        waitFor("the binding", bind::isFinishing);
        assertEquals("绑定成功", toast());
        assertEquals("13900000034", TataApplication.getTicket().Mobile);
        // Both the local ticket and the backend record must hold the new mobile.
        assertEquals("13900000034", backend.state().user(TataApplication.getTicket().UserId).Mobile);
    }
}
