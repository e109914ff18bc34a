/*
 * Lists the category filters for one category type and keeps the user's choice in the shared
 * CategoryUtils selection. The choice is reported to a listener and recorded as a Mixpanel event.
 * setCategories stores the type and list, creates the adapter on first use, passes it the filters
 * and checks the index that CategoryUtils already holds for that type. On a click, the position is
 * written into CategoryUtils first, then the filter is read back from there for both the listener
 * and tracking, so all three agree on the selection.
 */
package com.dorlavia.streamnation.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dorlavia.data.utils.CategoryUtils;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.adapters.CategoryAdapter;
import com.dorlavia.utils.MixpanelUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryView extends RelativeLayout implements AdapterView.OnItemClickListener
{
    public interface CategoryChooserListener
    {
        /**
         * Receives the filter read back from CategoryUtils after the clicked position has been
         * stored.
         */
        void onCategoryChoosedListener(Filter category);
    }

    private CategoryAdapter mAdapter;
    private ListView mListViewCategory;
    private CategoryChooserListener mCategoryChooserListener;
    /**
     * The key under which CategoryUtils stores and returns the selected index for this view.
     */
    private String mCategoryType;
    private ArrayList<Filter> mCategories;

    public void setCategoryChooserListener(CategoryChooserListener categoryChooserListener)
    {
        mCategoryChooserListener = categoryChooserListener;
    }

    public void setCategories(String type, ArrayList<Filter> categoryList)
    {
        mCategoryType = type;
        mCategories = categoryList;

        // The list view is found in commonInit during construction, so this check normally passes.
        if(mListViewCategory != null)
        {
            // The adapter is built once and reused. Later calls only swap its filters and checked
            // index.
            if (mAdapter == null)
            {
                mAdapter = new CategoryAdapter(this.getContext());
                mListViewCategory.setAdapter(mAdapter);
            }
            mAdapter.setFilters(mCategories);
            // Restores the checked row from the shared store, so a selection made earlier for this
            // type reappears.
            mAdapter.setCheckedIndex(CategoryUtils.sharedInstance().getSelectedFilterIndex(mCategoryType));
            mAdapter.notifyDataSetChanged();
        }
    }

    public CategoryView(Context context)
    {
        super(context);
        commonInit(context);
    }

    public CategoryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        commonInit(context);
    }

    public CategoryView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        commonInit(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CategoryView(Context context, AttributeSet attrs, int defStyleAttr,
                        int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        commonInit(context);
    }

    private void commonInit(Context context)
    {
        inflate(context, R.layout.view_category, this);

        // On tablets the panel gets a lighter black background from the color resources.
        if(getContext().getResources().getBoolean(R.bool.is_tablet))
            setBackgroundResource(R.color.lighter_black);

        mListViewCategory = (ListView)findViewById(R.id.listView_category);
        mListViewCategory.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // This relies on setCategories having run, because mAdapter is only created there. The
        // position indexes the list most recently passed to setCategories.
        CategoryUtils.sharedInstance().setSelectedFilter(mCategoryType, position);
        mAdapter.setCheckedIndex(position);
        mAdapter.notifyDataSetChanged();

        //notify
        Filter newFilter = CategoryUtils.sharedInstance().getSelectedFilter(mCategoryType);
        // The listener is optional. Tracking below runs whether or not one is set.
        if(mCategoryChooserListener != null)
        {
            mCategoryChooserListener.onCategoryChoosedListener(newFilter);
        }
        //tracking
        try
        {
            JSONObject properties = new JSONObject();
            // Super properties are registered before tagging the event, so Mixpanel attaches the
            // origin section and category tag to this event and to later ones.
            properties.put("Super-Origin", MixpanelUtils.getSectionForHomeType(HomeActivity.sHomeItemType));
            properties.put("Super-Category", newFilter.getTagName());
            MixpanelUtils.getInstance().registerSuperProperties(properties);

            MixpanelUtils.getInstance().tagEvent("Category click");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
