/*
 * Exercises the profile editor reached from the Me tab: text fields, tag and area lists, the
 * birthday picker, main photos through picker and crop, setting an avatar, voice captions, album
 * and VIP uploads, edits made while offline and replayed later, and verification by video with a
 * head photo. The fields main and edit hold the current screens, so the row-based tap overload and
 * the checks can reach the editor. Going offline means pointing the system property
 * online.WebServerHost at an unreachable address; backOnline puts the backend host back after each
 * test. Each child screen's result is handed back by back, which first asserts that the child
 * finished.
 */
package com.dalrotia.tata.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotia.tata.AppTest;
import com.dalrotia.tata.libs.Recorder;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.main.ui.MainActivity;
import com.dalrotia.tata.main.ui.UserEditActivity;
import com.dalrotia.tata.main.ui.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.State;

/**
 * Profile fields, my photos, verification with a video, all from the Me tab; an edit
 * and an upload made offline. A tall screen, so that every row of the edit list is laid out.
 */
@Config(qualifiers = "w360dp-h2000dp")
public class EditProfileTest extends AppTest {

    /**
     * Kept so a test can finish the editor and reopen it from the Me tab to see what was saved.
     */
    private MainActivity main;
    private UserEditActivity edit;

    /** The settings object (pending offline edits, tag sets) is static, as the login is. */
    @After
    public void backOnline() {
        // System properties are shared by the whole JVM, so without this a test that stopped while
        // offline would leave later tests pointing at a dead host.
        System.setProperty("online.WebServerHost", backend.baseHost());
    }

