/*
 * A plain Dialog whose content, dialog_wait, is set in onCreate. Dialog calls onCreate on the
 * first show, so the layout is in place only after show().
 */
package com.lorvito.van.radixe.overridemodule;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.lorvito.van.radixe.R;

/**
 * 等待对话框
 */
public class WaitDialog extends Dialog {
    public WaitDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wait);
    }
}
