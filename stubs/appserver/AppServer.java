/*
 * Stand-in for the app's server, which cannot be had: a small HTTP server on 127.0.0.1 that the
 * native library (src/main/cpp) POSTs each action to, as <base>/<action> with a JSON body. Its
 * port is the one in the app's own setting, src/main/assets/server_address. It answers
 * {"status":0,"data":...} or {"status":-1,"msg":...} from a small seeded data file
 * (appserver/seed.json); orders, uploaded images, verification codes, bindings and sync events
 * live in memory. The ad and sign-in parts are plain; the paid reports always answer unpaid, since
 * the billing stand-in never pays.
 *
 * Run alone: java appserver.AppServer (from the project's root).
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class AppServer {
    public static final String SETTING = "src/main/assets/server_address";

    private static final Gson gson = new Gson();
    private final JsonObject seed;
    private final HttpServer server;
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JsonObject> bindings = new HashMap<>();
    private final List<JsonObject> syncEvents = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    /** Thrown by a handler to answer status -1 with its message. */
    static class Rejected extends RuntimeException {
        Rejected(String message) {
            super(message);
        }
    }

    private AppServer(int port) throws IOException {
        try (InputStream in = AppServer.class.getResourceAsStream("/appserver/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The port in the app's server setting. */
    public static int settingPort() throws IOException {
        String address = new String(Files.readAllBytes(Paths.get(SETTING)), StandardCharsets.UTF_8).trim();
        return URI.create(address).getPort();
    }

    /** Starts a server on the setting's port. */
    public static AppServer start() throws IOException {
        return new AppServer(settingPort());
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("app server stand-in on 127.0.0.1:" + settingPort());
    }

    /** Queues a sync event, served to pollers whose cursor is before it. */
    public synchronized void queueSyncEvent(String action, JsonElement data) {
        JsonObject event = new JsonObject();
        event.addProperty("seq", syncEvents.size() + 1);
        event.addProperty("action", action);
        event.add("data", data);
        syncEvents.add(event);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(1);
        JsonObject reply = new JsonObject();
        int code = 200;
        try {
            JsonElement body = JsonParser.parseString(readBody(exchange.getRequestBody()));
            JsonObject request = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
            JsonElement data = answer(action, request);
            if (data == null) {
                code = 404;
                reply.addProperty("status", -1);
                reply.addProperty("msg", "no such action: " + action);
            } else {
                reply.addProperty("status", 0);
                reply.add("data", data);
            }
        } catch (RuntimeException e) {
            reply.addProperty("status", -1);
            reply.addProperty("msg", e.getMessage());
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return text.trim().isEmpty() ? "{}" : text;
    }

    /** The data for an action, or null for an action this server does not have. */
    private synchronized JsonElement answer(String action, JsonObject request) {
        switch (action) {
            case "action_get_company_search":
                return page(companies(required(request, "keyword"), null, null, null), request);
            case "action_get_company_comprehensive_search":
                return page(companies(optional(request, "keyword"), optional(request, "province"),
                        optional(request, "industry"), optional(request, "status")), request);
            case "action_get_company_detail_detail":
                return detail(company(request));
            case "action_get_company_shareholder":
                return company(request).get("shareholders");
            case "action_get_company_main_member":
                return company(request).get("members");
            case "action_get_company_investment":
                return company(request).get("investments");
            case "action_get_company_branch":
                return company(request).get("branches");
            case "action_get_xingzhengchu":
                return company(request).get("penalties");
            case "action_get_qiye_zhaopin":
                return company(request).get("recruitment");
            case "action_get_change_records_page_list":
                return page(company(request).getAsJsonArray("change_records"), request);
            case "action_get_nianbao_year_list":
                return years(company(request));
            case "action_get_nianbao":
                return annualReport(company(request), required(request, "year"));
            case "action_get_company_claim":
                return filter(seed.getAsJsonArray("claims"), "company_id", company(request).get("id").getAsString());
            case "action_get_user_claim":
                return filter(seed.getAsJsonArray("claims"), "user_id", required(request, "user_id"));
            case "action_get_brand_list_count":
                return count(brands(optional(request, "keyword")));
            case "action_get_brand_page_list":
                return page(brands(optional(request, "keyword")), request);
            case "action_get_company_search_condition":
                return searchCondition(required(request, "type"));
            case "action_get_search_filter_level_data":
                return filterLevels();
            case "action_get_search_filter_sub_level_data":
                return find(seed.getAsJsonArray("filter_levels"), "id", required(request, "parent_id"),
                        "filter level").get("children");
            case "action_get_page_cache_list":
                return pageCache(required(request, "page"));
            case "action_get_home_page_cache":
                return pageCache("home");
            case "action_product_get":
                return request.has("product_id") ? product(request) : seed.get("products");
            case "action_discount_all":
                return seed.get("discounts");
            case "action_discount_get":
                return find(seed.getAsJsonArray("discounts"), "product_id", product(request).get("id").getAsString(),
                        "discount");
            case "action_get_product_pay_data":
                return payData(product(request), quantity(request));
            case "action_add_order":
                return addOrder(product(request), quantity(request));
            case "action_get_order_list":
                return orderList(optional(request, "status"));
            case "action_get_pay_info":
                return payInfo(required(request, "order_id"));
            case "action_pay_load_blacklist":
            case "action_pay_identity_verification":
            case "action_pay_multi_borrowing":
            case "action_pay_executed_info":
            case "action_pay_public_company_xsb":
            case "action_pay_public_company_ab":
            case "action_pay_illegal_tax_info":
            case "action_pay_neg_tax_info":
            case "action_pay_p2p":
                return paidReport(action.substring("action_".length()), company(request));
            case "action_get_login_verify_code":
            case "action_get_signup_verify_code":
                return verifyCode(required(request, "phone"));
            case "action_get_login_by_verify_code":
                return loginByCode(required(request, "phone"), required(request, "code"));
            case "action_login_phone_and_pwd":
                return loginByPassword(required(request, "phone"), required(request, "password"));
            case "action_get_init_user_by_invitation_code":
                return publicUser(find(seed.getAsJsonArray("users"), "invitation_code", required(request, "code"),
                        "invitation code"));
            case "action_get_guanggao":
            case "action_get_ads":
                return seed.get("ads");
            case "action_upload_image":
                return uploadImage(required(request, "img"));
            case "action_third_login_bind":
                return bind(required(request, "platform"), optional(request, "token"), optional(request, "unionid"));
            case "action_get_new_version_data":
                return seed.get("newest_version");
            case "action_sync_datas":
                return syncDatas(request.has("cursor") ? request.get("cursor").getAsLong() : 0);
            case "action_queue_sync_event":
                queueSyncEvent(required(request, "action"), request.get("data"));
                return new JsonObject();
            default:
                return null;
        }
    }

    private static String optional(JsonObject request, String key) {
        JsonElement value = request.get(key);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? null : value.getAsString();
    }

    private static String required(JsonObject request, String key) {
        String value = optional(request, key);
        if (value == null) {
            throw new Rejected(key + " required");
        }
        return value;
    }

    private static int quantity(JsonObject request) {
        int count = request.has("count") ? request.get("count").getAsInt() : 1;
        if (count < 1) {
            throw new Rejected("count must be at least 1");
        }
        return count;
    }

    private static JsonObject find(JsonArray items, String key, String value, String what) {
        for (JsonElement item : items) {
            if (value.equals(item.getAsJsonObject().get(key).getAsString())) {
                return item.getAsJsonObject();
            }
        }
        throw new Rejected("no " + what + " " + value);
    }

    private static JsonArray filter(JsonArray items, String key, String value) {
        JsonArray result = new JsonArray();
        for (JsonElement item : items) {
            if (value.equals(item.getAsJsonObject().get(key).getAsString())) {
                result.add(item);
            }
        }
        return result;
    }

    private static boolean contains(JsonObject item, String key, String text) {
        return text == null || item.get(key).getAsString().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }

    private static boolean matches(JsonObject item, String key, String value) {
        return value == null || value.equals(item.get(key).getAsString());
    }

    /** The page of items the request asks for (page from 1, page_size 10 by default). */
    private static JsonObject page(JsonArray items, JsonObject request) {
        int page = request.has("page") ? request.get("page").getAsInt() : 1;
        int size = request.has("page_size") ? request.get("page_size").getAsInt() : 10;
        if (page < 1 || size < 1) {
            throw new Rejected("page and page_size must be at least 1");
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < items.size() && i < page * size; i++) {
            list.add(items.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", items.size());
        result.addProperty("page", page);
        result.add("list", list);
        return result;
    }

    private static JsonObject count(JsonArray items) {
        JsonObject result = new JsonObject();
        result.addProperty("count", items.size());
        return result;
    }

    private JsonArray companies(String keyword, String province, String industry, String status) {
        JsonArray result = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("companies")) {
            JsonObject company = element.getAsJsonObject();
            if (contains(company, "name", keyword) && matches(company, "province", province)
                    && matches(company, "industry", industry) && matches(company, "status", status)) {
                result.add(summary(company));
            }
        }
        return result;
    }

    private static JsonObject summary(JsonObject company) {
        JsonObject result = new JsonObject();
        for (String key : new String[]{"id", "name", "legal_person", "registered_capital", "status", "province",
                "industry", "founded"}) {
            result.add(key, company.get(key));
        }
        return result;
    }

    private JsonObject company(JsonObject request) {
        return find(seed.getAsJsonArray("companies"), "id", required(request, "company_id"), "company");
    }

    private JsonObject detail(JsonObject company) {
        JsonObject result = summary(company);
        result.addProperty("shareholder_count", company.getAsJsonArray("shareholders").size());
        result.addProperty("branch_count", company.getAsJsonArray("branches").size());
        result.addProperty("penalty_count", company.getAsJsonArray("penalties").size());
        return result;
    }

    private static JsonArray years(JsonObject company) {
        List<String> years = new ArrayList<>(company.getAsJsonObject("annual_reports").keySet());
        years.sort(null);
        return gson.toJsonTree(years).getAsJsonArray();
    }

    private static JsonObject annualReport(JsonObject company, String year) {
        JsonElement report = company.getAsJsonObject("annual_reports").get(year);
        if (report == null) {
            throw new Rejected("no annual report for " + year);
        }
        JsonObject result = report.getAsJsonObject().deepCopy();
        result.addProperty("year", year);
        result.add("company_id", company.get("id"));
        return result;
    }

    private JsonArray brands(String keyword) {
        JsonArray result = new JsonArray();
        for (JsonElement brand : seed.getAsJsonArray("brands")) {
            if (contains(brand.getAsJsonObject(), "name", keyword)) {
                result.add(brand);
            }
        }
        return result;
    }

    private JsonElement searchCondition(String type) {
        JsonElement condition = seed.getAsJsonObject("search_conditions").get(type);
        if (condition == null) {
            throw new Rejected("no search condition " + type);
        }
        return condition;
    }

    private JsonArray filterLevels() {
        JsonArray result = new JsonArray();
        for (JsonElement level : seed.getAsJsonArray("filter_levels")) {
            JsonObject top = new JsonObject();
            top.add("id", level.getAsJsonObject().get("id"));
            top.add("name", level.getAsJsonObject().get("name"));
            result.add(top);
        }
        return result;
    }

    private JsonElement pageCache(String page) {
        JsonElement cache = seed.getAsJsonObject("page_cache").get(page);
        if (cache == null) {
            throw new Rejected("no cache for page " + page);
        }
        return cache;
    }

    private JsonObject product(JsonObject request) {
        return find(seed.getAsJsonArray("products"), "id", required(request, "product_id"), "product");
    }

    private double discountRate(String productId) {
        for (JsonElement discount : seed.getAsJsonArray("discounts")) {
            if (productId.equals(discount.getAsJsonObject().get("product_id").getAsString())) {
                return discount.getAsJsonObject().get("rate").getAsDouble();
            }
        }
        return 1.0;
    }

    private JsonObject payData(JsonObject product, int count) {
        double rate = discountRate(product.get("id").getAsString());
        JsonObject result = new JsonObject();
        result.add("product", product);
        result.addProperty("count", count);
        result.addProperty("discount_rate", rate);
        result.addProperty("amount", Math.round(product.get("price").getAsDouble() * count * rate * 100) / 100.0);
        return result;
    }

    private JsonObject addOrder(JsonObject product, int count) {
        JsonObject order = payData(product, count);
        order.remove("product");
        order.addProperty("order_id", String.format(Locale.ROOT, "o%05d", orders.size() + 1));
        order.add("product_id", product.get("id"));
        order.addProperty("status", "unpaid");
        order.addProperty("created", System.currentTimeMillis() / 1000);
        orders.add(order);
        return order;
    }

    private JsonArray orderList(String status) {
        JsonArray result = new JsonArray();
        for (JsonObject order : orders) {
            if (matches(order, "status", status)) {
                result.add(order);
            }
        }
        return result;
    }

    private JsonObject payInfo(String orderId) {
        JsonArray all = gson.toJsonTree(orders).getAsJsonArray();
        JsonObject result = new JsonObject();
        result.add("order", find(all, "order_id", orderId, "order"));
        result.addProperty("paid", false);
        result.add("channels", gson.toJsonTree(new String[]{"alipay"}));
        return result;
    }

    private JsonObject paidReport(String report, JsonObject company) {
        JsonObject result = new JsonObject();
        result.addProperty("report", report);
        result.add("company_id", company.get("id"));
        result.addProperty("paid", false);
        result.add("product", find(seed.getAsJsonArray("products"), "report", report, "product for"));
        return result;
    }

    private JsonObject verifyCode(String phone) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(phone, code);
        JsonObject result = new JsonObject();
        result.addProperty("phone", phone);
        result.addProperty("code", code);
        return result;
    }

    private JsonObject session(String userId, String phone) {
        JsonObject result = new JsonObject();
        result.addProperty("user_id", userId);
        result.addProperty("phone", phone);
        result.addProperty("token", Long.toHexString(random.nextLong()));
        return result;
    }

    private JsonObject loginByCode(String phone, String code) {
        if (!code.equals(codes.remove(phone))) {
            throw new Rejected("wrong verification code");
        }
        for (JsonElement user : seed.getAsJsonArray("users")) {
            if (phone.equals(user.getAsJsonObject().get("phone").getAsString())) {
                return session(user.getAsJsonObject().get("id").getAsString(), phone);
            }
        }
        return session("p" + phone, phone);
    }

    private JsonObject loginByPassword(String phone, String password) {
        for (JsonElement user : seed.getAsJsonArray("users")) {
            JsonObject u = user.getAsJsonObject();
            if (phone.equals(u.get("phone").getAsString()) && password.equals(u.get("password").getAsString())) {
                return session(u.get("id").getAsString(), phone);
            }
        }
        throw new Rejected("wrong phone or password");
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject result = new JsonObject();
        result.add("user_id", user.get("id"));
        result.add("nickname", user.get("nickname"));
        return result;
    }

    private JsonObject uploadImage(String base64) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new Rejected("img is not base64");
        }
        String id = "img" + (images.size() + 1);
        images.put(id, bytes);
        JsonObject result = new JsonObject();
        result.addProperty("image_id", id);
        result.addProperty("size", bytes.length);
        return result;
    }

    private JsonObject bind(String openid, String token, String unionid) {
        JsonObject result = new JsonObject();
        result.addProperty("openid", openid);
        if (token == null) {
            result.addProperty("bound", bindings.remove(openid) != null);
            return result;
        }
        JsonObject binding = new JsonObject();
        binding.addProperty("token", token);
        binding.addProperty("unionid", unionid);
        bindings.put(openid, binding);
        result.addProperty("bound", true);
        return result;
    }

    private JsonObject syncDatas(long cursor) {
        JsonArray events = new JsonArray();
        for (JsonObject event : syncEvents) {
            if (event.get("seq").getAsLong() > cursor) {
                events.add(event);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("cursor", syncEvents.size());
        result.add("events", events);
        return result;
    }
}
