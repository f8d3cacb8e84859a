/*
 * Tests the wallet screens against the backend's State: balance, recharge by several methods, VIP
 * purchase, pay and purchase histories, the earnings report and withdrawals. The helpers do the
 * shared setup: openWallet signs in and waits for the cached online store, payWith goes from the
 * wallet to a chosen recharge method, in finds views inside fragments, and dialog reads a visible
 * dialog's text. Tests set backend fields directly, act through the UI, then check backend records
 * (orders, logs, Money, Income) and the shown text. As the assertions show, 200 C coins count as 1
 * 元 (4000 coins show as 20.00 元).
 */
package com.dalrotia.tata.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotia.tata.AppTest;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.sqilte.DBSevice;
import com.dalrotia.tata.main.fragment.PayAlipayFragment;
import com.dalrotia.tata.main.fragment.PayFreeAppFragment;
import com.dalrotia.tata.main.fragment.PaySelectFragment;
import com.dalrotia.tata.main.fragment.PaySmsFragment;
import com.dalrotia.tata.main.fragment.PayWxFragment;
import com.dalrotia.tata.main.fragment.WithdrawCashAlipayFragment;
import com.dalrotia.tata.main.fragment.WithdrawCashMobileFragment;
import com.dalrotia.tata.main.fragment.WithdrawCashMobileLogFragment;
import com.dalrotia.tata.main.ui.EarningDetailActivity;
import com.dalrotia.tata.main.ui.EarningReportActivity;
import com.dalrotia.tata.main.ui.MainActivity;
import com.dalrotia.tata.main.ui.MyWalletActivity;
import com.dalrotia.tata.main.ui.PayActivity;
import com.dalrotia.tata.main.ui.PayWebAlipayAcivity;
import com.dalrotia.tata.main.ui.VipActivity;
import com.dalrotia.tata.main.ui.WithdrawCashActivity;
import com.dalrotia.tata.main.ui.WithdrawCashLogActivity;
import com.dalrotia.tata.main.wxapi.WXPayEntryActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/**
 * The wallet, recharge (billing stays unpaid), VIP, money logs, earnings and withdrawals.
 * Coins and earnings come only from test code or the seed.
 */
public class WalletTest extends AppTest {

