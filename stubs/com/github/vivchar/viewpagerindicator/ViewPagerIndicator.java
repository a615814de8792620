// Stand-in for com.github.vivchar:ViewPagerIndicator: it is not served by the package registries
// reachable here. Only the members the app calls; it reads no custom XML attributes.
package com.github.vivchar.viewpagerindicator;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one per page of the pager's adapter at setup time. The current page's dot is
 * selected and drawn opaque, the others faded.
 */
public class ViewPagerIndicator extends LinearLayout {

    private static final int DOT_COLOR = 0xFF888888;
    private static final float UNSELECTED_ALPHA = 0.4f;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        removeAllViews();
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(8 * density);
        int margin = Math.round(4 * density);
        for (int i = 0; i < count; i++) {
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(DOT_COLOR);
            View dotView = new View(getContext());
            dotView.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(dotView, params);
        }
        select(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View dotView = getChildAt(i);
            dotView.setSelected(i == position);
            dotView.setAlpha(i == position ? 1f : UNSELECTED_ALPHA);
        }
    }
}
