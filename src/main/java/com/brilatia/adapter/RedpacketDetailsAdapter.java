/*
 * Fills a list of red-packet records into rows, each showing an added amount and a validity range.
 * The caller's list is kept by reference. Each getView call inflates a row only when none is
 * passed in to recycle, and caches its two text views in a ViewHolder tag.
 */
package com.brilatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilatia.R;
import com.brilatia.activity.RedpacketDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;

//红包明细
public class RedpacketDetailsAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	
	/**
	 * Shared with the caller. Every map needs price, effect_time and expire_time, because getView
	 * calls toString on each.
	 */
	private ArrayList<HashMap<String, String>> redpacketdetailslist = null;
	
	protected Context context;
	
	
	public RedpacketDetailsAdapter(RedpacketDetailsActivity redpacketdetails,ArrayList<HashMap<String, String>> redpacketdetailslist) {
		
		//1.在构造函数中获得一个LayoutInflater，通过这个实例化出对应的布局
		this.context = redpacketdetails;
	   	this.redpacketdetailslist=redpacketdetailslist;
		this.mInflater = LayoutInflater.from(redpacketdetails);
	}
	
	//2.重写getCount，该函数设置绘制数据个数
	public int getCount() {
		return redpacketdetailslist.size();
	}

	//3.重写getItem，该函数返回每一个数据的item
	public Object getItem(int position) {
		return redpacketdetailslist.get(position);
	}

	//4.重写getItemId，该函数返回item的ID
	public long getItemId(int position) {
		// The position stands in as the id, so ids change if the records are reordered.
		return position;
	}

	//对数据进行绘制

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;


		// No recycled row means a new one is inflated and its views cached. Otherwise the holder
		// saved in the tag is reused.
		if (convertView == null) {
			//5.在getView中进行View初始化
			convertView = mInflater.inflate(R.layout.acticity_redpacketdetails_item, null);
			
				//6.加载对应的布局后，综合使用控件的findViewById得到对应的控件实例
				holder = new ViewHolder();
			
				holder.redpacketdetails_validity = (TextView) convertView.findViewById(R.id.redpacketdetails_validity);
				holder.redpacketdetails_addprice = (TextView) convertView.findViewById(R.id.redpacketdetails_addprice);
				//7.将每一个绘制好的Holder存储起来
				convertView.setTag(holder);

		} else {
			//8.convertView不为空时，复用已存储的Holder
			holder = (ViewHolder) convertView.getTag();

		}
		
		
		// The amount gets a leading + and a trailing .00 appended to the text, so a whole-number
		// price of 5 shows as +5.00.
		holder.redpacketdetails_addprice.setText("+"+redpacketdetailslist.get(position).get("price").toString()+".00");
		// Both time strings are shown exactly as stored, joined by ~, with no parsing or
		// formatting.
		holder.redpacketdetails_validity.setText("有效期："+redpacketdetailslist.get(position).get("effect_time").toString()+"~"+redpacketdetailslist.get(position).get("expire_time").toString());
		
		
		return convertView;
	}
	

	
	/**
	 * Holds one row's two text views, set when the row is first inflated.
	 */
	public final class ViewHolder {
		public TextView redpacketdetails_addprice ;  
		public TextView redpacketdetails_validity ;  
	}
	
}
