/*
 * Binds second-level replies with nickname and formatted time. Content addressed to the host user
 * is shown as is. Any other reply is prefixed with "回复 name:", where the name is coloured on
 * Android N and later and plain below.
 */
package com.lorvito.van.radixe.module.share.adapter;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.commonutils.CommonMethod;
import com.lorvito.van.radixe.model.document.SubCommentInf;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 文档评论二级评论列表适配器类
 */
public class SubCommentAdapter extends BaseQuickAdapter<SubCommentInf, BaseViewHolder> {
    /**
     * The user id that a reply's reply_to_id is compared against to decide whether the prefix is
     * needed.
     */
    private int hostUserId = 0;

    public SubCommentAdapter(int layoutResId, @Nullable List<SubCommentInf> data, int hostUserId){
        super(layoutResId, data);
        this.hostUserId = hostUserId;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    protected void convert(BaseViewHolder helper, SubCommentInf item) {
        helper.setText(R.id.nickname, item.nickname);
        helper.setText(R.id.time_created, CommonMethod.dateTranFromSecond(item.time_created));

        if (item.reply_to_id == this.hostUserId) {
            helper.setText(R.id.content, item.content);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Both reply_to_name and the content are escaped with htmlEncode, so user-typed
                // markup is shown literally rather than interpreted by fromHtml.
                helper.setText(R.id.content, Html.fromHtml(String.format("回复 <font color='#007FFF'>%s</font>: %s", TextUtils.htmlEncode(item.reply_to_name), TextUtils.htmlEncode(item.content)), Html.FROM_HTML_MODE_LEGACY));
            } else {
                helper.setText(R.id.content, String.format("回复 %s: %s", item.reply_to_name, item.content));
            }
        }

    }
}
