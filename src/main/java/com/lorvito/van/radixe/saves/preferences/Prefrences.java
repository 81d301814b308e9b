/*
 * Gives callers the app's one private SharedPreferences file, named by SHARED_PREFERENCES_NAME,
 * either for reading or as a new Editor whose changes take effect only after commit or apply.
 */
package com.lorvito.van.radixe.saves.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本工具类用于获取应用的SharedPreferences及其Editor
 */

public class Prefrences {
    public static final String SHARED_PREFERENCES_NAME = "myspl";

    public static SharedPreferences.Editor getSharedPreferencesEditor(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
