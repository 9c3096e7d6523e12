/*
 * Adapts order maps to rows of cooperation_main_item for a FragmentActivity host, one map per row.
 * getView reuses recycled rows through a ViewHolder stored in the view tag. It loads the user's
 * image from a fixed base URL plus user_head_thumb and shows baby_name, price with a 元 suffix,
 * user_mobile and orders_time. Every map must hold all five keys, because each value is
 * dereferenced with toString.
 */
package com.brilatia.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilatia.R;
import com.brilatia.util.NetImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class CooperationMainAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private ArrayList<HashMap<String, String>> orderlist = null;
	protected Context context;

	public CooperationMainAdapter(FragmentActivity fragmentActivity,
			ArrayList<HashMap<String, String>> orderlist) {
		this.context = fragmentActivity;
		this.orderlist = orderlist;
		mInflater = LayoutInflater.from(fragmentActivity);
	}

	@Override
	public int getCount() {
		return orderlist.size();
	}

	@Override
	public Object getItem(int position) {
		return orderlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a null convertView is inflated and searched. Recycled rows must carry a ViewHolder
		// tag, which the else branch casts back.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cooperation_main_item,
					null);
			holder = new ViewHolder();
			holder.cooperation_main_item_user_head_thumb = (NetImageView)convertView
					.findViewById(R.id.cooperation_main_item_user_head_thumb);
			holder.cooperation_main_item_baby_name = (TextView) convertView
					.findViewById(R.id.cooperation_main_item_baby_name);
			holder.cooperation_main_item_price = (TextView) convertView
					.findViewById(R.id.cooperation_main_item_price);
			holder.cooperation_main_item_user_mobile = (TextView) convertView
					.findViewById(R.id.cooperation_main_item_user_mobile);
			holder.cooperation_main_item_orders_time = (TextView) convertView
					.findViewById(R.id.cooperation_main_item_orders_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// toString on a missing user_head_thumb throws NullPointerException, which fails the whole
		// bind.
		holder.cooperation_main_item_user_head_thumb.setImageUrl("http://www.service.example/baby/Public/uploads/img/"+orderlist.get(position).get("user_head_thumb").toString());
		holder.cooperation_main_item_baby_name.setText(orderlist.get(position).get("baby_name").toString());
		// The price string is shown as sent with 元 appended, so 12.5 shows as 12.5元.
		holder.cooperation_main_item_price.setText(orderlist.get(position).get("price").toString()+"元");
		holder.cooperation_main_item_user_mobile.setText(orderlist.get(position).get("user_mobile").toString());
		holder.cooperation_main_item_orders_time.setText(orderlist.get(position).get("orders_time").toString());
		return convertView;
	}

	/**
	 * Caches the five child views of a row so that binding skips findViewById.
	 */
	public final class ViewHolder {
		public NetImageView cooperation_main_item_user_head_thumb;
		public TextView cooperation_main_item_baby_name;
		public TextView cooperation_main_item_price;
		public TextView cooperation_main_item_user_mobile;
		public TextView cooperation_main_item_orders_time;
	}

}
