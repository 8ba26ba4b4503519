// Stand-in for the app's servers that cannot be had here: the cloud functions (signUpWithEmailAndPassword,
// inviteMemberWithAcc(Test), inviteMemberWithoutAcc(Test), newDeviceLoginApprovalStatus, getLiveSubscriptionDetails),
// the functions (contactUs2, pushNotificationRetractOfflineAccess), the mail API (form POST to messages) and FCM's
// legacy send (fcm/send). One HTTP server on 127.0.0.1 does their work on this process's FirebaseDatabase and
// FirebaseAuth stand-ins, and keeps each mail, push, request and notification it was asked to send, for tests.
// The app finds it through the system properties drasaren.cloudFunctions.base, drasaren.functions.base,
// drasaren.mailApi.base and drasaren.fcm.base (see setAppProperties). It never makes a payment valid.
package standin;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BackendServer {

    private static HttpServer server;
    private static final Map<String, List<Map<String, String>>> records = new HashMap<>();

    private BackendServer() {
    }

    /** Starts the server on a free port of 127.0.0.1, once (later calls find it running); returns the port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            s.createContext("/", BackendServer::handle);
            // Its threads take the daemon flag of the thread that starts it, so a server left running never holds the JVM.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            server = s;
        }
        return server.getAddress().getPort();
    }

    /** Points the app's four groups of endpoints at this server (start() first). */
    public static synchronized void setAppProperties() {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("drasaren.cloudFunctions.base", base);
        System.setProperty("drasaren.functions.base", base);
        System.setProperty("drasaren.mailApi.base", base + "/");
        System.setProperty("drasaren.fcm.base", base);
    }

    /** Forgets every record. */
    public static synchronized void reset() {
        records.clear();
    }

    /** messages: each e-mail's form fields (from, to, subject, text, template, h:X-Mailgun-Variables). */
    public static List<Map<String, String>> mails() {
        return records("mails");
    }

    /** inviteMemberWithAcc(Test) / inviteMemberWithoutAcc(Test): the invitation mail's fields, and "path". */
    public static List<Map<String, String>> invitations() {
        return records("invitations");
    }

    /** newDeviceLoginApprovalStatus: the approval mail's fields. */
    public static List<Map<String, String>> approvalMails() {
        return records("approvalMails");
    }

    /** contactUs2: the request's fields. */
    public static List<Map<String, String>> contactRequests() {
        return records("contactRequests");
    }

    /** pushNotificationRetractOfflineAccess: the push's fields (serial, recipient_email, owner_uid). */
    public static List<Map<String, String>> pushes() {
        return records("pushes");
    }

    /** fcm/send: the message, nested fields as dotted keys ("to", "notification.title", ...). */
    public static List<Map<String, String>> fcmMessages() {
        return records("fcmMessages");
    }

    private static synchronized List<Map<String, String>> records(String kind) {
        return new ArrayList<>(records.getOrDefault(kind, new ArrayList<>()));
    }

    private static synchronized int record(String kind, Map<String, String> fields) {
        List<Map<String, String>> list = records.computeIfAbsent(kind, k -> new ArrayList<>());
        list.add(fields);
        return list.size();
    }

    // ---- the endpoints ----

    private static void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String reply = "";
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!exchange.getRequestMethod().equals("POST")) {
                code = 405;
            } else if (path.equals("/signUpWithEmailAndPassword")) {
                reply = signUp(new JSONObject(body));
            } else if (path.matches("/inviteMemberWith(out)?Acc(Test)?")) {
                Map<String, String> fields = fields(new JSONObject(body));
                fields.put("path", path);
                record("invitations", fields);
            } else if (path.equals("/newDeviceLoginApprovalStatus")) {
                record("approvalMails", fields(new JSONObject(body)));
            } else if (path.equals("/getLiveSubscriptionDetails")) {
                reply = subscription(new JSONObject(body).getString("subId"));
            } else if (path.equals("/contactUs2")) {
                // The body is the JSON text percent-encoded (Uri.encode).
                record("contactRequests", fields(new JSONObject(URLDecoder.decode(body, "UTF-8"))));
            } else if (path.equals("/pushNotificationRetractOfflineAccess")) {
                record("pushes", fields(new JSONObject(body)));
            } else if (path.equals("/messages")) {
                int n = record("mails", form(body));
                reply = new JSONObject().put("id", "<" + n + "@127.0.0.1>").put("message", "Queued. Thank you.").toString();
            } else if (path.equals("/fcm/send")) {
                int n = record("fcmMessages", fields(new JSONObject(body)));
                reply = new JSONObject().put("message_id", n).toString();
            } else {
                code = 404;
            }
        } catch (Exception e) {
            code = 500;
            reply = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Makes the account (without signing anyone in) and its platform records; replies with the userRecord. */
    private static String signUp(JSONObject in) throws Exception {
        String email = in.getString("email").toLowerCase(Locale.ROOT);
        String uid = FirebaseAuth.getInstance().createAccount(email, in.getString("password"));
        Map<String, Object> user = new HashMap<>();
        user.put("company", in.optString("company"));
        user.put("email", email);
        user.put("name", in.optString("name"));
        user.put("registeredOn", System.currentTimeMillis() / 1000);
        user.put("uid", uid);
        FirebaseDatabase.getInstance().getReference("registeredUsersOnPlatform").child(uid).setValue(email);
        FirebaseDatabase.getInstance().getReference("registeredIndustrialUsersOnPlatform").child(uid).setValue(user);
        return new JSONObject().put("userRecord", new JSONObject().put("uid", uid).put("email", email)).toString();
    }

    /** The subscription whose id a group's payment holds: active while that payment is valid and not ended, else unpaid. */
    private static String subscription(String subId) throws Exception {
        JSONObject out = new JSONObject().put("id", subId).put("status", "unpaid");
        for (DataSnapshot group : FirebaseDatabase.snapshotNow("groupAccounts").getChildren()) {
            DataSnapshot payment = group.child("payment");
            if (!subId.equals(String.valueOf(payment.child("stripeSubscriptionId").getValue()))) continue;
            Object start = payment.child("startedOn").getValue(), end = payment.child("endedOn").getValue();
            boolean ended = end != null && Double.parseDouble(end.toString()) * 1000 <= System.currentTimeMillis();
            if (Boolean.TRUE.equals(payment.child("isPaymentValid").getValue()) && !ended) out.put("status", "active");
            if (start != null) out.put("current_period_start", start);
            if (end != null) out.put("current_period_end", end);
        }
        return out.toString();
    }

    /** A JSON object's values as strings; nested objects and arrays as dotted keys. */
    private static Map<String, String> fields(JSONObject json) throws Exception {
        Map<String, String> out = new LinkedHashMap<>();
        flatten("", json, out);
        return out;
    }

    private static void flatten(String prefix, Object value, Map<String, String> out) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                flatten(prefix + key + ".", o.get(key), out);
            }
        } else if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) flatten(prefix + i + ".", a.get(i), out);
        } else {
            out.put(prefix.substring(0, prefix.length() - 1), String.valueOf(value));
        }
    }

    /** application/x-www-form-urlencoded fields; a repeated name keeps its values joined with ", ". */
    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            out.merge(name, value, (a, b) -> a + ", " + b);
        }
        return out;
    }
}
