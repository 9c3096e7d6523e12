/*
 * Adapts a list of string maps to rows of acticity_clearinglist_item, one map per row, for a
 * FragmentActivity host. Each row shows an image built from a fixed base URL plus head_thumb,
 * along with baby_name, user_mobile and card_time. Recycled rows keep their ViewHolder in the view
 * tag, so binding skips view lookups. The list is held by reference, so the caller must call
 * notifyDataSetChanged after changing it.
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

public class ClearingAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private ArrayList<HashMap<String, String>> clearinglist = null;
	protected Context context;

	public ClearingAdapter(FragmentActivity fragmentActivity,
			ArrayList<HashMap<String, String>> clearinglist) {
		this.context = fragmentActivity;
		this.clearinglist = clearinglist;
		mInflater = LayoutInflater.from(fragmentActivity);
	}

	@Override
	public int getCount() {
		return clearinglist.size();
	}

	@Override
	public Object getItem(int position) {
		return clearinglist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id equals the position, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a fresh row, which is inflated and tagged with its holder. A
		// recycled row must already carry a holder, since the cast on the tag depends on it.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.acticity_clearinglist_item, null);
			holder = new ViewHolder();
			holder.clearinglist_head_thumb = (NetImageView) convertView.findViewById(R.id.viplist_head_thumb);
			holder.clearinglist_baby_name = (TextView) convertView.findViewById(R.id.viplist_baby_name);
			holder.clearinglist_user_mobile = (TextView) convertView.findViewById(R.id.viplist_user_mobile);
			holder.clearinglist_card_time = (TextView) convertView.findViewById(R.id.viplist_card_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing head_thumb key turns into the text null at the end of the URL through string
		// concatenation.
		holder.clearinglist_head_thumb.setImageUrl("http://www.shop-host.example/baby/Public/uploads/img/"+ clearinglist.get(position).get("head_thumb"));
		holder.clearinglist_baby_name.setText(clearinglist.get(position).get("baby_name"));
		holder.clearinglist_user_mobile.setText(clearinglist.get(position).get("user_mobile"));
		holder.clearinglist_card_time.setText(clearinglist.get(position).get("card_time"));
		
		return convertView;
	}

	/**
	 * Per-row cache of child views, attached with setTag and read back with getTag.
	 */
	public final class ViewHolder {
		public TextView clearinglist_;
		public NetImageView clearinglist_head_thumb;
		public TextView clearinglist_baby_name;
		public TextView clearinglist_user_mobile;
		public TextView clearinglist_card_time;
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
