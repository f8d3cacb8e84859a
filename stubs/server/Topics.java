// The backend stand-in for the app's HTTP backend: the topic feed, posting, moderation, discovery, tag sets.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import server.Backend.Fail;
import server.Backend.Handler;
import server.Backend.Req;
import server.State.Topic;
import server.State.User;

final class Topics {
    static final int TEXT = 1, PICTURE = 2, VIDEO = 3;

    static void routes(Map<String, Handler> m) {
        m.put("/api/topic/list", r -> feed(r, false));
        m.put("/api/topic/list_nearby", r -> feed(r, true));
        m.put("/api/user/get_users_list", Topics::usersList);
        m.put("/api/topic/pub", r -> pub(r, TEXT, null));
        m.put("/api/topic/pub_pic", r -> pub(r, PICTURE, "photoFile"));
        m.put("/api/topic/pub_video", r -> pub(r, VIDEO, "videoFile"));
        m.put("/api/topic/hide", Topics::hide);
        m.put("/api/topic/disable_user", Topics::disableUser);
        m.put("/api/topic/list_by_user", Topics::byUser);
        m.put("/api/topic/delete", Topics::delete);
        m.put("/api/discovery/get_opactivity_list", Topics::opActivities);
        m.put("/api/discovery/photo_show", Topics::photoShow);
        m.put("/api/sys/get_updated_tagsets", Topics::tagSets);
    }

    static JsonObject topicRow(State s, Topic t) {
        User u = s.user(t.UserId);
        return s.row(u, "TopicId", t.TopicId, "Attentions", s.attentionCount(u), "Fans", s.fansCount(u),
                "FullHot", u.FullHot, "CreateTime", t.CreateTime, "TopicImage", t.TopicImage, "ItemType", 0,
                "Score", t.Score, "Duration", t.Duration, "Title", t.Title, "Url", t.Url, "Type", t.Type);
    }

    static boolean shown(State s, Topic t) {
        User u = s.user(t.UserId);
        return u != null && !t.Deleted && !t.Hidden && !u.TopicBanned;
    }

    private static boolean genderMatches(Req r, User u) {
        String g = r.opt("gender", "all");
        return g.equals("all") || g.equals(u.Gender);
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742000 * Math.asin(Math.sqrt(a));
    }

    /** topic/list pages by TopicId (newest first); list_nearby pages by offset, nearest first. */
    static Object feed(Req r, boolean nearby) {
        User me = r.meOpt();
        List<Topic> all = r.s.topics.stream().filter(t -> shown(r.s, t) && genderMatches(r, r.s.user(t.UserId)))
                .collect(Collectors.toList());
        List<Topic> page;
        if (nearby) {
            Comparator<Topic> order = Comparator.comparingInt((Topic t) -> -t.TopicId);
            if (me != null && (me.LatY != 0 || me.LonX != 0)) {
                order = Comparator.comparingDouble((Topic t) -> {
                    User u = r.s.user(t.UserId);
                    return distance(me.LatY, me.LonX, u.LatY, u.LonX);
                }).thenComparing(order);
            }
            all.sort(order);
            page = State.offset(all, r.lng("startId", 0), r.pageSize(20));
        } else {
            page = State.keyset(all, t -> t.TopicId, r.lng("startId", 0), r.pageSize(20));
        }
        return State.list(all.size(), page.stream().map(t -> topicRow(r.s, t)).collect(Collectors.toList()));
    }

