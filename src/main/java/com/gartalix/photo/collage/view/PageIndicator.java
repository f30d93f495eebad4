package com.gartalix.photo.collage.view;

import android.support.v4.view.ViewPager;

/**
 * 页面切换提示接口
 * 
 *
 */
public interface PageIndicator  extends ViewPager.OnPageChangeListener{

    /**
     * 绑定ViewPager
     * @param view ViewPager
     */
    void setViewPager(ViewPager view);

    /**
     * 绑定ViewPager
     * @param view ViewPager
     * @param initialPosition ViewPager初始位置
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set the current page of both the ViewPager and indicator.
     * <p/>
     * This <strong>must</strong> be used if you need to set the page before
     * the views are drawn on screen (e.g., default start page).
     *
     * @param item
     */
    void setCurrentItem(int item);


    /**
     * Set a page change listener which will receive forwarded events.
     *
     * @param listener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();

}
