/*
 * Parts-store search entry screen. It lists saved search keywords from RecordUtil and sends a
 * keyword to PeijianSousuoActivity, either typed and confirmed with Enter or tapped in the history
 * list. Every RecordUtil call here passes the same category value 6, so check, insert, query and
 * delete all act on one shared history set. Each time the history changes, the list gets a fresh
 * SimpleCursorAdapter, and the previous adapter's cursor is released through changeCursor(null).
 * After handing off a keyword, the screen removes itself through ActivityManager.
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
 * 配件商店全部搜索页
 */
public class PeijianQuanbuSearchActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton back;
    private TextView shanchulishiTv, quxiaoTv;
    private EditText maintenancesearchEt;
    private RelativeLayout shanchuRl;
    private TextView shanchuTv;
    private ListView mListView;

    private RecordUtil recordUtil;
    private BaseAdapter adapter;

    /**
     * Binds views after setContentView. Only back, cancel and delete-history get click handling,
     * and all three go through onClick.
     */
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
        setContentView(R.layout.activity_peijian_quanbu_search);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        recordUtil = new RecordUtil(this);

        maintenancesearchEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey fires for both key down and key up, so checking ACTION_DOWN handles each
                // Enter press once. Returning false at the end lets the EditText still process the
                // key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String keyword = maintenancesearchEt.getText().toString().trim();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // A blank keyword is not saved to history, but the search page is still opened
                    // with an empty keyword.
                    if (!TextUtils.isEmpty(keyword)) {
                        // 不在搜索记录中时才保存
                        boolean hasData = recordUtil.hasData(keyword, 6);
                        // A keyword already in history is skipped, so repeating the same search
                        // never adds a duplicate row.
                        if (!hasData) {
                            recordUtil.insertData(maintenancesearchEt.getText().toString().trim(), 6);
                            getRecordData("");
                        }
                    }

                    Intent it = new Intent();
                    it.putExtra("keyword", maintenancesearchEt.getText().toString().trim());
                    ActivityManager.getInstance().startNextActivityWithParam(it,PeijianQuanbuSearchActivity.this, PeijianSousuoActivity.class);
                    ActivityManager.getInstance().removeActivity(PeijianQuanbuSearchActivity.this);
                }
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // simple_list_item_1 rows show the "name" column in android.R.id.text1, as mapped
                // in getRecordData, so the tapped row's text is the stored keyword itself.
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                String name = textView.getText().toString();
                maintenancesearchEt.setText(name);

                Intent it = new Intent();
                it.putExtra("keyword", name);
                ActivityManager.getInstance().startNextActivityWithParam(it, PeijianQuanbuSearchActivity.this, PeijianSousuoActivity.class);
                ActivityManager.getInstance().removeActivity(PeijianQuanbuSearchActivity.this);
            }
        });

        getRecordData("");
    }

    private void getRecordData(String tempName) {
        // changeCursor(null) closes the old adapter's cursor before the adapter is replaced;
        // without it each refresh would leave a database cursor open.
        if (adapter != null) ((SimpleCursorAdapter) adapter).changeCursor(null);
        // The history is read as a cursor and its "name" column is bound to the row's single
        // TextView. FLAG_REGISTER_CONTENT_OBSERVER lets the adapter react to content changes on
        // that cursor.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, recordUtil.queryData(tempName, 6),
                new String[]{"name"}, new int[]{android.R.id.text1}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows are deleted first, then the list gets an adapter with no cursor. That adapter reports
     * zero items, so the list empties without running another query.
     */
    private void clearRecordData() {
        recordUtil.deleteData(6);
        if (adapter != null) ((SimpleCursorAdapter) adapter).changeCursor(null);
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null, null, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.quxiao_tv:
                ActivityManager.getInstance().removeActivity(this);
                break;
            // History is cleared only if the user confirms in the dialog; dismissing it leaves the
            // records untouched.
            case R.id.shanchulishi_tv:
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

    /**
     * Closes the cursor still held by the adapter before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        ((SimpleCursorAdapter) adapter).changeCursor(null);
        super.onDestroy();
    }
}
