/*
 * Binds each comment's content, nickname and formatted creation time. When a comment has replies,
 * a nested RecyclerView shows at most the first two, with a "还有N条回复>" label when there are more.
 * Every bind creates a new CommentChildrenAdapter and LinearLayoutManager for the recycled row.
 */
package com.lorvito.van.radixe.module.share.adapter;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.commonutils.CommonMethod;
import com.lorvito.van.radixe.model.document.CommentInf;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 评论列表适配器类，每条评论下最多预览两条回复
 */
public class CommentListAdapter extends BaseQuickAdapter<CommentInf, BaseViewHolder> {

    public CommentListAdapter(int layoutResId, List<CommentInf> data) {
        super(layoutResId, data);

    }

    @Override
    @SuppressLint("DefaultLocale")
    protected void convert(BaseViewHolder helper, CommentInf item) {
        helper.setText(R.id.content, item.content);
        helper.setText(R.id.nickname, item.nickname);
        helper.setText(R.id.time_created, CommonMethod.dateTranFromSecond(item.time_created));

        // item.children must not be null. An empty list hides the whole reply block.
        if (item.children.size() > 0) {
            helper.getView(R.id.comment_children_view).setVisibility(View.VISIBLE);
            helper.addOnClickListener(R.id.comment_children_view);

            RecyclerView commentChildRecyclerView = helper.getView(R.id.comment_children_recycleview);

            CommentChildrenAdapter commentChildrenAdapter;
            if (item.children.size() > 2) {
                // subList returns a view backed by item.children rather than a copy, so the child
                // adapter sees the first two replies of the live list.
                commentChildrenAdapter = new CommentChildrenAdapter(R.layout.comment_children_item, item.children.subList(0,2), item.user_id);
                helper.getView(R.id.comment_children_more).setVisibility(View.VISIBLE);
                // The remaining count comes from children_count, not from the list size. For
                // example, children_count 5 shows "还有3条回复>".
                helper.setText(R.id.comment_children_more, String.format("还有%d条回复>", item.children_count-2));
            } else {
                commentChildrenAdapter = new CommentChildrenAdapter(R.layout.comment_children_item, item.children, item.user_id);
                // Explicitly hidden, because a recycled row may still show the label from an
                // earlier comment that had more replies.
                helper.getView(R.id.comment_children_more).setVisibility(View.GONE);
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(RecyclerView.VERTICAL);

            // Nested scrolling is turned off so that the outer comment list handles scrolling
            // instead of the inner reply list.
            commentChildRecyclerView.setNestedScrollingEnabled(false);
            commentChildRecyclerView.setLayoutManager(layoutManager);
            commentChildRecyclerView.setAdapter(commentChildrenAdapter);
        } else {
            helper.getView(R.id.comment_children_view).setVisibility(View.GONE);
        }
    }
}
