/*
 * Fragment whose root view background can be recolored; the call does nothing before the view
 * exists.
 */
package cn.torrevia.exmpleui;

import android.support.v4.app.Fragment;

/**
 * 标题栏背景色可设置的 Fragment
 */
public class SimpleFragment extends Fragment {

    public void setTvTitleBackgroundColor(int color) {
        if (getView() != null) {
            getView().setBackgroundColor(color);
        }
    }
}
