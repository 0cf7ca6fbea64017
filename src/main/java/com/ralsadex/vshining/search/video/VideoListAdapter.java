/*
 * Shows search results in a RecyclerView list followed, while load-more is on, by a single footer
 * row. Results are added to allVideos and copied into filteredVideos, either in full or only those
 * whose guessed source VideoHelper reports as supported. Rows are bound from filteredVideos. Each
 * result row shows a decoded thumbnail, an id-based thumbnail for YouTube watch URLs, or a
 * placeholder. A row tap goes to the VideoClickListener and analytics, and the download icon goes
 * to DownloadHelper.
 */
package com.ralsadex.vshining.search.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.vshining.download.DownloadHelper;
import com.ralsadex.vshining.image.GlideImageLoader;
import com.ralsadex.vshining.search.SearchAnalytics;
import com.ralsadex.vshining.video.Video;
import com.ralsadex.vshining.video.VideoHelper;
import com.ralsadex.vshining.video.VideoSource;

import gotube.video.downloader.pro.R;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter {
	/**
	 * Lets onBindViewHolder bind either row type without checking which holder it got.
	 */
	interface Bindable {
		void bind(int pos);
	}

	class LoadMoreViewHolder extends RecyclerView.ViewHolder implements Bindable {
		public LoadMoreViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * The footer has no data to bind.
		 */
		@Override
		public void bind(int pos) {
		}

	}

	class VideoViewHolder extends RecyclerView.ViewHolder implements Bindable {
		private LinearLayout itemLayout;
		private TextView titleView;
		private ImageView thumbView;
		private TextView durationView;
		private TextView sourceView;
		private TextView postView;
		private ImageView downloadButton;

		public VideoViewHolder(View itemView) {
			super(itemView);

			itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
			titleView = (TextView) itemView.findViewById(R.id.title);
			thumbView = (ImageView) itemView.findViewById(R.id.thumb);
			durationView = (TextView) itemView.findViewById(R.id.duration);
			sourceView = (TextView) itemView.findViewById(R.id.source_from);
			postView = (TextView) itemView.findViewById(R.id.post);
			downloadButton = (ImageView) itemView.findViewById(R.id.download);
		}

		public void bind(final int pos) {
			// pos indexes filteredVideos directly. The footer position never reaches here because
			// getItemViewType gives it type 2.
			final SearchVideoInfo info = filteredVideos.get(pos);
			titleView.setText(info.getTitle());

			Bitmap thumb = info.getThumbnail();
			if (thumb != null) {
				thumbView.setImageBitmap(thumb);
			} else if (info.getUrl().contains("youtube") && info.getUrl().contains("?v=")) {
				// The id is the text after "?v=" up to the first '&', so "...watch?v=abc123&t=5"
				// loads the default.jpg thumbnail for abc123.
				String thumbUrlPattern = "https://i.ytimg.com/vi/$id/default.jpg";
				String url = thumbUrlPattern.replace("$id", info.getUrl().substring(info.getUrl().indexOf("?v=") + 3).split("&")[0]);
				GlideImageLoader.getInstance().loadDefaultThumb(context, url, thumbView);
			} else {
				thumbView.setImageResource(R.drawable.ic_video_thumb);
			}
			
			// Visibility is set in both branches because a recycled holder keeps the previous
			// row's state.
			if (TextUtils.isEmpty(info.getDuration())) {
				durationView.setVisibility(View.GONE);
			} else {
				durationView.setVisibility(View.VISIBLE);
				durationView.setText(info.getDuration());
			}
			sourceView.setText(info.getDescription());

			// View count and upload date are joined with no separator.
			postView.setText(info.getViewCount() + info.getUploadDate());

			// Disabled results, such as the YouTube ones SearchSource marks, show a search icon in
			// place of the download icon.
			if (info.isEnabled()) {
				downloadButton.setImageResource(R.drawable.ic_download);
			} else {
				downloadButton.setImageResource(R.drawable.ic_search_btn);
			}

			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onVideoClick(info.getUrl());
					}
					// Analytics are logged only for a non-empty URL, with the row position and
					// whether its source is supported.
					if (!TextUtils.isEmpty(info.getUrl())) {
						VideoSource source = VideoSource.guessSourceFromURLBySuffix(info.getUrl());
						String sourceName = source.getTitle();
						SearchAnalytics.logItemClick(pos, VideoHelper.isSupported(source), sourceName);
					}
				}
			});

			downloadButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (info.isEnabled()) {
						VideoSource source = VideoSource.guessSourceFromURLBySuffix(info.getUrl());
						// Unknown sources are ignored. context must be an Activity for the cast on
						// the next lines.
						if (!source.equals(VideoSource.unknown)) {
							Video video = new Video(source);
							video.resInfoUrl = info.getUrl();
							DownloadHelper.downloadVideo((Activity) context, video);
						}
					}
				}
			});

		}

	}

	/**
	 * Every result received since the last clear. applyFilter rebuilds filteredVideos from it.
	 */
	private ArrayList<SearchVideoInfo> allVideos = new ArrayList<>();
	private ArrayList<SearchVideoInfo> filteredVideos = new ArrayList<>();

	private VideoClickListener listener;
	/**
	 * When true, getItemCount adds one footer row.
	 */
	private boolean loadMoreEnabled = true;
	private Context context;

	public VideoListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		// 15 results with load-more on give 16 rows, and the last one is the footer.
		return filteredVideos.size() + (loadMoreEnabled ? 1 : 0);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
		((Bindable) holder).bind(pos);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Types other than 1 and 2 return null, but getItemViewType only produces these two.
		RecyclerView.ViewHolder holder = null;

		switch (viewType) {
		case 1: {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_video_item, parent, false);
			holder = new VideoViewHolder(itemView);
		}
			break;
		case 2: {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_load_more, parent, false);
			holder = new LoadMoreViewHolder(itemView);
		}
			break;
		}

		return holder;
	}

	/**
	 * Only the last position is the footer, and only while load-more is enabled. This relies on
	 * getItemCount() counting that row.
	 */
	@Override
	public int getItemViewType(int pos) {
		return pos == getItemCount() - 1 && loadMoreEnabled ? 2 : 1;
	}

	public int addVideos(List<SearchVideoInfo> results, boolean filterVideoSource) {
		filteredVideos.addAll(results);
		allVideos.addAll(results);

		// With filtering on and fewer than 10 kept videos in total, the footer is turned off. For
		// example, 20 results with 7 supported return 7 and remove the footer. This method only
		// ever disables load-more.
		int filteredCount = applyFilter(filterVideoSource);
		if (filteredCount < 10 && filterVideoSource) {
			setLoadMoreEnabled(false);
		}

		return filteredCount;
	}

	/**
	 * Filter all videos, only left supported videos
	 * 
	 * @return filtered videos size
	 */
	public int applyFilter(boolean filterVideoSource) {
		// Rebuilds from allVideos each time, so switching the flag restores or hides items without
		// losing any.
		if (filterVideoSource) {
			filteredVideos.clear();
			for (SearchVideoInfo item : allVideos) {
				if (VideoHelper.isSupported(VideoSource.guessSourceFromURLBySuffix(item.getUrl()))) {
					filteredVideos.add(item);
				}
			}
		} else {
			filteredVideos.clear();
			filteredVideos.addAll(allVideos);
		}

		return filteredVideos.size();
	}

	/**
	 * Get the count of supported videos
	 */
	public int getSupportedCount() {
		// Integer.MAX_VALUE leaves the list size as the only loop bound.
		return countSupported(Integer.MAX_VALUE);
	}

	/**
	 * Counts items among the first max filtered ones whose guessed source is not unknown, which is
	 * a different test from VideoHelper.isSupported in applyFilter. A max below 1 gives 0. A max
	 * of 5 with 3 known sources among the first five returns 3.
	 */
	public int countSupported(int max) {
		int count = 0;
		if (max < 1) {
			return count;
		}

		for (int i = 0; i < max && i < filteredVideos.size(); i++) {
			SearchVideoInfo info = filteredVideos.get(i);
			String url = info.getUrl();
			if (!TextUtils.isEmpty(url)) {
				if (!VideoSource.guessSourceFromURLBySuffix(url).equals(VideoSource.unknown)) {
					count++;
				}
			}
		}
		return count;
	}

	public boolean isLoadMoreEnabled() {
		return loadMoreEnabled;
	}

	public void setListener(VideoClickListener listener) {
		this.listener = listener;
	}

	public void setLoadMoreEnabled(boolean loadMoreEnabled) {
		this.loadMoreEnabled = loadMoreEnabled;
		// Refreshes the whole list, since the footer row appears or disappears.
		notifyDataSetChanged();
	}

	public void clearVideos() {
		allVideos.clear();
		filteredVideos.clear();
	}

	public void release() {
		clearVideos();
		// Drops the context and listener so the adapter no longer holds them.
		context = null;
		listener = null;
	}

	public int getVideoCount() {
		// Excludes the footer row, unlike getItemCount().
		return filteredVideos.size();
	}

}
