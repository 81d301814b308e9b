/*
 * Server replacement (see ApiServer): the points ("hotpot") of the stored user, their changes, the
 * top-up orders on the stored prices and the payment channels' parameters for an order. Payment
 * is the channels' business: an order is credited only when its channel tells it was paid, which
 * no channel does here.
 */
package com.lorvito.van.radixe.server;

import com.lorvito.van.radixe.http.common.Hash;
import com.lorvito.van.radixe.module.integral.model.AliPayInf;
import com.lorvito.van.radixe.module.integral.model.AliPayParamsInf;
import com.lorvito.van.radixe.module.integral.model.OrderInf;
import com.lorvito.van.radixe.module.integral.model.TransactionInf;
import com.lorvito.van.radixe.module.integral.model.WxPayOrderInf;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.mockwebserver.MockResponse;

public class HotpotApi {
    /** the app's accounts with the channels */
    private static final String WECHAT_APP_ID = "wx3b7f2a9c51d04e86";
    private static final String WECHAT_MCH_ID = "1512345678";
    private static final String ALIPAY_APP_ID = "2021003125612345";
    private static final SecureRandom random = new SecureRandom();

    private final ApiServer server;
    private int transactionCount;
    private int orderCount;

    static HotpotApi instance;

    /** An order to buy a price's points; paid once its channel tells so. */
    public static class Order {
        public String order_id;
        public AliPayInf price;
        public boolean paid;
    }

    private HotpotApi(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        HotpotApi api = instance = new HotpotApi(server);
        server.on("GET", "/v2/hotpot/prices", req -> server.ok(ApiServer.map("prices", server.data.prices)));
        server.on("POST", "/v2/hotpot", api::order);
        server.on("POST", "/v2/pay/wechat", api::wechat);
        server.on("POST", "/v2/pay/alipay", api::alipay);
        server.on("GET", "/v2/hotpot/transactions", api::transactions);
    }

    /** Changes the user's points and records why. */
    public static void change(User user, float change, String msg) {
        synchronized (instance.server) {
            user.money += change;
            TransactionInf transaction = new TransactionInf();
            transaction.change = change;
            transaction.msg = msg;
            transaction.time_created = transaction.time_updated = System.currentTimeMillis() / 1000;
            transaction.transaction_id = ++instance.transactionCount;
            user.transactions.add(transaction);
        }
    }

    /** GET /v2/hotpot/transactions: the user's changes, newest first. */
    private MockResponse transactions(ApiServer.Req req) {
        List<TransactionInf> transactions = new ArrayList<>(req.user.transactions);
        Collections.reverse(transactions);
        return server.ok(ApiServer.map("transactions", transactions));
    }

    /** POST /v2/hotpot {price_id}: an order for the price. */
    private MockResponse order(ApiServer.Req req) {
        for (AliPayInf price : server.data.prices) {
            if (price.price_id == req.intParam("price_id", -1)) {
                Order order = new Order();
                order.order_id = String.format("%d%04d", System.currentTimeMillis() / 1000, ++orderCount);
                order.price = price;
                req.user.orders.add(order);
                OrderInf inf = new OrderInf();
                inf.order_id = order.order_id;
                inf.name = price.name;
                inf.total_amount = price.priceCNY;
                return server.ok(inf);
            }
        }
        return server.fail(404, "没有这个充值套餐");
    }

    private Order find(ApiServer.Req req) {
        for (Order order : req.user.orders) {
            if (order.order_id.equals(req.param("order_id")) && !order.paid) return order;
        }
        return null;
    }

    /** POST /v2/pay/wechat {order_id}: WeChat Pay's parameters for the unpaid order, signed. */
    private MockResponse wechat(ApiServer.Req req) {
        Order order = find(req);
        if (order == null) return server.fail(404, "订单不存在或已支付");
        WxPayOrderInf inf = new WxPayOrderInf();
        inf.appid = WECHAT_APP_ID;
        inf.partnerid = WECHAT_MCH_ID;
        // The prepay id is made up here at random; with WeChat Pay it is issued by WeChat's
        // servers in answer to the merchant's unified-order request.
        inf.prepayid = "wx" + hex(14);
        inf.noncestr = hex(16);
        inf.packages = "Sign=WXPay";
        inf.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // WeChat Pay signs these parameters with the merchant's API key, appending "&key=" and
        // that key to the sorted string before hashing; this stub uses the server's secret as the
        // key and appends nothing.
        inf.sign = Hash.hmacSha256("appid=" + inf.appid + "&noncestr=" + inf.noncestr + "&package=" + inf.packages
                + "&partnerid=" + inf.partnerid + "&prepayid=" + inf.prepayid + "&timestamp=" + inf.timestamp, server.secret)
                .toUpperCase(Locale.ROOT);
        return server.ok(inf);
    }

    /** POST /v2/pay/alipay {order_id}: Alipay's order string for the unpaid order, signed. */
    private MockResponse alipay(ApiServer.Req req) throws UnsupportedEncodingException {
        Order order = find(req);
        if (order == null) return server.fail(404, "订单不存在或已支付");
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", ALIPAY_APP_ID);
        params.put("biz_content", server.gson.toJson(ApiServer.map("out_trade_no", order.order_id,
                "total_amount", String.format(Locale.ROOT, "%.2f", order.price.priceCNY), "subject", order.price.name)));
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        // Alipay signs app-pay order strings with RSA2 and the app's private key; this stub signs
        // them with HMAC-SHA256 under the server's secret.
        params.put("sign_type", "HMAC-SHA256");
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        params.put("version", "1.0");
        StringBuilder content = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            content.append(content.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            encoded.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        AliPayParamsInf inf = new AliPayParamsInf();
        inf.alipay_params = encoded + "sign=" + Hash.hmacSha256(content.toString(), server.secret);
        return server.ok(inf);
    }

    private static String hex(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) hex.append(String.format("%02x", random.nextInt(256)));
        return hex.toString();
    }
}
