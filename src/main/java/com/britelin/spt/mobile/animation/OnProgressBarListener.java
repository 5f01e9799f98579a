package com.britelin.spt.mobile.animation;

/**
 * Told by NumberProgressBar whenever its progress is set.
 */
public interface OnProgressBarListener {
    void onProgressChange(int current, int max);
}
