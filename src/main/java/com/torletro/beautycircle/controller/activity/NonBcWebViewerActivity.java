/*
 * Web viewer whose isBcWebPage always reports false.
 */
package com.torletro.beautycircle.controller.activity;

public class NonBcWebViewerActivity extends WebViewerActivity
{
    @Override
    public boolean isBcWebPage() {
        return false;
    }

}
