/*
 * A FrameLayout that shows a loading indicator and switches to an error view on demand. The empty
 * and error views come from ViewStubs and stay null until inflated. showLoading hides whichever of
 * them exist, and showError hides loading, inflates the error view on first use and applies the
 * current error text.
 */
package com.ralsadex.vshining.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import gotube.video.downloader.pro.R;

public class ProgressView extends FrameLayout {

	private String emptyText;
	private String errorText;

	private FrameLayout contentView;
	private ViewStub errorStub;
	private ViewStub emptyStub;
	private View loadingView;
	private View emptyView;
	private View errorView;

	private View.OnClickListener errorClickListener;

	public ProgressView(Context context) {
		this(context, null);
	}

	public ProgressView(Context context,
						AttributeSet attrs) {
		super(context, attrs);
		// Inflated without a parent, so addView gives the layout root default FrameLayout params.
		contentView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_progress_view, null);
		if (contentView == null) {
			throw new NullPointerException("the loading view is empty!");
		}
		errorStub = (ViewStub) contentView.findViewById(R.id.view_stub_load_error);
		emptyStub = (ViewStub) contentView.findViewById(R.id.view_stub_load_empty);
		loadingView = contentView.findViewById(R.id.include_loading);
		addView(contentView);
	}

	public void showLoading() {
		loadingView.setVisibility(VISIBLE);
		if (emptyView != null) emptyView.setVisibility(GONE);
		if (errorView != null) errorView.setVisibility(GONE);
	}

	public void hideLoading() {
		loadingView.setVisibility(GONE);
	}

	public void showError() {
		loadingView.setVisibility(GONE);
		if (emptyView != null) emptyView.setVisibility(GONE);
		// A ViewStub can be inflated only once, so the result is cached in errorView and later
		// calls reuse it.
		if (errorView == null) {
			View view = errorStub.inflate();
			if (view == null) {
				throw new NullPointerException("the load error view is null");
			}
			errorView = view;
			View failView = errorView.findViewById(R.id.fail_view);
			// The listener is read only at this first inflation. setOnErrorClickListener must
			// therefore be called before the first showError to take effect.
			failView.setOnClickListener(errorClickListener);
		}
		// An empty errorText leaves the layout's own description text in place.
		if (!TextUtils.isEmpty(errorText)) {
			TextView errorDes = (TextView) errorView.findViewById(R.id.error_desc);
			errorDes.setText(errorText);
		}
		errorView.setVisibility(VISIBLE);
	}

	public void setEmptyText(String text) {
		emptyText = text;
	}

	public void setErrorText(String text) {
		errorText = text;
	}

	public void setOnErrorClickListener(View.OnClickListener listener) {
		errorClickListener = listener;
	}
}
