/*
 * Prints the snackbar text if the launch failed, otherwise each category title; it asserts
 * nothing.
 */
package com.valderel.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, the Android host here: mvn -q test -Dtest=Launch
 * starts the stand-in, launches SearchActivity and prints what its screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Site.start();
        SearchActivity activity = Site.launch();
        // The snackbar is checked first, because on failure the list has no adapter and rows would
        // throw.
        if (Site.snackbar(activity) != null) {
            System.out.println(Site.snackbar(activity));
        } else {
            for (String title : Site.rows(activity.findViewById(R.id.categories_found), R.id.cat_title)) {
                System.out.println(title);
            }
        }
    }
}
