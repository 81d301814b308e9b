/*
 * Binds AddFileInf items in one of two modes fixed at construction. With isAddFile true, each row
 * shows the file name and a clickable delete button. Otherwise the list is a three-column image
 * grid: every cell except the last loads item.path with Glide and shows a delete button, and the
 * last cell shows only the add tile. All grid cells share one square LayoutParams built once in
 * the constructor.
 */
package com.lorvito.van.radixe.module.share.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.module.MainActivity;
import com.lorvito.van.radixe.module.share.model.AddFileInf;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 分享文件处理
 */
public class AddFileAdapter  extends BaseQuickAdapter<AddFileInf, BaseViewHolder> {
    /**
     * Chooses the mode for every row. relativeLayout stays null when this is true, and only grid
     * mode reads it.
     */
    private boolean isAddFile = false;
    private RelativeLayout.LayoutParams relativeLayout;

    public AddFileAdapter(int layoutResId, @Nullable List<AddFileInf> data, boolean isAddFile){
        super(layoutResId, data);
        this.isAddFile = isAddFile;

        if (!this.isAddFile) {
            // Cell side is the screen width minus 26 and 18 density-scaled units, split into three
            // columns. For example, width 1080 at density 3 gives (1080 - 78 - 54) / 3 = 316 px.
            int itemSide = (int) ((MainActivity.widthPixels - 26*MainActivity.density - 18*MainActivity.density)/3);

            this.relativeLayout = new RelativeLayout.LayoutParams(itemSide, itemSide);
            relativeLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, AddFileInf item) {
        if (this.isAddFile) {
            helper.setText(R.id.file_name, item.fileName);
            helper.addOnClickListener(R.id.delete_file);
        } else {
            helper.getView(R.id.image_view).setLayoutParams(relativeLayout);
            // The last adapter position is always drawn as the add tile whatever its item holds,
            // so the grid data must end with a placeholder entry.
            if (helper.getAdapterPosition() != mData.size() - 1) {
                helper.addOnClickListener(R.id.delete_image);
                helper.setVisible(R.id.add_image, false);
                helper.setVisible(R.id.image_view, true);
                helper.setVisible(R.id.delete_image, true);

                Glide.with(mContext).load(item.path).into((ImageView) helper.getView(R.id.image_view));
            } else {
                helper.setVisible(R.id.add_image, true);
                helper.setVisible(R.id.image_view, false);
                helper.setVisible(R.id.delete_image, false);
            }
        }
    }
}
