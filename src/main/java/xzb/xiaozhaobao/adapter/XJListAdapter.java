/*
 * Shows a list of Information items in item_xj rows, each with a fixed recruit icon, the title,
 * the intro text and the part of the timestamp after its first space, reusing rows through a
 * ViewHolder kept in the view tag.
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

public class XJListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so the adapter reads the caller's list as it changes once
     * notifyDataSetChanged is called.
     */
    private ArrayList<Information> remen_list;

    public XJListAdapter(Context context, ArrayList<Information> remen_lsit){
        remen_list = remen_lsit;
        this.context = context;
    }

    @Override
    public int getCount() {
        return remen_list.size();
    }

    @Override
    public Object getItem(int position) {
        return remen_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder hodler;
        if(convertView==null){
            convertView = View.inflate(context, R.layout.item_xj, null);
            hodler = new ViewHolder();
            hodler.iv_ic =  (ImageView) convertView.findViewById(R.id.iv_ic);
            hodler.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            // The intro goes into the layout's tv_content view, held here as tv_place.
            hodler.tv_place = (TextView) convertView.findViewById(R.id.tv_content);
            hodler.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

            convertView.setTag(hodler);
        }else{
            hodler = (ViewHolder) convertView.getTag();
        }

        Information item = remen_list.get(position);
        hodler.iv_ic.setBackgroundResource(R.drawable.ic_recruit);
        hodler.tv_title.setText(item.getTitle());
        // Shows the second space-separated part, so "A B" shows "B"; the time text must contain a
        // space for index 1 to exist.
        hodler.tv_time.setText(item.getTime().split(" ")[1]);
        hodler.tv_place.setText(item.getIntro());

        return convertView;
    }

    class ViewHolder{
        public ImageView iv_ic;
        public TextView tv_title;
        public TextView tv_place;
        public TextView tv_time;

    }
}
