/*
 * Robolectric tests of the merchant side: the cooperation home for store 21 with its orders,
 * clearing and my tabs, the withdraw screen, card opening and swiping, and the direct-store home.
 * Tabs appear only after a click commits them, so each step waits for a view to exist or for list
 * rows to arrive before it reads or taps. logIn walks a new user from the main screen through the
 * SMS code to whichever home the phone's account reaches. balance58 reads store 58's balance
 * straight from the backend to confirm what a withdrawal changed. Several tests press a second tab
 * or close a screen before earlier answers return, to show that late answers still land or are
 * taken without a crash.
 */
package com.brilatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.brilatia.activity.AboutActivity;
import com.brilatia.activity.CheckVipActivity;
import com.brilatia.activity.ClearingCashActivity;
import com.brilatia.activity.CommentActivity;
import com.brilatia.activity.CooperationActivity;
import com.brilatia.activity.DirectActivity;
import com.brilatia.activity.GPSActivity;
import com.brilatia.activity.LoginActivity;
import com.brilatia.activity.MainActivity;
import com.brilatia.activity.MerchantDetailsActivity;
import com.brilatia.activity.MerchantEventActivity;
import com.brilatia.activity.OpenCardActivity;
import com.brilatia.activity.PublishEventActivity;
import com.brilatia.activity.SwipingCardActivity;
import com.brilatia.activity.VipListActivity;
import com.brilatia.util.HttpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MerchantTest extends AppTest {
	/**
	 * Backend query for store 58's account record, which balance58 posts and then reads the
	 * balance from.
	 */
	private static final String BALANCE58 = "http://www.shop-host.example/baby/index.php/Interface/Account_record/getByStore_id?store_id=58";

	/** A new user: home (keeps the location), log-in entry, SMS code, log in -> the account's home screen. */
	private static <T extends Activity> T logIn(String phone, Class<T> home) throws Exception {
		giveLocation();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.hoem_login_no);
		LoginActivity login = follow(main, LoginActivity.class);
		type(login, R.id.login_phone, phone);
		click(login, R.id.login_getverificationcode);
		awaitToast("获取验证码请求提交成功");
		// The code typed is the one the backend sent, read by sentCode once the request toast
		// confirms the request was accepted.
		type(login, R.id.login_verificationcode, sentCode(login));
		click(login, R.id.login_button);
		// The caller's class names the home that this phone's account must reach, merchant or
		// direct.
		return follow(login, home);
	}

	/** Clicks a view after the fragment commit has put it on screen. */
	private static void tap(Activity a, int id) {
		await(() -> a.findViewById(id) != null);
		click(a, id);
	}

	/**
	 * Depth-first search from v for the first view that is an instance of c and whose text equals
	 * label exactly. For a view that is not a group, the instanceof check ends the loop at once,
	 * and null means nothing below v matched.
	 */
	private static TextView find(View v, Class<? extends TextView> c, String label) {
		if (c.isInstance(v) && label.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), c, label);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	private static ListView list(Activity a, int id, int rows) {
		ListView l = (ListView) a.findViewById(id);
		// The null check lets the wait begin before any adapter is set. The count must then equal
		// rows exactly.
		await(() -> l.getAdapter() != null && l.getAdapter().getCount() == rows);
		return l;
	}

	/**
	 * Fills the open-card form and confirms. Only the card number, phone and use count vary; the
	 * baby name, birthday, price and validity dates are always the same.
	 */
	private static void openCard(Activity a, String num, String phone, String count) {
		await(() -> a.findViewById(R.id.opencard_card_num) != null);
		type(a, R.id.opencard_card_num, num);
		type(a, R.id.opencard_baby_name, "乐乐 & 小明");
		type(a, R.id.opencard_baby_birthday, "2015年01月01日");
		type(a, R.id.opencard_user_mobile, phone);
		type(a, R.id.opencard_price, "300");
		type(a, R.id.opencard_remain_count, count);
		type(a, R.id.opencard_effect_time, "2024-01-01");
		type(a, R.id.opencard_expire_time, "2030-01-01");
		press(a, "确认开卡");
	}

	private static int balance58() throws Exception {
		// The answer must be JSON with an integer at data.balance; any other shape throws and
		// fails the calling test.
		return new JSONObject(HttpUtil.queryStringForPost(BALANCE58)).getJSONObject("data").getInt("balance");
	}

	/** A merchant logs in to its store home: store 21's data and orders; details, map and comments get the store. */
	@Test
	public void merchantLogsInToStoreHomeWithDataOrdersDetailsAndMap() throws Exception {
		CooperationActivity coop = logIn("13800000010", CooperationActivity.class);
		await(() -> coop.findViewById(R.id.cooperation_main_name) != null);
		awaitText(coop, R.id.cooperation_main_name, "星星亲子乐园");
		assertEquals("北京市东城区王府井大街18号", text(coop, R.id.cooperation_main_address));
		assertEquals("36单", text(coop, R.id.cooperation_main_order_sum));
		ListView orders = list(coop, R.id.cooperation_main_list, 3);
		assertEquals("小红", cell(orders, 0, R.id.cooperation_main_item_baby_name));
		assertEquals("98元", cell(orders, 0, R.id.cooperation_main_item_price));
		assertEquals("13800000001", cell(orders, 1, R.id.cooperation_main_item_user_mobile));

		click(coop, R.id.cooperation_main_details);
		Intent details = awaitStarted(coop, MerchantDetailsActivity.class);
		// The details screen is told through beginActivity "2" which screen opened it. The
		// captured intent is then started to check that it loads the store.
		assertEquals("2", details.getStringExtra("beginActivity"));
		assertEquals("星星亲子乐园", text(start(MerchantDetailsActivity.class, details), R.id.merchantdetails_name));

		click(coop, R.id.cooperation_main_gps);
		GPSActivity map = follow(coop, GPSActivity.class);
		// The map centres on the intent's latitude, compared as a double within 1e-9, while the
		// longitude and address are checked as the string extras they arrive as.
		assertEquals(39.9045, ((MapView) map.findViewById(R.id.bmapView)).getMap().getCenter().latitude, 1e-9);
		assertEquals("116.4062", map.getIntent().getStringExtra("lng"));
		assertEquals("北京市东城区王府井大街18号", map.getIntent().getStringExtra("address"));

		click(coop, R.id.cooperation_main_comment);
		ListView comments = list(follow(coop, CommentActivity.class), R.id.comment_list, 2);
		assertEquals("场地稍微小了一点。", cell(comments, 1, R.id.comment_content));
	}

	/** Clearing shows the balance and the card-use rows; withdraw opens ClearingCash with the balance, not before it comes. */
	@Test
	public void clearingShowsBalanceAndCardUsesAndWithdrawOpensCash() {
		CooperationActivity coop = start(CooperationActivity.class);
		click(coop, R.id.btn_clearing);
		await(() -> coop.findViewById(R.id.clearing_balance) != null);
		// Withdraw is pressed before the balance has arrived. The ClearingCash screen followed
		// later must still carry 500.00, so this early press must not have started one with no
		// balance.
		click(coop, R.id.clearing_cash);
		awaitText(coop, R.id.clearing_balance, "500.00");
		ListView uses = list(coop, R.id.clearing_list, 4);
		assertEquals("小明", cell(uses, 0, R.id.viplist_baby_name));
		assertEquals("13800000002", cell(uses, 1, R.id.viplist_user_mobile));
		click(coop, R.id.clearing_cash);
		ClearingCashActivity cash = follow(coop, ClearingCashActivity.class);
		assertEquals("500.00", text(cash, R.id.clearingcash_balance));
	}

	/** The account shows, the code comes as a toast, a right code applies and the balance falls. */
	@Test
	public void withdrawWithShownCodeAppliesAndBalanceFalls() throws Exception {
		CooperationActivity coop = start(CooperationActivity.class);
		click(coop, R.id.btn_clearing);
		await(() -> coop.findViewById(R.id.clearing_balance) != null);
		// Any balance ending in .00 counts as arrived; the amount itself is checked through
		// balance58 at the end.
		awaitText(coop, R.id.clearing_balance, ".00");
		click(coop, R.id.clearing_cash);
		ClearingCashActivity cash = follow(coop, ClearingCashActivity.class);
		awaitText(cash, R.id.clearingcash_name, "李店长");
		assertEquals("中国银行", text(cash, R.id.clearingcash_bank));
		assertEquals("6217000011112222", text(cash, R.id.clearingcash_account));
		type(cash, R.id.clearingcash_money, "100");
		click(cash, R.id.clearingcash_getverificationcode);
		// The verification code is shown as a toast, so the latest toast text is the code, and it
		// must be six digits.
		String code = ShadowToast.getTextOfLatestToast();
		assertTrue(code.matches("\\d{6}"));
		type(cash, R.id.clearingcash_verificationcode, code);
		press(cash, "申请提现");
		awaitToast("提现申请已提交");
		assertTrue(cash.isFinishing());
		// Withdrawing 100 leaves store 58 at 700, where the refusal test, which moves nothing,
		// ends at 800.
		assertEquals(700, balance58());
	}

	/** Empty amount, empty code, wrong code, an unreachable backend, an amount over the balance and no network are refused. */
	@Test
	public void withdrawRefusesEmptyAmountEmptyOrWrongCodeOverBalanceAndNoNetwork() throws Exception {
		// Started directly with a balance extra of 500, so the amount checks compare against that
		// figure without going through the clearing tab.
		ClearingCashActivity cash = start(ClearingCashActivity.class,
				new Intent(app(), ClearingCashActivity.class).putExtra("balance", "500"));
		click(cash, R.id.clearingcash_getverificationcode);
		assertEquals("提现金额不能为空", ShadowToast.getTextOfLatestToast());
		press(cash, "申请提现");
		assertEquals("提现金额不能为空", ShadowToast.getTextOfLatestToast());
		// 9999 is over the 500 balance, but the empty code is refused first, and then the wrong
		// one.
		type(cash, R.id.clearingcash_money, "9999");
		press(cash, "申请提现");
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		type(cash, R.id.clearingcash_verificationcode, "123456");
		press(cash, "申请提现");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A real code is requested and typed from its toast, so only the backend decides the next
		// two attempts.
		click(cash, R.id.clearingcash_getverificationcode);
		type(cash, R.id.clearingcash_verificationcode, ShadowToast.getTextOfLatestToast());
		// setProperty returns the earlier port, which is kept so that it can be restored after
		// this attempt.
		String backend = System.setProperty("http.proxyPort", "1"); // the backend can't be reached
		press(cash, "申请提现");
		awaitToast("提现申请失败");
		System.setProperty("http.proxyPort", backend);
		// Clearing the toasts makes the next wait see only the answer to the coming press, not the
		// earlier failure toast with the same text.
		ShadowToast.reset();
		// The backend now answers and still refuses, because 9999 exceeds the balance, and the
		// screen stays open.
		press(cash, "申请提现");
		awaitToast("提现申请失败");
		assertTrue(!cash.isFinishing());
		// With no active network the refusal is shown before any request, so the latest toast is
		// read without waiting.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		press(cash, "申请提现");
		assertEquals("网络无法连接", ShadowToast.getTextOfLatestToast());
		assertEquals(800, balance58());
	}

	/** 结算 and 我的 pressed at once, every tab's answer still lands; each row of "my" opens its screen; about also closes the merchant home. */
	@Test
	public void myRowsOpenTheirScreensAndAboutFinishes() {
		CooperationActivity coop = start(CooperationActivity.class);
		// Both tabs are pressed with no wait between them, so each answer arrives while the other
		// tab is shown; both lists must still reach their exact counts.
		click(coop, R.id.btn_clearing);
		click(coop, R.id.btn_my);
		list(coop, R.id.cooperation_main_list, 3);
		list(coop, R.id.clearing_list, 4);
		// rows and screens are parallel arrays, so each tap must start the class at the same
		// index. About must stay last because it finishes the home.
		int[] rows = { R.id.cooperation_my_event, R.id.cooperation_my_open_card, R.id.cooperation_my_swiping_card,
				R.id.cooperation_my_vip_list, R.id.cooperation_my_about };
		Class<?>[] screens = { MerchantEventActivity.class, OpenCardActivity.class, SwipingCardActivity.class,
				CheckVipActivity.class, AboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			tap(coop, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(coop).getNextStartedActivity().getComponent().getClassName());
		}
		assertTrue(coop.isFinishing());
	}

	/** 关于 pressed before the home's orders and the clearing rows come; the closed home takes them without a crash. */
	@Test
	public void homeClosedBeforeItsAnswersCome() {
		// Built through a controller so the test can run pause, stop and destroy itself.
		ActivityController<CooperationActivity> home = Robolectric.buildActivity(CooperationActivity.class).setup();
		click(home.get(), R.id.btn_clearing);
		click(home.get(), R.id.btn_my);
		tap(home.get(), R.id.cooperation_my_about);
		assertTrue(home.get().isFinishing());
		// The home is destroyed while the orders and clearing answers are still pending.
		home.pause().stop().destroy();
		// Waits two seconds of wall-clock time so that those answers arrive at the destroyed home
		// within the test.
		long end = System.currentTimeMillis() + 2000;
		await(() -> System.currentTimeMillis() > end);
	}

	/** A card opened for a new phone is swiped down one by one; unknown phone, member list, taken number. */
	@Test
	public void openedCardIsSwipedDownAndUnknownPhoneOrTakenNumberRefused() {
		CooperationActivity coop = start(CooperationActivity.class);
		click(coop, R.id.btn_my);
		tap(coop, R.id.cooperation_my_open_card);
		OpenCardActivity open = follow(coop, OpenCardActivity.class);
		openCard(open, "C0100", "13900000099", "3");
		awaitToast("建卡成功");

		// The home is still reachable behind the open-card screen, so its swipe row starts the
		// swipe screen.
		click(coop, R.id.cooperation_my_swiping_card);
		SwipingCardActivity swipe = follow(coop, SwipingCardActivity.class);
		type(swipe, R.id.lswipingcard_user_mobile, "13900000099");
		// Each swipe takes one use: the 3 just opened become 2, then 1.
		press(swipe, "刷卡");
		awaitText(swipe, R.id.lswipingcard_remain_count, "剩余次数：2");
		press(swipe, "刷卡");
		awaitText(swipe, R.id.lswipingcard_remain_count, "剩余次数：1");
		type(swipe, R.id.lswipingcard_user_mobile, "13900000098");
		press(swipe, "刷卡");
		// An unknown phone writes its message to the _l label instead of the remaining count.
		awaitText(swipe, R.id.lswipingcard_remain_count_l, "无此用户");

		// On the swipe screen the member-list button carries the id merchantevent_publish.
		click(swipe, R.id.merchantevent_publish);
		ListView vips = list(follow(swipe, VipListActivity.class), R.id.vip_list, 6);
		assertEquals("乐乐 & 小明", cell(vips, 0, R.id.viplist_baby_name));
		assertEquals("13900000099", cell(vips, 0, R.id.viplist_user_mobile));

		// Reusing card number C0100 for another phone is refused because the number is taken.
		openCard(open, "C0100", "13900000097", "3");
		awaitToast("建卡失败");
	}

	/** Members (CheckVip) lists store 21's card records with baby names and phones. */
	@Test
	public void membersListStoreCardRecords() {
		CooperationActivity coop = start(CooperationActivity.class);
		click(coop, R.id.btn_my);
		tap(coop, R.id.cooperation_my_vip_list);
		ListView vips = list(follow(coop, CheckVipActivity.class), R.id.checkvip_list, 4);
		assertEquals("小明", cell(vips, 0, R.id.viplist_baby_name));
		assertEquals("小红", cell(vips, 1, R.id.viplist_baby_name));
		assertEquals("13800000002", cell(vips, 1, R.id.viplist_user_mobile));
	}

	/** The merchant's own event screen shows its activity and links to the publish form. */
	@Test
	public void ownEventScreenLinksToPublishForm() {
		CooperationActivity coop = start(CooperationActivity.class);
		click(coop, R.id.btn_my);
		tap(coop, R.id.cooperation_my_event);
		MerchantEventActivity event = follow(coop, MerchantEventActivity.class);
		awaitText(event, R.id.merchantevent_name, "星星亲子乐园");
		click(event, R.id.merchantevent_publish);
		PublishEventActivity publish = follow(event, PublishEventActivity.class);
		assertNotNull(find(publish.getWindow().getDecorView(), TextView.class, "活动标题"));
	}

	/** A direct store logs in, opens a card with the confirm button, goes to 刷卡 at once, and the card can be swiped at store 21. */
	@Test
	public void directStoreLogsInAndOpensCard() throws Exception {
		DirectActivity direct = logIn("13800000020", DirectActivity.class);
		openCard(direct, "D0200", "13900000088", "5");
		// The swipe tab is pressed before the open-card answer arrives, and the success toast must
		// still appear after the switch.
		click(direct, R.id.btn_swiping_card);
		awaitToast("建卡成功");
		await(() -> direct.findViewById(R.id.lswipingcard_user_mobile) != null);
		type(direct, R.id.lswipingcard_user_mobile, "13900000088");
		click(direct, R.id.swipingcard_ok);
		// The card opened with 5 uses drops to 4 on the first swipe.
		awaitText(direct, R.id.lswipingcard_remain_count, "剩余次数：4");
		click(direct, R.id.merchantevent_publish);
		ListView vips = list(follow(direct, VipListActivity.class), R.id.vip_list, 5);
		assertEquals("乐乐 & 小明", cell(vips, 0, R.id.viplist_baby_name));
	}

	/** The direct swipe shows member 1's remaining count; member list and about links. */
	@Test
	public void directSwipeShowsRemainingAndLinks() {
		DirectActivity direct = start(DirectActivity.class);
		click(direct, R.id.btn_swiping_card);
		await(() -> direct.findViewById(R.id.lswipingcard_user_mobile) != null);
		type(direct, R.id.lswipingcard_user_mobile, "13800000001");
		click(direct, R.id.swipingcard_ok);
		awaitText(direct, R.id.lswipingcard_remain_count, "剩余次数：4");
		assertEquals("消费提醒已发出(", text(direct, R.id.lswipingcard_remain_count_l));
		click(direct, R.id.merchantevent_publish);
		awaitStarted(direct, VipListActivity.class);
		click(direct, R.id.merchantevent_about);
		awaitStarted(direct, AboutActivity.class);
		// About finishes the direct home just as it does the cooperation home.
		assertTrue(direct.isFinishing());
	}
}