    /** The wallet as UserFragment opens it, once the app has stored the online store (discounts). */
    private Activity openWallet(String mobile, String password) {
        storeLogin(mobile, password);
        final Activity wallet = launch(MyWalletActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class));
        // Recharge discounts are read from this stored store, so payWith must not run before it is
        // there.
        waitFor("the stored store", () -> TataApplication.getDbSevice().getLockStore(DBSevice.ONLINE_STORE) != null);
        return wallet;
    }

    /** The recharge centre from the wallet, with the given method chosen and submitted. */
    private Activity payWith(Activity wallet, int row) {
        wallet.findViewById(R.id.btnPay).performClick();
        Activity pay = follow(wallet);
        // The row id picks a method in PaySelectFragment; pass(100) after submitting lets that
        // method's fragment attach so in can reach its views.
        pay.findViewById(row).performClick();
        pay.findViewById(R.id.btnSubmit).performClick();
        pass(100);
        return pay;
    }

    /** A view of the first fragment of the given class shown by the activity. */
    private static View in(Activity activity, Class<? extends Fragment> type, int id) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped; when nothing matches, the AssertionError names
            // the missing class.
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null when there is no dialog or it has been dismissed; otherwise every text in its
        // window, one per line, so tests can match the whole dialog (title, message, button) or a
        // part of it.
        return d == null || !d.isShowing() ? null : String.join("\n", texts(d.getWindow().getDecorView()));
    }

    private static State.User user(int id) {
        return backend.state().user(id);
    }

    private static State.Order lastOrder() {
        // Throws on an empty list, so callers first wait until at least one order exists.
        return backend.state().orders.get(backend.state().orders.size() - 1);
    }

    @Test
    public void theWalletFromTheMeTabShowsTheBalanceFromTheBackend() {
        storeLogin("13800000001", "rose2024");
        // Set on the backend before the main screen opens, so the wallet must read them from the
        // backend: 4000 coins / 200 = 20.00 元.
        user(1).Money = 12345;
        user(1).Income = 4000;
        Activity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.layUser).performClick();
        pass(500);
        main.findViewById(R.id.btnMyWallet).performClick();
        final Activity wallet = follow(main);
        waitFor("the balance", () -> shown(wallet).contains("C币余额：12345"));
        assertTrue(shown(wallet), shown(wallet).contains("累计收入4000C币，约合20.00元"));
    }

    @Test
    public void wechatPayMakesAnOrderAndTheUnpaidAnswerShowsTheFailureDialog() {
        Activity wallet = openWallet("13800000004", "tom2024");
        int coins = user(4).Money;
        final Activity pay = payWith(wallet, R.id.lay02);
        // At 9.5折, a 100 元 recharge becomes an order of 95, as checked after submitting.
        assertEquals("9.5折", ((TextView) in(pay, PaySelectFragment.class, R.id.txtDiscount02)).getText().toString());
        assertEquals("充值遇到问题请联系客服QQ：10000001，电话：13800000000",
                ((TextView) in(pay, PaySelectFragment.class, R.id.labKF)).getText().toString());
        assertTrue(shown(pay), shown(pay).contains("100元9.5折"));

        in(pay, PayWxFragment.class, R.id.btnSubmit).performClick();
        waitFor("the prepay order", () -> backend.state().orders.size() > 0 && "app".equals(lastOrder().Channel));
        assertEquals(95, lastOrder().Amount);

        // The pay client answers by starting the app's result screen.
        waitFor("the pay client's answer", () -> shadowOf(pay).peekNextStartedActivity() != null);
        Activity result = follow(pay);
        assertEquals(WXPayEntryActivity.class, result.getClass());
        // The result screen finishes at once; the unpaid answer must show the failure dialog,
        // leave the coins unchanged and keep the order "unpaid".
        assertTrue(result.isFinishing());
        waitFor("the failure dialog", () -> dialog() != null && dialog().contains("支付失败"));
        assertEquals(coins, user(4).Money);
        assertEquals("unpaid", lastOrder().Status);
    }

    @Test
    public void theWebRechargePageAnswersUnpaidThroughTheBridge() throws Exception {
        Activity wallet = openWallet("13800000004", "tom2024");
        int coins = user(4).Money;
        Activity pay = payWith(wallet, R.id.lay01);
        in(pay, PayAlipayFragment.class, R.id.btnSubmit).performClick();
        final Activity web = follow(pay);
        assertEquals(PayWebAlipayAcivity.class, web.getClass());
        WebView view = (WebView) web.findViewById(R.id.webView);
        String url = shadowOf(view).getLastLoadedUrl();
        // The web method loads the backend's charge page with the user id and the 100 元 amount in
        // the query.
        assertTrue(url, url.endsWith("/prepare_charge.php?method=alipaywap&userId=4&amount=100"));

        // What the web view does with the page: load it, and its script calls the bridge.
        String page;
        // Robolectric neither fetches nor runs the page, so it is fetched here; the last order is
        // then the web one.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page, page.contains("window.PayWebListener.clickOnAndroidErro()"));
        assertEquals("web", lastOrder().Channel);
        Object bridge = shadowOf(view).getJavascriptInterface("PayWebListener");
        // The page's script would call this bridge method; here it is called through reflection,
        // and setAccessible lets the call work even if the bridge's class is not public.
        Method erro = bridge.getClass().getMethod("clickOnAndroidErro");
        erro.setAccessible(true);
        erro.invoke(bridge);
        waitFor("the failure toast", () -> "支付失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(coins, user(4).Money);
    }

    @Test
    public void theSmsRechargeTakesThreeStepsAndTheCodeIsNotPaid() {
        // Set before the wallet opens and cleared in finally, so the property cannot leak into
        // later tests.
        System.setProperty("online.PaySmsHide", "0");
        try {
            Activity wallet = openWallet("13800000004", "tom2024");
            int coins = user(4).Money;
            final Activity pay = payWith(wallet, R.id.lay04);
            in(pay, PaySmsFragment.class, R.id.btnMoney20).performClick();
            in(pay, PaySmsFragment.class, R.id.btnSubmit1).performClick();
            // The mobile field is filled in with the signed-in account's number.
            assertEquals("13800000004", ((EditText) in(pay, PaySmsFragment.class, R.id.txtMobile)).getText().toString());
            in(pay, PaySmsFragment.class, R.id.btnSubmit2).performClick();
            // After the second step the code panel appears, the toast asks for the code, and an
            // "sms" order of 20 exists.
            waitFor("the code step", () -> in(pay, PaySmsFragment.class, R.id.pnlStep4).getVisibility() == View.VISIBLE);
            assertEquals("请输入短信验证码", toast());
            assertEquals("sms", lastOrder().Channel);
            assertEquals(20, lastOrder().Amount);

            in(pay, PaySmsFragment.class, R.id.btnSubmit4).performClick();
            // An empty code is refused on the spot with a toast.
            assertEquals("验证码不能为空", toast());
            ((EditText) in(pay, PaySmsFragment.class, R.id.txtMobile4)).setText("4711");
            in(pay, PaySmsFragment.class, R.id.btnSubmit4).performClick();
            // Any code gets the failure answer, because billing stays unpaid; coins and order
            // status are checked to be unchanged.
            waitFor("the answer", () -> "充值失败".equals(toast()));
            assertEquals(coins, user(4).Money);
            assertEquals("unpaid", lastOrder().Status);
        } finally {
            System.clearProperty("online.PaySmsHide");
        }
    }

    @Test
    public void freeCoinsListTheMoneyTasksWithTheirState() {
        Activity wallet = openWallet("13800000004", "tom2024");
        wallet.findViewById(R.id.btnPayFree).performClick();
        final Activity pay = follow(wallet);
        final ListView list = (ListView) in(pay, PayFreeAppFragment.class, R.id.main_refresh_list).findViewById(android.R.id.list);
        waitFor("the tasks", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
        String tasks = shown(pay);
        // Each task row shows its name, then its state on the next line.
        assertTrue(tasks, tasks.contains("绑定手机\n已完成") && tasks.contains("视频认证\n未完成"));
    }

    @Test
    public void withTooFewCoinsVipOffersRechargeAndWithCoinsTheUserBecomesVip() {
        // Set before sign-in, so the stored ticket and the screen both start with 0 coins.
        user(4).Money = 0;
        storeLogin("13800000004", "tom2024");
        final VipActivity vip = launch(VipActivity.class, new Intent(RuntimeEnvironment.getApplication(), VipActivity.class));
        vip.findViewById(R.id.btnVip1).performClick();
        assertTrue(dialog(), dialog().contains("你的C币余额不足，请先充值"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // Confirming the low-balance dialog starts the recharge screen.
        Intent recharge = shadowOf(vip).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), recharge.getComponent().getClassName());

        user(4).Money = 5000; // the recharge, given by test code
        // Even a cancelled result makes the VIP screen reload the balance, so the 5000 coins set
        // above show up.
        shadowOf(vip).receiveResult(recharge, Activity.RESULT_CANCELED, null);
        waitFor("the new balance", () -> shown(vip).contains("5000"));
        vip.findViewById(R.id.btnVip1).performClick();
        waitFor("the success dialog", () -> dialog() != null && dialog().contains("开通成功！"));
        assertTrue(dialog(), dialog().contains("初级会员"));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.pnlVip).getVisibility());
        assertTrue(TataApplication.getTicket().IsVip > 0);
        // The first VIP level costs 3000 coins: 5000 − 3000 = 2000 left.
        assertEquals(2000, user(4).Money);
        assertEquals(1, user(4).IsVip);
    }

    @Test
    public void theRechargeAndPurchaseHistoriesListTheLogs() {
        State.PayLog log = new State.PayLog(); // a paid recharge, made by test code
        log.LogId = 9001;
        log.UserId = 3;
        log.Money = 30;
        log.ShenBi = 3000;
        log.Platform = "银行卡充值";
        log.BuyerAccount = "6222000000000000";
        log.PayTime = System.currentTimeMillis();
        backend.state().payLogs.add(log);
        Activity wallet = openWallet("13800000003", "mike2024");
        // Buying three months of VIP through the backend makes the purchase row checked below,
        // 8800 coins.
        post("/api/user/buyvip", "userId=3&month=3");

        wallet.findViewById(R.id.btnPayLog).performClick();
        final Activity payLogs = follow(wallet);
        final ListView list = (ListView) payLogs.findViewById(R.id.main_refresh_list).findViewById(android.R.id.list);
        waitFor("the pay log", () -> shown(payLogs).contains("银行卡充值"));
        // The first data row comes after the header views; clicking its panel expands the details,
        // including LogId 9001 as the order number.
        View row = list.getChildAt(list.getHeaderViewsCount());
        row.findViewById(R.id.pnlLog).performClick();
        assertTrue(shown(payLogs), shown(payLogs).contains("订单号：9001\n详细时间："));

        wallet.findViewById(R.id.btnBuyLog).performClick();
        final Activity buyLogs = follow(wallet);
        waitFor("the purchase", () -> shown(buyLogs).contains("开通3个月VIP会员"));
        assertTrue(shown(buyLogs), shown(buyLogs).contains("消费8800C币"));
    }

    @Test
    public void aGiftReceivedShowsAsIncomeOfTheMonth() {
        user(1).Income = 4000;
        // A 100-coin gift to user 1 counts as this month's income: 100 / 200 = +0.5 元, and (4000 +
        // 100) / 200 = 20.50 元 in all.
        post("/api/chat/send_reward", "userId=3&targetId=1&money=100");
        Activity wallet = openWallet("13800000001", "rose2024");
        wallet.findViewById(R.id.btnEarning).performClick();
        final Activity report = follow(wallet);
        waitFor("the report", () -> shown(report).contains("累计收入100.0C币"));
        assertTrue(shown(report), shown(report).contains("本月\n+0.5元") && shown(report).contains("20.50"));

        ListView list = (ListView) report.findViewById(R.id.main_refresh_list).findViewById(android.R.id.list);
        // The item click goes to the first data row after the headers and opens its month's
        // details.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        final Activity detail = follow(report);
        assertEquals(EarningDetailActivity.class, detail.getClass());
        waitFor("the income", () -> shown(detail).contains("给小玫打赏了100C币"));
        assertTrue(shown(detail), shown(detail).contains("大伟") && shown(detail).contains("+100.0C币"));
    }

    /** The withdraw screen as the earnings report opens it for 小玫, whose income is worth 20 元. */
    private Activity openWithdraw() {
        user(1).Income = 4000;
        Activity wallet = openWallet("13800000001", "rose2024");
        wallet.findViewById(R.id.btnEarning).performClick();
        final Activity report = follow(wallet);
        // %.2f uses the default locale, so under the German locale this waits for "20,00".
        waitFor("the balance", () -> shown(report).contains(String.format("%.2f", 20.0)));
        report.findViewById(R.id.btnWithdrawCash).performClick();
        Activity withdraw = follow(report);
        assertEquals(WithdrawCashActivity.class, withdraw.getClass());
        return withdraw;
    }

    @Test
    public void withdrawingToAnAccountIsLoggedAndListed() {
        Activity withdraw = openWithdraw();
        // The amount field is filled in with the whole balance in 元, 20.
        assertEquals("20", ((EditText) in(withdraw, WithdrawCashAlipayFragment.class, R.id.txtMoney)).getText().toString());
        ((EditText) in(withdraw, WithdrawCashAlipayFragment.class, R.id.txtAccount)).setText("rose@example.com");
        in(withdraw, WithdrawCashAlipayFragment.class, R.id.btnSubmit).performClick();
        waitFor("the log screen", () -> shadowOf(withdraw).peekNextStartedActivity() != null);
        assertEquals("提现申请已提交", toast());
        // Withdrawing the whole 20 元 brings income to 0 and adds a log with the account and 20.
        assertEquals(0, user(1).Income, 0.001);
        State.ExchangeLog x = backend.state().exchangeLogs.get(backend.state().exchangeLogs.size() - 1);
        assertEquals("rose@example.com", x.Account);
        assertEquals(20, x.Money, 0.001);

        final Activity logs = follow(withdraw);
        assertEquals(WithdrawCashLogActivity.class, logs.getClass());
        waitFor("the log row", () -> shown(logs).contains("rose@example.com"));
        assertTrue(shown(logs), shown(logs).contains("20.0元\n确认中"));
    }

    @Test
    public void withdrawingAsPhoneCreditIsLogged() {
        final Activity withdraw = openWithdraw();
        ((ViewGroup) withdraw.findViewById(R.id.pnlTabs)).getChildAt(1).performClick();
        assertEquals("13800000001", ((EditText) in(withdraw, WithdrawCashMobileFragment.class, R.id.txtMobile)).getText().toString());
        in(withdraw, WithdrawCashMobileFragment.class, R.id.btnSubmit).performClick();
        waitFor("the log screen", () -> shadowOf(withdraw).peekNextStartedActivity() != null);
        State.ExchangeLog x = backend.state().exchangeLogs.get(backend.state().exchangeLogs.size() - 1);
        // Phone-credit withdrawals are logged with Type 2 and the phone number as the account.
        assertEquals(2, x.Type);
        assertEquals("13800000001", x.Account);

        final Activity logs = follow(withdraw);
        final ListView list = (ListView) in(logs, WithdrawCashMobileLogFragment.class, R.id.main_refresh_list).findViewById(android.R.id.list);
        // Waits for a data row beyond the header views in the phone log list.
        waitFor("the phone log", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
    }

    @Test
    public void withdrawingWorksOnADeviceThatWritesADecimalComma() {
        Locale locale = Locale.getDefault();
        // The previous default locale is restored in finally so other tests keep it.
        Locale.setDefault(Locale.GERMANY); // the balance shows as 20,00
        try {
            Activity withdraw = openWithdraw();
            // The prefill must still parse to a plain "20" while the balance is shown with a
            // decimal comma.
            assertEquals("20", ((EditText) in(withdraw, WithdrawCashAlipayFragment.class, R.id.txtMoney)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void withdrawalsOverTheBalanceOrUnderTheMinimumAreRefused() {
        Activity withdraw = openWithdraw();
        // Counted first, so the check below proves that neither refusal wrote a log.
        int logs = backend.state().exchangeLogs.size();
        ((EditText) in(withdraw, WithdrawCashAlipayFragment.class, R.id.txtAccount)).setText("rose@example.com");
        ((EditText) in(withdraw, WithdrawCashAlipayFragment.class, R.id.txtMoney)).setText("30");
        in(withdraw, WithdrawCashAlipayFragment.class, R.id.btnSubmit).performClick();
        // 30 is over the 20.0 元 balance and is refused with a toast; the phone tab's 50 is refused
        // with a dialog instead.
        assertEquals("提现金额不能超过20.0元", toast());

        in(withdraw, WithdrawCashMobileFragment.class, R.id.btnMoney50).performClick();
        in(withdraw, WithdrawCashMobileFragment.class, R.id.btnSubmit).performClick();
        assertEquals("提示\n提现金额不能超过20.0元\n确定", dialog());
        assertEquals(logs, backend.state().exchangeLogs.size());

        // 莉莉's income is worth 3 元, under the minimum of 20.
        Activity wallet = openWallet("13800000002", "lily2024");
        wallet.findViewById(R.id.btnEarning).performClick();
        final Activity report = follow(wallet);
        // 600 coins / 200 = 3.00 元, under the 20 元 minimum, so the withdraw button only shows a
        // dialog, starts no screen and leaves income at 600.
        waitFor("the balance", () -> shown(report).contains("3.00"));
        report.findViewById(R.id.btnWithdrawCash).performClick();
        assertTrue(dialog(), dialog().contains("可提现金额满20元才能提现"));
        assertNull(shadowOf(report).getNextStartedActivity());
        assertEquals(600, user(2).Income, 0.001);
    }
}
