// The backend stand-in for the app's HTTP backend: follows, visitors, contacts, search, shields, reports, photo albums.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import server.Backend.Fail;
import server.Backend.Handler;
import server.Backend.Req;
import server.State.Follow;
import server.State.Photo;
import server.State.Record;
import server.State.Shield;
import server.State.User;
import server.State.Visit;

final class Social {
    static void routes(Map<String, Handler> m) {
        m.put("/api/user/follow", Social::follow);
        m.put("/api/user/unfollow", Social::unfollow);
        m.put("/api/user/get_attentions", r -> follows(r, true));
        m.put("/api/user/get_fans", r -> follows(r, false));
        m.put("/api/user/get_visitors", Social::visitors);
        m.put("/api/user/get_recent_visitors_count", Social::recentVisitors);
        m.put("/api/user/get_contacts", Social::contacts);
        m.put("/api/user/search", Social::search);
        m.put("/api/user/get_userpublics", Social::publics);
        m.put("/api/user/get_recommend_users", Social::recommend);
        m.put("/api/report_abused", Social::report);
        m.put("/api/chat/user_comlain", Social::complain);
        // The service ids (0 and below) are no users and are never shielded.
        m.put("/api/chat/is_shielded", r -> r.num("targetId", 0) > 0 && r.s.shielded(r.me().UserId, r.user("targetId").UserId) ? "1" : "0");
        m.put("/api/chat/shield_user", Social::shield);
        m.put("/api/chat/remove_shield", Social::removeShield);
        m.put("/api/chat/list_shield_users", Social::shields);
        m.put("/api/photo/upload", Social::upload);
        m.put("/api/photo/upload_photoaudio", Social::uploadAudio);
        m.put("/api/photo/list", Social::photos);
        m.put("/api/photo/delete", Social::deletePhoto);
        m.put("/api/photo/set_to_usericon", Social::setIcon);
        m.put("/api/photo/requestupdate", Social::requestUpdate);
    }

    /** A user row of the follow/visitor lists (the app's Fans). */
    static JsonObject fansRow(State s, User u, User operator, Object... extra) {
        State.Topic t = s.latestTopic(u);
        JsonObject o = s.row(u, "Attentions", s.attentionCount(u), "Fans", s.fansCount(u),
                "IsAttentioned", s.follows(operator, u) ? 1 : 0, "Topic", t == null ? "" : t.Title);
        for (int i = 0; i + 1 < extra.length; i += 2) State.put(o, (String) extra[i], extra[i + 1]);
        return o;
    }

    static Object follow(Req r) {
        User me = r.me(), target = r.user("targetId");
        if (me == target) throw new Fail(400, "不能关注自己");
        if (r.s.follow(me.UserId, target.UserId) != null) throw new Fail(602, "已经关注过了");
        Follow f = new Follow();
        f.AttentionId = r.s.nextId();
        f.UserId = me.UserId;
        f.TargetId = target.UserId;
        f.AttentionTime = State.now();
        r.s.follows.add(f);
        return "1";
    }

    static Object unfollow(Req r) {
        User me = r.me(), target = r.user("targetId");
        r.s.follows.removeIf(f -> f.UserId == me.UserId && f.TargetId == target.UserId);
        return "1";
    }

    static Object follows(Req r, boolean attentions) {
        User owner = r.has("userId") ? r.user("userId") : r.me();
        User operator = r.meOpt("operator");
        List<Follow> all = r.s.follows.stream()
                .filter(f -> (attentions ? f.UserId : f.TargetId) == owner.UserId).collect(Collectors.toList());
        List<JsonObject> rows = new ArrayList<>();
        for (Follow f : State.keyset(all, x -> x.AttentionId, r.lng("startId", 0), r.pageSize(15))) {
            User u = r.s.user(attentions ? f.TargetId : f.UserId);
            if (u != null) rows.add(fansRow(r.s, u, operator, "AttentionId", f.AttentionId, "AttentionTime", f.AttentionTime));
        }
        return State.list(all.size(), rows);
    }

    static Object visitors(Req r) {
        User me = r.me();
        User target = r.has("targetId") ? r.user("targetId") : me;
        long startId = r.lng("startId", 0);
        if (target == me && State.firstPage(startId)) me.VisitorsSeenAt = State.now();
        List<Visit> all = r.s.visits.stream().filter(v -> v.TargetId == target.UserId).collect(Collectors.toList());
        List<JsonObject> rows = new ArrayList<>();
        for (Visit v : State.keyset(all, x -> x.VisitTime, startId, r.pageSize(20))) {
            User u = r.s.user(v.UserId);
            if (u != null) rows.add(fansRow(r.s, u, me, "VisitId", v.VisitId, "VisitTime", v.VisitTime));
        }
        return State.list(all.size(), rows);
    }

