package com.wcc.common;

/**
 * Marker for classes whose members must keep their names (for example those called from
 * JavaScript).
 */
public interface SafeProguard {
}
