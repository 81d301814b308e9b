/*
 * Renders each reply preview as one line. A reply to the parent comment's author reads "name:
 * content"; any other reply reads "name 回复 target: content". On Android N and later the names are
 * blue through HTML, and on older versions the text is plain.
 */
package com.lorvito.van.radixe.module.share.adapter;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.model.document.SubCommentInf;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 评论下的回复预览列表适配器类
 */
public class CommentChildrenAdapter extends BaseQuickAdapter<SubCommentInf, BaseViewHolder> {
    private int parentUserId;

    /**
     * Package-private. CommentListAdapter constructs it and passes the parent comment's user_id,
     * which decides which of the two formats is used.
     */
    CommentChildrenAdapter(int layoutResId, @NonNull List<SubCommentInf> data, int parentUserId) {
        super(layoutResId, data);
        this.parentUserId = parentUserId;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void convert(BaseViewHolder helper, SubCommentInf item) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (item.reply_to_id == this.parentUserId) {
                // Each user string goes through htmlEncode first, so markup characters in a
                // nickname or the content show as literal text instead of being parsed by
                // fromHtml.
                helper.setText(R.id.comment_children_content, Html.fromHtml(String.format("<font color='#007FFF'>%s</font>: %s", TextUtils.htmlEncode(item.nickname), TextUtils.htmlEncode(item.content)), Html.FROM_HTML_MODE_LEGACY));
            } else {
                helper.setText(R.id.comment_children_content, Html.fromHtml(String.format("<font color='#007FFF'>%s</font> 回复 <font color='#007FFF'>%s</font>: %s", TextUtils.htmlEncode(item.nickname), TextUtils.htmlEncode(item.reply_to_name), TextUtils.htmlEncode(item.content)), Html.FROM_HTML_MODE_LEGACY));
            }
        } else {
            // Below N, the same two formats are used without colour or escaping, because no HTML
            // is parsed.
            if (item.reply_to_id == this.parentUserId) {
                helper.setText(R.id.comment_children_content, String.format("%s: %s", item.nickname, item.content));
            } else {
                helper.setText(R.id.comment_children_content, String.format("%s 回复 %s: %s", item.nickname, item.reply_to_name, item.content));
            }
        }
    }
}
