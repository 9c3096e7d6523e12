/*
 * Shows one merchant from a JSON string passed in the "orderdetail" extra. initView must run
 * first: it parses that JSON and fills the header views. initData then reads the phone, the
 * beginActivity extra and the HTML description. The description's images are loaded by imageGetter
 * from a local folder, with file names taken from each image URL's hashCode. An image that isn't
 * there yet is downloaded, and onDownloadListener renders the HTML again when a download
 * completes, so images appear after the text. The four buttons open a call dialog, the map screen,
 * the merchant's events and its comments.
 */
package com.brilatia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatia.R;
import com.brilatia.util.DownLoadUtils;
import com.brilatia.widget.AlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家详情
 * 
 */
public class MerchantDetailsActivity extends Activity implements
		View.OnClickListener {

	private TextView merchantdetails_address, merchantdetails_score,
			merchantdetails_score1, merchantdetails_business_time,
			merchantdetails_introduce, merchantdetails_order_sum,
			merchantdetails_name;
	private ImageView merchantdetails_head_thumb;
	private Button merchantdetails_phone, merchantdetails_gps,
			merchantdetails_comment, merchantdetails_event;
	/**
	 * orderdetail holds the merchant JSON from the launching intent, and most views and button
	 * actions read from it.
	 */
	private JSONObject orderdetail,datajson ;
	private String beginActivity,introduce,callphone;
	private RatingBar mSmallRatingBar;

	/**
	 * This folder is the image cache shared by imageGetter and the downloads.
	 */
	@SuppressLint("SdCardPath")
	private final String path = "/mnt/sdcard/downimg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchantdetails);
		// 初始化view
		initView();
		// 初始化data
		initData();

	}

	/**
	 * 初始化view
	 */
	private void initView() {
		merchantdetails_name = (TextView) findViewById(R.id.merchantdetails_name);
		merchantdetails_address = (TextView) findViewById(R.id.merchantdetails_address);
		merchantdetails_phone = (Button) findViewById(R.id.merchantdetails_phone);
		merchantdetails_gps = (Button) findViewById(R.id.merchantdetails_gps);
		merchantdetails_comment = (Button) findViewById(R.id.merchantdetails_comment);
		merchantdetails_event = (Button) findViewById(R.id.merchantdetails_event);
		merchantdetails_business_time = (TextView) findViewById(R.id.merchantdetails_business_time);
		merchantdetails_score = (TextView) findViewById(R.id.merchantdetails_score);
		merchantdetails_order_sum = (TextView) findViewById(R.id.merchantdetails_order_sum);
		merchantdetails_introduce = (TextView) findViewById(R.id.merchantdetails_introduce);
		merchantdetails_head_thumb = (ImageView) findViewById(R.id.merchantdetails_head_thumb);
		merchantdetails_phone.setOnClickListener(this);
		merchantdetails_gps.setOnClickListener(this);
		merchantdetails_comment.setOnClickListener(this);
		merchantdetails_event.setOnClickListener(this);
		// This parse must come before initData, which reads orderdetail. If the parse fails,
		// orderdetail stays null.
		try {
			orderdetail = new JSONObject(getIntent().getStringExtra(
					"orderdetail"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 设置加载中及加载失败时的图片
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_bg)
				.showImageOnFail(R.drawable.default_bg).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		// All these fields share one try block, so the first missing key stops the fields after it
		// from being filled.
		try {
			ImageLoader
					.getInstance()
					.displayImage(
							"http://www.kidsapp.example/baby/Public/uploads/img/"
									+ orderdetail.getString("head_thumb"),
							merchantdetails_head_thumb, options);
			merchantdetails_name.setText(orderdetail.getString("name"));
			merchantdetails_address.setText(orderdetail.getString("address"));
			merchantdetails_business_time.setText(orderdetail
					.getString("business_time"));// 营业时间
			merchantdetails_score.setText(orderdetail.getString("score"));
			merchantdetails_order_sum.setText(orderdetail
					.getString("order_sum") + "单");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 打电话
		case R.id.merchantdetails_phone:
			// Only an empty string counts as no phone. initData greys the button for the same
			// case.
			if (!"".equals(callphone)) {
				callPhonedDialog();
			} else {
				Toast.makeText(this, "该商家未留下联系方式", Toast.LENGTH_SHORT).show();
			}
			break;
		// 跳转到 GPSActivity
		case R.id.merchantdetails_gps:
			// A missing key stops the extras at that point, but the map screen still opens with
			// whatever extras were already added.
			Intent intent1 = new Intent(this, GPSActivity.class);
			try {
				intent1.putExtra("lng", orderdetail.getString("lng"));
				intent1.putExtra("lat", orderdetail.getString("lat"));
				intent1.putExtra("name", orderdetail.getString("name"));
				intent1.putExtra("address", orderdetail.getString("address"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			startActivity(intent1);
			break;
		// 进入商家活动
		case R.id.merchantdetails_event:
			// "1" shows a toast and "2" opens the event screen with an empty event_id. Any other
			// value does nothing.
			if (beginActivity.equals("1")) {
				Toast.makeText(getApplicationContext(), "该商家未发起活动", Toast.LENGTH_LONG)
						.show();
			} else if (beginActivity.equals("2")) {
				Intent intent = new Intent(this, MerchantEventActivity.class);
				try {
					intent.putExtra("store_id",
							orderdetail.getString("id"));
					intent.putExtra("event_id", "");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
			break;
		// 进入商家评论
		case R.id.merchantdetails_comment:
			// optString returns an empty string for a missing key instead of throwing, so this
			// case needs no try block.
			startActivity(new Intent(MerchantDetailsActivity.this,
					CommentActivity.class).putExtra("store_id",
					orderdetail.optString("id")));
			break;
		}
	}

	/**
	 * 拨打电话
	 */
	private void callPhonedDialog() {
		new AlertDialog(this).builder()
				.setTitle("" + callphone)
				.setPositiveButton("呼叫", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL places the call directly instead of opening the dialer.
						Intent phoneIntent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + callphone));
						startActivity(phoneIntent);
					}
				})
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	/**
	 * 初始化data
	 */
	private void initData() {
		try {
			callphone = orderdetail
					.getString("phone");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		//如果手机号为空
		if ("".equals(callphone)) {
			// Greys the call button only; it stays clickable, and onClick shows a toast for this
			// case.
			merchantdetails_phone.setTextColor(Color.parseColor("#ffE5E5E5"));
			merchantdetails_phone.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.rect_white1));
		}
		// 接收跳转的参数
		beginActivity = getIntent().getStringExtra("beginActivity");
		// beginActivity comes from the intent, not from the merchant JSON. "1" greys the event
		// button.
		if (beginActivity.equals("1")) {
			merchantdetails_event.setTextColor(Color.parseColor("#ffE5E5E5"));
			merchantdetails_event.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.rect_white1));
		}

		// 创建文件夹
		new File(path).mkdirs();
		// Must be created before the first fromHtml call below, because the image getter uses it
		// for every image not yet saved locally. The mkdirs call above makes the folder the
		// downloads write into.
		downLoadUtils = new DownLoadUtils();
		downLoadUtils.setOnDownloadListener(onDownloadListener);
		try {
			introduce=orderdetail.getString("business_detail");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// fromHtml calls imageGetter once for each image tag. Images not yet downloaded come back
		// null on this first pass.
		merchantdetails_introduce.setText(Html.fromHtml(introduce, imageGetter,
				null));// html标签
	}

	/**
	 * 获取屏幕的宽度
	 */
	private int getScreenWidth() {
		// Returns the width of the default display in pixels, used to size images in the
		// description.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		return screenWidth;
	}

	public void back(View view) {
		finish();
	}

	private DownLoadUtils downLoadUtils;
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			// The file name is the image URL's hashCode. The download below uses the same
			// expression, so a later lookup finds the saved file.
			String fileString = path + "/" + String.valueOf(source.hashCode());
			Log.i("DEBUG", fileString + "");
			Log.i("DEBUG", source + "");
			if (new File(fileString).exists()) {
				Log.i("DEBUG", fileString + "  eixts");
				drawable = Drawable.createFromPath(fileString);
				// Scales the image to the screen width minus 60 and keeps its aspect ratio. For
				// example, a 600×300 image on a 720-pixel screen gets w = 660, scale = 0.5 and
				// height 330.
				int w = getScreenWidth() - 60;

				double h1 = drawable.getIntrinsicHeight();
				double w1 = drawable.getIntrinsicWidth();
				double scale = h1 / w1;

				h1 = scale * w;
				drawable.setBounds(0, 0, w, (int) h1);
			} else {
				Log.i("DEBUG", fileString + " Do not eixts");
				// 本地没有时下载
				downLoadUtils.download(source, path + "/" + String.valueOf(source.hashCode()));
			}
			// Returns null while the file is missing. Only a completed download followed by a new
			// render supplies the image.
			return drawable;
		}
	};

	/**
	 * Listens for image downloads. Only completion changes the screen; the other callbacks log or
	 * do nothing.
	 */
	DownLoadUtils.OnDownloadListener onDownloadListener = new DownLoadUtils.OnDownloadListener() {
		// 更新进度信息
		@Override
		public void onDownloadUpdate(DownLoadUtils manager, int progress) {
			Log.i("DEBUG", progress + "");
		}

		@Override
		public void onDownloadError(DownLoadUtils manager, Exception exp) {

		}

		@Override
		public void onDownloadConnect(DownLoadUtils manager) {
			Log.i("DEBUG", "Start  //////");
		}

		@Override
		public void onDownloadComplete(DownLoadUtils manager, Object result) {
			Log.i("DEBUG", result.toString());
			// Renders the whole description again, so every image is looked up once more. Saved
			// images now show, and images still missing start another download.
			merchantdetails_introduce.setText(Html.fromHtml(introduce,
					imageGetter, null));
		}

	};

}
