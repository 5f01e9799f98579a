// Stand-in for youth banner (com.youth.banner.Banner): a ViewPager of images. As in the library, the pager holds
// one extra page at each end when there are two or more images, so page listeners see positions 1..n for the
// images; OnBannerListener gets the image index 0..n-1.
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final ViewPager pager;
    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBannerListener bannerListener;
    private ViewPager.OnPageChangeListener pageListener;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (pageListener != null) pageListener.onPageScrolled(position, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                if (pageListener != null) pageListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int n = images.size();
                // Once the pager settles on an end copy, jump to the real page it copies.
                if (state == ViewPager.SCROLL_STATE_IDLE && n > 1) {
                    int current = pager.getCurrentItem();
                    if (current == 0) pager.setCurrentItem(n, false);
                    else if (current == n + 1) pager.setCurrentItem(1, false);
                }
                if (pageListener != null) pageListener.onPageScrollStateChanged(state);
            }
        });
    }

    /** No indicator is drawn by this stand-in, so style and indicator gravity are accepted and ignored. */
    public Banner setBannerStyle(int bannerStyle) {
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) images.addAll(imageUrls);
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            pager.setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /** There is no auto play (every caller turns it off), so pages change only by swipe. */
    public Banner setDelayTime(int delayTime) {
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.bannerListener = listener;
        return this;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    public Banner start() {
        pager.setAdapter(new ImagesAdapter());
        if (images.size() > 1) pager.setCurrentItem(1, false);
        return this;
    }

    private int toRealPosition(int pagerPosition) {
        int n = images.size();
        if (n <= 1) return 0;
        return (pagerPosition - 1 + n) % n;
    }

    private final class ImagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            int n = images.size();
            return n > 1 ? n + 2 : n;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Unlike the library, which builds the page views once when the images are set, this makes
         * and loads a new ImageView each time the pager instantiates a page, so displayImage runs
         * again for a page that comes back into range.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int real = toRealPosition(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageLoader != null) imageLoader.displayImage(container.getContext(), images.get(real), imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerListener != null) bannerListener.OnBannerClick(real);
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
