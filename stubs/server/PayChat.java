// The backend stand-in for the app's HTTP backend: paid chat time, its comments, and paid services.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import server.Backend.Fail;
import server.Backend.Handler;
import server.Backend.Req;
import server.State.ChatLog;
import server.State.Comment;
import server.State.PayConfig;
import server.State.PaySession;
import server.State.Photo;
import server.State.Price;
import server.State.Service;
import server.State.User;

final class PayChat {
    static final int SERVICE_COVER = 4;

    static void routes(Map<String, Handler> m) {
        m.put("/api/chat/get_user_paychat_config", PayChat::config);
        m.put("/api/chat/update_user_paychat_config", PayChat::updateConfig);
        m.put("/api/chat/paychat_price_list", PayChat::priceList);
        m.put("/api/chat/buy_paychat", PayChat::buy);
        m.put("/api/chat/complete_paychat", PayChat::complete);
        m.put("/api/chat/paychat_list", PayChat::sessions);
        m.put("/api/chat/get_paychat_comment", PayChat::comments);
        m.put("/api/chat/submit_paychat_comment", PayChat::submitComment);
        m.put("/api/chat/reply_paychat_comment", PayChat::replyComment);
        m.put("/api/payservice/get_payservice_list", PayChat::serviceList);
        m.put("/api/payservice/buy_payservice", PayChat::buyService);
        m.put("/api/payservice/get_my_payservice_list", PayChat::providerPage);
        m.put("/api/payservice/video_live_status", PayChat::videoStatus);
        m.put("/api/payservice/video_live_calling_info", PayChat::callingInfo);
        m.put("/api/payservice/get_my_all_payservice", PayChat::myServices);
        m.put("/api/payservice/upload_payservice_cover", PayChat::uploadCover);
        m.put("/api/payservice/delete_payservice_cover", PayChat::deleteCover);
        m.put("/api/payservice/operation_set_payservice", PayChat::operate);
        m.put("/api/payservice/add_payservice", r -> saveService(r, false));
        m.put("/api/payservice/update_payservice", r -> saveService(r, true));
    }

    // ---------------------------------------------------------------- paid chat

    static Object configView(State s, User u) {
        PayConfig c = s.payConfig(u);
        long now = State.now();
        c.CurrentChatNum = (int) s.paySessions.stream().filter(p -> p.SellerId == u.UserId && p.EndTime > now).count();
        return c;
    }

    static Object config(Req r) {
        return configView(r.s, r.has("userId") ? r.user("userId") : r.me());
    }

    static Object updateConfig(Req r) {
        User me = r.me();
        PayConfig c = r.s.payConfig(me);
        if (r.has("isOpen")) {
            c.IsOpen = r.num("isOpen") == 1 ? 1 : 0;
            if (c.IsOpen == 1 && c.PriceList.stream().allMatch(p -> p.IsClosed == 1)) c.PriceList.get(0).IsClosed = 0;
            me.IsPayChat = c.IsOpen;
        }
        if (r.has("personalSetting")) {
            for (JsonElement e : JsonParser.parseString(r.str("personalSetting")).getAsJsonArray()) {
                Price in = Backend.GSON.fromJson(e, Price.class);
                Price p = price(c, in.MoneyId);
                // A close (Money "-1") takes the duration off sale and keeps its price.
                if (in.IsClosed != 1) {
                    int money = Integer.parseInt(in.Money.trim());
                    if (money < c.MinPayChatPrice || money > c.MaxPayChatPrice)
                        throw new Fail(400, "价格需在" + c.MinPayChatPrice + "到" + c.MaxPayChatPrice + "C币之间");
                    p.Money = String.valueOf(money);
                }
                p.IsClosed = in.IsClosed;
            }
        }
        if (r.has("skills")) {
            String skill = r.str("skills");
            if (c.Skills.stream().noneMatch(k -> k.Name.equals(skill))) throw new Fail(400, "技能不存在");
            c.Skills.forEach(k -> k.Selected = k.Name.equals(skill) ? 1 : 0);
            me.GoodAt = skill;
        }
        if (r.has("chatNumber")) {
            int n = r.num("chatNumber");
            if (n < 1 || n > c.MaxChatNumber) throw new Fail(400, "同时聊天人数需在1到" + c.MaxChatNumber + "之间");
            c.ChatNumber = n;
        }
        return configView(r.s, me);
    }

