/*
 * Adapter over a list of Information items, backed directly by the caller's ArrayList, so changes
 * to that list appear after notifyDataSetChanged. Each row uses the item_xj layout, with a
 * ViewHolder kept in the view's tag.
 */
package xzb.xiaozhaobao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import xzb.xiaozhaobao.R;
import xzb.xiaozhaobao.entity.Information;

/**
 * 实习/就业列表:图标、公司、职位和发布时间
 */
public class ZPListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Information> zp_list;

    public ZPListAdapter(Context context, ArrayList<Information> zp_list) {
        this.context = context;
        this.zp_list = zp_list;
    }

    @Override
    public int getCount() {
        return zp_list.size();
    }

    @Override
    public Object getItem(int position) {
        return zp_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and has its children looked up; a recycled row takes its
        // holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_xj, null);
            holder = new ViewHolder();
            holder.iv_ic = (ImageView) convertView.findViewById(R.id.iv_ic);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            // The tv_content view shows getIntro, which for a Recruit is the talk's place.
            holder.tv_position = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Information item = zp_list.get(position);
        // Only the exact tag "热门就业" gets ic_demand; any other tag, including Recruit's "热门宣讲",
        // gets ic_internship. The background is set on every bind, so a recycled row never keeps
        // an old icon.
        if (item.getTag().equals("热门就业"))
            holder.iv_ic.setBackgroundResource(R.drawable.ic_demand);
        else
            holder.iv_ic.setBackgroundResource(R.drawable.ic_internship);
        holder.tv_title.setText(item.getTitle());
        holder.tv_position.setText(item.getIntro());
        holder.tv_time.setText(item.getTime());
        return convertView;
    }

    class ViewHolder {
        public ImageView iv_ic;
        public TextView tv_title;
        public TextView tv_position;
        public TextView tv_time;
    }
}
