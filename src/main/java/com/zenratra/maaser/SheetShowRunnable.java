/*
 * Runs a JavaScript snippet in a WebView and ignores its result; post it to the UI thread, where
 * WebView calls belong.
 */
package com.zenratra.maaser;

import android.webkit.WebView;

public class SheetShowRunnable implements Runnable {

    private WebView web;
    private String js;

    public SheetShowRunnable(WebView web, String js) {
        this.web = web;
        this.js = js;
    }

    @Override
    public void run() {
        web.evaluateJavascript(js, null);
    }
}