    static Price price(PayConfig c, int moneyId) {
        for (Price p : c.PriceList) if (p.MoneyId == moneyId) return p;
        throw new Fail(404, "该聊天时长不存在");
    }

    static PayConfig openConfig(State s, User seller) {
        PayConfig c = s.payConfig(seller);
        if (c.IsOpen != 1) {
            if (s.services.stream().anyMatch(x -> x.UserId == seller.UserId && !x.Deleted)) throw new Fail(609, "对方只接受预约服务");
            throw new Fail(404, "对方没有开启付费聊天");
        }
        return c;
    }

    static Object priceList(Req r) {
        r.me();
        PayConfig c = openConfig(r.s, r.user("toUserId"));
        // PayTimeDialog shows each row's Text alone, so the row's Text carries its price.
        return State.obj("result", c.PriceList.stream().filter(p -> p.IsClosed == 0)
                .map(p -> State.obj("MoneyId", p.MoneyId, "Text", p.Text + " " + p.Money + "C币", "Money", p.Money, "IsClosed", p.IsClosed))
                .collect(Collectors.toList()));
    }

    static Object buy(Req r) {
        User me = r.me(), seller = r.user("toUserId");
        if (me == seller) throw new Fail(400, "不能购买自己的聊天时间");
        PayConfig c = openConfig(r.s, seller);
        Price p = price(c, r.num("moneyId"));
        if (p.IsClosed != 0) throw new Fail(400, "该聊天时长已关闭");
        int cost = Integer.parseInt(p.Money);
        if (r.has("money") && r.num("money") != cost) throw new Fail(400, "价格已变更，请刷新后重试");
        PaySession running = r.s.runningSession(me.UserId, seller.UserId);
        long now = State.now();
        if (running == null && r.s.paySessions.stream().filter(x -> x.SellerId == seller.UserId && x.EndTime > now).count() >= c.ChatNumber)
            throw new Fail(605, seller.UserNick + "正在忙，请稍后再试");
        r.s.pay(me, seller, cost, State.BUY_PAYCHAT, "购买与" + seller.UserNick + "的" + p.Text + "聊天", seller.UserId);
        if (running == null) {
            running = new PaySession();
            running.SessionId = r.s.nextId();
            running.BuyUserId = me.UserId;
            running.SellerId = seller.UserId;
            running.StartTime = now;
            running.EndTime = now;
            r.s.paySessions.add(running);
        }
        running.MoneyId = p.MoneyId;
        running.Money += cost;
        running.EndTime += p.MoneyId * 60000L;
        ChatLog mine = r.s.addLog(seller.UserId, me.UserId, Chat.HIDDEN, State.obj("Type", 3, "Text", "你购买了与" + seller.UserNick + "的" + p.Text + "聊天",
                "EndTime", running.EndTime, "Money", cost, "IsBuyUser", 1, "Time", p.MoneyId));
        mine.Only = me.UserId;
        ChatLog theirs = r.s.addLog(me.UserId, seller.UserId, Chat.HIDDEN, State.obj("Type", 3, "Text", me.UserNick + "购买了与你的" + p.Text + "聊天",
                "EndTime", running.EndTime, "Money", cost, "IsBuyUser", 0, "Time", p.MoneyId));
        theirs.Only = seller.UserId;
        return State.obj("ChatLog", r.s.logView(mine, me.UserId));
    }

