package cn.torrevia.exmpleui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 只有一个标题栏的简单 Fragment，标题栏背景色可设置
 */
public class SimpleFragment extends Fragment {
    private TextView mTvTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTvTitle = new TextView(getActivity());
        return mTvTitle;
    }

    public void setTvTitleBackgroundColor(int color) {
        if (mTvTitle != null) {
            mTvTitle.setBackgroundColor(color);
        }
    }
}
