/*
 * Vertical LinearLayout that adds pull-to-refresh around one AdapterView or ScrollView child. A
 * header is placed above with a negative top margin equal to its height, hiding it, and a footer
 * is appended after inflation. onInterceptTouchEvent takes over a drag when canPull() finds the
 * content at its top or bottom, and records pullDirection. onTouchEvent then moves the header
 * margin by 0.3 of each move. On release it starts a refresh, snaps the header back, or for
 * pull-up hands a stepwise scroll back to ScrollHandler. The owner calls resetHeader() once
 * refreshing is done.
 */
package com.brivenor.brother.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivenor.brother.R;

public class LqcRefreshView extends LinearLayout {
	// 正在刷新
	private static final int REFRESHING = 4;
	// 松开
	private static final int RELEASE_TO_REFRESH = 3;
	// 上拉或者下拉
	static final int PULL_DOWN_TO_REFRESH = 2;
	// 表示是下拉还是上拉，1：下拉，0：上拉
	private int pullDirection;
	/**
	 * Holds PULL_DOWN_TO_REFRESH, RELEASE_TO_REFRESH or REFRESHING; it starts at 0, matching none
	 * of them, until the first header update or reset.
	 */
	private int headerState;
	/**
	 * Package-visible so ScrollHandler can set it back to PULL_DOWN_TO_REFRESH after the scroll
	 * back. While it is REFRESHING, canPull() refuses every pull.
	 */
	int footerState;
	/**
	 * Raw screen y of the down event; during a drag onTouchEvent advances it on each move, so
	 * moves are handled as per-event deltas.
	 */
	private int touchStartY;
	// 顶部的布局
	View headerView;
	// 底部的布局
	private View footerView;

	private ImageView arrowImage;
	private TextView statusText;
	private ProgressBar progressBar;

	/**
	 * Both flips run 250 ms and keep their end state (fillAfter), so the arrow stays pointing the
	 * new way.
	 */
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;

	/**
	 * Measured header height. The header's top margin runs from -headerHeight (hidden) to 0 or
	 * more (fully shown), and pull-up drives it below -headerHeight. It is package-visible for
	 * ScrollHandler.
	 */
	int headerHeight;
	private int footerHeight;

	private ScrollView scrollView;
	private AdapterView<?> adapterView;
	private LayoutInflater inflater;

	private OnRefreshListener refreshListener;

    public LqcRefreshView(Context context) {
        super(context);
        initView(context);
    }
    public LqcRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    /**
     * 初始化需要的东西
     */
    private void initView(Context context) {
    	// The header is built here, while the footer and the content lookup wait for
    	// onFinishInflate, when the XML children exist.
    	setOrientation(VERTICAL);
		flipUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(250);
		flipDownAnimation.setFillAfter(true);
		inflater = LayoutInflater.from(getContext());

		initHeader();
    }

    /**
     * 测量 view
     */
    private void measureView(View view) {
    	// Measures a view that has not been laid out yet, with missing params defaulting to
    	// match-parent by wrap-content. A positive fixed height is used exactly and anything else
    	// is unbounded, so getMeasuredHeight() gives the natural content height.
    	ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) params =  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int height;
		if (params.height > 0) {
			height = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else {			
			height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, height);
	}
    
