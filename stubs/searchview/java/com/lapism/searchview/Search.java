// Stand-in for the lapism SearchView library (com.lapism.searchview): a small working replacement, written from the app's calls.
package com.lapism.searchview;

public final class Search {

    private Search() {
    }

    public interface OnQueryTextListener {

        boolean onQueryTextSubmit(CharSequence query);

        void onQueryTextChange(CharSequence newText);
    }

    public interface OnOpenCloseListener {

        void onOpen();

        void onClose();
    }
}
