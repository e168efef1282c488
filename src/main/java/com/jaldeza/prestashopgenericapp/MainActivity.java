/*
 * Serves as the launch screen. It records the launch flag, builds the bottom navigation with Home
 * selected, and requests the shop's home data. On success the category tree is parsed recursively
 * and stored in the GlobalClass application object together with the image-search flag. Other
 * screens read both values from there. A parse or network failure only shows the generic error
 * toast.
 */
package com.jaldeza.prestashopgenericapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.giunigor.androidapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppUtils;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.classes.Prefs;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.models.home.RecursiveCategoryItem;
import com.jaldeza.prestashopgenericapp.network.VolleyManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The launcher: loads the shop's home data into GlobalClass. */
public class MainActivity extends AppCompatActivity {

    /**
     * Builds the tree depth-first. Every object must carry id_category, name, image_src and
     * children, so a leaf needs "children":[]. A missing key throws and abandons the whole tree.
     * For example, a "3" node whose children hold one "5" node with empty children yields one item
     * with one child, and that child has an empty list.
     */
    private static ArrayList<RecursiveCategoryItem> parseCategories(JSONArray categoriesJSonArray) throws JSONException {
        ArrayList<RecursiveCategoryItem> categoryItems = new ArrayList<>();
        for (int i = 0; i < categoriesJSonArray.length(); i++) {
            JSONObject categoryJSonObject = categoriesJSonArray.getJSONObject(i);
            RecursiveCategoryItem item = new RecursiveCategoryItem();
            item.setId(categoryJSonObject.getString("id_category"));
            item.setName(categoryJSonObject.getString("name"));
            item.setImageUrl(categoryJSonObject.getString("image_src"));
            item.setCategoryItemList(parseCategories(categoryJSonObject.getJSONArray("children")));
            categoryItems.add(item);
        }
        return categoryItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLocale(this, Prefs.getSelectedLanguageIso(getApplicationContext()));
        setContentView(R.layout.activity_main);
        // The cast holds only when the manifest declares GlobalClass as the application; otherwise
        // it throws ClassCastException.
        final GlobalClass app = (GlobalClass) getApplicationContext();
        // Set on every creation of this screen and read back through GlobalClass.getLaunchFlag.
        app.setLaunchFlag("1");
        AppUtils.setupBottomNavigation(this, findViewById(R.id.bottom_navigation_view_main_activity), "Home");
        VolleyManager.getInstance(this).sendRequest(new NetworkModel(app).setURL(AppConstants.HOME_URL)
                .setMessage("MainActivity.java - fetchHomeData").setVolleyCallback(new VolleyManager.VolleyCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject mainJSonObject = new JSONObject(response);
                            // The categories are stored before image_search is read. If that key
                            // is missing or is not a boolean, the tree is kept and the flag stays
                            // null.
                            app.setCategoryItems(parseCategories(mainJSonObject.getJSONArray("categories")));
                            app.setImageSearchEnabled(mainJSonObject.getBoolean("image_search"));
                        } catch (JSONException e) {
                            AppUtils.reportException(MainActivity.this, e);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Failure leaves the stored categories as they were, which is null on a
                        // first launch.
                        AppUtils.reportException(MainActivity.this, new Exception(error.fillInStackTrace()));
                    }
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.setLocale(this, Prefs.getSelectedLanguageIso(getApplicationContext()));
    }
}