    static Object recentVisitors(Req r) {
        User me = r.me();
        long n = r.s.visits.stream().filter(v -> v.TargetId == me.UserId && v.VisitTime > me.VisitorsSeenAt).count();
        return State.obj("count", n);
    }

    /** The people one can pick: whom I follow, who follow me, and chat partners. */
    static Object contacts(Req r) {
        User me = r.me();
        Set<Integer> ids = new LinkedHashSet<>();
        for (Follow f : r.s.follows) {
            if (f.UserId == me.UserId) ids.add(f.TargetId);
            if (f.TargetId == me.UserId) ids.add(f.UserId);
        }
        for (State.ChatLog l : r.s.logs) if (r.s.visible(l, me.UserId)) ids.add(l.UserId == me.UserId ? l.ToId : l.UserId);
        String kw = r.opt("keyword", "");
        List<User> all = ids.stream().map(r.s::user)
                .filter(u -> u != null && u != me && (kw.isEmpty() || u.UserNick.contains(kw) || u.CongHao.equals(kw)))
                .collect(Collectors.toList());
        List<JsonObject> rows = State.keyset(all, u -> u.UserId, r.lng("startId", 0), r.pageSize(15)).stream()
                .map(u -> r.s.row(u, "ContactId", u.UserId, "IsAttentioned", r.s.follows(me, u) ? 1 : 0))
                .collect(Collectors.toList());
        return State.list(all.size(), rows);
    }

    static Object search(Req r) {
        User me = r.meOpt();
        String kw = r.str("keyword");
        List<Integer> exclude = State.ids(r.opt("exclude", ""));
        List<User> all = r.s.users.stream().filter(u -> u != me && !exclude.contains(u.UserId)
                && (u.UserNick.contains(kw) || u.CongHao.equals(kw) || String.valueOf(u.UserId).equals(kw)))
                .sorted(Comparator.comparingInt((User u) -> u.UserId).reversed()).collect(Collectors.toList());
        List<JsonObject> rows = State.offset(all, r.lng("startId", 0), r.pageSize(20)).stream()
                .map(u -> r.s.info(u, me, false)).collect(Collectors.toList());
        return State.list(all.size(), rows);
    }

    static Object publics(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (int id : State.ids(r.str("userIds"))) {
            User u = r.s.user(id);
            if (u != null) out.add(r.s.base(u));
        }
        return out;
    }

