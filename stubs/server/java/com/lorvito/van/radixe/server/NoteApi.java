/*
 * Server replacement (see ApiServer): the user's notes.
 */
package com.lorvito.van.radixe.server;

import com.lorvito.van.radixe.model.notes.NoteInf;

import okhttp3.mockwebserver.MockResponse;

public class NoteApi {
    private final ApiServer server;
    private int lastId;

    private NoteApi(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        NoteApi api = new NoteApi(server);
        server.on("GET", "/v2/notes", req -> server.ok(ApiServer.map("notes", req.user.notes)));
        server.on("POST", "/v2/notes", api::add);
        server.on("PUT", "/v2/notes/{id}", api::change);
        server.on("DELETE", "/v2/notes/{id}", api::delete);
    }

    private MockResponse add(ApiServer.Req req) {
        NoteInf note = new NoteInf();
        note.id = ++lastId;
        note.disabled = false;
        note.time_created = System.currentTimeMillis() / 1000;
        set(note, req);
        req.user.notes.add(note);
        return server.ok(note);
    }

    private MockResponse change(ApiServer.Req req) {
        NoteInf note = find(req);
        if (note == null) {
            return server.fail(404, "记录不存在");
        }
        set(note, req);
        note.time_updated = System.currentTimeMillis() / 1000;
        return server.ok(note);
    }

    private MockResponse delete(ApiServer.Req req) {
        NoteInf note = find(req);
        if (note == null) {
            return server.fail(404, "记录不存在");
        }
        req.user.notes.remove(note);
        return server.ok(null);
    }

    /** The user's own note of the path's id, or null. */
    private static NoteInf find(ApiServer.Req req) {
        for (NoteInf note : req.user.notes) {
            if (note.id == req.intVar("id")) {
                return note;
            }
        }
        return null;
    }

    /** The fields the request gives. */
    private static void set(NoteInf note, ApiServer.Req req) {
        if (req.param("title") != null) note.title = req.param("title");
        if (req.param("label") != null) note.label = req.param("label");
        if (req.param("content") != null) note.content = req.param("content");
        if (req.param("finished") != null) note.finished = Boolean.parseBoolean(req.param("finished"));
        if (req.param("push_time") != null) note.push_time = Long.parseLong(req.param("push_time"));
    }
}
