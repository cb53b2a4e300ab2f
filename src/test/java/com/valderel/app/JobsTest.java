/*
 * Robolectric tests that launch SearchActivity against the WordPressStub server that Site starts
 * once, walk from the category list to a category's posts and to one post, and check the failure
 * paths. Every network wait goes through Site.await, which runs the main looper while the app's
 * workers fetch in the background. The two tests that stop the server restart it in finally on the
 * same port, because wp.api.base is set once per run and later tests still call that address.
 */
package com.valderel.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.WordPressStub;

/** The three jobs and their error path, each from SearchActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Site.start only creates a server when none exists, so this class and Launch share one server
     * per run.
     */
    @BeforeClass
    public static void startSite() throws Exception {
        Site.start();
    }

    /**
     * The row position is passed as both position and id. If neither a posts adapter nor a
     * snackbar appears within about 10 s, await returns anyway and the caller gets the view as it
     * is, possibly null.
     */
    private static ListView openCategory(SearchActivity activity, int pos) throws InterruptedException {
        ((ListView) activity.findViewById(R.id.categories_found)).performItemClick(null, pos, pos);
        Site.await(activity, R.id.posts_found);
        return activity.findViewById(R.id.posts_found);
    }

    @Test
    public void listsTheCategoriesWithIdOverTwo() throws Exception {
        // The stub returns every category in stubs/site.json, so any narrowing to these three
        // titles is done by the app.
        ListView cats = Site.launch().findViewById(R.id.categories_found);
        assertEquals(asList("News", "Guides", "Travel"), Site.rows(cats, R.id.cat_title));
    }

    @Test
    public void categoryListsOnlyItsPostsAndBackReturns() throws Exception {
        SearchActivity activity = Site.launch();
        // Position 1 is Guides in the order asserted above, so only posts the stub files under
        // that category's slug should appear.
        ListView posts = openCategory(activity, 1);
        assertEquals(asList("Tips & tricks for writing", "Packing light"), Site.rows(posts, R.id.post_title));
        assertEquals(asList("Short sentences read best.", "One bag is enough."), Site.rows(posts, R.id.post_body));

        // Back pops this back stack in Activity.onBackPressed, which Robolectric's shadow replaces
        // with finish(), so the pop is done here as that method does it.
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
        // Runs whatever the pop posted to the main looper before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.posts_found));
        assertNotNull(activity.findViewById(R.id.categories_found));
    }

    @Test
    public void postShowsDecodedTitleAndBodyAndUpFinishes() throws Exception {
        SearchActivity activity = Site.launch();
        // The post is opened by an Intent, which Robolectric records instead of starting, so
        // PostActivity is built by hand from that recorded intent.
        openCategory(activity, 0).performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();

        assertEquals("Tips & tricks for writing", ((TextView) post.findViewById(R.id.post_title)).getText().toString());
        String body = ((TextView) post.findViewById(R.id.post_content)).getText().toString();
        assertTrue(body, body.contains("Keep it short") && body.contains("One idea per line"));
        // No "<" may be left, so the view must show the text of the body, not its markup.
        assertFalse(body, body.contains("<"));

        shadowOf(post).clickMenuItem(android.R.id.home);
        assertTrue(post.isFinishing());
    }

    @Test
    public void unreachableApiShowsTheSnackbarAndNoList() throws Exception {
        // The port is kept so that the server restarted in finally answers at the address
        // wp.api.base already names.
        int port = Site.server.getAddress().getPort();
        Site.server.stop(0);
        try {
            SearchActivity activity = Site.launch();
            // With nothing listening the request fails, so the snackbar text must show and no
            // adapter may be set.
            assertEquals("Unable to get resources list, no internet connection", Site.snackbar(activity));
            assertNull(((ListView) activity.findViewById(R.id.categories_found)).getAdapter());
        } finally {
            Site.server = WordPressStub.start(port, "stubs/site.json");
        }
    }

    @Test
    public void leavingBeforeAListLoadsDoesNotCrash() throws Exception {
        // This screen loads its categories while the server is still up; the later click on it and
        // the second launch both hit the silent socket.
        ActivityController<SearchActivity> posts = Robolectric.buildActivity(SearchActivity.class).setup();
        Site.await(posts.get(), R.id.categories_found);
        int port = Site.server.getAddress().getPort();
        Site.server.stop(0);
        // This socket takes each request and never answers, so both workers wait until it closes.
        try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            ((ListView) posts.get().findViewById(R.id.categories_found)).performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            ActivityController<SearchActivity> cats = Robolectric.buildActivity(SearchActivity.class).setup();
            // Both activities are destroyed while their requests are still pending.
            posts.pause().stop().destroy();
            cats.pause().stop().destroy();
        } finally {
            // Try-with-resources closes the silent socket before finally runs, so the port is free
            // again for the restart.
            Site.server = WordPressStub.start(port, "stubs/site.json");
        }
        // What the workers post back now runs on screens that are gone, and must not throw.
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            // Workers are recognised as threads whose class is nested in CatsActivity or
            // PostsActivity. join waits until each request has failed on the closed socket.
            Class<?> owner = worker.getClass().getEnclosingClass();
            if (owner == CatsActivity.class || owner == PostsActivity.class) {
                worker.join();
            }
        }
        // Delivers the callbacks the workers posted to the destroyed activities; any exception
        // thrown there fails the test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