    /** Logs in, opens the Me tab and its edit button. */
    private UserEditActivity openEdit(String mobile, String password, final String nick) {
        storeLogin(mobile, password);
        main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.layUser).performClick();
        pass(500);
        edit = (UserEditActivity) tap(main, R.id.btnEdit);
        // Waits for the nickname so the profile has loaded from the backend before any edit
        // begins.
        waitFor("the profile", () -> shown(edit).contains(nick));
        return edit;
    }

    /** Taps a view of the screen and opens the screen it started. */
    private static Activity tap(Activity from, int id) {
        from.findViewById(id).performClick();
        return follow(from);
    }

    /**
     * For buttons inside a RecyclerView row: the screen started is followed from the editor, so
     * openEdit must have set edit first.
     */
    private Activity tap(View row, int id) {
        row.findViewById(id).performClick();
        return follow(edit);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void back(Activity from, Activity child) {
        // Fails with the child's class name if it did not finish, which catches a refused submit
        // here rather than later.
        assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        pass(100);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the row of a tag or area list whose item has this name. */
    private static void pick(Activity a, String name) {
        final ListView list = (ListView) a.findViewById(R.id.ListView01);
        // The items may come from the backend, so the search starts only once rows are present.
        waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            try {
                // Name is read by reflection so tag and area items of different classes share one
                // helper; an item with no public Name field fails the test.
                if (name.equals(item.getClass().getField("Name").get(item))) {
                    shadowOf(list).performItemClick(i);
                    pass(100);
                    return;
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(name + " is not in the list");
    }

    /** A picture in the device's storage, where the picker looks. */
    private static void deviceFile(String name) {
        Bitmap picture = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Ticks these pictures in the picker stand-in, confirms, and hands the paths back. */
    private static void choose(Activity from, Activity picker, String... names) {
        // The picker is walked by position: child 1 of its layout is the list and child 2 the
        // confirm button.
        ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) layout.getChildAt(1);
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Matched by path suffix, so every row whose path ends in the name is ticked.
                if (list.getAdapter().getItem(i).toString().endsWith("/" + name)) {
                    shadowOf(list).performItemClick(i);
                }
            }
        }
        layout.getChildAt(2).performClick();
        back(from, picker);
    }

    /** Confirms the crop screen once it has set up its crop frame (a job of its own thread). */
    private static void crop(Activity from) {
        final Activity crop = follow(from);
        waitFor("the crop", () -> {
            crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            return crop.isFinishing();
        });
        back(from, crop);
    }

    /** The view of a row of the edit list: 0 the six main photos, 1 my photos, 2 VIP photos, 3 verification. */
    private static View row(UserEditActivity edit, int position) {
        RecyclerView list = (RecyclerView) edit.findViewById(R.id.recyclerView);
        // The view holder is null for rows not laid out; the tall screen in the Config keeps all
        // four rows laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static List<State.Photo> photos(int user, int category) {
        return backend.state().photos.stream().filter(p -> p.UserId == user && p.CategoryId == category).collect(Collectors.toList());
    }

    private static State.Photo photo(int id) {
        return backend.state().photos.stream().filter(p -> p.PhotoId == id).findFirst().orElse(null);
    }

    /** Holds the voice dialog's button for a second while the microphone records. */
    private static void record(Dialog voice) throws Exception {
        View hold = voice.findViewById(R.id.btnVoice);
        // Pressing the button starts recording; the private recorder is then read from the
        // Recorder singleton to learn its output path.
        hold.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        java.lang.reflect.Field f = Recorder.class.getDeclaredField("mRecorder");
        f.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) f.get(Recorder.getInstance()));
        // Bytes are written to the output path so the caption upload has a file to send.
        try (FileOutputStream out = new FileOutputStream(recorder.getOutputPath())) {
            out.write("#!AMR\n voice of the microphone".getBytes());
        }
        // A real sleep and pass(1000) both come before the release, so the hold lasts over a
        // second; the test later expects a Duration of at least 1.
        Thread.sleep(1100);
        pass(1000);
        hold.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static TextView verifyButton(UserEditActivity edit) {
        return (TextView) row(edit, 3).findViewById(R.id.btnVerify);
    }

    private static void pickDate(int year, int month, int day) {
        DatePickerDialog date = (DatePickerDialog) dialog();
        // The month is zero-based, so the stored date has it one higher.
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(500);
    }

    @Test
    public void everyKindOfFieldIsEditedSavedAndShown() {
        openEdit("13800000004", "tom2024", "小涛");

        Activity nick = tap(edit, R.id.btnNick);
        // A blank nickname is refused with a toast and the screen stays open.
        type(nick, R.id.txtNick, "  ");
        nick.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入昵称", toast());
        assertFalse(nick.isFinishing());
        type(nick, R.id.txtNick, "涛涛");
        nick.findViewById(R.id.btnSubmit).performClick();
        waitFor("the nick saved", nick::isFinishing);
        back(edit, nick);

        Activity height = tap(edit, R.id.btnHeight);
        pass(500);
        // The height list offers an add screen for a value of one's own.
        Activity add = tap(height, R.id.btnAdd);
        type(add, R.id.txtTag, "175");
        add.findViewById(R.id.btnSubmit).performClick();
        back(height, add);
        back(edit, height);

        Activity job = tap(edit, R.id.btnJob);
        pick(job, "设计师");
        back(edit, job);

        Activity sports = tap(edit, R.id.btnSports);
        pick(sports, "跑步");
        pick(sports, "瑜伽");
        sports.findViewById(R.id.btnSubmit).performClick();
        back(edit, sports);

        Activity tags = tap(edit, R.id.btnTag);
        pick(tags, "性格");
        pick(tags, "温柔");
        // Two back presses leave the tag's detail list and then the tag list itself.
        tags.findViewById(R.id.btnBack).performClick();
        tags.findViewById(R.id.btnBack).performClick();
        back(edit, tags);

        edit.findViewById(R.id.btnBirthday).performClick();
        pickDate(1999, 6, 5);

        Activity area = tap(edit, R.id.btnHometown);
        pick(area, "浙江省");
        pick(area, "杭州市");
        back(edit, area);
        // The hometown is saved last, so once it arrives the earlier saves have landed as well.
        waitFor("the saves", () -> backend.state().user(4).Hometown.equals("浙江省·杭州市"));

        State.User tom = backend.state().user(4);
        assertEquals("涛涛", tom.UserNick);
        assertEquals("1999-7-5", tom.Birthday);
        // Height, job, sports joined by an ASCII comma, and the chosen tag as an object all go
        // into Extend.
        assertEquals("{\"Height\":\"175\",\"Job\":\"设计师\",\"Sports\":\"跑步,瑜伽\",\"Tag\":[{\"TagId\":142,\"Name\":\"温柔\",\"Style\":0}]}",
                tom.Extend.toString());
        edit.finish();
        final UserEditActivity again = (UserEditActivity) tap(main, R.id.btnEdit);
        waitFor("the saved profile", () -> shown(again).contains("温柔"));
        String profile = shown(again);
        // Sports are shown joined with a full-width comma, unlike the ASCII comma stored.
        for (String value : new String[] {"涛涛", "1999-7-5", "浙江省·杭州市", "175", "设计师", "跑步，瑜伽"}) {
            assertTrue(value, profile.contains(value));
        }
    }

    @Test
    public void photosAreUploadedSetAsAvatarCaptionedAndDeleted() throws Exception {
        deviceFile("profile1.jpg");
        deviceFile("profile2.jpg");
        openEdit("13800000003", "mike2024", "大伟");

        // A second main photo: the picker, then the crop
        choose(edit, tap(edit, R.id.btnPhoto02), "profile1.jpg");
        crop(edit);
        // Category 1 holds main photos: the one already there plus the upload makes two.
        waitFor("the upload", () -> photos(3, 1).size() == 2);
        // Photo 206 is the main photo the account already had, so the other one is the upload.
        final State.Photo added = photos(3, 1).stream().filter(p -> p.PhotoId != 206).findFirst().get();
        // A hidden spinner with a hidden error icon means the upload finished without failing.
        waitFor("the upload shown", () -> row(edit, 0).findViewById(R.id.ProLoder02).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(edit, 0).findViewById(R.id.imgErro02).getVisibility());

        // set it as the avatar
        row(edit, 0).findViewById(R.id.btnPhoto02).performLongClick();
        dialog().findViewById(R.id.txtModifyHead).performClick();
        waitFor("the avatar set", () -> "设置成功".equals(toast()));
        assertEquals(added.Url, backend.state().user(3).UserIcon);

        // a voice caption on it, now the first photo
        row(edit, 0).findViewById(R.id.btnVoice01).performClick();
        record(dialog());
        waitFor("the caption", () -> !added.Audio.isEmpty());
        assertTrue(added.Duration >= 1);

        // the old photo is replaced, then goes
        final String old = photo(206).Url;
        row(edit, 0).findViewById(R.id.btnPhoto02).performLongClick();
        dialog().findViewById(R.id.txtChangeHead).performClick();
        choose(edit, follow(edit), "profile2.jpg");
        crop(edit);
        // The replacement keeps photo id 206 and changes only its URL, so the count stays at two.
        waitFor("the replacement", () -> !photo(206).Url.equals(old));
        assertEquals(2, photos(3, 1).size());
        row(edit, 0).findViewById(R.id.btnPhoto02).performLongClick();
        dialog().findViewById(R.id.txtDelete).performClick();
        waitFor("the delete", () -> photo(206) == null);

        // two pictures into my photos, one into the VIP photos
        choose(edit, tap(row(edit, 1), R.id.btnPhotoPlus01), "profile1.jpg", "profile2.jpg");
        waitFor("my photos", () -> photos(3, 2).size() == 2);
        choose(edit, tap(row(edit, 2), R.id.btnPhotoPlus01), "profile2.jpg");
        waitFor("the VIP photo", () -> photos(3, 3).size() == 1);
        // The section headings show the counts taken from the backend.
        assertTrue(shown(edit).contains("我的照片（2）"));
        assertTrue(shown(edit).contains("我的私密照片（1）"));
    }

    @Test
    public void anEditAndAnUploadMadeOfflineAreKeptAndSentLater() {
        deviceFile("profile3.jpg");
        openEdit("13800000002", "lily2024", "莉莉");
        // Port 1 on the local host has no listener, so every request from here fails.
        System.setProperty("online.WebServerHost", "127.0.0.1:1");

        edit.findViewById(R.id.btnBirthday).performClick();
        // Month 0 is January, so the edit is kept as 1997-1-9.
        pickDate(1997, 0, 9);
        choose(edit, tap(row(edit, 1), R.id.btnPhotoPlus01), "profile3.jpg");
        waitFor("the failed upload", () -> row(edit, 1).findViewById(R.id.imgErro02).getVisibility() == View.VISIBLE);
        // The failed edit is kept in the default shared preferences under OfflineUserInfo.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("OfflineUserInfo", "").contains("1997-1-9"));

        System.setProperty("online.WebServerHost", backend.baseHost());
        row(edit, 1).findViewById(R.id.btnPhoto02).performLongClick();
        // The menu offers a retry entry only for an upload that failed.
        TextView retry = (TextView) dialog().findViewById(R.id.txtPhoto);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        waitFor("the upload sent again", () -> photos(2, 2).size() == 2);
        waitFor("the upload shown", () -> row(edit, 1).findViewById(R.id.imgErro02).getVisibility() == View.GONE);
        // The backend still has the old birthday: retrying the photo does not send the kept edit.
        assertEquals("1996-11-02", backend.state().user(2).Birthday);

        // the next start of the app sends the kept edit
        edit.finish();
        main.finish();
        // Clearing the static settings makes the next start load them from preferences, as a new
        // process would.
        TataApplication.mAppSetting = null;
        // Launched with ACTION_MAIN, as a launcher starts the app; this start is what sends the
        // kept edit.
        launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        waitFor("the kept edit sent", () -> backend.state().user(2).Birthday.equals("1997-1-9"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the head photo is shown from its file
    public void aVideoAndAHeadPhotoAreSentForVerificationAndTheProfileWaitsForReview() {
        openEdit("13800000005", "admin2024", "管理员");
        // An account without verification shows this label on the verify button.
        assertEquals("未认证，去认证", verifyButton(edit).getText().toString());

        Activity ready = tap(row(edit, 3), R.id.btnVerify);
        ready.findViewById(R.id.btnGo).performClick();
        dialog().findViewById(R.id.btnOK).performClick();
        Activity camera = follow(ready);
        // A one-second recording is refused as shorter than three seconds and the camera keeps
        // recording.
        camera.findViewById(R.id.btnRecord).performClick();
        pass(1000);
        camera.findViewById(R.id.btnRecord).performClick();
        assertEquals("视频不能短于3秒", ShadowToast.getTextOfLatestToast());
        // After 2.5 more seconds the timer shows 3, long enough for the stop to be accepted.
        pass(2500);
        assertEquals("3\"", ((TextView) camera.findViewById(R.id.txtRecordTime)).getText().toString());
        camera.findViewById(R.id.btnRecord).performClick();
        // what the camera wrote: the recorder stand-in writes no file
        String video = shadowOf(camera).getResultIntent().getStringExtra("File");
        // The result names the file path; content is written there so the upload has a file to
        // send.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write("mp4 of the camera".getBytes());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // A duration of 3000 ms and a frame at 2,000,000 µs, two seconds in, are registered so the
        // app can read the video's length and a picture from it.
        DataSource source = DataSource.toDataSource(video);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addFrame(source, 2000000, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        back(ready, camera);

        final Activity submit = follow(ready);
        submit.findViewById(R.id.imgHead).performClick();
        // The first item of the photo dialog starts a screen whose result is handed back as the
        // head photo.
        shadowOf((ListView) dialog().findViewById(R.id.listView)).performItemClick(0);
        back(submit, follow(submit));
        submit.findViewById(R.id.btnSubmit).performClick();
        // The success dialog may show before its text is set, so both are polled together.
        waitFor("the video sent", () -> dialog().isShowing()
                && texts(dialog().getWindow().getDecorView()).contains("认证视频已提交，请等待审核"));
        dialog().findViewById(R.id.btnOK).performClick();
        pass(100);
        back(ready, submit);
        back(edit, ready);
        assertEquals("认证审核中", verifyButton(edit).getText().toString());
        assertFalse(verifyButton(edit).isEnabled());
        // The backend must record the pending review as IsVerify 2 and keep the video under
        // /files/.
        assertEquals(2, backend.state().user(5).IsVerify);
        assertTrue(backend.state().user(5).Extend.get("VCR").getAsString().startsWith("/files/"));
        // The head photo is uploaded separately and may land later, so the test waits until the
        // icon differs from the old one.
        waitFor("the head photo", () -> !backend.state().user(5).UserIcon.equals("/files/sand.png"));

        edit.finish();
        final UserEditActivity again = (UserEditActivity) tap(main, R.id.btnEdit);
        // A freshly opened editor has to read the pending review from the backend, not from the
        // earlier screen.
        waitFor("the state from the backend", () -> shown(again).contains("认证审核中"));
    }
}
