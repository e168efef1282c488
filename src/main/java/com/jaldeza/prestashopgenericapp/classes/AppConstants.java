/*
 * Holds the intent-extra keys that screens pass to each other, and the API paths that
 * AppUtils.buildUrl appends to the shop URL. The private constructor keeps the class from being
 * instantiated.
 */
package com.jaldeza.prestashopgenericapp.classes;

/** Extra keys, and the shop API's paths under Prefs.getShopUrl. */
public final class AppConstants {

    public static final String KEY_CATEGORY_ID = "category_id";
    public static final String KEY_CATEGORY_NAME = "category_name";
    public static final String KEY_SEARCH_TERM = "search_term";
    public static final String KEY_IMAGE_SEARCH = "image_search";
    public static final String KEY_IMAGE_SEARCH_RESPONSE = "image_search_response";

    /**
     * These paths have no leading '/' because they are joined by plain concatenation to a shop URL
     * that already ends in '/'.
     */
    public static final String HOME_URL = "api/home";
    public static final String BRANDS_URL = "api/brands";
    public static final String PRODUCTS_URL = "api/products";
    public static final String IMAGE_SEARCH_PATH = "api/image_search";

    private AppConstants() {
    }
}
