/*
 * Lets the user pick a search keyword, either typed and confirmed with Enter or tapped from a
 * history list, and returns it to the calling screen as the "keyword" extra with RESULT_OK.
 * History rows come from RecordUtil, always called with the argument 2. getRecordData shows them
 * through a SimpleCursorAdapter over the "name" column. A new keyword is saved only if hasData
 * finds no match, and the list is then reloaded. Cancel returns an empty keyword, back returns no
 * result at all, and clearing the history first asks for confirmation in a dialog.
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

public class PeixunXinxiSearchActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton back;
    private TextView quxiaoTv;
    private EditText maintenancesearchEt;
    private RelativeLayout shanchuRl;
    private TextView shanchuTv;
    private TextView shanchulishiTv;
    private ListView mListView;
    private RecordUtil recordUtil;
    /**
     * Declared as BaseAdapter but only ever assigned a SimpleCursorAdapter, which the casts in
     * getRecordData, clearRecordData and onDestroy rely on.
     */
    private BaseAdapter adapter;

    /**
     * Must run after setContentView, since every lookup searches the inflated layout; it also
     * registers this activity as click listener for back, cancel and clear-history.
     */
    private void assignViews(){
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
        setContentView(R.layout.activity_peixun_xinxi_search);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        recordUtil = new RecordUtil(this);
        maintenancesearchEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Matching only ACTION_DOWN keeps one Enter press from saving and returning twice,
                // once for the down event and once for the up event.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String keyword = maintenancesearchEt.getText().toString().trim();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            PeixunXinxiSearchActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // An empty keyword is neither checked nor stored, but it is still returned
                    // below as an empty string.
                    if (!TextUtils.isEmpty(keyword)) {
                        boolean hasData = recordUtil.hasData(keyword,2);
                        if (!hasData) {
                            recordUtil.insertData(maintenancesearchEt.getText().toString().trim(),2);
                            // Reloading with an empty filter queries all stored entries again, so
                            // the new keyword shows up in the list.
                            getRecordData("");
                        }
                    }
                    Intent it = new Intent();
                    it.putExtra("keyword", maintenancesearchEt.getText().toString().trim());
                    setResult(RESULT_OK, it);
                    ActivityManager.getInstance().removeActivity(PeixunXinxiSearchActivity.this);
                }
                // Returning false leaves the key event unconsumed, so the EditText's own Enter
                // handling still runs.
                return false;
            }
        });
        //点击搜索历史
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row text is read from text1, the view getRecordData binds to the "name" column.
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                String name = textView.getText().toString();
                maintenancesearchEt.setText(name);
                Intent it = new Intent();
                it.putExtra("keyword",name);
                setResult(RESULT_OK,it);
                ActivityManager.getInstance().removeActivity(PeixunXinxiSearchActivity.this);
            }
        });
        // The first load uses an empty filter to list all stored entries.
        getRecordData("");
    }

    /**
     * 模糊匹配查询历史记录
     *
     * @param tempName 用户输入的历史记录
     */
    private void getRecordData(String tempName) {
        // CursorAdapter needs an _id column in the cursor besides "name".
        if (adapter != null) ((SimpleCursorAdapter) adapter).changeCursor(null);
        // The old adapter's cursor is released by changeCursor(null) above before a new query is
        // attached, so each call keeps one cursor open.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1,
                recordUtil.queryData(tempName,2), new String[] {"name"}, new int[] {android.R.id.text1}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 清空历史记录
     */
    private void clearRecordData() {
        // After the stored entries are deleted, the adapter is replaced by one with a null cursor,
        // which shows an empty list without running a new query.
        recordUtil.deleteData(2);
        if (adapter != null) ((SimpleCursorAdapter) adapter).changeCursor(null);
        adapter = new SimpleCursorAdapter(PeixunXinxiSearchActivity.this, android.R.layout.simple_list_item_1, null, null, null, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.quxiao_tv:
                Intent it = new Intent();
                // The caller treats an empty keyword as no title filter and reloads from page 1.
                it.putExtra("keyword","");
                setResult(RESULT_OK,it);
                ActivityManager.getInstance().removeActivity(PeixunXinxiSearchActivity.this);
                break;
            case R.id.shanchulishi_tv:
                DialogUtil.showDialog(this, "删除确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clearing runs only from the dialog's click callback, never directly from
                        // the button.
                        clearRecordData();
                    }
                });
                break;
        }
    }
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this,getResources().getColor(R.color.colorPrimaryDark),0);
    }

    @Override
    protected void onDestroy() {
        ((SimpleCursorAdapter) adapter).changeCursor(null);
        super.onDestroy();
    }
}
