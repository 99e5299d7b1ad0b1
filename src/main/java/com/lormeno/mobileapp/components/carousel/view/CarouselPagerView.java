package com.lormeno.mobileapp.components.carousel.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.lormeno.mobileapp.components.carousel.adapter.InfinitePagerAdapter;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;

/**
 * The carousel's pager: with an endless (InfinitePagerAdapter) adapter it starts in the middle
 * of its pages, on the first item, so that it can be swiped both ways.
 */
public class CarouselPagerView extends ViewPager {

    private final ConfigJsonGeneralViewData mViewData;

    public CarouselPagerView(Context context, ConfigJsonGeneralViewData viewData) {
        super(context);
        mViewData = viewData;
    }

    public ConfigJsonGeneralViewData getViewData() {
        return mViewData;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof InfinitePagerAdapter) {
            int realCount = ((InfinitePagerAdapter) adapter).getRealCount();
            if (realCount > 1) {
                int middle = adapter.getCount() / 2;
                setCurrentItem(middle - middle % realCount, false);
            }
        }
    }
}
