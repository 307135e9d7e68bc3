// Stand-in for the app's backend server, which can't be had here. It serves under /api/v0/ the calls
// the app's Volley and Retrofit clients make, keeps all state in memory and
// answers from it. SMS, the phone network and the card service are hosts it can't reach: registration
// codes are printed, inbound texts and calls come in through the public methods below (or the
// console in main) and return the push payload the app would receive, and card payments are refused.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import standin.backend.Model.*;

public class BackendServer
{
    static final String PREFIX = "/api/v0/";
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    static final int MAX_PERSONAS = 5;
    static final int QUICK_REPLY_SLOTS = 4;
    static final long VALIDATION_MS = 5 * 60 * 1000L;
    /** The system id the app's build sends with {@code plan?systemId=}. */
    static final String SYSTEM_ID = "flyp";
    static final String NUMBER_UNAVAILABLE = "PersonaNumberUnavailable";
    static final String[] DEFAULT_TEXTS = {
        "The person you are calling is not available. Please leave a message after the tone.",
        "I'm in a meeting. I'll call you back.", "I'm driving. I'll call you back.",
        "Can't talk right now. Please text me.", "I'll call you back in a few minutes." };

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService executor;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Validation> validations = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    /** The number pool: E.164 number to the id of the persona holding it, or "" while free. */
    private final TreeMap<String, String> pool = new TreeMap<>();
    private boolean stocking = true;
    private final Map<String, Persona> personas = new LinkedHashMap<>();
    private final Map<String, Contact> contacts = new LinkedHashMap<>();
    private final Map<String, TreeMap<Integer, Greeting>> greetings = new HashMap<>();
    private final Map<String, Comm> comms = new LinkedHashMap<>();
    private final Map<String, byte[]> mmsBlobs = new HashMap<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private final Map<String, ParkedCall> calls = new LinkedHashMap<>();
    private final List<CallAction> callActions = new ArrayList<>();
    private final List<PaymentMethod> paymentMethods = new ArrayList<>();
    private final List<Plan> plans = new ArrayList<>();
    private final List<Country> countries = new ArrayList<>();
    private final List<Map<String, String>> pushes = new ArrayList<>();
    private final List<Received> requests = new ArrayList<>();
    private final Map<String, String> prices = new LinkedHashMap<>();
    private String minVersion = "1.0.0", ipCountry = "US", currency = "USD", paymentKey;
    private long lastCommSecond;
    private int bridgeCounter = 1000;

    // ------------------------------------------------------------------ lifecycle

    /** Starts on 127.0.0.1 at {@code port} (0 picks a free port). */
    public static BackendServer start(int port)
    {
        BackendServer s = new BackendServer();
        try
        {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::handle);
        s.http.start();
        s.seed();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + PREFIX; }

    public void stop()
    {
        http.stop(0);
        executor.shutdownNow();
    }

    private void seed()
    {
        countries.add(new Country("United States", "US", "1"));
        countries.add(new Country("Canada", "CA", "1"));
        countries.add(new Country("Mexico", "MX", "52"));
        countries.add(new Country("Philippines", "PH", "63"));
        for (String ac : new String[] { "212", "310", "415", "512", "617" }) stock(ac);
        prices.put("monthly", "4.99");
        prices.put("yearly", "49.99");
        paymentKey = "pk_test_" + hex(12);
        media.put("flag-us.png", png(0x3C3B6E));
        media.put("logo.png", png(0x1E88E5));
        media.put("tos.txt", "Terms of service of the backend stand-in.".getBytes(StandardCharsets.UTF_8));
        plans.add(plan("pl-us-30", "United States, 30 days", "9.99", "30", "500", 1));
        plans.add(plan("pl-us-365", "United States, 1 year", "89.99", "365", "6000", 2));
    }

    private Plan plan(String id, String label, String amount, String days, String units, int weight)
    {
        Plan p = new Plan();
        p.systemPlanId = id; p.systemId = SYSTEM_ID; p.label = label; p.alpha2 = "US"; p.dial = "1";
        p.description = label + ": " + units + " minutes and " + units + " texts";
        p.shortDescription = label; p.amount = amount; p.currencyCode = currency;
        p.duration = days; p.durationUnit = "days"; p.minutes = units; p.sms = units; p.weight = weight;
        p.flagUrl = baseUrl() + "media/flag-us.png"; p.logoUrl = baseUrl() + "media/logo.png";
        p.tosUrl = baseUrl() + "media/tos.txt"; p.numberSelection = true;
        p.isSmsEnabled = p.isVoiceEnabled = p.isMmsEnabled = p.isAvailable = true;
        return p;
    }

    // ------------------------------------------------------------------ HTTP plumbing

    static class ApiError extends RuntimeException
    {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        ApiError(int status, String code) { super(code); this.status = status; this.code = code; }
    }

