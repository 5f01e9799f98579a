/*
 * Declares four constants for the source of an intent, one of which is NONE.
 */
package com.britelin.spt.mobile.activity.ScanTheCode.android;

public enum IntentSource {
    NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}
