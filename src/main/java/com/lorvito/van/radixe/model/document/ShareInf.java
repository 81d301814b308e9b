/*
 * A user's share post: author, category, intro text, attached images and files, and upvote state
 * with a display text and a count.
 */
package com.lorvito.van.radixe.model.document;

import androidx.annotation.NonNull;

import com.lorvito.van.radixe.model.document.file.FileInf;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("all")
public class ShareInf implements Serializable {
    public int user_id;
    public String nickname;
    public int category_id;
    public String category_name;
    public int share_id;
    // 创建时间
    public long time_created;
    // 是否已点赞
    public boolean upvoted;
    // 分享内容
    public String intro;
    /**
     * img_list and file_list stay null until assigned, so callers must check them before
     * iterating.
     */
    public List<ImgInf> img_list;
    public List<FileInf> file_list;
    /**
     * upvoted, upvote_count and upvote_text are independent fields; changing one does not update
     * the others.
     */
    public String upvote_text;
    public int upvote_count;

    /**
     * Prints every field. The nested lists show ImgInf elements through Object's default toString
     * and FileInf elements through FileInf.toString.
     */
    @NonNull
    @Override
    public String toString() {
        return "ShareInf{" +
                "user_id=" + user_id +
                ", nickname='" + nickname + '\'' +
                ", category_id=" + category_id +
                ", category_name='" + category_name + '\'' +
                ", share_id=" + share_id +
                ", time_created=" + time_created +
                ", upvoted=" + upvoted +
                ", intro='" + intro + '\'' +
                ", img_list=" + img_list +
                ", file_list=" + file_list +
                ", upvote_text='" + upvote_text + '\'' +
                ", upvote_count=" + upvote_count +
                '}';
    }
}
