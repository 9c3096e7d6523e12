/*
 * Lists the user's events as rows with a thumbnail, store name, detail, sign-up count, store
 * score, a date range and a status badge. The caller's list is held by reference, and rows are
 * recycled through a ViewHolder kept in each view's tag. Start and end times arrive as second
 * counts. getView converts them to milliseconds, formats both as days for display, and compares
 * them with the current time to pick a running, ended or blank badge. The badge background is
 * loaded through the context stored from the activity.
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
import com.brilatia.activity.MyEventActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

//我的活动
public class MyEventAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	
	/**
	 * The caller's list, read live by getCount and getView. Each map must hold activity_time_start
	 * and activity_time_end as numeric text.
	 */
	private ArrayList<HashMap<String, String>> myeventlist = null;
	private String imgUrl;
	protected Context context;
	
	
	public MyEventAdapter(MyEventActivity myevent,ArrayList<HashMap<String, String>> myeventlist) {
		
		//1.在构造函数中获得一个LayoutInflater，通过这个实例化出对应的布局
		this.context = myevent;
	   	this.myeventlist=myeventlist;
		this.mInflater = LayoutInflater.from(myevent);
	}
	
	//2.重写getCount，该函数设置绘制数据个数
	public int getCount() {
		return myeventlist.size();
	}

	//3.重写getItem，该函数返回每一个数据的item
	public Object getItem(int position) {
		return myeventlist.get(position);
	}

	//4.重写getItemId，该函数返回item的ID
	public long getItemId(int position) {
		// Uses the position as the id, so an id does not stay with an event if the list changes
		// order.
		return position;
	}

	//对数据进行绘制

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;


		// With no recycled row, one is inflated and its views looked up once. Otherwise the cached
		// holder from the tag is reused.
		if (convertView == null) {
			//5.在getView中进行View初始化
			convertView = mInflater.inflate(R.layout.acticity_myeventlist_item, null);
			
				//6.加载对应的布局后，综合使用控件的findViewById得到对应的控件实例
				holder = new ViewHolder();
				
				holder.myevent_store_name = (TextView) convertView.findViewById(R.id.myevent_store_name);
				
				holder.myevent_time = (TextView) convertView.findViewById(R.id.myevent_time);  
				holder.myevent_detail = (TextView) convertView.findViewById(R.id.myevent_detail);  
				holder.myevent_state= (TextView) convertView.findViewById(R.id.myevent_state);
				holder.myevent_order = (TextView) convertView.findViewById(R.id.myevent_order);
		       
				holder.myevent_score = (TextView) convertView.findViewById(R.id.myevent_score); 
				holder.myevent_head_thumb=(ImageView) convertView.findViewById(R.id.myevent_head_thumb);
				//7.将每一个绘制好的Holder存储起来
				convertView.setTag(holder);

		} else {
			//8.convertView不为空时，复用已存储的Holder
			holder = (ViewHolder) convertView.getTag();

		}
		
		 // Rebuilt for each row and free of row data, so every row gets the same display settings.
		 DisplayImageOptions options = new DisplayImageOptions.Builder()
         .showImageOnLoading(R.drawable.default_bg) //设置图片在下载期间显示的图片
         .showImageOnFail(R.drawable.default_bg) //设置图片加载/解码过程中错误时候显示的图片
         .cacheInMemory(true) //设置下载的图片是否缓存在内存中
         .cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中
         .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
         .considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
         .displayer(new RoundedBitmapDisplayer(10))// 设置图片圆角，数值越大越圆
         .build();
		  // The thumbnail URL is a fixed upload-folder prefix plus head_thumb. A missing key adds
		  // the text null.
		  String url="http://www.shop.example/baby/Public/uploads/img/"+myeventlist.get(position).get("head_thumb");
         ImageLoader.getInstance()
         .displayImage(url, holder.myevent_head_thumb, options);//设置加载的图片
		// Text values are passed straight to setText, so a missing key shows as empty text.
		holder.myevent_store_name.setText(myeventlist.get(position).get("store_name"));
		holder.myevent_detail.setText(myeventlist.get(position).get("detail"));
		// activity_user_num is wrapped in a colored font span before the fixed unit word.
		holder.myevent_order.setText(Html.fromHtml("<font color=\"#FFA39C\">" + myeventlist.get(position).get("activity_user_num") + "</font>人"));
		holder.myevent_score.setText(myeventlist.get(position).get("store_score"));
		
		//当前时间与活动结束时间做对比，判断活动是否已结束
		SimpleDateFormat  sdf  =   new  SimpleDateFormat("yyyy-MM-dd");
		// Times are seconds, and multiplying by 1000 gives the milliseconds that Date and
		// currentTimeMillis use, so 86,400 becomes 86,400,000. parseLong throws on a missing or
		// non-numeric value.
		long dateTime1  = Long.parseLong(myeventlist.get(position).get("activity_time_start"))*1000;
		long dateTime2  = Long.parseLong(myeventlist.get(position).get("activity_time_end"))*1000;
		// The formatter uses the device's default time zone, so the displayed day depends on that
		// setting.
		String date1 = sdf.format(new Date(dateTime1)); 
		String date2 = sdf.format(new Date(dateTime2)); 
		holder.myevent_time.setText(date1+"-"+date2); 
		// Read once so that both comparisons below use the same instant.
		Long tsLong = System.currentTimeMillis();
		// Running only when start < now < end. Ended only when end < now. Before the start, the
		// state view is left blank.
		if (dateTime1 < tsLong && dateTime2 > tsLong) {
			holder.myevent_state.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rect_allfen));
			holder.myevent_state.setText("活动中");
		} else if(dateTime2 < tsLong){
			holder.myevent_state.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rect_allhui));
			holder.myevent_state.setText("已结束");
		} else {
			// Clearing both background and text keeps a recycled row from showing a badge from the
			// event it displayed before.
			holder.myevent_state.setBackgroundDrawable(null);
			holder.myevent_state.setText("");
		}
		
		return convertView;
	}
	

	
	/**
	 * Caches one row's child views, created when the row is inflated and stored as its tag.
	 */
	public final class ViewHolder {

        public ImageView myevent_head_thumb;  //商户头像
		  public TextView myevent_store_name; 
		  
		    public TextView myevent_time; 
		    public TextView myevent_detail; 
		    public TextView myevent_state; 
		    public TextView myevent_order; 
		public TextView myevent_score ;  
		public ImageView myeventlist_head;  //商户头像
	}
	
}
