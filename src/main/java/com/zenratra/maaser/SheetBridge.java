/*
 * Gives page JavaScript one call that opens the sheet picker, posted to the UI thread because
 * bridge calls arrive on another thread.
 */
package com.zenratra.maaser;

import android.webkit.JavascriptInterface;

public class SheetBridge {

    private MainActivity activity;

    public SheetBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void chooseSheet() {
        activity.runOnUiThread(new SheetPickRunnable(activity));
    }
}
