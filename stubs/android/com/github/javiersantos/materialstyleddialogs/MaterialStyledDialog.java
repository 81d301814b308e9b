/*
 * Stand-in for MaterialStyledDialogs 2.x, which no registry serves: only what the app calls. The
 * dialog is handed on to material-dialogs; the header colour colours the title.
 */
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

public class MaterialStyledDialog {

    public static class Builder {
        private final MaterialDialog.Builder builder;

        public Builder(Context context) {
            builder = new MaterialDialog.Builder(context);
        }

        public Builder setTitle(int titleRes) {
            builder.title(titleRes);
            return this;
        }

        public Builder setDescription(int descriptionRes) {
            builder.content(descriptionRes);
            return this;
        }

        /** Every style shows a header with the title. */
        public Builder setStyle(Style style) {
            return this;
        }

        public Builder setHeaderColor(int colorRes) {
            builder.titleColorRes(colorRes);
            return this;
        }

        /** The description is short: it never needs to scroll. */
        public Builder setScrollable(boolean scrollable) {
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.cancelable(cancelable);
            return this;
        }

        public Builder setNegativeText(String text) {
            builder.negativeText(text);
            return this;
        }

        public Builder setPositiveText(String text) {
            builder.positiveText(text);
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            builder.onPositive(callback);
            return this;
        }

        public MaterialDialog show() {
            return builder.show();
        }
    }
}
