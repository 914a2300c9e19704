/*
 * Opens one of three web pages in a WebView, chosen by the "url" string extra: "privacy",
 * "contact_us" or "user_agreement", each mapped to a URL held in string resources. A missing or
 * unrecognised extra leaves the WebView blank. The toolbar is set up as a back link titled with
 * the About string.
 */
package cn.zenbedex.smartlight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.zenbedex.smartlight.R;

public class WebActivity extends AppCompatActivity {
    private ImageButton mRightTopBtn, mBackNav;
    private TextView mToolbarLgTitle, mToolbarSmTitle, mToolbarParentTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String tag = intent.getStringExtra("url");
        setContentView(R.layout.activity_web);
        WebView webView = findViewById(R.id.web_view);
        // Null is checked first because getStringExtra returns null when the extra is absent.
        if (tag !=null){
            if (tag.equals("privacy")) {
                loadPrivacyWeb(webView);
            }
            if (tag.equals("contact_us")) {
                loadContactUsWeb(webView);
            }
            if (tag.equals("user_agreement")) {
                loadUserAgreementWeb(webView);
            }
        }
        mRightTopBtn = findViewById(R.id.top_right_corner_btn);
        mBackNav = findViewById(R.id.back_nav);
        mToolbarLgTitle = findViewById(R.id.toolbar_lg_title);
        mToolbarSmTitle = findViewById(R.id.toolbar_title);
        mToolbarParentTitle = findViewById(R.id.toolbar_parent_title);

        mToolbarLgTitle.setVisibility(View.GONE);
        mBackNav.setVisibility(View.VISIBLE);
        mToolbarParentTitle.setVisibility(View.VISIBLE);
        mToolbarParentTitle.setText(R.string.title_about);
        mRightTopBtn.setVisibility(View.GONE);

        // Both the back arrow and the parent title lead to the same back navigation.
        mBackNav.setOnClickListener(v-> this.onBackPressed());
        mToolbarParentTitle.setOnClickListener(v-> mBackNav.performClick());
    }

    private void loadPrivacyWeb(WebView webView) {
       webView.loadUrl(getString(R.string.privacy_url));
    }

    private void loadUserAgreementWeb(WebView webView) {
        webView.loadUrl(getString(R.string.agreement_url));
    }

    private void loadContactUsWeb(WebView webView) {
       webView.loadUrl(getString(R.string.contactus_url));
       WebSettings settings = webView.getSettings();
       // Only the contact page gets JavaScript and wide-viewport scaling. These settings are
       // applied after loadUrl has been called.
       settings.setJavaScriptEnabled(true);
       settings.setLoadWithOverviewMode(true);
       settings.setUseWideViewPort(true);
    }

}
