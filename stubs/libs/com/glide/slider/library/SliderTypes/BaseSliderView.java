// Part of the stand-in for GlideSlider (com.glide.slider.library), not the real library; the rest
// is in GlideSlider.kt. Written in Java because the app overrides
// OnSliderClickListener.onSliderClick with both BaseSliderView and BaseSliderView? parameters,
// and only a Java parameter type (a platform type) accepts both overrides.
package com.glide.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/** One slide of a SliderLayout: an image URL loaded with Glide, plus a bundle of extras. */
public abstract class BaseSliderView {

    /** Called when the user taps a slide. */
    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context context;
    private String url;
    private RequestOptions requestOptions;
    private OnSliderClickListener onSliderClickListener;
    private boolean progressBarVisible;
    private Bundle bundle;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    /** The URL of the image this slide shows. */
    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    /** Glide options (e.g. centerCrop) used when the image is loaded. */
    public BaseSliderView setRequestOption(RequestOptions requestOptions) {
        this.requestOptions = requestOptions;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.onSliderClickListener = listener;
        return this;
    }

    /** Whether a spinner shows on the slide until its image has loaded. */
    public BaseSliderView setProgressBarVisible(boolean visible) {
        this.progressBarVisible = visible;
        return this;
    }

    /** Extras the app keeps with the slide and reads back in onSliderClick. */
    public BaseSliderView bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /** Builds the view of this slide; SliderLayout calls it once per page it creates. */
    public abstract View getView();

    /**
     * Makes the slide view call the click listener, then loads the image into target. progress
     * is shown while loading when setProgressBarVisible(true) was called, and hidden afterwards.
     */
    protected void bindAndLoad(View slideView, ImageView target, final View progress) {
        slideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSliderClickListener != null) {
                    onSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        progress.setVisibility(progressBarVisible ? View.VISIBLE : View.GONE);
        RequestOptions options = requestOptions != null ? requestOptions : new RequestOptions();
        Glide.with(context)
                .load(url)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> t,
                                                boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> t,
                                                   DataSource dataSource, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(target);
    }
}
