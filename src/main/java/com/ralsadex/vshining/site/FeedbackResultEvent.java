/*
 * Event carrying a feedback result code, posted through NotificationCenter.
 */
package com.ralsadex.vshining.site;

public class FeedbackResultEvent {

  public final int resultCode;

  FeedbackResultEvent(int resultCode) {
    this.resultCode = resultCode;
  }
}
