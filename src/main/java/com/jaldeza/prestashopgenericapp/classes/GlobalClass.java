/*
 * Holds, as the application object, state that screens share for the life of the process.
 * MainActivity fills in the category tree and the image-search flag after the home request. The
 * search history is loaded from Prefs when the application starts. Nothing here is persisted
 * automatically; history reaches storage only through Prefs.saveSearchHistory.
 */
package com.jaldeza.prestashopgenericapp.classes;

import android.app.Application;

import com.jaldeza.prestashopgenericapp.models.home.RecursiveCategoryItem;

import java.util.ArrayList;

/** The application: what the screens share. */
public class GlobalClass extends Application {

    /**
     * Stays null until MainActivity's home request succeeds, which is why the tests wait for it to
     * become non-null.
     */
    private ArrayList<RecursiveCategoryItem> categoryItems;
    private ArrayList<String> searchHistory;
    /**
     * Boxed, so null means not yet loaded; unboxing it before the home data arrives throws
     * NullPointerException.
     */
    private Boolean imageSearchEnabled;
    private String launchFlag;
    private boolean refreshRequired;

    @Override
    public void onCreate() {
        super.onCreate();
        // Loaded once per process; a stored value that cannot be read yields an empty list.
        searchHistory = Prefs.getSearchHistory(this);
    }

    public ArrayList<RecursiveCategoryItem> getCategoryItems() {
        return categoryItems;
    }

    public void setCategoryItems(ArrayList<RecursiveCategoryItem> categoryItems) {
        this.categoryItems = categoryItems;
    }

    public ArrayList<String> getSearchHistory() {
        return searchHistory;
    }

    public void setSearchHistory(ArrayList<String> searchHistory) {
        this.searchHistory = searchHistory;
    }

    public Boolean getImageSearchEnabled() {
        return imageSearchEnabled;
    }

    public void setImageSearchEnabled(Boolean imageSearchEnabled) {
        this.imageSearchEnabled = imageSearchEnabled;
    }

    public String getLaunchFlag() {
        return launchFlag;
    }

    public void setLaunchFlag(String launchFlag) {
        this.launchFlag = launchFlag;
    }

    public boolean isRefreshRequired() {
        return refreshRequired;
    }

    public void setRefreshRequired(boolean refreshRequired) {
        this.refreshRequired = refreshRequired;
    }
}
