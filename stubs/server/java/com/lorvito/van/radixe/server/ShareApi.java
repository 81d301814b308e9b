/*
 * Server replacement (see ApiServer): the shares (Seed.Share), seeded and posted, with their
 * categories, their upvotes, their comments and the comments' replies, the search, and the share
 * home (its categories, newest shares and ads). Shares and comments come newest first, replies
 * oldest first, in pages of 20 after the one of after_id.
 */
package com.lorvito.van.radixe.server;

import com.lorvito.van.radixe.model.document.AdInf;
import com.lorvito.van.radixe.model.document.CategoryGroupInf;
import com.lorvito.van.radixe.model.document.CategoryInf;
import com.lorvito.van.radixe.model.document.CommentInf;
import com.lorvito.van.radixe.model.document.ShareInf;
import com.lorvito.van.radixe.model.document.SubCommentInf;
import com.lorvito.van.radixe.model.document.file.FileInf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import okhttp3.mockwebserver.MockResponse;

public class ShareApi {
    /** the length of a page of a list */
    public static final int PAGE = 20;
    /** the number of categories the share home shows before the one that stands for all */
    static final int HOME_CATEGORIES = 7;
    /** the types of the uploads that become a share's images */
    private static final List<String> IMAGE_TYPES = List.of("img", "jpg", "jpeg", "png", "bmp", "gif");

    private final ApiServer server;
    private int lastCommentId;
    private int lastSubCommentId;

    static ShareApi instance;

    private ShareApi(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        ShareApi api = instance = new ShareApi(server);
        for (Seed.Share share : server.data.shares) {
            for (CommentInf comment : share.comments) {
                api.lastCommentId = Math.max(api.lastCommentId, comment.comment_id);
                for (SubCommentInf sub : comment.children) {
                    api.lastSubCommentId = Math.max(api.lastSubCommentId, sub.subcomment_id);
                }
            }
        }
        server.on("GET", "/v2/categories", api::categories);
        server.on("GET", "/v2/functions/documents", api::documents);
        server.on("GET", "/v2/shares", api::shares);
        server.on("POST", "/v2/shares", api::post);
        server.on("GET", "/v2/shares/my", req -> server.ok(ApiServer.map("shares", page(api.newest(req.user,
                share -> share.user_id == req.user.id), s -> s.share_id, req.intParam("after_id", 0)))));
        server.on("GET", "/v2/search", api::search);
        server.on("GET", "/v2/shares/{id}", api::share);
        server.on("POST", "/v2/shares/upvotes", req -> api.upvote(req, true));
        server.on("DELETE", "/v2/shares/upvotes", req -> api.upvote(req, false));
        server.on("GET", "/v2/comments", api::comments);
        server.on("POST", "/v2/comments", api::addComment);
        server.on("GET", "/v2/subcomments", api::subComments);
        server.on("POST", "/v2/subcomments", api::addSubComment);
    }

    /** Stores a new share, posted now, under the next id. */
    public static Seed.Share store(Seed.Share share) {
        synchronized (instance.server) {
            List<Seed.Share> shares = instance.server.data.shares;
            share.share_id = shares.isEmpty() ? 1 : shares.get(shares.size() - 1).share_id + 1;
            share.time_created = System.currentTimeMillis() / 1000;
            shares.add(share);
            return share;
        }
    }

    /** Stores the user's new comment on the share. */
    public static CommentInf comment(Seed.Share share, User user, String content) {
        synchronized (instance.server) {
            CommentInf comment = new CommentInf();
            comment.comment_id = ++instance.lastCommentId;
            comment.user_id = user.id;
            comment.nickname = user.nick_name;
            comment.time_created = System.currentTimeMillis() / 1000;
            comment.content = content;
            comment.children = new ArrayList<>();
            share.comments.add(comment);
            return comment;
        }
    }

    /** The share as the asking user gets it: whether they upvoted it, its images and files. */
    public static ShareInf shareInf(Seed.Share share, User asking) {
        ShareInf inf = new ShareInf();
        inf.share_id = share.share_id;
        inf.user_id = share.user_id;
        inf.nickname = share.nickname;
        inf.category_id = share.category_id;
        CategoryInf category = instance.category(share.category_id);
        inf.category_name = category == null ? null : category.category_name;
        inf.time_created = share.time_created;
        inf.intro = share.intro;
        inf.upvoted = share.upvotes.contains(asking.id);
        inf.upvote_count = share.upvotes.size();
        inf.upvote_text = inf.upvote_count + " 个赞";
        inf.img_list = new ArrayList<>();
        for (String image : share.images) {
            inf.img_list.add(ImageApi.imgInf(instance.server, image));
        }
        inf.file_list = new ArrayList<>();
        for (FileInf file : instance.server.data.files) {
            if (share.files.contains(file.file_id)) {
                FileInf served = FilesApi.served(file);
                served.has_downloaded = asking.downloads.contains(file.file_id);
                inf.file_list.add(served);
            }
        }
        return inf;
    }

