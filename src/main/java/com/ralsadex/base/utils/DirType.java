/*
 * Kinds of app storage folders; AppContext uses each constant's name as a folder name.
 */
package com.ralsadex.base.utils;

public enum DirType {
    video, image
}
