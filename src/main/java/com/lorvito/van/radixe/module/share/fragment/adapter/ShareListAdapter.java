/*
 * Renders a feed that mixes share posts and ad entries, choosing each row's layout from the
 * entity's item type. A share row fills a summary line, its text fields, a nested image grid
 * driven by ImagesDisAdapter and a preview of up to two files, while an ad row only loads its
 * picture. Taps on the file block and on the ad's hide control are reported as child clicks to
 * whatever listens on this adapter, whereas image taps open ImageViewActivity directly.
 */
package com.lorvito.van.radixe.module.share.fragment.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.commonutils.CommonMethod;
import com.lorvito.van.radixe.model.document.AdInf;
import com.lorvito.van.radixe.model.document.ShareInf;
import com.lorvito.van.radixe.module.common.ImageViewActivity;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.Serializable;
import java.util.List;

public class ShareListAdapter extends BaseMultiItemQuickAdapter<ShareMultiItemEntity, BaseViewHolder> {
    /**
     * Each entity's getItemType must return one of these two values so the constructor's
     * addItemType calls can map it to a layout.
     */
    public static final int AD_ITEM = 0;
    public static final int SHARE_ITEM = 1;

    public ShareListAdapter(List<ShareMultiItemEntity> data) {
        super(data);
        addItemType(SHARE_ITEM, R.layout.share_item);
        addItemType(AD_ITEM, R.layout.ad_simple_item);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void convert(BaseViewHolder helper, ShareMultiItemEntity item) {
        switch (item.getItemType()) {
            case SHARE_ITEM:{
                ShareInf data = item.shareInf;
                // The summary puts the separator in only when both parts exist: 3 files and 5
                // upvotes give "3 个文件 · " followed by upvote_text, while 0 files and 5 upvotes
                // give upvote_text alone.
                helper.setText(R.id.cal_text, (data.file_list != null && data.file_list.size() > 0 ? (data.file_list.size() + " 个文件") : "")
                        + (data.file_list != null && data.file_list.size() > 0 && data.upvote_count > 0 ? " · " : "") + (data.upvote_count > 0 ? data.upvote_text : ""));

                // The summary row is hidden when both parts would be empty and set visible
                // otherwise, because the holder may come from a row that hid it.
                if ((data.file_list == null || data.file_list.size() == 0) && data.upvote_count == 0) {
                    helper.getView(R.id.cal_text_view).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.cal_text_view).setVisibility(View.VISIBLE);
                }

                helper.setText(R.id.intro, data.intro);
                helper.setText(R.id.nickname, data.nickname);
                helper.setText(R.id.time_created, CommonMethod.dateTranFromSecond(data.time_created));

                if (data.img_list != null && data.img_list.size() > 0) {
                    helper.setVisible(R.id.images_view, true);
                    // A new nested adapter is built on every bind around this post's img_list, and
                    // ImagesDisAdapter caps it at nine cells.
                    ImagesDisAdapter adapter = new ImagesDisAdapter(R.layout.image_share_dis_item, data.img_list);
                    adapter.openLoadAnimation();
                    adapter.setOnItemClickListener((adapter1, view, position) -> {
                        //用户点击看看大图
                        Intent intent = new Intent(mContext, ImageViewActivity.class);
                        // The full img_list is passed rather than the nine shown cells, so the
                        // tapped position indexes the same list inside ImageViewActivity; mContext
                        // is cast to Activity for the shared-element transition, so this adapter
                        // needs an Activity context.
                        intent.putExtra("image_list", (Serializable) data.img_list);
                        intent.putExtra("image_index", position);
                        mContext.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation((Activity) mContext, view,
                                mContext.getResources().getString(R.string.image_share_transition_name)).toBundle());
                    });

                    // One image gets one column and two images get two, while three or more use
                    // three columns.
                    int spanCount = 3;
                    if (data.img_list.size() == 1) spanCount = 1;
                    else if (data.img_list.size() == 2) spanCount = 2;
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, spanCount);
                    RecyclerView recyclerView = helper.getView(R.id.images_view);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setItemViewCacheSize(9);
                    recyclerView.setDrawingCacheEnabled(true);
                    recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    recyclerView.setAdapter(adapter);
                } else {
                    helper.getView(R.id.images_view).setVisibility(View.GONE);
                }

                if (data.file_list != null && data.file_list.size() > 0) {
                    // Every part of the file block is made visible first, since a recycled holder
                    // may carry parts hidden by an earlier post; the branches below then hide what
                    // this post does not need.
                    helper.setVisible(R.id.files_view, true);
                    helper.setVisible(R.id.file_view_1, true);
                    helper.setVisible(R.id.file_view_2, true);
                    helper.setVisible(R.id.view_more_file, true);
                    helper.addOnClickListener(R.id.files_view);
                    // With two or more files the first two are shown by name and type icon, and
                    // the more-files view stays only when there are at least three.
                    if (data.file_list.size() >= 2) {
                        helper.setText(R.id.file_name_1, data.file_list.get(0).file_name);
                        helper.setImageResource(R.id.file_image_1, CommonMethod.getFileTypeIcon(data.file_list.get(0).file_type));

                        helper.setText(R.id.file_name_2, data.file_list.get(1).file_name);
                        helper.setImageResource(R.id.file_image_2, CommonMethod.getFileTypeIcon(data.file_list.get(1).file_type));
                        if (data.file_list.size() == 2)
                            helper.getView(R.id.view_more_file).setVisibility(View.GONE);
                    } else {
                        // A single file fills the first slot, and both the second slot and the
                        // more-files view are hidden.
                        helper.setText(R.id.file_name_1, data.file_list.get(0).file_name);
                        helper.setImageResource(R.id.file_image_1, CommonMethod.getFileTypeIcon(data.file_list.get(0).file_type));
                        helper.getView(R.id.file_view_2).setVisibility(View.GONE);
                        helper.getView(R.id.view_more_file).setVisibility(View.GONE);
                    }
                } else {
                    helper.getView(R.id.files_view).setVisibility(View.GONE);
                }
                break;
            }
            case AD_ITEM: {
                AdInf adInf = item.adInf;
                // The hide control is reported as a child click, so removing the ad is left to the
                // adapter's child-click listener.
                helper.addOnClickListener(R.id.hide_ad);
                Glide.with(mContext).load(adInf.res_url).into((ImageView) helper.getView(R.id.ad_image));
                break;
            }
        }
    }
}