    /** The page of items (in the order given) after the one whose id is afterId, else the first. */
    static <T> List<T> page(List<T> items, ToIntFunction<T> id, int afterId) {
        int from = 0;
        for (int i = 0; i < items.size(); i++) {
            if (id.applyAsInt(items.get(i)) == afterId) from = i + 1;
        }
        return items.subList(from, Math.min(from + PAGE, items.size()));
    }

    Seed.Share find(int shareId) {
        for (Seed.Share share : server.data.shares) {
            if (share.share_id == shareId) return share;
        }
        return null;
    }

    CategoryInf category(int categoryId) {
        for (CategoryGroupInf group : server.data.category_groups) {
            for (CategoryInf category : group.categories) {
                if (category.category_id == categoryId) return category;
            }
        }
        return null;
    }

    private CommentInf findComment(int commentId) {
        for (Seed.Share share : server.data.shares) {
            for (CommentInf comment : share.comments) {
                if (comment.comment_id == commentId) return comment;
            }
        }
        return null;
    }

    /** GET /v2/categories: the groups, each category with the number of its shares and of their files. */
    private MockResponse categories(ApiServer.Req req) {
        return server.ok(ApiServer.map("category_groups", countedGroups()));
    }

    /** The groups as the app gets them: their categories' images on this server, and counted. */
    private List<CategoryGroupInf> countedGroups() {
        List<CategoryGroupInf> groups = new ArrayList<>();
        for (CategoryGroupInf stored : server.data.category_groups) {
            CategoryGroupInf group = server.gson.fromJson(server.gson.toJson(stored), CategoryGroupInf.class);
            for (CategoryInf category : group.categories) {
                category.img_url = server.url + category.img_url;
                for (Seed.Share share : server.data.shares) {
                    if (share.category_id == category.category_id) {
                        category.category_count++;
                        category.files_count += share.files.size();
                    }
                }
            }
            groups.add(group);
        }
        return groups;
    }

    /**
     * GET /v2/functions/documents: the share home. The categories with the most shares (up to
     * HOME_CATEGORIES, then the one of id 0 that stands for all of them), the first page of the
     * newest shares, and the ads (seed.json's ads), each placed before the row insert_before.
     */
    private MockResponse documents(ApiServer.Req req) {
        List<CategoryInf> categories = new ArrayList<>();
        for (CategoryGroupInf group : countedGroups()) {
            categories.addAll(group.categories);
        }
        categories.sort((a, b) -> b.category_count - a.category_count);
        categories = new ArrayList<>(categories.subList(0, Math.min(HOME_CATEGORIES, categories.size())));
        CategoryInf all = new CategoryInf();
        all.category_name = "全部分类";
        all.img_url = server.url + "/images/library_thumbnail.png";
        categories.add(all);
        List<AdInf> ads = new ArrayList<>();
        for (AdInf stored : server.data.ads) {
            AdInf ad = server.gson.fromJson(server.gson.toJson(stored), AdInf.class);
            ad.url = server.url + stored.url;
            ad.res_url = server.url + stored.res_url;
            ads.add(ad);
        }
        return server.ok(ApiServer.map("categories", categories,
                "shares", page(newest(req.user, share -> true), s -> s.share_id, 0), "ads", ads));
    }

    /** The shares, newest first, that match, as the user gets them. */
    private List<ShareInf> newest(User user, Predicate<Seed.Share> match) {
        List<ShareInf> shares = new ArrayList<>();
        for (Seed.Share share : server.data.shares) {
            if (match.test(share)) shares.add(0, shareInf(share, user));
        }
        return shares;
    }

    /** GET /v2/shares?category_id=&after_id=: a page of the shares (of the category when one is given). */
    private MockResponse shares(ApiServer.Req req) {
        int category = req.intParam("category_id", -1);
        List<ShareInf> shares = newest(req.user, share -> category == -1 || share.category_id == category);
        return server.ok(ApiServer.map("shares", page(shares, s -> s.share_id, req.intParam("after_id", 0))));
    }

    /**
     * POST /v2/shares {intro, category_id, files}: the user's share of the files they uploaded
     * (files: a JSON array of their ids); the uploaded images become the share's stored images.
     */
    private MockResponse post(ApiServer.Req req) {
        Seed.Share share = new Seed.Share();
        share.user_id = req.user.id;
        share.nickname = req.user.nick_name;
        share.intro = req.param("intro");
        share.category_id = req.intParam("category_id", -1);
        if (share.intro == null || share.intro.trim().isEmpty() || category(share.category_id) == null) {
            return server.fail(400, "分享的内容或分类不对");
        }
        for (int id : server.gson.fromJson(req.param("files"), int[].class)) {
            FileInf file = server.data.files.stream().filter(f -> f.file_id == id).findFirst().orElse(null);
            if (file == null || file.user_id != req.user.id) {
                return server.fail(400, "文件不存在");
            }
            if (IMAGE_TYPES.contains(file.file_type)) {
                String name = "upload_" + id;
                for (String size : new String[]{"thumbnail", "large", "origin"}) {
                    ImageApi.instance.files.put(name + "_" + size + ".png", FilesApi.instance.contents.get(file.file_url));
                }
                share.images.add(name);
            } else {
                share.files.add(id);
            }
        }
        return server.ok(shareInf(store(share), req.user));
    }

