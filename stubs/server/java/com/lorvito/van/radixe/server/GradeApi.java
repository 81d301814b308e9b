/*
 * Server replacement (see ApiServer): the grades and exams of the bound university account, as its
 * university's records hold them.
 */
package com.lorvito.van.radixe.server;

public class GradeApi {

    static void register(ApiServer server) {
        server.on("GET", "/v2/grades", req -> req.user.academy == null ? server.fail(404, "未绑定教务处帐号")
                : server.ok(ApiServer.map("grades", req.user.academy.grades)));
        server.on("GET", "/v2/exams", req -> req.user.academy == null ? server.fail(404, "未绑定教务处帐号")
                : server.ok(ApiServer.map("exams", req.user.academy.exams)));
    }
}
