/*
 * Lists category group names and marks the row whose adapter position equals choosePosition with
 * the right indicator and a white background. Every other row gets the concrete background and no
 * indicator.
 */
package com.lorvito.van.radixe.module.share.adapter;

import androidx.annotation.Nullable;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.model.document.CategoryGroupInf;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 文档分类的主分类列表适配器负责类
 */
public class CategoryParentAdapter extends BaseQuickAdapter<CategoryGroupInf, BaseViewHolder>{
    /**
     * Public and mutable. Changing it does not redraw anything, so the caller must notify the
     * adapter for the highlight to move.
     */
    public int choosePosition = 0;

    public CategoryParentAdapter(int layoutResId, @Nullable List<CategoryGroupInf> data, int choosePosition){
        super(layoutResId, data);
        this.choosePosition = choosePosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, CategoryGroupInf item) {
        helper.setText(R.id.name, item.category_group_name);
        if (choosePosition == helper.getAdapterPosition()) {
            helper.setVisible(R.id.indicator_right, true);
            helper.setBackgroundColor(R.id.background_color, mContext.getResources().getColor(R.color.white));
        } else {
            helper.setVisible(R.id.indicator_right, false);
            helper.setBackgroundColor(R.id.background_color, mContext.getResources().getColor(R.color.concrete));
        }

    }
}
