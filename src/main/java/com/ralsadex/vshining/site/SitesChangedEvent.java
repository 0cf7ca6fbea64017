package com.ralsadex.vshining.site;

/**
 * Carries no data; receivers reload all site lists.
 */
public class SitesChangedEvent {
  // changed site configurations
}
