/*
 * Stand-in for the wallet server (the real payment back end can't be had here). Plain JDK HTTP
 * server on loopback with the endpoints the SDK's jobs reach, answering from each request and
 * from in-memory state loaded from wallet-data.json beside this file: sessions, the pay password
 * (MD5, as the SDK sends it), the bound device, orders, pay codes and balances. The host app's
 * login tokens are listed in the data file; SMS codes are written to the log. The merchant's till that charges a pay code is POST merchant/charge
 * {qr_no, amount}.
 *
 *   java -cp <gson jar> stubs/wallet-server/WalletServer.java [port]
 */
package walletserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WalletServer {
    private static final String DATA = "stubs/wallet-server/wallet-data.json";
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;

    /** What the stand-in logged, SMS codes included. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private JsonObject data;
    private Map<String, JsonObject> accounts;
    private Set<String> sessions;
    private Set<String> pwdSerials;
    private Set<String> smsSerials;
    private Map<String, String> captchas;
    private Map<String, JsonObject> payments;
    private Map<String, JsonObject> payCodes;
    private String payPwd;
    private String boundDevice;

    public static void main(String[] args) throws IOException {
        WalletServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("wallet server stand-in: " + server.baseUrl());
    }

    public static WalletServer start(int port) throws IOException {
        WalletServer server = new WalletServer(port);
        server.http.start();
        return server;
    }

    private WalletServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** The base URL to put in ServerUrls.currentBaseUrls. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/web/";
    }

    /** Back to the state in the data file. */
    public synchronized void reset() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        accounts = new HashMap<>();
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            accounts.put(str(account.getAsJsonObject(), "acct_id"), account.getAsJsonObject());
        }
        sessions = new HashSet<>();
        for (JsonElement token : data.getAsJsonArray("host_tokens")) {
            sessions.add(token.getAsString());
        }
        pwdSerials = new HashSet<>();
        smsSerials = new HashSet<>();
        captchas = new HashMap<>();
        payments = new HashMap<>();
        payCodes = new HashMap<>();
        payPwd = str(data, "pay_pwd_md5");
        boundDevice = null;
        log.clear();
    }

    public synchronized void clearPayPassword() {
        payPwd = null;
    }

    public synchronized String payPassword() {
        return payPwd;
    }

    public synchronized String boundDevice() {
        return boundDevice;
    }

    public synchronized void bindDevice(String deviceId) {
        boundDevice = deviceId;
    }

    public synchronized String balance(String acctId) {
        return str(accounts.get(acctId), "acct_balance");
    }

    /** The merchant's till charges the pay code; over the confirm limit the payer confirms with the password. */
    public synchronized JsonObject charge(String qrNo, String amount) {
        JsonObject code = null;
        for (JsonObject c : payCodes.values()) {
            if (c.get("qr_no").getAsString().equals(qrNo)) {
                code = c;
            }
        }
        if (code == null || !"APPLY".equals(str(code, "txn_status"))) {
            return fail("PC1001", "付款码无效");
        }
        code.addProperty("order_amount", amount);
        if (new BigDecimal(amount).compareTo(new BigDecimal(str(data, "confirm_over"))) > 0) {
            code.addProperty("txn_status", "PROCESSING");
            code.addProperty("confirm_flag", "true");
        } else {
            debit(code);
        }
        log("charge " + qrNo + " " + amount + ": " + str(code, "txn_status"));
        return ok(code);
    }

    private void debit(JsonObject code) {
        JsonObject account = accounts.get(str(code, "acct_id"));
        BigDecimal balance = new BigDecimal(str(account, "acct_balance"));
        BigDecimal amount = new BigDecimal(str(code, "order_amount"));
        code.addProperty("confirm_flag", "false");
        if (balance.compareTo(amount) < 0) {
            code.addProperty("txn_status", "FAIL");
            code.addProperty("fail_reason", "余额不足");
        } else {
            account.addProperty("acct_balance", balance.subtract(amount).toString());
            code.addProperty("txn_status", "SUCCESS");
        }
    }

    private void log(String line) {
        log.add(line);
        System.out.println(line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String route = path.substring(path.indexOf("/web/") < 0 ? 1 : path.indexOf("/web/") + 5);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        JsonObject answer;
        synchronized (this) {
            answer = answer(route, exchange.getRequestHeaders().getFirst("token"), request);
        }
        byte[] bytes = (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null || "HEAD".equals(exchange.getRequestMethod()) ? -1 : bytes.length);
        if (answer != null && !"HEAD".equals(exchange.getRequestMethod())) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private JsonObject answer(String route, String token, JsonObject request) {
        if ("v1/cashier/api/getParam".equals(route)) {
            if (!sessions.contains(str(request, "sdk_token"))) {
                return fail("CM2001", "登录超时,请重新登录");
            }
            JsonObject session = new JsonObject();
            session.addProperty("token", newSession());
            session.addProperty("txn_seqno", id("TX", 12));
            session.addProperty("acct_id", data.getAsJsonArray("accounts").get(0).getAsJsonObject().get("acct_id").getAsString());
            session.addProperty("scan_url", "http://127.0.0.1:" + http.getAddress().getPort() + "/h5/scan-pay?txn=" + session.get("txn_seqno").getAsString());
            session.addProperty("attach", "");
            return ok(session);
        }
        if ("merchant/charge".equals(route)) {
            return charge(str(request, "qr_no"), str(request, "amount"));
        }
        if (route.startsWith("v") && !sessions.contains(token)) {
            return fail("CM2001", "登录超时,请重新登录");
        }
        switch (route) {
            case "v2/pay/pwd/exists": {
                JsonObject result = new JsonObject();
                String device = str(request.getAsJsonObject("bind_device_info"), "device_id");
                result.addProperty("exists", payPwd != null ? "true" : "false");
                result.addProperty("device_change", boundDevice != null && !boundDevice.equals(device) ? "true" : "false");
                return ok(result);
            }
            case "v1/cashier/authorize": {
                if (str(request, "redirect_url").isEmpty()) {
                    return fail("AU1001", "授权地址不能为空");
                }
                JsonObject result = new JsonObject();
                result.addProperty("auth_code", id("AC", 16));
                result.addProperty("resp_code", "000000");
                return ok(result);
            }
            case "v1/cashier/confirm":
                return confirm(str(request, "order_info"));
            case "v1/cashier/acct/query": {
                JsonObject result = new JsonObject();
                result.addProperty("mch_id", str(data, "mch_id"));
                result.add("employee_acct_list", data.getAsJsonArray("accounts"));
                return ok(result);
            }
            case "v1/pay/pwd/check": {
                JsonObject refused = checkPassword(str(request, "pay_pwd"));
                if (refused != null) {
                    return refused;
                }
                JsonObject result = new JsonObject();
                result.addProperty("serial", id("PS", 16));
                pwdSerials.add(str(result, "serial"));
                return ok(result);
            }
            case "v1/cashier/pay/create":
                return createPayment(request);
            case "v1/cashier/pay/apply": {
                JsonObject payment = payments.get(str(request, "token"));
                if (payment == null || !"APPLY".equals(str(payment, "txn_status"))) {
                    return fail("PA1001", "支付令牌无效");
                }
                JsonObject account = accounts.get(str(payment, "acct_id"));
                account.addProperty("acct_balance", new BigDecimal(str(account, "acct_balance")).subtract(new BigDecimal(str(payment, "order_amount"))).toString());
                payment.addProperty("txn_status", "SUCCESS");
                payment.addProperty("account_date", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                return ok(payment);
            }
            case "v1/cashier/pay/query": {
                for (JsonObject payment : payments.values()) {
                    if (str(payment, "platform_txno").equals(str(request, "platform_txno"))) {
                        return ok(payment);
                    }
                }
                return fail("PQ1001", "交易不存在");
            }
            case "v1/cashier/paycode/tokenApply": {
                JsonObject account = usableAccount(str(request, "acct_id"));
                if (account == null) {
                    return fail("PC1002", "账户不可用");
                }
                JsonObject code = new JsonObject();
                code.addProperty("mch_id", str(data, "mch_id"));
                code.addProperty("txn_seqno", id("QS", 12));
                code.addProperty("platform_txno", id("QP", 12));
                code.addProperty("qr_no", id("62", 16));
                code.addProperty("interval_time", "1000");
                code.addProperty("qr_expired_second", "60");
                code.addProperty("acct_id", str(account, "acct_id"));
                code.addProperty("acct_name", str(account, "acct_name"));
                code.addProperty("txn_status", "APPLY");
                payCodes.put(str(code, "txn_seqno"), code);
                return ok(code);
            }
            case "v1/cashier/paycode/query": {
                JsonObject code = payCodes.get(str(request, "txn_seqno"));
                return code == null ? fail("PC1003", "付款码不存在") : ok(code);
            }
            case "v1/cashier/paycode/attach/confirm": {
                JsonObject code = payCodes.get(str(request, "txn_seqno"));
                if (code == null || !"true".equals(str(code, "confirm_flag"))) {
                    return fail("PC1004", "无需确认");
                }
                JsonObject refused = checkPassword(str(request, "pay_pwd"));
                if (refused != null) {
                    return refused;
                }
                debit(code);
                return ok(new JsonObject());
            }
            case "v1/acct/acctRuleDesc": {
                JsonObject rules = new JsonObject();
                rules.add("rules", data.getAsJsonArray("acct_rules"));
                JsonObject result = new JsonObject();
                result.add("acct_rule_desc", rules);
                return ok(result);
            }
            case "v1/user/info": {
                JsonObject result = data.getAsJsonObject("employee").deepCopy();
                result.addProperty("mch_id", str(data, "mch_id"));
                return ok(result);
            }
            case "v1/captcha/user/send": {
                JsonObject result = new JsonObject();
                String captchaId = id("CP", 12);
                String code = id("", 6);
                captchas.put(captchaId, code);
                log("sms code " + code + " for " + str(request, "busi_type") + " (captcha_id " + captchaId + ")");
                result.addProperty("captcha_id", captchaId);
                return ok(result);
            }
            case "v1/captcha/user/check": {
                String code = captchas.get(str(request, "captcha_id"));
                if (code == null || !code.equals(str(request, "sms_code"))) {
                    return fail("SM1001", "验证码错误");
                }
                captchas.remove(str(request, "captcha_id"));
                JsonObject result = new JsonObject();
                result.addProperty("serial", id("SV", 16));
                smsSerials.add(str(result, "serial"));
                return ok(result);
            }
            case "v1/pay/pwd/modify": {
                if (!smsSerials.remove(str(request, "serial"))) {
                    return fail("SM1002", "请重新获取验证码");
                }
                String type = str(request, "modify_type");
                if (!"BIND_DEVICE".equals(type)) {
                    payPwd = str(request, "pay_pwd");
                }
                if (!"PAY_PWD".equals(type)) {
                    boundDevice = str(request.getAsJsonObject("bind_device_info"), "device_id");
                }
                log(type + " done");
                return ok(new JsonObject());
            }
            default:
                return null;
        }
    }

    private JsonObject checkPassword(String payPwdMd5) {
        if (payPwd == null) {
            return fail("PW1002", "未设置支付密码");
        }
        return payPwd.equals(payPwdMd5) ? null : fail("PW1001", "支付密码错误");
    }

    /** The order fields come from the cashier's order_info query text. */
    private JsonObject confirm(String orderInfo) {
        Map<String, String> order = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                order.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        if (!order.containsKey("txnAmt")) {
            return fail("OR1001", "订单金额缺失");
        }
        JsonObject result = new JsonObject();
        result.addProperty("order_no", order.get("orderNo"));
        result.addProperty("order_status", "00");
        result.addProperty("payee_name", order.get("merName"));
        result.addProperty("mer_name", order.get("merName"));
        result.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        result.addProperty("order_amount", order.get("txnAmt"));
        result.addProperty("pay_amount", order.get("txnAmt"));
        result.addProperty("discount_amount", "0.00");
        result.addProperty("order_desc", order.get("orderDesc"));
        result.addProperty("mer_id", order.get("merId"));
        result.addProperty("mer_cat_code", order.get("merCatCode"));
        result.addProperty("mer_acq_code", order.get("merAcqCode"));
        result.addProperty("mer_term_id", order.get("merTermId"));
        result.addProperty("payment_valid_time", "900");
        return ok(result);
    }

    private JsonObject createPayment(JsonObject request) {
        if (!pwdSerials.remove(str(request, "pwd_serial"))) {
            return fail("PW1003", "请先验证支付密码");
        }
        JsonObject account = usableAccount(str(request, "acct_id"));
        if (account == null) {
            return fail("PC1002", "账户不可用");
        }
        if (new BigDecimal(str(account, "acct_balance")).compareTo(new BigDecimal(str(request, "acct_amount"))) < 0) {
            return fail("PA1002", "余额不足");
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("mch_id", str(data, "mch_id"));
        payment.addProperty("token", id("PT", 16));
        payment.addProperty("platform_txno", id("PP", 12));
        payment.addProperty("txn_seqno", str(request, "txn_seqno"));
        payment.addProperty("acct_id", str(account, "acct_id"));
        payment.addProperty("acct_type", str(account, "acct_type"));
        payment.addProperty("order_amount", str(request, "acct_amount"));
        payment.addProperty("txn_status", "APPLY");
        payments.put(str(payment, "token"), payment);
        log("payment " + str(payment, "platform_txno") + " " + str(payment, "order_amount") + " from " + str(account, "acct_id"));
        return ok(payment);
    }

    /** The account, unless it is unknown or closed. */
    private JsonObject usableAccount(String acctId) {
        JsonObject account = accounts.get(acctId);
        return account == null || "CLOSED".equals(str(account, "acct_status")) ? null : account;
    }

    private String newSession() {
        String token = id("ST", 24);
        sessions.add(token);
        return token;
    }

    private String id(String prefix, int digits) {
        StringBuilder id = new StringBuilder(prefix);
        for (int i = 0; i < digits; i++) {
            id.append(random.nextInt(10));
        }
        return id.toString();
    }

    private static String str(JsonObject object, String key) {
        return object == null || !object.has(key) || object.get(key).isJsonNull() ? "" : object.get(key).getAsString();
    }

    private static JsonObject ok(JsonObject result) {
        JsonObject answer = result.deepCopy();
        answer.addProperty("ret_code", "0000");
        answer.addProperty("ret_msg", "交易成功");
        return answer;
    }

    private static JsonObject fail(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret_code", code);
        answer.addProperty("ret_msg", message);
        return answer;
    }
}
