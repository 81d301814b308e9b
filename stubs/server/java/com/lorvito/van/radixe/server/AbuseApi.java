/*
 * Server replacement (see ApiServer): the reasons a report can give, and the reports.
 */
package com.lorvito.van.radixe.server;

import okhttp3.mockwebserver.MockResponse;

public class AbuseApi {
    static void register(ApiServer server) {
        server.on("GET", "/v2/abuse_list", req -> server.ok(ApiServer.map("abuse_list", server.data.abuse_list)));
        server.on("POST", "/v2/abuse", req -> report(server, req));
    }

    /** POST /v2/abuse {reason, content, content_id, type}: stores the report. */
    private static MockResponse report(ApiServer server, ApiServer.Req req) {
        Seed.Abuse abuse = new Seed.Abuse();
        abuse.user_id = req.user.id;
        abuse.reason = req.param("reason");
        abuse.content = req.param("content");
        abuse.content_id = req.intParam("content_id", -1);
        abuse.type = req.param("type");
        abuse.time_created = System.currentTimeMillis() / 1000;
        server.data.abuses.add(abuse);
        return server.ok(null);
    }
}
