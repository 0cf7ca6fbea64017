/*
 * Wraps a string in a SpannableStringBuilder that colors the characters from startIndex up to, but
 * not including, endIndex.
 */
package com.ralsadex.vshining.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class SpanHelper {

	public static SpannableStringBuilder createColoredSpan(String rawData, int startIndex, int endIndex, int colorValue){
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(rawData);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorValue);
		// With EXCLUSIVE_INCLUSIVE, text inserted at endIndex takes the color and text inserted at
		// startIndex does not. Indices outside rawData make setSpan throw.
		spannableStringBuilder.setSpan(colorSpan, startIndex, endIndex,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return spannableStringBuilder;
	}
}
