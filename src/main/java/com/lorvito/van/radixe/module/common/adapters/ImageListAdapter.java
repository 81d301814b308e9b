/*
 * Binds a grid of file entries, each cell sized to a quarter of the screen width, with a badge
 * showing its place in the selection order. The selection list is passed in by the caller and only
 * read here, so changes the caller makes show up when cells are bound again. When isAlbumAll is
 * true, the first position is drawn as a fixed camera tile instead of a file.
 */
package com.lorvito.van.radixe.module.common.adapters;

import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.module.MainActivity;
import com.lorvito.van.radixe.module.share.model.AddFileInf;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ImageListAdapter extends BaseQuickAdapter<AddFileInf,BaseViewHolder> {
    /**
     * Holds the caller's list reference; its order is the order in which items were chosen.
     */
    private List<AddFileInf> imageChoosed;
    public ImageListAdapter(int layoutResId, @Nullable List<AddFileInf> data,List<AddFileInf> imageChoosed) {
        super(layoutResId, data);
        this.imageChoosed=imageChoosed;
        // With a screen width of 1080 pixels each cell is 270 by 270.
        int size= (int) (MainActivity.widthPixels/4.f);
        // A single LayoutParams instance is built once and set on every cell's image view.
        relativeLayout=new RelativeLayout.LayoutParams(size,size);
        relativeLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
    }
    public boolean isAlbumAll=true;

    private RelativeLayout.LayoutParams relativeLayout;

    @Override
    public boolean onFailedToRecycleView(@NonNull BaseViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddFileInf item) {

        helper.getView(R.id.image_view).setLayoutParams(relativeLayout);

        // Only position 0 in "all" mode becomes the camera tile; with isAlbumAll false every
        // position, including 0, shows its file.
        if (helper.getAdapterPosition()>0||!isAlbumAll) {
            Glide.with(mContext)
                    .load(item.path)
                    .into((ImageView) helper.getView(R.id.image_view));
            Log.d("file", item.toString());
            Log.d("files", imageChoosed.toString());
            // Membership and position rely on AddFileInf equality, so matching depends on how that
            // class defines equals.
            if (imageChoosed.contains(item)) {
                helper.setVisible(R.id.indicate_view, true);
                // The badge is 1-based, so the second chosen item shows "2".
                helper.setText(R.id.choose_index, String.valueOf(imageChoosed.indexOf(item)+1));
            } else {
                helper.setVisible(R.id.indicate_view, false);
            }
        }else{
            // The badge is hidden on the camera tile so a recycled cell does not keep an old
            // number.
            helper.setVisible(R.id.indicate_view,false);
            helper.setImageResource(R.id.image_view,R.drawable.camera_choose);
        }

    }
}
