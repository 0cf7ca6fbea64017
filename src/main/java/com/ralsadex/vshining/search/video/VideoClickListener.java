/*
 * Callback for a tap on a search result, given that result's URL.
 */
package com.ralsadex.vshining.search.video;

public interface VideoClickListener {
	void onVideoClick(String url);
}
