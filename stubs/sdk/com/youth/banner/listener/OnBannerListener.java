// Stand-in for youth banner (com.youth.banner.listener.OnBannerListener): tap on a banner image.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
