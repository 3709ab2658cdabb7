// Stand-in for the tab strip lvz.viewpager.extensions.PagerSlidingTabStrip: one TextView tab per
// page title of the ViewPager it is given, a tap selects that page, the indicator under the
// current page is drawn in the indicator colour, page events go on to the listener set on it.
// Attributes and the tab background come through the hand-written com.ixreria.viewpager.extensions.R.
package lvz.viewpager.extensions;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreria.viewpager.extensions.R;

public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private OnPageChangeListener delegatePageListener;

	private int currentPosition = 0;
	private float currentPositionOffset = 0f;

	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int indicatorHeight;
	private int underlineHeight;
	private int tabPadding;
	private int scrollOffset;
	private int tabBackgroundResId;
	private boolean shouldExpand;
	private boolean textAllCaps;

	private Paint rectPaint = new Paint();

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_indicatorColor, indicatorColor);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_underlineColor, underlineColor);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_indicatorHeight, dp(8));
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_underlineHeight, dp(2));
		tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabPaddingLeftRight, dp(24));
		scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_scrollOffset, dp(52));
		tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_tabBackground, R.drawable.background_tab);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_shouldExpand, false);
		textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_textAllCaps, true);
		a.recycle();
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(new PageListener());
		tabsContainer.removeAllViews();
		// A ViewPager without an adapter fails here with a NullPointerException, unlike the
		// library, which throws IllegalStateException.
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			// Every tab is a text tab in this stub, whereas the library makes icon tabs when the
			// adapter is an IconTabProvider.
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setAllCaps(textAllCaps);
			tab.setTextColor(0xFF666666);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setBackgroundResource(tabBackgroundResId);
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		invalidate();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	private void scrollToChild(int position) {
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			scrollTo(Math.max(0, tab.getLeft() - scrollOffset), 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View current = tabsContainer.getChildAt(currentPosition);
		if (current == null) {
			return;
		}
		int height = getHeight();
		rectPaint.setColor(underlineColor);
		// Only the underline and the indicator are drawn here; the library also draws divider
		// lines between the tabs.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// 滑动过程中指示条在当前页和下一页之间移动
		float left = current.getLeft();
		float right = current.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		if (currentPositionOffset > 0f && next != null) {
			left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);
	}

	private class PageListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The strip does not scroll while paging, unlike the library, which scrolls it along
			// with the current tab; here it only scrolls once the pager is idle.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem());
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			currentPositionOffset = 0f;
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}
}
