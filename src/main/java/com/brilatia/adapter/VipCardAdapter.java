/*
 * Shows membership cards as rows with an image, store name, remaining and total counts, address
 * and one of two state panels. The adapter keeps the caller's list of string maps and reads it on
 * each getCount and getView call. getView inflates a row only when none can be reused, caches its
 * child views in a ViewHolder set as the view's tag, and then rebinds every shown field from the
 * map at that position. Because rows are recycled, each bind sets all displayed values and both
 * panel visibilities.
 */
package com.brilatia.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilatia.R;
import com.brilatia.activity.VipCardActivity;
import com.brilatia.util.NetImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class VipCardAdapter extends BaseAdapter{
	
	protected Context context;
	
	private LayoutInflater mInflater = null;
	
	private ArrayList<HashMap<String, String>> vipcardlist = null;

	/**
	 * The list reference itself is stored, not a snapshot, so later changes to it show up on the
	 * next read.
	 */
	public VipCardAdapter(VipCardActivity vipCardActivity, ArrayList<HashMap<String, String>> vipcardlist) {
		context = vipCardActivity;
		this.vipcardlist = vipcardlist;
		mInflater = LayoutInflater.from(vipCardActivity);
	}

	@Override
	public int getCount() {
		return vipcardlist.size();
	}

	@Override
	public Object getItem(int position) {
		return vipcardlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and the view lookups happen only for a fresh row; a reused row already carries
		// its holder in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.acticity_vipcardlist_item,
					null);
			holder = new ViewHolder();

			holder.vipcardlist_item_head_thumb = (NetImageView) convertView
					.findViewById(R.id.vipcardlist_item_head_thumb);
			
			holder.vipcardlist_item_store_name = (TextView) convertView
					.findViewById(R.id.vipcardlist_item_store_name);
			holder.vipcardlist_item_remain_count = (TextView) convertView
					.findViewById(R.id.vipcardlist_item_remain_count);
			holder.vipcardlist_item_num = (TextView) convertView
					.findViewById(R.id.vipcardlist_item_num);
			holder.vipcardlist_item_store_address = (TextView) convertView
					.findViewById(R.id.vipcardlist_item_store_address);
			
			holder.vipcardlist_item_state = (TextView) convertView
					.findViewById(R.id.vipcardlist_item_state);
			holder.vipcardlist_item_consume = (Button) convertView
					.findViewById(R.id.vipcardlist_item_consume);
			
			holder.vipcardlist_item_no = (LinearLayout) convertView
					.findViewById(R.id.vipcardlist_item_no);
			
			holder.vipcardlist_item_yes = (LinearLayout) convertView
					.findViewById(R.id.vipcardlist_item_yes);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The image address is a fixed server path with the row's head_thumb value appended, so
		// head_thumb must be a non-null file name relative to that path.
		holder.vipcardlist_item_head_thumb.setImageUrl("http://www.shop-host.example/baby/Public/uploads/img/"+ vipcardlist.get(position).get("head_thumb").toString());
		holder.vipcardlist_item_store_name.setText(vipcardlist.get(position).get("store_name").toString());
		
		// The count is rendered through Html.fromHtml so only the number is coloured; string
		// concatenation is used here instead of toString, so a missing remain_count shows the text
		// null instead of throwing. For example, remain_count "3" shows a coloured 3 followed by
		// the fixed suffix.
		holder.vipcardlist_item_remain_count.setText(Html.fromHtml("<font color=#F35248>"+vipcardlist.get(position).get("remain_count")+"&nbsp"+"</font>"+"次"));
		// With num "10" this line shows "(共10)次" after the remaining count.
		holder.vipcardlist_item_num.setText("(共"+vipcardlist.get(position).get("num").toString()+")"+"次");
		holder.vipcardlist_item_store_address.setText(vipcardlist.get(position).get("store_address").toString());
		// The null check comes first, so a row with no state value, or any value other than "ybd",
		// falls to the else branch.
		if (vipcardlist.get(position).get("state")!=null && vipcardlist.get(position).get("state").equals("ybd")){
			holder.vipcardlist_item_yes.setVisibility(View.VISIBLE);
			holder.vipcardlist_item_no.setVisibility(View.GONE);
		}else {
			holder.vipcardlist_item_yes.setVisibility(View.GONE);
			holder.vipcardlist_item_no.setVisibility(View.VISIBLE);
		}
		return convertView;
	
	}
	
	 /**
	  * Holds the child views found for one row so later binds reuse them instead of searching the
	  * layout again.
	  */
	 public final class ViewHolder {
	        public NetImageView vipcardlist_item_head_thumb;
	        public TextView vipcardlist_item_store_name;
	        public TextView vipcardlist_item_remain_count;
	        public TextView vipcardlist_item_num;
	        public TextView vipcardlist_item_store_address;
	        public TextView vipcardlist_item_state;
	        public Button vipcardlist_item_consume;
	        public LinearLayout vipcardlist_item_no;
	        public TextView vipcardlist_item_price;
	        public LinearLayout vipcardlist_item_yes;
	        
	        public NetImageView find_head_thumb;
	        public TextView find_store_name;
	        public TextView find_store_score;
	        public TextView find_distance;
	        public TextView find_time;
	        public TextView find_detail;
	        public TextView store_score;
	        public TextView find_activity_user_num;
	  }

}
