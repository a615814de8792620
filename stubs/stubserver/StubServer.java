// Stand-in for the app's API server (what WsManager calls under ".../v1") and its video "meet" server
// (EncounterClient's /meet/encounter/get), because neither can be had here. One JDK HttpServer on
// 127.0.0.1 serves both from seed.json (read from the class path) and keeps accounts, sessions,
// privacy flags and claims in memory while it runs.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StubServer {

    /** The app's rules: password and e-mail from SignUpStep2Fragment/ChangePasswordFragment, tax code from SignUpFragment. */
    private static final String PASSWORD_RULE = "^((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[\\W\\_]).{8,30})$";
    private static final String EMAIL_RULE = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}";
    private static final String TAX_CODE_RULE = "^(?:(?:[B-DF-HJ-NP-TV-Z]|[AEIOU])[AEIOU][AEIOUX]|[B-DF-HJ-NP-TV-Z]{2}[A-Z]){2}[\\dLMNP-V]{2}(?:[A-EHLMPR-T](?:[04LQ][1-9MNP-V]|[1256LMRS][\\dLMNP-V])|[DHPS][37PT][0L]|[ACELMRT][37PT][01LM])(?:[A-MZ][1-9MNP-V][\\dLMNP-V]{2}|[A-M][0L](?:[1-9MNP-V][\\dLMNP-V]|[0L][1-9MNP-V]))[A-Z]$";
    private static final String IBAN_RULE = "^[A-Z]{2}[0-9]{2}[A-Z0-9]{11,30}$";
    /** Claim dates use Claim's and ClaimAppointmentRequestData's pattern. */
    private static final String CLAIM_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String LOCKED_PASSWORD = "100016";
    private static final int MAX_FAILED_LOGINS = 5;
    private static final double EARTH_RADIUS_KM = 6371.0088;

    static final class Account {
        String username, password, secretQuestion, secretAnswer, name, surname, taxCode, phone, locked;
        boolean expiredPassword;
        int failedLogins;
        JsonArray privacyFlags;
    }

    static final class Seed {
        List<Account> accounts;
        List<JsonObject> policies, claims, facilities, encounters;
        JsonObject product, cities;
        JsonArray provinces, facilityTypes;
    }

    private static final class Reply {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Seed seed;
    private final HttpServer server;
    private int nextClaimId = 9001;

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("stubserver/seed.json is not on the class path");
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
    }

    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** WsManager appends paths such as "/session/login" to this; the meet URL is the same without "/v1". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/v1";
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server: API " + stub.baseUrl() + ", meet http://127.0.0.1:" + stub.port());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = read(ex.getRequestBody());
            synchronized (this) {
                reply = route(ex, body);
            }
        } catch (RuntimeException e) {
            // Unreadable JSON, a missing or mistyped field, a bad number or date: the request is bad.
            reply = new Reply(400, errors(null));
        }
        byte[] out = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply route(HttpExchange ex, String body) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if (method.equals("POST") && path.equals("/meet/encounter/get")) return encounter(form(body));
        if (!path.startsWith("/v1/")) return new Reply(404, new JsonObject());
        path = path.substring(3);
        Account user = sessions.get(ex.getRequestHeaders().getFirst("sessionKey"));
        if (method.equals("GET") && path.startsWith("/cities/")) {
            JsonElement list = seed.cities.get(path.substring("/cities/".length()));
            return list == null ? new Reply(404, new JsonObject()) : new Reply(200, listResponse("comuni", list));
        }
        switch (method + " " + path) {
            case "POST /session/login": return login(json(body));
            case "POST /session/refresh": return new Reply(user != null ? 200 : 401, new JsonObject());
            case "POST /session/logout":
                return new Reply(sessions.remove(ex.getRequestHeaders().getFirst("sessionKey")) != null ? 200 : 401, new JsonObject());
            case "POST /account": return signUp(json(body));
            case "GET /account": return user == null ? new Reply(401, errors(null)) : new Reply(200, account(user));
            case "PUT /account": return user == null ? new Reply(401, errors(null)) : updateFlags(user, json(body));
            case "POST /account/secretQuestion": return secretQuestion(json(body));
            case "POST /account/password/reset": return resetPassword(json(body));
            case "POST /account/password/change": return user == null ? new Reply(401, errors(null)) : changePassword(user, json(body));
            case "POST /policies": return user == null ? new Reply(401, errors(null)) : policies(json(body));
            case "POST /policies/check": return checkPolicy(json(body));
            case "GET /product": return new Reply(200, seed.product);
            case "POST /claims/refunds": return user == null ? new Reply(401, errors(null)) : claims(json(body), "rimborso");
            case "POST /claims/appointments": return user == null ? new Reply(401, errors(null)) : claims(json(body), "diretta");
            case "POST /claims/refund": return user == null ? new Reply(401, errors(null)) : newClaim(json(body), "rimborso");
            case "POST /claims/appointment": return user == null ? new Reply(401, errors(null)) : newClaim(json(body), "diretta");
            case "GET /provinces": return new Reply(200, listResponse("province", seed.provinces));
            case "GET /facilityTypes": return new Reply(200, listResponse("tipostrutture", seed.facilityTypes));
            case "GET /facilities": return facilities(form(ex.getRequestURI().getRawQuery()));
            default: return new Reply(404, new JsonObject());
        }
    }

    private Reply login(JsonObject in) {
        Account a = find(str(in, "username"));
        if (a == null) return new Reply(401, errors(null));
        if (a.locked != null) return new Reply(403, errors(a.locked));
        if (!a.password.equals(str(in, "password"))) {
            if (++a.failedLogins >= MAX_FAILED_LOGINS) a.locked = LOCKED_PASSWORD;
            return new Reply(401, errors(null));
        }
        a.failedLogins = 0;
        String key = new BigInteger(130, random).toString(32);
        sessions.put(key, a);
        JsonObject session = new JsonObject();
        session.addProperty("sessionKey", key);
        session.add("accountData", accountData(a));
        session.addProperty("expiredPassword", a.expiredPassword);
        session.add("privacyFlags", a.privacyFlags);
        return new Reply(200, session);
    }

    private Reply signUp(JsonObject in) {
        JsonObject data = obj(in, "accountData"), security = obj(in, "security"), question = obj(security, "secretQuestion");
        Account a = new Account();
        a.name = str(data, "name");
        a.surname = str(data, "surname");
        a.taxCode = str(data, "taxCode");
        a.phone = str(data, "phone");
        a.username = str(data, "email");
        a.password = str(security, "password");
        a.secretQuestion = str(question, "question");
        a.secretAnswer = str(question, "answer");
        a.privacyFlags = in.getAsJsonArray("privacy");
        List<String> invalid = new ArrayList<>();
        if (blank(a.name)) invalid.add("name");
        if (blank(a.surname)) invalid.add("surname");
        if (!matches(a.taxCode, TAX_CODE_RULE) || policiesOf(a.taxCode).size() == 0) invalid.add("taxCode");
        if (blank(a.phone) || !a.phone.matches("\\+?[0-9 ]{6,20}")) invalid.add("phone");
        if (!matches(a.username, EMAIL_RULE)) invalid.add("email");
        if (!matches(a.password, PASSWORD_RULE)) invalid.add("password");
        if (blank(a.secretQuestion)) invalid.add("secretQuestion");
        if (blank(a.secretAnswer)) invalid.add("secretAnswer");
        if (!invalid.isEmpty()) {
            JsonObject error = errors(null);
            error.add("invalidFields", gson.toJsonTree(invalid));
            return new Reply(400, error);
        }
        if (find(a.username) != null) return new Reply(409, errors(null));
        seed.accounts.add(a);
        return new Reply(200, new JsonObject());
    }

    private Reply updateFlags(Account a, JsonObject in) {
        for (JsonElement e : in.getAsJsonArray("privacyFlags")) {
            String id = str(e.getAsJsonObject(), "id");
            boolean value = e.getAsJsonObject().get("value").getAsBoolean();
            JsonObject flag = null;
            for (JsonElement f : a.privacyFlags) if (id.equals(str(f.getAsJsonObject(), "id"))) flag = f.getAsJsonObject();
            if (flag == null) {
                flag = new JsonObject();
                flag.addProperty("id", id);
                a.privacyFlags.add(flag);
            }
            flag.addProperty("value", value);
        }
        return new Reply(200, new JsonObject());
    }

    private Reply secretQuestion(JsonObject in) {
        Account a = find(str(in, "username"));
        if (a == null) return new Reply(404, errors(null));
        JsonObject out = new JsonObject();
        out.addProperty("secretQuestion", a.secretQuestion);
        return new Reply(200, out);
    }

    /** A right answer replaces the password with a temporary one that must be changed at the next login. */
    private Reply resetPassword(JsonObject in) {
        Account a = find(str(in, "username"));
        if (a == null) return new Reply(404, errors(null));
        String answer = str(in, "secretAnswer");
        if (!answer.trim().equalsIgnoreCase(a.secretAnswer.trim())) return new Reply(403, errors(null));
        a.password = "Tmp!" + (100000 + random.nextInt(900000));
        a.expiredPassword = true;
        a.failedLogins = 0;
        if (LOCKED_PASSWORD.equals(a.locked)) a.locked = null;
        // Stands for the e-mail a real server would send.
        System.out.println("stub server: temporary password for " + a.username + " is " + a.password);
        return new Reply(200, new JsonObject());
    }

    private Reply changePassword(Account a, JsonObject in) {
        String current = str(in, "currentPassword"), next = str(in, "newPassword");
        if (!a.password.equals(current)) {
            JsonObject error = errors(null);
            error.add("invalidFields", gson.toJsonTree(new String[]{"currentPassword"}));
            return new Reply(400, error);
        }
        if (next.equals(current) || !next.matches(PASSWORD_RULE)) return new Reply(400, errors("103031"));
        a.password = next;
        a.expiredPassword = false;
        return new Reply(200, new JsonObject());
    }

    private Reply policies(JsonObject in) {
        if (find(str(in, "username")) == null) return new Reply(404, errors(null));
        return new Reply(200, gson.toJsonTree(policiesOf(str(in, "taxCode"))));
    }

    private Reply checkPolicy(JsonObject in) {
        String number = str(in, "policyNumber");
        if (blank(number) || blank(str(in, "taxCode"))) return new Reply(400, errors(null));
        for (JsonObject p : policiesOf(str(in, "taxCode"))) if (number.equals(str(p, "policyNumber"))) return new Reply(200, new JsonObject());
        return new Reply(404, errors(null));
    }

    private Reply claims(JsonObject in, String kind) {
        JsonArray list = new JsonArray();
        String taxCode = str(in, "taxCode");
        for (JsonObject c : seed.claims) if (c.has(kind) && taxCode.equals(str(c, "codiceFiscale"))) list.add(c);
        JsonObject out = new JsonObject();
        out.add("sinistri", list);
        out.addProperty("errore", "");
        return new Reply(200, out);
    }

    /** Stores a refund ("rimborso") or appointment ("diretta") request as a Claim, listed first afterwards under its tax code. */
    private Reply newClaim(JsonObject in, String kind) {
        String taxCode = str(in, "codiceFiscale"), title = str(in, "titolo");
        String iban = str(in, "iban") == null ? null : str(in, "iban").replace(" ", "").toUpperCase();
        if (blank(title) || !matches(taxCode, TAX_CODE_RULE) || in.getAsJsonArray("prescrizioni").size() == 0) return new Reply(400, errors(null));
        if (kind.equals("rimborso") && !matches(iban, IBAN_RULE)) return new Reply(400, errors(null));
        JsonObject details = new JsonObject();
        for (String key : new String[]{"beneficiario", "note", "titolo", "telefono", "email"}) details.add(key, in.get(key));
        details.add("prescrizioniCaricate", fileNames(in.getAsJsonArray("prescrizioni")));
        details.add("cartelleCaricate", fileNames(in.getAsJsonArray("cartelle")));
        details.add("fattureCaricate", fileNames(in.getAsJsonArray("fatture")));
        JsonObject claim = new JsonObject();
        int id = nextClaimId++;
        claim.addProperty("idPratica", id);
        claim.addProperty("codiceSinistro", "S" + new SimpleDateFormat("yyyy").format(new Date()) + String.format("%06d", id));
        claim.addProperty("dataDenuncia", new SimpleDateFormat(CLAIM_DATE).format(new Date()));
        claim.addProperty("idStatoPrestazione", 1);
        claim.addProperty("statoPrestazione", "Ricevuto");
        claim.addProperty("codiceFiscale", taxCode);
        if (kind.equals("rimborso")) {
            claim.addProperty("idRimborso", id);
            claim.addProperty("iban", iban);
            details.addProperty("iban", iban);
            details.addProperty("idStato", 1);
        } else {
            JsonObject facility = null;
            int facilityId = in.get("id_struttura").getAsInt();
            for (JsonObject f : seed.facilities) if (f.get("idStruttura").getAsInt() == facilityId) facility = f;
            String date = str(in, "dataAppuntamento");
            try {
                new SimpleDateFormat(CLAIM_DATE).parse(date);
            } catch (ParseException e) {
                return new Reply(400, errors(null));
            }
            if (facility == null) return new Reply(400, errors(null));
            details.addProperty("dataAppuntamento", date);
            details.addProperty("id_struttura", facilityId);
            details.add("medico", in.get("medico"));
            details.add("struttura", facility.get("nome"));
        }
        claim.add(kind, details);
        seed.claims.add(0, claim);
        return new Reply(200, new JsonObject());
    }

    /** Checks each attachment's base64 against its size and keeps only the names, as Claim lists them. */
    private static JsonArray fileNames(JsonArray attachments) {
        JsonArray names = new JsonArray();
        for (JsonElement e : attachments) {
            JsonObject file = e.getAsJsonObject();
            if (Base64.getDecoder().decode(str(file, "base64")).length != file.get("filesize").getAsLong()) {
                throw new IllegalArgumentException("attachment size does not match its content");
            }
            names.add(file.get("filename"));
        }
        return names;
    }

    /** By great-circle distance (radius in km, as WsManager sends it) or by province and city, then by type ids (none = all). */
    private Reply facilities(Map<String, String> query) {
        Set<Integer> types = new HashSet<>();
        String typeList = query.get("types");
        for (String t : typeList.split(",")) if (!t.trim().isEmpty()) types.add(Integer.valueOf(t.trim()));
        String coordinates = query.get("coordinates");
        JsonArray list = new JsonArray();
        for (JsonObject f : seed.facilities) {
            boolean inPlace;
            if (coordinates != null) {
                String[] latLng = coordinates.split(",");
                inPlace = distanceKm(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()),
                        Double.parseDouble(str(f, "lat")), Double.parseDouble(str(f, "lon"))) <= Double.parseDouble(query.get("radius"));
            } else {
                inPlace = query.get("province").equals(str(f, "idProvincia")) && query.get("city").equals(str(f, "idComune"));
            }
            boolean ofType = types.isEmpty();
            for (JsonElement t : f.getAsJsonArray("idTipiStruttura")) ofType |= types.contains(t.getAsInt());
            if (inPlace && ofType) list.add(f);
        }
        return new Reply(200, listResponse("strutture", list));
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(h));
    }

    private Reply encounter(Map<String, String> form) {
        String id = form.get("encounterIdentifier"), token = form.get("authenticationTokenString");
        if (blank(id) || blank(token)) return new Reply(400, new JsonObject());
        for (JsonObject e : seed.encounters) {
            if (!id.equals(str(e, "encounterIdentifier"))) continue;
            if (!token.equals(str(e, "authenticationTokenString"))) return new Reply(401, new JsonObject());
            JsonObject out = e.deepCopy();
            out.remove("authenticationTokenString");
            return new Reply(200, out);
        }
        return new Reply(404, new JsonObject());
    }

    private Account find(String username) {
        for (Account a : seed.accounts) if (a.username.equalsIgnoreCase(username.trim())) return a;
        return null;
    }

    private List<JsonObject> policiesOf(String taxCode) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : seed.policies) if (str(p, "taxCode").equals(taxCode)) list.add(p);
        return list;
    }

    private static JsonObject accountData(Account a) {
        JsonObject data = new JsonObject();
        data.addProperty("username", a.username);
        data.addProperty("email", a.username);
        data.addProperty("name", a.name);
        data.addProperty("surname", a.surname);
        data.addProperty("taxCode", a.taxCode);
        data.addProperty("phone", a.phone);
        return data;
    }

    private static JsonObject account(Account a) {
        JsonObject out = new JsonObject();
        out.add("data", accountData(a));
        out.add("privacyFlags", a.privacyFlags);
        return out;
    }

    /** The body InvalidData reads; the app reads errors[0] unchecked, so errors is always present. */
    private static JsonObject errors(String code) {
        JsonObject out = new JsonObject();
        out.add("invalidFields", new JsonArray());
        JsonArray list = new JsonArray();
        if (code != null) {
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", code);
            list.add(error);
        }
        out.add("errors", list);
        return out;
    }

    private static JsonObject listResponse(String key, JsonElement list) {
        JsonObject out = new JsonObject();
        out.add(key, list);
        out.addProperty("errore", "");
        return out;
    }

    private JsonObject json(String body) {
        return gson.fromJson(body, JsonObject.class);
    }

    private static JsonObject obj(JsonObject in, String key) {
        return in.getAsJsonObject(key);
    }

    private static String str(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean matches(String s, String rule) {
        return s != null && s.matches(rule);
    }

    /** Parses a query string or a form-encoded body. */
    private static Map<String, String> form(String encoded) {
        Map<String, String> out = new HashMap<>();
        if (encoded == null) return out;
        try {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
