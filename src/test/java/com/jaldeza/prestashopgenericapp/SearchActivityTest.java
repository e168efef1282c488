package com.jaldeza.prestashopgenericapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.*;
import android.provider.*;
import android.speech.*;
import android.view.*;
import android.view.inputmethod.*;
import android.widget.*;
import com.afollestad.materialdialogs.MaterialDialog;
import com.giunigor.androidapp.R;
import com.jaldeza.prestashopgenericapp.classes.*;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** On a device getBitmap reads the picked file; Robolectric's is blank. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowImagesMedia {
        /**
         * Decoding the Uri's path only works for file: Uris, which is what pickAndSearch hands
         * back.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            return BitmapFactory.decodeFile(uri.getPath());
        }
    }

    /**
     * This is the application the built activities run in, so flags and history set or read here
     * are the ones the activity uses.
     */
    private final GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();

    /** bar 0: the field; bar 1: the suggestions. */
    private static TextView searchBoxChild(Activity activity, int bar, int index) {
        return (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.searchbox)).getChildAt(bar)).getChildAt(index);
    }

    private static String searchTermOfNextStart(Activity activity) {
        // This takes the intent off the started queue, so each call sees the next search in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryProductsActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(AppConstants.KEY_SEARCH_TERM);
    }

    @Test
    public void termsAreKeptFiveAtMostOnceEachShownNewestFirstAndOpenTheirProducts() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = controller.get();
        // There are six distinct terms and then a repeat of c. With a cap of five, a falls off.
        // The second c adds no entry and does not move the first one, as the expected list shows.
        for (String term : new String[]{"a", "b", "c", "d", "e", "f", "c"}) {
            searchBoxChild(activity, 0, 0).setText(term);
            searchBoxChild(activity, 0, 0).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertEquals(term, searchTermOfNextStart(activity));
        }
        // The history is asserted after the application's onCreate has run again, so it must come
        // out the same after that call.
        app.onCreate();
        assertEquals(Arrays.asList("b", "c", "d", "e", "f"), app.getSearchHistory());

        // The rows are read after a full pause-to-resume cycle. Newest first means row 0 is f, and
        // row 4, the last of five, is b.
        controller.pause().stop().restart().start().resume();
        assertEquals("f", searchBoxChild(activity, 1, 0).getText().toString());
        assertNull(searchBoxChild(activity, 1, 5));
        searchBoxChild(activity, 1, 4).performClick();
        assertEquals("b", searchTermOfNextStart(activity));
    }

    @Test
    public void micStartsTheRecognizerAndItsFirstMatchFillsTheBox() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        activity.findViewById(R.id.searchbox).findViewById(android.R.id.icon).performClick();
        ShadowActivity.IntentForResult recognizer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1234, recognizer.requestCode);
        ArrayList<String> matches = new ArrayList<>(Arrays.asList("red shirt", "bed sheet"));
        // The result carries two matches, and only the first is expected in the field.
        shadowOf(activity).receiveResult(recognizer.intent, Activity.RESULT_OK, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, matches));
        assertEquals("red shirt", searchBoxChild(activity, 0, 0).getText().toString());
    }

    /**
     * Runs one image search. The picker is answered with a one-pixel PNG of the given colour, then
     * the search button is pressed. The method returns once the progress dialog has closed.
     */
    private static void pickAndSearch(SearchActivity activity, int button, int color) throws Exception {
        activity.findViewById(button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, picker.requestCode);
        // Clearing the started queue means the caller's getNextStartedActivity can only return
        // what the search itself starts.
        shadowOf(activity).clearNextStartedActivities();
        Bitmap bitmap = Bitmap.createBitmap(new int[]{color}, 1, 1, Bitmap.Config.ARGB_8888);
        File picture = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Waiting also runs the main looper, and the container becomes visible once the picked
        // picture is shown.
        StubShop.waitFor(() -> activity.findViewById(R.id.linearLayoutImageContainerOuter).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.buttonSearch).performClick();
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The title and content are joined into one string, so a single assert covers both.
        assertEquals("Please wait" + activity.getString(R.string.app_text_loading), progress.getTitleView().getText() + "" + progress.getContentView().getText());
        // The dialog closing marks that the server's answer has been handled.
        StubShop.waitFor(() -> !progress.isShowing());
    }

    @Test
    @Config(shadows = ShadowImagesMedia.class)
    public void pickedPicturesAreUploadedAndMatchedByColour() throws Exception {
        // This points the app's shop_url at the running stub server.
        StubShop.use(app, true);
        app.setImageSearchEnabled(true);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // With image search on but no picture picked yet, pressing search must open no dialog.
        activity.findViewById(R.id.buttonSearch).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // The server's answer for a red pixel must list Red shirt, and that answer is passed on in
        // the intent that opens the products.
        pickAndSearch(activity, R.id.buttonSearchByImage, Color.rgb(224, 48, 48));
        Intent products = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppConstants.KEY_IMAGE_SEARCH, products.getStringExtra(AppConstants.KEY_IMAGE_SEARCH));
        assertTrue(products.getStringExtra(AppConstants.KEY_IMAGE_SEARCH_RESPONSE).contains("\"Red shirt\""));
        // A near-white pixel matches nothing, so no activity starts and a toast reports it.
        pickAndSearch(activity, R.id.buttonNewImage, Color.rgb(240, 240, 240));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No product found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshFlagRestartsTheScreenOnce() {
        // The flag is set before setup, so the restart happens while the activity is created, and
        // that clears the flag.
        app.setRefreshRequired(true);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(app.isRefreshRequired());
    }
}
