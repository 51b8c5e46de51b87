// Stand-in for the lapism SearchView library (com.lapism.searchview): a small working replacement, written from the app's calls.
package com.lapism.searchview.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The query history lives in a private SharedPreferences file. The app only opens it.
 */
public class SearchHistoryTable {

    private final SharedPreferences mPreferences;

    public SearchHistoryTable(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences("search_history", Context.MODE_PRIVATE);
    }
}
