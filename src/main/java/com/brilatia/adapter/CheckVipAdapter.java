/*
 * Binds a list of string maps to rows of acticity_checkviplist_item, one map per row. getView
 * reuses recycled rows through a ViewHolder stored as the row tag. It loads an image from a fixed
 * base URL plus head_thumb and fills three text fields. The adapter keeps the caller's list
 * reference, so later changes appear after notifyDataSetChanged.
 */
package com.brilatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilatia.R;
import com.brilatia.activity.CheckVipActivity;
import com.brilatia.util.NetImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckVipAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private ArrayList<HashMap<String, String>> checkviplist = null;
	protected Context context;

	public CheckVipAdapter(CheckVipActivity checkvipActivity,
			ArrayList<HashMap<String, String>> checkviplist) {
		this.context = checkvipActivity;
		this.checkviplist = checkviplist;
		mInflater = LayoutInflater.from(checkvipActivity);
	}

	@Override
	public int getCount() {
		return checkviplist.size();
	}

	@Override
	public Object getItem(int position) {
		return checkviplist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the row id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only fresh rows are inflated and searched. A recycled row gets its holder back from the
		// tag, so the tag must always be set here. Inflating with a null parent drops the root
		// layout params from the XML.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.acticity_checkviplist_item, null);
			holder = new ViewHolder();
			holder.checkviplist_head_thumb = (NetImageView) convertView.findViewById(R.id.viplist_head_thumb);
			holder.checkviplist_baby_name = (TextView) convertView.findViewById(R.id.viplist_baby_name);
			holder.checkviplist_user_mobile = (TextView) convertView.findViewById(R.id.viplist_user_mobile);
			holder.checkviplist_card_time = (TextView) convertView.findViewById(R.id.viplist_card_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// If head_thumb is absent, get returns null and string concatenation appends the text null
		// to the URL.
		holder.checkviplist_head_thumb.setImageUrl("http://www.shop-host.example/baby/Public/uploads/img/"+ checkviplist.get(position).get("head_thumb"));
		holder.checkviplist_baby_name.setText(checkviplist.get(position).get("baby_name"));
		holder.checkviplist_user_mobile.setText(checkviplist.get(position).get("user_mobile"));
		holder.checkviplist_card_time.setText(checkviplist.get(position).get("card_time"));

		return convertView;
	}

	/**
	 * Holds a row's child views so that findViewById runs once per inflated row rather than on
	 * every bind.
	 */
	public final class ViewHolder {
		public TextView checkviplist_;
		public NetImageView checkviplist_head_thumb;
		public TextView checkviplist_baby_name;
		public TextView checkviplist_user_mobile;
		public TextView checkviplist_card_time;
		public NetImageView Head;
		public TextView orderadds;
		public NetImageView ordermerchanthesd;
		public TextView ordername;
		public TextView ordermoney;
		public TextView ordertime;
		public TextView ordertype;
		public TextView orderhowlong;
		public TextView orderpaystatus;
		public NetImageView orderuserhead;
	}

}
