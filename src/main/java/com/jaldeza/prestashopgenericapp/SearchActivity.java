/*
 * Offers text search through a persistent search box with a short history, plus search by a
 * cropped image when the application object enables it. Chosen terms, clicked suggestions and
 * image-search results are all handed to CategoryProductsActivity. The search box is rebuilt on
 * every onStart from the history held on the application object, and submitting a term updates
 * that history both there and in preferences. For image search, the cropper's result is decoded
 * into selectedBitmap and shown as a preview. The search button then uploads it as a PNG multipart
 * request, with a loading dialog shown until a response or error arrives.
 */
package com.jaldeza.prestashopgenericapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.giunigor.androidapp.R;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppUtils;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.classes.MultipartRequest;
import com.jaldeza.prestashopgenericapp.classes.Prefs;
import com.jaldeza.prestashopgenericapp.network.VolleyManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity{

    /**
     * Holds the application context, set in onCreate, not the activity. It is used for
     * preferences, strings, toasts and the request queue.
     */
    private Context context;
    LinearLayout imageContainerOuter;
    LinearLayout imageContainerInner;
    private SearchBox searchBox;
    private Button searchByImageButton;
    private Button newImageButton;
    private Button searchButton;
    private ImageView pickedImageView;
    private ScrollView imageSearchView;
    /**
     * Latest decoded pick. It stays null until a crop succeeds, and the search button does nothing
     * while it is null.
     */
    Bitmap selectedBitmap;
    GlobalClass app;
    /**
     * Replaced on every showProgress call, after the previous dialog has been dismissed.
     */
    MaterialDialog progressDialog;

    /**
     * Multipart POST with the image as the "file" part plus language, currency, email and search
     * type. A response containing "fproducts" is passed whole to CategoryProductsActivity. Any
     * other response toasts "no product", and a JSON parse failure is reported.
     */
    private void uploadImageSearch(final Bitmap bitmap) {
        showProgress();
        String url = AppUtils.buildUrl(context, AppConstants.IMAGE_SEARCH_PATH);
        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                hideProgress();
                try {
                    // The response bytes are decoded with the platform default charset before JSON
                    // parsing.
                    JSONObject object = new JSONObject(new String(response.data));
                    if (object.has("fproducts")) {
                        Intent intent = new Intent(SearchActivity.this, CategoryProductsActivity.class);
                        // If CategoryProductsActivity is already in the back stack, the activities
                        // above it are cleared.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundle = new Bundle();
                        // The key's own constant is used as its value, so this extra works as a
                        // presence flag.
                        bundle.putString(AppConstants.KEY_IMAGE_SEARCH, AppConstants.KEY_IMAGE_SEARCH);

                        // The whole response object is serialized back to a string and passed on
                        // unchanged.
                        bundle.putString(AppConstants.KEY_IMAGE_SEARCH_RESPONSE, object.toString());

                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), AppUtils.getLocalizedString(context, R.string.app_text_msg_no_product), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    AppUtils.reportException(context, e);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            // The file name comes from the current time in milliseconds, so a time of
            // 1234567890123 gives "1234567890123.png".
            @Override
            protected Map<String, MultipartRequest.FilePart> getFileParts() {
                Map<String, MultipartRequest.FilePart> map = new HashMap<>();
                map.put("file", new MultipartRequest.FilePart(System.currentTimeMillis() + ".png",
                        bitmapToPngBytes(bitmap)));
                return map;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The selected language falls back to the default language when it is null or
                // empty; the currency below follows the same rule.
                if (Prefs.getSelectedLanguageIso(context) != null && !Prefs.getSelectedLanguageIso(context).isEmpty()) {
                    /*** Current selected lang iso_code. ****/
                    params.put("iso_code", Prefs.getSelectedLanguageIso(context));
                } else {
                    params.put("iso_code", Prefs.getDefaultLanguageIso(context));
                }
                if (Prefs.getSelectedCurrencyId(context)!=null && !Prefs.getSelectedCurrencyId(context).isEmpty()) {
                    params.put("id_currency", Prefs.getSelectedCurrencyId(context));
                } else {
                    params.put("id_currency", Prefs.getDefaultCurrencyId(context));
                }
                params.put("email", AppUtils.getCustomerEmail(context));
                // The search type is always "image" for this request.
                params.put("search_type", "image");
                return params;
            }
        };
        VolleyManager.getInstance(context).addToRequestQueue(multipartRequest);
    }

    /**
     * Called only when image search is enabled. It finds the views inside the image-search scroll
     * view and wires the three buttons.
     */
    private void setupImageSearchViews() {
        imageSearchView = findViewById(R.id.viewImageSearch);
        searchByImageButton = imageSearchView.findViewById(R.id.buttonSearchByImage);
        imageContainerOuter = imageSearchView.findViewById(R.id.linearLayoutImageContainerOuter);
        imageContainerInner = imageSearchView.findViewById(R.id.linearLayoutImageContainerInner);
        pickedImageView = imageSearchView.findViewById(R.id.imageViewImagePicked);
        newImageButton = imageSearchView.findViewById(R.id.buttonNewImage);
        searchButton = imageSearchView.findViewById(R.id.buttonSearch);

        searchByImageButton.setText(AppUtils.getLocalizedString(context, R.string.app_text_search_by_image));
        searchByImageButton.setTextColor(Color.BLACK);
        searchByImageButton.setBackgroundColor(Color.LTGRAY);

        AppUtils.styleButton(searchByImageButton);
        searchByImageButton.setVisibility(View.VISIBLE);
        searchByImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the cropper with guidelines shown. Its result comes back through
                // onActivityResult under request code 203.
                CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(SearchActivity.this); // Launch activity for image picking.
            }
        });

        // Two nested borders frame the preview: black at 8 on the outside and white at 6 on the
        // inside.
        AppUtils.setBorder(imageContainerOuter, Color.BLACK, 8.0f);
        AppUtils.setBorder(imageContainerInner, Color.WHITE, 6.0f);

        newImageButton.setText(AppUtils.getLocalizedString(context, R.string.app_text_new_image));
        newImageButton.setBackgroundColor(ContextCompat.getColor(context, R.color.onsale_product_color));
        newImageButton.setTextColor(AppUtils.parseColor(Prefs.getButtonTextColor(context)));

        AppUtils.styleButton(newImageButton);
        newImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "new image" button reuses the pick flow by clicking the first button for the
                // user.
                searchByImageButton.performClick();
            }
        });

        searchButton.setText(AppUtils.getLocalizedString(context, R.string.app_text_search_image));
        searchButton.setBackgroundColor(AppUtils.parseColor(Prefs.getButtonBackgroundColor(context)));
        searchButton.setTextColor(AppUtils.parseColor(Prefs.getButtonTextColor(context)));
        AppUtils.styleButton(searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until an image has been decoded.
                if (selectedBitmap != null) {
                    uploadImageSearch(selectedBitmap);
                }
            }
        });

        pickedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's on-screen y position plus its height is the scroll target. A button
                // at y=900 with height 120 scrolls to y=1020.
                int[] pos = new int[2];
                searchButton.getLocationOnScreen(pos);
                imageSearchView.smoothScrollTo(pos[0], (pos[1] + searchButton.getHeight()));
            }
        });
    }

    /**
     * Runs on every onStart, so suggestions include terms added during earlier visits.
     */
    private void setupSearchBox() {
        searchBox = findViewById(R.id.searchbox);
        searchBox.b(this);
        searchBox.e();
        // A shallow copy is made, so reversing it leaves the shared history in oldest-first order.
        ArrayList<String> search_histories = (ArrayList<String>) app.getSearchHistory().clone();

        if (search_histories.size() > 0) {
            // The box lists the newest entries first: a history of [x, y, z] is added as z, y, x,
            // each with the history icon.
            Collections.reverse(search_histories);
            for (String item : search_histories) {
                SearchResult searchItem = new SearchResult(item, getResources().getDrawable(R.drawable.ic_history));
                searchBox.a(searchItem);
            }
        }
        searchBox.setMenuListener(new SearchBox.MenuListener() {
            @Override
            public void onMenuClick() {


            }

        });

        searchBox.setSearchListener(new SearchBox.SearchListener() {

            @Override
            public void a(String searchTerm) {

            }

            @Override
            public void a() {

            }

            @Override
            public void onResultClick(SearchResult result) {
                Intent intent = new Intent(SearchActivity.this, CategoryProductsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.KEY_SEARCH_TERM, result.a.toString());
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void b() {

            }

            // A new term evicts the oldest when five are stored. A term already present is not
            // added again. The term is compared and stored trimmed.
            @Override
            public void b(String searchTerm) {
                // The shared list is changed in place and then stored back on the application
                // object.
                ArrayList<String> search_histories = app.getSearchHistory();
                if (!search_histories.contains(searchTerm.trim())) {
                    // With [a, b, c, d, e] stored, submitting "f" removes "a" and gives [b, c, d,
                    // e, f].
                    if (search_histories.size() >= 5) {
                        search_histories.remove(0);
                    }
                    search_histories.add(searchTerm.trim());
                }
                app.setSearchHistory(search_histories);

                // The history is also saved to preferences so that it outlives the application
                // object.
                Prefs.saveSearchHistory(context, search_histories);
                Intent intent = new Intent(SearchActivity.this, CategoryProductsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                // The untrimmed term is passed on, while the history keeps the trimmed form.
                bundle.putString(AppConstants.KEY_SEARCH_TERM, searchTerm);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });

    }

    /**
     * <p>Shows a loading dialog, replacing any previous one.</p>
     */
    public void showProgress() {
        // Any dialog still showing is dismissed before a new one replaces the reference.
        hideProgress();
        // Unlike the history handling above, this dialog is built fresh on each call instead of
        // being reused.
        progressDialog = new MaterialDialog.Builder(this)
                .typeface(Prefs.getFontPath(context).replace("fonts/", ""), Prefs.getFontPath(context).replace("fonts/", ""))
                .title(AppUtils.getLocalizedString(context, R.string.app_text_wait))
                .content(AppUtils.getLocalizedString(context, R.string.app_text_loading))
                .progress(true, 0).build();
        progressDialog.show();
    }

    /**
     * PNG is lossless, so Bitmap.compress ignores the quality value of 80 and the output is the
     * full-quality image.
     */
    public byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * <p>Method to hide progress for task completion.</p>
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            searchBox.a(matches.get(0));
        } else if (requestCode == 203) {   // Image picked.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    // The bitmap used for upload is decoded from the crop result's Uri, and
                    // Picasso loads the same Uri separately for the preview. Any exception while
                    // decoding shows a generic error toast.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), result.b());
                    if (bitmap != null) {
                        selectedBitmap = bitmap;

                        Picasso.with(context).load(result.b()).into(pickedImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The framed preview is shown only after Picasso has loaded the
                                // image; a load failure hides both frames again.
                                imageContainerOuter.setVisibility(View.VISIBLE);
                                imageContainerInner.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                imageContainerInner.setVisibility(View.GONE);
                                imageContainerOuter.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), AppUtils.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }
        // The superclass is called for every request code, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setLocale(this, Prefs.getSelectedLanguageIso(getApplicationContext())); // Set language
        setContentView(R.layout.activity_search);
        // The platform action bar is hidden; the search box is the only header.
        getActionBar().hide();
        context = getApplicationContext();

        findViewById(R.id.search_activity_top_main_layout).setBackgroundColor(Color.parseColor("#" + Prefs.getBackgroundColor(context)));

        app = (GlobalClass) getApplicationContext();
        // A null flag counts as disabled, so the image-search views stay unset.
        if ((app.getImageSearchEnabled() != null) && app.getImageSearchEnabled()) {
            setupImageSearchViews();
        }

        if (AppUtils.isNetworkAvailable(context)) {
        }

    }

    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppUtils.setLocale(this, Prefs.getSelectedLanguageIso(getApplicationContext())); // Set language
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before the refresh, so the activity is refreshed only once per
        // request.
        if (app.isRefreshRequired()) {
            app.setRefreshRequired(false);
            AppUtils.refreshActivity(this);
        }

        // The search box is rebuilt on every start, after any refresh, so it reflects the current
        // history.
        setupSearchBox();
        searchBox.a(true);
    }
}
