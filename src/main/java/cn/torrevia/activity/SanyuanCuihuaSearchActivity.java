/*
 * Lets the user type a keyword or pick a past one, and returns it to the caller as the "keyword"
 * extra with RESULT_OK. Past searches are stored through RecordUtil and shown in the ListView by a
 * SimpleCursorAdapter bound to the "name" column. Each rebuild first closes the previous cursor
 * with changeCursor(null). Pressing Enter saves a new non-empty keyword and then finishes; tapping
 * a history row returns it without saving it again.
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

/**********************************************
 * 类 名：SanyuanCuihuaSearchActivity
 * 描 述：三元催化搜索
 ***********************************************/
public class SanyuanCuihuaSearchActivity extends BaseActivity
        implements View.OnClickListener {

    private ImageButton back;
    private TextView quxiaoTv;
    private EditText maintenancesearchEt;
    private RelativeLayout shanchuRl;
    private TextView shanchuTv, shanchulishiTv;
    private ListView mListView;
    /**
     * Created in onCreate before the first getRecordData call, which queries it.
     */
    private RecordUtil recordUtil;
    /**
     * At runtime it is always a SimpleCursorAdapter; because it is declared as BaseAdapter, a cast
     * is needed wherever the cursor is swapped.
     */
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
        setContentView(R.layout.activity_sanyuan_cuihua_search);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        recordUtil = new RecordUtil(this);
        maintenancesearchEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is handled, so one press submits once rather than
                // again on key-up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //点击了回车键
                    String keyword = maintenancesearchEt.getText().toString().trim();
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // An empty keyword is not saved but is still returned, so the caller then
                    // searches with an empty title.
                    if (!TextUtils.isEmpty(keyword)) {
                        //判断记录中是否已存搜索值
                        boolean hasData = recordUtil.hasData(keyword, 4);
                        if (!hasData) {
                            recordUtil.insertData(maintenancesearchEt.getText().toString().trim(), 4);
                            //获取搜索记录的值
                            getRecordData("");
                        }
                    }
                    Intent it = new Intent();
                    it.putExtra("keyword", maintenancesearchEt.getText().toString().trim());
                    setResult(RESULT_OK, it);
                    ActivityManager.getInstance().removeActivity(SanyuanCuihuaSearchActivity.this);

                }
                // Returning false lets the EditText still apply its default handling of the key.
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // simple_list_item_1 shows its text in android.R.id.text1, which the adapter fills
                // from the "name" column.
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                String name = textView.getText().toString();
                maintenancesearchEt.setText(name);
                Intent it = new Intent();
                it.putExtra("keyword", name);
                setResult(RESULT_OK, it);
                ActivityManager.getInstance().removeActivity(SanyuanCuihuaSearchActivity.this);
            }
        });

        getRecordData("");
    }

    /**
     * 获取历史搜索记录数据
     */
    private void getRecordData(String tempName) {
        // changeCursor(null) closes the old cursor before a new one is queried, so repeated
        // refreshes do not leave cursors open.
        if (adapter != null) ((SimpleCursorAdapter) adapter).changeCursor(null);
        // An empty tempName is passed from every call in this class.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, recordUtil.queryData(tempName, 4), new String[]{"name"},
                new int[]{android.R.id.text1}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void clearRecordData() {
        // The records are deleted first; then an adapter with no cursor and no column mapping
        // replaces the old one, so the list shows no rows.
        recordUtil.deleteData(4);
        if (adapter != null) ((SimpleCursorAdapter) adapter).changeCursor(null);
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null, null,
                null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.quxiao_tv://取消
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.shanchulishi_tv://清空所有搜索记录
                // History is cleared only after the user confirms the dialog.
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
