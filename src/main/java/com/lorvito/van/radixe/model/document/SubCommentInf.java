/*
 * A reply under a comment: its own id, the parent comment_id, author, time, content, and the name
 * and id of the user replied to.
 */
package com.lorvito.van.radixe.model.document;

import java.io.Serializable;

@SuppressWarnings("all")
public class SubCommentInf implements Serializable {
    public int subcomment_id;
    public int comment_id;
    public long time_created;
    public int user_id;
    public String nickname;
    public String content;
    public String reply_to_name;
    public int reply_to_id;

    /**
     * subcomment_id is not printed, so two replies on the same comment can look alike in logs.
     */
    @Override
    public String toString() {
        return "SubCommentInf{" +
                "comment_id=" + comment_id +
                ", time_created=" + time_created +
                ", user_id=" + user_id +
                ", nickname='" + nickname + '\'' +
                ", content='" + content + '\'' +
                ", reply_to_name='" + reply_to_name + '\'' +
                ", reply_to_id=" + reply_to_id +
                '}';
    }
}
