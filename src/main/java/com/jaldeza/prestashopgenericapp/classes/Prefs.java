/*
 * Wraps the default SharedPreferences in typed getters, each with a fallback used when the key is
 * unset. Colours are hex without '#'. An empty string means no selection for language, currency
 * and font. The search history is stored as one JSON array string.
 */
package com.jaldeza.prestashopgenericapp.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.giunigor.androidapp.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/** The app's settings; colours are hex without '#'. */
public final class Prefs {

    private Prefs() {
    }

    /**
     * Package-private, so raw key access stays within this package; AppUtils uses get for the
     * customer email.
     */
    static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The default is returned only when the key is absent; a stored empty string comes back as it
     * is.
     */
    static String get(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    /** The shop's web API, ending in '/'; the "shop_url" setting replaces the resource default. */
    public static String getShopUrl(Context context) {
        // With no "shop_url" set, the value of the shop_url string resource is used.
        return get(context, "shop_url", context.getString(R.string.shop_url));
    }

    public static String getCategoryColor(Context context) {
        return get(context, "category_color", "FF9800");
    }

    public static String getBackgroundColor(Context context) {
        return get(context, "background_color", "FFFFFF");
    }

    public static String getButtonBackgroundColor(Context context) {
        // Used as the background of the toolbar and of the bottom navigation bar.
        return get(context, "button_background_color", "3F51B5");
    }

    public static String getButtonTextColor(Context context) {
        return get(context, "button_text_color", "FFFFFF");
    }

    public static String getFontPath(Context context) {
        return get(context, "font_path", "");
    }

    public static String getSelectedLanguageIso(Context context) {
        // Empty means no choice, and AppUtils.setLocale then uses the device default.
        return get(context, "selected_language_iso", "");
    }

    public static String getDefaultLanguageIso(Context context) {
        return get(context, "default_language_iso", "en");
    }

    public static String getSelectedCurrencyId(Context context) {
        return get(context, "selected_currency_id", "");
    }

    public static String getDefaultCurrencyId(Context context) {
        return get(context, "default_currency_id", "1");
    }

    public static void saveSearchHistory(Context context, ArrayList<String> searchHistory) {
        // Replaces the whole list, stored for example as ["shirt","dress"]. apply() writes in the
        // background.
        preferences(context).edit().putString("search_history", new JSONArray(searchHistory).toString()).apply();
    }

    public static ArrayList<String> getSearchHistory(Context context) {
        ArrayList<String> searchHistory = new ArrayList<>();
        try {
            // The "[]" default yields an empty list when nothing has ever been saved.
            JSONArray array = new JSONArray(get(context, "search_history", "[]"));
            for (int i = 0; i < array.length(); i++) {
                searchHistory.add(array.getString(i));
            }
        } catch (JSONException e) {
            // An unreadable history starts empty.
        }
        return searchHistory;
    }
}
