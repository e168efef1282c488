/*
 * Collects static helpers shared by the screens: error toasts, colour parsing and gradients,
 * locale switching, toolbar and status-bar colouring, the bottom navigation bar, layout rules, URL
 * building and connectivity checks. Colours come from Prefs as hex strings without '#', and
 * parseColor adds the '#'. The bottom navigation links the top-level screens, and each tap
 * replaces the current screen.
 */
package com.jaldeza.prestashopgenericapp.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.giunigor.androidapp.R;
import com.jaldeza.prestashopgenericapp.MainActivity;
import com.jaldeza.prestashopgenericapp.RecursiveCategoryActivity;
import com.jaldeza.prestashopgenericapp.SearchActivity;

import java.util.Locale;

public final class AppUtils {

    /**
     * Sets how many colours generateGradientColors returns; each further level blends another
     * tenth toward white.
     */
    private static final int GRADIENT_LEVELS = 10;

    private AppUtils() {
    }

    /**
     * Logs the full stack trace and shows the localized "went wrong" text; the tests match it as
     * "Something went wrong". The application context lets the toast outlive the activity.
     */
    public static void reportException(Context context, Exception e) {
        Log.e("AppUtils", "Reported", e);
        Toast.makeText(context.getApplicationContext(), getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_LONG).show();
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static int parseColor(String color) {
        // Accepts hex with or without '#', so "3F51B5" and "#3F51B5" give the same colour. Text
        // that is not valid throws IllegalArgumentException.
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }

    /**
     * Level 0 is the base colour itself, and level n is n tenths of the way to white. With base
     * "FF9800", level 2 is a 20% blend toward white, and the last level is 90%.
     */
    public static int[] generateGradientColors(Context context, String baseColor) {
        int[] colors = new int[GRADIENT_LEVELS];
        for (int level = 0; level < GRADIENT_LEVELS; level++) {
            colors[level] = ColorUtils.blendARGB(parseColor(baseColor), Color.WHITE, (float) level / GRADIENT_LEVELS);
        }
        return colors;
    }

    public static String getLocalizedString(Context context, int resId) {
        return context.getString(resId);
    }

    /** Applies the language to the activity's and the application's resources. */
    public static void setLocale(Activity activity, String languageIso) {
        for (Resources resources : new Resources[]{activity.getResources(), activity.getApplicationContext().getResources()}) {
            Configuration configuration = resources.getConfiguration();
            // An empty code falls back to the device default. Updating both the activity and the
            // application resources keeps strings resolved through the application context, such
            // as toasts, in the same language as the screen.
            configuration.setLocale(languageIso.isEmpty() ? Locale.getDefault() : new Locale(languageIso));
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    public static void applyToolbarColors(Context context, Toolbar toolbar) {
        toolbar.setBackgroundColor(parseColor(Prefs.getButtonBackgroundColor(context)));
    }

    /** The back arrow reaches onOptionsItemSelected as android.R.id.home. */
    public static void setupToolbarNavigation(Toolbar toolbar, AppCompatActivity activity) {
        // The activity must already have a support action bar set; otherwise getSupportActionBar
        // returns null.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public static void applyStatusBarColor(Toolbar toolbar, Window window, Resources resources) {
        // Copies the toolbar colour to the status bar. The toolbar background must be a
        // ColorDrawable, as setBackgroundColor in applyToolbarColors makes it, so call this
        // afterwards.
        window.setStatusBarColor(((ColorDrawable) toolbar.getBackground()).getColor());
    }

    /** Home, Category, Brands and Search entries: each starts its screen and finishes this one. */
    public static void setupBottomNavigation(final Activity activity, ViewGroup container, String selected) {
        // The three arrays are indexed together and give the on-screen order. Category and Brands
        // open the same screen, and only the isBrand extra, true for Brands, tells them apart.
        String[] names = {"Home", "Category", "Brands", "Search"};
        int[] labels = {R.string.app_text_home, R.string.app_text_category, R.string.app_text_brands, R.string.app_text_search};
        Class<?>[] screens = {MainActivity.class, RecursiveCategoryActivity.class, RecursiveCategoryActivity.class, SearchActivity.class};
        container.setBackgroundColor(parseColor(Prefs.getButtonBackgroundColor(activity)));
        for (int i = 0; i < names.length; i++) {
            TextView entry = new TextView(activity);
            entry.setText(getLocalizedString(activity, labels[i]));
            entry.setGravity(Gravity.CENTER);
            // The entry whose name equals selected is drawn white and the others light grey; a
            // selected value matching no name leaves all of them grey.
            entry.setTextColor(names[i].equals(selected) ? Color.WHITE : Color.LTGRAY);
            final Intent intent = new Intent(activity, screens[i]).putExtra("isBrand", names[i].equals("Brands"));
            entry.setOnClickListener(view -> {
                activity.startActivity(intent);
                // Finishing after the start keeps a single top-level screen on the back stack.
                activity.finish();
            });
            // Width 0 with weight 1 splits the container equally among the four entries. The
            // container must be a LinearLayout for these params to take effect.
            container.addView(entry, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Each listed view must exist in the current layout and sit directly in a RelativeLayout; the
     * added ABOVE rule keeps it above the navigation view.
     */
    public static void placeAboveBottomNavigation(Activity activity, int navigationId, int[] viewIds) {
        for (int viewId : viewIds) {
            ((RelativeLayout.LayoutParams) activity.findViewById(viewId).getLayoutParams()).addRule(RelativeLayout.ABOVE, navigationId);
        }
    }

    public static String buildUrl(Context context, String path) {
        // Plain concatenation with no separator added, so the stored shop URL must end in '/' and
        // the path must not begin with one.
        return Prefs.getShopUrl(context) + path;
    }

    /** Signing in is not part of this app: empty unless stored. */
    public static String getCustomerEmail(Context context) {
        return Prefs.get(context, "customer_email", "");
    }

    public static void styleButton(Button button) {
        // Leaves the label in the case it was written in, instead of all caps.
        button.setAllCaps(false);
    }

    public static void setBorder(View view, int color, float width) {
        GradientDrawable border = new GradientDrawable();
        // Rounds the width to whole pixels, so 1.6 becomes 2. Padding equal to the stroke keeps
        // content off the border. Any previous background is replaced.
        int stroke = Math.round(width);
        border.setStroke(stroke, color);
        view.setBackground(border);
        view.setPadding(stroke, stroke, stroke, stroke);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Returns true only when an active network exists and reports itself connected; having no
        // active network gives false.
        return info != null && info.isConnected();
    }

    public static void refreshActivity(Activity activity) {
        // Recreates the screen with the same intent, so its extras are kept.
        activity.finish();
        activity.startActivity(activity.getIntent());
    }
}