    /** New users (type 0) or big spenders (type 1) as feed rows; TopicId is the row's rank counted down. */
    static Object usersList(Req r) {
        Comparator<User> order = r.num("type", 0) == 1
                ? Comparator.comparingInt((User u) -> u.Expenditure).reversed()
                : Comparator.comparingLong((User u) -> u.RegTime).reversed();
        List<User> users = r.s.users.stream().filter(u -> !u.UserNick.isEmpty() && genderMatches(r, u))
                .sorted(order).collect(Collectors.toList());
        List<JsonObject> rows = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            User u = users.get(i);
            Topic t = r.s.latestTopic(u);
            rows.add(r.s.row(u, "TopicId", users.size() - i, "Attentions", r.s.attentionCount(u), "Fans", r.s.fansCount(u),
                    "FullHot", u.FullHot, "CreateTime", u.RegTime, "TopicImage", "", "ItemType", 0, "Score", 0,
                    "Duration", 0, "Title", t == null ? u.GoodAt : t.Title, "Url", "", "Type", 0));
        }
        return State.list(rows.size(), State.keyset(rows, o -> o.get("TopicId").getAsLong(), r.lng("startId", 0), r.pageSize(20)));
    }

    static Object pub(Req r, int type, String fileField) throws Exception {
        User me = r.me();
        if (me.TopicBanned) throw new Fail(403, "你已被禁止发布话题");
        String text = r.opt("topic", "");
        if (type == TEXT && text.isEmpty()) throw new Fail(400, "请输入话题内容");
        if (text.length() > 140) throw new Fail(400, "话题不能超过140个字");
        Topic t = new Topic();
        if (fileField != null) {
            String url = r.save(fileField);
            if (url == null) throw new Fail(400, type == VIDEO ? "请选择视频" : "请选择图片");
            if (type == VIDEO) {
                t.Url = url;
                t.TopicImage = me.UserIcon;
                t.Duration = r.num("duration", 0);
            } else {
                t.TopicImage = url;
            }
        }
        t.TopicId = r.s.nextId();
        t.UserId = me.UserId;
        t.Type = type;
        t.Title = text;
        t.CreateTime = State.now();
        r.s.topics.add(t);
        return topicRow(r.s, t);
    }

    static User moderator(Req r) {
        User me = r.me();
        if (me.RoleLevel < 20) throw new Fail(403, "没有管理权限");
        return me;
    }

    static Topic topic(Req r) {
        int id = r.num("topicId");
        for (Topic t : r.s.topics) if (t.TopicId == id && !t.Deleted) return t;
        throw new Fail(404, "话题不存在");
    }

    static Object hide(Req r) {
        moderator(r);
        Topic t = topic(r);
        t.Hidden = true;
        return State.obj("TopicId", t.TopicId);
    }

    static Object disableUser(Req r) {
        moderator(r);
        User u = r.user("targetId");
        u.TopicBanned = true;
        return State.obj("UserId", u.UserId);
    }

    static Object byUser(Req r) {
        User owner = r.has("userId") ? r.user("userId") : r.me();
        User me = r.meOpt("operator");
        List<Topic> all = r.s.topics.stream().filter(t -> t.UserId == owner.UserId && !t.Deleted && (!t.Hidden || me == owner))
                .collect(Collectors.toList());
        return State.list(all.size(), State.keyset(all, t -> t.TopicId, r.lng("startId", 0), r.pageSize(15)).stream()
                .map(t -> topicRow(r.s, t)).collect(Collectors.toList()));
    }

    static Object delete(Req r) {
        User me = r.me();
        Topic t = topic(r);
        if (t.UserId != me.UserId && me.RoleLevel < 20) throw new Fail(403, "只能删除自己的话题");
        t.Deleted = true;
        return "1";
    }

    static Object opActivities(Req r) {
        return State.obj("result", State.keyset(r.s.opActivities, a -> a.PubTime, r.lng("startId", 0), r.pageSize(10)));
    }

    static Object photoShow(Req r) {
        User me = r.meOpt();
        List<State.Photo> all = r.s.photos.stream().filter(p -> p.CategoryId == 1 || p.CategoryId == 2)
                .filter(p -> r.s.user(p.UserId) != null).collect(Collectors.toList());
        List<JsonObject> rows = new ArrayList<>();
        for (State.Photo p : State.keyset(all, p -> p.Pubtime, r.lng("startId", 0), r.pageSize(20))) {
            User u = r.s.user(p.UserId);
            JsonObject o = Backend.GSON.toJsonTree(p).getAsJsonObject();
            boolean service = r.s.services.stream().anyMatch(x -> x.UserId == u.UserId && !x.Deleted);
            for (Map.Entry<String, com.google.gson.JsonElement> e : State.obj("City", u.City, "LonX", u.LonX, "LatY", u.LatY,
                    "IsAttentioned", r.s.follows(me, u) ? 1 : 0, "UserIcon", u.UserIcon, "UserNick", u.UserNick,
                    "IsPayService", service ? 1 : 0, "IsPayChat", u.IsPayChat, "FullHot", u.FullHot, "Type", 0).entrySet())
                o.add(e.getKey(), e.getValue());
            rows.add(o);
        }
        return State.obj("result", rows);
    }

    static Object tagSets(Req r) {
        return r.lng("modified", 0) < r.s.tagSetsModified ? r.s.tagSets : new JsonObject();
    }
}
