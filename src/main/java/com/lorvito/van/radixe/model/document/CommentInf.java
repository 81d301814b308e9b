/*
 * Top-level comment: author id and nickname, creation time as a long, content, and nested
 * SubCommentInf replies alongside a separate children_count.
 */
package com.lorvito.van.radixe.model.document;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("all")
public class CommentInf implements Serializable {
    public int comment_id;
    public int user_id;
    public String nickname;
    public long time_created;
    public String content;
    public int children_count;
    public List<SubCommentInf> children;

    /**
     * children_count is left out, while the children list is printed, each element through
     * SubCommentInf.toString.
     */
    @Override
    public String toString() {
        return "CommentInf{" +
                "comment_id=" + comment_id +
                ", user_id=" + user_id +
                ", nickname='" + nickname + '\'' +
                ", time_created=" + time_created +
                ", content='" + content + '\'' +
                ", children=" + children +
                '}';
    }
}
