/*
 * Server replacement (see ApiServer): the stored images, each in the three sizes a share's ImgInf
 * names, served at their addresses on this server to anyone who asks (Glide asks unsigned).
 */
package com.lorvito.van.radixe.server;

import com.lorvito.van.radixe.model.document.ImgInf;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class ImageApi {
    /** the sizes of a stored image, its files named name_size.png */
    private static final String[] SIZES = {"thumbnail", "large", "origin"};

    /** the stored image files by file name, seeded from data/images */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final ApiServer server;

    static ImageApi instance;

    private ImageApi(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) throws IOException {
        ImageApi api = instance = new ImageApi(server);
        for (String name : server.data.images) {
            for (String size : SIZES) {
                String file = name + "_" + size + ".png";
                try (InputStream in = ImageApi.class.getResourceAsStream("/images/" + file)) {
                    api.files.put(file, in.readAllBytes());
                }
            }
        }
        server.onOpen("GET", "/images/{file}", api::image);
    }

    /** GET /images/{file}: the stored file's bytes. */
    private MockResponse image(ApiServer.Req req) {
        byte[] bytes = files.get(req.vars.get("file"));
        if (bytes == null) {
            return server.fail(404, "图片不存在");
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(bytes));
    }

    /** The ImgInf of a stored image: the addresses of its three sizes on this server. */
    public static ImgInf imgInf(ApiServer server, String name) {
        ImgInf imgInf = new ImgInf();
        imgInf.img_thumbnail = server.url + "/images/" + name + "_thumbnail.png";
        imgInf.img_large = server.url + "/images/" + name + "_large.png";
        imgInf.img_origin = server.url + "/images/" + name + "_origin.png";
        return imgInf;
    }
}
