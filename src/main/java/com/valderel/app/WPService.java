/*
 * Fetches categories and posts from the WordPress REST API and turns the JSON into Category and
 * Post lists. Both static methods follow the same steps: build a URL from the shared base, open an
 * HttpURLConnection, read the whole body into a StringBuilder in 1024-character chunks, disconnect
 * in finally, then parse. They block on the network, so callers run them on worker threads. They
 * return null when the URL or the connection fails. A JSON error leaves null if it happens before
 * the list is created; otherwise the result holds the items parsed so far.
 */
package com.valderel.app;

import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has the methods to make web requests to the WordPress REST API.
 */
public class WPService {

    private static final String LOG_TAG = SearchActivity.class.getSimpleName();

    /**
     * Both endpoints build on this site base: categories under /categories/, posts under /posts/.
     * The system property wp.api.base replaces it; it is read once, when this class loads.
     */
    private static final String POSTS_API_BASE = System.getProperty("wp.api.base",
            "https://public-api.wordpress.com/rest/v1.1/sites/mobile.qa-blog.example");

    /**
     * With the default base, this is the site URL followed by /categories/.
     */
    private static final String CATS_API_BASE = POSTS_API_BASE + "/categories/";

    private static final String TYPE_POSTS = "/posts/";

    public static ArrayList<Category> getMainCategories(){
        // Stays null until parsing begins, so both early returns in the catch blocks yield null.
        ArrayList<Category> resultList = null;
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            URL url = new URL(CATS_API_BASE);
            conn = (HttpURLConnection) url.openConnection();
            // getInputStream throws IOException for connection errors and for HTTP error statuses,
            // and the catch below turns that into a null result.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            //read the json into a string
            int read;
            char[] buff = new char[1024];
            // read may fill only part of the buffer, so only the first read characters are
            // appended; -1 marks the end of the stream.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            //URL is invalid
            return resultList;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error connecting to Wordpress API", e);
            return resultList;
        } finally {
            // conn is still null when the URL could not be built or openConnection threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray catsJsonArray = jsonObj.getJSONArray("categories");
            // The length is only an initial capacity; the filter below can leave the list shorter.
            resultList = new ArrayList<Category>(catsJsonArray.length());
            for (int i = 0; i < catsJsonArray.length(); i++) {
                Category c = new Category();
                c.ID = catsJsonArray.getJSONObject(i).getInt("ID");
                c.title = catsJsonArray.getJSONObject(i).getString("name");
                c.slug = catsJsonArray.getJSONObject(i).getString("slug");
                c.description = catsJsonArray.getJSONObject(i).getString("description");
                c.parentid = catsJsonArray.getJSONObject(i).getInt("parent");
                // Keeps only categories whose ID is above 2; for IDs 1, 2 and 5, the list holds
                // just the category with ID 5.
                if(c.ID > 2)resultList.add(c);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error processing JSON results", e);
        }
        return resultList;
    }

    public static ArrayList<Post> getAllPostsForCategory(String category){
        ArrayList<Post> resultList = null;
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder(POSTS_API_BASE);
            sb.append(TYPE_POSTS);
            // Asks for 100 posts in a single request; nothing here requests further pages.
            sb.append("?number=100");
            // The slug is form-encoded, so my news becomes my+news. With the slug news, the URL
            // ends in /posts/?number=100&category=news.
            sb.append("&category=" + URLEncoder.encode(category, "utf8"));
            URL url = new URL(sb.toString());
            Log.e(LOG_TAG, sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            //URL is invalid
            return resultList;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error connecting to Wordpress API", e);
            return resultList;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray postsJsonArray = jsonObj.getJSONArray("posts");
            resultList = new ArrayList<Post>(postsJsonArray.length());
            for (int i = 0; i < postsJsonArray.length(); i++) {
                Post post = new Post();
                post.ID = postsJsonArray.getJSONObject(i).getString("ID");
                post.title = postsJsonArray.getJSONObject(i).getString("title");
                post.excerpt = postsJsonArray.getJSONObject(i).getString("excerpt");
                post.content = postsJsonArray.getJSONObject(i).getString("content");
                post.modified = postsJsonArray.getJSONObject(i).getString("modified");
                // The author name sits in a nested object. A missing author or nice_name throws
                // JSONException, which stops the loop and returns the posts read so far.
                post.authorName = postsJsonArray.getJSONObject(i).getJSONObject("author")
                        .getString("nice_name");
                post.URL = postsJsonArray.getJSONObject(i).getString("URL");
                resultList.add(post);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
            Log.e(LOG_TAG, "Error processing JSON results", e);
        }
        return resultList;
    }
}
