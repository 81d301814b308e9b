/*
 * Binds each purchasable package to a grid cell that shows its amount and price, and swaps the
 * background drawable according to the item's isChoose flag. Every cell reuses one layout-params
 * object sized once in the constructor.
 */
package com.lorvito.van.radixe.module.integral.adapters;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.module.MainActivity;
import com.lorvito.van.radixe.module.integral.model.AliPayInf;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PayInfAdapter extends BaseQuickAdapter<AliPayInf, BaseViewHolder> {
    private RelativeLayout.LayoutParams relativeLayout;

    public PayInfAdapter(int layoutResId, @NonNull List<AliPayInf> data) {
        super(layoutResId, data);
        // Fits three cells across the screen after taking away 20dp and 60dp of spacing. For a
        // 1080 px screen at density 3 this is (1080 - 60 - 180) / 3 = 280 px.
        // MainActivity.widthPixels and density must already be set when the adapter is built.
        int width = (int) ((MainActivity.widthPixels - 20 * MainActivity.density - 60 * MainActivity.density) / 3);
        relativeLayout = new RelativeLayout.LayoutParams(width, (int) (65 * MainActivity.density));
        relativeLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.setMargins((int) (10 * MainActivity.density), (int) (10 * MainActivity.density), (int) (10 * MainActivity.density), (int) (10 * MainActivity.density));
    }

    @Override
    protected void convert(BaseViewHolder helper, AliPayInf item) {
        // Applied on every bind, so every cell, recycled ones included, gets the computed
        // 65dp-high centred size with 10dp margins.
        helper.getView(R.id.background_view).setLayoutParams(relativeLayout);

        helper.setText(R.id.integral_text, String.valueOf(item.hotpot));
        helper.setText(R.id.price_text, item.priceCNY + " 元");
        // Both branches set a drawable because row views are recycled, and otherwise a deselected
        // item could keep the chosen background.
        if (item.isChoose)
            helper.setBackgroundRes(R.id.background_view, R.drawable.pay_item_choose_background);
        else
            helper.setBackgroundRes(R.id.background_view, R.drawable.pay_item_background);
    }
}
