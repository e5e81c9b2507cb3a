/*
 * Adapts a BiConsumer to the web view open listener, passing the url and flag straight through.
 */
package com.tg.app.helper;

import com.tg.app.WebViewHelper;
import java.util.function.BiConsumer;

public final class WebViewOpenAdapter implements WebViewHelper.OnWebViewOpenListener {
    /**
     * Raw type, so accept is called without type checks on its arguments.
     */
    public final BiConsumer consumer;

    public WebViewOpenAdapter(BiConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public final void openWebview(String url, boolean bl) {
        consumer.accept(url, bl);
    }

}
