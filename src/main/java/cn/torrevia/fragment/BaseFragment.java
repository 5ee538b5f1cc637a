/*
 * Subclasses supply initView and initData; initData is called from onActivityCreated, once the
 * host activity has been created and the fragment's view exists.
 */
package cn.torrevia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment 基类：视图建好后调用 initData() 加载数据
 */
public abstract class BaseFragment extends Fragment {

    public abstract View initView();

    public abstract void initData();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }
}
