/*
 * Test helper shared by JobsTest and Launch. start brings up one WordPressStub on a free port and
 * points wp.api.base at it, launch builds SearchActivity and waits for its first list, and
 * snackbar and rows read the outcome off the views. Waiting means polling, because the app fetches
 * on other threads while Robolectric's main looper only advances when idle is called.
 */
package com.valderel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import stubs.WordPressStub;

/**
 * The WordPress.com stand-in on stubs/site.json, started once for the whole run, and what the
 * tests and the start read off the screen.
 */
class Site {

    /**
     * Null until start runs; tests that stop it assign a new server bound to the same port.
     */
    static HttpServer server;

    /** WPService reads its setting once, so the stand-in stays up until the run ends. */
    static void start() throws Exception {
        if (server == null) {
            server = WordPressStub.start(0, "stubs/site.json");
            System.setProperty("wp.api.base", "http://127.0.0.1:" + server.getAddress().getPort());
        }
    }

    /** Starts the app as the launcher does and waits for its category list or snackbar. */
    static SearchActivity launch() throws InterruptedException {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        await(activity, R.id.categories_found);
        return activity;
    }

    /** Runs the main looper until the list has its adapter or a snackbar shows, 10 s at most. */
    static void await(Activity activity, int listId) throws InterruptedException {
        // 500 rounds with a 20 ms sleep each give the 10 s. On timeout it returns silently, so
        // callers see the failure in their own assertions.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = activity.findViewById(listId);
            // A snackbar also ends the wait, since the error path shows one instead of setting an
            // adapter.
            if ((list != null && list.getAdapter() != null) || snackbar(activity) != null) {
                return;
            }
            Thread.sleep(20);
        }
    }

    static String snackbar(Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        // Null when no snackbar view is present.
        return text == null ? null : text.getText().toString();
    }

    /** The text of one view of each row, as the list's adapter draws it. */
    static List<String> rows(ListView list, int textId) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time. adapter is null
            // before a list loads, so call this only after await has seen the adapter.
            TextView text = adapter.getView(i, null, list).findViewById(textId);
            rows.add(text.getText().toString().trim());
        }
        return rows;
    }
}
