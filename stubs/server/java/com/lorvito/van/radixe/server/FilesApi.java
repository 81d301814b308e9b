/*
 * Server replacement (see ApiServer): the files of the shares, their downloads (and each user's
 * record of them) and their bytes.
 * It plays the file store too: a file's bytes are served, unsigned, at its file_url.
 */
package com.lorvito.van.radixe.server;

import com.lorvito.van.radixe.model.document.file.FileInf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class FilesApi {
    /** the bytes served at each file_url path */
    public final Map<String, byte[]> contents = new HashMap<>();
    private final ApiServer server;

    static FilesApi instance;

    private FilesApi(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        FilesApi api = instance = new FilesApi(server);
        server.data.file_contents.forEach((path, text) -> api.contents.put(path, text.getBytes(StandardCharsets.UTF_8)));
        server.on("GET", "/v2/files/{id}", api::download);
        server.on("GET", "/v2/downloadRecords", api::records);
        server.onOpen("GET", "/files/{name}", api::bytes);
    }

    /** A stored file as the app gets it: its file_url is made an address on this server. */
    public static FileInf served(FileInf stored) {
        FileInf file = instance.server.gson.fromJson(instance.server.gson.toJson(stored), FileInf.class);
        file.file_url = instance.server.url + stored.file_url;
        return file;
    }

    /**
     * GET /v2/files/{id}: the user downloads the file. The first download takes its price from the
     * user's points (refused when they are short), with a transaction, and is recorded.
     */
    private MockResponse download(ApiServer.Req req) {
        int id = req.intVar("id");
        FileInf stored = server.data.files.stream().filter(f -> f.file_id == id).findFirst().orElse(null);
        if (stored == null) {
            return server.fail(404, "文件不存在");
        }
        User user = req.user;
        if (!user.downloads.contains(id)) {
            if (user.money < stored.file_price) {
                return server.fail(403, "火锅劵不足，请先充值");
            }
            if (stored.file_price > 0) {
                HotpotApi.change(user, -stored.file_price, "下载文件《" + stored.file_name + "》");
            }
            stored.download_count++;
            user.downloads.add(id);
        }
        FileInf file = served(stored);
        file.has_downloaded = true;
        return server.ok(file);
    }

    /** GET /v2/downloadRecords?after_id=: a page of the files the user downloaded, the last first. */
    private MockResponse records(ApiServer.Req req) {
        List<FileInf> records = new ArrayList<>();
        for (int id : req.user.downloads) {
            server.data.files.stream().filter(f -> f.file_id == id).findFirst().ifPresent(stored -> {
                FileInf file = served(stored);
                file.has_downloaded = true;
                records.add(0, file);
            });
        }
        return server.ok(ApiServer.map("records", ShareApi.page(records, f -> f.file_id, req.intParam("after_id", 0))));
    }

    /** GET /files/{name}: the bytes of a file. */
    private MockResponse bytes(ApiServer.Req req) {
        byte[] bytes = contents.get(req.path);
        if (bytes == null) {
            return server.fail(404, "not found: " + req.path);
        }
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/octet-stream")
                .setBody(new Buffer().write(bytes));
    }
}
