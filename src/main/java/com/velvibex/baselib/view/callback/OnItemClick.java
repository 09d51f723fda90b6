package com.velvibex.baselib.view.callback;

import android.view.View;

/**
 * Click on an item of a list.
 *
 * @param <T> the item's data
 */
public interface OnItemClick<T> {

    /**
     * @param position the item's position in the list
     * @param view     the clicked view
     * @param data     the item's data
     */
    void onClick(int position, View view, T data);
}
