/*
 * Shows a title-less dialog near the top of the screen holding a CategoryView with the filters of
 * one category type. The type comes from the fragment arguments and is read when the view is
 * created, together with the currently selected filter from CategoryUtils. Choosing a category
 * that is not the selected filter object marks both its home item type and the filter itself for
 * refresh in FilterUtils and tells the hosting HomeActivity; any choice then closes the dialog.
 */
package com.dorlavia.streamnation.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.data.utils.CategoryUtils;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.view.CategoryView;
import androidx.fragment.app.DialogFragment;


public class CategoriesDialogFragment extends DialogFragment implements CategoryView.CategoryChooserListener {
    private String mCategoryType;
    private CategoryView mCategoryView;
    private Filter mSelectedFilter;

    /**
     * The type is stored with putSerializable and read back with getString, which works because a
     * String is stored under that key either way.
     */
    public static CategoriesDialogFragment newInstance(String categoryType) {
        CategoriesDialogFragment categoriesDialogFragment = new CategoriesDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("category_type", categoryType);
        categoriesDialogFragment.setArguments(args);
        return categoriesDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the window gets its content, so it is done here, right
        // after the dialog is built and before any view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // With TOP gravity, params.y becomes a downward offset from the top edge.
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = window.getAttributes();
        // The dimension is cast to int before the integer division, so a 113.6-pixel action bar
        // gives 113 / 2 = 56 pixels.
        params.y = (int) getResources().getDimension(R.dimen.action_bar_height) / 2;
        window.setAttributes(params);

        View view = inflater.inflate(R.layout.fragment_categories_dialog, container, false);
        mCategoryView = (CategoryView) view.findViewById(R.id.view_category);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCategoryType = getArguments().getString("category_type");
        // Categories are read in onViewCreated, after onCreateView has found mCategoryView, so the
        // view is never null here.
        mCategoryView.setCategories(mCategoryType, CategoryUtils.sharedInstance().getFilter(mCategoryType));
        mSelectedFilter = CategoryUtils.sharedInstance().getSelectedFilter(mCategoryType);
        mCategoryView.setCategoryChooserListener(this);
    }

    @Override
    public void onCategoryChoosedListener(Filter filter) {
        // Compared by reference, so only a filter object other than the one CategoryUtils returned
        // counts as a change; picking the current one just dismisses.
        if (filter != mSelectedFilter) {
            HomeItemType homeItemType = FilterUtils.sharedInstance().getHomeItemTypeForCategory(filter);
            FilterUtils.sharedInstance().setNeedRefresh(homeItemType, true);
            FilterUtils.sharedInstance().setNeedRefresh(filter, true);
            // The activity is cast without a check, so this dialog must be hosted by HomeActivity.
            if (getActivity() != null) {
                ((HomeActivity) getActivity()).onChangeFilterFromPopup();
            }
        }

        // Dismisses even if the activity state has already been saved, where a plain dismiss would
        // throw.
        dismissAllowingStateLoss();
    }
}
