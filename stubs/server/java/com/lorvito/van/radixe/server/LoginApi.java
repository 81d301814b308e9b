/*
 * Server replacement (see ApiServer): the SMS codes, the login and the university account.
 */
package com.lorvito.van.radixe.server;

import com.lorvito.van.radixe.model.user.AcademyAccountInf;
import com.lorvito.van.radixe.model.user.UserLogin;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

public class LoginApi {
    /** the codes issued per phone, as many as a phone may ask for */
    public static final int SMS_LIMIT = 5;
    private static final SecureRandom random = new SecureRandom();

    /** the last code issued per phone */
    public static final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Integer> smsCount = new HashMap<>();
    private final ApiServer server;

    private LoginApi(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        LoginApi api = new LoginApi(server);
        server.onOpen("POST", "/sms/verification_code", api::sendCode);
        server.onLogin("POST", "/v2/users", api::login);
        server.on("GET", "/v2/universities", req -> server.ok(ApiServer.map("universities", server.data.universities)));
        server.on("PUT", "/v2/universities/accounts", api::bind);
        server.on("GET", "/v2/universities/accounts", api::account);
    }

    /** The SMS service: issues a code for the phone and "sends" it (to the log). */
    private MockResponse sendCode(ApiServer.Req req) {
        String phone = req.param("phone");
        if (phone == null || !phone.matches("\\d{11}")) {
            return server.json(400, ApiServer.map("status", 603, "detail", "invalid phone number"));
        }
        int count = smsCount.getOrDefault(phone, 0);
        if (count >= SMS_LIMIT) {
            return server.json(400, ApiServer.map("status", 477, "detail", "too many codes for this phone"));
        }
        smsCount.put(phone, count + 1);
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("[sms] to +" + req.param("country") + " " + phone + ": " + code);
        return server.json(200, ApiServer.map("status", 200));
    }

    /** POST /v2/users: a login with the last SMS code of the phone, or with the password. */
    private MockResponse login(ApiServer.Req req) {
        String phone = req.param("username");
        User user = find(phone);
        String code = req.param("smscode");
        String password = req.param("password");
        if (code != null && code.equals(smsCodes.get(phone))) {
            if (user == null) {
                user = server.addUser(phone);
            }
        } else if (code != null || password == null || user == null || !password.equals(user.password)) {
            return server.fail(401, "手机号或者验证码错误");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        user.token = token.toString();
        UserLogin login = new UserLogin();
        login.id = user.id;
        login.token = user.token;
        login.timestamp = (int) (System.currentTimeMillis() / 1000);
        login.has_password = user.password != null;
        return server.ok(login);
    }

    private User find(String phone) {
        for (User user : server.users.values()) {
            if (user.phone.equals(phone)) return user;
        }
        return null;
    }

    /** PUT /v2/universities/accounts: binds the account, checked against the university's records. */
    private MockResponse bind(ApiServer.Req req) {
        User user = req.user;
        user.academyUniversity = req.intParam("university_id", -1);
        user.academyAccount = req.param("account");
        user.academyBound = System.currentTimeMillis() / 1000;
        user.academy = null;
        user.academyStatus = 0;
        user.academyReason = "学号不存在";
        for (Seed.AcademyRecord record : server.data.academy_records) {
            if (record.university_id == user.academyUniversity && record.account.equals(user.academyAccount)) {
                if (record.password.equals(req.param("password"))) {
                    user.academy = record;
                    user.academyStatus = 1;
                    user.academyReason = "";
                } else {
                    user.academyReason = "密码错误";
                }
            }
        }
        return server.ok(null);
    }

    /** GET /v2/universities/accounts: 404 while none is bound; a new binding is fetched by the next poll. */
    private MockResponse account(ApiServer.Req req) {
        User user = req.user;
        if (user.academyAccount == null) {
            return server.fail(404, "未绑定教务处帐号");
        }
        AcademyAccountInf account = new AcademyAccountInf();
        account.id = user.id;
        account.university_id = user.academyUniversity;
        account.account = user.academyAccount;
        account.status = user.academyStatus;
        account.reason = user.academyReason;
        account.time_created = user.academyBound;
        account.time_updated = user.academyBound;
        if (user.academyStatus == 1) {
            user.academyStatus = 2;
        }
        return server.ok(ApiServer.map("account", account));
    }
}
