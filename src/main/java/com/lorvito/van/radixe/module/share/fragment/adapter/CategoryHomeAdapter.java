/*
 * Binds each category row in a draggable list by putting category_name into the text view and
 * loading the picture at img_url into the image view through Glide, using the adapter's own
 * context.
 */
package com.lorvito.van.radixe.module.share.fragment.adapter;

import android.widget.ImageView;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.model.document.CategoryInf;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CategoryHomeAdapter extends BaseItemDraggableAdapter<CategoryInf, BaseViewHolder> {
    public CategoryHomeAdapter(int layoutResId, List<CategoryInf> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CategoryInf item) {
        helper.setText(R.id.text, item.category_name);
        Glide.with(mContext).load(item.img_url).into((ImageView) helper.getView(R.id.img));
    }
}
