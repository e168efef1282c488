/*
 * Shows either a nested category tree or a flat brand list as stacked item views inside one
 * vertical container. In category mode the tree comes from the application object. With a category
 * id extra, the matching node is found by a depth-first search and only its children are shown;
 * otherwise the whole tree is shown. In brand mode the list is fetched over the network, parsed
 * into items and rendered the same way once the response arrives. addItemViews recurses so that
 * each child sits in its parent's own inner container, with a background gradient chosen by
 * nesting depth, and tapping a leaf opens the product list for its id.
 */
package com.jaldeza.prestashopgenericapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.giunigor.androidapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppUtils;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.classes.Prefs;
import com.jaldeza.prestashopgenericapp.customs.RecursiveCategoryItemView;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.models.home.RecursiveCategoryItem;
import com.jaldeza.prestashopgenericapp.network.VolleyManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecursiveCategoryActivity extends AppCompatActivity {

    private ScrollView scrollView;
    private Toolbar toolbar;
    private Context context = this;
    /**
     * Set once in onCreate from the "isBrand" extra. Each leaf's click listener reads it so that
     * the opened product list is told the id belongs to a brand.
     */
    private boolean brandMode = false;
    /**
     * Application object, cast in onCreate. It supplies the category tree and the launch flag used
     * by onBackPressed.
     */
    GlobalClass app;
    /**
     * Indexed by depth plus one. Top-level rows are built with index -1, so they use entry 0,
     * their children use entry 1, and so on.
     */
    private int[] gradientColors;
    private MaterialDialog progressDialog;

    /**
     * Pre-order depth-first search: each item's id is compared case-insensitively before its
     * subtree is searched, so with duplicate ids the first one met in that order wins. A null or
     * empty list returns null, which also ends the recursion at leaves.
     */
    private RecursiveCategoryItem findItemById(ArrayList<RecursiveCategoryItem> itemArrayList, String id) {
        if (itemArrayList != null && itemArrayList.size() > 0) {
            for (RecursiveCategoryItem item : itemArrayList) {
                if (item.getId().equalsIgnoreCase(id)) {
                    return item;
                } else {
                    RecursiveCategoryItem inner_item = findItemById(item.getCategoryItemList(), id);
                    if (inner_item != null) {
                        return inner_item;
                    }
                }
            }
        }
        return null;
    }

    private void handleBrandsResponse(String response) {
        try {
            JSONObject mainJSonObject = new JSONObject(response);
            // Both "status" and "message" must be present, or getString throws and the whole
            // response is only reported.
            String status = mainJSonObject.getString("status");
            String message = mainJSonObject.getString("message");
            // Any nonblank message is toasted whatever the status, so a failure message is still
            // shown to the user.
            if (!message.trim().isEmpty()) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
            // Brands are listed only when status equals "success" in any letter case.
            if (status.equalsIgnoreCase("success")) {
                JSONArray manufacturersJSonArray = mainJSonObject.getJSONArray("brands");
                ArrayList<RecursiveCategoryItem> brandsArrayList = new ArrayList<>();
                for (int i = 0; i < manufacturersJSonArray.length(); i++) {
                    JSONObject manufacturerJSonObjectTmp = manufacturersJSonArray.getJSONObject(i);
                    // Each brand becomes an item with no child list, so every brand row acts as a
                    // leaf and opens a product list when tapped.
                    RecursiveCategoryItem recursiveCategoryItem = new RecursiveCategoryItem();
                    recursiveCategoryItem.setId(manufacturerJSonObjectTmp.getString("id_manufacturer"));
                    recursiveCategoryItem.setName(manufacturerJSonObjectTmp.getString("name"));
                    recursiveCategoryItem.setImageUrl(manufacturerJSonObjectTmp.getString("image_src"));
                    brandsArrayList.add(recursiveCategoryItem);
                }
                LinearLayout linearLayoutBrandItems = findViewById(R.id.linearLayoutRecursiveItems);
                // Depth -1 marks these rows as top level, so they get the first gradient color
                // just like top-level categories.
                addItemViews(brandsArrayList, linearLayoutBrandItems, -1);
            }
        } catch (Exception e) {
            AppUtils.reportException(this, e);
        }
    }

    /**
     * Every child subtree is built eagerly, not on tap. Children go into the item view's own inner
     * container before that item view is attached to the parent container, so collapsing a row
     * hides its whole subtree at once.
     */
    private void addItemViews(final ArrayList<RecursiveCategoryItem> itemArrayList, LinearLayout linearLayoutParentContainer, final int index) {
        for (final RecursiveCategoryItem item : itemArrayList) {
            final RecursiveCategoryItemView itemView = (RecursiveCategoryItemView) LayoutInflater.from(context).inflate(R.layout.recursive_category_menu_single_item_layout, null);
            itemView.setCategoryId(item.getId());
            itemView.setCategoryName(context, item.getName());
            itemView.setCategoryImage(context, item.getImageUrl());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the inner container between GONE and VISIBLE, expanding or
                    // collapsing the children.
                    if (itemView.getLinearLayoutRecursiveItems().getVisibility() == View.GONE) {
                        itemView.getLinearLayoutRecursiveItems().setVisibility(View.VISIBLE);
                    } else {
                        itemView.getLinearLayoutRecursiveItems().setVisibility(View.GONE);
                    }
                    // Only items with a null or empty child list open the product list; items with
                    // children just expand or collapse.
                    if (item.getCategoryItemList() == null || item.getCategoryItemList().size() == 0) { // Start activity to show selected category products

                        Intent intent_product_list = new Intent(context, CategoryProductsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString(AppConstants.KEY_CATEGORY_ID, item.getId());
                        bundle.putString(AppConstants.KEY_CATEGORY_NAME, item.getName());
                        // The "isBrand" extra is added only in brand mode, so category ids are
                        // sent without it.
                        if (brandMode) {
                            bundle.putBoolean("isBrand", true);
                        }
                        intent_product_list.putExtras(bundle);
                        startActivity(intent_product_list);
                   }
                }
            });

            GradientDrawable gradient;
            // The gradient starts at white on the leading edge: on the right in right-to-left
            // layouts and on the left otherwise. It then fades to the depth color.
            if (AppUtils.isRtl(context)) {
                gradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{Color.WHITE, gradientColors[index + 1]});
            } else {
                gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.WHITE, gradientColors[index + 1]});
            }
            itemView.setBackground(gradient);
            if (item.getCategoryItemList() != null && item.getCategoryItemList().size() > 0) {
                // Children are built one level deeper, so a grandchild of a top-level row uses
                // gradientColors[2].
                addItemViews(item.getCategoryItemList(), itemView.getLinearLayoutRecursiveItems(), (index + 1));
            }
            linearLayoutParentContainer.addView(itemView);
        }
    }

    /**
     * Replaces the standard title with a white 18sp TextView. Passing DISPLAY_SHOW_CUSTOM alone as
     * the display options clears the other options, so only the custom view is shown as the title.
     */
    private void setupToolbar(String title) {
        toolbar = findViewById(R.id.toolbar_recursive_category);
        setSupportActionBar(toolbar);

        // Set custom title
        TextView textView = new TextView(this);
        textView.setText(title);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(textView);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        AppUtils.applyToolbarColors(getApplicationContext(), toolbar);
        AppUtils.setupToolbarNavigation(toolbar, this);
        AppUtils.applyStatusBarColor(toolbar, getWindow(), getResources());
    }

    /**
     * The progress dialog stays up until a callback runs or the activity is destroyed. On error,
     * nothing is listed and the failure is only reported.
     */
    private void fetchBrands() {
        // The dialog is shown before the request is queued and is hidden in both callbacks.
        showProgress();
        NetworkModel networkModel = new NetworkModel(getApplicationContext()).setActivity(this)
                .setContext(getApplicationContext()).setURL(AppConstants.BRANDS_URL)
                .setMessage("RecursiveCategoryActivity.java - callApiToFetchBrands").setHeaderParams(null)
                .setVolleyCallback(new VolleyManager.VolleyCallback() {
                    @Override
                    public void onSuccess(String response) {
                        hideProgress();
                        // A response that arrives after the activity was destroyed is dropped, so
                        // no views are touched after teardown.
                        if (!isDestroyed()) {
                            handleBrandsResponse(response);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                        AppUtils.reportException(RecursiveCategoryActivity.this, new Exception(error.fillInStackTrace()));
                    }
                });
        VolleyManager.getInstance(context).sendRequest(networkModel);
    }

    private void loadGradientColors() {
        gradientColors = AppUtils.generateGradientColors(context, Prefs.getCategoryColor(context)); // One background color per nesting level.
    }

    /**
     * The dialog is built on the first call and reused after that. It cannot be cancelled, so it
     * stays up until hideProgress runs. The stored font path has its "fonts/" prefix removed
     * before it is used as the typeface name.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new MaterialDialog.Builder(this)
                    .typeface(Prefs.getFontPath(context).replace("fonts/", ""), Prefs.getFontPath(context).replace("fonts/", ""))
                    .title(AppUtils.getLocalizedString(context, R.string.app_text_wait))
                    .content(AppUtils.getLocalizedString(context, R.string.app_text_loading))
                    .cancelable(false)
                    .progress(true, 0).build();
        }
        // Showing a dialog on a finishing or destroyed activity is skipped, because its window is
        // going away.
        if (!isFinishing() && !isDestroyed()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        // Does nothing if the dialog was never built or is not showing, so both network callbacks
        // and onDestroy can call it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // When the launch flag is "1" and this activity is the only one in its task, MainActivity
        // is started with CLEAR_TOP before this activity finishes, so going back leads to the main
        // screen instead of leaving the app.
        if (app.getLaunchFlag() != null && app.getLaunchFlag().equalsIgnoreCase("1") && isTaskRoot()) {
            Intent intn = new Intent(this, MainActivity.class);
            intn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intn);
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setLocale(this, Prefs.getSelectedLanguageIso(getApplicationContext())); // Set language
        setContentView(R.layout.activity_recursive_category);

        // The stored background color has no leading '#', so one is added before parsing.
        findViewById(R.id.recursive_category_activity_top_main_layout).setBackgroundColor(Color.parseColor("#" + Prefs.getBackgroundColor(this)));

        app = (GlobalClass) getApplicationContext();

        ViewGroup bottom_navigation_bar_container = findViewById(R.id.bottom_navigation_view_recursive_category_activity);
        AppUtils.setupBottomNavigation(this, bottom_navigation_bar_container, "Category");
        AppUtils.placeAboveBottomNavigation(this, R.id.bottom_navigation_view_recursive_category_activity, new int[]{R.id.linearLayoutAboveBottomNavigationViewContainer});

        // Must run before any addItemViews call, because addItemViews reads gradientColors.
        loadGradientColors(); // Load colors for items background.

        scrollView = findViewById(R.id.scrollViewRecursiveItems);
        LinearLayout linearLayoutParentContainer = findViewById(R.id.linearLayoutRecursiveItems);
        // Only an extra that is present and true enters brand mode; a false value falls through to
        // categories.
        if (getIntent().hasExtra("isBrand") && getIntent().getBooleanExtra("isBrand", false)) { // Brand items instead of category items.
            brandMode = true;
            setupToolbar(AppUtils.getLocalizedString(this, R.string.app_text_brands));
            fetchBrands(); //Collecting brands from the server.
        } else {
            // If the categories are not loaded yet, no toolbar is set up and nothing is listed.
            if (app.getCategoryItems() != null) { // Categories are loaded
                if (getIntent().hasExtra(AppConstants.KEY_CATEGORY_ID)) { // Intent contains category menu id. sub items to be displayed.
                    String item_id = getIntent().getStringExtra(AppConstants.KEY_CATEGORY_ID);
                    RecursiveCategoryItem item = findItemById(app.getCategoryItems(), item_id); // Find the item by ID in categories fetched.
                    // An unknown id or a null child list leaves the list empty under the generic
                    // title. An empty child list shows the item's name with no rows.
                    if (item != null && item.getCategoryItemList() != null) { // Item found with the given category ID and it has sub items.
                        setupToolbar(item.getName());
                        addItemViews(item.getCategoryItemList(), linearLayoutParentContainer, -1);
                    } else {
                        setupToolbar(AppUtils.getLocalizedString(this, R.string.app_text_category));
                    }
                } else {
                    setupToolbar(AppUtils.getLocalizedString(this, R.string.app_text_category));
                    addItemViews(app.getCategoryItems(), linearLayoutParentContainer, -1);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home button goes through onBackPressed, so it follows the same
                // launch-flag handling as the back key.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving the activity's window.
        hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The locale is applied again on every resume, not only at creation.
        AppUtils.setLocale(this, Prefs.getSelectedLanguageIso(getApplicationContext())); // Set language
    }
}
