/*
 * Drives the settings screen and the push-notification path under Robolectric against the test
 * backend that AppTest supplies. Most tests store a sign-in, launch a screen, click its views,
 * then wait with waitFor or pass for background work before checking dialogs, toasts, started
 * intents, notifications and backend state. The logout test hands the settings screen's result
 * back to the main screen by hand, because Robolectric does not deliver it. The push tests send
 * JSON through push and read the intent saved in the posted notification, which is what a tap
 * would launch.
 */
package com.dalrotia.tata.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalrotia.tata.AppTest;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.service.UpdateService;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.main.fragment.UserFragment;
import com.dalrotia.tata.main.ui.AboutmeActivity;
import com.dalrotia.tata.main.ui.HelpActivity;
import com.dalrotia.tata.main.ui.MainActivity;
import com.dalrotia.tata.main.ui.SettingActivity;
import com.dalrotia.tata.main.ui.StartAcitvity;
import com.dalrotia.tata.main.ui.UserShowActivity;
import com.dalrotia.tata.main.ui.WebActivity;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** Log out, check for updates, clear the cache, help, agreement and about, push notifications. */
public class SettingsTest extends AppTest {

    /**
     * The application Robolectric builds for each test; intents, preferences and system services
     * all come from it.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The sign-in is stored before launching, so the screen opens with a ticket; it is opened
     * directly rather than from the main screen.
     */
    private static SettingActivity settings() {
        storeLogin("13800000003", "mike2024");
        return launch(SettingActivity.class, new Intent(app(), SettingActivity.class));
    }