    static class Reply
    {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) { this.status = status; this.type = type; this.bytes = bytes; }
    }

    static class Part
    {
        String name, filename, type;
        byte[] data;
    }

    class Req
    {
        final String method, contentType;
        final com.sun.net.httpserver.Headers headers;
        final String[] segs;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        String[] args;
        User user;

        Req(HttpExchange ex, String rel, byte[] body)
        {
            method = ex.getRequestMethod().toUpperCase();
            headers = ex.getRequestHeaders();
            contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            segs = rel.isEmpty() ? new String[0] : rel.split("/");
            String q = ex.getRequestURI().getRawQuery();
            if (q != null)
                for (String kv : q.split("&"))
                {
                    int i = kv.indexOf('=');
                    String k = i < 0 ? kv : kv.substring(0, i);
                    query.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                              i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            this.body = body;
        }

        boolean is(String m, String pattern)
        {
            String[] p = pattern.split("/");
            if (!method.equals(m) || p.length != segs.length) return false;
            List<String> a = new ArrayList<>();
            for (int i = 0; i < p.length; i++)
            {
                if (p[i].equals("*")) a.add(segs[i]);
                else if (!p[i].equals(segs[i])) return false;
            }
            args = a.toArray(new String[0]);
            return true;
        }

        String arg(int i) { return args[i]; }

        JsonElement json()
        {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.isEmpty()) return new JsonObject();
            try
            {
                return JsonParser.parseString(s);
            }
            catch (JsonParseException e)
            {
                throw new ApiError(400, "MalformedJSON");
            }
        }

        JsonObject obj()
        {
            JsonElement e = json();
            if (!e.isJsonObject()) throw new ApiError(400, "MalformedJSON");
            return e.getAsJsonObject();
        }

        Long qLong(String k)
        {
            try
            {
                return query.containsKey(k) ? Long.valueOf(query.get(k)) : null;
            }
            catch (NumberFormatException e)
            {
                throw new ApiError(400, "InvalidValue");
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException
    {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> headers = new LinkedHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));
        Reply reply;
        synchronized (this)
        {
            String rel = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : null;
            requests.add(new Received(ex.getRequestMethod(), (rel != null ? rel : path) + (query != null ? "?" + query : ""),
                                      headers, new String(body, StandardCharsets.UTF_8)));
            try
            {
                if (rel == null) throw new ApiError(404, "NotFound");
                Object result = route(new Req(ex, rel.endsWith("/") ? rel.substring(0, rel.length() - 1) : rel, body));
                reply = result instanceof Reply ? (Reply) result : json(200, result);
            }
            catch (ApiError e)
            {
                reply = json(e.status, error(e.code));
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
                reply = json(500, error("ServerApplicationError"));
            }
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        if (reply.bytes.length > 0) ex.getResponseBody().write(reply.bytes);
        ex.close();
    }

    private Reply json(int status, Object body)
    {
        String s = body instanceof JsonElement ? body.toString() : gson.toJson(body);
        return new Reply(status, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject error(String code)
    {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        return o;
    }

    private static Reply text(String s)
    {
        return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ routes

    private Object route(Req r)
    {
        // Calls made before an account exists, and media the app loads without its own headers.
        if (r.is("GET", "version/minimum/supported")) return obj("version", minVersion);
        if (r.is("GET", "location/country/ip-address")) return country(ipCountry);
        if (r.is("GET", "countries/supported")) return Map.of("countries", countries);
        if (r.is("POST", "validate/request")) return validateRequest(r.obj());
        if (r.is("POST", "validate/complete")) return validateComplete(r.obj());
        if (r.is("GET", "plan"))
            return plans.stream().filter(p -> p.systemId.equals(r.query.get("systemId"))).collect(Collectors.toList());
        if (r.is("GET", "media/*")) return media(r.arg(0));

        r.user = authenticate(r);
        if (r.is("POST", "user/*")) return updateUser(r, self(r));
        if (r.is("POST", "user/*/device-token")) return deviceToken(r, self(r));
        if (r.is("GET", "user/*/available-products")) return products(self(r));
        if (r.is("GET", "user/*/resynch")) return obj("resynch", self(r).resynch);
        if (r.is("POST", "user/*/resynch")) { self(r).resynch = false; return obj("resynch", true); }
        if (r.is("GET", "user/*/persona"))
            return personasOf(self(r).id).stream().map(p -> personaJson(p, !isLight(r))).collect(toJsonArray());
        if (r.is("GET", "user/*/conversation")) return page(latestPerConversation(self(r).id, null), r);
        if (r.is("GET", "user/*/paymentMethod"))
            return paymentMethods.stream().filter(m -> m.userId.equals(self(r).id)).collect(Collectors.toList());
        if (r.is("GET", "purchase/available-phone-numbers")) return availableNumbers(r);
        if (r.is("POST", "purchase/validate")) return purchase(r, false);
        if (r.is("POST", "purchase/upgrade")) return purchase(r, true);
        if (r.is("POST", "persona")) return createPersona(r);
        if (r.is("GET", "persona/*")) return personaJson(owned(r, r.arg(0)), !isLight(r));
        if (r.is("POST", "persona/*")) return updatePersona(r, owned(r, r.arg(0)));
        if (r.is("POST", "persona/*/swap/check")) return swapCheck(owned(r, r.arg(0)));
        if (r.is("POST", "persona/*/swap")) return swap(r, owned(r, r.arg(0)));
        if (r.is("GET", "persona/*/conversation")) return page(latestPerConversation(r.user.id, owned(r, r.arg(0)).id), r);
        if (r.is("GET", "persona/*/contact/*/conversation"))
            return page(conversation(owned(r, r.arg(0)).id, contactOf(owned(r, r.arg(0)), r.arg(1)).id), r);
        if (r.is("POST", "persona/*/contact/*/conversation")) return addComm(r, owned(r, r.arg(0)));
        if (r.is("DELETE", "persona/*/contact/*/conversation")) return deleteConversation(owned(r, r.arg(0)), r.arg(1));
        if (r.is("POST", "persona/*/contact/groups")) return contactGroups(r, owned(r, r.arg(0)));
        if (r.is("GET", "persona/*/contact/*")) return contactOf(owned(r, r.arg(0)), r.arg(1));
        if (r.is("DELETE", "persona/*/contact")) return hideContacts(r, owned(r, r.arg(0)));
        if (r.is("POST", "persona/*/greeting/slot/*"))
            return r.contentType.startsWith("multipart/") ? uploadGreeting(r, owned(r, r.arg(0)))
                                                          : createGreeting(r, owned(r, r.arg(0)));
        if (r.is("DELETE", "persona/*/greeting/slot/*")) return deleteGreeting(owned(r, r.arg(0)), slot(r.arg(1)));
        if (r.is("POST", "mms/*")) return sendMms(r, ownedComm(r, r.arg(0)));
        if (r.is("GET", "mms/*")) return getMms(ownedComm(r, r.arg(0)));
        if (r.is("POST", "call-action/*")) return callAction(r);
        if (r.is("GET", "plan/*"))
            return plans.stream().filter(p -> p.systemPlanId.equals(r.arg(0))).findFirst()
                        .orElseThrow(() -> new ApiError(404, "PlanDoesNotExist"));
        if (r.is("GET", "payment/key")) return obj("key", paymentKey);
        if (r.is("POST", "payment/create")) return stripePurchase(r);
        if (r.is("POST", "payment/*")) return updatePaymentMethod(r);
        throw new ApiError(404, "NotFound");
    }

    private User authenticate(Req r)
    {
        String id = r.headers.getFirst("X-Flyp-User-ID"), token = r.headers.getFirst("X-Flyp-Auth-Token");
        if (id == null || token == null || id.isBlank() || token.isBlank()) throw new ApiError(401, "MissingHeader");
        User u = users.get(id);
        if (u == null || !token.equals(u.authToken)) throw new ApiError(401, "UserNotAuthenticated");
        return u;
    }

    private User self(Req r)
    {
        if (!r.arg(0).equals(r.user.id)) throw new ApiError(403, "UserNotAuthenticated");
        return r.user;
    }

    private Persona owned(Req r, String personaId)
    {
        Persona p = personas.get(personaId);
        if (p == null) throw new ApiError(404, "PersonaDoesNotExist");
        if (!p.userId.equals(r.user.id)) throw new ApiError(403, "error_persona_does_not_belong_auth_user");
        return p;
    }

    private Contact contactOf(Persona p, String contactId)
    {
        Contact c = contacts.get(contactId);
        if (c == null || !c.personaId.equals(p.id)) throw new ApiError(404, "ContactDoesNotExist");
        return c;
    }

    private Comm ownedComm(Req r, String commId)
    {
        Comm c = comms.get(commId);
        if (c == null) throw new ApiError(404, "CommunicationRecordDoesNotExist");
        owned(r, c.personaId);
        return c;
    }

    private static boolean isLight(Req r) { return "personas".equals(r.query.get("outputSelector")); }

    // ------------------------------------------------------------------ registration and user

    private Object validateRequest(JsonObject b)
    {
        String phone = require(b, "phoneNumber");
        if (!phone.matches("\\+[1-9]\\d{6,14}")) throw new ApiError(400, "InvalidValue");
        Validation v = new Validation();
        v.token = "vt-" + hex(16);
        v.phoneNumber = phone;
        v.pin = String.format("%04d", random.nextInt(10000));
        v.numberCountryCode = str(b, "numberCountryCode");
        v.ipCountryCode = str(b, "ipCountryCode");
        v.expiresAt = System.currentTimeMillis() + VALIDATION_MS;
        validations.put(v.token, v);
        lastCodes.put(phone, v.pin);
        System.out.println("[backend] SMS to " + phone + ": your registration code is " + v.pin);
        return obj("validationToken", v.token);
    }

    private Object validateComplete(JsonObject b)
    {
        Validation v = validations.get(require(b, "validationToken"));
        String code = require(b, "validationCode");
        String phone = str(b, "phoneNumber");
        if (v == null || (phone != null && !phone.equals(v.phoneNumber))) throw new ApiError(400, "ValidationTokenInvalid");
        if (System.currentTimeMillis() > v.expiresAt)
        {
            validations.remove(v.token);
            throw new ApiError(400, "ValidationRequestExpired");
        }
        if (!v.pin.equals(code)) throw new ApiError(400, "ValidationCodeInvalid");
        validations.remove(v.token);
        User u = registerUser(v.phoneNumber);
        u.platform = orElse(str(b, "platform"), "android");
        u.numberCountryCode = orElse(orElse(str(b, "numberCountryCode"), v.numberCountryCode), u.numberCountryCode);
        u.ipCountryCode = orElse(orElse(str(b, "ipCountryCode"), v.ipCountryCode), u.ipCountryCode);
        String token = str(b, "deviceToken");
        if (token != null && !token.isEmpty()) u.deviceToken = token;
        JsonObject reply = new JsonObject();
        reply.add("user", userJson(u));
        return reply;
    }

    /** Finds the user by phone number or creates one, and issues a fresh auth token. */
    private User registerUser(String phone)
    {
        User u = users.values().stream().filter(x -> x.phoneNumber.equals(phone)).findFirst().orElse(null);
        if (u == null)
        {
            u = new User();
            u.id = "us-" + hex(12);
            u.phoneNumber = phone;
            u.createdAt = now();
            u.numberCountryCode = u.ipCountryCode = "US";
            users.put(u.id, u);
        }
        u.authToken = "at-" + hex(16);
        return u;
    }

    private JsonObject userJson(User u)
    {
        JsonObject o = gson.toJsonTree(u).getAsJsonObject();
        o.add("personas", personasOf(u.id).stream().map(p -> personaJson(p, true)).collect(toJsonArray()));
        return o;
    }

    private Object updateUser(Req r, User u)
    {
        JsonObject b = r.obj();
        if (b.has("email")) u.email = str(b, "email");
        if (b.has("receiveEmail")) u.receiveEmail = bool(b, "receiveEmail");
        if (b.has("deviceToken")) u.deviceToken = str(b, "deviceToken");
        if (b.has("name")) u.name = str(b, "name");
        return userJson(u);
    }

    private Object deviceToken(Req r, User u)
    {
        u.deviceToken = require(r.obj(), "deviceToken");
        return obj("deviceToken", u.deviceToken);
    }

    /** A first number is sold as "persona", further ones as "addonpersona". */
    private List<Product> products(User u)
    {
        String kind = personasOf(u.id).isEmpty() ? "persona" : "addonpersona";
        List<Product> list = new ArrayList<>();
        prices.forEach((period, price) -> {
            Product p = new Product();
            p.SKU = kind + "." + period;
            p.price = price;
            p.currency = currency;
            list.add(p);
        });
        return list;
    }

    // ------------------------------------------------------------------ numbers and personas

    /** Adds five numbers for a NANP area code not stocked yet, unless the pool was emptied. */
    private void stock(String areaCode)
    {
        if (!stocking || areaCode == null || !areaCode.matches("[2-9]\\d\\d")) return;
        String prefix = "+1" + areaCode;
        if (pool.keySet().stream().anyMatch(n -> n.startsWith(prefix))) return;
        for (int i = 0; i < 5; i++) pool.put(prefix + "55501" + String.format("%02d", i), "");
    }

    private List<String> freeNumbers(String prefix)
    {
        return pool.entrySet().stream().filter(e -> e.getValue().isEmpty() && e.getKey().startsWith(prefix))
                   .map(Map.Entry::getKey).collect(Collectors.toList());
    }

    private Object availableNumbers(Req r)
    {
        Long limit = r.qLong("limit");
        int n = limit == null ? 5 : (int) Math.max(0, Math.min(limit, 50));
        String by = r.query.get("searchby");
        String prefix = "+1";
        if ("areacode".equals(by))
        {
            stock(r.query.get("searchval"));
            prefix += orElse(r.query.get("searchval"), "");
        }
        List<String> free = freeNumbers(prefix);
        free = free.subList(0, Math.min(n, free.size()));
        if (by == null) return free;
        return free.stream().map(x -> obj("phoneNumber", x)).collect(toJsonArray());
    }

    /** {@code number} if it is free ("" or null: the first free number); null when none is. */
    private String freeNumber(String number)
    {
        if (number == null || number.isEmpty())
            return freeNumbers("+").stream().findFirst().orElse(null);
        return "".equals(pool.get(number)) ? number : null;
    }

    private Persona newPersona(User u, String number, String name, String subscriptionId, String countryCode)
    {
        Persona p = new Persona();
        p.id = "pe-" + hex(12);
        p.userId = u.id;
        p.phoneNumber = number;
        p.name = name;
        p.service = "premium";
        p.subscriptionId = subscriptionId;
        p.status = "available";
        long nowMs = System.currentTimeMillis();
        p.createdAt = ts(nowMs);
        p.expiration = ts(nowMs + 365L * 24 * 3600 * 1000);
        p.maxSMS = p.maxMinutes = 10000;
        p.countryCode = orElse(countryCode, "US");
        p.colorIndex = String.valueOf(Math.min(personasOf(u.id).size() + 1, 6));
        pool.put(number, p.id);
        personas.put(p.id, p);
        TreeMap<Integer, Greeting> gs = new TreeMap<>();
        for (int s = 0; s <= QUICK_REPLY_SLOTS; s++) gs.put(s, defaultGreeting(p.id, s, null));
        greetings.put(p.id, gs);
        return p;
    }

    private Object createPersona(Req r)
    {
        JsonObject b = r.obj();
        if (personasOf(r.user.id).size() >= MAX_PERSONAS) throw new ApiError(400, "PersonaLimitReached");
        String number = freeNumber(str(b, "phoneNumber"));
        if (number == null) return text(NUMBER_UNAVAILABLE);
        Persona p = newPersona(r.user, number, orElse(str(b, "name"), "Number " + (personasOf(r.user.id).size() + 1)),
                               orElse(str(b, "subscriptionId"), "free"), str(b, "numberCountryCode"));
        p.service = orElse(str(b, "service"), p.service);
        p.planId = str(b, "planId");
        return personaJson(p, true);
    }

    /** Google Play receipts can't be verified with the store from here, so every purchase is refused. */
    private Object purchase(Req r, boolean upgrade)
    {
        JsonObject b = r.obj();
        if (!b.has("receipt") || !b.get("receipt").isJsonObject()) throw new ApiError(400, "MissingField");
        if (upgrade)
        {
            String number = require(b, "phoneNumber");
            personasOf(r.user.id).stream().filter(p -> p.phoneNumber.equals(number)).findFirst()
                                 .orElseThrow(() -> new ApiError(404, "PersonaDoesNotExist"));
        }
        else
        {
            if (personasOf(r.user.id).size() >= MAX_PERSONAS) throw new ApiError(400, "PersonaLimitReached");
            if (freeNumber(str(b, "phoneNumber")) == null) return text(NUMBER_UNAVAILABLE);
        }
        throw new ApiError(402, "ReceiptNotAuthenticated");
    }

    private Object updatePersona(Req r, Persona p)
    {
        JsonObject b = r.obj();
        String status = str(b, "status");
        if (status != null && !status.equals("available") && !status.equals("donotdisturb"))
            throw new ApiError(400, "InvalidValue");
        String name = str(b, "name");
        if (name != null && !name.isBlank()) p.name = name;
        if (status != null) p.status = status;
        JsonObject sel = b.has("outputSelector") && b.get("outputSelector").isJsonObject()
                         ? b.getAsJsonObject("outputSelector") : new JsonObject();
        return personaJson(p, sel.has("contacts") && bool(sel, "contacts"));
    }

    private Object swapCheck(Persona p)
    {
        if (isExpired(p)) throw new ApiError(400, "PersonaExpired");
        return obj("personaId", p.id);
    }

    /** Releases the old number to the pool, takes the new one, and clears the persona's contacts and comms. */
    private Object swap(Req r, Persona p)
    {
        if (isExpired(p)) throw new ApiError(400, "PersonaExpired");
        String number = require(r.obj(), "swapNumber");
        if (number.equals(p.phoneNumber) || freeNumber(number) == null) throw new ApiError(400, "persona_number_swap_failed");
        pool.put(p.phoneNumber, "");
        pool.put(number, p.id);
        p.phoneNumber = number;
        contacts.values().removeIf(c -> c.personaId.equals(p.id));
        comms.values().removeIf(c -> {
            if (!c.personaId.equals(p.id)) return false;
            mmsBlobs.remove(c.id);
            return true;
        });
        return personaJson(p, true);
    }

    private boolean isExpired(Persona p) { return ms(p.expiration) < System.currentTimeMillis(); }

    private List<Persona> personasOf(String userId)
    {
        return personas.values().stream().filter(p -> p.userId.equals(userId)).collect(Collectors.toList());
    }

    private JsonObject personaJson(Persona p, boolean full)
    {
        JsonObject o = gson.toJsonTree(p).getAsJsonObject();
        if (full)
        {
            o.add("contacts", gson.toJsonTree(contactsOf(p.id)));
            o.add("greetings", gson.toJsonTree(new ArrayList<>(greetings.get(p.id).values())));
        }
        return o;
    }

    // ------------------------------------------------------------------ conversations

    /** Comm timestamps only resolve seconds, so every write gets a later second than the one before. */
    private String nextCommTime()
    {
        lastCommSecond = Math.max(System.currentTimeMillis() / 1000, lastCommSecond + 1);
        return ts(lastCommSecond * 1000);
    }

    private Comm newComm(Persona p, Contact c, String type, String to, String from, String content, String status)
    {
        Comm m = new Comm();
        m.id = (type.contains("call") ? "ca-" : type.equals("voicemail") ? "vm-" : "tx-") + hex(12);
        m.personaId = p.id;
        m.contactId = c.id;
        m.type = type;
        m.to = to;
        m.from = from;
        m.content = content;
        m.length = content == null ? 0 : content.length();
        m.status = status;
        m.colorIndex = p.colorIndex;
        m.updatedAt = nextCommTime();
        m.createdAt = m.updatedAt;
        comms.put(m.id, m);
        return m;
    }

    private List<Comm> conversation(String personaId, String contactId)
    {
        return comms.values().stream().filter(c -> c.personaId.equals(personaId) && c.contactId.equals(contactId))
                    .collect(Collectors.toList());
    }

    /** The conversation list: the latest comm of each persona-contact pair, for a user or one persona. */
    private List<Comm> latestPerConversation(String userId, String personaId)
    {
        Map<String, Comm> latest = new LinkedHashMap<>();
        for (Comm c : comms.values())
        {
            Persona p = personas.get(c.personaId);
            if (p == null || !p.userId.equals(userId) || (personaId != null && !personaId.equals(p.id))) continue;
            latest.merge(c.personaId + "/" + c.contactId, c, (a, b) -> ms(b.updatedAt) >= ms(a.updatedAt) ? b : a);
        }
        return new ArrayList<>(latest.values());
    }

    /** Applies start (epoch ms of updatedAt), direction (newer|older) and limit; newest first. */
    private List<Comm> page(List<Comm> list, Req r)
    {
        Long start = r.qLong("start"), limit = r.qLong("limit");
        boolean older = "older".equals(r.query.get("direction"));
        Comparator<Comm> newestFirst = Comparator.comparingLong((Comm c) -> ms(c.updatedAt)).reversed();
        List<Comm> out = list.stream()
            .filter(c -> start == null || (older ? ms(c.updatedAt) < start : ms(c.updatedAt) > start))
            .sorted(start != null && !older ? newestFirst.reversed() : newestFirst)
            .limit(limit == null || limit <= 0 ? Long.MAX_VALUE : limit)
            .collect(Collectors.toList());
        out.sort(newestFirst);
        return out;
    }

    private Object addComm(Req r, Persona p)
    {
        Contact c = contactOf(p, r.arg(1));
        JsonObject b = r.obj();
        String type = require(b, "type");
        Comm m;
        if (type.equals("outbound text"))
        {
            String content = orElse(str(b, "content"), "");
            m = newComm(p, c, type, orElse(str(b, "to"), c.phoneNumber), orElse(str(b, "from"), p.phoneNumber), content, "sent");
            if (b.has("length")) m.length = b.get("length").getAsInt();
            p.outSMSActual++;
        }
        else if (type.equals("outbound mms"))
            m = newComm(p, c, type, orElse(str(b, "to"), c.phoneNumber), orElse(str(b, "from"), p.phoneNumber), "", "pending");
        else
            throw new ApiError(400, "InvalidValue");
        String created = str(b, "created_at");
        if (created != null && ms(created) > 0) m.createdAt = created;
        return m;
    }

    private Object deleteConversation(Persona p, String contactId)
    {
        Contact c = contactOf(p, contactId);
        List<Comm> gone = conversation(p.id, c.id);
        gone.forEach(m -> { comms.remove(m.id); mmsBlobs.remove(m.id); });
        JsonObject o = obj("contactId", c.id);
        o.addProperty("deleted", gone.size());
        return o;
    }

    private Object sendMms(Req r, Comm m)
    {
        Part file = multipart(r).get("file");
        if (file == null) throw new ApiError(400, "MissingField");
        mmsBlobs.put(m.id, file.data);
        if (!"sent".equals(m.status)) personas.get(m.personaId).outSMSActual++;
        m.status = "sent";
        m.updatedAt = nextCommTime();
        return m;
    }

    private Object getMms(Comm m)
    {
        byte[] blob = mmsBlobs.get(m.id);
        if (blob == null) throw new ApiError(404, "CommunicationRecordDoesNotExist");
        return new Reply(200, "message/rfc822", blob);
    }

    // ------------------------------------------------------------------ contacts

    private List<Contact> contactsOf(String personaId)
    {
        return contacts.values().stream().filter(c -> c.personaId.equals(personaId)).collect(Collectors.toList());
    }

    private Contact byNumber(String personaId, String number)
    {
        return contacts.values().stream().filter(c -> c.personaId.equals(personaId) && c.phoneNumber.equals(number))
                       .findFirst().orElse(null);
    }

    private Contact newContact(Persona p, String number, String name, boolean visible)
    {
        Contact c = new Contact();
        c.id = "co-" + hex(12);
        c.personaId = p.id;
        c.setNumber(number);
        c.name = name != null && !name.isBlank() ? name : format(number);
        c.visible = visible;
        c.phoneType = "mobile";
        c.bridgeNumber = "+1206555" + (bridgeCounter++);
        c.createdAt = now();
        contacts.put(c.id, c);
        return c;
    }

    /** Upserts each group: by id, else by number within the persona, else a new contact. */
    private Object contactGroups(Req r, Persona p)
    {
        JsonElement body = r.json();
        if (!body.isJsonArray()) throw new ApiError(400, "MalformedJSON");
        JsonArray out = new JsonArray();
        for (JsonElement g : body.getAsJsonArray())
        {
            if (!g.isJsonArray()) throw new ApiError(400, "MalformedJSON");
            List<JsonObject> entries = new ArrayList<>();
            List<Contact> found = new ArrayList<>();
            String groupId = null;
            for (JsonElement e : g.getAsJsonArray())
            {
                JsonObject o = e.getAsJsonObject();
                Contact c = contacts.get(orElse(str(o, "id"), ""));
                if (c != null && !c.personaId.equals(p.id)) c = null;
                String number = str(o, "phoneNumber");
                if (c == null && number != null) c = byNumber(p.id, number);
                if (c == null && (number == null || number.isEmpty())) continue;
                entries.add(o);
                found.add(c);
                if (groupId == null) groupId = str(o, "groupId");
                if (groupId == null && c != null) groupId = c.groupId;
            }
            if (groupId == null) groupId = "cg-" + hex(12);
            JsonArray group = new JsonArray();
            for (int i = 0; i < entries.size(); i++)
            {
                JsonObject o = entries.get(i);
                Contact c = found.get(i);
                String number = str(o, "phoneNumber");
                if (c == null) c = newContact(p, number, str(o, "name"), true);
                else if (number != null && !number.isEmpty()) c.setNumber(number);
                String name = str(o, "name");
                if (name != null && !name.isBlank()) c.name = name;
                if (o.has("phoneType")) c.phoneType = str(o, "phoneType");
                if (o.has("blocked")) c.blocked = bool(o, "blocked");
                if (o.has("visible")) c.visible = bool(o, "visible");
                if (o.has("isPrimary")) c.isPrimary = bool(o, "isPrimary");
                c.groupId = groupId;
                group.add(gson.toJsonTree(c));
            }
            out.add(group);
        }
        return out;
    }

    /** Hides the listed contacts (never deletes them or their comms); makeVisible stays shown. */
    private Object hideContacts(Req r, Persona p)
    {
        JsonObject b = r.obj();
        JsonArray ids = b.has("contactIds") && b.get("contactIds").isJsonArray() ? b.getAsJsonArray("contactIds") : new JsonArray();
        List<Contact> changed = new ArrayList<>();
        for (JsonElement e : ids)
        {
            Contact c = contactOf(p, e.getAsString());
            c.visible = false;
            c.groupId = null;
            c.blocked = false;
            c.isPrimary = false;
            c.name = format(c.phoneNumber);
            changed.add(c);
        }
        String keep = str(b, "makeVisible");
        if (keep != null)
        {
            Contact c = contactOf(p, keep);
            c.visible = true;
            if (!changed.contains(c)) changed.add(c);
        }
        return changed;
    }

    // ------------------------------------------------------------------ greetings and calls

    private Greeting defaultGreeting(String personaId, int slot, Greeting keep)
    {
        Greeting g = keep != null ? keep : new Greeting();
        if (keep == null)
        {
            g.id = "gr-" + hex(12);
            g.createdAt = now();
        }
        g.personaId = personaId;
        g.slot = slot;
        g.type = "default";
        g.path = "";
        g.text = slot < DEFAULT_TEXTS.length ? DEFAULT_TEXTS[slot] : "";
        g.lang = "en";
        g.talentId = null;
        g.action = slot == 0 ? "voicemail" : "drop";
        return g;
    }

    private static int slot(String s)
    {
        try
        {
            int n = Integer.parseInt(s);
            if (n < 0) throw new NumberFormatException();
            return n;
        }
        catch (NumberFormatException e)
        {
            throw new ApiError(400, "InvalidValue");
        }
    }

    private Greeting greetingAt(Persona p, int slot)
    {
        return greetings.get(p.id).computeIfAbsent(slot, s -> defaultGreeting(p.id, s, null));
    }

    private void applyGreeting(Greeting g, JsonObject b)
    {
        g.type = orElse(str(b, "type"), "user");
        if (b.has("text")) g.text = str(b, "text");
        if (b.has("path")) g.path = str(b, "path");
        if (b.has("action")) g.action = str(b, "action");
        if (b.has("lang")) g.lang = str(b, "lang");
        if (b.has("talentId")) g.talentId = str(b, "talentId");
    }

    private Object createGreeting(Req r, Persona p)
    {
        Greeting g = greetingAt(p, slot(r.arg(1)));
        applyGreeting(g, r.obj());
        return g;
    }

    private Object uploadGreeting(Req r, Persona p)
    {
        Map<String, Part> parts = multipart(r);
        Part file = parts.get("file");
        if (file == null) throw new ApiError(400, "MissingField");
        Greeting g = greetingAt(p, slot(r.arg(1)));
        Part meta = parts.get("greeting");
        if (meta != null)
        {
            try
            {
                JsonElement e = JsonParser.parseString(new String(meta.data, StandardCharsets.UTF_8));
                if (e.isJsonObject()) applyGreeting(g, e.getAsJsonObject());
            }
            catch (JsonParseException e)
            {
                throw new ApiError(400, "MalformedJSON");
            }
        }
        g.type = "user";
        media.put(g.id + ".wav", file.data);
        g.path = baseUrl() + "media/" + g.id + ".wav";
        return g;
    }

    private Object deleteGreeting(Persona p, int slot)
    {
        Greeting g = greetingAt(p, slot);
        media.remove(g.id + ".wav");
        return defaultGreeting(p.id, slot, g);
    }

    /** Plays the greeting to the parked caller, then records a voicemail or drops the call. */
    private Object callAction(Req r)
    {
        ParkedCall call = calls.get(r.arg(0));
        if (call == null || !"ringing".equals(call.state)) throw new ApiError(404, "CallDoesNotExist");
        Persona p = owned(r, call.personaId);
        JsonObject b = r.obj();
        if (!b.has("action") || !b.get("action").isJsonObject()) throw new ApiError(400, "MissingField");
        JsonObject action = b.getAsJsonObject("action");
        CallAction a = new CallAction();
        a.parkedCallId = call.id;
        a.type = orElse(str(action, "type"), "greeting");
        a.switchIP = str(b, "switchIP");
        a.at = now();
        if (action.has("data") && action.get("data").isJsonObject())
            a.greeting = gson.fromJson(action.get("data"), Greeting.class);
        a.result = a.greeting != null && "drop".equals(a.greeting.action) ? "drop" : "voicemail";
        Comm m = endCall(call, a.result.equals("drop") ? "missed call" : "voice mail");
        a.commId = m.id;
        callActions.add(a);
        JsonObject o = obj("parkedCallId", call.id);
        o.addProperty("result", a.result);
        o.add("record", gson.toJsonTree(m));
        return o;
    }

    // ------------------------------------------------------------------ plans and card payments

    private Object updatePaymentMethod(Req r)
    {
        PaymentMethod m = paymentMethods.stream().filter(x -> x.id.equals(r.arg(0)) && x.userId.equals(r.user.id))
                                        .findFirst().orElseThrow(() -> new ApiError(404, "PaymentMethodDoesNotExist"));
        JsonObject b = r.obj();
        if (b.has("street")) m.street = str(b, "street");
        if (b.has("city")) m.city = str(b, "city");
        if (b.has("state")) m.state = str(b, "state");
        if (b.has("country")) m.country = str(b, "country");
        return m;
    }

    /** No card service can be reached from here: a valid request is refused and nothing is paid. */
    private Object stripePurchase(Req r)
    {
        JsonObject b = r.obj();
        owned(r, require(b, "personaId"));
        String methodId = str(b, "paymentMethodId");
        if (methodId == null) require(b, "stripeToken");
        else if (paymentMethods.stream().noneMatch(m -> m.id.equals(methodId) && m.userId.equals(r.user.id)))
            throw new ApiError(404, "PaymentMethodDoesNotExist");
        throw new ApiError(402, "PaymentServiceUnavailable");
    }

    private Object media(String name)
    {
        byte[] data = media.get(name);
        if (data == null) throw new ApiError(404, "NotFound");
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav" : "text/plain; charset=utf-8";
        return new Reply(200, type, data);
    }

    // ------------------------------------------------------------------ host events: the phone network

    private Persona personaForNumber(String number)
    {
        String id = pool.get(number);
        if (id == null || id.isEmpty()) throw new IllegalArgumentException("no persona has the number " + number);
        return personas.get(id);
    }

    /** The persona's contact for {@code from}, a hidden one for an unknown number; null when blocked. */
    private Contact inboundContact(Persona p, String from)
    {
        Contact c = byNumber(p.id, from);
        if (c == null) c = newContact(p, from, null, false);
        return c.blocked ? null : c;
    }

    /** A text from {@code fromNumber} to a persona's {@code toNumber}; returns the push data (empty when blocked). */
    public synchronized Map<String, String> inboundText(String toNumber, String fromNumber, String message)
    {
        Persona p = personaForNumber(toNumber);
        Contact c = inboundContact(p, fromNumber);
        if (c == null) return new LinkedHashMap<>();
        Comm m = newComm(p, c, "inbound text", toNumber, fromNumber, message, "received");
        p.inSMSActual++;
        return push("incoming sms", message, p, m, c, null);
    }

    /** An MMS; {@code mimeMessage} is the whole MIME message the app downloads from mms/{commId}. */
    public synchronized Map<String, String> inboundMms(String toNumber, String fromNumber, String mimeMessage)
    {
        Persona p = personaForNumber(toNumber);
        Contact c = inboundContact(p, fromNumber);
        if (c == null) return new LinkedHashMap<>();
        Comm m = newComm(p, c, "inbound mms", toNumber, fromNumber, "", "received");
        mmsBlobs.put(m.id, mimeMessage.getBytes(StandardCharsets.UTF_8));
        p.inSMSActual++;
        return push("incoming mms", "New picture message", p, m, c, null);
    }

    /**
     * A call: parked and pushed as "incoming call" (its parkedCallId is in the payload). A persona on
     * do-not-disturb sends it straight to voicemail, a blocked caller is dropped (empty map).
     */
    public synchronized Map<String, String> inboundCall(String toNumber, String fromNumber)
    {
        Persona p = personaForNumber(toNumber);
        Contact c = inboundContact(p, fromNumber);
        if (c == null) return new LinkedHashMap<>();
        ParkedCall call = new ParkedCall();
        call.id = "ca-" + hex(12);
        call.personaId = p.id;
        call.contactId = c.id;
        call.from = fromNumber;
        call.to = toNumber;
        call.state = "ringing";
        calls.put(call.id, call);
        if ("donotdisturb".equals(p.status))
        {
            endCall(call, "voice mail");
            return lastPush();
        }
        return push("incoming call", "Incoming call from " + c.name, p, null, c, call.id);
    }

    /** The caller hangs up before anyone answers: a missed call. */
    public synchronized Map<String, String> hangup(String parkedCallId)
    {
        endCall(ringing(parkedCallId), "missed call");
        return lastPush();
    }

    /** Nobody answers and the caller leaves a voicemail. */
    public synchronized Map<String, String> voicemail(String parkedCallId)
    {
        endCall(ringing(parkedCallId), "voice mail");
        return lastPush();
    }

    /** A notice about a persona: "expiration-warning", "expiration-notice" or "limit". */
    public synchronized Map<String, String> notice(String type, String personaId)
    {
        Persona p = personas.get(personaId);
        if (p == null) throw new IllegalArgumentException("no persona " + personaId);
        long nowMs = System.currentTimeMillis();
        String message;
        switch (type)
        {
            case "expiration-warning":
                p.expiration = ts(nowMs + 3L * 24 * 3600 * 1000);
                message = "Your number " + format(p.phoneNumber) + " expires on " + p.expiration.substring(0, 10) + ".";
                break;
            case "expiration-notice":
                p.expiration = ts(nowMs);
                message = "Your number " + format(p.phoneNumber) + " has expired.";
                break;
            case "limit":
                p.outSMSActual = Math.max(p.outSMSActual, p.maxSMS - p.inSMSActual);
                message = "Your number " + format(p.phoneNumber) + " has reached its usage limit.";
                break;
            default:
                throw new IllegalArgumentException("unknown notice " + type);
        }
        users.get(p.userId).resynch = true;
        return push(type, message, p, null, null, null);
    }

    private ParkedCall ringing(String parkedCallId)
    {
        ParkedCall call = calls.get(parkedCallId);
        if (call == null || !"ringing".equals(call.state)) throw new IllegalArgumentException("no ringing call " + parkedCallId);
        return call;
    }

    /** Ends a parked call as a missed call or a voicemail, storing the comm and its push. */
    private Comm endCall(ParkedCall call, String pushType)
    {
        Persona p = personas.get(call.personaId);
        Contact c = contacts.get(call.contactId);
        call.state = "ended";
        Comm m;
        if (pushType.equals("voice mail"))
        {
            m = newComm(p, c, "voicemail", call.to, call.from, null, "received");
            media.put(m.id + ".wav", silentWav());
            m.content = baseUrl() + "media/" + m.id + ".wav";
            push(pushType, "New voicemail from " + c.name, p, m, c, null);
        }
        else
        {
            m = newComm(p, c, "inbound call missed", call.to, call.from, "", "received");
            push(pushType, "Missed call from " + c.name, p, m, c, null);
        }
        return m;
    }

    /** The push that ending a call just stored. */
    private Map<String, String> lastPush() { return pushes.get(pushes.size() - 1); }

    /** FCM data: "type" and "payload" (the JSON of the app's PushNotification). */
    private Map<String, String> push(String type, String message, Persona p, Comm record, Contact c, String parkedCallId)
    {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("message", message);
        o.add("persona", gson.toJsonTree(p));
        o.addProperty("personaName", p.name);
        if (record != null) o.add("record", gson.toJsonTree(record));
        if (c != null) o.add("contact", gson.toJsonTree(c));
        if (record != null && record.type.equals("voicemail")) o.addProperty("voiceMailId", record.id);
        if (parkedCallId != null)
        {
            o.addProperty("parkedCallId", parkedCallId);
            o.addProperty("switchIP", "127.0.0.1");
            o.addProperty("ringtone", "default");
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("type", type);
        data.put("payload", o.toString());
        pushes.add(data);
        return data;
    }

    // ------------------------------------------------------------------ test API

    public synchronized List<Received> requests() { return new ArrayList<>(requests); }

    public synchronized void clearRequests() { requests.clear(); }

    /** The last registration code made for {@code phoneNumber} (E.164), or null. */
    public synchronized String lastCode(String phoneNumber) { return lastCodes.get(phoneNumber); }

    public synchronized User user(String userId) { return users.get(userId); }

    public synchronized User userByPhone(String phoneNumber)
    {
        return users.values().stream().filter(u -> u.phoneNumber.equals(phoneNumber)).findFirst().orElse(null);
    }

    public synchronized List<Persona> personas(String userId) { return personasOf(userId); }

    public synchronized Persona persona(String personaId) { return personas.get(personaId); }

    public synchronized List<Contact> contacts(String personaId) { return contactsOf(personaId); }

    /** Every comm of the persona, oldest first. */
    public synchronized List<Comm> comms(String personaId)
    {
        return comms.values().stream().filter(c -> c.personaId.equals(personaId)).collect(Collectors.toList());
    }

    public synchronized List<Greeting> greetings(String personaId)
    {
        TreeMap<Integer, Greeting> g = greetings.get(personaId);
        return g == null ? new ArrayList<>() : new ArrayList<>(g.values());
    }

    public synchronized List<CallAction> callActions() { return new ArrayList<>(callActions); }

    public synchronized byte[] mmsBlob(String commId) { return mmsBlobs.get(commId); }

    /** The lowest app version the server supports (what version/minimum/supported answers). */
    public synchronized void minVersion(String version)
    {
        minVersion = version;
    }

    /** The country that location/country/ip-address finds for the app; it need not be a supported one. */
    public synchronized void ipCountry(String iso2)
    {
        ipCountry = iso2;
    }

    /** Releases no numbers but makes every free one unavailable and stops restocking: the out-of-numbers path. */
    public synchronized void emptyNumberPool()
    {
        stocking = false;
        pool.values().removeIf(String::isEmpty);
    }

    /** A registered user for {@code phoneNumber} with {@code numbers} personas, each holding a pool number. */
    public synchronized User seedUser(String phoneNumber, int numbers)
    {
        User u = registerUser(phoneNumber);
        for (int i = 0; i < numbers; i++)
        {
            if (personasOf(u.id).size() >= MAX_PERSONAS) throw new IllegalStateException("at most " + MAX_PERSONAS + " numbers");
            String number = freeNumber("");
            if (number == null) throw new IllegalStateException("the number pool is empty");
            newPersona(u, number, "Number " + (personasOf(u.id).size() + 1), "free", u.numberCountryCode);
        }
        return u;
    }

    // ------------------------------------------------------------------ console

    /** A minimal MIME message holding one text part, as an inbound MMS carries. */
    public static String simpleMime(String from, String to, String text)
    {
        return "From: " + from + "\r\nTo: " + to + "\r\nMIME-Version: 1.0\r\n"
             + "Content-Type: multipart/mixed; boundary=\"part\"\r\n\r\n"
             + "--part\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n" + text + "\r\n--part--\r\n";
    }

    /** Runs one console line and returns what to print. */
    public String command(String line)
    {
        String[] w = line.trim().split("\\s+", 4);
        String rest = w.length > 3 ? w[3] : "";
        try
        {
            switch (w[0])
            {
                case "": return "";
                case "text": return show(inboundText(w[1], w[2], rest));
                case "mms": return show(inboundMms(w[1], w[2], simpleMime(w[2], w[1], rest)));
                case "call": return show(inboundCall(w[1], w[2]));
                case "hangup": return show(hangup(w[1]));
                case "voicemail": return show(voicemail(w[1]));
                case "notice": return show(notice(w[1], w[2]));
                case "seed":
                {
                    User u = seedUser(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1);
                    return "user " + u.id + " token " + u.authToken + " numbers "
                         + personas(u.id).stream().map(p -> p.id + "=" + p.phoneNumber).collect(Collectors.joining(" "));
                }
                case "nonumbers": emptyNumberPool(); return "number pool emptied";
                default: return HELP;
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            return HELP;
        }
        catch (RuntimeException e)
        {
            return "error: " + e.getMessage();
        }
    }

    static final String HELP = String.join("\n",
        "text <toNumber> <fromNumber> <message>   inbound text",
        "mms <toNumber> <fromNumber> <text>       inbound MMS (text part)",
        "call <toNumber> <fromNumber>             inbound call (prints its parkedCallId)",
        "hangup <parkedCallId>                    caller hangs up: missed call",
        "voicemail <parkedCallId>                 caller leaves a voicemail",
        "notice <expiration-warning|expiration-notice|limit> <personaId>",
        "seed <phoneNumber> [n]                   registered user with n numbers",
        "nonumbers                                empty the number pool",
        "quit");

    private String show(Map<String, String> data)
    {
        return data.isEmpty() ? "dropped (blocked caller): no push" : "push " + gson.toJson(data);
    }

    public static void main(String[] args) throws IOException, InterruptedException
    {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in at " + s.baseUrl());
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null)
        {
            if (line.trim().equals("quit"))
            {
                s.stop();
                return;
            }
            System.out.println(s.command(line));
        }
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ helpers

    private Map<String, Part> multipart(Req r)
    {
        int i = r.contentType.indexOf("boundary=");
        if (i < 0) throw new ApiError(400, "MissingField");
        String boundary = r.contentType.substring(i + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        int pos = indexOf(r.body, delim, 0);
        while (pos >= 0)
        {
            int start = pos + delim.length;
            if (start + 2 <= r.body.length && r.body[start] == '-' && r.body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(r.body, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next delimiter
            int split = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (split < 0 || split > end) break;
            Part p = new Part();
            for (String h : new String(r.body, start, split - start, StandardCharsets.UTF_8).split("\r\n"))
            {
                String lower = h.toLowerCase();
                if (lower.startsWith("content-disposition:"))
                {
                    p.name = param(h, "name");
                    p.filename = param(h, "filename");
                }
                else if (lower.startsWith("content-type:")) p.type = h.substring(13).trim();
            }
            p.data = Arrays.copyOfRange(r.body, split + 4, Math.max(split + 4, end));
            if (p.name != null) parts.put(p.name, p);
            pos = next;
        }
        return parts;
    }

    private static String param(String header, String name)
    {
        for (String s : header.split(";"))
        {
            s = s.trim();
            if (s.startsWith(name + "=")) return s.substring(name.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from)
    {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++)
        {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private Country country(String iso2)
    {
        return countries.stream().filter(c -> c.iso2.equals(iso2)).findFirst().orElse(new Country(iso2, iso2, ""));
    }

    private static JsonObject obj(String key, Object value)
    {
        JsonObject o = new JsonObject();
        if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    private static java.util.stream.Collector<JsonElement, JsonArray, JsonArray> toJsonArray()
    {
        return java.util.stream.Collector.of(JsonArray::new, JsonArray::add, (a, b) -> { a.addAll(b); return a; });
    }

    private static String str(JsonObject o, String key)
    {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String require(JsonObject o, String key)
    {
        String v = str(o, key);
        if (v == null) throw new ApiError(400, "MissingField");
        return v;
    }

    /** Booleans arrive as JSON booleans or as the strings "true"/"false". */
    private static boolean bool(JsonObject o, String key)
    {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) return false;
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? p.getAsBoolean() : "true".equalsIgnoreCase(p.getAsString());
    }

    private static String orElse(String v, String fallback) { return v != null ? v : fallback; }

    private String hex(int n)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(Character.forDigit(random.nextInt(16), 16));
        return sb.toString();
    }

    static String ts(long ms) { return TS.format(Instant.ofEpochMilli(ms)); }

    static String now() { return ts(System.currentTimeMillis()); }

    static long ms(String ts)
    {
        try
        {
            return Instant.from(TS.parse(ts)).toEpochMilli();
        }
        catch (RuntimeException e)
        {
            return -1;
        }
    }

    /** "+12125550100" as "(212) 555-0100"; other numbers as given. */
    static String format(String n)
    {
        if (n != null && n.matches("\\+1\\d{10}"))
            return "(" + n.substring(2, 5) + ") " + n.substring(5, 8) + "-" + n.substring(8);
        return n;
    }

    /** One second of 8 kHz 16-bit mono silence: the audio a voicemail record points at. */
    static byte[] silentWav()
    {
        int data = 16000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        return b.array();
    }

    /** A 32x32 PNG of one colour, for the plan flag and logo URLs. */
    static byte[] png(int rgb)
    {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 32; y++)
        {
            raw.write(0);
            for (int x = 0; x < 32; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z))
        {
            d.write(raw.toByteArray());
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
        chunk(out, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(32).putInt(32).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data)
    {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeBytes(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(data);
        out.writeBytes(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