    static Object complete(Req r) {
        User me = r.me(), other = r.user("toUserId");
        PaySession p = r.s.runningSession(me.UserId, other.UserId);
        if (p == null) p = r.s.runningSession(other.UserId, me.UserId);
        if (p == null) throw new Fail(606, "付费聊天已经结束");
        p.EndTime = State.now();
        // The app's confirm tells the seller the session's Money goes back to the buyer.
        User buyer = r.s.user(p.BuyUserId), seller = r.s.user(p.SellerId);
        buyer.Money += p.Money;
        buyer.Expenditure -= p.Money;
        seller.Income -= p.Money;
        seller.Charm -= p.Money;
        State.BuyLog b = new State.BuyLog();
        b.LogId = r.s.nextId();
        b.UserId = buyer.UserId;
        b.ReceiptorId = seller.UserId;
        b.TargetId = seller.UserId;
        b.Type = State.BUY_PAYCHAT;
        b.Intro = seller.UserNick + "提前结束付费聊天，退还";
        b.Money = -p.Money;
        b.Paytime = p.EndTime;
        r.s.buyLogs.add(b);
        endSessions(r.s);
        return State.obj("EndTime", p.EndTime);
    }

    /**
     * Writes each side a notice when a session's time is up or the seller ended it: a type 18 log
     * with Content Type 1, which ends the countdown in the app; the buyer's (IsBuyUser 1) offers the rating.
     */
    static void endSessions(State s) {
        long now = State.now();
        for (PaySession p : s.paySessions) {
            if (p.Ended || p.EndTime > now) continue;
            p.Ended = true;
            User buyer = s.user(p.BuyUserId), seller = s.user(p.SellerId);
            if (buyer == null || seller == null) continue;
            s.addLog(seller.UserId, buyer.UserId, Chat.HIDDEN, State.obj("Type", 1, "Text", "你与" + seller.UserNick + "的付费聊天已结束",
                    "IsBuyUser", 1)).Only = buyer.UserId;
            s.addLog(buyer.UserId, seller.UserId, Chat.HIDDEN, State.obj("Type", 1, "Text", "与" + buyer.UserNick + "的付费聊天已结束",
                    "IsBuyUser", 0)).Only = seller.UserId;
        }
    }

    static Object sessions(Req r) throws Exception {
        User me = r.me();
        if (r.has("eventId")) Social.record(r, "event", "eventId");
        int other = r.num("toUserId", 0);
        long now = State.now();
        List<JsonObject> rows = new ArrayList<>();
        for (PaySession p : r.s.paySessions) {
            if (p.EndTime <= now || p.BuyUserId != me.UserId && p.SellerId != me.UserId) continue;
            User o = r.s.user(p.BuyUserId == me.UserId ? p.SellerId : p.BuyUserId);
            if (o == null || other != 0 && o.UserId != other) continue;
            rows.add(State.obj("UserId", me.UserId, "OppositeId", o.UserId, "OppositeNick", o.UserNick, "OppositeIcon", o.UserIcon,
                    "OppositeIsVip", r.s.vip(o), "OppositeLevel", o.Level, "OppositeIsVerify", o.IsVerify, "OppositeGender", o.Gender,
                    "OppositeCity", o.City, "OppositeBirthday", o.Birthday, "OppositeChongHao", o.CongHao,
                    "CurrentTime", now, "StartTime", p.StartTime, "EndTime", p.EndTime, "PayStatus", 2, "Money", p.Money,
                    "BuyUserId", p.BuyUserId, "BuyDuration", (int) ((p.EndTime - p.StartTime) / 60000)));
        }
        return State.obj("MessageDialogue", rows);
    }

    // ---------------------------------------------------------------- comments

