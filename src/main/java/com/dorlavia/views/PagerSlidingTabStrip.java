package com.dorlavia.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import unnamed.SavedStateCreator;
import unnamed.TabStripMarker;
import unnamed.TabStripPageListener;

/**
 * Horizontal strip of text tabs, one per page title of a ViewPager. The tab of the selected page is
 * shown activated, an indicator line under the current tab follows the swipe, and a tap on a tab
 * selects its page (see {@link #isChangeFromTap()}).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements View.OnClickListener {

    private static final int TEXT_COLOR = 0x99FFFFFF;
    private static final int TEXT_COLOR_ACTIVATED = Color.WHITE;
    private static final int INDICATOR_COLOR = Color.WHITE;
    private static final int UNDERLINE_COLOR = 0x33FFFFFF;

    public LinearLayout tabsContainer;
    public ViewPager pager;
    public ViewPager.OnPageChangeListener delegatePageListener;
    public int currentPosition;
    public float currentPositionOffset;
    /** Whether the selected page's tab is shown activated. */
    public boolean tabSwitch = true;
    /** Set by a tap until the page selection it causes is reported. */
    public boolean justChangedTab;
    /** Whether the last page selection came from a tap on a tab. */
    public boolean changeFromTap;

    private final TabStripPageListener mPageListener = new TabStripPageListener(this, null);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ColorStateList mTextColors = new ColorStateList(
            new int[][] { new int[] { android.R.attr.state_activated }, new int[0] },
            new int[] { TEXT_COLOR_ACTIVATED, TEXT_COLOR });
    private int mIndicatorHeight;
    private int mUnderlineHeight;
    private int mTabPadding;
    private boolean mScrollPending;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);

        mIndicatorHeight = dp(3);
        mUnderlineHeight = dp(1);
        mTabPadding = dp(16);
        setMinimumHeight(dp(48));

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one tab per page of the pager's adapter and starts following the pager. The pager's
     * own page change listener is replaced: set it here with {@link #setOnPageChangeListener}.
     */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.setOnPageChangeListener(mPageListener);
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        buildTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public boolean isChangeFromTap() {
        return changeFromTap;
    }

    /**
     * Rereads the page titles into the tabs, rebuilding them if the page count changed.
     */
    public void refreshTextTabs() {
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        if (adapter.getCount() != tabsContainer.getChildCount()) {
            buildTabs();
            return;
        }
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setText(titleOf(adapter, i));
        }
    }

    private void buildTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titleOf(adapter, i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setAllCaps(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(mTextColors);
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            tab.setFocusable(true);
            tab.setOnClickListener(this);
            // The weight only shares out the room left when all tabs fit (fillViewport).
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        if (currentPosition >= count) {
            currentPosition = Math.max(0, count - 1);
        }
        updateActivateTab(currentPosition);
        mScrollPending = true;
        requestLayout();
    }

    private static CharSequence titleOf(PagerAdapter adapter, int position) {
        CharSequence title = adapter.getPageTitle(position);
        return title == null ? "" : title;
    }

    /**
     * A tap selects the tab's page; the selection it causes is then reported as coming from a tap.
     */
    @Override
    public void onClick(View v) {
        int position = tabsContainer.indexOfChild(v);
        if (position < 0 || pager == null) {
            return;
        }
        changeFromTap = true;
        justChangedTab = position != pager.getCurrentItem();
        pager.setCurrentItem(position);
    }

    /**
     * Shows the tab at the position activated and every other tab not.
     */
    public void updateActivateTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setActivated(i == position);
        }
    }

    /**
     * Scrolls so that the tab at the position, moved right by the offset in pixels, is centred as
     * far as the strip allows.
     */
    public void scrollToChild(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        int x = tab.getLeft() + tab.getWidth() / 2 + offset - getWidth() / 2;
        scrollTo(Math.max(0, x), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mScrollPending && tabsContainer.getChildCount() > 0) {
            mScrollPending = false;
            scrollToChild(currentPosition, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int bottom = getHeight();
        mPaint.setColor(UNDERLINE_COLOR);
        canvas.drawRect(0, bottom - mUnderlineHeight, tabsContainer.getWidth(), bottom, mPaint);

        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        // While swiping, the indicator slides and stretches toward the next tab.
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (currentPositionOffset > 0f && next != null) {
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        mPaint.setColor(INDICATOR_COLOR);
        canvas.drawRect(left, bottom - mIndicatorHeight, right, bottom, mPaint);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.currentPosition = currentPosition;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPosition = savedState.currentPosition;
        updateActivateTab(currentPosition);
        mScrollPending = true;
        requestLayout();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Saved position of the current tab.
     */
    public static class SavedState extends BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

        int currentPosition;

        SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in, TabStripMarker marker) {
            super(in);
            currentPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPosition);
        }
    }
}
