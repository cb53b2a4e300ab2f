/*
 * Activity that inflates activity_search and fills its content_frame with a CatsActivity fragment
 * through the fragment manager.
 */
package com.valderel.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The app's start: holds the content frame and puts the category list into it.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the transaction, because replace targets
        // R.id.content_frame, which exists only once this layout is inflated.
        setContentView(R.layout.activity_search);
        // Only on first creation: after a restart the fragment manager restores the fragments.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new CatsActivity()).commit();
        }
    }
}