    static Object comments(Req r) {
        User owner = r.user("userId");
        List<Comment> all = r.s.comments.stream().filter(c -> c.UserId == owner.UserId).collect(Collectors.toList());
        Map<String, Integer> tags = new HashMap<>();
        all.forEach(c -> c.Impress.forEach(t -> tags.merge(t, 1, Integer::sum)));
        List<String> top = tags.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .limit(3).map(Map.Entry::getKey).collect(Collectors.toList());
        JsonObject impress = State.obj("BeautyScore", avg(all, true), "ServiceScore", avg(all, false), "Impress", top);
        List<JsonObject> rows = new ArrayList<>();
        for (Comment c : State.keyset(all, c -> c.CommentId, r.lng("commentId", 0), r.pageSize(20))) {
            User a = r.s.user(c.AuthorId);
            rows.add(State.obj("UserId", c.AuthorId, "UserNick", a == null ? "" : a.UserNick, "Birthday", a == null ? "" : a.Birthday,
                    "Gender", a == null ? "" : a.Gender, "UserIcon", a == null ? "" : a.UserIcon, "CommentId", c.CommentId,
                    "Time", c.Time, "Content", c.Content, "ReplyContent", c.ReplyContent, "ServiceScore", c.ServiceScore));
        }
        return State.obj("Impress", impress, "count", all.size(), "Comment", rows);
    }

    private static int avg(List<Comment> cs, boolean beauty) {
        return (int) Math.round(cs.stream().mapToInt(c -> beauty ? c.BeautyScore : c.ServiceScore).average().orElse(0) * 10);
    }

    static Object submitComment(Req r) {
        User me = r.me("operateId");
        User rated = r.user("userId");
        if (me == rated) throw new Fail(400, "不能评价自己");
        if (!r.s.hadSession(me.UserId, rated.UserId)) throw new Fail(403, "购买过聊天时间后才能评价");
        Comment c = new Comment();
        c.CommentId = r.s.next();
        c.UserId = rated.UserId;
        c.AuthorId = me.UserId;
        c.LogId = r.lng("logId", 0);
        c.BeautyScore = Math.max(1, Math.min(5, r.num("beautyScore", 5)));
        c.ServiceScore = Math.max(1, Math.min(5, r.num("serviceScore", 5)));
        c.Content = r.opt("content", "");
        for (String t : r.opt("impress", "").split(",")) if (!t.trim().isEmpty()) c.Impress.add(t.trim());
        c.Time = State.now();
        r.s.comments.add(c);
        return State.obj("CommentId", c.CommentId);
    }

    static Object replyComment(Req r) {
        User me = r.me();
        long id = r.lng("commentId", -1);
        Comment c = r.s.comments.stream().filter(x -> x.CommentId == id).findFirst().orElseThrow(() -> new Fail(404, "评价不存在"));
        if (c.UserId != me.UserId) throw new Fail(403, "只能回复对你的评价");
        c.ReplyContent = r.str("content");
        return State.obj("CommentId", c.CommentId, "ReplyContent", c.ReplyContent);
    }

    // ---------------------------------------------------------------- paid services

    static JsonObject serviceRow(State s, Service v) {
        return s.row(s.user(v.UserId), "ServiceId", v.ServiceId, "TopicId", v.ServiceId, "Sort", v.Sort, "ServiceImage", v.ServiceImage,
                "TopicImage", v.ServiceImage, "Title", v.Title, "Intro", v.Intro, "SuccessedCount", v.SuccessedCount,
                "TimeText", v.TimeText, "Time", v.Time, "ServiceTag", v.ServiceTag, "IsFree", v.IsFree, "ServiceType", v.ServiceType,
                "Money", v.Money, "Type", v.Type, "Url", v.Url, "Duration", v.Duration, "ItemType", 0, "CoverId", v.CoverId,
                "Status", v.Status, "CreateTime", v.CreateTime);
    }

    static boolean live(State s, Service v) {
        return !v.Deleted && (v.Status == 1 || v.Status == 2) && s.user(v.UserId) != null;
    }

