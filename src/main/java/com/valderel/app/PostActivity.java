/*
 * Shows one post from the POST_TITLE and POST_CONTENT extras that the post list puts in its
 * Intent. Both strings are HTML-unescaped; the title is shown as plain text and the content is
 * rendered as HTML. The action bar's up arrow acts as back.
 */
package com.valderel.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import org.apache.commons.lang3.StringEscapeUtils;

public class PostActivity extends AppCompatActivity {

    private String PostContent;
    private String PostTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        PostTitle = getIntent().getStringExtra("POST_TITLE");
        PostContent = getIntent().getStringExtra("POST_CONTENT");

        TextView title = findViewById(R.id.post_title);
        TextView content = findViewById(R.id.post_content);

        String titleAfterDecoding = StringEscapeUtils.unescapeHtml4(PostTitle);
        String bodyAfterDecoding = StringEscapeUtils.unescapeHtml4(PostContent);
        title.setText(titleAfterDecoding);
        // Unescaping first matters: entity-encoded markup such as &lt;b&gt; becomes a real tag,
        // which Html.fromHtml then renders as bold.
        content.setText(Html.fromHtml(bodyAfterDecoding));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
