// The backend stand-in for the app's HTTP backend: app parameters, version check, registration parameters, logs, pages.
package server;


import java.util.Map;

import server.Backend.Fail;
import server.Backend.Handler;
import server.Backend.Req;

final class Sys {
    static void routes(Map<String, Handler> m) {
        m.put("/api/sys/get_app_param", Sys::appParam);
        m.put("/api/sys/check_version", Sys::checkVersion);
        m.put("/api/sys/get_regist_param", Sys::registParam);
        m.put("/api/log/post_devicelog", r -> State.obj("Id", Social.record(r, "devicelog", "deviceLog").Id));
        m.put("/api/log/report_event", r -> State.obj("Id", Social.record(r, "event", "eventId").Id));
        m.put("/page/", Sys::page);
    }

    /** The whole store when the app's copy is older than UpdateAt, else just UpdateAt. */
    static Object appParam(Req r) {
        long at = r.s.appParam.has("UpdateAt") ? r.s.appParam.get("UpdateAt").getAsLong() : 0;
        return r.lng("updateAt", 0) < at ? r.s.appParam : State.obj("UpdateAt", at);
    }

    /** Empty when the app is up to date; otherwise the newest Version. */
    static Object checkVersion(Req r) {
        int newest = r.s.version.has("VersionCode") ? r.s.version.get("VersionCode").getAsInt() : 0;
        return r.num("versionCode", 0) < newest ? r.s.version : "";
    }

    static Object registParam(Req r) {
        long real = r.s.users.stream().filter(u -> u.RoleLevel < 20).count();
        return State.obj("RealUser", real, "Weather", r.s.weather.size() == 0 ? null : r.s.weather);
    }

    /**
     * /page/help: the help page of the settings screen; /page/agreement: the user agreement the online setting
     * AgreementPage names; /page/opactivity/ID: the page an activity row opens.
     */
    static Object page(Req r) {
        if (r.path.equals("/page/help")) return new Backend.Text("text/html; charset=utf-8", "<!DOCTYPE html><html><head>"
                + "<meta charset=\"utf-8\"><title>帮助</title></head><body><h1>帮助</h1>"
                + "<p>遇到问题，请在“设置 - 意见反馈”里告诉我们，客服会尽快回复。</p></body></html>");
        if (r.path.equals("/page/agreement")) return new Backend.Text("text/html; charset=utf-8", "<!DOCTYPE html><html><head>"
                + "<meta charset=\"utf-8\"><title>用户协议</title></head><body><h1>用户协议</h1>"
                + "<p>注册即表示你同意文明交流，不发布违法、骚扰或他人隐私的内容；违反者将被封号。</p></body></html>");
        String[] parts = r.path.split("/");
        if (parts.length != 4 || !parts[2].equals("opactivity")) throw new Fail(404, "页面不存在");
        int id = Integer.parseInt(parts[3]);
        State.OPActivity a = r.s.opActivities.stream().filter(x -> x.OPAcitvityId == id).findFirst()
                .orElseThrow(() -> new Fail(404, "活动不存在"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(a.Title) + "</title></head><body>"
                + "<h1>" + esc(a.Title) + "</h1><img src=\"" + r.b.url(a.Thumb) + "\" width=\"120\"><p>" + esc(a.Content) + "</p>"
                + "<button onclick=\"window.PayWebListener && window.PayWebListener.showPay()\">去充值</button></body></html>";
        return new Backend.Text("text/html; charset=utf-8", html);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
