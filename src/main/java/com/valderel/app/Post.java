package com.valderel.app;

/**
 * Represents a post returned by the WordPress API
 */
public class Post {

    /**
     * ID is kept as text, read with getString from the posts JSON.
     */
    public String ID;
    public String title;
    public String excerpt;
    public String content;
    public String modified;
    public String categoryname;
    public int categoryid;
    public String authorName;
    public String URL;
}
