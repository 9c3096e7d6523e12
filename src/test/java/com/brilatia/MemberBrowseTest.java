/*
 * Browsing tests, each run with a location fix given first: the activities list, the event screen,
 * the store list and page, store details, map navigation and comments. The lists are XListViews,
 * so positions passed to performItemClick count the header. Position 1 is data row 0, and the last
 * position is the footer, whose click asks for the next page. The helpers find, storePage and
 * details each begin from a new home screen.
 */
package com.brilatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.brilatia.activity.*;
import com.brilatia.util.XListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MemberBrowseTest extends AppTest {

	@Before
	public void located() {
		// JUnit runs the superclass @Before first, so the backend is already up when the fix is
		// given.
		giveLocation();
	}

	/** Current activities page by 10 with load more, the past tab lists past ones, a row opens its event. */
	@Test
	public void activitiesPageLoadMorePastTabAndRowOpensEvent() {
		FindActivity f = find();
		XListView list = f.findViewById(R.id.find_list);
		assertEquals("亲子手工DIY", cell(list, 0, R.id.find_store_name));
		// Clicking the footer asks for the next page, which idleFor then lets run. 13 rows means 3
		// rows were added to the first 10.
		list.performItemClick(null, list.getCount() - 1, 0);
		idleFor(1100);
		await(() -> rows(list) == 13);
		assertEquals("森林寻宝记", cell(list, 12, R.id.find_store_name));
		// Row 2 still holding the same activity shows that the new page was appended, not put in
		// front.
		assertEquals("早教音乐启蒙", cell(list, 2, R.id.find_store_name));
		// A pull reloads page 1 only, bringing the list back to 10 rows.
		pull(list);
		await(() -> rows(list) == 10);
		// Position 3 is data row 2.
		list.performItemClick(null, 3, 0);
		Intent event = awaitStarted(f, MerchantEventActivity.class);
		assertEquals("31", event.getStringExtra("store_id"));
		assertEquals("103", event.getStringExtra("event_id"));

		// The past tab fills a separate list and shows its own container. Switching back reloads
		// the current list.
		click(f, R.id.find_over);
		XListView past = f.findViewById(R.id.find_elselist);
		await(() -> rows(past) == 3);
		assertEquals(View.VISIBLE, f.findViewById(R.id.find_else).getVisibility());
		assertEquals("六一亲子运动会", cell(past, 0, R.id.find_store_name));
		click(f, R.id.find_start);
		await(() -> rows(list) == 10);
	}

	/** The event screen shows the row's activity and store; only the own store (no store_id) links to publishing. */
	@Test
	public void eventShowsActivityAndStoreAndOnlyOwnStorePublishes() {
		FindActivity f = find();
		((ListView) f.findViewById(R.id.find_list)).performItemClick(null, 1, 0);
		MerchantEventActivity e = follow(f, MerchantEventActivity.class);
		awaitText(e, R.id.merchantevent_activity_name, "亲子手工DIY");
		assertEquals("和宝宝一起用彩纸做一盏小灯笼", text(e, R.id.merchantevent_activity_detail));
		// Both dates use yyyy-MM-dd, joined by " - ".
		assertTrue(text(e, R.id.merchantevent_activity_time).matches("\\d{4}-\\d\\d-\\d\\d - \\d{4}-\\d\\d-\\d\\d"));
		assertEquals("星星亲子乐园", text(e, R.id.merchantevent_name));
		assertEquals("北京市东城区王府井大街18号", text(e, R.id.merchantevent_address));
		assertEquals("09:00-21:00", text(e, R.id.merchantevent_business_time));
		assertEquals(View.GONE, e.findViewById(R.id.merchantevent_publish).getVisibility());

		// Opened without a store_id, the screen shows the member's own store, where the publish
		// link is shown and opens publishing.
		MerchantEventActivity own = start(MerchantEventActivity.class);
		awaitText(own, R.id.merchantevent_activity_name, "周末绘画小课堂");
		click(own, R.id.merchantevent_publish);
		awaitStarted(own, PublishEventActivity.class);
	}

	/** Stores nearest first, 10 a page, two quick load-more taps add the rest once, a pull lists page 1 again, a row opens its store page. */
	@Test
	public void storesNearestFirstPagedAndRowOpensStorePage() {
		MainActivity home = start(MainActivity.class);
		click(home, R.id.home_merchant_seeall);
		MerchantListActivity m = follow(home, MerchantListActivity.class);
		XListView list = m.findViewById(R.id.merchant_list);
		await(() -> rows(list) == 10);
		assertEquals("星星亲子乐园", cell(list, 0, R.id.merchantlist_name));
		assertEquals("小天使早教中心", cell(list, 1, R.id.merchantlist_name));
		assertEquals("价格:80元", cell(list, 2, R.id.merchantlist_preferential));
		// Passes row 0's view as convertView for position 3, which is data row 2. The recycled
		// view must show row 2's price, not keep row 0's.
		View recycled = list.getAdapter().getView(3, row(list, 0), list);
		assertEquals(cell(list, 2, R.id.merchantlist_price), text(recycled.findViewById(R.id.merchantlist_price)));
		list.performItemClick(null, list.getCount() - 1, 0);
		// Both taps happen before the looper runs. 14 is 10 plus one more page, so the second tap
		// must not add the page again.
		list.performItemClick(null, list.getCount() - 1, 0);
		idleFor(1100);
		await(() -> rows(list) == 14);
		assertEquals("小书虫英语角", cell(list, 13, R.id.merchantlist_name));
		pull(list);
		await(() -> rows(list) == 10);
		list.performItemClick(null, 3, 0);
		// Position 3 is data row 2.
		assertEquals("58", awaitStarted(m, OrderdetailActivity.class).getStringExtra("store_id"));
	}

	/** The store page shows the store; details passes its data; no special price shows no "null". */
	@Test
	public void storePageShowsStoreAndDetailsGetsItsData() throws Exception {
		OrderdetailActivity o = storePage(0);
		assertEquals("星星亲子乐园", text(o, R.id.orderdetail_name));
		assertEquals("北京市东城区王府井大街18号", text(o, R.id.orderdetail_address));
		assertEquals("营业时间：09:00-21:00", text(o, R.id.orderdetail_business_time));
		assertEquals("4.5分", text(o, R.id.orderdetail_score));
		assertEquals("36单", text(o, R.id.orderdetail_order_sum));
		assertEquals("门市价:98元", text(o, R.id.orderdetail_price));
		assertEquals("特惠价:68元", text(o, R.id.orderdetail_preferential));
		click(o, R.id.orderdetail_details);
		Intent d = awaitStarted(o, MerchantDetailsActivity.class);
		// The store reaches details as a JSON string in the "orderdetail" extra.
		assertEquals("01088886666", new JSONObject(d.getStringExtra("orderdetail")).getString("phone"));
		assertEquals("2", d.getStringExtra("beginActivity"));

		// The third store has no special price, and its label must not show the text "null".
		assertFalse(text(storePage(2), R.id.orderdetail_preferential).contains("null"));
	}

	/** Details show the store; call asks then dials; events, map and comments open theirs; no activity: toast. */
	@Test
	public void detailsCallEventsMapComments() {
		MerchantDetailsActivity d = details(0);
		assertEquals("星星亲子乐园", text(d, R.id.merchantdetails_name));
		assertEquals("36单", text(d, R.id.merchantdetails_order_sum));
		assertTrue(text(d, R.id.merchantdetails_introduce).contains("淘气堡"));
		click(d, R.id.merchantdetails_phone);
		// The call confirmation is this project's AlertDialog. Its positive button runs the dial
		// and then dismisses.
		View call = ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos);
		assertEquals("呼叫", text(call));
		call.performClick();
		// Read without await because the call intent is started during the click.
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:01088886666", dial.getDataString());
		click(d, R.id.merchantdetails_event);
		assertEquals("21", awaitStarted(d, MerchantEventActivity.class).getStringExtra("store_id"));
		click(d, R.id.merchantdetails_gps);
		Intent gps = awaitStarted(d, GPSActivity.class);
		// The coordinates, name and address travel as four string extras.
		assertEquals("39.9045/116.4062/星星亲子乐园/北京市东城区王府井大街18号", gps.getStringExtra("lat") + "/"
				+ gps.getStringExtra("lng") + "/" + gps.getStringExtra("name") + "/" + gps.getStringExtra("address"));
		click(d, R.id.merchantdetails_comment);
		awaitStarted(d, CommentActivity.class);

		// The third store has no event, so a toast appears instead of a new screen.
		click(details(2), R.id.merchantdetails_event);
		awaitToast("该商家未发起活动");
	}

	/** The map shows the store's window and centre, re-centres on the user, navigates only with a map app. */
	@Test
	public void mapShowsStoreRecentresAndNavigatesWithInstalledApp() {
		MerchantDetailsActivity d = details(0);
		click(d, R.id.merchantdetails_gps);
		Intent i = awaitStarted(d, GPSActivity.class);
		GPSActivity g = start(GPSActivity.class, i);
		MapView map = g.findViewById(R.id.bmapView);
		assertEquals("星星亲子乐园", text(map.findViewById(R.id.gps_item_name)));
		// The map starts centred on the store's latitude. After the location button it is centred
		// on the given fix's longitude.
		assertEquals(39.9045, map.getMap().getCenter().latitude, 1e-9);
		click(g, R.id.gps_location);
		assertEquals(LNG, map.getMap().getCenter().longitude, 1e-9);
		click(g, R.id.gps_item_start);
		awaitToast("您没有安装任何导航软件");

		// Registers a package under this name with the shadow package manager, then builds a new
		// map screen so it sees the package.
		PackageInfo amap = new PackageInfo();
		amap.packageName = "com.autonavi.minimap";
		shadowOf(app().getPackageManager()).installPackage(amap);
		g = start(GPSActivity.class, i);
		click(g, R.id.gps_item_start);
		// The navigation menu is the ActionSheetDialog. One installed app gives exactly one row.
		ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		assertEquals(1, sheet.getChildCount());
		assertEquals("高德地图", text(sheet.getChildAt(0)));
		// The row click dismisses the sheet, then starts an ACTION_VIEW route intent with the
		// store as its destination.
		sheet.getChildAt(0).performClick();
		Intent nav = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, nav.getAction());
		assertTrue(nav.getDataString().startsWith("androidamap://route?"));
		assertTrue(nav.getDataString().contains("&dlat=39.9045&dlon=116.4062&dname=星星亲子乐园"));
	}

	/** A store's page shows that store's own comments (store 21's two), newest first, phones masked. */
	@Test
	public void commentsListNewestFirstWithMaskedPhones() {
		MerchantDetailsActivity d = details(0);
		click(d, R.id.merchantdetails_comment);
		CommentActivity c = follow(d, CommentActivity.class);
		ListView list = c.findViewById(R.id.comment_list);
		// The adapter is set only after the comments arrive.
		await(() -> list.getAdapter() != null);
		assertEquals(2, rows(list));
		// Masking keeps the first 3 and last 4 digits: 13800000001 becomes 138****0001.
		assertEquals("138****0001", cell(list, 0, R.id.comment_user_mobile));
		assertEquals("活动丰富，老师很耐心。", cell(list, 0, R.id.comment_content));
		assertEquals("138****0002", cell(list, 1, R.id.comment_user_mobile));
	}

	private static FindActivity find() {
		MainActivity home = start(MainActivity.class);
		click(home, R.id.home_today);
		FindActivity f = follow(home, FindActivity.class);
		// Returns only after the first page of 10 has loaded.
		await(() -> rows(f.findViewById(R.id.find_list)) == 10);
		return f;
	}

	private static OrderdetailActivity storePage(int k) {
		MainActivity home = start(MainActivity.class);
		click(home, R.id.home_merchant_seeall);
		MerchantListActivity m = follow(home, MerchantListActivity.class);
		XListView list = m.findViewById(R.id.merchant_list);
		await(() -> rows(list) > k);
		// k + 1 skips the header, so k is the data row.
		list.performItemClick(null, k + 1, 0);
		OrderdetailActivity o = follow(m, OrderdetailActivity.class);
		// The score label containing "分" shows that the store's data has been filled in.
		awaitText(o, R.id.orderdetail_score, "分");
		return o;
	}

	private static MerchantDetailsActivity details(int k) {
		OrderdetailActivity o = storePage(k);
		click(o, R.id.orderdetail_details);
		return follow(o, MerchantDetailsActivity.class);
	}
}
