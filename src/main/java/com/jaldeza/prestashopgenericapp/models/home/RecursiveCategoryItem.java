/*
 * Represents one node of the category tree: id, name, image URL and child list. MainActivity
 * builds it recursively from the home JSON, and brands use the same shape.
 */
package com.jaldeza.prestashopgenericapp.models.home;

import java.util.ArrayList;

/** A category with its sub-categories, or a brand. */
public class RecursiveCategoryItem {

    private String id;
    private String name;
    private String imageUrl;
    /**
     * Leaves built by MainActivity.parseCategories get an empty list; the field is null only if
     * never set.
     */
    private ArrayList<RecursiveCategoryItem> categoryItemList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ArrayList<RecursiveCategoryItem> getCategoryItemList() {
        return categoryItemList;
    }

    public void setCategoryItemList(ArrayList<RecursiveCategoryItem> categoryItemList) {
        this.categoryItemList = categoryItemList;
    }
}
