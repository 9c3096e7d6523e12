/*
 * Binds a list of key/value maps to rows of a discovery-style list. Each map supplies a store
 * name, detail text, a sign-up count, start and end times, an optional distance and a thumbnail
 * file name. The activity passes in the list and the adapter keeps it by reference, so getCount
 * and getView read whatever the list holds when the ListView asks. getView inflates a row only
 * when no recycled one is given and caches its child views in a ViewHolder tag. On every call it
 * rewrites each shown field, because a row can be reused for another position.
 */
package com.brilatia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatia.R;
import com.brilatia.activity.FindActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

//发现
public class FindAdapter extends BaseAdapter {
    /**
     * Built from the activity in the constructor and used only when getView has no recycled row to
     * fill.
     */
    private LayoutInflater mInflater = null;

    /**
     * Same list object the caller holds. Each map must carry the keys getView reads, and changes
     * show only after the ListView is told to refresh.
     */
    private ArrayList<HashMap<String, String>> findlist = null;
    protected Context context;


    public FindAdapter(FindActivity find,
                       ArrayList<HashMap<String, String>> findlist) {

        this.context = find;
        this.findlist = findlist;
        this.mInflater = LayoutInflater.from(find);
    }

    public int getCount() {
        return findlist.size();
    }


    public Object getItem(int position) {
        return findlist.get(position);
    }


    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item if the list is reordered.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A null convertView means there is no row to recycle, so one is inflated and its children
        // looked up once. Otherwise the holder stored in the tag avoids repeating findViewById.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.acticity_find_item, null);

            holder = new ViewHolder();

            holder.find_head_thumb = (ImageView) convertView.findViewById(R.id.find_head_thumb);
            holder.find_store_name = (TextView) convertView.findViewById(R.id.find_store_name);
            holder.find_detail = (TextView) convertView.findViewById(R.id.find_detail);
            holder.find_time = (TextView) convertView.findViewById(R.id.find_time);
            holder.find_distance = (TextView) convertView.findViewById(R.id.find_distance);
            holder.find_activity_user_num = (TextView) convertView.findViewById(R.id.find_activity_user_num);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        // Options are rebuilt on each call and hold nothing specific to the row.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_bg) //设置图片在下载期间显示的图片
                .showImageOnFail(R.drawable.default_bg) //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new RoundedBitmapDisplayer(10))// 设置图片圆角，数值越大越圆
                .build();
        // The URL is a fixed upload-folder prefix followed by the row's head_thumb value. A
        // missing key appends the text null through string concatenation.
        String url = "http://www.shop.example/baby/Public/uploads/img/" + findlist.get(position).get("head_thumb");
        ImageLoader.getInstance()
                .displayImage(url, holder.find_head_thumb, options);//设置加载的图片
        // name, detail, activity_user_num and both time keys must be present, because calling
        // toString or split on a missing value throws.
        holder.find_store_name.setText(findlist.get(position).get("name").toString());

        holder.find_detail.setText(findlist.get(position).get("detail").toString());
        // The count is wrapped in a font tag with non-breaking spaces, so Html.fromHtml renders it
        // colored and padded between the two fixed words.
        holder.find_activity_user_num.setText(Html.fromHtml("已报名<font color=\"#ff0000\">&nbsp;" + findlist.get(position).get("activity_user_num").toString() + "&nbsp;</font>人"));
        // Each time string is cut at its first space and only the leading part is kept, so a
        // date-and-time value shows only its date part. A value with no space is shown whole.
        holder.find_time.setText(findlist.get(position).get("activity_time_start").split(" ")[0].toString() + " - " + findlist.get(position).get("activity_time_end").split(" ")[0].toString());

        String distance = findlist.get(position).get("distance");

        // distance is a kilometre figure held as text. Below 1 it is shown in whole metres, so
        // 0.25 gives 250米. From 1 upward "#.0" keeps one decimal, so 2.5 gives 2.5公里 and 12 gives
        // 12.0公里. A null value clears the view so a recycled row shows nothing stale. A
        // non-numeric string makes parseDouble throw.
        if (distance != null && Double.parseDouble(distance) < 1) {
            int m = (int) (Double.parseDouble(distance) * 1000);
            holder.find_distance.setText(m + "米");
        } else if (distance != null) {
            String dis = new DecimalFormat("#.0").format(Double.parseDouble(distance));
            holder.find_distance.setText(dis + "公里");
        } else {
            holder.find_distance.setText("");
        }


        return convertView;
    }

    /**
     * Holds one row's child views. It is created once per inflated row and stored as that row's
     * tag.
     */
    public final class ViewHolder {

        public ImageView find_head_thumb; // 头像
        public TextView find_store_name; // 店铺
        public TextView find_detail;  // 商品
        public TextView find_time;  // 时间
        public TextView find_distance; // 距离
        public TextView find_store_score; // 积分
        public TextView store_score; // 积分
        public TextView find_activity_user_num;  // 已报名人数
    }


}
