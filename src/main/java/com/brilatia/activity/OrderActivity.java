/*
 * Shows the signed-in user's orders in two tabbed XListViews, plus an orders and points summary,
 * after checking a login flag kept in shared preferences. onCreate binds the views, then starts
 * the first page load and the summary request. Each request runs on a background thread and hands
 * the raw response string to a Handler created on the UI thread, which parses it and updates the
 * views. Tab clicks, pull-to-refresh and load-more all share the orderlist rows, the state tab
 * selector and the page counter i, so each must reset or advance them before calling initData.
 * Pressing Back twice within two seconds exits.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatia.R;
import com.brilatia.adapter.OrderAdapter;
import com.brilatia.util.CommonUtils;
import com.brilatia.util.HttpUtil;
import com.brilatia.util.ProgressDialogUtils;
import com.brilatia.util.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 我的--订单
 */
public class OrderActivity extends Activity implements View.OnClickListener,
        XListView.IXListViewListener {
    private LinearLayout order_0;
    private LinearLayout order_1;
    private Button bt_order_0;
    private Button bt_order_1;
    private XListView orderlist_0;
    private XListView orderlist_1;
    private RelativeLayout order_list_yes;
    private RelativeLayout order_list_no;

    /**
     * Selected tab. 0 uses orderlist_0 and 1 uses orderlist_1; the value is also sent as the
     * status query parameter and passed to the adapter.
     */
    private int state = 0;
    /**
     * Rows shared by both tabs. The adapter holds this same list, so it is cleared on a tab switch
     * or refresh and appended to by each page parse.
     */
    private ArrayList<HashMap<String, String>> orderlist = new ArrayList<HashMap<String, String>>();
    /**
     * Page counter. initData increments it before requesting, and the value 1 marks the first
     * page, which builds a fresh adapter.
     */
    private int i;
    protected OrderAdapter orderadapter;
    /**
     * Used only to delay refresh and load-more. It is created only when the login check in
     * onCreate passes.
     */
    private Handler mHandler;
    private Handler handler1;
    private TextView ordernum;
    private TextView integral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        SharedPreferences shares = getSharedPreferences("user_id",
                Context.MODE_PRIVATE);
        // The flag defaults to true when absent, so only an explicit false skips loading and shows
        // the not-logged-in toast.
        if (shares.getBoolean("state", true)) {
            mHandler = new Handler();
            initView();
            initData();
            integral();
        } else {
            Toast.makeText(getBaseContext(), "您还未登录", Toast.LENGTH_SHORT)
                    .show();
        }

    }

    // 标题上显示的订单数和积分总数
    private void integral() {
        // Created on the UI thread so handleMessage may touch views. It persists score_total to
        // preferences and fills the two title TextViews; any JSON error is printed and leaves the
        // titles unchanged.
        Handler handler = new Handler() {
            private JSONObject jsonObject;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    // The response goes through CommonUtils.removeBOM before parsing; a missing
                    // data object throws JSONException into the catch below.
                    jsonObject = new JSONObject(CommonUtils.removeBOM((String)msg.obj));
                    JSONObject datajson = jsonObject.getJSONObject("data");

                    SharedPreferences  id = getSharedPreferences("user_id",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor spEd = id.edit();
                    // 保存积分
                    spEd.putString("score_total", datajson.getString("score_total"));
                    spEd.commit();

                    ordernum.setText("积分：" + datajson.getString("score_total"));
                    integral.setText("订单：" + datajson.getString("orders_total"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the UI thread because HttpUtil performs a network call. The user id
                // comes from the userid preference and is empty if unset.
                String orderurl = "http://api.example/index.php/Interface/Orders/userOrdersTotalAndScore?user_id="
                        + getSharedPreferences("user_id",
                        Context.MODE_PRIVATE).getString("userid","");
                // The message has what 0, and its obj carries the response string, which
                // handleMessage casts back to String.
                handler.sendMessage(handler.obtainMessage(0,
                        HttpUtil.queryStringForPost(orderurl)));
            }
        }).start();
    }

    private void initView() {
        ordernum = (TextView) findViewById(R.id.ordernum);
        integral = (TextView) findViewById(R.id.integral);
        bt_order_0 = (Button) findViewById(R.id.bt_order_0);
        bt_order_1 = (Button) findViewById(R.id.bt_order_1);
        orderlist_0 = (XListView) findViewById(R.id.order_list_0);
        // Both lists enable pull-up loading and report refresh and load-more to this activity,
        // which tells them apart by state.
        orderlist_0.setPullLoadEnable(true);
        orderlist_0.setXListViewListener(this);
        orderlist_1 = (XListView) findViewById(R.id.order_list_1);
        orderlist_1.setPullLoadEnable(true);
        orderlist_1.setXListViewListener(this);

        order_list_yes = (RelativeLayout) findViewById(R.id.order_list_yes);
        order_list_no = (RelativeLayout) findViewById(R.id.order_list_no);

        bt_order_0.setOnClickListener(this);
        bt_order_1.setOnClickListener(this);
    }

    // 按钮事件
    @Override
    public void onClick(View v) {
        // Each tab click resets the page to 0 and clears the shared rows before initData, so the
        // request goes out as page 1 and builds a new adapter for that tab's list. The button
        // colours and backgrounds then swap to mark the active tab.
        switch (v.getId()) {
            case R.id.bt_order_0:
                state = 0;
                i =0;
                order_list_yes.setVisibility(View.VISIBLE);
                order_list_no.setVisibility(View.GONE);
                orderlist.clear();
                initData();
                bt_order_0.setTextColor(Color.parseColor("#ffffff"));
                bt_order_0.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.rect_rad));
                bt_order_1.setTextColor(Color.parseColor("#F35248"));
                bt_order_1.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.rect_rad1));
                break;
            case R.id.bt_order_1:
                state = 1;
                i =0;
                order_list_yes.setVisibility(View.GONE);
                order_list_no.setVisibility(View.VISIBLE);
                orderlist.clear();
                initData();
                bt_order_0.setTextColor(Color.parseColor("#F35248"));
                bt_order_0.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.rect_rad2));
                bt_order_1.setTextColor(Color.parseColor("#ffffff"));
                bt_order_1.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.rect_rad3));
                break;
            default:

                break;
        }

    }

    // 网络请求
    private void initData() {
        // The counter advances before the thread starts, so the URL carries the new value. A tab
        // click sets i to 0, giving page=1; each load-more then asks for page 2, 3 and so on, ten
        // rows each.
        i++;
        ProgressDialogUtils.showProgressDialog(this, "数据加载中...");
        // This local Handler, not the field of the same name, receives the list response. It
        // dismisses the progress dialog and appends the parsed rows. It then either binds a new
        // adapter (first page) or refreshes the existing one.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message orderjson) {
                super.handleMessage(orderjson);
                try {
                    ProgressDialogUtils.dismissProgressDialog();
                    // Parse failures are caught here, so the adapter step below still runs with
                    // whatever rows were added before the error.
                    parseJsonOrderlist(CommonUtils.removeBOM((String) orderjson.obj));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // i is read when the response arrives, not when the request was sent, so a counter
                // changed in the meantime decides which branch runs.
                if (i == 1) {
                    orderadapter = new OrderAdapter(OrderActivity.this,
                            orderlist, state);
                    // The adapter is bound to the list of the current tab and receives state so it
                    // can render that tab's rows.
                    if (state == 0) {
                        orderlist_0.setAdapter(orderadapter);
                        orderlist_0
                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent,
                                                            View view, int position, long id) {
                                        // position is reduced by one before indexing orderlist, so
                                        // data rows are expected from position 1. The extras pass
                                        // the pl comment count, store_id and the order id to
                                        // OrderdetailActivity.
                                        Intent intent = new Intent(
                                                OrderActivity.this,
                                                OrderdetailActivity.class);
                                        // 把评论数显示出来
                                        intent.putExtra("course",
                                                orderlist.get(position-1).get(
                                                    "pl"));
                                        // 产品id
                                        intent.putExtra("store_id",
                                                orderlist.get(position-1)
                                                        .get("store_id"));
                                        // 订单id
                                        intent.putExtra("order_id",
                                                orderlist.get(position-1).get("id"));
                                        startActivity(intent);
                                    }
                                });
                    } else if (state == 1) {
                        orderlist_1.setAdapter(orderadapter);
                        orderlist_1
                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent,
                                                            View view, int position, long id) {
                                        Intent intent = new Intent(
                                                OrderActivity.this,
                                                OrderdetailActivity.class);
                                        // 把评论数显示出来
                                        intent.putExtra("course",
                                                orderlist.get(position-1).get(
                                                    "pl"));
                                        // 产品id
                                        intent.putExtra("store_id",
                                                orderlist.get(position-1)
                                                        .get("store_id"));
                                        // 订单id
                                        intent.putExtra("order_id",
                                                orderlist.get(position-1).get("id"));
                                        startActivity(intent);
                                    }
                                });
                    }

                } else {
                    // Later pages only append to orderlist, which the existing adapter already
                    // references, so a change notification is enough.
                    orderadapter.notifyDataSetChanged();
                }


            }

            // 加载json数据
            private void parseJsonOrderlist(String orderjson) throws Throwable {
                // Expects data.rows as an array. Every listed key must be present, or getString
                // throws and stops the loop, keeping the rows already added.
                JSONObject jsonObject = new JSONObject(orderjson);
                JSONObject datajson = jsonObject.getJSONObject("data");
                JSONArray orderarray = datajson.getJSONArray("rows");

                // 加载数据
                for (int i = 0; i < orderarray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject jsonObj = orderarray.getJSONObject(i);
                    String id = jsonObj.getString("id");
                    map.put("id", id);
                    String store_id = jsonObj.getString("store_id");
                    map.put("store_id", store_id);
                    String orders_no = jsonObj.getString("orders_no");
                    map.put("orders_no", orders_no);
                    String store_name = jsonObj.getString("store_name");
                    map.put("store_name", store_name);
                    String address = jsonObj.getString("address");
                    map.put("address", address);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // orders_time is read in seconds and multiplied by 1000 for Date, so 90
                    // becomes 90000 ms. It is then formatted in the device time zone as
                    // year-month-day with 24-hour time.
                    String orders_time = sdf.format(new Date(jsonObj
                            .getLong("orders_time") * 1000L));
                    map.put("orders_time", orders_time);
                    String price = jsonObj.getString("price");
                    map.put("price", price);
                    String special_price = jsonObj.getString("special_price");
                    map.put("special_price", special_price);
                    String lat = jsonObj.getString("lat");
                    map.put("lat",lat);
                    String lng = jsonObj.getString("lng");
                    map.put("lng",lng);
                    String pl = jsonObj.getString("pl");
                    map.put("pl", pl);
                    orderlist.add(map);
                }

            }
        };

        new Thread() {

            public void run() {
                // state and i are read on this thread when it runs. rows=10 fixes the page size
                // that i steps through.
                String orderurl = "http://api.example/index.php/Interface/Orders/ordersList?user_id="+getSharedPreferences("user_id",Context.MODE_PRIVATE).getString("userid","")+"&status="+state+"&page="+i+"&rows=10";
                mHandler.sendMessage(mHandler.obtainMessage(0,
                        HttpUtil.queryStringForPost(orderurl)));
            }
        }.start();
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // After a one-second delay on the UI thread, the list is emptied and i is reset, so
        // initData reloads page 1 with a new adapter.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                orderlist.clear();
                i=0;
                initData();
                // onLoad runs right after the request starts, so the indicators stop and the
                // refresh time is set without waiting for the response.
                onLoad();
            }
        }, 1000L);
    }

    private void onLoad() {
        // Stops both pull indicators on the active tab's list and records the current time, in
        // HH:mm:ss, as its last refresh time.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        long timestr = System.currentTimeMillis();
        String current_time = sdf.format(timestr);
        if (state == 0) {
            orderlist_0.stopRefresh();
            orderlist_0.stopLoadMore();
            orderlist_0.setRefreshTime(current_time, timestr);
        } else if (state == 1) {
            orderlist_1.stopRefresh();
            orderlist_1.stopLoadMore();
            orderlist_1.setRefreshTime(current_time, timestr);
        }

    }

    // 上拉加载
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // i is not reset here, so initData requests the next page and its rows are
                // appended to the existing ones.
                initData();
                onLoad();
            }
        }, 1000L);

    }

    /**
     * Time of the last Back press that showed the exit hint. Starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;

    // 双击退出应用
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A press more than 2000 ms after the last hint shows the hint again. A second press
            // within that window finishes the activity and ends the process.
            if ((System.currentTimeMillis() - exitTime) > 2000) {

                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {

                finish();
                System.exit(0);
            }

            // Returning true consumes the Back event, so the default finish does not run on the
            // first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
