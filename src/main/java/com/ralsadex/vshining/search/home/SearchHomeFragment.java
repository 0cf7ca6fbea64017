package com.ralsadex.vshining.search.home;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.vshining.search.BaseFragment;
import com.ralsadex.vshining.search.SearchAnalytics;
import com.ralsadex.vshining.search.SearchCallbacks;
import com.ralsadex.vshining.search.SearchHost;

/**
 * The search page's home: a search box and the saved history. Submitting the box or tapping a
 * history item searches it.
 */
public class SearchHomeFragment extends BaseFragment {
    private SearchCallbacks callbacks;
    private EditText searchText;
    private ArrayAdapter<String> historyAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = ((SearchHost) context).getSearchCallbacks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        searchText = new EditText(context);
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                callbacks.performSearch(searchText.getText().toString(), null);
                return true;
            }
        });
        root.addView(searchText);

        ListView historyList = new ListView(context);
        historyAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String keyword = historyAdapter.getItem(position);
                SearchAnalytics.logHistoryItem(position, keyword);
                callbacks.performSearch(keyword, null);
            }
        });
        root.addView(historyList);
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
        if (!hidden) {
            showHistory();
            searchText.requestFocus();
            callbacks.showKeyboard();
        }
    }

    public void showKeyword(String keyword) {
        searchText.setText(keyword);
        searchText.setSelection(keyword.length());
    }

    public void saveHistory(String keyword) {
        SearchHistory.getInstance(context).save(keyword);
        showHistory();
    }

    private void showHistory() {
        historyAdapter.clear();
        historyAdapter.addAll(SearchHistory.getInstance(context).getAll());
        historyAdapter.notifyDataSetChanged();
    }
}
