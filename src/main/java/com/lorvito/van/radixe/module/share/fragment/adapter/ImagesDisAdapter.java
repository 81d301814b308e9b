/*
 * Shows at most nine image thumbnails of one post in a grid, each cell forced to the same square
 * size, and marks the ninth cell with how many images were left out. The constructor trims the
 * list and works out the cell size once, and convert applies both to every bound cell.
 */
package com.lorvito.van.radixe.module.share.fragment.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.model.document.ImgInf;
import com.lorvito.van.radixe.module.MainActivity;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ImagesDisAdapter extends BaseQuickAdapter<ImgInf, BaseViewHolder> {
    private int moreImageCount = 0;
    private int imageW;

    private RelativeLayout.LayoutParams relativeLayout;

    public ImagesDisAdapter(int layoutResId, @NonNull List<ImgInf> data) {
        // Only the first nine images become the adapter's data, so a post with 12 images binds a
        // sublist of 9.
        super(layoutResId, data.size() > 9 ? data.subList(0, 9) : data);

        // For 12 images this is 3, which the ninth cell later shows as "+ 3"; nine or fewer give
        // 0.
        moreImageCount = data.size() > 9 ? data.size() - 9 : 0;

        // Worked example: widthPixels 1080 and density 3 give (1080 - 78 - 54) / 3 = 316 pixels
        // per side.
        this.imageW = (int) ((MainActivity.widthPixels - MainActivity.density * 26 - MainActivity.density * 18) / 3);

        this.relativeLayout = new RelativeLayout.LayoutParams(imageW, imageW);
        relativeLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    @Override
    protected void convert(BaseViewHolder helper, ImgInf item) {
        helper.getView(R.id.image_view).setLayoutParams(relativeLayout);

        Glide.with(mContext).load(item.img_thumbnail).into((ImageView) helper.getView(R.id.image_view));
        // Position 8 is the ninth and last possible cell; every other position hides the overlay
        // text, which a recycled cell may still be showing.
        if (helper.getAdapterPosition() == 8) {
            if (moreImageCount > 0) {
                helper.setVisible(R.id.view_more_image_text, true);
                helper.setText(R.id.view_more_image_text, "+ " + moreImageCount);
            } else {
                helper.setVisible(R.id.view_more_image_text, false);
            }
        } else {
            helper.setVisible(R.id.view_more_image_text, false);
        }
    }
}
