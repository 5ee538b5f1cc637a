/*
 * Lets the user type a new search term or pick one from earlier searches. Earlier searches appear
 * as a list of the "name" column in a SimpleCursorAdapter backed by RecordUtil. Pressing Enter
 * stores the term if it is not yet recorded and closes the screen with that term. Tapping a
 * history row closes with that row's text, and cancel closes with an empty term. Each reload or
 * clear of the history closes the adapter's previous cursor before a new adapter takes its place,
 * and onDestroy closes the last one.
 */
package cn.torrevia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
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
 * 搜索
 *
 * Returns the chosen keyword to the caller as the "keyword" extra with RESULT_OK. Search
 * history is kept through RecordUtil under type 5.
 */
public class QicheBaoyangSearchActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton back;
    private TextView quxiaoTv;
    private EditText maintenancesearchEt;
    private RelativeLayout shanchuRl;
    private TextView shanchuTv, shanchulishiTv;
    private ListView mListView;
    private RecordUtil recordUtil;
    private BaseAdapter adapter;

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
        setContentView(R.layout.activity_qiche_baoyang_search);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        recordUtil = new RecordUtil(this);
        maintenancesearchEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down half of Enter is handled, so one press does not fire twice.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {

                    String keyword = maintenancesearchEt.getText().toString().trim();

                    //隐藏输入法
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Empty input is not recorded, and hasData keeps the same term from being
                    // stored twice; the list reloads only when a row was actually added.
                    if (!TextUtils.isEmpty(keyword)) {
                        boolean hasData = recordUtil.hasData(keyword, 5);
                        if (!hasData) {
                            recordUtil.insertData(maintenancesearchEt.getText().toString().trim(), 5);
                            getRecordData("");
                        }
                    }
                    // The result is set even for empty input; the caller then reloads its list
                    // with no title filter.
                    Intent it = new Intent();
                    it.putExtra("keyword", maintenancesearchEt.getText().toString().trim());
                    setResult(RESULT_OK, it);
                    ActivityManager.getInstance().removeActivity(QicheBaoyangSearchActivity.this);

                }
                // Returning false leaves the key event unconsumed, so other handlers still receive
                // it.
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The row text is read from android.R.id.text1, the view the adapter binds
                        // the "name" column into.
                        TextView textView = (TextView) view.findViewById(android.R.id.text1);
                        String name = textView.getText().toString();
                        maintenancesearchEt.setText(name);
                        Intent it = new Intent();
                        it.putExtra("keyword", name);
                        setResult(RESULT_OK, it);
                        ActivityManager.getInstance().removeActivity(QicheBaoyangSearchActivity.this);

            }
        });
        getRecordData("");
    }

    /**
     * Builds a fresh adapter over recordUtil.queryData(tempName, 5), mapping the "name" column to
     * text1. changeCursor(null) first closes the cursor of the adapter being replaced.
     */
    private void getRecordData(String tempName) {
        if (adapter != null) ((SimpleCursorAdapter) adapter).changeCursor(null);
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, recordUtil.queryData(tempName, 5), new String[] { "name" }, new int[]{ android.R.id.text1 }, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    /**
     * Deletes every type-5 record, closes the current cursor and installs an adapter with no
     * cursor, so the list shows no rows.
     */
    private void clearRecordData() {
        recordUtil.deleteData(5);
        if (adapter != null) ((SimpleCursorAdapter) adapter).changeCursor(null);
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null, null, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // No result is set on this path, so the caller's onActivityResult check for
                // RESULT_OK skips the reload.
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.quxiao_tv:
                Intent it = new Intent();
                it.putExtra("keyword", "");
                setResult(RESULT_OK, it);
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.shanchulishi_tv:
                // clearRecordData runs only from the dialog's click callback, not directly from
                // the button.
                DialogUtil.showDialog(this, "删除确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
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