    static Service service(Req r, Integer owner) {
        int id = r.num("serviceId");
        for (Service v : r.s.services) if (v.ServiceId == id && !v.Deleted && (owner == null || v.UserId == owner)) return v;
        throw new Fail(404, "服务不存在");
    }

    /** Pages by (Sort, ServiceId), both descending; the next page starts after the given sort and startId. */
    static Object serviceList(Req r) {
        Comparator<Service> order = Comparator.comparingInt((Service v) -> v.Sort).thenComparingInt(v -> v.ServiceId).reversed();
        List<Service> all = r.s.services.stream().filter(v -> live(r.s, v)).sorted(order).collect(Collectors.toList());
        long startId = r.lng("startId", 0);
        int sort = r.num("sort", 0);
        List<Service> rest = State.firstPage(startId) ? all : all.stream()
                .filter(v -> v.Sort < sort || v.Sort == sort && v.ServiceId < startId).collect(Collectors.toList());
        return State.list(all.size(), rest.stream().limit(r.pageSize(20)).map(v -> serviceRow(r.s, v)).collect(Collectors.toList()));
    }

    static Object buyService(Req r) {
        User me = r.me(), owner = r.user("toUserId");
        Service v = service(r, owner.UserId);
        if (me == owner) throw new Fail(400, "不能预约自己的服务");
        if (!live(r.s, v)) throw new Fail(403, "该服务暂不可预约");
        r.s.pay(me, owner, v.Money, State.BUY_SERVICE, "预约" + owner.UserNick + "的服务「" + v.Title + "」", v.ServiceId);
        v.SuccessedCount++;
        ChatLog l = r.s.addLog(me.UserId, owner.UserId, Chat.TEXT, State.obj("Text", "我预约了你的服务「" + v.Title + "」"));
        return State.obj("ChatLog", r.s.logView(l, me.UserId));
    }

    static List<Photo> covers(State s, User u) {
        return s.photos.stream().filter(p -> p.UserId == u.UserId && p.CategoryId == SERVICE_COVER)
                .sorted(Comparator.comparingInt((Photo p) -> p.PhotoId).reversed()).collect(Collectors.toList());
    }

    static Object providerPage(Req r) {
        User me = r.meOpt(), owner = r.user("toUserId");
        List<JsonObject> list = r.s.services.stream().filter(v -> v.UserId == owner.UserId && live(r.s, v))
                .sorted(Comparator.comparingInt((Service v) -> v.Sort).thenComparingInt(v -> v.ServiceId).reversed())
                .map(v -> serviceRow(r.s, v)).collect(Collectors.toList());
        return State.obj("ListPhoto", covers(r.s, owner), "ListService", list, "UserInfo", r.s.info(owner, me, false));
    }

    static Object videoStatus(Req r) {
        User me = r.me(), other = r.user("toUserId");
        int action = r.num("action");
        int serviceId = r.num("serviceId", 0);
        if (action == 1) {
            if (me == other) throw new Fail(400, "不能呼叫自己");
            if (serviceId > 0) {
                Service v = service(r, other.UserId);
                boolean free = v.IsFree == 1 && me.CouldFreeVideoLive == 1;
                if (!free && me.Money < v.Money) throw new Fail(600, "余额不足，请先充值");
            }
        }
        State.VideoCall c = new State.VideoCall();
        c.CallId = r.s.nextId();
        c.UserId = me.UserId;
        c.ToUserId = other.UserId;
        c.ServiceId = serviceId;
        c.Action = action;
        c.Time = State.now();
        r.s.videoCalls.add(c);
        return State.obj("CallId", c.CallId, "Action", action);
    }

