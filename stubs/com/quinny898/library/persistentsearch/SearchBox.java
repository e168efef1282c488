// Stand-in for the persistent search box library's SearchBox, which no registry serves: a text
// field, a mic that starts the speech recognizer, and a list of suggestions.
package com.quinny898.library.persistentsearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout. Its first child is a bar holding the text field and a mic that stays hidden
 * until b(Activity). Its second child is a hidden list of suggestion rows. A search action on the
 * field passes the field's text to the listener's b(String).
 */
public class SearchBox extends LinearLayout {

    private final EditText field;
    private final ImageView mic;
    private final LinearLayout results;
    private SearchListener searchListener;

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        field = new EditText(context);
        field.setSingleLine();
        bar.addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mic = new ImageView(context);
        mic.setId(android.R.id.icon);
        mic.setImageResource(android.R.drawable.ic_btn_speak_now);
        mic.setVisibility(GONE);
        bar.addView(mic);
        addView(bar);
        results = new LinearLayout(context);
        results.setOrientation(VERTICAL);
        results.setVisibility(GONE);
        addView(results);
        field.setOnEditorActionListener((view, actionId, event) -> {
            searchListener.b(field.getText().toString());
            return true;
        });
    }

    /** Shows the mic, which starts the speech recognizer for request code 1234. */
    public void b(final Activity activity) {
        mic.setVisibility(VISIBLE);
        mic.setOnClickListener(view -> activity.startActivityForResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM), 1234));
    }

    public void e() {
        results.removeAllViews();
    }

    public void a(final SearchResult result) {
        TextView row = new TextView(getContext());
        row.setText(result.a);
        row.setCompoundDrawablesWithIntrinsicBounds(result.icon, null, null, null);
        row.setOnClickListener(view -> searchListener.onResultClick(result));
        results.addView(row);
    }

    public void a(boolean open) {
        results.setVisibility(open ? VISIBLE : GONE);
        if (open) {
            searchListener.a();
        }
    }

    public void a(String text) {
        field.setText(text);
    }

    /** No menu button here. */
    public void setMenuListener(MenuListener menuListener) {
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public interface MenuListener {
        void onMenuClick();
    }

    /** This stand-in reports opening (a()) and submitted text (b(String)) only. */
    public interface SearchListener {
        void a(String searchTerm);

        void a();

        void onResultClick(SearchResult result);

        void b();

        void b(String searchTerm);
    }
}
