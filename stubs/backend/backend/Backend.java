/*
 * Stand-in for the app's API server and for its blog's WordPress posts endpoint (and for the
 * payment gateway page), used by runs and tests on 127.0.0.1. It is not the real server: it keeps
 * everything in memory, starts from seed.json and computes every answer from what it stored.
 * Http.java (requests and answers) and Png.java (pictures) beside it are its helpers.
 *
 * Rules it states for the session answers the app handles:
 * - 401: a protected /api path (everything but /api/public/...) without a bearer token, or with a
 *   token that is unknown, ended by logout or expired with expireToken.
 * - 505: a request whose "version" header is below the minimum version (setMinimumVersion);
 *   409: a request whose "compilation" header is below the minimum compilation. The defaults
 *   (1.0 and 1) let the app's headers (1.1 / 64, the push service's 1) through; a request
 *   without these headers is not checked.
 * - 406: a valid token of a user that has been disabled (setUserDisabled).
 * - 550 / 551 for consultations: see storeConsultation. Festive days: see isFestive.
 * The payment gateway is a billing service: its page here always answers unpaid, and only a
 * test's own call to markUserPackPaid makes a user pack paid.
 */
package backend;

import static backend.Http.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Collator;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs every request through one HttpServer context: Http parses the exchange, then sessionRules
 * and the matching handler run under the object's lock, so the in-memory maps change one request
 * at a time, also against the synchronized control calls. Its WordPress posts route and its
 * Redsys-style gateway page return only part of what those public services return, as noted where
 * they differ.
 */
public class Backend {

    /** The site's address that the manifest's links name: mailed links point there, as the real mails do. */
    static final String SITE = "https://www.health-portal.example";

    /** Fields of model.User the server stores and sends (the patient is nested under "patient"). */
    static final String[] USER_KEYS = {"name", "surname1", "surname2", "email", "telephone", "cif", "birthdate",
            "home_address", "home_zip", "generate_invoice", "invoice_address", "invoice_zip", "person_sex_id",
            "home_city_id", "invoice_city_id", "home_country_id", "invoice_country_id", "home_province_id"};
    /** Fields of model.Patient the server stores and sends. */
    static final String[] PATIENT_KEYS = {"person_weight", "person_height", "number_children", "place_of_birth",
            "profession", "have_private_safe", "medical_history", "medical_regular_medication", "medical_allergy",
            "medical_habit", "medical_vaccine_schedule", "medical_family_history", "medical_other_clinical_data",
            "civil_status_id", "person_race_id", "person_skin_phototype_id", "person_study_id",
            "person_sporting_habit_id", "smoke", "menarche", "menopause", "pregnacies", "abortions", "newborns"};
    /** Fields of model.Child: the user part and the patient part of a child. */
    static final String[] CHILD_USER_KEYS = {"name", "surname1", "surname2", "birthdate", "home_address", "home_zip",
            "person_sex_id", "home_city_id", "home_country_id", "home_province_id"};
    static final String[] CHILD_PATIENT_KEYS = {"person_weight", "person_height", "place_of_birth", "have_private_safe",
            "medical_history", "medical_regular_medication", "medical_allergy", "medical_habit",
            "medical_vaccine_schedule", "medical_family_history", "medical_other_clinical_data", "person_race_id",
            "person_skin_phototype_id", "person_study_id", "person_sporting_habit_id", "menarche"};
    static final String[] MEDICAL_KEYS = {"medical_allergy", "medical_family_history", "medical_habit",
            "medical_history", "medical_other_clinical_data", "medical_regular_medication", "medical_vaccine_schedule"};
    static final String[] PACK_KEYS = {"id", "state_id", "position", "name", "body", "price", "price_discount",
            "date_validate", "image"};

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int PAGE_SIZE = 10;
    static final int STANDARD = 1, PREMIUM = 2;

    /** Payment gateway stand-in: merchant data and the 24-byte key that signs its forms. */
    static final String MERCHANT_CODE = "100000001", TERMINAL = "1", SIGNATURE_VERSION = "HMAC_SHA256_V1";
    static final byte[] MERCHANT_KEY = "stand-in merchant key 24".getBytes(StandardCharsets.UTF_8);

    static final SecureRandom RANDOM = new SecureRandom();

    /** A signed-up person or a child of one. Children have no email or password. */
    static class Account {
        JsonObject user;                 // model.User fields, with "patient" nested
        String passwordHash;
        boolean verified, disabled;
        String verifyToken;
        Account parent;
        final List<Account> children = new ArrayList<>();
        int[] corporate;                 // corporate credit by type [_, standard, premium]; null = none
        final List<Integer> usedCodes = new ArrayList<>();

        int id() { return user.get("id").getAsInt(); }
        JsonObject patient() { return user.getAsJsonObject("patient"); }
        int patientId() { return patient().get("id").getAsInt(); }
        String email() { return str(user, "email"); }
    }

    static class Session {
        final Account account;
        boolean expired;
        Session(Account account) { this.account = account; }
    }

    static class Consultation {
        JsonObject data;                 // model.Consultation's own fields
        Account owner;                   // the signed-up user who asked it (for a child too)
        Integer medicoId;
        Integer parentId, followUpId;
        int cost;
        boolean corporate;               // charged to corporate credit rather than own
        final List<Integer> media = new ArrayList<>();
    }

    static class Media {
        int id;
        Account owner;
        String mime, name;
        byte[] bytes;
    }

    static class UserPack {
        int id;
        Account owner;
        JsonObject pack;
        boolean paid;
    }

    /** What registration and the forgotten-password form "mail": read with mails()/verificationMail(). */
    public static class Mail {
        public final String kind, email, token, link;
        public final int id;

        Mail(String kind, String email, int id, String token, String link) {
            this.kind = kind;
            this.email = email;
            this.id = id;
            this.token = token;
            this.link = link;
        }
    }

    private final JsonObject seed;
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Account> patients = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Integer, Consultation> consultations = new LinkedHashMap<>();
    private final Map<Integer, Media> media = new HashMap<>();
    private final Map<Integer, UserPack> userPacks = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<Mail> mails = new ArrayList<>();
    private int nextUserId = 1, nextPatientId = 1, nextConsultationId = 1, nextMediaId = 1, nextUserPackId = 1,
            nextUserCodeId = 1;
    private String minimumVersion = "1.0";
    private int minimumCompilation = 1;
    private int renewalRefusal = 403;
    private LocalDate today;
    private final Set<Integer> hiddenBanners = new HashSet<>();

    private HttpServer server;
    private ExecutorService executor;

