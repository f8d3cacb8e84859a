// The backend stand-in for the app's HTTP backend: VIP, coupons, money logs, earnings, withdrawals and billing (always unpaid).
package server;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import server.Backend.Fail;
import server.Backend.Handler;
import server.Backend.Req;
import server.State.BuyLog;
import server.State.ExchangeLog;
import server.State.Order;
import server.State.User;

final class Money {
    /** ExchangeLog.Type: 1 transfer to an account, 2 phone bill. */
    static final int ACCOUNT = 1, MOBILE = 2;

    static void routes(Map<String, Handler> m) {
        m.put("/api/user/buyvip", Money::buyVip);
        m.put("/api/user/list_storageitems", Money::storage);
        m.put("/api/user/get_paylogs", Money::payLogs);
        m.put("/api/user/get_buylogs", r -> buyLogs(r, false));
        m.put("/api/user/get_incomes", r -> buyLogs(r, true));
        m.put("/api/user/get_earningreports", Money::earningReports);
        m.put("/api/user/apply_withdraw", r -> withdraw(r, ACCOUNT));
        m.put("/api/user/exchange_telbill", r -> withdraw(r, MOBILE));
        m.put("/api/user/get_exchangelogs", Money::exchangeLogs);
        m.put("/api/log/get_moneytask_list", Money::moneyTasks);
        m.put("/wxpay/paywx.php", Money::appPayOrder);
        m.put("/prepare_charge.php", Money::webPayPage);
        m.put("/sms_charge/get_charge_method.php", Money::smsOrder);
        m.put("/sms_charge/submit_verifycode.php", Money::smsVerify);
        m.put("/sms_charge/get_smsorder.php", Money::smsStatus);
    }

    static Object buyVip(Req r) {
        User me = r.me();
        int month = r.num("month");
        String[] price = r.s.appStr("VipPrice" + month, "").split(",");
        if (price.length < 2) throw new Fail(400, "没有这个会员套餐");
        int cost = Integer.parseInt(price[0].trim()), hugs = Integer.parseInt(price[1].trim());
        r.s.pay(me, null, cost, State.BUY_VIP, "开通" + month + "个月VIP会员", me.UserId);
        int level = month >= 12 ? 4 : month >= 6 ? 3 : month >= 3 ? 2 : 1;
        me.IsVip = Math.max(r.s.vip(me), level);
        me.VipExpires = Math.max(State.now(), me.VipExpires) + month * 30L * 86400000L;
        me.HugCoupons += hugs;
        return r.s.info(me, me, false);
    }

    static Object storage(Req r) {
        User me = r.me();
        List<JsonObject> items = List.of(
                State.obj("ItemId", -1, "Type", 1, "Name", "抱抱", "Num", me.HugCoupons),
                State.obj("ItemId", -2, "Type", 1, "Name", "亲亲", "Num", me.KissCoupons));
        return State.list(items.size(), items);
    }

    static Object payLogs(Req r) {
        User me = r.me();
        List<State.PayLog> all = r.s.payLogs.stream().filter(p -> p.UserId == me.UserId).collect(Collectors.toList());
        return State.list(all.size(), State.keyset(all, p -> p.LogId, r.lng("startId", 0), r.pageSize(20)));
    }

    static int month(long ms) {
        return Integer.parseInt(new SimpleDateFormat("yyyyMM").format(new Date(ms)));
    }

    /** My purchases, or (incomes) what others paid me in the given month, shown with the payer. */
    static Object buyLogs(Req r, boolean incomes) {
        User me = r.me();
        int month = r.num("month", 0);
        List<BuyLog> all = r.s.buyLogs.stream().filter(b -> incomes
                ? b.ReceiptorId == me.UserId && (month == 0 || month(b.Paytime) == month)
                : b.UserId == me.UserId).collect(Collectors.toList());
        List<JsonObject> rows = new ArrayList<>();
        for (BuyLog b : State.keyset(all, x -> x.LogId, r.lng("startId", 0), r.pageSize(incomes ? 15 : 20))) {
            User payer = r.s.user(b.UserId), receiptor = r.s.user(b.ReceiptorId);
            String icon = receiptor == null ? "" : receiptor.UserIcon;
            rows.add(State.obj("LogId", b.LogId, "UserId", b.UserId, "UserNick", payer == null ? "" : payer.UserNick,
                    "UserIcon", payer == null ? "" : payer.UserIcon, "Type", b.Type, "ReceiptorId", b.ReceiptorId,
                    "ReceiptorIcon", icon, "TargetId", b.TargetId, "TargetIcon", icon, "Intro", b.Intro, "Money", b.Money,
                    "Paytime", b.Paytime));
        }
        return State.list(all.size(), rows);
    }

    static int proportion(State s) {
        return Math.max(1, s.appInt("ProportionMoney", 200));
    }

    static Object earningReports(Req r) {
        User me = r.me();
        TreeMap<Integer, Double> byMonth = new TreeMap<>();
        for (BuyLog b : r.s.buyLogs) if (b.ReceiptorId == me.UserId && b.Money > 0) byMonth.merge(month(b.Paytime), b.Money, Double::sum);
        int p = proportion(r.s);
        List<JsonObject> all = new ArrayList<>();
        byMonth.forEach((m, sum) -> all.add(State.obj("ReportId", m, "UserId", me.UserId, "Month", m, "ShenDou", sum,
                "Money", sum / p, "Status", 0)));
        double history = r.s.exchangeLogs.stream().filter(x -> x.UserId == me.UserId).mapToDouble(x -> x.Money).sum();
        Map<String, Object> out = State.list(all.size(), State.keyset(all, o -> o.get("ReportId").getAsLong(), r.lng("startId", 0), r.pageSize(24)));
        out.put("total", byMonth.values().stream().mapToDouble(Double::doubleValue).sum());
        out.put("payment", me.Income / p);
        out.put("history", history);
        out.put("alipay", me.LastAccount == null ? "" : me.LastAccount);
        return out;
    }

