// Stand-in for Pager2Banner's ScaleInTransformer: a ViewPager2 page transformer that shrinks the pages
// beside the current one (down to 85 %) towards the centre, so they peek in smaller at the edges.
package com.to.aboomy.pager2banner;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

public class ScaleInTransformer implements ViewPager2.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        float offset = Math.max(-1f, Math.min(1f, position));
        float scale = 1f - Math.abs(offset) * (1f - MIN_SCALE);
        page.setElevation(-Math.abs(offset));
        // A page left of the centre shrinks towards its right edge, one to the right towards its left edge.
        page.setPivotX(page.getWidth() * (1f - offset) / 2f);
        page.setPivotY(page.getHeight() / 2f);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
