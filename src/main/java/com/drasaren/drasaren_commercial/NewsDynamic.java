package com.drasaren.drasaren_commercial;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * News screen opened from the navigation drawer: the maker's news page, shown inside the app.
 */
public class NewsDynamic extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_dynamic);
        setTitle(R.string.nav_title_news);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = findViewById(R.id.webview_news);
        // Pages and their links open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://www.lockvendor.example/news");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
