/*
 * Binds each file row: a type icon chosen by CommonMethod.getFileTypeIcon, the name, and a detail
 * line. The detail line depends on the type passed at construction.
 */
package com.lorvito.van.radixe.module.share.adapter;

import android.annotation.SuppressLint;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.commonutils.CommonMethod;
import com.lorvito.van.radixe.model.document.file.FileInf;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 文档内文件列表适配类
 */
public class FileListAdapter extends BaseQuickAdapter<FileInf, BaseViewHolder> {
    /**
     * Values for type. Only SHARE_FILE_TYPE gets the download and price line, and any other value
     * falls through to size only.
     */
    public static final int LOCAL_FILE_TYPE = 1;
    public static final int SHARE_FILE_TYPE = 0;
    private int type;

    public FileListAdapter(int layoutResId, List<FileInf> data, int type){
        super(layoutResId, data);
        this.type = type;
    }

    @Override
    @SuppressLint("DefaultLocale")
    protected void convert(BaseViewHolder helper, FileInf item) {
        helper.setImageResource(R.id.file_type_icon, CommonMethod.getFileTypeIcon(item.file_type));
        helper.setText(R.id.file_name, item.file_name);
        if (type == SHARE_FILE_TYPE) {
            // For example, 3 downloads and a price of 2.5 give "3次下载 · <size> · 2.5火锅劵", with the
            // size formatted by sizeTran.
            helper.setText(R.id.cal_text_dis, String.format("%d次下载 · %s · %.1f火锅劵", item.download_count, CommonMethod.sizeTran(item.file_size), item.file_price));
        } else {
            helper.setText(R.id.cal_text_dis, CommonMethod.sizeTran(item.file_size));
        }
    }
}
