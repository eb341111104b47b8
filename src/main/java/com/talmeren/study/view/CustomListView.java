/*
 * A ListView that adds pull-to-refresh through a header row and load-more through an optional
 * footer row. The header is always the first row and is hidden by a negative top padding equal to
 * its measured height. onTouchEvent moves its state DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH,
 * REFRESHING according to the finger's travel, and the caller ends a refresh with
 * onRefreshComplete. Load-more starts on a footer click or when onScroll reaches the last row, and
 * the caller ends it with onLoadMoreComplete, setCanLoadMore or removeMoreView. Refresh and
 * load-more block each other through mHeadState and mLoadingMore.
 */
package com.talmeren.study.view;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmeren.study.R;

/**
 * CustomListView：下拉刷新、上拉加载更多的ListView。
 * 头部(update_head)一直作为第一行存在，所以列表行的position比数据下标大1；
 * 加载更多的底部(list_footer_more)由addMoreView/removeMoreView加上或去掉。
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新回调 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 加载更多回调 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	// 头部状态
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与头部拉开距离的比例
	private static final int RATIO = 3;

	private View mHeadView;
	private ImageView mArrowImageView;
	private ProgressBar mHeadProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private int mHeadHeight;
	private int mHeadState = DONE;
	/**
	 * True while a drag that started with the first row visible is being tracked from mStartY.
	 */
	private boolean mRecording;
	/**
	 * Set when the finger moves back from release to pull, so that the arrow turns back once.
	 */
	private boolean mBack;
	private int mStartY;
	private RotateAnimation mAnimation;
	private RotateAnimation mReverseAnimation;

	private View mFootView;
	private ProgressBar mFootProgressBar;
	private TextView mFootTextView;
	/**
	 * Mirrors whether the footer is currently in the list; startLoadMore does nothing without it.
	 */
	private boolean mFootAdded;
	private boolean mCanLoadMore = true;
	private boolean mLoadingMore;

	/**
	 * Posted from onScroll after any earlier copy is removed, so several scroll callbacks before
	 * it runs cause only one startLoadMore.
	 */
	private final Runnable mLoadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			startLoadMore();
		}
	};

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeadView = inflater.inflate(R.layout.update_head, this, false);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured unbounded before any layout so that mHeadHeight is known; the negative padding
		// then lifts the whole header above the list's top.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		mHeadView.invalidate();
		// 头部不可点击，不会回调OnItemClickListener
		addHeaderView(mHeadView, null, false);

		// Inflated here but only put into the list by addMoreView.
		mFootView = inflater.inflate(R.layout.list_footer_more, this, false);
		mFootProgressBar = (ProgressBar) mFootView.findViewById(R.id.pull_to_refresh_progress);
		mFootTextView = (TextView) mFootView.findViewById(R.id.load_more);
		// 点击底部加载更多
		mFootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});

		mAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setDuration(250);
		mAnimation.setFillAfter(true);
		mReverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mReverseAnimation.setDuration(200);
		mReverseAnimation.setFillAfter(true);

		setOnScrollListener(this);
		// Sets the header's initial texts and visibility for DONE.
		changeHeadViewByState();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	/**
	 * 设置是否还能加载更多
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		// Turning load-more off also ends a running load, so the footer shows the finished text.
		if (!canLoadMore) {
			mLoadingMore = false;
		}
		changeFootViewByState();
	}

	/**
	 * 加上加载更多的底部，并重新允许加载更多
	 */
	public void addMoreView() {
		if (!mFootAdded) {
			// 底部不作为列表项，点击由它自己的监听处理
			addFooterView(mFootView, null, false);
			mFootAdded = true;
		}
		mCanLoadMore = true;
		mLoadingMore = false;
		changeFootViewByState();
	}

	/**
	 * 去掉加载更多的底部
	 */
	public void removeMoreView() {
		if (mFootAdded) {
			removeFooterView(mFootView);
			mFootAdded = false;
		}
		// Clears the loading flag even when there was no footer to remove.
		mLoadingMore = false;
	}

	/**
	 * 下拉刷新完成
	 */
	public void onRefreshComplete() {
		// Hides the header again and stamps the update time; the caller must call this when the
		// work started by onRefresh ends, or the header stays in REFRESHING.
		mHeadState = DONE;
		mLastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeadViewByState();
	}

	/**
	 * 加载更多完成
	 */
	public void onLoadMoreComplete() {
		mLoadingMore = false;
		changeFootViewByState();
	}

	private void startLoadMore() {
		// Returns early without a listener or footer, when everything is loaded, while a load
		// runs, or during a refresh; so each batch calls the listener once until
		// onLoadMoreComplete.
		if (mLoadMoreListener == null || !mFootAdded || !mCanLoadMore || mLoadingMore
				|| mHeadState == REFRESHING) {
			return;
		}
		mLoadingMore = true;
		changeFootViewByState();
		mLoadMoreListener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * With 1 header, 1 footer and 10 data rows, totalItemCount is 12 and loading fires once first
	 * + visible reaches 12; with no data rows the total is 2 and nothing loads.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滚动到最后一行(底部)时加载更多，只有头尾没有数据行时不加载
		if (mFootAdded && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// 在布局过程中也会回调这里，放到下一轮消息中再加载
			removeCallbacks(mLoadMoreRunnable);
			post(mLoadMoreRunnable);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pull handling runs only when a refresh listener is set, and every event still goes on to
		// ListView for normal scrolling.
		if (mRefreshListener != null) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0 && !mRecording) {
					mRecording = true;
					mStartY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began mid-list starts being tracked once the list reaches its top,
				// measuring from that point.
				if (!mRecording && getFirstVisiblePosition() == 0) {
					mRecording = true;
					mStartY = y;
				}
				// The header does not move while a refresh or a load-more is running.
				if (mHeadState != REFRESHING && mRecording && !mLoadingMore) {
					// pull is in header pixels: 240 px of finger travel divided by RATIO 3 gives
					// 80, so a 60 px header needs 180 px of travel to reach RELEASE_TO_REFRESH.
					int pull = (y - mStartY) / RATIO;
					if (mHeadState == RELEASE_TO_REFRESH) {
						// setSelection(0) keeps the header row pinned at the top while it is
						// pulled.
						setSelection(0);
						// Moving back below the header height returns to PULL_TO_REFRESH with
						// mBack set so the arrow turns back; reaching zero or going above the
						// start cancels.
						if (pull < mHeadHeight && pull > 0) {
							mHeadState = PULL_TO_REFRESH;
							mBack = true;
							changeHeadViewByState();
						} else if (pull <= 0) {
							mHeadState = DONE;
							changeHeadViewByState();
						}
					} else if (mHeadState == PULL_TO_REFRESH) {
						setSelection(0);
						if (pull >= mHeadHeight) {
							mHeadState = RELEASE_TO_REFRESH;
							changeHeadViewByState();
						} else if (pull <= 0) {
							mHeadState = DONE;
							changeHeadViewByState();
						}
					} else if (mHeadState == DONE && pull > 0) {
						mHeadState = PULL_TO_REFRESH;
						changeHeadViewByState();
					}
					if (mHeadState == PULL_TO_REFRESH || mHeadState == RELEASE_TO_REFRESH) {
						// The top padding grows from -mHeadHeight: pull 20 on a 60 px header gives
						// -40, so 20 px show; pull 80 gives +20, stretched past its full height.
						mHeadView.setPadding(0, pull - mHeadHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing before the threshold snaps the header back; releasing past it starts a
				// refresh and calls the listener once.
				if (mHeadState == PULL_TO_REFRESH) {
					mHeadState = DONE;
					changeHeadViewByState();
				} else if (mHeadState == RELEASE_TO_REFRESH) {
					mHeadState = REFRESHING;
					changeHeadViewByState();
					mRefreshListener.onRefresh();
				}
				// Tracking ends with every gesture, so the next drag measures from a new start.
				mRecording = false;
				mBack = false;
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeadViewByState() {
		switch (mHeadState) {
		case RELEASE_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mHeadProgressBar.setVisibility(View.GONE);
			mArrowImageView.clearAnimation();
			// The arrow flips 180 degrees when releasing now would refresh.
			mArrowImageView.startAnimation(mAnimation);
			mTipsTextView.setText("松开可以刷新");
			break;
		case PULL_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mHeadProgressBar.setVisibility(View.GONE);
			mArrowImageView.clearAnimation();
			// The reverse rotation plays only when coming back from RELEASE_TO_REFRESH; entering
			// from DONE shows the arrow unrotated.
			if (mBack) {
				mBack = false;
				mArrowImageView.startAnimation(mReverseAnimation);
			}
			mTipsTextView.setText("下拉可以刷新");
			break;
		case REFRESHING:
			// The header is fully shown while refreshing.
			mHeadView.setPadding(0, 0, 0, 0);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.GONE);
			mHeadProgressBar.setVisibility(View.VISIBLE);
			mTipsTextView.setText("正在刷新...");
			break;
		case DONE:
		default:
			// The negative padding hides the header again.
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.VISIBLE);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText("下拉可以刷新");
			break;
		}
	}

	private void changeFootViewByState() {
		if (mLoadingMore) {
			mFootProgressBar.setVisibility(View.VISIBLE);
			mFootTextView.setText("正在加载...");
		} else {
			mFootProgressBar.setVisibility(View.GONE);
			// When idle, the footer text tells whether more can still be loaded.
			mFootTextView.setText(mCanLoadMore ? "加载更多" : "已全部加载");
		}
	}
}
