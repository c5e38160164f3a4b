// Part of the stand-in for GlideSlider (com.glide.slider.library), not the real library; the rest
// is in GlideSlider.kt. Written in Java because the app overrides onTransform with both View and
// View? parameters, and only a Java parameter type (a platform type) accepts both overrides.
package com.glide.slider.library.Transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Page transformer for SliderLayout.setPagerTransformer: subclasses move or style each page. */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    /**
     * position is the page's offset from the centre: 0 is the current page, -1 one page to the
     * left, 1 one page to the right.
     */
    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View page, float position) {
        // Only onTransform runs here; GlideSlider's own BaseTransformer first resets the page's
        // rotation, scale and translation.
        onTransform(page, position);
    }
}
