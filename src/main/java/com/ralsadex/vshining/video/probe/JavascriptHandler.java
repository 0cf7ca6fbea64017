package com.ralsadex.vshining.video.probe;

import com.ralsadex.vshining.video.Video;
import com.ralsadex.vshining.video.VideoSource;
import com.wcc.framework.log.Logger;

/**
 * An object a page's probe script calls under the handler name. Subclasses parse what the script
 * sends and report it through onProbeResult to the listener.
 */
public abstract class JavascriptHandler {

    public interface OnProbeListener {
        void onVideoProbed(String url, Video video, boolean enableDetail);
    }

    private final String handlerName;
    private OnProbeListener listener;

    public JavascriptHandler(String handlerName) {
        this.handlerName = handlerName;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setListener(OnProbeListener listener) {
        this.listener = listener;
    }

    /**
     * Called on the script's thread; video is null when nothing was found.
     */
    protected void onProbeResult(String url, Video video, boolean enableDetail) {
        OnProbeListener current = listener;
        if (current != null) {
            current.onVideoProbed(url, video, enableDetail);
        }
    }

    protected void dumpData(VideoSource source, String data) {
        Logger.debug("JavascriptHandler", "%s: %s", source, data);
    }
}
