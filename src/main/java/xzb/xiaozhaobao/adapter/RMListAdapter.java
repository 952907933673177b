/*
 * Feeds a ListView of Information items whose first row is an advertising header, so every item
 * row sits one position after its index in remen_list. Building the header inflates it, wires both
 * ad images to open WebActivity, and sends a request to the ad endpoint. The response to that
 * request fills the two target URLs and loads both images through the shared ImageLoader. Item
 * rows reuse recycled views through ViewHolder and pick an icon from the item's tag text.
 */
package xzb.xiaozhaobao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xzb.xiaozhaobao.Controller;
import xzb.xiaozhaobao.R;
import xzb.xiaozhaobao.activity.WebActivity;
import xzb.xiaozhaobao.entity.Information;
import xzb.xiaozhaobao.view.MyBanner;

public class RMListAdapter extends BaseAdapter {
    private Context context;
    private MyBanner banner_adv;
    private ArrayList<Information> remen_list;
    /**
     * Set only by the ad response; before it arrives, a click passes null as the URL to
     * WebActivity.
     */
    private String ad1_url, ad2_url;
    private String ad1_imageUrl, ad2_imageUrl;
    /**
     * Kept as fields so the asynchronous ad response can put images on the header views; each
     * header build replaces them.
     */
    private ImageView iv_ad1, iv_ad2;

    public RMListAdapter(Context context, ArrayList<Information> remen_lsit) {
        this.remen_list = remen_lsit;
        this.context = context;
    }

    @Override
    public int getCount() {
        // One extra row for the header: an empty list still gives a count of 1, and three items
        // give 4.
        return remen_list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : remen_list.get(position - 1);//0是广告
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (position == 0) {//广告
            // convertView is ignored for the header, so it is inflated anew and a new ad request
            // is sent each time position 0 is drawn.
            convertView = View.inflate(context, R.layout.layout_remen_top, null);
            banner_adv = (MyBanner) convertView.findViewById(R.id.banner_adv);
            iv_ad1 = (ImageView) convertView.findViewById(R.id.iv_ad1);
            iv_ad1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.startAction(context, ad1_url, "广告详情");
                }
            });
            iv_ad1.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_ad2 = (ImageView) convertView.findViewById(R.id.iv_ad2);
            iv_ad2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.startAction(context, ad2_url, "广告详情");
                }
            });
            iv_ad2.setScaleType(ImageView.ScaleType.FIT_XY);
            StringRequest request = new StringRequest("http://203.0.113.1/api/load_ad.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {
                    try {
                        JSONObject object = new JSONObject(json);
                        JSONArray array = object.getJSONArray("data");
                        // The data array needs at least two objects with url and imageUrl; with
                        // only one, ad1_url is set, then get(1) throws, and ad2_url and both
                        // images stay unset.
                        ad1_url = ((JSONObject) array.get(0)).getString("url");
                        ad2_url = ((JSONObject) array.get(1)).getString("url");
                        ad1_imageUrl = ((JSONObject) array.get(0)).getString("imageUrl");
                        ad2_imageUrl = ((JSONObject) array.get(1)).getString("imageUrl");
                        // Each listener shows ic_pic_loading until its image arrives and
                        // ic_pic_load_fail on error.
                        ImageLoader.ImageListener listener1 = ImageLoader.getImageListener(iv_ad1, R.drawable.ic_pic_loading, R.drawable.ic_pic_load_fail);
                        ImageLoader.ImageListener listener2 = ImageLoader.getImageListener(iv_ad2, R.drawable.ic_pic_loading, R.drawable.ic_pic_load_fail);
                        Controller.getInstance(context).getImageloader().get(ad1_imageUrl, listener1);
                        Controller.getInstance(context).getImageloader().get(ad2_imageUrl, listener2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            Controller.getInstance(context).getRequest_queue().add(request);
        } else {//item
            // A fresh item view gets its holder as tag, so a later recycle skips the findViewById
            // calls.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_remen, null);
                holder = new ViewHolder();
                holder.iv_remenlist_ic = (ImageView) convertView.findViewById(R.id.iv_remenlist_ic);
                holder.tv_remenlist_title = (TextView) convertView.findViewById(R.id.tv_remenlist_title);
                holder.tv_remenlist_place = (TextView) convertView.findViewById(R.id.tv_remenlist_place);
                holder.tv_remenlist_time = (TextView) convertView.findViewById(R.id.tv_remenlist_time);
                holder.tv_remenlist_tag = (TextView) convertView.findViewById(R.id.tv_remenlist_tag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // a recycled header view carries no holder
                if (holder == null) {
                    // Same setup as the branch for a null convertView; the recycled header view is
                    // dropped.
                    convertView = View.inflate(context, R.layout.item_remen, null);
                    holder = new ViewHolder();
                    holder.iv_remenlist_ic = (ImageView) convertView.findViewById(R.id.iv_remenlist_ic);
                    holder.tv_remenlist_title = (TextView) convertView.findViewById(R.id.tv_remenlist_title);
                    holder.tv_remenlist_place = (TextView) convertView.findViewById(R.id.tv_remenlist_place);
                    holder.tv_remenlist_time = (TextView) convertView.findViewById(R.id.tv_remenlist_time);
                    holder.tv_remenlist_tag = (TextView) convertView.findViewById(R.id.tv_remenlist_tag);
                    convertView.setTag(holder);
                }
            }
            // The header offset is undone here: row 1 shows element 0.
            Information remen = remen_list.get(position - 1);
            // Tags are compared as exact strings; any tag other than these two gets the
            // ic_internship icon.
            if (remen.getTag().equals("热门宣讲"))
                holder.iv_remenlist_ic.setBackgroundResource(R.drawable.ic_recruit);
            else if (remen.getTag().equals("热门就业"))
                holder.iv_remenlist_ic.setBackgroundResource(R.drawable.ic_demand);
            else
                holder.iv_remenlist_ic.setBackgroundResource(R.drawable.ic_internship);
            holder.tv_remenlist_title.setText(remen.getTitle());
            holder.tv_remenlist_time.setText(remen.getTime());
            holder.tv_remenlist_tag.setText(remen.getTag());
            // The place text view shows the item's intro.
            holder.tv_remenlist_place.setText(remen.getIntro());
        }
        return convertView;
    }

    /**
     * Holds the five child views of an item row and is stored as that row's tag.
     */
    class ViewHolder {
        public ImageView iv_remenlist_ic;
        public TextView tv_remenlist_title;
        public TextView tv_remenlist_place;
        public TextView tv_remenlist_time;
        public TextView tv_remenlist_tag;
    }
}
