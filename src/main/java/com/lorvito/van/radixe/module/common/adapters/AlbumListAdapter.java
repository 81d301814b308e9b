/*
 * Binds each album entry to a list row, showing its name, its image count with a unit suffix, and
 * a cover image loaded through Glide. The public isAlbumAll flag, set by the caller, decides which
 * image becomes the cover, and it is read on every bind.
 */
package com.lorvito.van.radixe.module.common.adapters;

import android.annotation.SuppressLint;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.module.common.model.AlbumInf;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class AlbumListAdapter extends BaseQuickAdapter<AlbumInf,BaseViewHolder> {
    public AlbumListAdapter(int layoutResId, @Nullable List<AlbumInf> data) {
        super(layoutResId, data);
    }

    public boolean isAlbumAll=true;
    @SuppressLint("DefaultLocale")
    @Override
    protected void convert(BaseViewHolder helper, AlbumInf item) {
        // The count is the size of the album's image list, so an album with 3 images shows "3"
        // followed by the suffix.
        helper.setText(R.id.album_name, item.name);
        helper.setText(R.id.image_count, String.format("%d张", item.imageChooseInfList.size()));

        // An album with no images starts no Glide load, so the image view is left as it is.
        if (item.imageChooseInfList.size() > 0) {
            if (isAlbumAll) {
                // In "all" mode the cover skips the first entry when it can: a list of 3 images
                // loads index 1, while a single-image list falls back to index 0.
                if (item.imageChooseInfList.size()>1)
                Glide.with(mContext)
                        .load(item.imageChooseInfList.get(1).path)
                        .into((ImageView) helper.getView(R.id.image_view));
                else
                    Glide.with(mContext)
                            .load(item.imageChooseInfList.get(0).path)
                            .into((ImageView) helper.getView(R.id.image_view));
            }else{
                Glide.with(mContext)
                        .load(item.imageChooseInfList.get(0).path)
                        .into((ImageView) helper.getView(R.id.image_view));
            }
        }

    }
}
