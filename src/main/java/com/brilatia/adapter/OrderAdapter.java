/*
 * Shows a list of order maps as rows with an order number, store, address, pay time and prices,
 * and wires three row buttons to other screens. The state given to the constructor applies to the
 * whole list. With 0 the map button shows and the order_item_no block is hidden. With 1 the map
 * button is hidden and the block with the review button shows. The click listeners are inner
 * classes that keep only a row position and look up the map in orderlist when clicked. They then
 * start GPSActivity or OrderdetailActivity through the stored context.
 */
package com.brilatia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilatia.R;
import com.brilatia.activity.GPSActivity;
import com.brilatia.activity.OrderActivity;
import com.brilatia.activity.OrderdetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;

	private ArrayList<HashMap<String, String>> orderlist = null;
	protected Context context;
	/**
	 * Fixed for the adapter's life. getView acts only on 0 and 1, and any other value leaves
	 * visibility as inflated or as left by a recycled row.
	 */
	private int state;
	/**
	 * Written by every evaluateButtonListener constructor and read in its onClick. It is a single
	 * field on the adapter, not one per row.
	 */
	private int click;

	public OrderAdapter(OrderActivity indentActivity,
			ArrayList<HashMap<String, String>> orderlist, int state) {
		// 1.在构造函数中获得一个LayoutInflater，通过这个实例化出对应的布局
		this.context = indentActivity;
		this.orderlist = orderlist;
		this.state = state;
		this.mInflater = LayoutInflater.from(indentActivity);
	}

	// 2.重写getCount，该函数设置绘制数据个数
	public int getCount() {
		return orderlist.size();
	}

	// 3.重写getItem，该函数返回每一个数据的item
	public Object getItem(int position) {
		return orderlist.get(position);
	}

	// 4.重写getItemId，该函数返回item的ID
	public long getItemId(int position) {
		return position;
	}

	// 对数据进行绘制

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means a new row is inflated and its views cached in a holder.
		// Otherwise the holder is taken from the recycled row's tag.
		if (convertView == null) {
			// 5.在getView中进行View初始化
			convertView = mInflater.inflate(R.layout.acticity_indent_item, null);
			// 6.加载对应的布局后，综合使用控件的findViewById得到对应的控件实例
			holder = new ViewHolder();

			holder.order_item_orders_no = (TextView) convertView
					.findViewById(R.id.order_item_orders_no);
			holder.order_item_store_name = (TextView) convertView
					.findViewById(R.id.order_item_store_name);
			holder.order_item_address = (TextView) convertView
					.findViewById(R.id.order_item_address);
			holder.order_item_orders_time = (TextView) convertView
					.findViewById(R.id.order_item_orders_time);
			holder.order_item_special_price = (TextView) convertView
					.findViewById(R.id.order_item_special_price);
			holder.order_item_price = (TextView) convertView.findViewById(R.id.order_item_price);
			holder.order_item_gps = (Button) convertView
					.findViewById(R.id.order_item_gps);
			holder.order_item_again_pay = (Button) convertView
					.findViewById(R.id.order_item_again_pay);
			holder.order_item_evaluate = (Button) convertView
					.findViewById(R.id.order_item_evaluate);
			holder.order_item_no = (LinearLayout) convertView
					.findViewById(R.id.order_item_no);
			// 7.将每一个绘制好的Holder存储起来
			convertView.setTag(holder);

		} else {
			// 8.convertView不为空时，复用已存储的Holder
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The order number is split into groups of four, so 1234567890123456 becomes 1234 5678
		// 9012 3456. It needs at least 12 characters or substring throws, and everything from
		// index 12 on forms the last group.
		String orders_no = orderlist.get(position).get("orders_no").toString();
		holder.order_item_orders_no.setText("订单号:" + orders_no.substring(0, 4) + " " + orders_no.substring(4, 8) + " " + orders_no.substring(8, 12) + " " + orders_no.substring(12));
		// The count after the store name is always the literal 1, placed in a colored HTML span.
		holder.order_item_store_name.setText(Html.fromHtml(orderlist.get(position).get("store_name").toString() + "<font color=\"#ff0000\">&nbsp;1&nbsp;</font>次"));
		holder.order_item_address.setText(orderlist.get(position).get("address").toString());
		holder.order_item_orders_time.setText("支付时间:" + orderlist.get(position).get("orders_time").toString());
		// When special_price is the text null, price is shown under the special-price label and
		// the second view is cleared. Otherwise the special price and a struck-through store price
		// both show. toString on a missing special_price throws before the comparison.
		if (orderlist.get(position).get("special_price").toString() != null && orderlist.get(position).get("special_price").toString().equals("null")) {
			holder.order_item_special_price.setText("特惠价:" + orderlist.get(position).get("price").toString() + "元");
			holder.order_item_price.setText("");
		} else {
			holder.order_item_special_price.setText("特惠价:" + orderlist.get(position).get("special_price").toString() + "元");
			holder.order_item_price.setText("门市价:" + orderlist.get(position).get("price").toString() + "元");
			holder.order_item_price.getPaint().setFlags(holder.order_item_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);  //添加删除线
		}
		if (state == 0) {
			holder.order_item_no.setVisibility(View.GONE);
			holder.order_item_gps.setVisibility(View.VISIBLE);
		}
		// INVISIBLE keeps the map button's space in the row, whereas GONE in state 0 removes the
		// block entirely.
		if (state == 1) {
			holder.order_item_no.setVisibility(View.VISIBLE);
			holder.order_item_gps.setVisibility(View.INVISIBLE);
			// pl equal to 1 marks an order as already reviewed. The button switches to 已评论 with
			// its own color and background and gets a listener built with click type 1. Any other
			// value restores the 去评论 look and removes the listener, which a recycled row may still
			// carry.
			if (orderlist.get(position).get("pl") != null && orderlist.get(position).get("pl").equals("1")) {
				holder.order_item_evaluate.setTextColor(Color.parseColor("#A9A9A9"));
				holder.order_item_evaluate.setText("已评论");
				holder.order_item_evaluate.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rect_hui));
				holder.order_item_evaluate.setOnClickListener(new evaluateButtonListener(position, 1));
			} else {
				holder.order_item_evaluate.setTextColor(Color.parseColor("#F35248"));
				holder.order_item_evaluate.setText("去评论");
				holder.order_item_evaluate.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rect_rad1));
				holder.order_item_evaluate.setOnClickListener(null);
			}
		}
		
		// Both listeners are replaced on every bind, so a recycled row never acts on the position
		// it showed before.
		holder.order_item_gps.setOnClickListener(new gpsButtonListener(position));
		holder.order_item_again_pay.setOnClickListener(new againpayButtonListener(position));
		return convertView;
	}

	public final class ViewHolder {
		
		public TextView order_item_store_name;
		public TextView order_item_address;
		public TextView order_item_orders_no;
		public TextView order_item_orders_time;
		public LinearLayout order_item_no;
		// 淘气专享(特惠价)
		public TextView order_item_special_price;
		public TextView order_item_price;

		// 查看地址
		public Button order_item_gps;
		// 再次购买
		public Button order_item_again_pay;
		// 去评论
		public Button order_item_evaluate;

	}
	/**
	 * Opens the detail screen for the row's store_id, read from the list at click time.
	 */
	class againpayButtonListener implements View.OnClickListener  {
        private int position;
		againpayButtonListener(int pos) {
			position = pos;
		}
        public void onClick(View v) {
        	Intent i = new Intent(context, OrderdetailActivity.class);
			i.putExtra("store_id", orderlist.get(position).get("store_id"));
			context.startActivity(i);
        }

	}
	
	// 获取GPS
	class gpsButtonListener implements View.OnClickListener  {
        private int position;
		gpsButtonListener(int pos) {
			position = pos;
		}
        /**
         * Passes the row's lng, lat, store name and address as string extras. They are read when
         * the click happens, so they reflect the list's current contents at that position.
         */
        public void onClick(View v) {
			
			Intent i = new Intent(context, GPSActivity.class);
			i.putExtra("lng", orderlist.get(position).get("lng"));
			i.putExtra("lat", orderlist.get(position).get("lat"));
			i.putExtra("name", orderlist.get(position).get("store_name"));
			i.putExtra("address", orderlist.get(position).get("address"));
			context.startActivity(i);
        }

	}

	// 评论
	class evaluateButtonListener implements View.OnClickListener {
		private int position;
		/**
		 * Stores clickType in the adapter-wide click field, so the value seen in onClick is the
		 * one written by the most recently built listener.
		 */
		evaluateButtonListener(int pos, int clickType) {
			position = pos;
			click = clickType;
		}

		@Override
		public void onClick(View v) {
			// The map screen starts only when click is not 1. The only instance getView creates
			// passes 1.
			if (click != 1) {
				Intent i = new Intent(context, GPSActivity.class);
				i.putExtra("lng", orderlist.get(position).get("lng"));
				i.putExtra("lat", orderlist.get(position).get("lat"));
				i.putExtra("name", orderlist.get(position).get("store_name"));
				i.putExtra("address", orderlist.get(position).get("address"));
				context.startActivity(i);
			}
			
		}
	}
}
