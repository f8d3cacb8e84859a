/*
 * Static helpers shared across the app for toasts, wait and confirm dialogs, and binding user
 * profile fields (nickname color, age badge, VIP and verify icons) into views. It also reads
 * device and package facts. Several results are cached in static fields: the app version after
 * loadAppVersion, and the device id and channel after their first successful lookup. The latest
 * ProgressDialog and a reusable Toast are held the same way, so cancelWaitDialog and clearToast
 * act only on that shared instance. Birthday strings go through StringUtils.parseDate into getAge
 * and star, and debug output goes to stdout and, when debug is set, to a log file through
 * FileUtils.
 */
package com.dalrotia.tata.libs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.entity.BaseUser;
import com.dalrotia.tata.libs.entity.ChatLog;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.fragment.ConfirmDialog;
import com.dalrotia.tata.libs.fragment.ConfirmDialogTwo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utility {
    /**
     * When true, println and printStackTrace also append to a log file under FileUtils.SDPATH;
     * otherwise they write only to standard output.
     */
    public static boolean debug = false;
    /**
     * Holds only the most recently shown wait dialog. Each showWaitDialog overload replaces it, so
     * cancelWaitDialog dismisses that last one and any earlier dialog stays open.
     */
    private static ProgressDialog progressDialog = null;
    private static Toast toast;
    /**
     * Device id cache filled by getIMEI; stays null until a lookup returns a non-null id.
     */
    private static String imei = null;
    /**
     * Channel cache filled by getChannel from the app's manifest meta-data.
     */
    private static String channel = null;
    /**
     * Zero until loadAppVersion succeeds, so getVersionCode returns 0 before then; versionName
     * below is null until then.
     */
    private static int versionCode;
    private static String versionName;
    private Button button;
    private LinearLayout linearLayout;


    /**
     * 系统的版本名称
     */
    public static String getSystemVersionName() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 系统的版本代码
     */
    public static int getSystemVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode() {
        return versionCode;
    }

    //Bitmap为原始图，圆角为14像素
    public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {

        // Draws the source through a black rounded-rectangle mask. The mask is painted first, then
        // SRC_IN keeps source pixels only where the mask is opaque, so the corners become
        // transparent. The output has the input's size in ARGB_8888. On any exception the input
        // bitmap is recycled and null is returned, so a caller must not reuse the input after a
        // null result.
        Bitmap output = null;
        try {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final int color = 0xff000000;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight()));

            paint.setAntiAlias(true);
            // Clears the new canvas to fully transparent so pixels outside the rounded rectangle
            // stay transparent after SRC_IN.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, 14, 14, paint);
            // SRC_IN is set only after the mask is drawn; set earlier, the mask itself would be
            // drawn against an empty canvas and leave nothing.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            final Rect src = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            canvas.drawBitmap(bitmap, src, rect, paint);
        } catch (Exception e) {
            bitmap.recycle();
            output = null;
        }


        return output;
    }

    /**
     * Loads versionCode and versionName from the installed package; a later call reloads only if
     * the name is still null or the code is not positive. If the lookup fails, both keep their
     * previous values and the error is only printed.
     */
    public static void loadAppVersion(Context context) {
        if (versionName == null || versionCode <= 0) {
            try {
                PackageInfo pm = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                versionCode = pm.versionCode;
                println("app_version_Code:" + versionCode);
                versionName = pm.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getVersionName() {
        return versionName;
    }

    /**
     * Always writes to standard output; with debug set it also appends a line of the form
     * "<Date.toString()>\t<msg>\r\n" to the debug log file.
     */
    public static void println(String msg) {
        System.out.println(msg);
        if (debug) {
            FileUtils.writeTextToFile(FileUtils.SDPATH + "emotion_debug.log", new Date().toString() + "\t" + msg + "\r\n", true);
        }
    }

    /**
     * With debug set, the trace is appended to the same log file println uses. The stream is
     * closed in finally, and a file that cannot be opened is only reported to standard error.
     */
    public static void printStackTrace(Throwable e) {
        e.printStackTrace();
        if (debug) {
            PrintStream p = null;
            try {
                p = new PrintStream(new FileOutputStream(FileUtils.SDPATH + "emotion_debug.log", true));
                e.printStackTrace(p);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } finally {
                if (p != null) {
                    p.close();
                }
            }

        }
    }

    /**
     * Scans every installed package and compares names case-insensitively, stopping at the first
     * match; returns false when none matches.
     */
    public static boolean hasApp(Context context, String packageName) {
        boolean hasApp = false;
        PackageManager pckManager = context.getPackageManager();
        List<PackageInfo> packageInfo = pckManager.getInstalledPackages(0);
        for (int i = 0; i < packageInfo.size(); i++) {
            PackageInfo pI = packageInfo.get(i);
            if (pI.packageName.equalsIgnoreCase(packageName)) {
                hasApp = true;
                break;
            }
        }
        return hasApp;
    }

    /**
     * Shared toast reused by showToast, so a new message replaces the view of the previous one and
     * clearToast can cancel it; it keeps the context from its first creation.
     */
    private static Toast mytoast;

    /**
     * Inflates the toast_ok layout fresh on each call and puts the message on its button, then
     * reuses the single shared toast instance.
     */
    public static void showToast(Context context, CharSequence msg, int duration) {
        LayoutInflater myInflater = LayoutInflater.from(context);
        View view = myInflater.inflate(R.layout.toast_ok, null);
        Button button = (Button) view.findViewById(R.id.button);
        button.setText(msg);
        if (mytoast == null) {
            mytoast = new Toast(context);
        }
        mytoast.setView(view);
        mytoast.setDuration(Toast.LENGTH_SHORT);
        mytoast.show();
    }

    public static void showToast(Context context, int stringId, int duration) {
        showToast(context, context.getString(stringId), duration);
    }

    /**
     * Cancels only the shared toast from showToast. Toasts from showToastError and showToastInfo
     * are separate instances and are not affected.
     */
    public static void clearToast() {
        if (mytoast != null) {
            mytoast.cancel();
        }
    }

    /**
     * Shows an indeterminate spinner dialog and stores it in progressDialog, replacing any earlier
     * reference without dismissing it.
     */
    public static void showWaitDialog(Context context, CharSequence message,
                                      boolean cancelable) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();

    }

    /**
     * Same as the CharSequence overload but always cancelable, and it returns the dialog so the
     * caller can also dismiss it directly.
     */
    public static ProgressDialog showWaitDialog(Context context, int stringId) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(stringId));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.show();
        return progressDialog;
    }

    public static void showWaitDialog(final Context context, int stringId,
                                      final boolean cancelable) {
        showWaitDialog(context, context.getString(stringId), cancelable);
    }

    /**
     * The user can cancel the dialog only when a task is given. Cancelling then calls cancel(true)
     * on the task if it is still RUNNING, which may interrupt its worker thread; a pending or
     * finished task is left alone.
     */
    public static void showWaitDialog(Context context, int stringId,
                                      final AsyncTask asyncTask) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(stringId));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(asyncTask != null);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (asyncTask != null
                        && asyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    asyncTask.cancel(true);
                    println("asyncTask cancel");
                }
            }
        });
        progressDialog.show();

    }

    /**
     * Dismisses the last stored wait dialog. IllegalArgumentException, which dismiss raises when
     * the dialog's window is no longer attached, is caught and printed. The reference is not
     * cleared, so a second call targets the same dialog again.
     */
    public static void cancelWaitDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the dialog, then sets its window width to the screen width minus 40 dp with wrapped
     * height. On a 1080-pixel-wide screen at density 3.0 the width is 1080 - 120 = 960 pixels. The
     * other message and confirm overloads size their dialogs the same way.
     */
    public static void showMessageDialog(final Activity context, String message) {
        ConfirmDialogTwo dialog = new ConfirmDialogTwo(context, message, null);
        dialog.show();
        dialog.getWindow().setLayout(context.getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(context, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Same as above, plus a listener that runs when the dialog is dismissed.
     */
    public static void showMessageDialog(final Activity context, String message, DialogInterface.OnDismissListener onDismissListene) {
        ConfirmDialogTwo dialog = new ConfirmDialogTwo(context, message, null);
        dialog.setOnDismissListener(onDismissListene);
        dialog.show();
        dialog.getWindow().setLayout(context.getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(context, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Also replaces the OK button text.
     */
    public static void showMessageDialog(final Activity context, String message, String okText, DialogInterface.OnDismissListener onDismissListene) {
        ConfirmDialogTwo dialog = new ConfirmDialogTwo(context, message, null);
        dialog.setOnDismissListener(onDismissListene);
        dialog.setOkText(okText);
        dialog.show();
        dialog.getWindow().setLayout(context.getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(context, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Confirmation dialog in the MyDialog style; onOkClicked handles the OK button.
     */
    public static void showConfirmDialog(final Activity context, String message, View.OnClickListener onOkClicked) {
        ConfirmDialog dialog = new ConfirmDialog(context, message, onOkClicked, R.style.MyDialog);
        dialog.show();
        dialog.getWindow().setLayout(context.getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(context, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void showConfirmDialog(final Activity context, String message, String okText, String cancelText, View.OnClickListener onOkClicked) {
        ConfirmDialog dialog = new ConfirmDialog(context, message, onOkClicked, R.style.MyDialog, okText, cancelText);
        dialog.show();
        dialog.getWindow().setLayout(context.getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(context, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Adds a handler for the cancel button alongside the custom button texts.
     */
    public static void showConfirmDialog(final Activity context, String message, String okText, String cancelText, View.OnClickListener onOkClicked, View.OnClickListener onCancelClicked) {
        ConfirmDialog dialog = new ConfirmDialog(context, message, onOkClicked, onCancelClicked, R.style.MyDialog, okText, cancelText);
        dialog.show();
        dialog.getWindow().setLayout(context.getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(context, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void showQuestionDialog(Context context, String message,
                                          DialogInterface.OnClickListener okClick,
                                          DialogInterface.OnClickListener cancelClick) {
        // Plain system alert with yes and no buttons taken from string resources. It is
        // cancelable, so the user can also leave it with back.
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        dlgBuilder.setCancelable(true);
        dlgBuilder.setTitle(R.string.alert_title);
        dlgBuilder.setMessage(message);
        dlgBuilder.setPositiveButton(context.getString(R.string.btn_yes),
                okClick);
        dlgBuilder.setNegativeButton(context.getString(R.string.btn_no),
                cancelClick);
        dlgBuilder.create().show();
    }

    /**
     * Returns the named manifest meta-data value as a string. It returns null when the context is
     * null, the package is not found, there is no meta-data bundle, or the key is absent. The last
     * two surface as exceptions from the chained calls and are caught by the generic handler.
     */
    public static String getMetaData(final Context context, String name) {
        String value = null;
        if (context != null) {
            ApplicationInfo appInfo = null;
            try {
                appInfo = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                value = appInfo.metaData.get(name).toString();

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px, and 40 dp at density 2.0 gives 80.5,
        // truncated to 80.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getScreenSize(Activity context) {
        // Returns width and height in pixels joined by "x", for example "1080x1920".
        return context.getWindowManager().getDefaultDisplay().getWidth() + "x" + context.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * 关闭输入法
     */
    public static void closeKeyboard(Activity context, EditText edittextEditText) {
        // 关闭键盘
        try {
            // Exceptions from the input service are caught and printed, so closing the keyboard
            // never throws to the caller.
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean bRet = false;
            if (edittextEditText != null) {
                bRet = imm.hideSoftInputFromWindow(edittextEditText.getWindowToken(), 0);
            }
            if (bRet) {
                imm.hideSoftInputFromWindow(edittextEditText.getWindowToken(),
                        0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开输入法
     */
    public static void openKeybord(Activity context, EditText edit) {
        // Requests the soft keyboard for the field only when the input method manager reports
        // isActive(); otherwise nothing happens.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);// 显示软键盘
        }
    }

    /**
     * 设置Title的显示，
     */
    public static void bindUserTitle(BaseUser user, TextView labNick, ImageView imgGender, TextView labAge, ImageView imgVip, ImageView imgverify) {
        // The user must be non-null, while each view is optional and skipped when null. On the
        // first bind the nickname view's own text colors are stored in its tag. A recycled view
        // shown in red for a VIP can then be restored to those colors for a non-VIP.
        if (labNick != null) {
            if (labNick.getTag() == null) {
                labNick.setTag(labNick.getTextColors());
            }
            if (user.IsVip > 0) {
                labNick.setTextColor(labNick.getContext().getResources().getColor(R.color.red));
            } else {
                if (labNick.getTag() != null) {
                    labNick.setTextColor((ColorStateList) labNick.getTag());
                } else {
                    labNick.setTextColor(labNick.getContext().getResources().getColor(R.color.txt_main_color));
                }

            }
            labNick.setText(user.UserNick);
        }

        if (imgGender != null) {
            imgGender.setVisibility(View.GONE);
        }
        if (labAge != null) {
            // The age badge shows only when the birthday parses with one of the two patterns;
            // otherwise it is hidden.
            if (user.Birthday != null) {
                labAge.setVisibility(View.VISIBLE);
                Date birdate = StringUtils.parseDate(user.Birthday, new SimpleDateFormat("yyyy-MM-dd"));
                if (null == birdate) {
                    // 适配2004-5-2 系统自动此格式
                    birdate = StringUtils.parseDate(user.Birthday, new SimpleDateFormat("yyyy-M-d"));
                }
                // Size, padding and white text are set on every bind, so a recycled view always
                // gets the badge styling.
                labAge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                labAge.setCompoundDrawablePadding(labAge.getContext().getResources().getDimensionPixelSize(R.dimen.txt_gender_padding));
                labAge.setTextColor(labAge.getContext().getResources().getColor(R.color.white));
                // The icon and background follow the gender string; anything other than the two
                // known values gets the question icon on the boy background.
                if ("男".equals(user.Gender)) {
                    labAge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_boy, 0, 0, 0);
                    labAge.setBackgroundResource(R.drawable.bg_gender_boy);
                } else if ("女".equals(user.Gender)) {
                    labAge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_girl, 0, 0, 0);
                    labAge.setBackgroundResource(R.drawable.bg_gender_girl);
                } else {
                    labAge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_question, 0, 0, 0);
                    labAge.setBackgroundResource(R.drawable.bg_gender_boy);
                }
                if (birdate != null) {
                    labAge.setText(getAge(birdate) + "");
                } else {
                    labAge.setVisibility(View.GONE);
                }
            } else {
                labAge.setVisibility(View.GONE);
            }
        }

        if (imgVip != null) {
            if (user.IsVip > 0) {
                imgVip.setVisibility(View.VISIBLE);
                // VIP levels 1 to 4 pick their own icon; any other positive level falls back to
                // the level-1 icon.
                switch (user.IsVip) {
                    case 1:
                        imgVip.setImageResource(R.drawable.icon_vip1);
                        break;
                    case 2:
                        imgVip.setImageResource(R.drawable.icon_vip2);
                        break;
                    case 3:
                        imgVip.setImageResource(R.drawable.icon_vip3);
                        break;
                    case 4:
                        imgVip.setImageResource(R.drawable.icon_vip4);
                        break;
                    default:
                        imgVip.setImageResource(R.drawable.icon_vip1);
                        break;
                }
            } else {
                imgVip.setVisibility(View.GONE);
            }
        }
        if (imgverify != null) {
            // IsVerify is compared with equals, so it must be non-null whenever an imgverify view
            // is passed.
            if (user.IsVerify.equals(1)) {
                imgverify.setVisibility(View.VISIBLE);
            } else {
                imgverify.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 隐藏我的女神和包时
     */
    public static void bindUserMyQuee(BaseUser user, ImageView myQueen, ImageView imgPayTime, TextView txtGoodAt) {
        // All three views are required here, since none is null-checked; a null IsQueen or
        // IsPayChat hides its icon.
        if (user.IsQueen != null && user.IsQueen == 1) {
            myQueen.setVisibility(View.VISIBLE);
        } else {
            myQueen.setVisibility(View.GONE);
        }

        // Pay-chat values 1 and 2 show the same icon; any other value hides it.
        if (user.IsPayChat != null && (user.IsPayChat == 1 || user.IsPayChat == 2)) {
            imgPayTime.setVisibility(View.VISIBLE);
        } else {
            imgPayTime.setVisibility(View.GONE);
        }

        // A non-empty GoodAt is shown after a fixed label prefix; null or empty hides the view.
        if (user.GoodAt != null && user.GoodAt.length() > 0) {
            txtGoodAt.setVisibility(View.VISIBLE);
            txtGoodAt.setText("技能：" + user.GoodAt);
        } else {
            txtGoodAt.setVisibility(View.GONE);
        }
    }

    /**
     * 设置Title的显示，主要是用户昵称颜色，vip或者会员图表的显示
     */
    public static void bindUserTitle(MessageDialogue user, TextView labNick, ImageView imgGender, TextView labAge, ImageView imgVip, ImageView imgverify) {

        // Unlike the BaseUser overload, labNick is required and its tag is only read, never set.
        // Restoring the original color for a non-VIP therefore depends on the tag having been
        // stored elsewhere; otherwise the txt_main_color resource is used.
        labNick.setText(user.OppositeNick);

        if (user.OppositeIsVip > 0) {
            labNick.setTextColor(labNick.getContext().getResources().getColor(R.color.red));
        } else {
            if (labNick.getTag() != null) {
                labNick.setTextColor((ColorStateList) labNick.getTag());
            } else {
                labNick.setTextColor(labNick.getContext().getResources().getColor(R.color.txt_main_color));
            }

        }

        if (imgGender != null) {
            imgGender.setVisibility(View.GONE);
            if ("男".equals(user.OppositeGender)) {
                imgGender.setImageResource(R.drawable.icon_boy);
            } else if ("女".equals(user.OppositeGender)) {
                imgGender.setImageResource(R.drawable.icon_girl);
            } else {
                imgGender.setVisibility(View.GONE);
            }
        }

        // Age badge rules match the BaseUser overload: hidden when the birthday is null or fails
        // both patterns, and styled by gender otherwise.
        if (labAge != null && user.OppositeBirthday != null) {
            labAge.setVisibility(View.VISIBLE);

            Date birdate = StringUtils.parseDate(user.OppositeBirthday, new SimpleDateFormat("yyyy-MM-dd"));
            if (null == birdate) {
                // 适配2004-5-2 系统自动此格式
                birdate = StringUtils.parseDate(user.OppositeBirthday, new SimpleDateFormat("yyyy-M-d"));
            }
            labAge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            labAge.setTextColor(labAge.getContext().getResources().getColor(R.color.white));
            labAge.setCompoundDrawablePadding(labAge.getContext().getResources().getDimensionPixelSize(R.dimen.txt_gender_padding));
            if ("男".equals(user.OppositeGender)) {
                labAge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_boy, 0, 0, 0);
                labAge.setBackgroundResource(R.drawable.bg_gender_boy);
            } else if ("女".equals(user.OppositeGender)) {
                labAge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_girl, 0, 0, 0);
                labAge.setBackgroundResource(R.drawable.bg_gender_girl);
            } else {
                labAge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_question, 0, 0, 0);
                labAge.setBackgroundResource(R.drawable.bg_gender_boy);
            }
            if (birdate != null) {
                labAge.setText(getAge(birdate) + "");
            } else {
                labAge.setVisibility(View.GONE);
            }
        } else if (labAge != null) {
            labAge.setVisibility(View.GONE);
        }

        if (imgVip != null && user.OppositeIsVip > 0) {
            imgVip.setVisibility(View.VISIBLE);

            // Same level mapping as the BaseUser overload: 1 to 4 pick their icon, and other
            // positive levels fall back to level 1.
            switch (user.OppositeIsVip) {
                case 1:
                    imgVip.setImageResource(R.drawable.icon_vip1);
                    break;
                case 2:
                    imgVip.setImageResource(R.drawable.icon_vip2);
                    break;
                case 3:
                    imgVip.setImageResource(R.drawable.icon_vip3);
                    break;
                case 4:
                    imgVip.setImageResource(R.drawable.icon_vip4);
                    break;
                default:
                    imgVip.setImageResource(R.drawable.icon_vip1);
                    break;
            }
        } else if (imgVip != null) {
            imgVip.setVisibility(View.GONE);
        }

        // OppositeIsVerify must be non-null when imgverify is given, because equals is called on
        // it.
        if (imgverify != null && user.OppositeIsVerify.equals(1)) {
            imgverify.setVisibility(View.VISIBLE);
        } else if (imgverify != null) {
            imgverify.setVisibility(View.GONE);
        }
    }

    /**
     * Gives 0 for a null or future birthday. Otherwise it counts whole years and subtracts one when
     * this year's birthday has not come yet. For example, born on day 20 of a month and checked on
     * day 19 of the same month gives one year less. MONTH is zero-based, but it is only compared,
     * so that does not matter here.
     */
    public static int getAge(Date birthDay) {

        Calendar cal = Calendar.getInstance();

        if (birthDay == null || cal.getTime().before(birthDay)) {
            return 0;
        }

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        // The current year, month and day must be read before this line, because the same calendar
        // is then reset to the birthday.
        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }

    /**
     * Looks up the device id once through the telephony service and caches it. It returns null
     * without caching when the application context is not set yet, and retries on later calls
     * while the service keeps returning null.
     */
    public static String getIMEI() {
        String IMEI = null;
        if (TataApplication.applicationContext != null) {
            if (imei == null) {
                IMEI = ((TelephonyManager) TataApplication.applicationContext.getSystemService(
                        Context.TELEPHONY_SERVICE)).getDeviceId();
                imei = IMEI;
            }
            IMEI = imei;
        }

        return IMEI;
    }

    /**
     * Reads the channel meta-data once and caches it. It returns null when the application context
     * is not set, and a null lookup result is retried on the next call.
     */
    public static String getChannel() {
        String channel11 = null;
        if (TataApplication.applicationContext != null) {
            if (channel == null) {
                channel = Utility.getMetaData(TataApplication.applicationContext, "UMENG_CHANNEL");
            }
            channel11 = channel;
        }

        return channel11;
    }

    public static boolean isWifiConnected(Context context) {
        // Reports only the Wi-Fi network's connected state, so the result is false when the device
        // is online only through mobile data.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo.isConnected();// 当前wifi是否已经连接中
    }

    public static String getWifiMacAddress(Context context) {
        // WiFiManager ：类 允许管理WiFi 的连接
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // Returns null when there is no connection info; otherwise it returns the MAC string that
        // WifiInfo reports.
        WifiInfo info = wifi.getConnectionInfo();// 当前连接的WiFi信息
        if (info != null) {
            return info.getMacAddress();
        } else {
            return null;
        }
    }


    /**
     * 实现文本复制功能
     */
    public static void textCpy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Uses the legacy text clipboard, which stores the content as plain text and replaces
        // whatever was there.
        cmb.setText(content);

    }

    /**
     * 得到通知栏的高度
     */
    public static int GetBarHeight(Activity activity) {
        // Returns the top of the window's visible display frame in pixels, which is the space the
        // status bar takes above the window. The value is only meaningful once the window has been
        // laid out.
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    public static Long GetMaxLogid(ArrayList<ChatLog> obj) {
        // Returns the largest LogId in the list, or 0 for an empty list or one whose ids are all
        // zero or negative; the long is boxed on return.
        long ret = 0;
        for (int i = 0; i < obj.size(); i++) {
            if (ret < obj.get(i).LogId) {
                ret = obj.get(i).LogId;
            }
        }
        return ret;
    }

    /**
     * Equatorial radius of the Earth in meters, used as the sphere radius in gps2m.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * 封装了一个求距离的方法
     */
    public static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        // Haversine great-circle distance in meters on a sphere of radius EARTH_RADIUS, with the
        // degree inputs first converted to radians. Two points one degree of latitude apart on the
        // same meridian give a central angle of pi/180, about 0.0174533. Times 6378137 that is
        // about 111319 m.
        double radLat1 = (lat_a * Math.PI / 180.0);
        double radLat2 = (lat_b * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        s = Math.round(s * 10000) / 10000;
        return s;
    }

    public static String star(String birthday) {
        // Returns an empty string for a null or empty birthday, for one that fails both date
        // patterns, and for a date in the future.
        String star = "";
        if (null == birthday || birthday.length() < 1) {
            return star;
        }
        Date birdate = StringUtils.parseDate(birthday, new SimpleDateFormat("yyyy-MM-dd"));
        if (null == birdate) {
            // 适配2004-5-2 系统自动此格式
            birdate = StringUtils.parseDate(birthday, new SimpleDateFormat("yyyy-M-d"));
        }
        Calendar cal = Calendar.getInstance();

        if (birdate == null || cal.getTime().before(birdate)) {
            return star;
        }


        cal.setTime(birdate);
        int month = cal.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so one is added to compare against 1 to 12. For 21 March,
        // MONTH is 2, giving month 3 and day 21, which matches only the third check.
        month += 1;
        int day = cal.get(Calendar.DATE);
        // The twelve ranges do not overlap and together cover every day, so exactly one check
        // assigns the name; the last range wraps from December into January.
        if ((month == 1 && day >= 20) || (month == 2 && day <= 18)) {
            star = "水瓶座";
        }
        if ((month == 2 && day >= 19) || (month == 3 && day <= 20)) {
            star = "双鱼座";
        }
        if ((month == 3 && day >= 21) || (month == 4 && day <= 19)) {
            star = "白羊座";
        }
        if ((month == 4 && day >= 20) || (month == 5 && day <= 20)) {
            star = "金牛座";
        }
        if ((month == 5 && day >= 21) || (month == 6 && day <= 21)) {
            star = "双子座";
        }
        if ((month == 6 && day >= 22) || (month == 7 && day <= 22)) {
            star = "巨蟹座";
        }
        if ((month == 7 && day >= 23) || (month == 8 && day <= 22)) {
            star = "狮子座";
        }
        if ((month == 8 && day >= 23) || (month == 9 && day <= 22)) {
            star = "处女座";
        }
        if ((month == 9 && day >= 23) || (month == 10 && day <= 22)) {
            star = "天秤座";
        }
        if ((month == 10 && day >= 23) || (month == 11 && day <= 21)) {
            star = "天蝎座";
        }
        if ((month == 11 && day >= 22) || (month == 12 && day <= 21)) {
            star = "射手座";
        }
        if ((month == 12 && day >= 22) || (month == 1 && day <= 19)) {
            star = "摩羯座";
        }
        return star;
    }


    public static void showToastMoney(Activity context, String money, final Animation.AnimationListener mListener) {
        // The money view is added on top of the activity's decor view rather than shown as a
        // system toast, so it lives only as long as that window.
        final ViewGroup rootView = (ViewGroup) context.getWindow().getDecorView();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflate.inflate(R.layout.toast_money, null);
        LinearLayout pnlBody = (LinearLayout) layout
                .findViewById(R.id.pnlBody);

        TextView txtMoney = (TextView) pnlBody.findViewById(R.id.labMoney);
        txtMoney.setText("赚取" + money);

        rootView.addView(layout);

        // The interpolator is linear, returning its input unchanged, and the set shares it with
        // both child animations.
        AnimationSet animationSet = new AnimationSet( true );
        animationSet.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        // Fill-after keeps the panel in its final, fully transparent state until the view is
        // removed.
        animationSet.setFillAfter(true);

        // Slides the panel up over 500 ms, from half the screen height below its place to its
        // laid-out position. On a 1920-pixel-tall screen the start offset is 960 px.
        TranslateAnimation upAnimation = new TranslateAnimation(0, 0, display.getHeight() / 2.0F, 0);
        upAnimation.setDuration(500);
        animationSet.addAnimation(upAnimation);

        // Fades from opaque to transparent over 1000 ms, starting 1000 ms after the set begins.
        // The panel stays fully visible for about 500 ms after sliding in, and the effect ends at
        // 2000 ms.
        AlphaAnimation alphaPredicateAnimation = new AlphaAnimation(1, 0);
        alphaPredicateAnimation.setDuration(1000);
        alphaPredicateAnimation.setStartOffset(1000);
        alphaPredicateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (mListener != null) {
                    mListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // Removal is posted with a 10 ms delay instead of running inside the animation
                // callback. The caller's end callback runs only after the view has been removed.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rootView.removeView(layout);
                        if (mListener != null) {
                            mListener.onAnimationEnd(animation);
                        }
                    }
                }, 10);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animationSet.addAnimation(alphaPredicateAnimation);

        pnlBody.startAnimation(animationSet);
    }

    /**
     * Creates a new toast on each call from the toast_error layout, so clearToast cannot cancel it
     * and consecutive calls show separate toasts.
     */
    public static void showToastError(Context context,
                                      CharSequence msg, int duration) {
        LayoutInflater myInflater = LayoutInflater.from(context);
        View view = myInflater.inflate(R.layout.toast_error, null);
        Button button = (Button) view.findViewById(R.id.button);
        button.setText(msg);

        Toast mytoast = new Toast(context);
        mytoast.setView(view);
        mytoast.setDuration(Toast.LENGTH_SHORT);
        mytoast.show();
    }

    /**
     * Same as showToastError, using the toast_info layout.
     */
    public static void showToastInfo(Context context,
                                     CharSequence msg, int duration) {
        LayoutInflater myInflater = LayoutInflater.from(context);
        View view = myInflater.inflate(R.layout.toast_info, null);
        Button button = (Button) view.findViewById(R.id.button);
        button.setText(msg);

        Toast mytoast = new Toast(context);
        mytoast.setView(view);
        mytoast.setDuration(Toast.LENGTH_SHORT);
        mytoast.show();
    }

    /**
     * 安装指定的应用
     */
    public static void installApp(Context context, String filePath) {
        // Opens the file with an ACTION_VIEW intent whose MIME type comes from its extension, so
        // an .apk path yields the package-archive type that the system installer handles. NEW_TASK
        // lets the call work from a context that is not an activity. If the file is missing, a
        // short toast is shown instead.
        File file = new File(filePath);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getPath())
                            )
            );
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "安装失败，文件已被移除", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示播放时间
     */
    public static String getDurationString(Integer duration) {
        // Formats a count of seconds as mm:ss, or hh:mm:ss when at least one hour is present,
        // padding each part to two digits. For 3725 the steps give second 5, minute 62, hour 1,
        // then minute 2, so "01:02:05"; 125 gives "02:05". A null argument throws on unboxing.
        String ret = "";
        int second = duration % 60;
        int minute = duration / 60;
        int hour = minute / 60;
        minute = minute % 60;
        if (hour > 0) {
            ret = getDurationSwich(hour) + ":";
        }

        ret = ret + getDurationSwich(minute) + ":" + getDurationSwich(second);

        return ret;
    }

    public static String getDurationSwich(int duration) {
        // Pads only values below 10 with a leading zero: 7 gives "07", 42 stays "42", and 100
        // stays "100".
        return duration < 10 ? "0" + duration : "" + duration;
    }


    public static long getRealUser(){
        // Returns a figure that grows over time: the whole hours elapsed since a fixed start time,
        // times 10, plus the base of 5000000. After 100 hours it is 5000000 + 1000 = 5001000.
        long BASE_USER = 5000000;
        Date endDate = StringUtils.parseDate("2015-09-10 00:00:00");
        long tock = System.currentTimeMillis() - endDate.getTime();
        long eveHour = 1000 * 60 * 60;
        long pmHour = tock / eveHour;
        return pmHour*10+BASE_USER;
    }

}
