/*
 * Binds each category to a row: the icon is loaded with Glide from img_url, and the row shows the
 * name and a share count.
 */
package com.lorvito.van.radixe.module.share.adapter;

import android.annotation.SuppressLint;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.model.document.CategoryInf;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 文档分类的子分类列表适配器类
 */
public class CategoryChildAdapter extends BaseQuickAdapter<CategoryInf, BaseViewHolder> {
    public CategoryChildAdapter(int layoutResId, @Nullable List<CategoryInf> data){
        super(layoutResId, data);
    }

    @Override
    @SuppressLint("DefaultLocale")
    protected void convert(BaseViewHolder helper, CategoryInf item) {
        Glide.with(mContext).load(item.img_url).into((ImageView)helper.getView(R.id.category_icon));
        helper.setText(R.id.name, item.category_name);
        // Uses the default locale, which is why the lint warning is suppressed. For example, a
        // category_count of 12 shows "12 分享".
        helper.setText(R.id.describe_text, String.format("%d 分享", item.category_count));
    }
}
