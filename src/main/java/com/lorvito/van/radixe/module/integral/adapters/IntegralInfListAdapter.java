/*
 * Binds each balance-change record to a list row, showing its message, its signed change with one
 * decimal, and its creation time, which CommonMethod converts from seconds to a date string.
 */
package com.lorvito.van.radixe.module.integral.adapters;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.commonutils.CommonMethod;
import com.lorvito.van.radixe.module.integral.model.TransactionInf;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class IntegralInfListAdapter extends BaseQuickAdapter<TransactionInf, BaseViewHolder> {

    public IntegralInfListAdapter(int layoutResId, @NonNull List<TransactionInf> data) {
        super(layoutResId, data);
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void convert(BaseViewHolder helper, TransactionInf item) {
        helper.setText(R.id.describe_text, item.msg);
        // Only positive changes get an explicit plus sign: 2.5 shows "+2.5", -3 shows "-3.0" and 0
        // shows "0.0".
        helper.setText(R.id.integral_text, item.change > 0 ? String.format("+%.1f", item.change) : String.format("%.1f", item.change));
        helper.setText(R.id.date, CommonMethod.dateTranFromSecondToDate(item.time_created));
    }
}
