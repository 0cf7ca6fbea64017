// Device stand-in's web page: Robolectric's WebView loads nothing and runs no script, so this plays a
// page that loads at once and enters the history, and keeps the script handlers that pages register
// for the webjs command.
package device;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {
    static final Map<String, Object> HANDLERS = new HashMap<>();

    @RealObject
    private WebView web;

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        HANDLERS.put(name, object);
    }

    @Implementation
    @Override
    protected void loadUrl(final String url) {
        if (url.startsWith("javascript:")) {
            // the script runs in the page, which stays where it is
            evaluateJavascript(url.substring("javascript:".length()), null);
            return;
        }
        super.loadUrl(url);
        pushEntryToHistory(url);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WebViewClient client = getWebViewClient();
                WebChromeClient chrome = getWebChromeClient();
                if (client != null) {
                    client.onPageStarted(web, url, null);
                }
                if (chrome != null) {
                    chrome.onProgressChanged(web, 100);
                }
                if (client != null) {
                    client.onPageFinished(web, url);
                }
            }
        });
    }
}
