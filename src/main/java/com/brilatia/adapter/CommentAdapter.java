/*
 * Fills comment rows of acticity_comment_item from string maps, one map per row. Each bind loads a
 * rounded avatar through Universal Image Loader and masks the middle of the phone number. It shows
 * add_time_ and comment as text and halves score onto the RatingBar. Recycled rows reuse their
 * ViewHolder from the view tag. Every map needs user_mobile, add_time_, comment and score, or
 * binding throws.
 */
package com.brilatia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brilatia.R;
import com.brilatia.activity.CommentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private ArrayList<HashMap<String, String>> commentlist = null;
	protected Context context;

	public CommentAdapter(CommentActivity commentActivity,
			ArrayList<HashMap<String, String>> commentlist) {
		this.context = commentActivity;
		this.commentlist = commentlist;
		mInflater = LayoutInflater.from(commentActivity);
	}

	@Override
	public int getCount() {
		return commentlist.size();
	}

	@Override
	public Object getItem(int position) {
		return commentlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// New rows are inflated with a null parent and tagged with a holder, and recycled rows
			// read that holder back.
			convertView = mInflater.inflate(R.layout.acticity_comment_item,
					null);
			holder = new ViewHolder();
			holder.comment_head_thumb = (ImageView) convertView
					.findViewById(R.id.comment_head_thumb);
			holder.comment_ratingbar = (RatingBar) convertView
					.findViewById(R.id.comment_ratingbar);
			holder.comment_user_mobile = (TextView) convertView
					.findViewById(R.id.comment_user_mobile);
			holder.comment_add_time_ = (TextView) convertView
					.findViewById(R.id.comment_add_time_);
			holder.comment_content = (TextView) convertView
					.findViewById(R.id.comment_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The options are rebuilt on every bind. default_bg shows while loading and on failure,
		// images are cached in memory and on disk, RGB_565 uses 2 bytes per pixel instead of 4,
		// and corners are rounded with radius 10.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_bg)
				.showImageOnFail(R.drawable.default_bg).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		// ImageLoader must be initialised with a configuration before displayImage, or the library
		// throws IllegalStateException.
		ImageLoader.getInstance().displayImage(
				"http://www.service.example/baby/Public/uploads/img/"
						+ commentlist.get(position).get("head_thumb"),
				holder.comment_head_thumb, options);
		// 手机号中间四位以****隐藏
		String phone = commentlist.get(position).get("user_mobile");
		// Keeps the first three characters and everything from index 7. For example, 12345678901
		// shows as 123****8901. A number shorter than 7 characters makes substring throw.
		holder.comment_user_mobile
				.setText(phone.substring(0, 3) + "****" + phone.substring(7));
		// A missing key makes toString throw NullPointerException.
		holder.comment_add_time_.setText(commentlist.get(position)
				.get("add_time_").toString());
		holder.comment_content.setText(commentlist.get(position).get("comment")
				.toString());
		// Converts a score string to stars by halving it, so 8 shows 4.0 stars. Non-numeric text
		// throws NumberFormatException.
		holder.comment_ratingbar
				.setRating((float) Double.parseDouble(
						commentlist.get(position).get("score")) / 2f);
		return convertView;
	}

	public final class ViewHolder {
		public TextView comment_add_time_;
		public TextView comment_content;
		public ImageView comment_head_thumb;
		public RatingBar comment_ratingbar;
		public TextView comment_user_mobile;
	}
}
