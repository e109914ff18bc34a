/*
 * Pager adapter for four onboarding pages, each inflated from its own layout resource when the
 * pager asks for it and removed when the pager discards it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager.widget.PagerAdapter;

public class OnboardingPagerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;

    public OnboardingPagerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public int getCount() {
        return 4;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        // layout resource for each page
        int i = 2130903158;

        // Position 0, and any position outside 1 to 3, keeps the first layout.
        if (position == 1)
            i = 2130903160;
        else if (position == 2)
            i = 2130903159;
        else if (position == 3)
            i = 2130903157;

        // The returned view serves as the page key, so isViewFromObject compares by identity and
        // destroyItem casts it back to a view.
        View view = this.inflater.inflate(i, null);
        container.addView(view);
        return view;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
