/*
 * Shows a list of user records as rows of four text fields, where each record is a map of string
 * keys. The adapter keeps the caller's list and reads it on every call: getCount gives the row
 * count and getView builds or reuses a row view, then fills it from the map at that position. A
 * row view is inflated once, and its text views are cached in a ViewHolder stored as the view's
 * tag, so a recycled row skips the lookups.
 */
package com.brilatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilatia.R;
import com.brilatia.activity.VipCardActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class UserListAdapter extends BaseAdapter{
	
	protected Context context;
	
	private LayoutInflater mInflater = null;
	
	private ArrayList<HashMap<String, String>> userlist = null;

	/**
	 * The list reference itself is stored, so getCount and getView always read whatever the list
	 * holds at the time they run.
	 */
	public UserListAdapter(VipCardActivity vipCardActivity, ArrayList<HashMap<String, String>> userlist) {
		context = vipCardActivity;
		this.userlist = userlist;
		mInflater = LayoutInflater.from(vipCardActivity);
	}

	@Override
	public int getCount() {
		return userlist.size();
	}

	@Override
	public Object getItem(int position) {
		return userlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows list order and shifts when rows are
		// inserted or removed before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means a fresh row must be built; otherwise the tag set below already
		// holds its cached holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.acticity_userlist_item,
					null);
			holder = new ViewHolder();

			holder.userlist_item_store_name = (TextView) convertView
					.findViewById(R.id.userlist_item_store_name);
		
			holder.userlist_item_user_mobile = (TextView) convertView
					.findViewById(R.id.userlist_item_user_mobile);
			holder.userlist_item_baby_name = (TextView) convertView
					.findViewById(R.id.userlist_item_baby_name);
			holder.userlist_item_card_time = (TextView) convertView
					.findViewById(R.id.userlist_item_card_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map must hold non-null store_name, user_mobile, baby_name and card_time values,
		// because toString is called on every lookup; the mobile and baby name get a fixed label
		// in front.
		holder.userlist_item_store_name.setText(userlist.get(position).get("store_name").toString());
		
		holder.userlist_item_user_mobile.setText("手机号码："+userlist.get(position).get("user_mobile").toString());
		holder.userlist_item_baby_name.setText("宝宝姓名："+userlist.get(position).get("baby_name").toString());
		holder.userlist_item_card_time.setText(userlist.get(position).get("card_time").toString());
		return convertView;
	
	}
	
	 /**
	  * Holds one row's four text views so findViewById runs once per inflated view rather than
	  * once per bind.
	  */
	 public final class ViewHolder {
	        public TextView userlist_item_store_name;
	        public TextView userlist_item_user_mobile;
	        public TextView userlist_item_baby_name;
	        public TextView userlist_item_card_time;
	  }

}
