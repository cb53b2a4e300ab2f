/*
 * Shows the site's categories as a list and opens a category's posts on click. onCreateView puts
 * up a spinner. onActivityCreated creates a Handler on the main thread and starts a worker thread
 * that calls WPService.getMainCategories. The worker stores the result in searchResults and posts
 * a runnable back through the Handler, which either fills the ListView or shows a Snackbar. A
 * click replaces the content frame with a PostsActivity fragment and passes the chosen category's
 * fields in a Bundle.
 */
package com.valderel.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class CatsActivity extends Fragment {

    private static final String LOG_TAG = SearchActivity.class.getSimpleName();
    /**
     * Created and shown in onCreateView, hidden after a successful load in updateCatsFound, and
     * dismissed in onDestroyView.
     */
    ProgressDialog loading = null;

    private ListView catsFound;
    private Handler handler;
    /**
     * Written by the worker thread, then read on the main thread by the posted runnable, the
     * adapter and the click listener; row positions index straight into it.
     */
    private List<Category> searchResults;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The spinner shows before the list exists and is hidden only in updateCatsFound, so after
        // a null or empty result only cancelling it or leaving the screen dismisses it.
        loading = new ProgressDialog(container.getContext());
        loading.setCancelable(true);
        loading.setMessage("Loading Data...");
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.show();
        return inflater.inflate(R.layout.activity_cats, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is non-null here because onCreateView returned the inflated layout.
        catsFound = getView().findViewById(R.id.categories_found);
        //get the handler
        handler = new Handler();
        GetAllCategories();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed, not hidden, so the spinner's window does not outlive the screen.
        loading.dismiss();
    }

    private void GetAllCategories()
    {
        //load categories in a background thread
        Thread categoriesThread = new Thread() {


            public void run() {
                // A blocking network call, so it runs here rather than on the main thread; the
                // result is null when the request fails.
                searchResults = WPService.getMainCategories();
                //post back to main thread
                handler.post(new Runnable() {
                    public void run() {
                        // The user may have left the screen while the worker ran; its view is gone.
                        if (getView() == null)
                            return;
                        if (searchResults != null && searchResults.size() > 0)
                            updateCatsFound();
                        else
                            Snackbar.make(getView(), "Unable to get resources list, no internet connection", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                    }
                });
            }
        };
        categoriesThread.start();
    }

    private void updateCatsFound() {
        //create a list to use as the source for a ListView
        ArrayAdapter<Category> catsFoundAdapter =
                new ArrayAdapter<Category>(
                        getActivity().getApplicationContext(),
                        R.layout.category_item,
                        searchResults) {
                    // Overridden so each row shows the category's title from the list instead of
                    // the adapter's default rendering of the object.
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
                                            R.layout.category_item,
                                            parent, false);
                        }
                        TextView catTitle =
                                convertView.findViewById(R.id.cat_title);
                        Category searchResult = searchResults.get(position);
                        catTitle.setText(searchResult.title);

                        return convertView;
                    }

                };
        //set adapter for list view
        catsFound.setAdapter(catsFoundAdapter);
        // Hidden rather than dismissed, so onDestroyView can still dismiss the same dialog.
        loading.hide();
        // The listener is attached only after rows exist, so every clicked position is valid in
        // searchResults.
        addClickListener();
    }

    private void addClickListener()
    {
        //handle clicks in the list
        catsFound.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v,
                                    int pos, long id)
            {

                FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = new PostsActivity();
                Bundle bundle = new Bundle();
                // PostsActivity reads CAT_SLUG and CAT_ID back from these arguments in its
                // onActivityCreated.
                bundle.putString("CAT_TITLE",searchResults.get(pos).title);
                bundle.putString("CAT_SLUG",searchResults.get(pos).slug);
                bundle.putString("CAT_DESC",searchResults.get(pos).description);
                bundle.putInt("CAT_ID",searchResults.get(pos).ID);
                fragment.setArguments(bundle);
                // Replacing destroys this fragment's view, and onDestroyView dismisses the
                // spinner. The back stack entry brings the list back, which runs onCreateView and
                // onActivityCreated again and fetches the categories anew.
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("tag").commit();
            }
        });
    }

}
