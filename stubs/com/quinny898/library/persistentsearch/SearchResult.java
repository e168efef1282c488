// Stand-in for the persistent search box library's SearchResult, which no registry serves.
package com.quinny898.library.persistentsearch;

import android.graphics.drawable.Drawable;

/** A suggestion: its text (a) and icon. */
public class SearchResult {

    public String a;
    public Drawable icon;

    public SearchResult(String title, Drawable icon) {
        this.a = title;
        this.icon = icon;
    }
}
