/*
 * Shows a full-screen category picker. It uses a shared blurred bitmap as its background, fills a
 * CategoryView with the filters for the category type passed in the intent, and listens for a
 * choice. When the user picks a filter other than the one currently selected, it marks both that
 * filter and its home item type as needing a refresh in FilterUtils, then closes. Finishing also
 * clears the shared blurred bitmap.
 */
package com.dorlavia.streamnation.activities;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dorlavia.data.utils.CategoryUtils;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.view.CategoryView;
import com.dorlavia.utils.Blur;

public class CategoriesActivity extends AppCompatActivity implements
        View.OnClickListener, CategoryView.CategoryChooserListener {

    private TextView mTitleView;

    private CategoryView mCategoryView;
    private Toolbar mToolbar;

    private String mCategoryType;
    private Filter mSelectedFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.anim_zoom_out);
        setContentView(R.layout.activity_categories);

        // The blurred bitmap is a static set elsewhere; when it is absent, the layout keeps its
        // own background.
        if (Blur.sBlurredBitmap != null) {
            findViewById(R.id.categories_root).setBackground(
                    new BitmapDrawable(getApplicationContext().getResources(), Blur.sBlurredBitmap));
        }

        mCategoryView = ((CategoryView) findViewById(R.id.container_categories_menu));

        // This may be null if the launcher omitted the extra; it is passed unchanged to
        // CategoryUtils.
        mCategoryType = getIntent().getStringExtra("category_type");

        mCategoryView.setCategories(mCategoryType,
                CategoryUtils.sharedInstance().getFilter(mCategoryType));

        mSelectedFilter = CategoryUtils.sharedInstance().getSelectedFilter(mCategoryType);

        mCategoryView.setCategoryChooserListener(this);


        // This must run in onCreate because onPostCreate writes to mTitleView, which is only
        // assigned here.
        handleCustomTitle();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        mTitleView.setText(R.string.main_categories);

        if (mCategoryView != null) {
            mCategoryView.setBackgroundResource(R.drawable.background_drawer);
        }
    }

    protected void handleCustomTitle() {
        mToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        mTitleView = (TextView) mToolbar.findViewById(R.id.view_gridtitle_text);
        mToolbar.findViewById(R.id.categories_btn_close).setOnClickListener(this);
        mToolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(mToolbar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.categories_btn_close:
                finish();
                break;
        }
    }

    @Override
    public void onCategoryChoosedListener(Filter filter) {
        // This is a reference comparison: choosing the filter that is already selected leaves the
        // refresh flags untouched, and the screen simply closes.
        if (filter != mSelectedFilter) {
            FilterUtils.sharedInstance().setNeedRefresh(
                    FilterUtils.sharedInstance().getHomeItemTypeForCategory(filter), true);
            FilterUtils.sharedInstance().setNeedRefresh(filter, true);
        }

        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_zoom_in, R.anim.anim_zoom_out);
        // The bitmap is cleared whenever this activity finishes, so a later opening does not show
        // a stale blur.
        Blur.sBlurredBitmap = null;
    }
}
