/*
 * Adapter for a list of recommended parts in which each row is just one remote image.
 * notifyDataSetChanged(List) swaps in a new list and redraws. Tapping a row opens
 * PeijianShangchengDetialActivity with the part's pjid, so the Context passed in must be an
 * Activity.
 */
package cn.torrevia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.torrevia.R;
import cn.torrevia.activity.PeijianShangchengDetialActivity;
import cn.torrevia.bean.HomeBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.utils.BitmapCache;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class MTuijianAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up on the next
     * redraw.
     */
    private List<HomeBean.ResultEntity.PjsEntity> mPjsdata;

    public MTuijianAdapter(Context context, List<HomeBean.ResultEntity.PjsEntity> pjsdata) {
        mContext = context;
        mPjsdata = pjsdata;
    }

    /**
     * Replaces the backing list and then triggers the normal BaseAdapter refresh; passing null
     * empties the list, because getCount then returns 0.
     */
    public void notifyDataSetChanged(List<HomeBean.ResultEntity.PjsEntity> pjsdata) {
        this.mPjsdata = pjsdata;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list both yield 0 rows.
        return mPjsdata != null && mPjsdata.size() != 0 ? mPjsdata.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mzhan_tuijian, null);
            holder = new ViewHolder();
            holder.tupian_niv = (NetworkImageView) convertView.findViewById(R.id.tupian_niv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Defaults are reset on each bind so a recycled row never keeps another part's picture.
        holder.tupian_niv.setDefaultImageResId(R.drawable.ic_stub);
        holder.tupian_niv.setErrorImageResId(R.drawable.ic_stub);
        // An empty or non-"http" tjtp gets an empty URL, which shows the stub image instead of a
        // stale one.
        if (!TextUtils.isEmpty(mPjsdata.get(position).getTjtp()) && mPjsdata.get(position).getTjtp().contains("http")) {
            holder.tupian_niv.setImageUrl(mPjsdata.get(position).getTjtp(),
                    BitmapCache.getImageloader(mContext));
        } else {
            holder.tupian_niv.setImageUrl("", BitmapCache.getImageloader(mContext));
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.putExtra("pjid", mPjsdata.get(position).getPjid());
                // The cast requires the adapter to be built with an Activity context, since
                // startNextActivityWithParam takes an Activity.
                ActivityManager.getInstance().startNextActivityWithParam(it, (Activity) mContext,
                        PeijianShangchengDetialActivity.class);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        NetworkImageView tupian_niv;

    }
}
