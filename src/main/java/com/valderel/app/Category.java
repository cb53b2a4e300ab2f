package com.valderel.app;

/**
 * Represents a category returned by the WordPress API
 */
public class Category {

    /**
     * Fields are filled by WPService from one entry of the categories JSON.
     */
    public int ID;
    public String title;
    public String slug;
    public String description;
    public int parentid;

}
