/*
 * Builds the search home view in code: a row with the text box and the search button, over a
 * scrolling list of history rows. Every way of searching from it hands the text to the host's
 * performSearch with no URL, leaving the host to choose between the browser and the results. The
 * host calls showKeyword and saveHistory. The history rows are rebuilt from the stored history
 * when the view is created, when the page is shown again and after each save.
 */
package com.ralsadex.vshining.search.home;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralsadex.vshining.search.BaseFragment;
import com.ralsadex.vshining.search.SearchAnalytics;
import com.ralsadex.vshining.search.SearchCallbacks;
import com.ralsadex.vshining.search.SearchHost;

import gotube.video.downloader.pro.R;

import java.util.List;

/**
 * The search page's home: a search box and the saved history. Submitting the box (its search
 * key or the button) or tapping a history item searches it.
 */
public class SearchHomeFragment extends BaseFragment {
    private SearchCallbacks callbacks;
    private EditText searchText;
    private LinearLayout historyList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement SearchHost; any other context fails this cast.
        callbacks = ((SearchHost) context).getSearchCallbacks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout box = new LinearLayout(context);
        searchText = new EditText(context);
        searchText.setId(R.id.search_text);
        searchText.setHint(R.string.search_hint);
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action searches, whatever its id; returning true tells the editor the
                // action was handled.
                callbacks.performSearch(searchText.getText().toString(), null);
                return true;
            }
        });
        // Zero width with weight 1 lets the box take all of the row's width that the button
        // leaves.
        box.addView(searchText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageView searchButton = new ImageView(context);
        searchButton.setId(R.id.search_button);
        searchButton.setImageResource(R.drawable.ic_search_btn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.performSearch(searchText.getText().toString(), null);
            }
        });
        box.addView(searchButton);
        root.addView(box);

        ScrollView scroll = new ScrollView(context);
        historyList = new LinearLayout(context);
        historyList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(historyList);
        root.addView(scroll);
        showHistory();
        return root;
    }

    /**
     * Coming back to this page shows the history as it is now, puts the cursor in the box and
     * brings the keyboard up.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only being shown needs work; hiding does nothing.
        if (!hidden) {
            showHistory();
            searchText.requestFocus();
            callbacks.showKeyboard();
        }
    }

    public void showKeyword(String keyword) {
        searchText.setText(keyword);
        // keyword must not be null; the cursor goes to its end, so typing carries on after it.
        searchText.setSelection(keyword.length());
    }

    public void saveHistory(String keyword) {
        // Saving comes first and the rebuild second, so the new keyword shows at the top of the
        // list.
        SearchHistory.getInstance(context).save(keyword);
        showHistory();
    }

    /**
     * One row per saved keyword, newest first; tapping a row searches it.
     */
    private void showHistory() {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        historyList.removeAllViews();
        List<String> keywords = SearchHistory.getInstance(context).getAll();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < keywords.size(); i++) {
            // Copied to finals for the click listener; position is the row's index in the
            // newest-first list, 0 for the latest search.
            final int position = i;
            final String keyword = keywords.get(i);
            TextView item = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, historyList, false);
            item.setText(keyword);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is logged with its row index before the keyword is searched.
                    SearchAnalytics.logHistoryItem(position, keyword);
                    callbacks.performSearch(keyword, null);
                }
            });
            historyList.addView(item);
        }
    }
}
