package com.valderel.app;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Lists the posts of the category whose slug and ID arrive as fragment arguments from
 * CatsActivity.
 */
public class PostsActivity extends Fragment {

    ProgressDialog loading = null;
    private static final String TAG = SearchActivity.class.getSimpleName();

    private String category_slug;
    private int category_id;

    private ListView postsFound;
    private Handler handler;
    private List<Post> searchResults;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The spinner is hidden only in updatePostsFound, so after a null or empty result only
        // cancelling it or leaving the screen dismisses it.
        loading = new ProgressDialog(container.getContext());
        loading.setCancelable(true);
        loading.setMessage("Loading Data...");
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.show();
        return inflater.inflate(R.layout.activity_posts, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        postsFound = getView().findViewById(R.id.posts_found);
        // Arguments must be set by the caller before this fragment is attached, or getArguments()
        // is null here.
        category_slug = getArguments().getString("CAT_SLUG");
        category_id = getArguments().getInt("CAT_ID");
        //get the handler
        handler = new Handler();
        // handler and category_slug must be set before this call, since the worker thread uses
        // both.
        GetAllPosts();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed, not hidden, so the spinner's window does not outlive the screen.
        loading.dismiss();
    }

    private void GetAllPosts()
    {
        //load posts in a background thread
        Thread postsThread = new Thread() {


            public void run() {
                // This is a blocking network call on the worker thread. It returns null on a URL
                // or connection failure.
                searchResults = WPService.getAllPostsForCategory(category_slug);
                //post back to main thread
                handler.post(new Runnable() {
                    public void run() {
                        // The user may have left the screen while the worker ran; its view is gone.
                        if (getView() == null)
                            return;
                        // Null and empty results both end here with a snackbar, and the list stays
                        // without an adapter.
                        if (searchResults != null && searchResults.size() > 0)
                            updatePostsFound();
                        else
                            Snackbar.make(getView(), "Unable to get resources list, no internet connection", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                    }
                });
            }
        };
        postsThread.start();
    }

    private void updatePostsFound() {
        //create a list to use as the source for a ListView
        ArrayAdapter<Post> postsFoundAdapter =
                new ArrayAdapter<Post>(
                        getActivity().getApplicationContext(),
                        R.layout.post_item,
                        searchResults) {
                    // Row views are recycled, so every shown field must be set again for each
                    // position.
                    @Override
                    public View getView(int position,
                                        View convertView,
                                        ViewGroup parent) {
                        //reuse view if available, otherwise inflate
                        if (convertView == null) {
                            LayoutInflater inflater =
                                    getActivity().getLayoutInflater();
                            convertView =
                                    inflater.inflate(
                                            R.layout.post_item,
                                            parent, false);
                        }
                        //get the summary view within the item layout
                        TextView title =
                                convertView.findViewById(R.id.post_title);
                        TextView description =
                                convertView.findViewById(R.id.post_body);

                        //get the post for this item
                        Post searchResult = searchResults.get(position);
                        //display the summary
                        String titleAfterDecoding = StringEscapeUtils.unescapeHtml4(searchResult.title);
                        // Entities are decoded before Html.fromHtml so the excerpt's markup
                        // renders. The title is set as plain text.
                        String bodyAfterDecoding = StringEscapeUtils.unescapeHtml4(searchResult.excerpt);
                        title.setText(titleAfterDecoding);
                        description.setText(Html.fromHtml(bodyAfterDecoding));
                        return convertView;
                    }

                };
        //set adapter for list view
        postsFound.setAdapter(postsFoundAdapter);
        // The list is ready, so the spinner started in onCreateView is hidden.
        loading.hide();
        // Added only after a successful load, since the listener indexes into searchResults.
        addClickListener();
    }

    private void addClickListener()
    {
        //handle clicks in the list
        postsFound.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v,
                                    int pos, long id)
            {
                //open the selected post
                Intent intent = new Intent(getActivity().getApplicationContext(),
                        PostActivity.class);
                // PostActivity reads exactly these two keys. The excerpt, author and URL are not
                // passed on.
                intent.putExtra("POST_TITLE", searchResults.get(pos).title);
                intent.putExtra("POST_CONTENT", searchResults.get(pos).content);
                startActivity(intent);
            }
        });
    }

}
