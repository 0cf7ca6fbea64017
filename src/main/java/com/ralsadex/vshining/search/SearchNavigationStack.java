package com.ralsadex.vshining.search;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages back presses return through, the page on screen on top. pop and peek give 0 when it
 * is empty.
 */
public class SearchNavigationStack {
    private final List<Integer> pages = new ArrayList<>();

    public void push(int page) {
        pages.add(page);
    }

    public int pop() {
        return pages.isEmpty() ? 0 : pages.remove(pages.size() - 1);
    }

    public int peek() {
        return pages.isEmpty() ? 0 : pages.get(pages.size() - 1);
    }

    public int size() {
        return pages.size();
    }

    /**
     * Pops the pages above the topmost entry of page; the stack ends empty when page is not in it.
     */
    public void clearTo(int page) {
        while (!pages.isEmpty() && peek() != page) {
            pop();
        }
    }
}
