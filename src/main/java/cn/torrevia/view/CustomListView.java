/*
 * ListView that adds a pull-to-refresh header and a load-more footer, both built in code. Touch
 * handling moves the header through its states by changing its top padding. Scrolling to the end
 * or clicking the footer starts a load. The caller ends each request with onRefreshComplete or
 * onLoadMoreComplete. The no-more flag is recomputed at every completion, so a setFootText call
 * counts for the request whose completion call follows it.
 */
package cn.torrevia.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 头部：在列表顶部向下拖过头部高度后松手，进入刷新并回调 onRefresh()，onRefreshComplete() 收起。
 * 脚部：自动加载打开时，滚动中最后一项出现即回调 onLoadMore()；也可点击脚部加载。
 * setFootText() 把脚部设为“没有更多了”，只对本次请求有效：请求结束（onRefreshComplete /
 * onLoadMoreComplete）时若本次没有调用 setFootText()，脚部回到可加载状态（下拉刷新、重新搜索后重新取第一页）。
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int DONE = 0;        // 头部收起
    private static final int PULL = 1;       // 下拉中，未到松手刷新的距离
    private static final int RELEASE = 2;    // 松手即刷新
    private static final int REFRESHING = 3; // 刷新中
    private static final int RATIO = 2;      // 手指移动距离与头部露出距离之比

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    /**
     * All three start false, so refresh, the footer and auto-loading stay off until enabled.
     */
    private boolean mCanRefresh, mCanLoadMore, mAutoLoadMore;

    private LinearLayout mHeadView;
    private TextView mHeadTv;
    private int mHeadHeight;
    private int mState = DONE;
    private float mStartY;
    /**
     * True while the current gesture started at, or has reached, the top of the list; only then
     * does downward movement pull the header.
     */
    private boolean mRecording;

    private TextView mFootTv;
    private boolean mLoading;
    private boolean mNoMore;      // 脚部显示“没有更多了”
    private boolean mNoMoreSet;   // 本次请求中调用过 setFootText()
    private int mScrollState = SCROLL_STATE_IDLE;

    public CustomListView(Context context) {
        super(context);
        init(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 15 dp of vertical padding, converted to pixels.
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        mHeadView = new LinearLayout(context);
        mHeadTv = newText(context, pad);
        mHeadView.addView(mHeadTv);
        // The header is measured without limits to learn its height, then hidden by a negative top
        // padding of that height; updateHead reveals it by raising that padding.
        mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeadHeight = mHeadView.getMeasuredHeight();
        mHeadView.setPadding(0, -mHeadHeight, 0, 0);
        // Added as not selectable, so a tap on it is not an item click.
        addHeaderView(mHeadView, null, false);

        LinearLayout footView = new LinearLayout(context);
        mFootTv = newText(context, pad);
        // The footer text stays hidden until setCanLoadMore(true).
        mFootTv.setVisibility(View.GONE);
        mFootTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        footView.addView(mFootTv);
        addFooterView(footView, null, false);
        // The list listens to its own scrolling to drive auto-loading.
        setOnScrollListener(this);
    }

    private TextView newText(Context context, int pad) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, pad, 0, pad);
        tv.setTextSize(14);
        tv.setTextColor(Color.GRAY);
        return tv;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        mCanRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
        updateFoot();
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    /** 没有更多数据：脚部显示“没有更多了”，不再加载 */
    public void setFootText() {
        mNoMore = true;
        mNoMoreSet = true;
        updateFoot();
    }

    public void onRefreshComplete() {
        mState = DONE;
        updateHead(0);
        requestDone();
    }

    public void onLoadMoreComplete() {
        mLoading = false;
        requestDone();
    }

    private void requestDone() {
        // Example: setFootText during a load sets mNoMoreSet; onLoadMoreComplete copies it into
        // mNoMore and clears mNoMoreSet, so the footer shows no-more until a later request ends
        // without setFootText.
        mNoMore = mNoMoreSet;
        mNoMoreSet = false;
        updateFoot();
    }

    private void updateFoot() {
        mFootTv.setVisibility(mCanLoadMore ? View.VISIBLE : View.GONE);
        // No-more wins over loading, and loading wins over the click prompt.
        mFootTv.setText(mNoMore ? "没有更多了" : mLoading ? "正在加载..." : "点击加载更多");
    }

    /** 头部露出 shown 像素并显示对应的文字 */
    private void updateHead(int shown) {
        // Example: with a 60 px header, shown 0 gives padding -60 (hidden), 30 shows half of it,
        // and 60 shows all of it.
        mHeadView.setPadding(0, shown - mHeadHeight, 0, 0);
        mHeadTv.setText(mState == REFRESHING ? "正在刷新..." : mState == RELEASE ? "松开刷新" : "下拉刷新");
    }

    /**
     * Refuses while refreshing or already loading, so only one request runs at a time; the count
     * test needs at least one data row, because the header and footer are always counted.
     */
    private void loadMore() {
        // 列表没有数据行（只有头、脚部）时不加载
        if (!mCanLoadMore || mLoading || mNoMore || mState == REFRESHING || mLoadMoreListener == null
                || getCount() <= getHeaderViewsCount() + getFooterViewsCount()) {
            return;
        }
        mLoading = true;
        updateFoot();
        mLoadMoreListener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pulling is ignored during a refresh or a load, so a pull never starts while another
        // request runs.
        if (mCanRefresh && mRefreshListener != null && mState != REFRESHING && !mLoading) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mRecording = atTop();
                    mStartY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A gesture that began lower down can start pulling once the list reaches the
                    // top mid-move; mStartY is reset so the header starts from 0.
                    if (!mRecording && atTop()) {
                        mRecording = true;
                        mStartY = ev.getY();
                    }
                    // Finger travel is halved: with a 60 px header, moving 130 px down shows 65 px
                    // and gives RELEASE, while 100 px shows 50 px and gives PULL.
                    int shown = (int) (ev.getY() - mStartY) / RATIO;
                    if (mRecording && shown > 0) {
                        mState = shown >= mHeadHeight ? RELEASE : PULL;
                        updateHead(shown);
                        // Pins the list at its top while the header is pulled; returning true
                        // keeps the ListView from scrolling as well.
                        setSelection(0);
                        return true;
                    } else if (mState != DONE) {
                        // Moving back above the start point, or moving while not at the top,
                        // collapses a partly pulled header.
                        mState = DONE;
                        updateHead(0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mRecording = false;
                    if (mState == RELEASE || mState == PULL) {
                        // 拖动用于下拉，不当作点击：让 ListView 取消按下状态
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        if (mState == RELEASE) {
                            // The header stays at full height while refreshing, until
                            // onRefreshComplete hides it.
                            mState = REFRESHING;
                            updateHead(mHeadHeight);
                            mRefreshListener.onRefresh();
                        } else {
                            mState = DONE;
                            updateHead(0);
                        }
                        // The up event is consumed so no item click fires.
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /** 列表在顶部（收起的刷新头部高度为 0，可能不算作可见项，所以第一个可见项可以是 1） */
    private boolean atTop() {
        return getChildCount() == 0
                || getFirstVisiblePosition() <= 1 && getChildAt(0).getTop() >= getListPaddingTop();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Kept so onScroll can ignore calls made while idle, such as those after a layout or a
        // data change.
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 滚动中最后一项（脚部）出现
        if (mAutoLoadMore && mScrollState != SCROLL_STATE_IDLE
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Example: first 5 plus visible 8 reaches total 13, meaning the last row, the footer,
            // is on screen.
            loadMore();
        }
    }
}
