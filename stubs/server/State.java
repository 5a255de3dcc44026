// Part of the stand-in for the app's API server (see ApiServer): its in-memory data, read from the state
// file by Gson (field names = the file's keys), then changed only by the requests.
package server;

import cn.lansabex.hyt_android.util.CryptoUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class State {
    List<User> users = new ArrayList<>();
    List<Work> works = new ArrayList<>();
    List<Work> templates = new ArrayList<>();
    List<Submission> submissions = new ArrayList<>();
    List<Visit> visits = new ArrayList<>();
    List<Share> shares = new ArrayList<>();
    List<Contact> contacts = new ArrayList<>();
    List<MsgTemplate> msg_templates = new ArrayList<>();
    List<SendRecord> send_records = new ArrayList<>();
    List<Notice> notices = new ArrayList<>();
    List<Pic> pics = new ArrayList<>();
    Version version;
    Map<String, String> carrier_tokens = new HashMap<>();
    long send_delay_ms = 2000;
    private transient long lastId = 1000;

    static class User {
        String id, mobile = "", password, name = "", avatar = "", sex = "1", birthdaty = "", wx_id = "", wx_name = "",
                wx_avatar = "", registration_id = "";
        transient String md5;
    }

    static class Work {
        String id, user_id = "", title = "", desc = "", cover = "", pages = "1", loading_page = "", last_client = "mobile",
                auto_page = "0", auto_time = "", is_loop = "0", show_page = "0", access_wechat = "0", flip_type = "0",
                page_mode = "0", width = "640", height = "1008";
        int status;
        long created_at, updated_at, deleted_at, notice_cleared_at;
        boolean form_notify = true;
    }

    static class Submission {
        String id, works_id, client_name = "", client_avatar = "";
        long created_at;
        boolean read, imported;
        LinkedHashMap<String, String> content = new LinkedHashMap<>();
    }

    static class Visit {
        String works_id, visitor = "";
        long time;
    }

    static class Share {
        String works_id, scene = "", link_address = "";
        long time;
    }

    static class Contact {
        String id, user_id, name = "", mobile = "";
        int source;
        long created_at;
    }

    static class MsgTemplate {
        String id, user_id, title = "", content = "";
        long created_at;
    }

    static class SendRecord {
        String id, user_id, contacts_id = "", name = "", mobile = "", content = "", works_id = "", template_id = "0",
                status = "1";
        long created_at;
        transient long sent_ms;
    }

    static class Notice {
        String id, user_id, content = "";
        long created_at;
        boolean read;
    }

    static class Pic {
        String id, user_id, pic = "";
        long created_at;
    }

    static class Version {
        String app_version = "", notice = "", is_force = "0";
    }

    static State load(File file, Gson gson) throws IOException {
        State s = null;
        if (file != null) {
            try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                s = gson.fromJson(in, State.class);
            }
        }
        if (s == null) s = new State();
        s.fill();
        return s;
    }

    /** Lists the file left out or null become empty; ids, times and password hashes the file omits are made. */
    private void fill() {
        if (users == null) users = new ArrayList<>();
        if (works == null) works = new ArrayList<>();
        if (templates == null) templates = new ArrayList<>();
        if (submissions == null) submissions = new ArrayList<>();
        if (visits == null) visits = new ArrayList<>();
        if (shares == null) shares = new ArrayList<>();
        if (contacts == null) contacts = new ArrayList<>();
        if (msg_templates == null) msg_templates = new ArrayList<>();
        if (send_records == null) send_records = new ArrayList<>();
        if (notices == null) notices = new ArrayList<>();
        if (pics == null) pics = new ArrayList<>();
        if (carrier_tokens == null) carrier_tokens = new HashMap<>();
        List<String> ids = new ArrayList<>();
        for (User u : users) ids.add(u.id);
        for (Work w : works) ids.add(w.id);
        for (Work w : templates) ids.add(w.id);
        for (Submission x : submissions) ids.add(x.id);
        for (Contact x : contacts) ids.add(x.id);
        for (MsgTemplate x : msg_templates) ids.add(x.id);
        for (SendRecord x : send_records) ids.add(x.id);
        for (Notice x : notices) ids.add(x.id);
        for (Pic x : pics) ids.add(x.id);
        for (String id : ids) {
            try {
                lastId = Math.max(lastId, Long.parseLong(id));
            } catch (NumberFormatException e) {
                // not a number: it can't clash with the ids made here
            }
        }
        long now = ApiServer.now();
        for (User u : users) {
            if (u.id == null) u.id = nextId();
            if (u.password != null) u.md5 = CryptoUtil.md5(u.password);
        }
        List<Work> all = new ArrayList<>(works);
        all.addAll(templates);
        for (Work w : all) {
            if (w.id == null) w.id = nextId();
            if (w.created_at == 0) w.created_at = now;
            if (w.updated_at == 0) w.updated_at = w.created_at;
        }
        for (Submission x : submissions) {
            if (x.id == null) x.id = nextId();
            if (x.created_at == 0) x.created_at = now;
            if (x.content == null) x.content = new LinkedHashMap<>();
        }
        for (Visit x : visits) if (x.time == 0) x.time = now;
        for (Share x : shares) if (x.time == 0) x.time = now;
        for (Contact x : contacts) {
            if (x.id == null) x.id = nextId();
            if (x.created_at == 0) x.created_at = now;
        }
        for (MsgTemplate x : msg_templates) {
            if (x.id == null) x.id = nextId();
            if (x.created_at == 0) x.created_at = now;
        }
        for (SendRecord x : send_records) {
            if (x.id == null) x.id = nextId();
            if (x.created_at == 0) x.created_at = now;
        }
        for (Notice x : notices) {
            if (x.id == null) x.id = nextId();
            if (x.created_at == 0) x.created_at = now;
        }
        for (Pic x : pics) {
            if (x.id == null) x.id = nextId();
            if (x.created_at == 0) x.created_at = now;
        }
    }

    String nextId() {
        return String.valueOf(++lastId);
    }

    User userByMobile(String mobile) {
        for (User u : users) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    User user(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    Work work(String id) {
        for (Work w : works) if (w.id.equals(id)) return w;
        return null;
    }

    Work template(String id) {
        for (Work w : templates) if (w.id.equals(id)) return w;
        return null;
    }

    List<Submission> submissionsOf(String worksId) {
        List<Submission> out = new ArrayList<>();
        for (Submission x : submissions) if (x.works_id.equals(worksId)) out.add(x);
        return out;
    }

    /** Deletes a work for good, with what only it had: its submissions, visits and shares. */
    void removeWork(Work w) {
        works.remove(w);
        submissions.removeIf(x -> x.works_id.equals(w.id));
        visits.removeIf(x -> x.works_id.equals(w.id));
        shares.removeIf(x -> x.works_id.equals(w.id));
    }

    void removeUser(User u) {
        users.remove(u);
        for (Work w : new ArrayList<>(works)) if (w.user_id.equals(u.id)) removeWork(w);
        contacts.removeIf(x -> x.user_id.equals(u.id));
        msg_templates.removeIf(x -> x.user_id.equals(u.id));
        send_records.removeIf(x -> x.user_id.equals(u.id));
        notices.removeIf(x -> x.user_id.equals(u.id));
        pics.removeIf(x -> x.user_id.equals(u.id));
    }
}
