package cn.torrevia.adapter;

import android.view.View;

/**
 * Callback for a tap on an adapter row, passing the tapped view together with that row's typed
 * data item.
 */
public interface OnAdapterClickListener<T> {
    void onAdapterClick(View v, T data);
}
