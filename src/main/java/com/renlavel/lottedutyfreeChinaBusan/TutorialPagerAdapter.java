/*
 * Supplies the two tutorial pages to a ViewPager through the older View-based PagerAdapter
 * callbacks. Each page is inflated, added to the pager and returned as its own key object.
 * saveState returns null, so nothing is kept across recreation, and activity is stored but not
 * read.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

class TutorialPagerAdapter extends PagerAdapter {
    final TutorialActivity activity;
    private LayoutInflater inflater;

    public TutorialPagerAdapter(TutorialActivity activity, Context context) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Positions are therefore only 0 and 1.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View v;
        // Any position other than 0 gets tutorial2, which with getCount means position 1.
        if (position == 0) {
            v = this.inflater.inflate(LayoutIds.tutorial1, null);
        } else {
            v = this.inflater.inflate(LayoutIds.tutorial2, null);
        }
        ((ViewPager) container).addView(v, 0);
        // The returned view is the same object destroyItem later removes from the pager.
        return v;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
