/*
 * Shows a product list whose source is chosen from the intent extras. An image-search response
 * that is already in the extras is parsed right away. A search term, or a category or brand id,
 * becomes a query on the products path, and that query is fetched through VolleyManager. Both
 * paths end in showProducts, which turns each product into one text row. The saved language is
 * applied before the layout is inflated, and again on every resume.
 */
package com.jaldeza.prestashopgenericapp;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.giunigor.androidapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppUtils;
import com.jaldeza.prestashopgenericapp.classes.Prefs;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.network.VolleyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The products of a category, brand, search term or image search. */
public class CategoryProductsActivity extends AppCompatActivity {

    /**
     * Reads the "fproducts" array from the response. If the array is missing or empty, only a "no
     * product" toast is shown. Otherwise one TextView per product is appended in array order, as
     * name, two spaces, then price. For example, {"name":"Red shirt","price":"19.90"} becomes "Red
     * shirt  19.90". If a product lacks name or price, the JSONException ends the loop, rows
     * already added stay, and the error is reported.
     */
    private void showProducts(String response) {
        try {
            JSONArray productsJSonArray = new JSONObject(response).optJSONArray("fproducts");
            if (productsJSonArray == null || productsJSonArray.length() == 0) {
                Toast.makeText(getApplicationContext(), AppUtils.getLocalizedString(this, R.string.app_text_msg_no_product), Toast.LENGTH_LONG).show();
                return;
            }
            for (int i = 0; i < productsJSonArray.length(); i++) {
                JSONObject productJSonObject = productsJSonArray.getJSONObject(i);
                TextView textView = new TextView(this);
                textView.setText(productJSonObject.getString("name") + "  " + productJSonObject.getString("price"));
                ((LinearLayout) findViewById(R.id.linearLayoutProducts)).addView(textView);
            }
        } catch (JSONException e) {
            AppUtils.reportException(this, e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so that the inflated layout already uses the selected
        // language; an empty selection means the device default.
        AppUtils.setLocale(this, Prefs.getSelectedLanguageIso(getApplicationContext()));
        setContentView(R.layout.activity_category_products);
        Bundle extras = getIntent().getExtras();
        String query;
        // The image-search key is checked first, then the search term, then the category. Only the
        // presence of a key decides the branch, not its value.
        if (extras.containsKey(AppConstants.KEY_IMAGE_SEARCH)) {
            setTitle(AppUtils.getLocalizedString(this, R.string.app_text_search_by_image));
            showProducts(extras.getString(AppConstants.KEY_IMAGE_SEARCH_RESPONSE));
            // Returning here skips the network request, because the image-search response is
            // already in hand.
            return;
        } else if (extras.containsKey(AppConstants.KEY_SEARCH_TERM)) {
            setTitle(extras.getString(AppConstants.KEY_SEARCH_TERM));
            // Uri.encode escapes the term, so "red shirt" becomes "?search=red%20shirt".
            query = "?search=" + Uri.encode(extras.getString(AppConstants.KEY_SEARCH_TERM));
        } else {
            setTitle(extras.getString(AppConstants.KEY_CATEGORY_NAME));
            // A missing isBrand extra reads as false, which means a category. For example, brand
            // id "2" gives "?id_manufacturer=2" and category id "2" gives "?id_category=2".
            query = (extras.getBoolean("isBrand") ? "?id_manufacturer=" : "?id_category=") + Uri.encode(extras.getString(AppConstants.KEY_CATEGORY_ID));
        }
        // The URL is relative here; sendRequest prefixes the shop URL that Prefs resolves through
        // the application context.
        VolleyManager.getInstance(this).sendRequest(new NetworkModel(getApplicationContext()).setURL(AppConstants.PRODUCTS_URL + query)
                .setMessage("CategoryProductsActivity.java - fetchProducts").setVolleyCallback(new VolleyManager.VolleyCallback() {
                    @Override
                    public void onSuccess(String response) {
                        showProducts(response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A failed request only logs the error and shows the generic "went wrong"
                        // toast; the list stays empty.
                        AppUtils.reportException(CategoryProductsActivity.this, new Exception(error.fillInStackTrace()));
                    }
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume so that resources follow the currently saved language.
        AppUtils.setLocale(this, Prefs.getSelectedLanguageIso(getApplicationContext()));
    }
}