    /**
     * 是否可以下拉动，
     * 在下拉或上拉小于0情况下：
     * 		1. 下拉时，listview显示第一项并且headerview完全不显示；
     * 		2. 上拉时，listview最后一项也完全显示了或则sv滚上去了；  
     *  
     */
    private boolean canPull(int pullRange) {
    	// 顶部 或者底部刷新不可拉动
    	if (headerState == REFRESHING || footerState == REFRESHING) return false;
    	
    	// For a list, pulling down needs item 0 visible with its top at 0 or within 8 px of the
    	// list's top padding. Pulling up needs the last adapter item visible with its bottom
    	// inside this view. A true result also records pullDirection.
    	if (adapterView != null) { 
    		if (pullRange > 0) {
    			// 下拉
    			View child =  adapterView.getChildAt(0);
    			// An empty list cannot be pulled in either direction.
    			if (child == null) return false;	//没有子项时不可拉动
    			
    			// 中1
    			if (adapterView.getFirstVisiblePosition() == 0
						&& child != null
						&& child.getTop() == 0) {
    				pullDirection = 1;
					return true;
				}
    			
    			// 中2
    			int top = child.getTop(); // listview 与父布局的top值
    			int padding = adapterView.getPaddingTop();	//listview顶部的padding值	
    			// With padding 10, a child top of 15 gives |5| ≤ 8, so the pull is accepted.
    			if (adapterView.getFirstVisiblePosition() == 0 && Math.abs(top - padding) <= 8) {
    				pullDirection = 1;
					return true;
    			}
    		} else if (pullRange < 0) {
    			// 上拉
    			View lastChild = adapterView.getChildAt(adapterView.getChildCount()-1);
    			
    			if (lastChild == null) return false;
    			
    			if (lastChild.getBottom() <= getHeight() && adapterView
						.getLastVisiblePosition() == adapterView.getCount() - 1) {
					pullDirection = 0;
					return true;
				}
    		}
    	} 
    	// If the list checks fail, a ScrollView, when present, is also checked. It can be pulled
    	// down at scroll 0, and pulled up when its content height fits within this view's height
    	// plus the scroll offset, that is, when it is scrolled to the bottom.
    	if (scrollView != null) {
    		View childView = scrollView.getChildAt(0);
    		if (pullRange > 0 && scrollView.getScrollY() == 0) {
    			pullDirection = 1;
				return true;
			} else if (pullRange < 0 && childView.getMeasuredHeight() <= getHeight() + scrollView.getScrollY()) {
				pullDirection = 0;
				return true;
			}
    	}
    	// A zero range, or content away from both ends, is not a pull.
    	return false;
    }
    
    /**
     * 初始化头部
     */
    private void initHeader() {
    	headerView = inflater.inflate(R.layout.lqc_refresh_header, this, false);
		arrowImage = (ImageView) headerView.findViewById(R.id.lqc_refresh_image);
		statusText = (TextView) headerView.findViewById(R.id.lqc_refresh_text);
		progressBar = (ProgressBar) headerView.findViewById(R.id.lqc_refresh_progress);
		
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// A negative top margin equal to the header's height keeps the header just above the
		// visible area.
		lp.topMargin = -headerHeight;
		// Added from the constructor, before the XML children are attached, so the header becomes
		// child 0.
		addView(headerView, lp);
    }
    
    /**
     * 更新头部的状态
     * @param pullRange
     */
    private void updateHeader(int pullRange) {
    	// At margin ≥ 0 the header enters RELEASE_TO_REFRESH once and flips the arrow up. Between
    	// -headerHeight and 0 it is PULL_DOWN_TO_REFRESH, and margins at or below -headerHeight
    	// change nothing. With headerHeight 60, a margin of -20 shows the pull label and a margin
    	// of 3 shows the release label.
    	int topMargin = moveHeaderBy(pullRange);
		if (topMargin >= 0 && headerState != RELEASE_TO_REFRESH) {
			statusText.setText(R.string.lqc_refresh_release_label);
			arrowImage.clearAnimation();
			arrowImage.startAnimation(flipUpAnimation);
			headerState = RELEASE_TO_REFRESH;
		} else if (topMargin < 0 && topMargin > -headerHeight) {
			// Only a way back from the release state flips the arrow down again.
			if (headerState == RELEASE_TO_REFRESH) {
				arrowImage.clearAnimation();
				arrowImage.startAnimation(flipDownAnimation);
			}
			statusText.setText(R.string.lqc_refresh_pull_label);
			headerState = PULL_DOWN_TO_REFRESH;
		}
    }
    
