/*
 * Server replacement (see ApiServer): the app's settings (/v2/config) and the uploads of a share's
 * files and images. It plays the object store too: POST /v2/files answers an address on this
 * server and the headers to PUT the bytes there with, the PUT stores them where FilesApi serves
 * the files' bytes, and POST /v2/filesCheck makes the upload a stored file.
 */
package com.lorvito.van.radixe.server;

import com.lorvito.van.radixe.http.common.Hash;
import com.lorvito.van.radixe.model.document.file.FileInf;
import com.lorvito.van.radixe.model.document.upload.UploadHeaderInf;
import com.lorvito.van.radixe.model.document.upload.UploadHeaderInfRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;

public class UploadApi {
    /** an upload asked for: the file it will be, its user and the headers its PUT must carry */
    private static class Upload {
        FileInf file;
        User user;
        UploadHeaderInf header;
    }

    /** the uploads not yet checked, by key */
    private final Map<String, Upload> uploads = new HashMap<>();
    private final ApiServer server;

    private UploadApi(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        UploadApi api = new UploadApi(server);
        server.on("GET", "/v2/config", req -> server.ok(server.data.config));
        server.on("POST", "/v2/files", api::create);
        server.onOpen("PUT", "/files/{key}", api::put);
        server.on("POST", "/v2/filesCheck", api::check);
    }

    /**
     * POST /v2/files {file_name, file_type, file_size}: the file's record, kept until it is checked,
     * and where and how to put its bytes.
     */
    private MockResponse create(ApiServer.Req req) {
        Upload upload = new Upload();
        upload.user = req.user;
        upload.file = new FileInf();
        upload.file.user_id = req.user.id;
        upload.file.nickname = req.user.nick_name;
        upload.file.file_name = req.param("file_name");
        upload.file.file_type = req.param("file_type");
        upload.file.file_size = Long.parseLong(req.param("file_size"));
        String key = UUID.randomUUID().toString().substring(0, 8) + "." + upload.file.file_type;
        upload.file.file_url = "/files/" + key;
        HttpUrl url = HttpUrl.get(server.url);
        upload.header = new UploadHeaderInf();
        upload.header.Host = url.host() + ":" + url.port();
        upload.header.Content_Length = upload.file.file_size;
        upload.header.x_cos_acl = "public-read";
        upload.header.Cache_Control = "no-cache";
        upload.header.Authorization = Hash.hmacSha256("PUT+" + upload.file.file_url, server.secret);
        uploads.put(key, upload);

        UploadHeaderInfRoot root = new UploadHeaderInfRoot();
        root.header = upload.header;
        root.url = server.url + upload.file.file_url;
        root.method = "PUT";
        root.key = key;
        return server.ok(root);
    }

    /** PUT /files/{key}: the bytes of an upload asked for, sent with its headers. */
    private MockResponse put(ApiServer.Req req) {
        Upload upload = uploads.get(req.vars.get("key"));
        if (upload == null) {
            return server.fail(404, "NoSuchUpload");
        }
        UploadHeaderInf header = upload.header;
        if (!header.Authorization.equals(req.headers.get("Authorization")) || !header.Host.equals(req.headers.get("Host"))
                || !header.x_cos_acl.equals(req.headers.get("x-cos-acl")) || !header.Cache_Control.equals(req.headers.get("Cache-Control"))) {
            return server.fail(403, "SignatureDoesNotMatch");
        }
        if (req.body.length != header.Content_Length) {
            return server.fail(400, "IncompleteBody");
        }
        FilesApi.instance.contents.put(upload.file.file_url, req.body);
        return new MockResponse().setResponseCode(200);
    }

    /** POST /v2/filesCheck {key}: the user's upload, its bytes all stored, becomes a stored file. */
    private MockResponse check(ApiServer.Req req) {
        Upload upload = uploads.get(req.param("key"));
        if (upload == null || upload.user != req.user) {
            return server.fail(404, "文件不存在");
        }
        if (!FilesApi.instance.contents.containsKey(upload.file.file_url)) {
            return server.fail(400, "文件还没有上传");
        }
        uploads.remove(req.param("key"));
        upload.file.file_id = server.data.files.stream().mapToInt(f -> f.file_id).max().orElse(0) + 1;
        server.data.files.add(upload.file);
        return server.ok(FilesApi.served(upload.file));
    }
}