    /** Turns income into a pending withdrawal (元 = income / ProportionMoney), checked against the balance. */
    static Object withdraw(Req r, int type) {
        User me = r.me();
        double money = r.dbl("money");
        String account = type == ACCOUNT ? r.str("alipay") : r.str("mobile");
        if (money <= 0) throw new Fail(400, "请输入正确的金额");
        if (type == ACCOUNT && money < r.s.appInt("MinWithdrawCash", 20))
            throw new Fail(400, "最低提现" + r.s.appInt("MinWithdrawCash", 20) + "元");
        int p = proportion(r.s);
        if (money * p > me.Income + 1e-9) throw new Fail(601, String.format("可提现金额不足，最多可提现%.2f元", me.Income / p));
        me.Income -= money * p;
        ExchangeLog x = new ExchangeLog();
        x.LogId = r.s.nextId();
        x.UserId = me.UserId;
        x.Type = type;
        x.Money = money;
        x.Account = account;
        x.CreateDate = State.now();
        r.s.exchangeLogs.add(x);
        if (type == ACCOUNT) me.LastAccount = account;
        return "1";
    }

    static Object exchangeLogs(Req r) {
        User me = r.me();
        int type = r.num("type", 0);
        List<ExchangeLog> all = r.s.exchangeLogs.stream().filter(x -> x.UserId == me.UserId && (type == 0 || x.Type == type))
                .collect(Collectors.toList());
        return State.list(all.size(), State.keyset(all, x -> x.LogId, r.lng("startId", 0), r.pageSize(15)));
    }

    /** The tasks, each marked done from the user's state; rewards are not paid by the stand-in. */
    static Object moneyTasks(Req r) {
        User me = r.me();
        List<JsonObject> out = new ArrayList<>();
        for (State.MoneyTask t : r.s.moneyTasks) {
            boolean done;
            switch (t.Check == null ? "" : t.Check) {
                case "complete": done = me.Complete > 0; break;
                case "mobile": done = me.Mobile.length() >= 5; break;
                case "verify": done = me.IsVerify == 1 || me.Extend.has("VCR"); break;
                case "topic": done = r.s.latestTopic(me) != null; break;
                default: done = false;
            }
            out.add(State.obj("TaskName", t.TaskName, "Money", t.Money, "Intro", t.Intro,
                    "ResultCode", done ? 1 : 0, "ResultMessage", done ? "已完成" : "未完成"));
        }
        return out;
    }

    // ---------------------------------------------------------------- billing: orders are made, never paid

    static Order order(Req r, String channel, String amountKey) {
        User me = r.me();
        int amount = r.num(amountKey);
        if (amount <= 0) throw new Fail(400, "请选择充值金额");
        Order o = new Order();
        o.OrderId = r.s.nextId();
        o.UserId = me.UserId;
        o.Channel = channel;
        o.Amount = amount;
        o.Mobile = r.opt("mobile", "");
        o.CreatedAt = State.now();
        r.s.orders.add(o);
        return o;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A prepay order object as the app's pay request reads it. */
    static Object appPayOrder(Req r) {
        Order o = order(r, "app", "amount");
        String nonce = md5("nonce" + o.OrderId).substring(0, 16), time = String.valueOf(o.CreatedAt / 1000);
        String prepay = "pp" + o.OrderId;
        return State.obj("appid", "stand-in-app", "partnerid", "1000000000", "prepayid", prepay,
                "packageValue", "prepay", "noncestr", nonce, "timestamp", time, "sign", md5(prepay + nonce + time));
    }

    /** The web pay page: it tells the app's PayWebListener bridge that the payment did not go through. */
    static Object webPayPage(Req r) {
        Order o = order(r, "web", "amount");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>充值</title></head><body>"
                + "<p>订单号 " + o.OrderId + "，金额 " + o.Amount + " 元</p><p id=\"s\">支付未完成</p>"
                + "<script>if (window.PayWebListener) { window.PayWebListener.clickOnAndroidErro(); }</script>"
                + "</body></html>";
        return new Backend.Text("text/html; charset=utf-8", html);
    }

    static Object smsOrder(Req r) {
        if (!r.str("mobile").matches("1\\d{10}")) throw new Fail(400, "请输入正确的手机号");
        Order o = order(r, "sms", "amount");
        return State.obj("client_action", "SUBMIT_VERIFYCODE", "orderid", String.valueOf(o.OrderId), "mobile", o.Mobile,
                "amount", String.valueOf(o.Amount));
    }

    static Order smsOrderOf(Req r) {
        User me = r.me();
        int id = r.num("mobile");
        for (Order o : r.s.orders) if (o.OrderId == id && o.UserId == me.UserId) return o;
        throw new Fail(404, "订单不存在");
    }

    static Object smsVerify(Req r) {
        smsOrderOf(r);
        return "0";
    }

    static Object smsStatus(Req r) {
        Order o = smsOrderOf(r);
        return State.obj("status", o.Status, "amount", String.valueOf(o.Amount), "shenbi", "0",
                "createdat", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.CreatedAt)), "id", String.valueOf(o.OrderId));
    }
}
