package com.ralsadex.vshining.search;

/**
 * Implemented by the activity that hosts the search pages, which call back into it.
 */
public interface SearchHost {
    SearchCallbacks getSearchCallbacks();
}