    static Object callingInfo(Req r) {
        r.me();
        String digits = r.str("toUserId").replaceAll("\\D", "");
        User other = digits.isEmpty() ? null : r.s.user(Integer.parseInt(digits));
        if (other == null) throw new Fail(404, "用户不存在");
        String serviceInfo = "", moneyInfo = "";
        if (r.num("serviceId", 0) > 0) {
            Service v = service(r, other.UserId);
            serviceInfo = v.Title + " " + v.Time + v.TimeText;
            moneyInfo = String.format("%.2f元/%d%s", v.Money / 100.0, v.Time, v.TimeText);
        }
        return State.obj("UserId", other.UserId, "UserNick", other.UserNick, "UserIcon", other.UserIcon,
                "ServiceInfo", serviceInfo, "MoneyInfo", moneyInfo);
    }

    static Object myServices(Req r) {
        User me = r.me();
        List<Service> mine = r.s.services.stream().filter(v -> v.UserId == me.UserId && !v.Deleted).collect(Collectors.toList());
        List<JsonObject> page = State.keyset(mine, v -> v.ServiceId, r.lng("startId", 0), r.pageSize(20)).stream()
                .map(v -> serviceRow(r.s, v)).collect(Collectors.toList());
        return State.obj("listService", page, "listPhoto", covers(r.s, me));
    }

    static Object uploadCover(Req r) throws Exception {
        User me = r.me();
        String url = r.save("photoFile");
        if (url == null) throw new Fail(400, "请选择图片");
        return Social.addPhoto(r, me, SERVICE_COVER, url);
    }

    static Object deleteCover(Req r) {
        User me = r.me();
        Photo p = Social.myPhoto(r, me);
        if (p.CategoryId != SERVICE_COVER) throw new Fail(400, "不是服务封面");
        r.s.photos.remove(p);
        return State.obj("PhotoId", p.PhotoId);
    }

    static Object operate(Req r) {
        User me = r.me();
        Service v = service(r, me.UserId);
        int type = r.num("setType");
        if (type == 2) v.Sort = r.s.services.stream().mapToInt(x -> x.Sort).max().orElse(0) + 1;
        else if (type == 1) v.Deleted = true;
        else throw new Fail(400, "操作类型错误");
        return State.obj("ServiceId", v.ServiceId);
    }

    static Object saveService(Req r, boolean update) throws Exception {
        User me = r.me();
        Service v = update ? service(r, me.UserId) : new Service();
        if (!update || r.has("title")) v.Title = check(r.opt("title", ""), 1, "请填写服务名称");
        if (!update || r.has("intro")) v.Intro = check(r.opt("intro", ""), 1, "请填写服务介绍");
        if (!update || r.has("timeText")) v.TimeText = check(r.opt("timeText", ""), 1, "请填写时间单位");
        if (!update || r.has("money")) v.Money = atLeast(r.num("money", 0), 10, "价格不能低于10C币");
        if (!update || r.has("time")) v.Time = atLeast(r.num("time", 0), 10, "时长不能少于10");
        if (!update || r.has("serviceType")) v.ServiceType = r.num("serviceType", 0);
        String img = r.save("imgFile"), video = r.save("videoFile"), voice = r.save("voiceFile");
        if (img != null) v.ServiceImage = img;
        if (video != null) {
            v.Url = video;
            v.Type = 2;
        } else if (voice != null) {
            v.Url = voice;
            v.Type = 3;
        } else if (!update) {
            v.Type = 1;
        }
        if (v.ServiceImage.isEmpty()) {
            List<Photo> cs = covers(r.s, me);
            v.ServiceImage = cs.isEmpty() ? me.UserIcon : cs.get(0).Url;
            if (!cs.isEmpty()) v.CoverId = cs.get(0).PhotoId;
        }
        if (!update) {
            v.ServiceId = r.s.nextId();
            v.UserId = me.UserId;
            v.CreateTime = State.now();
            v.ServiceTag = me.GoodAt;
            r.s.services.add(v);
        }
        return serviceRow(r.s, v);
    }

    private static String check(String s, int min, String message) {
        if (s.length() < min) throw new Fail(400, message);
        return s;
    }

    private static int atLeast(int n, int min, String message) {
        if (n < min) throw new Fail(400, message);
        return n;
    }
}
