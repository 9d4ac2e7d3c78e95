/*
 * STAND-IN for the vendor's pay server (a billing backend that can't be had here). Not the real
 * server: it answers the calls that the SDK and the pay app make, in their envelope
 * {"Code","Message","Data"}, on loopback, with the JDK and Gson, and prints each request.
 *   java -cp gson-2.10.1.jar stubs/payserver/PayServer.java 8090   then run with -Dpay.base.url=http://127.0.0.1:8090
 */
package payserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class PayServer {
    /** One received request: its path and its JSON body read into maps, lists, strings, numbers. */
    public record Request(String path, Map<String, Object> body) {}

    /** Whole numbers are read as Long, the rest as Double. */
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    public final List<Request> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final AtomicLong orderCounter = new AtomicLong();

    public PayServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
    }

    public PayServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("[pay-server] " + ex.getRequestMethod() + " " + path + " " + text);
        String answer;
        int status = 200;
        try {
            Map<String, Object> body = asMap(GSON.fromJson(text, Object.class));
            received.add(new Request(path, body));
            if (!"POST".equals(ex.getRequestMethod())) throw new IllegalArgumentException("POST only");
            if (path.equals("/api/channels")) answer = ok(channels(body));
            else if (path.equals("/api/coupons")) answer = ok(coupons(body));
            else if (path.startsWith("/api/order/")) answer = ok(order(body));
            else if (path.startsWith("/api/payfail/")) answer = ok(payFail(body));
            else {
                status = 404;
                answer = envelope(404, "unknown path " + path, "null");
            }
        } catch (RuntimeException e) {
            answer = envelope(1, "bad request: " + e.getMessage(), "null");
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String channels(Map<String, Object> req) {
        need(req, "app_id");
        return "{\"Channels\":[{\"ChannelType\":1,\"ChannelName\":\"支付宝\"},{\"ChannelType\":2,\"ChannelName\":\"微信支付\"}]}";
    }

    /** One coupon of a tenth off, marked default; from 1.00 yuan on also one of 20 % off. */
    private static String coupons(Map<String, Object> req) {
        need(req, "app_id");
        long total = number(req, "total_amount");
        long now = System.currentTimeMillis() / 1000;
        long end = now + 3 * 24 * 3600;
        List<String> list = new ArrayList<>();
        long off = total / 10;
        list.add(coupon(1, "立减" + yuan(off) + "元", now, end, 2, off, 0, 1, "[]", true, total - off));
        if (total >= 100) {
            long paid = total * 80 / 100;
            list.add(coupon(2, "8折券", now, end, 1, 0, 80, 3,
                    "[{\"AppName\":\"" + esc(String.valueOf(req.get("app_id"))) + "\",\"AppIcon\":\"\"}]", false, paid));
        }
        return "{\"Coupons\":[" + String.join(",", list) + "]}";
    }

    private static String coupon(long id, String title, long start, long end, int useType, long amount,
                                 long discount, int scope, String games, boolean isDefault, long payAmount) {
        return "{\"ID\":" + id + ",\"CouponTitle\":\"" + title + "\",\"ExpiredStart\":" + start + ",\"ExpiredEnd\":" + end
                + ",\"CouponUseType\":" + useType + ",\"CouponRuleType\":2,\"CouponAmount\":" + amount
                + ",\"CouponDiscount\":" + discount + ",\"CouponScopeType\":" + scope + ",\"Games\":" + games
                + ",\"IsDefault\":" + isDefault + ",\"DiscountAmount\":" + payAmount + "}";
    }

    private String order(Map<String, Object> req) {
        String appId = need(req, "app_id");
        String tradeNo = need(req, "out_trade_no");
        long total = number(req, "total_amount");
        String payOrderNo = "P" + System.currentTimeMillis() + "-" + orderCounter.incrementAndGet();
        String amount = String.valueOf(req.containsKey("discount_amount") ? number(req, "discount_amount") : total);
        String wxSign = sha256(appId + payOrderNo + amount);
        String aliParam = "app_id=" + appId + "&out_trade_no=" + payOrderNo + "&total_amount=" + yuan(Long.parseLong(amount))
                + "&subject=" + req.getOrDefault("product_body", "") + "&sign=" + sha256(payOrderNo + amount);
        return "{\"app_id\":\"" + esc(appId) + "\",\"out_trade_no\":\"" + esc(tradeNo) + "\",\"pay_order_no\":\"" + payOrderNo
                + "\",\"total_amount\":" + total + ",\"product_code\":\"" + esc(str(req, "product_code"))
                + "\",\"product_body\":\"" + esc(str(req, "product_body")) + "\",\"product_detail\":\"" + esc(str(req, "product_detail"))
                + "\",\"channel_id\":" + number(req, "channel_id")
                + ",\"wxpay_params\":{\"appid\":\"wx" + esc(appId) + "\",\"partnerid\":\"" + esc(appId) + "\",\"prepayid\":\"wx"
                + payOrderNo + "\",\"pkgname\":\"Sign=WXPay\",\"nonce_str\":\"" + wxSign.substring(0, 16) + "\",\"timestamp\":\""
                + System.currentTimeMillis() / 1000 + "\",\"sign\":\"" + wxSign + "\"}"
                + ",\"alipay_params\":{\"pay_param\":\"" + esc(aliParam) + "\"},\"sign\":\"" + sha256(tradeNo + payOrderNo) + "\"}";
    }

    private static String payFail(Map<String, Object> req) {
        need(req, "app_id");
        need(req, "out_trade_no");
        number(req, "type");
        return "{}";
    }

    private static String ok(String data) {
        return envelope(0, "success", data);
    }

    private static String envelope(int code, String message, String data) {
        return "{\"Code\":" + code + ",\"Message\":\"" + esc(message) + "\",\"Data\":" + data + "}";
    }

    private static String need(Map<String, Object> req, String key) {
        String v = str(req, key);
        if (v.isEmpty()) throw new IllegalArgumentException(key + " is missing");
        return v;
    }

    private static String str(Map<String, Object> req, String key) {
        Object v = req.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static long number(Map<String, Object> req, String key) {
        if (!(req.get(key) instanceof Number n)) throw new IllegalArgumentException(key + " is not a number");
        return n.longValue();
    }

    private static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    private static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        if (!(o instanceof Map)) throw new IllegalArgumentException("a JSON object is expected");
        return (Map<String, Object>) o;
    }

    public static void main(String[] args) throws IOException {
        PayServer s = new PayServer(Integer.parseInt(args.length > 0 ? args[0] : "8090")).start();
        System.out.println("pay-server stand-in on " + s.baseUrl());
    }
}
