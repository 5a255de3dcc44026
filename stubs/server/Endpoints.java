// Part of the stand-in for the app's API server (see ApiServer): the enveloped POST endpoints, by path. Each one
// reads the decrypted params, changes the state and answers from it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Endpoints {
    static final String SMS_PREFIX = "【运通通】";
    private static final long DAY = 24 * 3600;
    /** Endpoints that need no session. */
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("login", "oneLogin", "wxAppLogin",
            "wxBindMobile", "getIdentify", "resetPassword", "checkVersion", "submitForm"));
    private static final Set<String> ALL = new HashSet<>(Arrays.asList("login", "oneLogin", "wxAppLogin",
            "wxBindMobile", "getIdentify", "resetPassword", "user/logout", "user/remove", "user/info", "user/edit",
            "user/appBindWx", "user/unbindWx", "checkVersion", "getStsToken", "myWorks", "myWorksRecycleBin",
            "removeWorks", "realRemoveWorks", "restoreWorks", "copyWorks", "worksDetails", "editWorks", "myPics",
            "templateList", "statistics/count", "statistics/formData", "removeForm", "getFormNotifyState", "notifyForm",
            "shareWorks", "submitForm", "contactsList", "addContacts", "editContacts", "delContacts", "importByContacts",
            "importContactsGetWorks", "importContactsGetWorksContacts", "importContactsByWorks", "sendRecordList",
            "sendRecordGetStatus", "sendMsgNotice", "delSendRecord", "sendRecordGetWorksList", "msgTemplateList",
            "addMsgTemplate", "delMsgTemplate", "messageList", "readSysMessage", "readAll", "messageRemove"));

    static class Fail extends RuntimeException {
        final int code;
        /** What the answer's data holds (null: {}). */
        Object data;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its decrypted params, the user of its session, and the msg of the answer. */
    static class Req {
        Map<String, String> p;
        State.User user;
        String msg = "success";

        String str(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        boolean has(String key) {
            return p.containsKey(key);
        }

        int integer(String key, int orElse) {
            try {
                return Integer.parseInt(str(key));
            } catch (NumberFormatException e) {
                return orElse;
            }
        }
    }

    private final ApiServer s;
    private final State st;
    /** WeChat sign-ins not bound to a user yet: handle → {wxId, wxUrl, wxName, wxSex} */
    private final Map<String, String[]> wxPending = new HashMap<>();

    Endpoints(ApiServer s) {
        this.s = s;
        this.st = s.state;
    }

    boolean has(String name) {
        return ALL.contains(name);
    }

    private static Fail fail(String msg) {
        return new Fail(400, msg);
    }

    Object call(String name, Req r) {
        if (!PUBLIC.contains(name)) {
            String userId = s.sessions.get(r.str("token"));
            r.user = userId == null || !userId.equals(r.str("id")) ? null : st.user(userId);
            if (r.user == null) throw new Fail(401, "登录已失效，请重新登录");
        }
        switch (name) {
            case "login": return login(r);
            case "oneLogin": return oneLogin(r);
            case "wxAppLogin": return wxAppLogin(r);
            case "wxBindMobile": return wxBindMobile(r);
            case "getIdentify": return getIdentify(r);
            case "resetPassword": return resetPassword(r);
            case "user/logout": s.sessions.remove(r.str("token")); r.msg = "退出成功"; return null;
            case "user/remove": return removeUser(r);
            case "user/info": return me(r.user);
            case "user/edit": return editUser(r);
            case "user/appBindWx": return bindWx(r);
            case "user/unbindWx": r.user.wx_id = r.user.wx_name = r.user.wx_avatar = ""; r.msg = "解绑成功"; return null;
            case "checkVersion": return checkVersion(r);
            case "getStsToken": return stsToken(r);
            case "myWorks": return myWorks(r);
            case "myWorksRecycleBin": return recycleBin(r);
            case "removeWorks": ownWork(r, r.str("works_id"), false).deleted_at = ApiServer.now(); r.msg = "删除成功"; return null;
            case "realRemoveWorks": return realRemove(r);
            case "restoreWorks": ownWork(r, r.str("works_id"), true).deleted_at = 0; r.msg = "恢复成功"; return null;
            case "copyWorks": return copyWork(r);
            case "worksDetails": return details(ownWork(r, r.str("works_id"), false));
            case "editWorks": return editWork(r);
            case "myPics": return myPics(r);
            case "templateList": return templates(r);
            case "statistics/count": return statistics(r);
            case "statistics/formData": return formData(r);
            case "removeForm": return removeForm(r);
            case "getFormNotifyState": return map("form_notify", ownWork(r, r.str("works_id"), false).form_notify);
            case "notifyForm": return notifyForm(r);
            case "shareWorks": return share(r);
            case "submitForm": return submitForm(r);
            case "contactsList": return contacts(r);
            case "addContacts": return addContact(r);
            case "editContacts": return editContact(r);
            case "delContacts": return delContacts(r);
            case "importByContacts": return importByContacts(r);
            case "importContactsGetWorks": return worksWithContacts(r);
            case "importContactsGetWorksContacts": return workContacts(r);
            case "importContactsByWorks": return importByWorks(r);
            case "sendRecordList": return sendRecords(r);
            case "sendRecordGetStatus": return sendStatus(r);
            case "sendMsgNotice": return sendMessage(r);
            case "delSendRecord": st.send_records.remove(ownRecord(r, r.str("record_id"))); r.msg = "删除成功"; return null;
            case "sendRecordGetWorksList": return worksToSend(r);
            case "msgTemplateList": return msgTemplates(r);
            case "addMsgTemplate": return addMsgTemplate(r);
            case "delMsgTemplate": return delMsgTemplate(r);
            case "messageList": return notices(r);
            case "readSysMessage": return readNotices(r);
            case "readAll": return readAll(r);
            case "messageRemove": return removeNotice(r);
            default: throw new IllegalArgumentException(name);
        }
    }

    // ---- account ----

    private Object login(Req r) {
        String mobile = r.str("mobile"), password = r.str("password");
        if (mobile.isEmpty() || password.isEmpty()) throw fail("请输入账号和密码");
        State.User u = st.userByMobile(mobile);
        if (u == null || u.md5 == null || !u.md5.equalsIgnoreCase(password)) throw fail("账号或密码错误");
        return session(u, r);
    }

    private Object oneLogin(Req r) {
        String mobile = st.carrier_tokens.get(r.str("accessToken"));
        if (mobile == null) throw fail("一键登录失败，请使用其他方式登录");
        State.User u = st.userByMobile(mobile);
        return session(u != null ? u : newUser(mobile), r);
    }

    private Object wxAppLogin(Req r) {
        String wxId = r.str("wxId");
        if (wxId.isEmpty()) throw fail("微信授权失败");
        for (State.User u : st.users) if (wxId.equals(u.wx_id)) return session(u, r);
        // not bound yet: the app asks for a mobile and comes back with this handle (wxBindMobile)
        String handle = ApiServer.hex(16);
        wxPending.put(handle, new String[]{wxId, r.str("wxUrl"), r.str("wxName"), r.str("wxSex")});
        return login(null, "", handle);
    }

    private Object wxBindMobile(Req r) {
        String[] wx = wxPending.get(r.str("wxUser"));
        if (wx == null) throw fail("微信授权已失效，请重新登录");
        String mobile = r.str("mobile");
        checkCode(mobile, "wxBindMobile", r.str("identify"));
        State.User u = st.userByMobile(mobile);
        if (u != null && !u.wx_id.isEmpty() && !u.wx_id.equals(wx[0])) throw fail("该手机号已绑定其他微信");
        if (u == null) {
            u = newUser(mobile);
            if (!wx[2].isEmpty()) u.name = wx[2];
            if (wx[3].equals("1") || wx[3].equals("2")) u.sex = wx[3];
        }
        u.wx_id = wx[0];
        u.wx_avatar = wx[1];
        u.wx_name = wx[2];
        if (u.avatar.isEmpty()) u.avatar = wx[1];
        wxPending.remove(r.str("wxUser"));
        return session(u, r);
    }

    private Object getIdentify(Req r) {
        String mobile = r.str("mobile"), type = r.str("type");
        if (!isMobile(mobile)) throw fail("请输入正确的手机号");
        if (!type.equals("resetPassword") && !type.equals("wxBindMobile")) throw fail("参数错误");
        if (type.equals("resetPassword") && st.userByMobile(mobile) == null) throw fail("该手机号未注册");
        String[] last = s.codes.get(mobile + "|" + type);
        if (last != null && System.currentTimeMillis() - Long.parseLong(last[1]) < 60_000) throw fail("验证码已发送，请稍后再试");
        String code = ApiServer.digits(6);
        s.codes.put(mobile + "|" + type, new String[]{code, String.valueOf(System.currentTimeMillis())});
        // The verification code is only printed to this process's standard output, so no text
        // message ever reaches the phone. The app's real server delivers the code by SMS instead.
        System.out.println("[server] SMS to " + mobile + ": " + SMS_PREFIX + "您的验证码是" + code + "，10分钟内有效。");
        r.msg = "发送成功";
        return null;
    }

    private void checkCode(String mobile, String type, String code) {
        String[] sent = s.codes.get(mobile + "|" + type);
        if (sent == null || !sent[0].equals(code) || System.currentTimeMillis() - Long.parseLong(sent[1]) > 600_000) {
            throw fail("验证码错误或已过期");
        }
        s.codes.remove(mobile + "|" + type);
    }

    private Object resetPassword(Req r) {
        String mobile = r.str("mobile"), password = r.str("password");
        if (password.isEmpty()) throw fail("请输入新密码");
        if (!password.equals(r.str("confirmPwd"))) throw fail("两次输入的密码不一致");
        State.User u = st.userByMobile(mobile);
        if (u == null) throw fail("该手机号未注册");
        checkCode(mobile, "resetPassword", r.str("identify"));
        u.md5 = password.toLowerCase();
        s.sessions.values().removeIf(u.id::equals);
        r.msg = "修改成功";
        return null;
    }

    private State.User newUser(String mobile) {
        State.User u = new State.User();
        u.id = st.nextId();
        u.mobile = mobile;
        u.name = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        st.users.add(u);
        return u;
    }

    private Object session(State.User u, Req r) {
        String token = ApiServer.hex(16);
        s.sessions.put(token, u.id);
        if (r.has("registration_id")) u.registration_id = r.str("registration_id");
        r.msg = "登录成功";
        return login(u, token, "");
    }

    private static Map<String, Object> login(State.User u, String token, String wxUser) {
        return map("token", token, "id", u == null ? "" : u.id, "mobile", u == null ? "" : u.mobile,
                "avatar", u == null ? "" : u.avatar, "name", u == null ? "" : u.name, "wx_id", u == null ? "" : u.wx_id,
                "wxUser", wxUser);
    }

    private Object removeUser(Req r) {
        st.removeUser(r.user);
        s.sessions.values().removeIf(r.user.id::equals);
        s.stsTokens.values().removeIf(r.user.id::equals);
        r.msg = "注销成功";
        return null;
    }

    private Object me(State.User u) {
        return map("id", u.id, "name", u.name, "sex", u.sex, "mobile", u.mobile, "avatar", u.avatar,
                "birthdaty", u.birthdaty, "wx_id", u.wx_id, "wx_name", u.wx_name, "wx_avatar", u.wx_avatar,
                "has_unread_msg", unreadNotices(u) > 0 ? 1 : 0);
    }

    private Object editUser(Req r) {
        State.User u = r.user;
        if (r.has("name")) u.name = r.str("name");
        if (r.has("sex")) u.sex = r.str("sex");
        if (r.has("birthdaty")) u.birthdaty = r.str("birthdaty");
        if (r.has("avatar")) u.avatar = r.str("avatar");
        if (r.has("registration_id")) u.registration_id = r.str("registration_id");
        r.msg = "修改成功";
        return null;
    }

    private Object bindWx(Req r) {
        String wxId = r.str("wxId");
        if (wxId.isEmpty()) throw fail("微信授权失败");
        for (State.User u : st.users) if (u != r.user && wxId.equals(u.wx_id)) throw fail("该微信已绑定其他账号");
        r.user.wx_id = wxId;
        r.user.wx_avatar = r.str("wxUrl");
        r.user.wx_name = r.str("wxName");
        r.msg = "绑定成功";
        return null;
    }

    private Object checkVersion(Req r) {
        State.Version v = st.version;
        if (v == null || compareVersions(v.app_version, r.str("app_version")) <= 0) throw new Fail(602, "已是最新版本");
        Object update = map("app_version", v.app_version, "apk_url", s.apk == null ? "" : s.host() + "/download/" + s.apk.getName(),
                "is_force", v.is_force, "notice", v.notice);
        if (!v.is_force.equals("1")) return update;
        // a forced update answers 9999: the app shows its dialog, once per process, whichever call gets it
        Fail forced = new Fail(9999, "请更新到最新版本");
        forced.data = update;
        throw forced;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** EndPoint is a host name that never resolves: OSS SDK 2.9.5 then puts to EndPoint + "/" + key, which reaches
     * this server when the JVM's http.proxyHost/http.proxyPort point at it (the SDK's client takes the system proxy).
     * An IP address (or, under Robolectric, any name that resolves) sends the SDK down its IP branch, which needs a
     * Host header setting (ClientConfiguration.setIpWithHeader) that the app's client doesn't get, and fails. The
     * objects are served at bucketUrl + "/" + key. */
    private Object stsToken(Req r) {
        String token = ApiServer.hex(32);
        s.stsTokens.put(token, r.user.id);
        return map("EndPoint", "http://oss.hyt.invalid", "AccessKeyId", "STS." + ApiServer.hex(8),
                "AccessKeySecret", ApiServer.hex(15), "SecurityToken", token, "bucket", ApiServer.BUCKET, "host", s.host(),
                "region", "local", "directory", ApiServer.DIRECTORY, "bucketUrl", s.host());
    }

    // ---- works ----

    /** The session user's work: in the recycle bin if inBin, else out of it. */
    private State.Work ownWork(Req r, String id, boolean inBin) {
        State.Work w = st.work(id);
        if (w == null || !w.user_id.equals(r.user.id) || (w.deleted_at != 0) != inBin) throw fail("作品不存在");
        return w;
    }

    private List<State.Work> works(Req r, boolean inBin) {
        List<State.Work> out = new ArrayList<>();
        for (State.Work w : st.works) if (w.user_id.equals(r.user.id) && (w.deleted_at != 0) == inBin) out.add(w);
        out.sort(Comparator.comparingLong((State.Work w) -> inBin ? w.deleted_at : w.updated_at)
                .thenComparingLong(w -> number(w.id)).reversed());
        return out;
    }

    private Object myWorks(Req r) {
        List<Object> items = new ArrayList<>();
        for (State.Work w : works(r, false)) if (w.title.contains(r.str("search"))) items.add(work(w));
        return list(r, items, "list", "result");
    }

    private Object recycleBin(Req r) {
        for (State.Work w : works(r, true)) if (w.deleted_at + 30 * DAY <= ApiServer.now()) st.removeWork(w);
        List<Object> items = new ArrayList<>();
        for (State.Work w : works(r, true)) items.add(work(w));
        return list(r, items, "result", "list");
    }

    private Object realRemove(Req r) {
        for (String id : r.str("ids").split(",")) st.removeWork(ownWork(r, id.trim(), true));
        r.msg = "删除成功";
        return null;
    }

    private Object copyWork(Req r) {
        State.Work w = s.gson.fromJson(s.gson.toJson(ownWork(r, r.str("works_id"), false)), State.Work.class);
        w.id = st.nextId();
        w.status = 0;
        w.created_at = w.updated_at = ApiServer.now();
        w.notice_cleared_at = 0;
        st.works.add(w);
        r.msg = "复制成功";
        return null;
    }

    /** A ContentBean. formIsRead is true while the work has unread submissions (it shows the red dot). */
    private Map<String, Object> work(State.Work w) {
        List<State.Submission> forms = st.submissionsOf(w.id);
        boolean unread = false;
        for (State.Submission x : forms) unread |= !x.read;
        Map<String, Object> m = map("cover", w.cover, "created", ApiServer.fmt(w.created_at, "yyyy-MM-dd HH:mm"),
                "created_at", w.created_at, "desc", w.desc, "form", String.valueOf(forms.size()),
                "formCount", String.valueOf(forms.size()), "formIsRead", unread, "id", w.id, "last_client", w.last_client,
                "loading_page", w.loading_page, "pages", w.pages, "pv", String.valueOf(visits(w.id, 0, Long.MAX_VALUE, false)),
                "status", w.status, "title", w.title, "updated", ApiServer.fmt(w.updated_at, "yyyy-MM-dd HH:mm"),
                "updated_at", String.valueOf(w.updated_at), "user_id", w.user_id,
                "uv", String.valueOf(visits(w.id, 0, Long.MAX_VALUE, true)));
        long left = w.deleted_at == 0 ? 0 : (w.deleted_at + 30 * DAY - ApiServer.now() + DAY - 1) / DAY;
        m.put("temp_remove_expired", String.valueOf(left));
        return m;
    }

    private Object details(State.Work w) {
        return map("autoPage", w.auto_page, "autoTime", w.auto_time, "coverImage", w.cover,
                "createTime", ApiServer.fmt(w.created_at, "yyyy-MM-dd HH:mm:ss"),
                "days", String.valueOf((ApiServer.now() - w.created_at) / DAY), "description", w.desc,
                "flipType", w.flip_type, "form", String.valueOf(st.submissionsOf(w.id).size()), "height", w.height,
                "id", w.id, "isAuth", w.access_wechat, "isPush", w.form_notify ? "1" : "0", "lastClient", w.last_client,
                "linkAddress", s.previewUrl() + w.id + "&status=2", "loadingPage", w.loading_page, "loop", w.is_loop,
                "page_mode", w.page_mode, "pages", w.pages, "pv", String.valueOf(visits(w.id, 0, Long.MAX_VALUE, false)),
                "share", String.valueOf(shares(w.id, 0, Long.MAX_VALUE)), "slideNumber", w.show_page,
                "status", String.valueOf(w.status), "title", w.title,
                "updateTime", ApiServer.fmt(w.updated_at, "yyyy-MM-dd HH:mm:ss"),
                "uv", String.valueOf(visits(w.id, 0, Long.MAX_VALUE, true)), "width", w.width);
    }

    /** The value of the first of these keys the request has, else the current one. */
    private static String pick(Req r, String current, String... keys) {
        for (String k : keys) if (r.has(k)) return r.str(k);
        return current;
    }

    /** Saves what the request gives (both key styles the app uses); status "2" publishes, else a published work
     * becomes "changed since published" (1). */
    private Object editWork(Req r) {
        State.Work w = ownWork(r, pick(r, "", "works_id", "workId"), false);
        w.title = pick(r, w.title, "title");
        w.desc = pick(r, w.desc, "desc", "description");
        w.cover = pick(r, w.cover, "cover", "coverImage");
        w.auto_page = pick(r, w.auto_page, "auto_page", "autoPage");
        w.auto_time = pick(r, w.auto_time, "auto_time", "autoTime");
        w.is_loop = pick(r, w.is_loop, "is_loop", "loop");
        w.show_page = pick(r, w.show_page, "show_page", "slideNumber");
        w.access_wechat = pick(r, w.access_wechat, "access_wechat", "isAuth");
        w.flip_type = pick(r, w.flip_type, "flipType");
        w.page_mode = pick(r, w.page_mode, "page_mode");
        w.loading_page = pick(r, w.loading_page, "loading_page", "loadingPage");
        w.last_client = pick(r, w.last_client, "last_client", "lastClient");
        if (r.has("status")) w.status = r.str("status").equals("2") ? 2 : w.status == 0 ? 0 : 1;
        w.updated_at = ApiServer.now();
        r.msg = w.status == 2 && r.str("status").equals("2") ? "发布成功" : "保存成功";
        return work(w);
    }

    private Object myPics(Req r) {
        List<State.Pic> pics = new ArrayList<>();
        for (State.Pic x : st.pics) if (x.user_id.equals(r.user.id)) pics.add(x);
        pics.sort(Comparator.comparingLong((State.Pic x) -> x.created_at).thenComparingLong(x -> number(x.id)).reversed());
        List<Object> items = new ArrayList<>();
        for (State.Pic x : pics) items.add(map("id", x.id, "pic", x.pic));
        return list(r, items, "result", "list");
    }

    private Object templates(Req r) {
        String search = pick(r, "", "search", "title");
        List<Object> items = new ArrayList<>();
        for (State.Work w : st.templates) if (w.title.contains(search)) items.add(work(w));
        return list(r, items, "list", "result");
    }

    // ---- statistics and forms ----

    private long visits(String worksId, long from, long to, boolean distinct) {
        Set<String> visitors = new HashSet<>();
        long n = 0;
        for (State.Visit v : st.visits) {
            if (v.works_id.equals(worksId) && v.time >= from && v.time < to) {
                n++;
                visitors.add(v.visitor);
            }
        }
        return distinct ? visitors.size() : n;
    }

    private long shares(String worksId, long from, long to) {
        long n = 0;
        for (State.Share x : st.shares) if (x.works_id.equals(worksId) && x.time >= from && x.time < to) n++;
        return n;
    }

    private long forms(String worksId, long from, long to) {
        long n = 0;
        for (State.Submission x : st.submissions) if (x.works_id.equals(worksId) && x.created_at >= from && x.created_at < to) n++;
        return n;
    }

    /** Visits, visitors, submissions and shares per hour (today, yesterday) or per day (last7day, last30day). */
    private Object statistics(Req r) {
        State.Work w = ownWork(r, r.str("wid"), false);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long today = c.getTimeInMillis() / 1000;
        int n;
        boolean hours = false;
        switch (r.str("type")) {
            case "today": n = 24; hours = true; break;
            case "yesterday": n = 24; hours = true; c.add(Calendar.DAY_OF_MONTH, -1); break;
            case "last7day": n = 7; c.add(Calendar.DAY_OF_MONTH, -6); break;
            case "last30day": n = 30; c.add(Calendar.DAY_OF_MONTH, -29); break;
            default: throw fail("参数错误");
        }
        long[] bounds = new long[n + 1];
        String[] labels = new String[n];
        for (int i = 0; i <= n; i++) {
            bounds[i] = c.getTimeInMillis() / 1000;
            if (i < n) labels[i] = ApiServer.fmt(bounds[i], hours ? "HH:00" : "MM-dd");
            c.add(hours ? Calendar.HOUR_OF_DAY : Calendar.DAY_OF_MONTH, 1);
        }
        List<Object> pv = new ArrayList<>(), uv = new ArrayList<>(), form = new ArrayList<>(), share = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            pv.add(map(labels[i], String.valueOf(visits(w.id, bounds[i], bounds[i + 1], false))));
            uv.add(map(labels[i], String.valueOf(visits(w.id, bounds[i], bounds[i + 1], true))));
            form.add(map(labels[i], String.valueOf(forms(w.id, bounds[i], bounds[i + 1]))));
            share.add(map(labels[i], String.valueOf(shares(w.id, bounds[i], bounds[i + 1]))));
        }
        return map("pv", pv, "uv", uv, "form", form, "share", share,
                "today_pv", String.valueOf(visits(w.id, today, today + DAY, false)),
                "total", totals(w, bounds[0], bounds[n]), "all", totals(w, 0, Long.MAX_VALUE));
    }

    private Object totals(State.Work w, long from, long to) {
        return map("pv", String.valueOf(visits(w.id, from, to, false)), "uv", String.valueOf(visits(w.id, from, to, true)),
                "form", String.valueOf(forms(w.id, from, to)), "share", String.valueOf(shares(w.id, from, to)));
    }

    private static final Map<String, String> FIELD_TITLES = map("name", "姓名", "mobile", "手机号", "phone", "电话",
            "email", "邮箱", "sex", "性别", "age", "年龄", "date", "日期", "address", "地址", "company", "公司", "remark", "备注");

    /** The submissions table: column = [{key, title, type}], list = rows {id, key: value}, newest first. Viewing it
     * marks the work's submissions read. */
    private Object formData(Req r) {
        State.Work w = ownWork(r, r.str("wid"), false);
        List<State.Submission> forms = st.submissionsOf(w.id);
        forms.sort(Comparator.comparingLong((State.Submission x) -> x.created_at).thenComparingLong(x -> number(x.id)).reversed());
        boolean avatars = false, names = false;
        Set<String> keys = new LinkedHashSet<>();
        for (int i = forms.size() - 1; i >= 0; i--) {
            State.Submission x = forms.get(i);
            avatars |= !x.client_avatar.isEmpty();
            names |= !x.client_name.isEmpty();
            keys.addAll(x.content.keySet());
            x.read = true;
        }
        if (r.has("pushId")) for (State.Notice x : st.notices) if (x.id.equals(r.str("pushId"))) x.read = true;
        List<Object> columns = new ArrayList<>();
        if (avatars) columns.add(map("key", "client_avatar", "title", "头像", "type", "avatar"));
        if (names) columns.add(map("key", "client_name", "title", "昵称", "type", "name"));
        for (String k : keys) columns.add(map("key", k, "title", FIELD_TITLES.getOrDefault(k, k), "type", "text"));
        columns.add(map("key", "created_at", "title", "提交时间", "type", "time"));
        List<Object> rows = new ArrayList<>();
        for (State.Submission x : forms) {
            Map<String, Object> row = new LinkedHashMap<>(x.content);
            row.put("id", x.id);
            row.put("client_avatar", x.client_avatar);
            row.put("client_name", x.client_name);
            row.put("created_at", String.valueOf(x.created_at));
            rows.add(row);
        }
        Map<String, Object> out = r.str("is_export").equals("1") ? map("num", rows.size(), "list", rows) : list(r, rows, "list");
        out.put("column", columns);
        return out;
    }

    private Object removeForm(Req r) {
        int n = 0;
        for (String id : r.str("ids").split(",")) {
            for (State.Submission x : new ArrayList<>(st.submissions)) {
                State.Work w = st.work(x.works_id);
                if (x.id.equals(id.trim()) && w != null && w.user_id.equals(r.user.id)) {
                    st.submissions.remove(x);
                    n++;
                }
            }
        }
        if (n == 0) throw fail("数据不存在");
        r.msg = "删除成功";
        return null;
    }

    private Object notifyForm(Req r) {
        State.Work w = ownWork(r, r.str("works_id"), false);
        w.form_notify = !w.form_notify;
        r.msg = w.form_notify ? "已开启表单提醒" : "已关闭表单提醒";
        return null;
    }

    private Object share(Req r) {
        State.Share x = new State.Share();
        x.works_id = ownWork(r, r.str("works_id"), false).id;
        x.scene = r.str("scene");
        x.link_address = r.str("link_address");
        x.time = ApiServer.now();
        st.shares.add(x);
        return null;
    }

    private Object submitForm(Req r) {
        State.Work w = st.work(r.str("works_id"));
        if (w == null || w.deleted_at != 0) throw fail("作品不存在");
        State.Submission x = new State.Submission();
        try {
            JsonObject content = s.gson.fromJson(r.str("content"), JsonObject.class);
            for (Map.Entry<String, JsonElement> e : content.entrySet()) {
                x.content.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } catch (RuntimeException e) {
            throw fail("表单内容有误");
        }
        x.id = st.nextId();
        x.works_id = w.id;
        x.created_at = ApiServer.now();
        x.client_name = r.str("client_name");
        x.client_avatar = r.str("client_avatar");
        st.submissions.add(x);
        r.msg = "提交成功";
        return null;
    }

    // ---- contacts ----

    static boolean isMobile(String s) {
        return s.matches("1\\d{10}");
    }

    private List<State.Contact> myContacts(Req r) {
        List<State.Contact> out = new ArrayList<>();
        for (State.Contact x : st.contacts) if (x.user_id.equals(r.user.id)) out.add(x);
        out.sort(Comparator.comparingLong((State.Contact x) -> x.created_at).thenComparingLong(x -> number(x.id)).reversed());
        return out;
    }

    private Object contacts(Req r) {
        String search = r.str("mobile");
        List<Object> items = new ArrayList<>();
        for (State.Contact x : myContacts(r)) {
            if (x.mobile.contains(search) || x.name.contains(search)) {
                items.add(map("name", x.name, "mobile", x.mobile, "contacts_id", x.id, "url", "", "source", x.source,
                        "is_mobile", isMobile(x.mobile) ? 1 : 0));
            }
        }
        return r.str("is_export").equals("1") ? map("num", items.size(), "list", items) : list(r, items, "list");
    }

    /** Adds a contact unless the mobile is empty or already there; returns whether it did. */
    private boolean add(Req r, String name, String mobile, int source) {
        if (mobile.isEmpty()) return false;
        for (State.Contact x : myContacts(r)) if (x.mobile.equals(mobile)) return false;
        State.Contact x = new State.Contact();
        x.id = st.nextId();
        x.user_id = r.user.id;
        x.name = name.isEmpty() ? mobile : name;
        x.mobile = mobile;
        x.source = source;
        x.created_at = ApiServer.now();
        st.contacts.add(x);
        return true;
    }

    private Object addContact(Req r) {
        if (r.str("name").isEmpty()) throw fail("请输入姓名");
        if (r.str("mobile").isEmpty()) throw fail("请输入手机号");
        if (!add(r, r.str("name"), r.str("mobile"), 0)) throw fail("该联系人已存在");
        r.msg = "添加成功";
        return null;
    }

    private Object editContact(Req r) {
        State.Contact c = null;
        for (State.Contact x : myContacts(r)) {
            if (x.id.equals(r.str("contacts_id"))) c = x;
            else if (x.mobile.equals(r.str("mobile"))) throw fail("该联系人已存在");
        }
        if (c == null) throw fail("联系人不存在");
        if (r.str("name").isEmpty() || r.str("mobile").isEmpty()) throw fail("请输入姓名和手机号");
        c.name = r.str("name");
        c.mobile = r.str("mobile");
        r.msg = "保存成功";
        return null;
    }

    private Object delContacts(Req r) {
        Set<String> ids = new HashSet<>(Arrays.asList(r.str("contacts_id").split(",")));
        if (!st.contacts.removeIf(x -> x.user_id.equals(r.user.id) && ids.contains(x.id))) throw fail("联系人不存在");
        r.msg = "删除成功";
        return null;
    }

    private JsonArray array(Req r, String key) {
        try {
            JsonArray a = s.gson.fromJson(r.str(key), JsonArray.class);
            if (a != null) return a;
        } catch (RuntimeException e) {
            // answered below
        }
        throw fail("参数错误");
    }

    private static String field(JsonElement e, String key) {
        JsonElement v = e.isJsonObject() ? e.getAsJsonObject().get(key) : null;
        return v == null || v.isJsonNull() ? "" : v.getAsString().trim();
    }

    private Object importByContacts(Req r) {
        int n = 0;
        for (JsonElement e : array(r, "contacts_data")) if (add(r, field(e, "name"), field(e, "mobile"), 1)) n++;
        r.msg = "成功导入" + n + "个联系人";
        return null;
    }

    /** A submission's names and mobiles, each comma-joined, from the fields whose key tells them. */
    private static String[] contactOf(State.Submission x) {
        List<String> names = new ArrayList<>(), mobiles = new ArrayList<>();
        for (Map.Entry<String, String> e : x.content.entrySet()) {
            if (e.getValue() == null || e.getValue().isEmpty()) continue;
            if (e.getKey().contains("name")) names.add(e.getValue());
            else if (e.getKey().contains("mobile") || e.getKey().contains("phone")) mobiles.add(e.getValue());
        }
        return names.isEmpty() && mobiles.isEmpty() ? null : new String[]{String.join(",", names), String.join(",", mobiles)};
    }

    /** The work's submissions with contacts that aren't imported yet, newest first. */
    private List<State.Submission> pendingContacts(State.Work w) {
        List<State.Submission> out = new ArrayList<>();
        for (State.Submission x : st.submissionsOf(w.id)) if (!x.imported && contactOf(x) != null) out.add(x);
        out.sort(Comparator.comparingLong((State.Submission x) -> x.created_at).thenComparingLong(x -> number(x.id)).reversed());
        return out;
    }

    private Object worksWithContacts(Req r) {
        List<Object> items = new ArrayList<>();
        for (State.Work w : works(r, false)) {
            boolean any = false;
            for (State.Submission x : st.submissionsOf(w.id)) any |= contactOf(x) != null;
            if (any) {
                items.add(map("works_id", w.id, "works_name", w.title.isEmpty() ? "未命名场景" : w.title, "cover", w.cover,
                        "count", String.valueOf(pendingContacts(w).size())));
            }
        }
        return list(r, items, "list");
    }

    private Object workContacts(Req r) {
        List<Object> out = new ArrayList<>();
        for (State.Submission x : pendingContacts(ownWork(r, r.str("works_id"), false))) {
            String[] c = contactOf(x);
            out.add(map("create_time", ApiServer.fmt(x.created_at, "yyyy-MM-dd HH:mm"), "name", c[0], "mobile", c[1]));
        }
        return out;
    }

    /** contacts_data has one entry per submission of workContacts, names and mobiles comma-joined and paired by
     * position. Those submissions count as imported. */
    private Object importByWorks(Req r) {
        List<State.Submission> pending = pendingContacts(ownWork(r, r.str("works_id"), false));
        JsonArray data = array(r, "contacts_data");
        int added = 0, invalid = 0, existing = 0;
        for (int i = 0; i < data.size(); i++) {
            String[] names = field(data.get(i), "name").split(","), mobiles = field(data.get(i), "mobile").split(",");
            for (int j = 0; j < Math.max(names.length, mobiles.length); j++) {
                String name = j < names.length ? names[j].trim() : "", mobile = j < mobiles.length ? mobiles[j].trim() : "";
                if (mobile.isEmpty() && name.isEmpty()) continue;
                if (!isMobile(mobile)) invalid++;
                else if (add(r, name, mobile, 2)) added++;
                else existing++;
            }
            if (i < pending.size()) pending.get(i).imported = true;
        }
        String error = (invalid > 0 ? invalid + "个号码无效" : "") + (invalid > 0 && existing > 0 ? "，" : "")
                + (existing > 0 ? existing + "个联系人已存在" : "");
        return map("success_msg", "成功导入" + added + "个联系人", "error_msg", error);
    }

    // ---- SMS ----

    private State.SendRecord ownRecord(Req r, String id) {
        for (State.SendRecord x : st.send_records) if (x.id.equals(id) && x.user_id.equals(r.user.id)) return x;
        throw fail("记录不存在");
    }

    /** "2" while sending (send_delay_ms after it was sent), then the result: "1" sent or "3" failed. */
    private String status(State.SendRecord x) {
        return System.currentTimeMillis() < x.sent_ms + st.send_delay_ms ? "2" : x.status;
    }

    private static String statusText(String status) {
        return status.equals("2") ? "发送中" : status.equals("3") ? "发送失败" : "发送成功";
    }

    private String worksUrl(String worksId) {
        return worksId.isEmpty() ? "" : s.previewUrl() + worksId + "&status=2";
    }

    private Object sendRecords(Req r) {
        List<State.SendRecord> records = new ArrayList<>();
        for (State.SendRecord x : st.send_records) {
            if (x.user_id.equals(r.user.id) && (x.mobile.contains(r.str("mobile")) || x.name.contains(r.str("mobile")))) {
                records.add(x);
            }
        }
        records.sort(Comparator.comparingLong((State.SendRecord x) -> x.created_at).thenComparingLong(x -> number(x.id)).reversed());
        List<Object> items = new ArrayList<>();
        for (State.SendRecord x : records) {
            State.Work w = x.works_id.isEmpty() ? null : st.work(x.works_id);
            boolean gone = !x.works_id.isEmpty() && (w == null || w.deleted_at != 0);
            String url = worksUrl(x.works_id);
            items.add(map("name", x.name, "content", x.content, "contacts_id", x.contacts_id, "record_id", x.id,
                    "create_time", ApiServer.fmt(x.created_at, "yyyy-MM-dd HH:mm"), "content_str", SMS_PREFIX + x.content,
                    "content_with_works_url_str", SMS_PREFIX + x.content + (url.isEmpty() ? "" : " " + url),
                    "mobile", x.mobile, "works_id", x.works_id, "status", status(x), "tips", gone ? "该作品已被删除" : "",
                    "tips2", gone ? "该作品已被删除" : w != null && w.status == 0 ? "该作品未发布" : "",
                    "works_name", w == null ? "" : w.title, "works_url", url));
        }
        return list(r, items, "list");
    }

    private Object sendStatus(Req r) {
        List<Object> out = new ArrayList<>();
        for (String id : r.str("record_id").split(",")) {
            for (State.SendRecord x : st.send_records) {
                if (x.id.equals(id.trim()) && x.user_id.equals(r.user.id)) {
                    out.add(map("record_id", x.id, "status", status(x), "status_str", statusText(status(x))));
                }
            }
        }
        return out;
    }

    private Object sendMessage(Req r) {
        if (r.str("content").isEmpty()) throw fail("请输入短信内容");
        Set<String> ids = new HashSet<>(Arrays.asList(r.str("contacts_id").split(",")));
        List<String> idList = new ArrayList<>(), names = new ArrayList<>(), mobiles = new ArrayList<>();
        boolean deliverable = false;
        for (State.Contact x : myContacts(r)) {
            if (ids.contains(x.id)) {
                idList.add(x.id);
                names.add(x.name);
                mobiles.add(x.mobile);
                deliverable |= isMobile(x.mobile);
            }
        }
        if (idList.isEmpty()) throw fail("请选择联系人");
        if (!r.str("works_id").isEmpty() && ownWork(r, r.str("works_id"), false).status == 0) throw fail("该作品未发布");
        State.SendRecord x = new State.SendRecord();
        x.id = st.nextId();
        x.user_id = r.user.id;
        x.contacts_id = String.join(",", idList);
        x.name = String.join(",", names);
        x.mobile = String.join(",", mobiles);
        x.content = r.str("content");
        x.works_id = r.str("works_id");
        x.template_id = r.has("template_id") ? r.str("template_id") : "0";
        // Nothing is sent here. The final status is "1" if at least one chosen contact has a
        // mobile of 11 digits starting with 1, else "3", and status() shows "2" for send_delay_ms
        // before that. On the app's real server, the status follows the actual SMS delivery
        // instead.
        x.status = deliverable ? "1" : "3";
        x.created_at = ApiServer.now();
        x.sent_ms = System.currentTimeMillis();
        st.send_records.add(x);
        r.msg = "已提交发送";
        return null;
    }

    private Object worksToSend(Req r) {
        List<Object> items = new ArrayList<>();
        for (State.Work w : works(r, false)) {
            if (w.status > 0 && w.title.contains(r.str("works_name"))) {
                items.add(map("cover", w.cover, "status", String.valueOf(w.status), "works_id", w.id,
                        "works_name", w.title.isEmpty() ? "未命名场景" : w.title, "works_url", worksUrl(w.id)));
            }
        }
        return list(r, items, "list");
    }

    private Object msgTemplates(Req r) {
        List<State.MsgTemplate> mine = new ArrayList<>();
        for (State.MsgTemplate x : st.msg_templates) if (x.user_id.equals(r.user.id) && x.title.contains(r.str("title"))) mine.add(x);
        mine.sort(Comparator.comparingLong((State.MsgTemplate x) -> x.created_at).thenComparingLong(x -> number(x.id)).reversed());
        List<Object> items = new ArrayList<>();
        for (State.MsgTemplate x : mine) {
            items.add(map("template_id", x.id, "title", x.title, "content", x.content, "content_str", SMS_PREFIX + x.content,
                    "create_time", ApiServer.fmt(x.created_at, "yyyy-MM-dd HH:mm")));
        }
        return list(r, items, "list");
    }

    private Object addMsgTemplate(Req r) {
        if (r.str("title").isEmpty()) throw fail("请输入模板名称");
        if (r.str("content").isEmpty()) throw fail("请输入短信内容");
        State.MsgTemplate x = new State.MsgTemplate();
        x.id = st.nextId();
        x.user_id = r.user.id;
        x.title = r.str("title");
        x.content = r.str("content");
        x.created_at = ApiServer.now();
        st.msg_templates.add(x);
        r.msg = "创建成功";
        return null;
    }

    private Object delMsgTemplate(Req r) {
        if (!st.msg_templates.removeIf(x -> x.user_id.equals(r.user.id) && x.id.equals(r.str("template_id")))) {
            throw fail("模板不存在");
        }
        r.msg = "删除成功";
        return null;
    }

    // ---- notices ----

    /** A 表单通知 per work (form notifications on) with submissions since its notice was last removed, and the
     * user's system notices (their works_id is their own id, since the app deletes a notice by works_id). */
    private List<Map<String, Object>> noticesOf(State.User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (State.Work w : st.works) {
            if (!w.user_id.equals(u.id) || w.deleted_at != 0 || !w.form_notify) continue;
            long latest = 0, n = 0, unread = 0;
            for (State.Submission x : st.submissionsOf(w.id)) {
                if (x.created_at <= w.notice_cleared_at) continue;
                n++;
                if (!x.read) unread++;
                latest = Math.max(latest, x.created_at);
            }
            if (n == 0) continue;
            out.add(map("id", "form_" + w.id, "content", "您的作品《" + (w.title.isEmpty() ? "未命名场景" : w.title) + "》收到"
                    + n + "条表单数据", "not_read_count", (int) unread, "date", ApiServer.fmt(latest, "M-d HH:mm"),
                    "type_str", "表单通知", "works_id", w.id, "time", latest));
        }
        for (State.Notice x : st.notices) {
            if (x.user_id.equals(u.id)) {
                out.add(map("id", x.id, "content", x.content, "not_read_count", x.read ? 0 : 1,
                        "date", ApiServer.fmt(x.created_at, "M-d HH:mm"), "type_str", "系统通知", "works_id", x.id,
                        "time", x.created_at));
            }
        }
        out.sort(Comparator.comparingLong((Map<String, Object> m) -> (Long) m.get("time")).reversed());
        for (Map<String, Object> m : out) m.remove("time");
        return out;
    }

    private int unreadNotices(State.User u) {
        int n = 0;
        for (Map<String, Object> m : noticesOf(u)) n += (Integer) m.get("not_read_count");
        return n;
    }

    private Object notices(Req r) {
        return list(r, new ArrayList<Object>(noticesOf(r.user)), "result", "list");
    }

    private Object readNotices(Req r) {
        // One notice when its id is sent as pushId, else all of them (readAll)
        String id = r.str("pushId");
        for (State.Notice x : st.notices) {
            if (x.user_id.equals(r.user.id) && (id.isEmpty() || x.id.equals(id))) x.read = true;
        }
        return null;
    }

    private Object readAll(Req r) {
        readNotices(r);
        for (State.Submission x : st.submissions) {
            State.Work w = st.work(x.works_id);
            if (w != null && w.user_id.equals(r.user.id)) x.read = true;
        }
        return null;
    }

    private Object removeNotice(Req r) {
        String id = r.str("works_id");
        State.Work w = st.work(id);
        if (w != null && w.user_id.equals(r.user.id)) w.notice_cleared_at = ApiServer.now();
        else if (!st.notices.removeIf(x -> x.user_id.equals(r.user.id) && x.id.equals(id))) throw fail("消息不存在");
        r.msg = "删除成功";
        return null;
    }

    // ---- answers ----

    /** One page (page, page_size; [] past the end) of the items, under each node, with num = all the items. */
    private static Map<String, Object> list(Req r, List<Object> items, String... nodes) {
        int size = Math.max(1, r.integer("page_size", 20)), from = (Math.max(1, r.integer("page", 1)) - 1) * size;
        List<Object> page = new ArrayList<>(items.subList(Math.min(from, items.size()), Math.min(items.size(), from + size)));
        Map<String, Object> m = map("num", items.size());
        for (String node : nodes) m.put(node, page);
        return m;
    }

    @SuppressWarnings("unchecked")
    static <V> Map<String, V> map(Object... kv) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], (V) kv[i + 1]);
        return m;
    }
}
