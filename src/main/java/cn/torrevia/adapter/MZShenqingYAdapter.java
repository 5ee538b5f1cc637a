/*
 * Adapter that lists smoke-meter devices from an MZshenqingShebeiBean result, one row per
 * YdjsEntity, and mirrors MZShenqingFAdapter on the same row layout. Each row shows the model,
 * brand, vehicle types and an image. notifyDataSetChanged(List) replaces the backing list. Tapping
 * a row starts PeijianShangchengDetialActivity with the entity's pjid, which needs the Context to
 * be an Activity.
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
import android.widget.TextView;

import cn.torrevia.R;
import cn.torrevia.activity.PeijianShangchengDetialActivity;
import cn.torrevia.bean.MZshenqingShebeiBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.utils.BitmapCache;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class MZShenqingYAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept by reference from the constructor or the last notifyDataSetChanged(List) call; the
     * adapter never copies it.
     */
    private List<MZshenqingShebeiBean.ResultEntity.YdjsEntity> mYandujidata;


    public MZShenqingYAdapter(Context context, List<MZshenqingShebeiBean.ResultEntity.YdjsEntity> ydjsdata) {
        mContext = context;
        mYandujidata = ydjsdata;
    }

    /**
     * Replaces the data and redraws; passing null leaves the list empty, because getCount then
     * returns 0.
     */
    public void notifyDataSetChanged(List<MZshenqingShebeiBean.ResultEntity.YdjsEntity> ydjsdata) {
        this.mYandujidata = ydjsdata;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 for a null or empty list, which keeps getView from indexing into missing data.
        return mYandujidata != null && mYandujidata.size() > 0 ? mYandujidata.size() : 0;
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
            // Inflates the layout shared with MZShenqingFAdapter; the holder is stored as the tag
            // so recycled rows skip the findViewById calls.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mzhan_tshenqing, null);
            holder = new ViewHolder();
            holder.item_biaoti_tv = (TextView) convertView.findViewById(R.id.item_biaoti_tv);
            holder.item_pinpai_tv = (TextView) convertView.findViewById(R.id.item_pinpai_tv);
            holder.item_chexing_tv = (TextView) convertView.findViewById(R.id.item_chexing_tv);
            holder.jiage_tv = (TextView) convertView.findViewById(R.id.jiage_tv);
            holder.tupian_niv = (NetworkImageView) convertView.findViewById(R.id.tupian_niv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.item_biaoti_tv.setText(mYandujidata.get(position).getXh());
        holder.item_pinpai_tv.setText("品牌：" + mYandujidata.get(position).getPp());
        holder.item_chexing_tv.setText("车型：" + mYandujidata.get(position).getSycx());
        // The detail label reuses the model text xh with "详情" appended; for example, a model "A1"
        // reads "A1详情".
        holder.jiage_tv.setText(mYandujidata.get(position).getXh() + "详情");

        // Defaults are re-applied on every bind since a recycled row still holds its last image.
        holder.tupian_niv.setDefaultImageResId(R.drawable.ic_stub);
        holder.tupian_niv.setErrorImageResId(R.drawable.ic_stub);
        // Only values containing "http" are fetched; an empty URL otherwise clears the old picture
        // and the stub is shown.
        if (!TextUtils.isEmpty(mYandujidata.get(position).getLbtp()) && mYandujidata.get(position).getLbtp().contains("http")) {
            holder.tupian_niv.setImageUrl(mYandujidata.get(position).getLbtp(),
                    BitmapCache.getImageloader(mContext));
        } else {
            holder.tupian_niv.setImageUrl("", BitmapCache.getImageloader(mContext));
        }

        // Capturing the final position in a fresh listener on each bind keeps taps on recycled
        // rows pointing at the right entity.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.putExtra("pjid", mYandujidata.get(position).getPjid());
                ActivityManager.getInstance().startNextActivityWithParam(it, (Activity) mContext,
                        PeijianShangchengDetialActivity.class);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView item_biaoti_tv, item_pinpai_tv, item_chexing_tv, jiage_tv;
        NetworkImageView tupian_niv;


    }
}
