/*
 * Tests the browsing screens under Robolectric against StubShop. use(app, reachable) switches the
 * stub shop between answering and failing, and waitFor polls until an asynchronous Volley result
 * has landed. Most tests first start MainActivity so that the category tree is stored in the
 * application. They then check the tree screen, brands, navigation and product lists. start runs a
 * screen through its lifecycle, and started checks which screen was launched next.
 */
package com.jaldeza.prestashopgenericapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.*;
import android.view.*;
import android.widget.*;
import com.giunigor.androidapp.R;
import com.jaldeza.prestashopgenericapp.classes.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * This is the same application object the screens cast to, so the tests can read what
     * MainActivity stores.
     */
    private final GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // The intent is pointed at the screen's class, and setup drives the activity through
        // create, start and resume until it is visible.
        return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
    }

    private static Intent started(Activity activity, Class<?> screen) {
        // Takes the next launched intent from the shadow and fails unless its target is the
        // expected class.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ViewGroup rows(View row) {
        return row.findViewById(R.id.linearLayoutRecursiveItems);
    }

    private static ViewGroup rows(Activity activity) {
        return rows(activity.getWindow().getDecorView());
    }

    private static String title(RecursiveCategoryActivity activity) {
        // The tree screen is expected to show its title as a TextView custom view in the action
        // bar.
        return ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString();
    }

    @Test
    public void startReportsAFailedLoadElseLoadsTheShopAndOpensTheTree() throws Exception {
        // With the shop unreachable, the first start must end in the generic error toast.
        StubShop.use(app, false);
        start(MainActivity.class, new Intent());
        StubShop.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        StubShop.use(app, true);
        MainActivity activity = start(MainActivity.class, new Intent());
        // Waits for the asynchronous home load before the flag is read.
        StubShop.waitFor(() -> app.getCategoryItems() != null);
        assertTrue(app.getImageSearchEnabled());
        ((ViewGroup) activity.findViewById(R.id.bottom_navigation_view_main_activity)).getChildAt(1).performClick();
        started(activity, RecursiveCategoryActivity.class);
    }

    @Test
    public void treeRowsNestWithTheirLevelsColourToggleAndOpenLeavesHomeGoesToMainAndACategoryShowsItsChildren() throws Exception {
        StubShop.use(app, true);
        start(MainActivity.class, new Intent());
        StubShop.waitFor(() -> app.getCategoryItems() != null);
        RecursiveCategoryActivity activity = start(RecursiveCategoryActivity.class, new Intent());
        View clothes = rows(activity).getChildAt(0);
        // Shirts is two levels below the top row, so its background uses gradient level 2.
        View shirts = rows(rows(clothes).getChildAt(0)).getChildAt(0);
        // Level 2 of the default category colour "FF9800" is a 20% blend toward white.
        assertEquals(AppUtils.generateGradientColors(activity, "FF9800")[2], ((GradientDrawable) shirts.getBackground()).getColors()[1]);
        // Clicking a row with children toggles its sub-rows: the first click shows them and the
        // second hides them.
        clothes.performClick();
        assertEquals(View.VISIBLE, rows(clothes).getVisibility());
        clothes.performClick();
        assertEquals(View.GONE, rows(clothes).getVisibility());
        shirts.performClick();
        // Clicking a leaf opens its products with the leaf's id, here "5".
        assertEquals("5", started(activity, CategoryProductsActivity.class).getStringExtra(AppConstants.KEY_CATEGORY_ID));
        // The toolbar's up arrow leads back to MainActivity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        started(activity, MainActivity.class);

        // With a category id, only that category's subtree is shown under its name. An unknown id
        // gives the "Category" title and no rows.
        RecursiveCategoryActivity men = start(RecursiveCategoryActivity.class, new Intent().putExtra(AppConstants.KEY_CATEGORY_ID, "4"));
        assertEquals("Men", title(men));
        assertEquals(2, rows(men).getChildCount());
        RecursiveCategoryActivity unknown = start(RecursiveCategoryActivity.class, new Intent().putExtra(AppConstants.KEY_CATEGORY_ID, "99"));
        assertEquals("Category", title(unknown));
        assertEquals(0, rows(unknown).getChildCount());
    }

    @Test
    public void brandsAreReportedWhenUnreachableElseListedUnlessDestroyedAndOpenTheirProducts() throws Exception {
        Intent brands = new Intent().putExtra("isBrand", true);
        // Brands with the shop unreachable give the error toast and no rows.
        StubShop.use(app, false);
        Activity down = start(RecursiveCategoryActivity.class, brands);
        StubShop.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(down).getChildCount());
        StubShop.use(app, true);
        // A screen destroyed before the response must not leave its dialog showing, and it must
        // get no rows once the live screen has loaded.
        Activity gone = Robolectric.buildActivity(RecursiveCategoryActivity.class, brands).create().destroy().get();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Activity activity = start(RecursiveCategoryActivity.class, brands);
        StubShop.waitFor(() -> rows(activity).getChildCount() == 2);
        // A successful brand load toasts the brand count.
        assertEquals("2 brands", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(gone).getChildCount());
        rows(activity).getChildAt(1).performClick();
        // A brand row opens products with isBrand set to true.
        assertTrue(started(activity, CategoryProductsActivity.class).getBooleanExtra("isBrand", false));
    }

    /**
     * Waits until exactly the expected number of rows exists, then checks the title and each row's
     * "name  price" text in order.
     */
    private void assertListed(Intent intent, String title, String... products) throws Exception {
        Activity activity = start(CategoryProductsActivity.class, intent);
        ViewGroup list = activity.findViewById(R.id.linearLayoutProducts);
        StubShop.waitFor(() -> list.getChildCount() == products.length);
        assertEquals(title, activity.getTitle().toString());
        for (int i = 0; i < products.length; i++) {
            assertEquals(products[i], ((TextView) list.getChildAt(i)).getText().toString());
        }
    }

    @Test
    public void productsOfACategoryABrandATermAndAnImageSearchAreListedOrNoneToasted() throws Exception {
        StubShop.use(app, true);
        // The same intent is reused, and putExtra overwrites, so the brand call keeps id "2" and
        // adds isBrand.
        Intent two = new Intent().putExtra(AppConstants.KEY_CATEGORY_ID, "2");
        assertListed(two.putExtra(AppConstants.KEY_CATEGORY_NAME, "Women"), "Women", "Green dress  49.90");
        assertListed(two.putExtra(AppConstants.KEY_CATEGORY_NAME, "Northwind").putExtra("isBrand", true), "Northwind", "Blue shirt  21.50", "Green dress  49.90");
        // The search term becomes the title, and the listed rows come from the stub's answer to
        // "?search=SHIRT".
        assertListed(new Intent().putExtra(AppConstants.KEY_SEARCH_TERM, "SHIRT"), "SHIRT", "Red shirt  19.90", "Blue shirt  21.50");
        Intent image = new Intent().putExtra(AppConstants.KEY_IMAGE_SEARCH, AppConstants.KEY_IMAGE_SEARCH);
        // An image search whose response has an empty "fproducts" array lists no rows, is titled
        // with the localized "Search by image" text, and toasts "No product found".
        assertListed(image.putExtra(AppConstants.KEY_IMAGE_SEARCH_RESPONSE, "{\"fproducts\":[]}"), "Search by image");
        StubShop.waitFor(() -> "No product found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
