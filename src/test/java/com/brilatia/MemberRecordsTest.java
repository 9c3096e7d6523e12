/*
 * Robolectric tests of a member's record screens, each logging in as member 1 and then opening a
 * screen from the home menu. Orders, joined activities, red packets and cards are checked the same
 * way: wait for list rows or text to arrive from the backend, then read cells by view id. Two
 * checks hand an already filled row back to the adapter to prove that a reused view has its fields
 * rewritten. Row counts are matched exactly, so a test stalls if the backend data gains or loses
 * rows.
 */
package com.brilatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brilatia.activity.*;
import com.brilatia.util.XListView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MemberRecordsTest extends AppTest {

	/**
	 * Waits until the list shows exactly n rows as counted by rows(l). A larger count never
	 * matches, which is how later steps prove that paging or refreshing added no duplicates.
	 */
	private static void awaitRows(ListView l, int n) {
		await(() -> rows(l) == n);
	}

	/** Totals, both tabs' rows; buy again, address and a row open the store page and the map. */
	@Test
	public void ordersShowTotalsAndTabsAndOpenStorePageAndMap() {
		loginAs("1", "13800000001");
		OrderActivity order = fromHome(R.id.home_menu_order, OrderActivity.class);
		// The totals and both tab lists are filled from the server, so every read waits rather
		// than reading at once.
		awaitText(order, R.id.ordernum, "积分：120");
		awaitText(order, R.id.integral, "订单：4");
		ListView paid = order.findViewById(R.id.order_list_0);
		awaitRows(paid, 2);
		assertEquals("订单号:2015 0705 1645 0004", cell(paid, 0, R.id.order_item_orders_no));
		// The store name cell joins name and count with a non-breaking space, which is replaced so
		// the expected string can use a plain one.
		assertEquals("彩虹绘本馆 1 次", cell(paid, 0, R.id.order_item_store_name).replace('\u00a0', ' '));
		View r = row(paid, 1);
		assertEquals("特惠价:68元", text(r.findViewById(R.id.order_item_special_price)));
		r.findViewById(R.id.order_item_again_pay).performClick();
		assertEquals("21", awaitStarted(order, OrderdetailActivity.class).getStringExtra("store_id"));
		// Asks the adapter for the first data row, the position after the headers, while handing
		// it row 1 as convertView. The price must then equal row 0's, which proves the adapter
		// rewrites the field instead of keeping row 1's value.
		View recycled = paid.getAdapter().getView(paid.getHeaderViewsCount(), row(paid, 1), paid);
		assertEquals(cell(paid, 0, R.id.order_item_price), text(recycled.findViewById(R.id.order_item_price)));
		r.findViewById(R.id.order_item_gps).performClick();
		Intent gps = awaitStarted(order, GPSActivity.class);
		assertEquals("39.9045", gps.getStringExtra("lat"));
		assertEquals("116.4062", gps.getStringExtra("lng"));

		click(order, R.id.bt_order_1);
		ListView unpaid = order.findViewById(R.id.order_list_1);
		awaitRows(unpaid, 2);
		assertEquals("订单号:2015 0620 0915 0002", cell(unpaid, 0, R.id.order_item_orders_no));
		assertEquals("已评论", cell(unpaid, 1, R.id.order_item_evaluate));
		// Row 1 shows 已评论, so binding that view to the first row must switch the label back to
		// 去评论. The evaluate label is therefore set on every bind, not only for commented orders.
		recycled = unpaid.getAdapter().getView(unpaid.getHeaderViewsCount(), row(unpaid, 1), unpaid);
		assertEquals("去评论", text(recycled.findViewById(R.id.order_item_evaluate)));
		unpaid.performItemClick(null, 1, 0);
		awaitText(follow(order, OrderdetailActivity.class), R.id.orderdetail_name, "彩虹绘本馆");
	}

	/** Not logged in is refused; load more adds no repeats; switching tabs back lists that tab anew. */
	@Test
	public void ordersRefuseGuestAndPageAndSwitchTabsWithoutPilingRows() {
		prefs("user_id").edit().putBoolean("state", false).commit(); // as SplashActivity leaves it
		fromHome(R.id.home_menu_order, OrderActivity.class);
		awaitToast("您还未登录");

		loginAs("1", "13800000001");
		OrderActivity order = fromHome(R.id.home_menu_order, OrderActivity.class);
		ListView paid = order.findViewById(R.id.order_list_0);
		awaitRows(paid, 2);
		// Clicks the last list position, the load-more slot, lets 1100 ms pass and waits for the
		// progress dialog to close. The count staying at 2 shows that the next page appended
		// nothing already listed.
		paid.performItemClick(null, paid.getCount() - 1, 0);
		idleFor(1100);
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		awaitRows(paid, 2);
		click(order, R.id.bt_order_1);
		awaitRows((ListView) order.findViewById(R.id.order_list_1), 2);
		// Going back to the first tab must list it afresh: still 2 rows with the newest order
		// first, not the old rows plus a second copy.
		click(order, R.id.bt_order_0);
		awaitRows(paid, 2);
		assertEquals("订单号:2015 0705 1645 0004", cell(paid, 0, R.id.order_item_orders_no));
	}

	/** Member 1's joined activities, newest first; a row opens the event screen. */
	@Test
	public void myActivitiesListJoinedAndRowOpensEvent() {
		loginAs("1", "13800000001");
		MyEventActivity my = fromHome(R.id.home_menu_events, MyEventActivity.class);
		ListView list = my.findViewById(R.id.myevent_list);
		awaitRows(list, 3);
		assertEquals("星星亲子乐园", cell(list, 0, R.id.myevent_store_name));
		assertEquals("和宝宝一起用彩纸做一盏小灯笼", cell(list, 0, R.id.myevent_detail));
		assertEquals("活动中", cell(list, 0, R.id.myevent_state));
		assertEquals("已结束", cell(list, 2, R.id.myevent_state));
		// A pull reloads the list, and the count must stay at 3, so refreshed rows replace the old
		// ones.
		pull((XListView) list);
		awaitRows(list, 3);
		// Position 2 with id 1 must carry store 33 and event 105. The captured intent is then
		// started itself to check that the event screen loads the activity from those extras.
		list.performItemClick(null, 2, 1);
		Intent i = awaitStarted(my, MerchantEventActivity.class);
		assertEquals("33", i.getStringExtra("store_id"));
		assertEquals("105", i.getStringExtra("event_id"));
		awaitText(start(MerchantEventActivity.class, i), R.id.merchantevent_activity_name, "小小梵高涂鸦日");
	}

	/** The first claim shows the amount, a second visit the weekly refusal; share opens the chooser. */
	@Test
	public void redPacketClaimsOncePerWeekAndShares() {
		loginAs("1", "13800000001");
		RedpacketActivity red = fromHome(R.id.home_redpacket, RedpacketActivity.class);
		awaitText(red, R.id.redpackt_price, "恭喜获得5.00元红包");
		assertEquals("还有5个红包未被抢走，可以继续分享", text(red, R.id.redpackt_count));
		assertEquals("5.00元", text(red, R.id.redpackt_price_bg));

		// A second visit in the same week keeps the amount background but replaces the message
		// with the weekly refusal.
		RedpacketActivity again = fromHome(R.id.home_redpacket, RedpacketActivity.class);
		awaitText(again, R.id.redpackt_price, "本周你已经领过红包，请下周再来");
		assertEquals("5.00元", text(again, R.id.redpackt_price_bg));
		press(again, "分享");
		// Share wraps the send intent in a chooser, and the ACTION_SEND intent is read back from
		// EXTRA_INTENT.
		Intent chooser = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND,
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	/** The details list the member's packets, the new one first with its validity. */
	@Test
	public void redPacketDetailsListMembersPackets() {
		loginAs("1", "13800000001");
		RedpacketActivity red = fromHome(R.id.home_redpacket, RedpacketActivity.class);
		awaitText(red, R.id.redpackt_price, "5.00");
		press(red, "红包明细");
		RedpacketDetailsActivity details = follow(red, RedpacketDetailsActivity.class);
		ListView list = details.findViewById(R.id.redpacketdetails_list);
		awaitRows(list, 2);
		assertEquals("+5.00", cell(list, 0, R.id.redpacketdetails_addprice));
		// LocalDate prints in ISO form, so the newly claimed packet runs from day d to day d plus
		// 30, for example d~d+30 written as yyyy-MM-dd on both sides.
		assertEquals("有效期：" + LocalDate.now() + "~" + LocalDate.now().plusDays(30),
				cell(list, 0, R.id.redpacketdetails_validity));
		assertEquals("+10.00", cell(list, 1, R.id.redpacketdetails_addprice));
	}

	/** My cards show the bound card and its counts; the records tab lists the card uses. */
	@Test
	public void cardsListMyCardAndUseRecords() {
		loginAs("1", "13800000001");
		VipCardActivity cards = fromHome(R.id.home_menu_hand, VipCardActivity.class);
		ListView mine = cards.findViewById(R.id.find_list);
		awaitRows(mine, 1);
		View r = row(mine, 0);
		assertEquals("星星亲子乐园", text(r.findViewById(R.id.vipcardlist_item_store_name)));
		assertEquals("5 次", text(r.findViewById(R.id.vipcardlist_item_remain_count)).replace('\u00a0', ' '));
		assertEquals("(共10)次", text(r.findViewById(R.id.vipcardlist_item_num)));
		// A bound card shows the yes marker and removes the no marker entirely: GONE, not
		// INVISIBLE.
		assertEquals(View.VISIBLE, r.findViewById(R.id.vipcardlist_item_yes).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.vipcardlist_item_no).getVisibility());

		click(cards, R.id.find_over);
		ListView used = cards.findViewById(R.id.find_elselist);
		awaitRows(used, 3);
		assertEquals("星星亲子乐园", cell(used, 0, R.id.userlist_item_store_name));
		assertEquals("手机号码：13800000001", cell(used, 0, R.id.userlist_item_user_mobile));
		assertEquals("宝宝姓名：小明", cell(used, 0, R.id.userlist_item_baby_name));
		// The use time depends on when the record was made, so only its yyyy-MM-dd HH:mm:ss shape
		// is checked.
		assertTrue(cell(used, 0, R.id.userlist_item_card_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}
}
