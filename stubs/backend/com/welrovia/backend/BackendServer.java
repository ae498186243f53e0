// Stand-in for the utility's backend: every host name the app calls (see stubs/backend/hosts) is
// answered by this one server on the loopback address, HTTPS on port 443 and HTTP on port 80.
// Its state is seeded from stubs/backend/backend-data.json and changed by the calls.
package com.welrovia.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    /** Password of target/tls/server.p12 (made by the build, see pom.xml). */
    private static final String STORE_PASSWORD = "changeit";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final JSONObject state;
    private HttpsServer https;
    private HttpServer http;

    /** An answer other than 200: its status and the JSON key of its text. */
    private static class Failure extends Exception {
        final int status;
        final String key;

        Failure(int status, String message) {
            this(status, "message", message);
        }

        Failure(int status, String key, String message) {
            super(message);
            this.status = status;
            this.key = key;
        }
    }

    public BackendServer() throws Exception {
        File data = new File(System.getProperty("user.dir"), "stubs/backend/backend-data.json");
        state = new JSONObject(new String(Files.readAllBytes(data.toPath()), UTF_8));
    }

    /** The whole state (live, not a copy): user, meters, complaints, passwordResets, ... */
    public JSONObject getState() {
        return state;
    }

    public JSONObject getUser() {
        return state.optJSONObject("user");
    }

    /** The meter or account of the utility with this id (balance, payments, usage), or null. */
    public JSONObject getMeter(int id) throws Exception {
        return find(state.getJSONArray("meters"), "id", id);
    }

    public void start() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(System.getProperty("user.dir"), "target/tls/server.p12"))) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", this::serve);
            server.createContext("/help/", this::help);
            server.start();
        }
    }

    public void stop() {
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        https = null;
        http = null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Object answer;
            synchronized (state) {
                answer = answer(exchange, body);
            }
            if (answer instanceof byte[]) {
                type = "image/jpeg";
                out = (byte[]) answer;
            } else {
                if (answer instanceof String) type = "text/plain; charset=utf-8";
                out = answer.toString().getBytes(UTF_8);
            }
        } catch (Failure failure) {
            status = failure.status;
            out = error(failure.key, failure.getMessage());
        } catch (Exception e) {
            status = 500;
            out = error("message", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** The help page that HelpActivity opens: stubs/backend/help.html. */
    private void help(HttpExchange exchange) throws IOException {
        byte[] page = Files.readAllBytes(new File(System.getProperty("user.dir"), "stubs/backend/help.html").toPath());
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, page.length);
        exchange.getResponseBody().write(page);
        exchange.close();
    }

    private static byte[] error(String key, String message) {
        try {
            return new JSONObject().put(key, message).toString().getBytes(UTF_8);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private Object answer(HttpExchange exchange, byte[] body) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        JSONObject user = state.getJSONObject("user");
        JSONArray meters = state.getJSONArray("meters");

        // Calls made without the access token.
        if (path.equals("/connect/token")) {
            return accessToken(form(new String(body, UTF_8)), user);
        }
        if (path.equals("/api/pds/complaint/category/all")) {
            return state.getJSONArray("complaintCategories");
        }
        if (path.startsWith("/api/pds/complaint/subcategory/")) {
            JSONArray all = state.getJSONArray("complaintSubCategories");
            JSONArray found = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("ComplaintCategoryId").equals(lastSegment(path))) found.put(all.get(i));
            }
            return found;
        }
        if (path.equals("/api/pds/complaint/post")) {
            state.getJSONArray("complaints").put(multipart(contentType, body));
            return "Complaint received";
        }
        if (path.startsWith("/images/")) {
            return placeholderImage();
        }
        JSONObject in = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, UTF_8));
        if (path.equals("/api/account/forgotpassword")) {
            if (!user.getString("userName").equalsIgnoreCase(text(in, "username"))) throw new Failure(404, "Unknown user.");
            state.getJSONArray("passwordResets").put(user.getString("userName"));
            return new JSONObject();
        }

        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (!authorization.startsWith("Bearer ") || !contains(state.getJSONArray("accessTokens"), authorization.substring(7))) {
            throw new Failure(401, "Authorization has been denied for this request.");
        }

        if (path.startsWith("/api/payment/getpayments/")) {
            return account(lastSegment(path)).getJSONArray("payments");
        }
        if (path.startsWith("/api/usage/")) {
            JSONObject meter = find(meters, "id", lastSegment(path));
            if (meter == null) throw new Failure(404, "Unknown meter.");
            return meter.getJSONArray("usage");
        }
        switch (path) {
            case "/api/account/getuser": {
                JSONObject answer = new JSONObject();
                for (String key : new String[] {"userName", "phoneNumber", "fcmToken", "isPhoneNumberConfirmed", "isEmailConfirmed", "message"}) {
                    answer.put(key, user.opt(key));
                }
                return answer.put("hasMeter", user.getJSONArray("meters").length() > 0);
            }
            case "/api/account/verifyphonecode":
                if (!user.getString("phoneCode").equals(text(in, "token"))) throw new Failure(400, "The code is not valid.");
                user.put("isPhoneNumberConfirmed", true);
                return new JSONObject().put("ConfirmEmailSent", !user.getBoolean("isEmailConfirmed"));
            case "/api/account/resendcode":
                user.put("phoneCode", String.valueOf(100000 + RANDOM.nextInt(900000)));
                return "A new code was sent to " + user.getString("phoneNumber");
            case "/api/account/customerdetails":
                if (exchange.getRequestMethod().equals("POST")) {
                    user.put("address", text(in, "Address"));
                    return new JSONObject();
                }
                return new JSONObject().put("address", orNull(user, "address"))
                        .put("phoneNumber", orNull(user, "phoneNumber")).put("postCode", orNull(user, "postCode"));
            case "/api/account/changepassword":
                if (!user.getString("password").equals(text(in, "OldPassword"))) throw new Failure(400, "Incorrect password.");
                if (!String.valueOf(text(in, "NewPassword")).equals(text(in, "ConfirmPassword"))) {
                    throw new Failure(400, "The new password and confirmation password do not match.");
                }
                user.put("password", text(in, "NewPassword"));
                return new JSONObject();
            case "/api/account/fcmtoken":
                user.put("fcmToken", text(in, "token"));
                return new JSONObject();
            case "/api/metermanagement/verify": {
                int billingType = Integer.parseInt(text(in, "billingType"));
                JSONObject meter = find(meters, "accountNumber", text(in, "AccountNumber"));
                if (meter == null || meter.getInt("billingType") != billingType
                        || billingType == 1 && !meter.getString("meterNumber").equals(text(in, "MeterNumber"))) {
                    throw new Failure(404, billingType == 1 ? "Meter not found." : "Account not found.");
                }
                String token = UUID.randomUUID().toString();
                state.getJSONObject("verifications").put(token, meter.get("id"));
                JSONObject answer = new JSONObject().put("token", token).put("meterId", meter.get("id"));
                for (String key : new String[] {"accountNumber", "meterNumber", "name", "address"}) {
                    answer.put(key, meter.opt(key));
                }
                return answer;
            }
            case "/api/metermanagement/addprepaidmeter":
            case "/api/metermanagement/addpostpaidmeter": {
                Object id = state.getJSONObject("verifications").remove(String.valueOf(text(in, "token")));
                if (id == null || !String.valueOf(id).equals(text(in, "MeterId"))) throw new Failure(400, "The meter was not verified.");
                JSONObject added = find(user.getJSONArray("meters"), "id", id);
                if (added == null) user.getJSONArray("meters").put(added = new JSONObject().put("id", id));
                added.put("alias", text(in, "MeterAlias"));
                return new JSONObject();
            }
            case "/api/metermanagement/remove": {
                if (host.startsWith("api.utility-payments.") && !user.getString("password").equals(text(in, "password"))) {
                    throw new Failure(400, "Incorrect password.");
                }
                JSONArray ids = (JSONArray) get(in, "meterIds");
                for (int i = 0; i < ids.length(); i++) {
                    remove(user.getJSONArray("meters"), "id", ids.get(i));
                }
                return new JSONObject();
            }
            case "/api/metermanagement/meters": {
                JSONArray answer = new JSONArray();
                JSONArray own = user.getJSONArray("meters");
                for (int i = 0; i < own.length(); i++) {
                    JSONObject meter = find(meters, "id", own.getJSONObject(i).get("id"));
                    // The app shows a postpaid account's customer name where a prepaid meter has its number.
                    Object number = meter.getInt("billingType") == 2 ? meter.get("name") : meter.get("meterNumber");
                    answer.put(new JSONObject().put("id", meter.get("id")).put("meterNumber", number)
                            .put("accountNumber", meter.get("accountNumber")).put("billingType", meter.get("billingType"))
                            .put("name", orNull(own.getJSONObject(i), "alias")));
                }
                return answer;
            }
            case "/api/metermanagement/updatemetername": {
                JSONObject own = find(user.getJSONArray("meters"), "id", text(in, "MeterId"));
                if (own == null) throw new Failure(404, "Unknown meter.");
                own.put("alias", text(in, "MeterAlias"));
                return new JSONObject();
            }
            case "/api/postpaidpayment/getaccountinformation": {
                String query = exchange.getRequestURI().getRawQuery();
                JSONObject account = account(form(query == null ? "" : query).optString("accountNumber"));
                return new JSONObject().put("accountNumber", account.get("accountNumber"))
                        .put("name", account.get("name")).put("balance", account.get("balance"));
            }
            case "/api/postpaidpayment/paywithmobile": {
                JSONObject account = account(text(in, "AccountNumber"));
                double amount = Double.parseDouble(text(in, "Amount"));
                // A postpaid account's balance is what is owed; a prepaid meter's is its credit.
                double change = account.getInt("billingType") == 2 ? -amount : amount;
                account.put("balance", Math.round((account.getDouble("balance") + change) * 100) / 100.0);
                account.getJSONArray("payments").put(new JSONObject().put("amount", amount)
                        .put("paymentTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
                        .put("paymentMethod", "Mobile money (" + String.valueOf(text(in, "Network")).toUpperCase() + ")")
                        .put("mobileNumber", text(in, "MobileNumber")));
                return new JSONObject();
            }
            case "/api/notifications":
                return user.getJSONArray("notifications");
            case "/api/notifications/acknowledge": {
                JSONArray ids = (JSONArray) get(in, "notificationIds");
                for (int i = 0; i < ids.length(); i++) {
                    remove(user.getJSONArray("notifications"), "id", ids.get(i));
                }
                return new JSONObject();
            }
            default:
                throw new Failure(404, "No such call: " + path);
        }
    }

    private Object accessToken(JSONObject form, JSONObject user) throws Exception {
        if (!user.getString("userName").equalsIgnoreCase(text(form, "username"))
                || !user.getString("password").equals(text(form, "password"))) {
            throw new Failure(400, "error_description", "The user name or password is incorrect.");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        state.getJSONArray("accessTokens").put(token);
        return new JSONObject().put("access_token", token).put("token_type", "Bearer").put("expires_in", 3600);
    }

    /** The meter or account with this account number; 404 if there is none. */
    private JSONObject account(String accountNumber) throws Exception {
        JSONObject account = find(state.getJSONArray("meters"), "accountNumber", accountNumber);
        if (account == null) throw new Failure(404, "Account not found.");
        return account;
    }

    /** A complaint from a multipart/form-data body: its fields, and its files as images (name, size). */
    private static JSONObject multipart(String contentType, byte[] body) throws Exception {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        JSONObject complaint = new JSONObject();
        JSONArray images = new JSONArray();
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                images.put(new JSONObject().put("field", name).put("name", fileName).put("size", content.length()));
            } else {
                complaint.put(name, new String(content.getBytes(ISO_8859_1), UTF_8));
            }
        }
        return complaint.put("images", images);
    }

    private static String attribute(String head, String name) {
        Matcher matcher = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(head);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static byte[] placeholderImage() throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, Math.abs(x - 24) < 3 || Math.abs(y - 24) < 3 ? 0x607d8b : 0xeceff1);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A form or query string (a=1&b=2) as a JSONObject. */
    private static JSONObject form(String text) throws Exception {
        JSONObject form = new JSONObject();
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) form.put(URLDecoder.decode(pair.substring(0, equals), UTF_8), URLDecoder.decode(pair.substring(equals + 1), UTF_8));
        }
        return form;
    }

    /** The value of a request key, whatever its case; null if absent. */
    private static Object get(JSONObject object, String key) {
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String candidate = keys.next();
            if (candidate.equalsIgnoreCase(key)) return object.opt(candidate);
        }
        return null;
    }

    private static String text(JSONObject object, String key) {
        Object value = get(object, key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    /** The value, or JSON null where it is unset (so the key is still in the answer). */
    private static Object orNull(JSONObject object, String key) {
        return object.isNull(key) ? JSONObject.NULL : object.opt(key);
    }

    private static String lastSegment(String path) {
        return URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), UTF_8);
    }

    private static JSONObject find(JSONArray array, String key, Object value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (String.valueOf(array.getJSONObject(i).opt(key)).equals(String.valueOf(value))) return array.getJSONObject(i);
        }
        return null;
    }

    private static void remove(JSONArray array, String key, Object value) throws Exception {
        for (int i = array.length() - 1; i >= 0; i--) {
            if (String.valueOf(array.getJSONObject(i).opt(key)).equals(String.valueOf(value))) array.remove(i);
        }
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) return true;
        }
        return false;
    }
}
