package com.ralsadex.vshining.search;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages back presses return through, the page on screen on top. pop and peek give 0 when it
 * is empty.
 */
public class SearchNavigationStack {
    private final List<Integer> pages = new ArrayList<>();

    /**
     * The page already on top is not pushed again.
     */
    public void push(int page) {
        if (peek() != page) {
            pages.add(page);
        }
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
     * Drops the entries of page lying on top, down to the first entry: a home page opened over
     * the results or the browser gives way to the page that its search opens.
     */
    public void clearTo(int page) {
        while (pages.size() > 1 && peek() == page) {
            pop();
        }
    }
}
