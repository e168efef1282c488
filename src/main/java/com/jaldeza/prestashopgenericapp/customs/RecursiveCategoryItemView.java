/*
 * Backs one category row inflated from XML. Its image, name and nested-row container are looked up
 * once in onFinishInflate. The setters therefore work only on a row that has finished inflating.
 * Callers add sub-rows to the nested container and control its visibility.
 */
package com.jaldeza.prestashopgenericapp.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.giunigor.androidapp.R;
import com.squareup.picasso.Picasso;

/** A category row: image, name and hidden sub-rows. */
public class RecursiveCategoryItemView extends LinearLayout {

    private String categoryId;
    private ImageView imageViewCategory;
    private TextView textViewCategoryName;
    private LinearLayout linearLayoutRecursiveItems;

    public RecursiveCategoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist in the inflated layout. Until this runs the fields are null and the
        // setters throw.
        imageViewCategory = findViewById(R.id.imageViewCategory);
        textViewCategoryName = findViewById(R.id.textViewCategoryName);
        linearLayoutRecursiveItems = findViewById(R.id.linearLayoutRecursiveItems);
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(Context context, String name) {
        textViewCategoryName.setText(name);
    }

    public void setCategoryImage(Context context, String imageUrl) {
        // Picasso refuses an empty path.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // Picasso loads asynchronously; for a null or empty URL the image view keeps what the
            // layout gave it.
            Picasso.with(context).load(imageUrl).into(imageViewCategory);
        }
    }

    public LinearLayout getLinearLayoutRecursiveItems() {
        // Exposed so that the owner can append child rows and switch them between VISIBLE and
        // GONE, which the tests check.
        return linearLayoutRecursiveItems;
    }
}
