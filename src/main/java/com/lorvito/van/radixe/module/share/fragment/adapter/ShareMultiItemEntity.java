/*
 * One row of the share list for a multi-type adapter. itemType is fixed at construction and
 * selects the row layout; shareInf or adInf is filled in afterwards to suit that type.
 */
package com.lorvito.van.radixe.module.share.fragment.adapter;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lorvito.van.radixe.model.document.AdInf;
import com.lorvito.van.radixe.model.document.ShareInf;

/**
 * 分享列表的一项：一条分享（SHARE_ITEM）或一条广告（AD_ITEM）
 */
public class ShareMultiItemEntity implements MultiItemEntity {
    public String label;
    public ShareInf shareInf;
    public AdInf adInf;
    /**
     * This is final, so changing a row's kind means creating a new entity.
     */
    private final int itemType;

    public ShareMultiItemEntity(String label, int itemType) {
        this.label = label;
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
