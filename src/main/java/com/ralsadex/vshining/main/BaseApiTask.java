/*
 * Adds a Sink step to ApiTask in mode 1 only: isOpen is called before the request, and a
 * successful body is written to the sink before parsing. Subclasses provide write and isOpen.
 */
package com.ralsadex.vshining.main;

import java.io.IOException;
import java.util.HashMap;

public abstract class BaseApiTask<T> extends ApiTask<T> implements Sink {

	public BaseApiTask(int mode, HashMap params, ResultCallback resultCallback, ContentParser parser) {
		super(mode, params, resultCallback, parser);
	}

	@Override
	protected PageResult<T> fetch(String... params) {
		if (mode == 1) {
			isOpen();
		}
		return request(params[0]);
	}

	@Override
	protected void onContentReceived(String content) throws IOException {
		if (mode == 1) {
			write(content);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetch((String) params[0]);
	}
}
