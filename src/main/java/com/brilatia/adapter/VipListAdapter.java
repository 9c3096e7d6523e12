/*
 * Shows member records as rows with a head image, baby name, a fixed label, mobile number and card
 * time. The adapter keeps the caller's list of string maps and reads it on each getCount and
 * getView call. getView inflates a row only when no view can be reused and caches its child views
 * in a ViewHolder set as the view's tag. It then rebinds every shown field from the map at that
 * position.
 */
package com.brilatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilatia.R;
import com.brilatia.activity.VipListActivity;
import com.brilatia.util.NetImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class VipListAdapter extends BaseAdapter{
	
	protected Context context;
	
	private LayoutInflater mInflater = null;
	
	private ArrayList<HashMap<String, String>> viplist = null;

	/**
	 * The caller's list is kept by reference, so rows reflect its contents whenever the list view
	 * asks again.
	 */
	public VipListAdapter(VipListActivity vipListActivity, ArrayList<HashMap<String, String>> viplist) {
		context = vipListActivity;
		this.viplist = viplist;
		mInflater = LayoutInflater.from(vipListActivity);
	}

	@Override
	public int getCount() {
		return viplist.size();
	}

	@Override
	public Object getItem(int position) {
		return viplist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an id belongs to a slot in the list and not to a
		// record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A reused view skips inflation and lookups, which requires it to be one that this method
		// created and tagged.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.acticity_viplist_item,
					null);
			holder = new ViewHolder();

			holder.viplist_head_thumb = (NetImageView) convertView
					.findViewById(R.id.viplist_head_thumb);
			
			holder.viplist_baby_name = (TextView) convertView
					.findViewById(R.id.viplist_baby_name);
		
			holder.viplist_ = (TextView) convertView
					.findViewById(R.id.viplist_);
			holder.viplist_user_mobile = (TextView) convertView
					.findViewById(R.id.viplist_user_mobile);
			holder.viplist_card_time = (TextView) convertView
					.findViewById(R.id.viplist_card_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// head_thumb is appended to a fixed server image path, so it must be present and non-null
		// along with baby_name, user_mobile and card_time, each of which has toString called on
		// it.
		holder.viplist_head_thumb.setImageUrl("http://www.shop-host.example/baby/Public/uploads/img/"+ viplist.get(position).get("head_thumb").toString());
		holder.viplist_baby_name.setText(viplist.get(position).get("baby_name").toString());
		// This view gets only a fixed label; no value from the row map is read for it.
		holder.viplist_.setText("消费次数：" );
		holder.viplist_user_mobile.setText(viplist.get(position).get("user_mobile").toString());
		holder.viplist_card_time.setText(viplist.get(position).get("card_time").toString());
		
		return convertView;
	
	}
	
	 /**
	  * Caches one row's child views so findViewById runs only when a row is first inflated.
	  */
	 public final class ViewHolder {
		 public NetImageView viplist_head_thumb;
		 public TextView viplist_baby_name;
		 public TextView viplist_;
		 public TextView viplist_user_mobile;
		 public TextView viplist_card_time;
		 
		 public NetImageView Head;
		 public NetImageView ordermerchanthesd;
		 public NetImageView orderuserhead;
		 public TextView ordermoney;
		 public TextView ordername;
		 public TextView orderpaystatus;
		 public TextView ordertime;
		 public TextView ordertype;
		 public TextView orderhowlong;
		 public TextView orderadds;
	  }

}
