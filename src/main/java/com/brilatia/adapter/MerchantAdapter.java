/*
 * Turns a list of merchant maps into list rows showing a thumbnail, name, score, order count,
 * price, address and distance. The caller's list is kept by reference, and each getView call
 * either inflates a new row or reuses a recycled one through the ViewHolder stored in its tag.
 * Every field is reset on each bind, so no value carries over from the position a recycled row
 * showed before. The price area chooses between a single regular price and a special price shown
 * beside a struck-through store price.
 */
package com.brilatia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatia.R;
import com.brilatia.activity.MerchantListActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

//商家
public class MerchantAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;

    /**
     * Shared with the caller. getCount and getView read it live, and each map needs the keys used
     * in getView.
     */
    private ArrayList<HashMap<String, String>> merchantlist = null;
    private String imgUrl;
    protected Context context;


    public MerchantAdapter(MerchantListActivity merchant,
                           ArrayList<HashMap<String, String>> merchantlist) {

        //1.在构造函数中获得一个LayoutInflater，通过这个实例化出对应的布局

        this.context = merchant;
        this.merchantlist = merchantlist;
        this.mInflater = LayoutInflater.from(merchant);
    }

    //2.重写getCount，该函数设置绘制数据个数
    public int getCount() {
        return merchantlist.size();
    }

    //3.重写getItem，该函数返回每一个数据的item
    public Object getItem(int position) {
        return merchantlist.get(position);
    }

    //4.重写getItemId，该函数返回item的ID
    public long getItemId(int position) {
        // Returns the position itself, so the id is not tied to a merchant and changes if the list
        // order changes.
        return position;
    }

    //对数据进行绘制


    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;


        if (convertView == null) {
            //5.在getView中进行View初始化
            convertView = mInflater.inflate(R.layout.acticity_merchantlist_item, null);

            //6.加载对应的布局后，综合使用控件的findViewById得到对应的控件实例
            holder = new ViewHolder();

            holder.merchantlist_name = (TextView) convertView.findViewById(R.id.merchantlist_name);
            holder.merchantlist_order = (TextView) convertView.findViewById(R.id.merchantlist_order);
            holder.merchantlist_preferential = (TextView) convertView.findViewById(R.id.merchantlist_preferential);
            holder.merchantlist_price = (TextView) convertView.findViewById(R.id.merchantlist_price);
            holder.merchantlist_address = (TextView) convertView.findViewById(R.id.merchantlist_address);
            holder.merchantlist_score = (TextView) convertView.findViewById(R.id.merchantlist_score);
            holder.merchantlist_distance = (TextView) convertView.findViewById(R.id.merchantlist_distance);
            holder.merchantlist_head = (ImageView) convertView.findViewById(R.id.merchantlist_head);
            //7.将每一个绘制好的Holder存储起来
            convertView.setTag(holder);

        } else {
            //8.convertView不为空时，复用已存储的Holder
            holder = (ViewHolder) convertView.getTag();

        }

        // Options are built anew for every row. They carry display settings only, with no per-row
        // data.
        DisplayImageOptions options = new DisplayImageOptions.Builder()

                .showImageOnLoading(R.drawable.default_bg) //设置图片在下载期间显示的图片
                .showImageOnFail(R.drawable.default_bg) //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new RoundedBitmapDisplayer(10))// 设置图片圆角，数值越大越圆
                .build();
        // The image URL is a fixed upload-folder prefix plus head_thumb. A missing key turns into
        // the text null inside the URL.
        String url = "http://www.shop.example/baby/Public/uploads/img/" + merchantlist.get(position).get("head_thumb");
        ImageLoader.getInstance()
                .displayImage(url, holder.merchantlist_head, options);//设置加载的图片
        // These values go straight to setText, so a missing key leaves the view empty instead of
        // throwing.
        holder.merchantlist_name.setText(merchantlist.get(position).get("name"));
        holder.merchantlist_score.setText(merchantlist.get(position).get("score"));
        // order_sum is placed in a colored font span ahead of the fixed unit word, then rendered
        // by Html.fromHtml.
        holder.merchantlist_order.setText(Html.fromHtml("<font color=\"#FFA39C\">" + merchantlist.get(position).get("order_sum") + "</font>单"));
        // The regular-price branch runs only when goods_special_price is the four-letter text
        // null. It shows goods_price alone and clears the second view. Any other value, including
        // a missing key, takes the else branch, which shows the special price next to the store
        // price.
        if (merchantlist.get(position).get("goods_special_price") != null && merchantlist.get(position).get("goods_special_price").equals("null")) {
            holder.merchantlist_preferential.setText("价格:" + merchantlist.get(position).get("goods_price") + "元");
            holder.merchantlist_price.setText("");
        } else {
            holder.merchantlist_preferential.setText("特惠价:" + merchantlist.get(position).get("goods_special_price") + "元   ");
            // The strike-through flag is added to the paint's other flags.
            holder.merchantlist_price.setText("门市价:" + merchantlist.get(position).get("goods_price") + "元");
            //添加删除线
            holder.merchantlist_price.getPaint().setFlags(holder.merchantlist_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Distance is kilometres as text. Values below 1 become truncated metres, so 0.25 gives
        // 250米. Other values keep one decimal through "#.0", so 12 gives 12.0公里. A missing value
        // clears the view, and non-numeric text makes parseDouble throw.
        String distance = merchantlist.get(position).get("distance");

        if (distance != null && Double.parseDouble(distance) < 1) {
            int m = (int) (Double.parseDouble(distance) * 1000);
            holder.merchantlist_distance.setText(m + "米");
        } else if (distance != null) {
            String dis = new DecimalFormat("#.0").format(Double.parseDouble(distance));
            holder.merchantlist_distance.setText(dis + "公里");
        } else {
            holder.merchantlist_distance.setText("");
        }
        // Set last, but like every other field it is rewritten on each call because rows are
        // recycled.
        holder.merchantlist_address.setText(merchantlist.get(position).get("address"));

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    public final class ViewHolder {

        public ImageView merchantlist_head; //商户头像
        public TextView merchantlist_name;
        public TextView merchantlist_score;
        public TextView merchantlist_order;
        public TextView merchantlist_preferential;
        public TextView merchantlist_price;
        public TextView merchantlist_address;
        public TextView merchantlist_distance;
    }


}