    static Object recommend(Req r) {
        User me = r.me();
        Predicate<User> fresh = u -> u != me && !r.s.follows(me, u) && !r.s.shielded(me.UserId, u.UserId)
                && !u.UserNick.isEmpty() && u.RoleLevel < 20;
        String other = me.Gender.equals("女") ? "男" : "女";
        List<User> first = r.s.users.stream().filter(fresh).filter(u -> u.Gender.equals(other))
                .sorted(Comparator.comparingInt((User u) -> u.Charm).reversed()).limit(8).collect(Collectors.toList());
        List<User> second = r.s.users.stream().filter(fresh).filter(u -> !first.contains(u))
                .sorted(Comparator.comparingLong((User u) -> u.RegTime).reversed()).limit(8).collect(Collectors.toList());
        List<JsonObject> groups = new ArrayList<>();
        List<List<User>> lists = List.of(first, second);
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).isEmpty()) continue;
            String title = i < r.s.recommendTitles.size() ? r.s.recommendTitles.get(i) : "推荐";
            groups.add(State.obj("Title", title, "List", lists.get(i).stream().map(r.s::base).collect(Collectors.toList())));
        }
        return State.obj("list", groups);
    }

    static Record record(Req r, String kind, String... keys) throws Exception {
        User me = r.meOpt();
        Record rec = new Record();
        rec.Id = r.s.nextId();
        rec.UserId = me == null ? 0 : me.UserId;
        rec.Kind = kind;
        rec.Time = State.now();
        for (String k : keys) if (r.p.containsKey(k)) rec.Params.put(k, r.p.get(k));
        for (String f : r.files.keySet()) {
            String url = r.save(f);
            if (url != null) rec.Files.add(url);
        }
        r.s.records.add(rec);
        return rec;
    }

    static Object report(Req r) throws Exception {
        r.me();
        r.user("targetId");
        record(r, "report", "targetId", "tag", "from");
        return "1";
    }

    static Object complain(Req r) throws Exception {
        r.me();
        if (!r.has("message") && r.files.isEmpty()) throw new Fail(400, "请填写投诉内容");
        Record rec = record(r, "complaint", "toUserId", "logId", "message");
        return State.obj("Id", rec.Id);
    }

    static Object shield(Req r) {
        User me = r.me(), target = r.user("targetId");
        if (me == target) throw new Fail(400, "不能屏蔽自己");
        if (!r.s.shielded(me.UserId, target.UserId)) {
            Shield s = new Shield();
            s.ShieldId = r.s.nextId();
            s.UserId = me.UserId;
            s.TargetId = target.UserId;
            s.ShieldTime = State.now();
            r.s.shields.add(s);
        }
        return "1";
    }

    static Object removeShield(Req r) {
        User me = r.me(), target = r.user("targetId");
        r.s.shields.removeIf(s -> s.UserId == me.UserId && s.TargetId == target.UserId);
        return "1";
    }

    static Object shields(Req r) {
        User me = r.me();
        List<Shield> all = r.s.shields.stream().filter(s -> s.UserId == me.UserId).collect(Collectors.toList());
        List<JsonObject> rows = new ArrayList<>();
        for (Shield s : State.keyset(all, x -> x.ShieldId, r.lng("startId", 0), r.pageSize(15))) {
            User u = r.s.user(s.TargetId);
            if (u != null) rows.add(r.s.row(u, "ShieldId", s.ShieldId, "ShieldTime", s.ShieldTime));
        }
        return State.list(all.size(), rows);
    }

    // ---------------------------------------------------------------- photos

    static Photo addPhoto(Req r, User u, int category, String url) {
        Photo p = new Photo();
        p.PhotoId = r.s.nextId();
        p.UserId = u.UserId;
        p.CategoryId = category;
        setImage(r, p, url);
        r.s.photos.add(p);
        return p;
    }

    private static void setImage(Req r, Photo p, String url) {
        byte[] bytes = r.b.fileBytes(url);
        int[] wh = State.imageSize(bytes);
        p.Url = p.Thumb = p.HdImage = url;
        p.Width = wh[0];
        p.Height = wh[1];
        p.Size = bytes == null ? 0 : bytes.length;
        p.Pubtime = State.now();
    }

    static Photo myPhoto(Req r, User me) {
        int id = r.num("photoId");
        for (Photo p : r.s.photos) if (p.PhotoId == id) {
            if (p.UserId != me.UserId) throw new Fail(403, "只能修改自己的照片");
            return p;
        }
        throw new Fail(404, "照片不存在");
    }

    static Object upload(Req r) throws Exception {
        User me = r.me();
        int category = r.num("categoryId", 2);
        if (category < 1 || category > 3) throw new Fail(400, "相册类型错误");
        String url = r.save("photoFile");
        if (url == null) throw new Fail(400, "请选择照片");
        Photo p;
        if (r.num("photoId", 0) != 0) {
            p = myPhoto(r, me);
            setImage(r, p, url);
        } else {
            p = addPhoto(r, me, category, url);
        }
        if (category == 1 && (me.UserIcon.isEmpty() || firstOfSet(r.s, me) == p)) me.UserIcon = url;
        Accounts.complete(me);
        return p;
    }

    static Photo firstOfSet(State s, User u) {
        return s.photos.stream().filter(p -> p.UserId == u.UserId && p.CategoryId == 1)
                .min(Comparator.comparingLong((Photo p) -> p.Sort).thenComparingInt(p -> p.PhotoId)).orElse(null);
    }

    static Object uploadAudio(Req r) throws Exception {
        User me = r.me();
        Photo p = myPhoto(r, me);
        String url = r.save("audioFile");
        if (url == null) throw new Fail(400, "请录制语音");
        p.Audio = url;
        p.Duration = r.num("duration", 0);
        return p;
    }

    static Object photos(Req r) {
        User owner = r.user("userId");
        int category = r.num("categoryId", 2);
        List<Photo> all = r.s.photos.stream().filter(p -> p.UserId == owner.UserId && p.CategoryId == category)
                .collect(Collectors.toList());
        return State.list(all.size(), State.keyset(all, p -> p.PhotoId, r.lng("startId", 0), r.pageSize(20)));
    }

    static Object deletePhoto(Req r) {
        User me = r.me();
        Photo p = myPhoto(r, me);
        r.s.photos.remove(p);
        if (p.CategoryId == 1 && p.Url.equals(me.UserIcon)) {
            Photo next = firstOfSet(r.s, me);
            me.UserIcon = next == null ? "" : next.Url;
            Accounts.complete(me);
        }
        return State.obj("PhotoId", p.PhotoId);
    }

    static Object setIcon(Req r) {
        User me = r.me();
        Photo p = myPhoto(r, me);
        Photo first = firstOfSet(r.s, me);
        p.Sort = first == null ? 0 : first.Sort - 1;
        me.UserIcon = p.Url;
        Accounts.complete(me);
        return p;
    }

    static Object requestUpdate(Req r) throws Exception {
        User me = r.me(), target = r.user("targetId");
        record(r, "photo_request", "targetId", "categoryId");
        String album = r.num("categoryId", 3) == 3 ? "VIP相册" : "相册";
        r.s.addLog(-1, target.UserId, 1, State.obj("Text", me.UserNick + "希望你更新" + album));
        return "1";
    }
}