    /** GET /v2/search?q=&offset=: 20 shares from offset on whose text or a file's name holds q. */
    private MockResponse search(ApiServer.Req req) {
        String q = req.param("q").toLowerCase(Locale.ROOT);
        List<ShareInf> shares = newest(req.user, share -> share.intro.toLowerCase(Locale.ROOT).contains(q)
                || server.data.files.stream().anyMatch(file -> share.files.contains(file.file_id)
                && file.file_name.toLowerCase(Locale.ROOT).contains(q)));
        int offset = Math.min(req.intParam("offset", 0), shares.size());
        return server.ok(ApiServer.map("shares", shares.subList(offset, Math.min(offset + PAGE, shares.size()))));
    }

    /** GET /v2/shares/{id}. */
    private MockResponse share(ApiServer.Req req) {
        Seed.Share share = find(req.intVar("id"));
        return share == null ? server.fail(404, "分享不存在") : server.ok(shareInf(share, req.user));
    }

    /** POST (up) or DELETE /v2/shares/upvotes {share_id}: the user's upvote given or taken back. */
    private MockResponse upvote(ApiServer.Req req, boolean up) {
        Seed.Share share = find(req.intParam("share_id", -1));
        if (share == null) {
            return server.fail(404, "分享不存在");
        }
        if (share.upvotes.contains(req.user.id) == up) {
            return server.fail(400, up ? "已经赞过了" : "还没有赞过");
        }
        if (up) {
            share.upvotes.add(req.user.id);
        } else {
            share.upvotes.remove((Integer) req.user.id);
        }
        return server.ok(null);
    }

    /** GET /v2/comments?share_id=&after_id=: a page of the share's comments, newest first, with their replies. */
    private MockResponse comments(ApiServer.Req req) {
        Seed.Share share = find(req.intParam("share_id", -1));
        if (share == null) {
            return server.fail(404, "分享不存在");
        }
        List<CommentInf> comments = new ArrayList<>(share.comments);
        Collections.reverse(comments);
        for (CommentInf comment : comments) {
            comment.children_count = comment.children.size();
        }
        return server.ok(ApiServer.map("comments", page(comments, c -> c.comment_id, req.intParam("after_id", 0))));
    }

    /** POST /v2/comments {share_id, content}. */
    private MockResponse addComment(ApiServer.Req req) {
        Seed.Share share = find(req.intParam("share_id", -1));
        return share == null ? server.fail(404, "分享不存在") : server.ok(comment(share, req.user, req.param("content")));
    }

    /** GET /v2/subcomments?comment_id=&after_id=: a page of the comment's replies, oldest first. */
    private MockResponse subComments(ApiServer.Req req) {
        CommentInf comment = findComment(req.intParam("comment_id", -1));
        if (comment == null) {
            return server.fail(404, "评论不存在");
        }
        return server.ok(ApiServer.map("subcomments", page(comment.children, s -> s.subcomment_id, req.intParam("after_id", 0))));
    }

    /**
     * POST /v2/subcomments {comment_id, reply_to_id, content}: a reply in the comment's thread to
     * the user reply_to_id, who wrote the comment or one of its replies.
     */
    private MockResponse addSubComment(ApiServer.Req req) {
        CommentInf comment = findComment(req.intParam("comment_id", -1));
        if (comment == null) {
            return server.fail(404, "评论不存在");
        }
        SubCommentInf sub = new SubCommentInf();
        sub.reply_to_id = req.intParam("reply_to_id", -1);
        if (comment.user_id == sub.reply_to_id) {
            sub.reply_to_name = comment.nickname;
        }
        for (SubCommentInf other : comment.children) {
            if (other.user_id == sub.reply_to_id) sub.reply_to_name = other.nickname;
        }
        if (sub.reply_to_name == null) {
            return server.fail(404, "回复的人不在这条评论里");
        }
        sub.subcomment_id = ++lastSubCommentId;
        sub.comment_id = comment.comment_id;
        sub.user_id = req.user.id;
        sub.nickname = req.user.nick_name;
        sub.time_created = System.currentTimeMillis() / 1000;
        sub.content = req.param("content");
        comment.children.add(sub);
        return server.ok(sub);
    }
}
