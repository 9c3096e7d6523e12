/*
 * ListView with a pull-to-refresh header and a tap-to-load footer. The header's height follows the
 * finger while the list is at the top. Releasing beyond the content height calls onRefresh and
 * parks the header at that height until stopRefresh. The footer, when enabled, calls onLoadMore on
 * tap until stopLoadMore. The header states drive the arrow, spinner and hint text.
 */
package com.brilatia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatia.R;

/**
 * 带下拉刷新和加载更多的ListView。
 * 构造时加入头部和底部，所以适配器中的位置比数据下标多1（调用方用 position - 1）。
 * 从列表顶部下拉超过头部高度后松开 -> onRefresh；点击底部 -> onLoadMore。
 */
public class XListView extends ListView {

	/** 刷新和加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Header states: NORMAL means not pulled far enough, READY means releasing will refresh,
	 * REFRESHING means waiting for stopRefresh.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no touch tracked; a MOVE without a prior DOWN re-anchors here, so its first delta
	 * is 0.
	 */
	private float mLastY = -1;

	// 头部：外层LinearLayout包着高度可变的容器
	private LinearLayout mHeaderView;
	/**
	 * Its layout-params height is the visible header height, changed directly by setHeaderHeight.
	 */
	private View mHeaderContainer;
	/**
	 * Its layout-params height is the threshold for READY and the parked height while refreshing.
	 */
	private View mHeaderViewContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Compared in setHeaderState so repeated moves in one state do not rebind the views.
	 */
	private int mHeaderState = STATE_NORMAL;
	/**
	 * True from release to stopRefresh; while set, moves do not change the header state and a
	 * second release does not refresh again.
	 */
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHint;
	/**
	 * Whether the footer is shown and taps on it load more.
	 */
	private boolean mEnablePullLoad = false;
	/**
	 * Set on load-more start and cleared by stopLoadMore; it does not block a second tap.
	 */
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部，初始高度为0
		mHeaderView = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		// Height 0 keeps the header invisible until the user pulls.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderViewContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderContainer
				.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer
				.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// Added as not selectable, so it is always position 0 and shifts data rows by one.
		addHeaderView(mHeaderView, null, false);

		// 底部，默认隐藏，setPullLoadEnable(true)后显示
		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView
				.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer row stays in the list but its content is hidden until load-more is enabled.
		mFooterContent.setVisibility(View.GONE);
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** 显示或隐藏底部的“查看更多” */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Enabling resets any pending load state and shows the idle hint.
		if (enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterLoading(false);
			OnClickListener loadMore = new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			};
			// 底部整行和其内容都可点
			mFooterView.setOnClickListener(loadMore);
			mFooterContent.setOnClickListener(loadMore);
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
			mFooterContent.setOnClickListener(null);
			// setOnClickListener makes a view clickable, and clearing the listener does not undo
			// that, so clickability is reset explicitly.
			mFooterView.setClickable(false);
			mFooterContent.setClickable(false);
		}
	}

	/** 结束刷新，收起头部 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		// Resets the arrow and hint and collapses the header, even if no refresh was running.
		setHeaderState(STATE_NORMAL);
		setHeaderHeight(0);
	}

	/** 结束加载更多，底部恢复 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
		}
		setFooterLoading(false);
	}

	/** 头部显示上次刷新时间 */
	public void setRefreshTime(String time, long millis) {
		mHeaderTime.setText(time);
	}

	/** 头部/底部所在的位置不交给 OnItemClickListener（调用方按 position - 1 取数据） */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Header taps are dropped; with one header, position 0 never reaches the item listener.
		if (position < getHeaderViewsCount()) {
			return false;
		}
		// With 10 data rows the count is 12 and the footer is position 11, which passes 11 >= 12 -
		// 1 and goes to load-more when enabled.
		if (position >= getCount() - getFooterViewsCount()) {
			if (mEnablePullLoad) {
				startLoadMore();
				return true;
			}
			return false;
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Acts only with row 0 visible and either a downward move or a header already open, so
			// scrolling up first shrinks the header before the list scrolls.
			if (getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉开头部
				setHeaderHeight((int) (getHeaderHeight() + deltaY));
				// For example, with a content height of 60, pulling to 90 shows READY and easing
				// back to 50 shows NORMAL.
				if (!mPullRefreshing) {
					setHeaderState(getHeaderHeight() > getHeaderContentHeight()
							? STATE_READY : STATE_NORMAL);
				}
				// Pins the list to its top while the header is being stretched.
				setSelection(0);
			}
			break;
		default:
			// ACTION_UP / ACTION_CANCEL
			mLastY = -1;
			// ACTION_UP and ACTION_CANCEL both end the pull the same way.
			if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
				// Refresh fires only once per cycle and only if a listener exists; pulling to 90
				// over a 60 threshold triggers it.
				if (!mPullRefreshing && mListViewListener != null
						&& getHeaderHeight() > getHeaderContentHeight()) {
					mPullRefreshing = true;
					setHeaderState(STATE_REFRESHING);
					mListViewListener.onRefresh();
				}
				// 刷新中停在头部高度，否则收起
				setHeaderHeight(mPullRefreshing ? getHeaderContentHeight() : 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		mPullLoading = true;
		setFooterLoading(true);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setFooterLoading(boolean loading) {
		mFooterProgressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	/**
	 * Reads the declared layout height, not the measured one, so it depends on the header layout
	 * giving a fixed height.
	 */
	private int getHeaderContentHeight() {
		return mHeaderViewContent.getLayoutParams().height;
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Clamps at 0 so an upward drag cannot make the height negative.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		// Moves in one state call this repeatedly; returning early avoids resetting the same
		// views.
		if (state == mHeaderState) {
			return;
		}
		mHeaderState = state;
		mHeaderArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		// The arrow flips 180 degrees in READY to show that releasing will refresh.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		switch (state) {
		case STATE_READY:
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			break;
		}
	}
}
