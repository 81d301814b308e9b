/*
 * Server replacement (see ApiServer): the user's own data, and its changes.
 */
package com.lorvito.van.radixe.server;

import com.lorvito.van.radixe.model.user.UserInf;

public class UserApi {

    static void register(ApiServer server) {
        server.on("GET", "/v2/users", req -> server.ok(info(req.user)));
        server.on("PUT", "/v2/users", req -> {
            if (req.param("nick_name") != null) {
                req.user.nick_name = req.param("nick_name");
            }
            if (req.param("password") != null) {
                req.user.password = req.param("password");
            }
            return server.ok(null);
        });
    }

    /** What the app knows of a user: its own data and that of its university account. */
    static UserInf info(User user) {
        UserInf inf = new UserInf();
        inf.id = user.id;
        inf.nick_name = user.nick_name;
        inf.money = user.money;
        inf.token = user.token;
        Seed.AcademyRecord record = user.academy;
        if (record != null) {
            inf.real_name = record.real_name;
            inf.subject = record.subject;
            inf.institute = record.institute;
            inf.grade = record.grade;
            inf.clas = record.clas;
        }
        return inf;
    }
}
