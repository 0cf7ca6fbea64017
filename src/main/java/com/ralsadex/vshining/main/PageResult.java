/*
 * Carries one page of items with its status, result code, paging offset and load-more flag.
 */
package com.ralsadex.vshining.main;

import java.util.List;

public class PageResult<T> {
    public boolean success;
    public int code;

    public boolean hasMore;
    public int offset;
    public String message;
    public List<T> items;

    public boolean loadMore;
}