    public Backend() {
        InputStream in = Backend.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json is not on the class path beside backend.Backend");
        }
        seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            seedAccount(e.getAsJsonObject(), str(e.getAsJsonObject(), "email"));
        }
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            images.put("/" + str(b, "pathImages") + str(b, "image"), Png.png(64, 16, Integer.parseInt(str(b, "color"), 16)));
        }
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject();
            int color = Integer.parseInt(str(p, "color"), 16);
            images.put("/wp-content/uploads/" + str(p, "slug") + ".png", Png.png(48, 32, color));
            images.put("/wp-content/uploads/" + str(p, "slug") + "-300x200.png", Png.png(30, 20, color));
            images.put("/wp-content/uploads/" + str(p, "slug") + "-150x150.png", Png.png(15, 15, color));
        }
    }

    private void seedAccount(JsonObject u, String email) {
        Account a = newAccount(u.getAsJsonObject("user").deepCopy(), u.getAsJsonObject("patient").deepCopy(), null);
        a.user.addProperty("email", email);
        a.passwordHash = hash(str(u, "password"));
        a.verified = u.get("verified").getAsBoolean();
        for (JsonElement c : u.getAsJsonArray("children")) {
            JsonObject child = c.getAsJsonObject();
            a.children.add(newAccount(child.getAsJsonObject("user").deepCopy(), child.getAsJsonObject("patient").deepCopy(), a));
        }
        for (JsonElement p : u.getAsJsonArray("paid_packs")) {
            newUserPack(a, findById(seed.getAsJsonArray("packs"), p.getAsInt())).paid = true;
        }
    }

    // ------------------------------------------------------------------ control calls (runs and tests)

    /** A new verified user under email, with the first seed user's password, profile, children and packs. */
    public synchronized void addUser(String email) {
        seedAccount(seed.getAsJsonArray("users").get(0).getAsJsonObject(), email);
    }

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port, for mydoctor.server and mydoctor.blog. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Expires every token the user holds: the API answers them with 401 from now on. */
    public synchronized void expireToken(String email) {
        for (Session s : sessions.values()) {
            if (s.account == account(email)) {
                s.expired = true;
            }
        }
    }

    /** The latest verification mail sent to that email (email, token, id and the link), or null. */
    public synchronized Mail verificationMail(String email) {
        Mail found = null;
        for (Mail m : mails) {
            if (m.kind.equals("verification") && m.email.equalsIgnoreCase(email)) {
                found = m;
            }
        }
        return found;
    }

    /** Every mail sent so far ("verification" and "password" kinds). */
    public synchronized List<Mail> mails() {
        return new ArrayList<>(mails);
    }

    /** The doctor's side: assigns a doctor (a seed medico id) to a consultation, state 2 (assigned). */
    public synchronized void assignDoctor(int consultationId, int medicoId) {
        Consultation c = consultation(consultationId);
        findById(seed.getAsJsonArray("medicos"), medicoId);
        c.medicoId = medicoId;
        c.data.addProperty("medico_id", medicoId);
        setState(c, 2, "fecha_en_proceso");
    }

    /**
     * The doctor's side: answers a consultation (assigning the speciality's first doctor when none
     * is assigned). A first consultation goes to state 4 (answered: rating and follow-up offered),
     * a follow-up to state 6 (answered, closed: rating, no further follow-up).
     */
    public synchronized void answerConsultation(int consultationId, String answer) {
        Consultation c = consultation(consultationId);
        if (c.medicoId == null) {
            assignDoctor(consultationId, doctorsOf(c.data.get("medical_speciality_id").getAsInt()).get(0)
                    .getAsJsonObject().get("id").getAsInt());
        }
        c.data.addProperty("answer", answer);
        c.data.addProperty("answer_visible", true);
        setState(c, c.parentId == null ? 4 : 6, "fecha_respondida");
    }

    /** The billing service's confirmation, which only a test may give: the user pack becomes paid. */
    public synchronized void markUserPackPaid(int userPackId) {
        UserPack up = userPacks.get(userPackId);
        if (up == null) {
            throw new IllegalArgumentException("no user pack " + userPackId);
        }
        up.paid = true;
    }

    /** The ids of the user packs a user has created (newest last), for markUserPackPaid. */
    public synchronized List<Integer> userPackIds(String email) {
        List<Integer> ids = new ArrayList<>();
        for (UserPack up : userPacks.values()) {
            if (up.owner == account(email)) {
                ids.add(up.id);
            }
        }
        return ids;
    }

    /** Raises (or lowers) the minimum version and compilation behind the 505 and 409 rules. */
    public synchronized void setMinimumVersion(String version, int compilation) {
        minimumVersion = version;
        minimumCompilation = compilation;
    }

    /** The status of a refused token renewal: 403 unless a test sets another (such as 401). */
    public synchronized void setRenewalRefusal(int status) {
        renewalRefusal = status;
    }

    /** A disabled user's valid token gets 406 (the app logs out). */
    public synchronized void setUserDisabled(String email, boolean disabled) {
        account(email).disabled = disabled;
    }

    /** Gives the user corporate credit (standard, premium); before this call a user has none. */
    public synchronized void setCorporateCredit(String email, int standard, int premium) {
        account(email).corporate = new int[]{0, standard, premium};
    }

    /** Takes a seed banner out of the banner answers (hidden) or puts it back. */
    public synchronized void setBannerHidden(int bannerId, boolean hidden) {
        if (hidden) {
            hiddenBanners.add(bannerId);
        } else {
            hiddenBanners.remove(bannerId);
        }
    }

    /** Fixes the date that the festive rule reads (null = the real date). */
    public synchronized void setToday(LocalDate date) {
        today = date;
    }

    public static void main(String[] args) throws Exception {
        Backend backend = new Backend();
        int port = backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port
                + " (seed user demo@mydoctor.example / Demo1234)");
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        Res res;
        try {
            Req q = Http.parse(exchange, server.getAddress().getPort());
            synchronized (this) {
                res = route(q);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = message(500, "Error del servidor: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", res.type);
        exchange.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(res.body);
        }
        exchange.close();
    }

    private boolean is(Req q, String method, String pathRegex) {
        if (!q.method.equals(method)) {
            return false;
        }
        Matcher m = Pattern.compile(pathRegex).matcher(q.path);
        if (!m.matches()) {
            return false;
        }
        q.groups = new String[m.groupCount() + 1];
        for (int i = 0; i <= m.groupCount(); i++) {
            q.groups[i] = m.group(i);
        }
        return true;
    }

    private Res route(Req q) throws Exception {
        if (q.path.startsWith("/api/")) {
            Res refused = sessionRules(q);
            if (refused != null) {
                return refused;
            }
        }
        // public user calls
        if (is(q, "PUT", "/api/public/user/login")) return login(q);
        if (is(q, "POST", "/api/public/user/register")) return register(q);
        if (is(q, "PUT", "/api/public/user/verification")) return verify(q);
        if (is(q, "POST", "/api/public/user/rememberpassword")) return rememberPassword(q);
        if (is(q, "PUT", "/api/public/user/loginSocial")) return loginSocial(q);
        if (is(q, "PUT", "/api/public/user/logintoken")) return loginToken(q);
        // signed-in calls
        if (is(q, "PUT", "/api/user/registercodeterminal")) return registerTerminal(q);
        if (is(q, "PUT", "/api/user/logout")) return logout(q);
        if (is(q, "GET", "/api/catalog/(\\w+)")) return catalogue(q);
        if (is(q, "GET", "/api/banner")) return banners(q);
        if (is(q, "GET", "/api/pack")) return packs(q);
        if (is(q, "GET", "/api/user/patient/show")) return userAnswer(200, q.account);
        if (is(q, "PUT", "/api/user/patient/update/(\\d+)")) return updatePatient(q);
        if (is(q, "PUT", "/api/user/patient/updateMinimum/(\\d+)")) return updateMinimum(q);
        if (is(q, "GET", "/api/user/patient/iscompleterequired/(\\d+)")) return isComplete(q);
        if (is(q, "GET", "/api/user/patient/medicos/(\\d+)")) return medicos(q);
        if (is(q, "GET", "/api/user/patient/children")) return children(q);
        if (is(q, "POST", "/api/user/patient/children/register")) return registerChild(q);
        if (is(q, "PUT", "/api/user/patient/children/update/(\\d+)")) return updateChild(q);
        if (is(q, "DELETE", "/api/user/patient/children/delete/(\\d+)")) return deleteChild(q);
        if (is(q, "GET", "/api/user/patient/consultation/show")) return listConsultations(q);
        if (is(q, "GET", "/api/user/patient/consultation/show/(\\d+)")) return showConsultation(q);
        if (is(q, "GET", "/api/user/patient/consultation/show/media/(\\d+)")) return showMedia(q);
        if (is(q, "POST", "/api/user/patient/consultation/isfestive")) return isFestive();
        if (is(q, "POST", "/api/user/patient/consultation/store")) return storeConsultation(q);
        if (is(q, "POST", "/api/user/patient/consultation/storesecond")) return storeSecond(q);
        if (is(q, "PUT", "/api/user/patient/consultation/rate")) return rate(q);
        if (is(q, "GET", "/api/user/patient/userpack/show")) return available(q.account, false);
        if (is(q, "GET", "/api/user/patient/corporate/show")) return available(q.account, true);
        if (is(q, "POST", "/api/user/patient/code/store")) return useCode(q);
        if (is(q, "POST", "/api/user/patient/userpack/store")) return buyPack(q);
        if (is(q, "POST", "/api/user/patient/userpack/redsysform")) return redsysForm(q);
        // blog, images and the payment gateway's pages
        if (is(q, "GET", "/wp-json/wp/v2/posts")) return posts(q);
        if (is(q, "POST", "/sis/realizarPago")) return gatewayPage(q);
        if (is(q, "GET", "/public/tpv/(okpack|kopack)")) return gatewayReturn(q);
        if (q.method.equals("GET") && images.containsKey(q.path)) return new Res(200, "image/png", images.get(q.path));
        // A WordPress post page shows the post's content; this page holds only the post's title,
        // for any single-segment path that matches a seeded slug.
        if (is(q, "GET", "/([\\w-]+)/?")) {
            JsonObject post = postBySlug(q.groups[1]);
            if (post != null) {
                return html(200, str(post, "title"), "<p>" + str(post, "title") + "</p>");
            }
        }
        return message(404, "No encontrado: " + q.method + " " + q.path);
    }

    /** The 505 / 409 / 401 / 406 rules (see the top of the file). */
    private Res sessionRules(Req q) {
        String version = q.header("version");
        if (version != null && compareVersions(version, minimumVersion) < 0) {
            return message(505, "Versión de la aplicación no soportada.");
        }
        String compilation = q.header("compilation");
        if (compilation != null && Integer.parseInt(compilation.trim()) < minimumCompilation) {
            return message(409, "Actualiza la aplicación.");
        }
        if (q.path.startsWith("/api/public/")) {
            return null;
        }
        String auth = q.header("Authorization");
        Session s = auth != null && auth.startsWith("Bearer ") ? sessions.get(auth.substring(7).trim()) : null;
        if (s == null || s.expired) {
            return message(401, "Unauthenticated.");
        }
        if (s.account.disabled) {
            return message(406, "Usuario desactivado.");
        }
        q.session = s;
        q.account = s.account;
        return null;
    }

    // ------------------------------------------------------------------ entry and session

    private Res login(Req q) {
        Account a = account(q.str("email"));
        if (a == null || a.passwordHash == null || !a.passwordHash.equals(hash(q.str("password")))) {
            return message(403, "El email o la contraseña no son correctos.");
        }
        if (!a.verified) {
            return message(403, "Tu cuenta no está verificada: revisa el email que te enviamos.");
        }
        if (a.disabled) {
            return message(403, "Usuario desactivado.");
        }
        return loginAnswer(a);
    }

    private Res loginAnswer(Account a) {
        String token = randomHex(20);
        sessions.put(token, new Session(a));
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.add("user", a.user.deepCopy());
        o.addProperty("message", "OK");
        return json(200, o);
    }

    private Res register(Req q) {
        Map<String, String> errors = new LinkedHashMap<>();
        String email = q.str("email");
        if (blank(q.str("name"))) errors.put("name", "El nombre es obligatorio.");
        if (blank(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.put("email", "El email no es válido.");
        } else if (account(email) != null) {
            errors.put("email", "El email ya está registrado.");
        }
        String password = q.str("password");
        if (password == null || password.length() < 8) {
            errors.put("password", "La contraseña debe tener al menos 8 caracteres.");
        } else if (!password.equals(q.str("password_confirmation"))) {
            errors.put("password", "Las contraseñas no coinciden.");
        }
        if (!"1".equals(q.str("accept_contract"))) errors.put("accept_contract", "Debes aceptar las condiciones.");
        if (!errors.isEmpty()) {
            return validation(errors);
        }
        JsonObject user = new JsonObject();
        for (String key : new String[]{"name", "surname1", "surname2", "telephone", "birthdate"}) {
            user.add(key, q.json.has(key) ? q.json.get(key) : JsonNull.INSTANCE);
        }
        user.addProperty("profile_id", 3);
        user.addProperty("state_id", 1);
        Account a = newAccount(user, new JsonObject(), null);
        a.user.addProperty("email", email);
        a.passwordHash = hash(password);
        a.verifyToken = randomHex(16);
        String link = SITE + "/user/verification?email=" + urlEncode(email) + "&token=" + a.verifyToken
                + "&id=" + a.id();
        mails.add(new Mail("verification", email, a.id(), a.verifyToken, link));
        JsonObject o = new JsonObject();
        o.addProperty("message", "Te hemos enviado un email para verificar tu cuenta.");
        o.add("user", a.user.deepCopy());
        return json(200, o);
    }

    private Res verify(Req q) {
        Account a = q.integer("id") == null ? null : accounts.get(q.integer("id"));
        if (a == null || a.verifyToken == null || !a.verifyToken.equals(q.str("token"))
                || !a.email().equalsIgnoreCase(String.valueOf(q.str("email")))) {
            return message(403, "El enlace de verificación no es válido.");
        }
        a.verified = true;
        return userAnswer(200, a);
    }

    private Res rememberPassword(Req q) {
        Account a = account(q.str("email"));
        if (a == null) {
            return message(403, "No existe ningún usuario con ese email.");
        }
        String token = randomHex(16);
        mails.add(new Mail("password", a.email(), a.id(), token, SITE + "/password/reset/" + token));
        return message(200, "Te hemos enviado un email para cambiar la contraseña.");
    }

    /**
     * Social sign-in accepts the tokens the sign-in stand-ins issue: "fb-..." for provider
     * "facebook", "google-..." for "google"; others get 403. A token ending in ":<email>" signs in
     * as that email; any other stands for "<provider>-<hash of the token>@social.example". A first
     * sign-in creates a verified user.
     */
    private Res loginSocial(Req q) {
        String provider = q.str("provider"), token = q.str("token");
        if (token == null || !("facebook".equals(provider) && token.startsWith("fb-")
                || "google".equals(provider) && token.startsWith("google-"))) {
            return message(403, "No se ha podido iniciar sesión con la red social.");
        }
        String email = token.substring(token.lastIndexOf(':') + 1);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            email = provider + "-" + hash(token).substring(0, 12) + "@social.example";
        }
        Account a = account(email);
        if (a == null) {
            JsonObject user = new JsonObject();
            user.addProperty("name", email.substring(0, email.indexOf('@')));
            user.addProperty("profile_id", 3);
            user.addProperty("state_id", 1);
            a = newAccount(user, new JsonObject(), null);
            a.user.addProperty("email", email);
            a.verified = true;
        }
        if (a.disabled) {
            return message(403, "Usuario desactivado.");
        }
        return loginAnswer(a);
    }

    /** Renewal with the refresh (remember) token: 403 (or setRenewalRefusal's status) when it does not match. */
    private Res loginToken(Req q) {
        Account a = q.integer("user_id") == null ? null : accounts.get(q.integer("user_id"));
        if (a == null || a.parent != null || !a.email().equalsIgnoreCase(String.valueOf(q.str("email")))
                || !str(a.user, "remember_token").equals(q.str("remember_token")) || a.disabled) {
            return message(renewalRefusal, "La sesión ha caducado.");
        }
        return loginAnswer(a);
    }

    private Res registerTerminal(Req q) {
        q.account.user.addProperty("code_terminal_app", q.str("code_terminal_app"));
        return userAnswer(200, q.account);
    }

    private Res logout(Req q) {
        sessions.values().remove(q.session);
        return message(200, "Sesión cerrada.");
    }

    // ------------------------------------------------------------------ catalogues, banners, packs, blog

    /**
     * GET /api/catalog/{name}: filter_<field>=value and orderby_<field>=ASC|DESC. In the city
     * catalogue a filter whose value is null filters nothing.
     */
    private Res catalogue(Req q) {
        JsonObject cat = seed.getAsJsonObject("catalogues").getAsJsonObject(q.groups[1]);
        if (cat == null) {
            return message(404, "Catálogo desconocido: " + q.groups[1]);
        }
        Map<String, String> query = new HashMap<>(q.query);
        if (q.groups[1].equals("city")) {
            query.values().removeIf("null"::equals);
        }
        List<JsonObject> items = filterAndOrder(cat.getAsJsonArray("items"), query);
        JsonObject o = new JsonObject();
        o.add(str(cat, "key"), toArray(items));
        o.addProperty("message", "OK");
        return json(200, o);
    }

    private List<JsonObject> filterAndOrder(JsonArray all, Map<String, String> query) {
        List<JsonObject> items = new ArrayList<>();
        outer:
        for (JsonElement e : all) {
            for (Map.Entry<String, String> f : query.entrySet()) {
                if (f.getKey().startsWith("filter_")
                        && !f.getValue().equals(str(e.getAsJsonObject(), f.getKey().substring(7)))) {
                    continue outer;
                }
            }
            items.add(e.getAsJsonObject().deepCopy());
        }
        for (Map.Entry<String, String> o : query.entrySet()) {
            if (o.getKey().startsWith("orderby_")) {
                final String field = o.getKey().substring(8);
                final Collator collator = Collator.getInstance(new Locale("es", "ES"));
                Comparator<JsonObject> order = (a, b) -> a.get(field).getAsJsonPrimitive().isNumber()
                        ? Double.compare(a.get(field).getAsDouble(), b.get(field).getAsDouble())
                        : collator.compare(str(a, field), str(b, field));
                Collections.sort(items, "DESC".equalsIgnoreCase(o.getValue()) ? order.reversed() : order);
            }
        }
        return items;
    }

    private Res banners(Req q) {
        List<JsonObject> items = filterAndOrder(seed.getAsJsonArray("banners"), q.query);
        JsonArray list = new JsonArray();
        for (JsonObject b : items) {
            if (hiddenBanners.contains(b.get("id").getAsInt())) {
                continue;
            }
            list.add(pick(b, "id", "banner_type_id", "pathImages", "image", "time", "link"));
        }
        JsonObject o = new JsonObject();
        o.add("banners", list);
        o.addProperty("message", "OK");
        return json(200, o);
    }

    private Res packs(Req q) {
        JsonArray list = new JsonArray();
        for (JsonObject p : filterAndOrder(seed.getAsJsonArray("packs"), q.query)) {
            list.add(pick(p, PACK_KEYS));
        }
        JsonObject o = new JsonObject();
        o.add("packconsultations", list);
        o.addProperty("message", "OK");
        return json(200, o);
    }

    /** WordPress's GET /wp-json/wp/v2/posts: newest first, per_page, categories, _embed. */
    private Res posts(Req q) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject();
            // WordPress takes a comma-separated list of category ids in this parameter; this stub
            // reads one integer, so a list such as 3,5 fails Integer.valueOf and the request gets
            // 500.
            if (q.query.containsKey("categories")
                    && !p.getAsJsonArray("categories").contains(new JsonPrimitive(Integer.valueOf(q.query.get("categories"))))) {
                continue;
            }
            posts.add(p);
        }
        // WordPress also honours page, offset, search, order and orderby, and sends the X-WP-Total
        // and X-WP-TotalPages headers. This stub reads no query key but categories, per_page and
        // _embed and sends neither header, so it always returns the first posts, newest first.
        posts.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        // WordPress rejects a per_page below 1 or above 100 with a 400 error; this stub takes any
        // value. For example, per_page=500 returns every seeded post, 0 returns an empty list, and
        // -1 makes subList throw, which handle answers with 500.
        int perPage = q.query.containsKey("per_page") ? Integer.parseInt(q.query.get("per_page")) : 10;
        JsonArray list = new JsonArray();
        for (JsonObject p : posts.subList(0, Math.min(perPage, posts.size()))) {
            String slug = str(p, "slug"), uploads = q.base + "/wp-content/uploads/";
            // A WordPress post also carries content, excerpt, author, status, modified and more.
            // This stub builds only id, date, slug, link, title.rendered, categories and
            // featured_media, so a reader of any other field finds it missing.
            JsonObject post = new JsonObject();
            post.add("id", p.get("id"));
            post.add("date", p.get("date"));
            post.addProperty("slug", slug);
            post.addProperty("link", q.base + "/" + slug + "/");
            JsonObject title = new JsonObject();
            title.addProperty("rendered", str(p, "title"));
            post.add("title", title);
            post.add("categories", p.get("categories"));
            post.addProperty("featured_media", p.get("id").getAsInt() + 1000);
            // With _embed, WordPress also embeds the author and the post's terms (wp:term); this
            // stub embeds only wp:featuredmedia.
            if (q.query.containsKey("_embed")) {
                JsonObject sizes = new JsonObject();
                // WordPress reports each size's real pixel dimensions. These widths and heights
                // are fixed values, while the PNGs the constructor stored under the same three
                // URLs are 15x15, 30x20 and 48x32.
                sizes.add("thumbnail", size(uploads + slug + "-150x150.png", 150, 150));
                sizes.add("medium", size(uploads + slug + "-300x200.png", 300, 200));
                sizes.add("full", size(uploads + slug + ".png", 1200, 800));
                JsonObject details = new JsonObject();
                details.addProperty("file", slug + ".png");
                details.add("sizes", sizes);
                JsonObject featured = new JsonObject();
                featured.addProperty("id", p.get("id").getAsInt() + 1000);
                featured.addProperty("source_url", uploads + slug + ".png");
                featured.add("media_details", details);
                JsonArray media = new JsonArray();
                media.add(featured);
                JsonObject embedded = new JsonObject();
                embedded.add("wp:featuredmedia", media);
                post.add("_embedded", embedded);
            }
            list.add(post);
        }
        return json(200, list);
    }

    private static JsonObject size(String url, int width, int height) {
        JsonObject o = new JsonObject();
        o.addProperty("source_url", url);
        o.addProperty("width", width);
        o.addProperty("height", height);
        o.addProperty("mime_type", "image/png");
        return o;
    }

    private JsonObject postBySlug(String slug) {
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            if (slug.equals(str(e.getAsJsonObject(), "slug"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ profile

    private Res updatePatient(Req q) {
        Account a = q.account;
        if (Integer.parseInt(q.groups[1]) != a.patientId()) {
            return message(403, "Ese paciente no es el tuyo.");
        }
        String email = q.str("email");
        if (email != null && account(email) != null && account(email) != a) {
            Map<String, String> errors = new LinkedHashMap<>();
            errors.put("email", "El email ya está registrado.");
            return validation(errors);
        }
        copy(q.json, a.user, USER_KEYS);
        copy(q.json, a.patient(), PATIENT_KEYS);
        return userAnswer(200, a);
    }

    private Res updateMinimum(Req q) {
        Account a = q.account;
        if (Integer.parseInt(q.groups[1]) != a.patientId()) {
            return message(403, "Ese paciente no es el tuyo.");
        }
        copy(q.json, a.user, "birthdate", "person_sex_id");
        copy(q.json, a.patient(), "medical_allergy", "medical_history", "medical_regular_medication");
        return userAnswer(200, a);
    }

    /**
     * is_complete: 1 when every field the profile form requires is stored (names, email, birth
     * date, sex, civil status, place of birth, profession, height, weight, race, skin, sport,
     * studies, allergy), else 0.
     * is_complete_minimum: 1 when the minimum for a consultation is stored (birth date, sex,
     * allergy); 0 when it is not but the profile's first step was filled (place of birth and civil
     * status), so the short form will do; -1 otherwise (the whole profile is asked for).
     */
    private Res isComplete(Req q) {
        Account a = family(q.account, Integer.parseInt(q.groups[1]));
        if (a == null) {
            return message(403, "Ese paciente no es el tuyo.");
        }
        JsonObject u = a.user, p = a.patient();
        boolean minimum = !blank(str(u, "birthdate")) && !blank(str(u, "person_sex_id")) && !blank(str(p, "medical_allergy"));
        boolean firstStep = !blank(str(p, "place_of_birth")) && !blank(str(p, "civil_status_id"));
        boolean full = minimum && firstStep && !blank(str(u, "name")) && !blank(str(u, "surname1"))
                && !blank(str(u, "email")) && !blank(str(p, "profession")) && positive(p, "person_height")
                && positive(p, "person_weight") && !blank(str(p, "person_race_id"))
                && !blank(str(p, "person_skin_phototype_id")) && !blank(str(p, "person_sporting_habit_id"))
                && !blank(str(p, "person_study_id"));
        JsonObject o = new JsonObject();
        o.addProperty("is_complete", full ? 1 : 0);
        o.addProperty("is_complete_minimum", minimum ? 1 : firstStep ? 0 : -1);
        return json(200, o);
    }

    private Res medicos(Req q) {
        JsonArray list = new JsonArray();
        for (JsonElement m : doctorsOf(Integer.parseInt(q.groups[1]))) {
            JsonObject medico = m.getAsJsonObject().deepCopy();
            medico.remove("speciality_ids");
            list.add(medico);
        }
        JsonObject o = new JsonObject();
        o.add("medicos", list);
        return json(200, o);
    }

    private JsonArray doctorsOf(int specialityId) {
        JsonArray list = new JsonArray();
        for (JsonElement m : seed.getAsJsonArray("medicos")) {
            if (m.getAsJsonObject().getAsJsonArray("speciality_ids").contains(new JsonPrimitive(specialityId))) {
                list.add(m);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ children

    private Res children(Req q) {
        JsonArray list = new JsonArray();
        for (Account c : q.account.children) {
            list.add(c.user.deepCopy());
        }
        return json(200, list);
    }

    private Res registerChild(Req q) {
        if (blank(q.str("name")) || blank(q.str("birthdate"))) {
            Map<String, String> errors = new LinkedHashMap<>();
            errors.put(blank(q.str("name")) ? "name" : "birthdate", "Faltan datos obligatorios del hijo.");
            return validation(errors);
        }
        Account a = q.account;
        JsonObject user = new JsonObject(), patient = new JsonObject();
        copy(q.json, user, CHILD_USER_KEYS);
        copy(q.json, patient, CHILD_PATIENT_KEYS);
        user.addProperty("profile_id", 3);
        user.addProperty("state_id", 1);
        Account child = newAccount(user, patient, a);
        a.children.add(child);
        int stated = a.patient().get("number_children").getAsInt();
        a.patient().addProperty("number_children", Math.max(stated, a.children.size()));
        return userAnswer(200, child);
    }

    private Res updateChild(Req q) {
        Account child = childOf(q.account, Integer.parseInt(q.groups[1]));
        if (child == null) {
            return message(403, "Ese hijo no es tuyo.");
        }
        copy(q.json, child.user, CHILD_USER_KEYS);
        copy(q.json, child.patient(), CHILD_PATIENT_KEYS);
        return userAnswer(200, child);
    }

    private Res deleteChild(Req q) {
        Account child = childOf(q.account, Integer.parseInt(q.groups[1]));
        if (child == null) {
            return message(403, "Ese hijo no es tuyo.");
        }
        q.account.children.remove(child);
        return message(200, "Hijo eliminado.");
    }

    // ------------------------------------------------------------------ consultations

    private Res listConsultations(Req q) {
        List<Consultation> mine = new ArrayList<>();
        for (Consultation c : consultations.values()) {
            if (c.owner == q.account) {
                mine.add(c);
            }
        }
        mine.sort((a, b) -> {
            int byDate = str(b.data, "updated_at").compareTo(str(a.data, "updated_at"));
            return byDate != 0 ? byDate : b.data.get("id").getAsInt() - a.data.get("id").getAsInt();
        });
        if ("ASC".equalsIgnoreCase(q.query.get("orderby_updated_at"))) {
            Collections.reverse(mine);
        }
        int page = q.query.containsKey("page") ? Math.max(1, Integer.parseInt(q.query.get("page"))) : 1;
        int from = Math.min((page - 1) * PAGE_SIZE, mine.size()), to = Math.min(from + PAGE_SIZE, mine.size());
        JsonArray list = new JsonArray();
        for (Consultation c : mine.subList(from, to)) {
            list.add(render(c));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total", mine.size());
        pagination.addProperty("count", to - from);
        pagination.addProperty("per_page", PAGE_SIZE);
        pagination.addProperty("current_page", page);
        pagination.addProperty("total_pages", Math.max(1, (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        JsonObject o = new JsonObject();
        o.add("consultations", list);
        o.add("pagination", pagination);
        o.addProperty("message", "OK");
        return json(200, o);
    }

    private Res showConsultation(Req q) {
        Consultation c = consultations.get(Integer.parseInt(q.groups[1]));
        if (c == null || c.owner != q.account) {
            return message(550, "No puedes ver esta consulta.");
        }
        return json(200, render(c));
    }

    private Res showMedia(Req q) {
        Media m = media.get(Integer.parseInt(q.groups[1]));
        if (m == null || m.owner != q.account) {
            return message(550, "No puedes ver este archivo.");
        }
        return new Res(200, m.mime, m.bytes);
    }

    /** Festive: Sundays and Spain's national holidays; a consultation then costs 2 instead of 1. */
    private boolean festive() {
        LocalDate d = today != null ? today : LocalDate.now();
        String md = String.format("%02d-%02d", d.getMonthValue(), d.getDayOfMonth());
        return d.getDayOfWeek() == DayOfWeek.SUNDAY
                || Arrays.asList("01-01", "01-06", "05-01", "08-15", "10-12", "11-01", "12-06", "12-08", "12-25").contains(md);
    }

    private Res isFestive() {
        JsonObject o = new JsonObject();
        o.addProperty("es_festivo", festive() ? 1 : 0);
        o.addProperty("cuantocuestaconsulta", festive() ? 2 : 1);
        return json(200, o);
    }

    /**
     * A consultation costs 1 of its type (2 on festive days, by the server's own rule). With
     * corporate credit the cost comes from it; when it does not cover the cost, 551 asks for
     * creditospaciente=1 to take it from the user's own consultations (when those cover it). Own
     * consultations (paid packs and redeemed codes minus the spent ones) that do not cover it give
     * 550 with the cheapest pack of that type.
     */
    private Res storeConsultation(Req q) {
        Account a = q.account;
        Integer patientId = q.integer("patient_id"), type = q.integer("consultation_type_id");
        Integer specialityId = q.integer("medical_speciality_id");
        Account patient = patientId == null ? null : family(a, patientId);
        if (patient == null) {
            return message(403, "Ese paciente no es el tuyo.");
        }
        Map<String, String> errors = new LinkedHashMap<>();
        if (type == null || (type != STANDARD && type != PREMIUM)) errors.put("consultation_type_id", "Tipo de consulta no válido.");
        if (specialityId == null || findOrNull(catalogueItems("speciality"), specialityId) == null) errors.put("medical_speciality_id", "Elige una especialidad.");
        if (blank(q.str("question"))) errors.put("question", "Escribe el motivo de la consulta.");
        if (!errors.isEmpty()) {
            return validation(errors);
        }
        int cost = festive() ? 2 : 1;
        boolean corporate = false;
        if (a.corporate != null && available(a, true, type) >= cost) {
            corporate = true;
        } else if (available(a, false, type) < cost) {
            JsonObject o = new JsonObject();
            o.add("pack", cheapestPack(type));
            o.addProperty("message", "No te quedan consultas de este tipo.");
            return json(550, o);
        } else if (a.corporate != null && !"1".equals(q.str("creditospaciente"))) {
            return message(551, "Tu empresa no tiene saldo: ¿usar tus consultas?");
        }
        Consultation c = newConsultation(a, patient, type, specialityId, q);
        c.cost = cost;
        c.corporate = corporate;
        JsonObject o = new JsonObject();
        o.add("consultation", render(c));
        o.addProperty("message", "Consulta creada.");
        return json(200, o);
    }

    /**
     * The follow-up of an answered consultation (state 4), once; it goes to the same doctor and
     * closes its parent (state 6).
     */
    private Res storeSecond(Req q) {
        Integer parentId = q.integer("parent_consultation_id");
        Consultation parent = parentId == null ? null : consultations.get(parentId);
        if (parent == null || parent.owner != q.account) {
            return message(550, "No puedes ver esta consulta.");
        }
        if (parent.data.get("consultation_state_patient_id").getAsInt() != 4 || parent.followUpId != null) {
            return message(403, "Esta consulta no admite más preguntas.");
        }
        if (blank(q.str("question"))) {
            Map<String, String> errors = new LinkedHashMap<>();
            errors.put("question", "Escribe el motivo de la consulta.");
            return validation(errors);
        }
        Consultation c = newConsultation(q.account, patients.get(parent.data.get("patient_id").getAsInt()),
                parent.data.get("consultation_type_id").getAsInt(), parent.data.get("medical_speciality_id").getAsInt(), q);
        c.parentId = parent.data.get("id").getAsInt();
        c.data.addProperty("consultation_relation_id", c.parentId);
        parent.followUpId = c.data.get("id").getAsInt();
        parent.data.addProperty("consultation_state_id", 6);
        parent.data.addProperty("consultation_state_patient_id", 6);
        assignDoctor(c.data.get("id").getAsInt(), parent.medicoId);
        JsonObject o = new JsonObject();
        o.add("consultation", render(c));
        o.addProperty("message", "Consulta creada.");
        return json(200, o);
    }

    private Consultation newConsultation(Account owner, Account patient, int type, int specialityId, Req q) {
        String now = LocalDateTime.now().format(STAMP);
        Consultation c = new Consultation();
        c.owner = owner;
        c.data = new JsonObject();
        c.data.addProperty("id", nextConsultationId++);
        c.data.addProperty("patient_id", patient.patientId());
        c.data.addProperty("patient_create_id", owner.patientId());
        c.data.addProperty("consultation_type_id", type);
        c.data.addProperty("medical_speciality_id", specialityId);
        c.data.addProperty("question", q.str("question"));
        c.data.addProperty("commentary", q.str("commentary"));
        c.data.addProperty("answer_visible", false);
        c.data.addProperty("is_notified", false);
        c.data.addProperty("number_alarm_send", 0);
        c.data.addProperty("solicit_private_consultation", false);
        c.data.addProperty("created_at", now);
        c.data.addProperty("deadline_answer", LocalDateTime.now().plusHours(type == PREMIUM ? 24 : 72).format(STAMP));
        copy(patient.patient(), c.data, MEDICAL_KEYS);
        setState(c, 1, "fecha_pendiente");
        for (Part part : q.files) {
            if (part.name.equals("media") || part.name.equals("media2") || part.name.equals("media3")) {
                Media m = new Media();
                m.id = nextMediaId++;
                m.owner = owner;
                m.mime = part.mime;
                m.name = part.filename;
                m.bytes = part.bytes;
                media.put(m.id, m);
                c.media.add(m.id);
            }
        }
        consultations.put(c.data.get("id").getAsInt(), c);
        return c;
    }

    /**
     * States as the app's icons read them: 1 pending, 2 assigned, 4 answered, 6 answered, closed (a
     * parent whose follow-up is stored, or an answered follow-up): no further follow-up.
     */
    private void setState(Consultation c, int state, String dateField) {
        String now = LocalDateTime.now().format(STAMP);
        c.data.addProperty("consultation_state_id", state);
        c.data.addProperty("consultation_state_patient_id", state);
        c.data.addProperty(dateField, now);
        c.data.addProperty("updated_at", now);
    }

    private Res rate(Req q) {
        Integer id = q.integer("consultation_id"), score = q.integer("score");
        Consultation c = id == null ? null : consultations.get(id);
        if (c == null || c.owner != q.account) {
            return message(550, "No puedes ver esta consulta.");
        }
        int state = c.data.get("consultation_state_patient_id").getAsInt();
        if ((state != 4 && state != 6) || c.data.has("score") || score == null || score < 1 || score > 5) {
            return message(403, "Esta consulta no se puede valorar.");
        }
        c.data.addProperty("score", score);
        c.data.addProperty("solicit_private_consultation", "1".equals(q.str("solicit_private_consultation")));
        JsonObject o = new JsonObject();
        o.add("consultation", render(c));
        o.addProperty("message", "Consulta valorada.");
        return json(200, o);
    }

    /** model.Consultation with its speciality, patient (and user_consultation), medico, media and parent. */
    private JsonObject render(Consultation c) {
        JsonObject o = c.data.deepCopy();
        o.add("speciality", findOrNull(catalogueItems("speciality"), c.data.get("medical_speciality_id").getAsInt()));
        Account p = patients.get(c.data.get("patient_id").getAsInt());
        JsonObject patient = p.patient().deepCopy();
        patient.add("user_consultation", pick(p.user, "id", "name", "surname1", "surname2", "birthdate", "person_sex_id"));
        o.add("patient", patient);
        if (c.medicoId != null) {
            JsonObject m = findById(seed.getAsJsonArray("medicos"), c.medicoId);
            JsonObject medico = pick(m, "id", "user_id", "membership_number", "medico_category_id",
                    "have_private_consultation", "contact_information");
            medico.addProperty("name", str(m, "name") + " " + str(m, "surname1") + " " + str(m, "surname2"));
            List<String> names = new ArrayList<>();
            for (JsonElement s : m.getAsJsonArray("speciality_ids")) {
                names.add(str(findById(catalogueItems("speciality"), s.getAsInt()), "name"));
            }
            medico.addProperty("medicoSpecialities", String.join(", ", names));
            o.add("medico", medico);
        }
        JsonArray list = new JsonArray();
        for (int id : c.media) {
            Media m = media.get(id);
            JsonObject item = new JsonObject();
            item.addProperty("id", m.id);
            item.addProperty("mime", m.mime);
            item.addProperty("size", String.valueOf(m.bytes.length));
            list.add(item);
        }
        o.add("media", list);
        if (c.parentId != null) {
            o.add("parent", render(consultations.get(c.parentId)));
        }
        return o;
    }

    // ------------------------------------------------------------------ packs, codes, payment

    /** Own: paid packs + redeemed codes - spent own; corporate: credit - spent corporate. */
    private int available(Account a, boolean corporate, int type) {
        int total = 0;
        if (corporate) {
            total = a.corporate == null ? 0 : a.corporate[type];
        } else {
            for (UserPack up : userPacks.values()) {
                if (up.owner == a && up.paid) {
                    total += up.pack.getAsJsonObject("consultations").get(String.valueOf(type)).getAsInt();
                }
            }
            for (int codeId : a.usedCodes) {
                for (JsonElement t : findById(seed.getAsJsonArray("codes"), codeId).getAsJsonArray("user_code_types")) {
                    if (t.getAsJsonObject().get("consultation_type_id").getAsInt() == type) {
                        total += t.getAsJsonObject().get("amount").getAsInt();
                    }
                }
            }
        }
        for (Consultation c : consultations.values()) {
            if (c.owner == a && c.corporate == corporate && c.data.get("consultation_type_id").getAsInt() == type) {
                total -= c.cost;
            }
        }
        return total;
    }

    /** availableConsults: index 0 standard, 1 premium; corporate is empty for a user without it. */
    private Res available(Account a, boolean corporate) {
        JsonArray list = new JsonArray();
        if (!corporate || a.corporate != null) {
            for (int type : new int[]{STANDARD, PREMIUM}) {
                JsonObject item = new JsonObject();
                item.addProperty("consultation_type_id", type);
                item.addProperty("available", available(a, corporate, type));
                list.add(item);
            }
        }
        JsonObject o = new JsonObject();
        o.add("availableConsults", list);
        return json(200, o);
    }

    private JsonObject cheapestPack(int type) {
        JsonObject best = null;
        for (JsonElement e : seed.getAsJsonArray("packs")) {
            JsonObject p = e.getAsJsonObject();
            if (p.getAsJsonObject("consultations").get(String.valueOf(type)).getAsInt() > 0
                    && (best == null || price(p).compareTo(price(best)) < 0)) {
                best = p;
            }
        }
        return best == null ? null : pick(best, PACK_KEYS);
    }

    private static BigDecimal price(JsonObject pack) {
        return new BigDecimal(blank(str(pack, "price_discount")) ? str(pack, "price") : str(pack, "price_discount"));
    }

    /** A seed code adds its amounts once per user; an unknown or already used code is refused (422). */
    private Res useCode(Req q) {
        Map<String, String> errors = new LinkedHashMap<>();
        JsonObject code = null;
        for (JsonElement e : seed.getAsJsonArray("codes")) {
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(String.valueOf(q.str("code")).trim())) {
                code = e.getAsJsonObject();
            }
        }
        if (code == null) {
            errors.put("code", "El código no es válido.");
        } else if (q.account.usedCodes.contains(code.get("id").getAsInt())) {
            errors.put("code", "Ya has usado este código.");
        }
        if (!errors.isEmpty()) {
            return validation(errors);
        }
        q.account.usedCodes.add(code.get("id").getAsInt());
        int userCodeId = nextUserCodeId++;
        JsonArray types = new JsonArray();
        int n = 1;
        for (JsonElement t : code.getAsJsonArray("user_code_types")) {
            JsonObject type = t.getAsJsonObject().deepCopy();
            type.addProperty("id", userCodeId * 10 + n++);
            type.addProperty("user_code_id", userCodeId);
            types.add(type);
        }
        JsonObject userCode = new JsonObject();
        userCode.addProperty("id", userCodeId);
        userCode.addProperty("patient_id", q.account.patientId());
        userCode.add("code_id", code.get("id"));
        userCode.add("userCodeTypes", types);
        JsonObject o = new JsonObject();
        o.add("user_code", userCode);
        return json(200, o);
    }

    private Res buyPack(Req q) {
        Integer packId = q.integer("pack_consultation_id");
        JsonObject pack = packId == null ? null : findOrNull(seed.getAsJsonArray("packs"), packId);
        if (pack == null) {
            Map<String, String> errors = new LinkedHashMap<>();
            errors.put("pack_consultation_id", "El pack no existe.");
            return validation(errors);
        }
        UserPack up = newUserPack(q.account, pack);
        JsonObject o = new JsonObject();
        o.add("user_pack_consultation", userPackJson(up));
        return json(200, o);
    }

    private JsonObject userPackJson(UserPack up) {
        JsonObject o = new JsonObject();
        o.addProperty("id", up.id);
        o.addProperty("patient_id", up.owner.patientId());
        o.add("pack_consultation_id", up.pack.get("id"));
        o.addProperty("price", price(up.pack).toPlainString());
        o.add("pack", pick(up.pack, PACK_KEYS));
        return o;
    }

    /** The Redsys-style form for an unpaid user pack: parameters in base64 JSON, HMAC-SHA256 signed. */
    private Res redsysForm(Req q) throws Exception {
        Integer id = q.integer("id");
        UserPack up = id == null ? null : userPacks.get(id);
        if (up == null || up.owner != q.account) {
            return message(403, "Esa compra no es tuya.");
        }
        if (up.paid) {
            return message(403, "Esta compra ya está pagada.");
        }
        String order = String.format("%010d", up.id);
        JsonObject p = new JsonObject();
        p.addProperty("DS_MERCHANT_AMOUNT", price(up.pack).movePointRight(2).setScale(0).toPlainString());
        p.addProperty("DS_MERCHANT_ORDER", order);
        p.addProperty("DS_MERCHANT_MERCHANTCODE", MERCHANT_CODE);
        p.addProperty("DS_MERCHANT_CURRENCY", "978");
        p.addProperty("DS_MERCHANT_TRANSACTIONTYPE", "0");
        p.addProperty("DS_MERCHANT_TERMINAL", TERMINAL);
        p.addProperty("DS_MERCHANT_PRODUCTDESCRIPTION", str(up.pack, "name"));
        // The gateway would notify this merchant URL; this stand-in never does (unpaid).
        p.addProperty("DS_MERCHANT_MERCHANTURL", q.base + "/public/tpv/notification");
        p.addProperty("DS_MERCHANT_URLOK", q.base + "/public/tpv/okpack?order=" + order);
        p.addProperty("DS_MERCHANT_URLKO", q.base + "/public/tpv/kopack?order=" + order);
        String params = Base64.getEncoder().encodeToString(GSON.toJson(p).getBytes(StandardCharsets.UTF_8));
        JsonObject o = new JsonObject();
        o.addProperty("Ds_MerchantParameters", params);
        o.addProperty("Ds_Signature", sign(order, params));
        o.addProperty("Ds_SignatureVersion", SIGNATURE_VERSION);
        o.addProperty("url", q.base + "/sis/realizarPago");
        return json(200, o);
    }

    /** Redsys signature: the order 3DES-encrypted with the merchant key is the HMAC-SHA256 key. */
    static String sign(String order, String params) throws Exception {
        Cipher des = Cipher.getInstance("DESede/CBC/NoPadding");
        // Redsys hands out merchant keys base64-encoded and decodes them to 24 bytes before this
        // 3DES step. Here MERCHANT_KEY is the raw UTF-8 bytes of a fixed text, so a signature from
        // this stub matches only a signer that uses those same bytes.
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MERCHANT_KEY, "DESede"), new IvParameterSpec(new byte[8]));
        byte[] o = order.getBytes(StandardCharsets.UTF_8);
        byte[] key = des.doFinal(Arrays.copyOf(o, (o.length + 7) / 8 * 8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(params.getBytes(StandardCharsets.UTF_8)));
    }

    /** The gateway's payment page: checks the form and answers unpaid (no card is ever charged here). */
    private Res gatewayPage(Req q) throws Exception {
        // After a payment the real gateway notifies DS_MERCHANT_MERCHANTURL and sends the browser
        // to DS_MERCHANT_URLOK or DS_MERCHANT_URLKO. This page redirects nowhere, so
        // /public/tpv/okpack and /public/tpv/kopack are reached only when a client requests them
        // itself.
        String params = q.str("Ds_MerchantParameters");
        if (params == null || !sign(orderOf(params), params).equals(q.str("Ds_Signature"))
                || !SIGNATURE_VERSION.equals(q.str("Ds_SignatureVersion"))) {
            return html(400, "Pasarela de pago", "<p>Formulario de pago no válido.</p>");
        }
        JsonObject p = new JsonParser().parse(new String(Base64.getDecoder().decode(params), StandardCharsets.UTF_8)).getAsJsonObject();
        UserPack up = userPacks.get(Integer.parseInt(str(p, "DS_MERCHANT_ORDER")));
        return html(200, "Pasarela de pago", "<p>Pedido " + str(p, "DS_MERCHANT_ORDER") + ": "
                + str(up.pack, "name") + ", " + price(up.pack).toPlainString() + " EUR.</p><p>Estado: "
                + (up.paid ? "pagado" : "no pagado") + ".</p>");
    }

    private static String orderOf(String params) {
        JsonObject p = new JsonParser().parse(new String(Base64.getDecoder().decode(params), StandardCharsets.UTF_8)).getAsJsonObject();
        return str(p, "DS_MERCHANT_ORDER");
    }

    private Res gatewayReturn(Req q) {
        String order = q.query.get("order");
        UserPack up = order == null ? null : userPacks.get(Integer.parseInt(order));
        if (up == null) {
            return html(404, "Pago", "<p>Pedido desconocido.</p>");
        }
        return html(200, "Pago", "<p>Pedido " + order + ": " + (up.paid ? "pagado" : "no pagado") + ".</p>");
    }

    // ------------------------------------------------------------------ store helpers

    private Account newAccount(JsonObject userFields, JsonObject patientFields, Account parent) {
        Account a = new Account();
        a.parent = parent;
        a.user = new JsonObject();
        a.user.addProperty("id", nextUserId++);
        for (Map.Entry<String, JsonElement> e : userFields.entrySet()) {
            a.user.add(e.getKey(), e.getValue());
        }
        a.user.addProperty("remember_token", parent == null ? randomHex(20) : null);
        if (!a.user.has("generate_invoice")) a.user.addProperty("generate_invoice", 0);
        if (!a.user.has("home_country_id")) a.user.addProperty("home_country_id", 1);
        if (!a.user.has("invoice_country_id")) a.user.addProperty("invoice_country_id", 1);
        JsonObject patient = new JsonObject();
        patient.addProperty("id", nextPatientId++);
        patient.addProperty("user_id", a.id());
        for (String count : new String[]{"number_children", "smoke", "have_private_safe", "menarche", "menopause",
                "pregnacies", "abortions", "newborns"}) {
            patient.addProperty(count, 0);
        }
        if (parent != null) {
            patient.addProperty("patient_father_id", parent.patientId());
        }
        for (Map.Entry<String, JsonElement> e : patientFields.entrySet()) {
            patient.add(e.getKey(), e.getValue());
        }
        a.user.add("patient", patient);
        accounts.put(a.id(), a);
        patients.put(a.patientId(), a);
        return a;
    }

    private UserPack newUserPack(Account owner, JsonObject pack) {
        UserPack up = new UserPack();
        up.id = nextUserPackId++;
        up.owner = owner;
        up.pack = pack;
        userPacks.put(up.id, up);
        return up;
    }

    /** The signed-up account with that email (children have none), or null. */
    private Account account(String email) {
        for (Account a : accounts.values()) {
            if (email != null && a.email() != null && a.email().equalsIgnoreCase(email.trim())) {
                return a;
            }
        }
        return null;
    }

    /** The user itself or one of its (current) children, by patient id. */
    private Account family(Account a, int patientId) {
        return a.patientId() == patientId ? a : childOf(a, patientId);
    }

    private Account childOf(Account a, int patientId) {
        for (Account c : a.children) {
            if (c.patientId() == patientId) {
                return c;
            }
        }
        return null;
    }

    private Consultation consultation(int id) {
        Consultation c = consultations.get(id);
        if (c == null) {
            throw new IllegalArgumentException("no consultation " + id);
        }
        return c;
    }

    private JsonArray catalogueItems(String name) {
        return seed.getAsJsonObject("catalogues").getAsJsonObject(name).getAsJsonArray("items");
    }

    private Res userAnswer(int status, Account a) {
        JsonObject o = new JsonObject();
        o.add("user", a.user.deepCopy());
        o.addProperty("message", "OK");
        return json(status, o);
    }

    // ------------------------------------------------------------------ small helpers

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static boolean positive(JsonObject o, String key) {
        return !blank(str(o, key)) && Double.parseDouble(str(o, key)) > 0;
    }

    static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key)) {
                to.add(key, from.get(key));
            }
        }
    }

    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            o.add(key, from.has(key) ? from.get(key) : JsonNull.INSTANCE);
        }
        return o;
    }

    static JsonObject findOrNull(JsonArray list, int id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject findById(JsonArray list, int id) {
        JsonObject o = findOrNull(list, id);
        if (o == null) {
            throw new IllegalArgumentException("no seed entry " + id);
        }
        return o;
    }

    static JsonArray toArray(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
