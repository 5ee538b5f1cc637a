/*
 * Lets the user type a keyword or pick one from local search history, and returns it to the caller
 * as the "keyword" extra with RESULT_OK. History is stored through RecordUtil under category 3 and
 * shown in a ListView by a SimpleCursorAdapter, which getRecordData rebuilds after each insertion.
 * clearRecordData deletes the category after a confirm dialog and swaps in an empty adapter.
 * Enter, tapping a history row and cancel each set a result and close the screen through
 * ActivityManager, while back closes without setting one.
 */
package cn.torrevia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import cn.torrevia.R;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.db.RecordUtil;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;
import cn.torrevia.utils.DialogUtil;

/**
 * 搜索页
 */
public class JishuSearchActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton back;// 返回按钮
    private TextView quxiaoTv; // 取消按钮
    private EditText maintenancesearchEt;// 搜索栏
    private RelativeLayout shanchuRl;
    private TextView shanchuTv;// 删除
    private TextView shanchulishiTv;// 删除历史记录
    private ListView mListView;// 列表
    /**
     * Declared as BaseAdapter but only ever assigned a SimpleCursorAdapter, which the casts in
     * getRecordData, clearRecordData and onDestroy rely on.
     */
    private BaseAdapter adapter;
    /**
     * Created in onCreate before any listener can fire; every call passes category 3.
     */
    private RecordUtil recordUtil;

    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        quxiaoTv = (TextView) findViewById(R.id.quxiao_tv);
        maintenancesearchEt = (EditText) findViewById(R.id.maintenancesearchEt);
        shanchuRl = (RelativeLayout) findViewById(R.id.shanchu_rl);
        shanchuTv = (TextView) findViewById(R.id.shanchu_tv);
        shanchulishiTv = (TextView) findViewById(R.id.shanchulishi_tv);
        mListView = (ListView) findViewById(R.id.mListView);
        quxiaoTv.setOnClickListener(this);
        back.setOnClickListener(this);
        shanchulishiTv.setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jishu_search);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        recordUtil = new RecordUtil(this);
        maintenancesearchEt.setOnKeyListener(new View.OnKeyListener() {//输入完后按回车键搜索
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of Enter reacts, so one key press does not run the search
                // twice, once on down and once on up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String keyword = maintenancesearchEt.getText().toString().trim();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (!TextUtils.isEmpty(keyword)) {
                        // A keyword already in history is not inserted again: typing "abc" the
                        // first time inserts it and reloads the list, and the second time hasData
                        // is true and the insert is skipped. An empty keyword is never stored but
                        // is still returned to the caller.
                        boolean hasData = recordUtil.hasData(keyword, 3);
                        if (!hasData) {
                            recordUtil.insertData(maintenancesearchEt.getText().toString().trim(), 3);
                            getRecordData("");
                        }
                    }
                    Intent it = new Intent();
                    it.putExtra("keyword", maintenancesearchEt.getText().toString().trim());
                    setResult(RESULT_OK, it);
                    ActivityManager.getInstance().removeActivity(JishuSearchActivity.this);

                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it too.
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row text from text1, the view the adapter binds the "name" column
                // into.
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                String name = textView.getText().toString();
                maintenancesearchEt.setText(name);
                Intent it = new Intent();
                it.putExtra("keyword", name);
                setResult(RESULT_OK, it);
                ActivityManager.getInstance().removeActivity(JishuSearchActivity.this);
            }
        });
        getRecordData("");
    }

    //加载搜索历史记录
    private void getRecordData(String tempName) {
        // changeCursor(null) closes the previous adapter's cursor before a new adapter replaces
        // it.
        if (adapter != null) ((SimpleCursorAdapter) adapter).changeCursor(null);
        // queryData gets tempName and category 3; the returned cursor must contain the "name"
        // column mapped here and the "_id" column that CursorAdapter requires.
        adapter = new SimpleCursorAdapter(JishuSearchActivity.this, android.R.layout.simple_list_item_1,
                recordUtil.queryData(tempName, 3), new String[]{"name"},
                new int[]{android.R.id.text1}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    //清空数据库历史数据
    private void clearRecordData() {
        recordUtil.deleteData(3);
        if (adapter != null) ((SimpleCursorAdapter) adapter).changeCursor(null);
        // A null cursor and null mappings give an adapter with zero rows, emptying the list
        // without a database query.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null, null, null,
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.quxiao_tv:
                //点击取消时返回空关键字
                Intent it = new Intent();
                // Unlike back, which sets no result, cancel reports RESULT_OK, so the caller
                // receives an empty keyword.
                it.putExtra("keyword", "");
                setResult(RESULT_OK, it);
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.shanchulishi_tv:
                // clearRecordData runs only from the dialog's confirm callback, so dismissing the
                // dialog keeps the history.
                DialogUtil.showDialog(JishuSearchActivity.this, "删除确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearRecordData();
                    }
                });
                break;
        }
    }


    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 0);
    }

    @Override
    protected void onDestroy() {
        ((SimpleCursorAdapter) adapter).changeCursor(null);
        super.onDestroy();
    }
}