    /**
     * Read through its shadow so tests can look up posted notifications by id.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void logOutForgetsTheSignInAndReturnsToTheIntro() {
        storeLogin("13800000004", "tom2024");
        MainActivity main = launch(MainActivity.class, new Intent());
        // Switching to the Me tab adds UserFragment; pass(500) gives it time to attach before its
        // view is searched.
        main.findViewById(R.id.layUser).performClick();
        pass(500);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserFragment) f.getView().findViewById(R.id.btnSetting).performClick();
        }
        // Kept because the same intent is needed below to hand the result back to the main screen.
        Intent asked = shadowOf(main).getNextStartedActivity();
        SettingActivity setting = launch(SettingActivity.class, asked);

        setting.findViewById(R.id.btnLogout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", ((TextView) confirm.findViewById(R.id.labMessage)).getText().toString());
        confirm.findViewById(R.id.btnOK).performClick();

        // Logout must clear both the ticket in memory and the copy under "Ticket" in the default
        // preferences.
        assertNull(TataApplication.getTicket());
        assertNull(PreferenceManager.getDefaultSharedPreferences(app()).getString("Ticket", null));
        assertTrue(setting.isFinishing());
        // Robolectric does not call onActivityResult by itself, so the settings screen's result
        // code and intent are passed to the main screen by hand; the main screen is then expected
        // to finish and start the intro with CLEAR_TASK.
        shadowOf(main).receiveResult(asked, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        pass(100);
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StartAcitvity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void checkForUpdatesSaysUpToDateThenDownloadsTheNewVersionAndOpensTheInstaller() throws Exception {
        final SettingActivity setting = settings();
        setting.findViewById(R.id.btnVersion).performClick();
        // With the backend's default version, the first check only shows the up-to-date toast.
        waitFor("the answer", () -> "已是最新版本".equals(toast()));

        // The version code is set high enough that the second check offers an update. Its Url
        // names a file the backend serves, so the download can be compared byte for byte below.
        JsonObject version = new JsonObject();
        version.addProperty("VersionCode", "9999");
        version.addProperty("VersionName", "9.9");
        version.addProperty("UpdateLog", "修复了一些问题");
        version.addProperty("Url", "/files/clip.mp4");
        version.addProperty("Necessary", 0);
        backend.state().version = version;
        setting.findViewById(R.id.btnVersion).performClick();
        // ProgressDialog is a subclass of AlertDialog, so any progress dialog must be excluded or
        // it would be taken for the update dialog.
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本：9.9", shadowOf(dialog).getTitle().toString());
        assertEquals("修复了一些问题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(100);
        assertEquals("正在后台下载新版本", toast());

        // Robolectric only records the service start; the service is then built and run by hand
        // with flags 0 and start id 1.
        Intent download = shadowOf(setting).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        // The installer is started from the application context, so it is read from the
        // application's shadow, not the activity's.
        waitFor("the installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(install.getData().getPath());
        assertTrue(apk.getName().endsWith(".apk"));
        assertArrayEquals(backend.fileBytes("/files/clip.mp4"), Files.readAllBytes(apk.toPath()));
        // Once the download is done, its progress notification must be gone.
        assertNull(shadowOf(notifications()).getNotification(UpdateService.DOWNLOAD_NOTIFYCATION_ID));
    }

    @Test
    public void clearingTheCacheShowsTheSizeBeforeAndNoneAfter() throws Exception {
        // A 2048-byte file is written into the image loader's disk cache before the screen opens,
        // so the size worked out on opening includes it.
        File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
        cache.mkdirs();
        Files.write(new File(cache, "picture").toPath(), new byte[2048]);
        final SettingActivity setting = settings();
        final TextView button = (TextView) setting.findViewById(R.id.btnClearCache);
        // The button's tag holds the byte count; other cached content may make it larger than
        // 2048, so the label is checked against the tag, not a fixed size.
        waitFor("the size", () -> (Long) button.getTag() >= 2048);
        final String size = StringUtils.formatFileSize((Long) button.getTag());
        assertEquals("清除缓存（" + size + "）", button.getText().toString());

        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitFor("the clearing", () -> "清除缓存（无缓存）".equals(button.getText().toString()));
        // The toast repeats the size measured before clearing, so the string captured above is
        // reused.
        assertEquals("已清除" + size + "缓存", toast());
        assertEquals(0, cache.listFiles().length);
    }

    @Test
    public void helpAgreementAndAboutShowTheirPages() throws Exception {
        TataApplication.MainVisitiy = true;
        SettingActivity setting = settings();

        setting.findViewById(R.id.btnHelp).performClick();
        // follow launches the activity that the settings screen just started.
        Activity help = follow(setting);
        assertEquals(HelpActivity.class, help.getClass());
        assertTrue(shown(help).contains("帮助"));
        assertLoads(help, TataApplication.getAppSetting().getWebServer() + "/page/help");

        setting.findViewById(R.id.btnAgreement).performClick();
        Activity agreement = follow(setting);
        assertEquals(WebActivity.class, agreement.getClass());
        assertTrue(shown(agreement).contains("用户协议"));
        // The agreement URL comes from the online config parameter "AgreementPage", not from the
        // web server setting.
        assertLoads(agreement, MobclickAgent.getConfigParams(setting, "AgreementPage"));

        setting.findViewById(R.id.btnAboutme).performClick();
        Activity about = follow(setting);
        assertEquals(AboutmeActivity.class, about.getClass());
        assertTrue(shown(about).contains("客服QQ：" + TataApplication.getAppSetting().getCustomerQQ()));
    }

    /** The screen's web view loaded this URL, and the page is there. */
    private static void assertLoads(Activity screen, String url) throws IOException {
        // First the web view's last requested URL, then a real GET to the same URL, which must
        // answer 200.
        assertEquals(url, shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    private static Intent tapped(int id) {
        // The intent saved in the notification's PendingIntent is what a tap would open; if no
        // notification has this id, this throws.
        Notification n = shadowOf(notifications()).getNotification(id);
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void aPushShowsItsNotificationWhoseTapOpensItsScreenOverTheMainScreen() {
        storeLogin("13800000003", "mike2024");
        TataApplication.MainVisitiy = false;
        push("{\"Action\":\"PersonAction\",\"Target\":\"2\",\"Title\":\"有人看了你\",\"Message\":\"莉莉刚刚看过你的资料\"}");
        waitFor("the notification", () -> shadowOf(notifications()).getNotification(0) != null);
        // The ticker joins a fixed prefix, the push's Title and its Message with a space.
        assertEquals("温馨提醒：有人看了你 莉莉刚刚看过你的资料",
                shadowOf(notifications()).getNotification(0).tickerText.toString());

        // screenOf picks the activity class from the tapped intent; both calls read the same
        // notification.
        Activity opened = launch(screenOf(tapped(0)), tapped(0));
        assertEquals(UserShowActivity.class, opened.getClass());
        pass(100);
        // With MainVisitiy false, the opened screen finishes itself, starts the main screen, and
        // the main screen reopens the profile.
        assertTrue(opened.isFinishing());
        Activity main = follow(opened);
        assertEquals(MainActivity.class, main.getClass());
        Activity again = follow(main);
        assertEquals(UserShowActivity.class, again.getClass());
        // The push's Target "2" arrives as the int extra UserId.
        assertEquals(2, again.getIntent().getIntExtra("UserId", 0));
    }

    @Test
    public void aRequestPushMakesTheMainScreenPostItsRequest() {
        storeLogin("13800000003", "mike2024");
        push("{\"Action\":\"RequstAction\",\"Url\":\"/api/log/report_event\",\"Target\":\"eventId\"}");
        waitFor("the notification", () -> shadowOf(notifications()).getNotification(0) != null);
        // Opening the main screen with the tapped intent makes it post to the push's Url; the
        // backend records this as an "event".
        launch(MainActivity.class, tapped(0));
        waitFor("the request", () -> backend.state().records.stream().anyMatch(r -> "event".equals(r.Kind)));
    }

    @Test
    public void aRedPacketPushIsKeptAmongTheMessagesAndOpensThePacket() {
        final int me = storeLogin("13800000003", "mike2024").UserId;
        push("{\"Action\":\"SendRedPaperAction\",\"TargetId\":7,\"Title\":\"红包\",\"Content\":\"小玫给你发了一个红包\","
                + "\"UserNick\":\"小玫\",\"PubTime\":" + System.currentTimeMillis() + "}");
        waitFor("the notification", () -> shadowOf(notifications()).getNotification(0) != null);
        // The push is also stored as a message dialogue under the signed-in user and key -4, with
        // the push's Content as its last content.
        MessageDialogue row = TataApplication.getDbSevice().getMessageDialogue(me, -4);
        assertEquals("小玫给你发了一个红包", row.LastContent);
        Intent open = tapped(0);
        assertEquals("com.dalrotia.tata.red_envelope_open", open.getAction());
        // The packet's TargetId 7 is carried as the extra "Id".
        assertEquals(7, open.getIntExtra("Id", 0));
    }

    @Test
    public void noPushNotificationWithoutASignIn() {
        push("{\"Action\":\"PayAction\",\"Message\":\"充值有礼\"}");
        pass(500);
        // No sign-in is stored, so after 500 ms no notification of any kind may exist.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }
}
