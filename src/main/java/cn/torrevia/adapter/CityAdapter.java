/*
 * Turns a CityBean reply into a list of city names, one row per entry in its result list. The
 * owner passes new data through notifyDataSetChanged(CityBean), which swaps the bean and refreshes
 * the view. getCount returns 0 while the bean or its result is null, so the list shows no rows
 * until data arrives.
 */
package cn.torrevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.torrevia.R;
import cn.torrevia.bean.CityBean;

//城市列表适配器
public class CityAdapter extends BaseAdapter {

    private Context mContext;
    private CityBean mCitydata;

    public CityAdapter(Context context, CityBean citydata) {
        mContext = context;
        mCitydata = citydata;
    }

    /**
     * Overload that replaces the data and then calls the base refresh; passing null empties the
     * list.
     */
    public void notifyDataSetChanged(CityBean citydata) {
        this.mCitydata = citydata;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // 数据还没请求回来时 mCitydata 为 null
        return mCitydata != null && mCitydata.getResult() != null ? mCitydata.getResult().size() : 0;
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Rows are recycled. A new row is inflated and its TextView is cached in a ViewHolder
        // stored as the view's tag; a reused row gets its holder back from that tag and skips the
        // lookup.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city, null);
            holder = new ViewHolder();
            holder.cityName = (TextView) convertView.findViewById(R.id.cityname_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.cityName.setText(mCitydata.getResult().get(position).getName());
        return convertView;
    }

    private class ViewHolder {
        TextView cityName;
    }
}