    /**
     * 初始化底部
     */
    private void initFooter() {
    	footerView = inflater.inflate(R.layout.lqc_refresh_footer, this, false);
    	measureView(footerView);
    	footerHeight = footerView.getMeasuredHeight();
    	LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight);
    	// Appended after the XML children, so it is the last child and sits below the content.
    	addView(footerView, params);
    }

    /**
     * 更新底部的状态
     * @param pullRange 拖动的距离
     */
    private void updateFooter(int pullRange) {
    	// Pull-up moves the header margin below -headerHeight. Once the extra reaches the footer
    	// height, the footer counts as release-ready; for example, with header 60 and footer 50, a
    	// margin of -115 gives RELEASE_TO_REFRESH.
    	int topMargin = moveHeaderBy(pullRange);
    	if (Math.abs(topMargin) >= headerHeight + footerHeight && footerState != RELEASE_TO_REFRESH) {
   			// 底部拖动距离大于整个底部的高度，可刷新
    		footerState = RELEASE_TO_REFRESH;
		} else if (Math.abs(topMargin) < headerHeight + footerHeight) {
			footerState = PULL_DOWN_TO_REFRESH;
		}
    }
    
    
    /**
     * 移动顶部
     */
    private int moveHeaderBy(int range) {
    	// Adds 0.3 of the drag to the header's top margin and returns the resulting margin. A
    	// downward move during pull-up while the margin is within one header height of 0 leaves it
    	// unchanged. So does an upward move during pull-down once the header is at or past hidden.
    	// For example, a margin of -60 with a drag of +10 gives -57.
    	LinearLayout.LayoutParams layoutParams =
				(LinearLayout.LayoutParams) headerView.getLayoutParams();
		//1. 计算 布局移动距离
    	float paddingRange;
    	int returnPadding;
    	if (range > 0 && pullDirection == 0 && Math.abs(layoutParams.topMargin) <= headerHeight) {
			paddingRange = layoutParams.topMargin + range * 0.3f;
    		returnPadding = layoutParams.topMargin;
    	} else if (range < 0 && pullDirection == 1 && Math.abs(layoutParams.topMargin) >= headerHeight) {
    		paddingRange = layoutParams.topMargin + range * 0.3f;
    		returnPadding = layoutParams.topMargin;
    	} else {
    		paddingRange = layoutParams.topMargin + range * 0.3f;// 下拉变为1:3的移动
    		// The cast truncates toward zero, so -60 + 0.3 becomes -59 and even one-pixel drags
    		// move the header.
    		layoutParams.topMargin = (int) paddingRange;
    		headerView.setLayoutParams(layoutParams);
    		invalidate();
    		returnPadding = layoutParams.topMargin;
    	}
    	// 按比例移动// 3. 返回 距离
    	return returnPadding;
    }
    
    /**
     * 初始化子view
     */
    private void initChildViews() {
    	int childCount = getChildCount();
		// Three children are needed: the header, the content and the footer. The loop skips the
		// last child, the footer, and if several children qualify, the last match wins.
		if (childCount < 3) {
			throw new IllegalArgumentException("This layout must !");
		}
		
		for (int i = 0; i < childCount - 1; i++) {
			View childView = getChildAt(i);
			if (childView instanceof AdapterView<?>) {
				adapterView = (AdapterView<?>) childView;
			}
			if (childView instanceof ScrollView) {
				scrollView = (ScrollView) childView;
			}
		}
		if (adapterView == null && scrollView == null) {
			throw new IllegalArgumentException("must contain a AdapterView or ScrollView in this layout!");
		}
    }
    
    /**
     * Drives the pull-up scroll back. It is package-visible so ScrollRunnable can send it
     * messages, and it is bound to the thread that builds this view.
     */
    @SuppressLint("HandlerLeak")
	Handler scrollHandler = new ScrollHandler(this);
    
    /**
     * 开始刷新
     */
    private void startRefresh() {
    	// REFRESHING makes canPull() refuse pulls until resetHeader() changes the state.
    	headerState = REFRESHING;
    	setHeaderTopMargin(0);
    	
    	arrowImage.setVisibility(View.GONE);
    	arrowImage.clearAnimation();
    	// The arrow drawable is dropped here; resetHeader() restores lqc_arrow_down.
    	arrowImage.setImageDrawable(null);
    	progressBar.setVisibility(View.VISIBLE);
    	
    	statusText.setText(R.string.lqc_refresh_refreshing_label);
    	// The listener is called synchronously on the touch thread, and only header refreshes
    	// reach it.
    	if (refreshListener != null) {
    		refreshListener.onRefresh();
    	}
    }
   
    /**
     * 设置头部到指定的位置
     */
    private void setHeaderTopMargin(int topMargin) {
    	LinearLayout.LayoutParams layoutParams =
				(LinearLayout.LayoutParams) headerView.getLayoutParams();
		layoutParams.topMargin = topMargin;
		headerView.setLayoutParams(layoutParams);
		invalidate();
    }
    
    /**
     * 重置头部到原有的状态
     */
    public void resetHeader() {
    	// Call this after a refresh completes. It hides the header, restores the arrow and label,
    	// hides the progress bar and re-enables pulling.
    	setHeaderTopMargin(-headerHeight);
    	arrowImage.setVisibility(View.VISIBLE);
    	arrowImage.setImageResource(R.drawable.lqc_arrow_down);
    	statusText.setText(R.string.lqc_refresh_pull_label);
    	progressBar.setVisibility(View.GONE);
    	headerState = PULL_DOWN_TO_REFRESH;
    }
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	// The footer must be added before the child scan, because initChildViews() treats the last
    	// child as the footer.
    	initFooter();
    	initChildViews();
    }
    
    /*
     * 拦截touch事件
     */
    @Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Raw screen y is used because it does not shift as the header margin moves this view's
		// content.
		int eventY = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartY = eventY;
			break;

		case MotionEvent.ACTION_MOVE:
			int pullRange = eventY - touchStartY;
			
			// Here the range is measured from the down point. Returning true takes the gesture
			// from the child, so later moves arrive in onTouchEvent.
			if (canPull(pullRange)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return false;
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
	    	int eventY = (int) event.getRawY();
	    	switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;

			case MotionEvent.ACTION_MOVE:
				// headerView 滑动距离 等于  导致滑动事件迁移的 TouchEvent 滑动距离
				int pullRange = eventY - touchStartY;
				// pullDirection keeps the value from the last successful canPull(); before any
				// pull it is 0, the pull-up path.
				if (pullDirection == 1) {
					updateHeader(pullRange);
				} else if (pullDirection == 0) {
					updateFooter(pullRange);
				}
				// Advancing the start point makes the next move's range a delta from this event
				// only.
				touchStartY = eventY;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				LinearLayout.LayoutParams layoutParams =
						(LinearLayout.LayoutParams) headerView.getLayoutParams();
				int topMargin = layoutParams.topMargin;
				
				// 开始刷新下拉
				if (pullDirection == 1) {
					// If the header is fully shown on release, a refresh starts; otherwise the
					// header snaps hidden at once.
					if (topMargin >= 0) {
						startRefresh();
					} else {
						// 未达到刷新高度
						setHeaderTopMargin(-headerHeight);
					}
				} else if (pullDirection == 0) {
					// Releasing a pull-up always marks the footer REFRESHING and starts the
					// stepwise scroll back; onRefresh() is not called on this path.
					footerState = REFRESHING;
					Message message = new Message();  
					scrollHandler.sendMessage(message);
				}
				break;
			}
    	return super.onTouchEvent(event);
    }
    
    /**
     * 刷新监听者
     * @param listener OnRefreshListener
     */
	public void setOnRefreshListener(OnRefreshListener listener) {
		// Holds one listener, replaced on each call; null is allowed because startRefresh() checks
		// for it.
		this.refreshListener = listener;
	}
}
