/*
 * Shows one article in a WebView by filling an HTML template from assets. onCreate reads the
 * article from the launching intent, loads the article.html and article.css assets, and shows the
 * template with a loading image as the body. onStart then calls loadContent, which fetches the
 * body through LoadManager and passes it to showContent. showContent sanitises the body with
 * Jsoup, and parse substitutes title, author, avatar, time, body and stylesheet into the
 * template's fill_ placeholders. onNewIntent swaps in another article and reloads, and the share
 * button posts the title and url through OnekeyShare.
 */
package com.midaza.ui.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.midaza.data.ItemBean.ArticleBean;
import com.midaza.data.ItemBean.ArticleContentBean;
import com.midaza.data.net.DataLoader;
import com.midaza.data.net.ImgGetter;
import com.midaza.data.net.LoadManager;
import com.midaza.util.Constants;
import com.umeng.analytics.MobclickAgent;
import com.synovo.android.R;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class ArticleActivity extends FragmentActivity{

    private ActionBar actionBar;
    private TextView titleTextView;
    private RelativeLayout backLayout ,shareLayout;

    /**
     * Raw template text read once by initData; String.replaceAll returns new strings, so these
     * stay unfilled and each reload starts again from the placeholders.
     */
    private String originHtml,originCss;
    private WebView mWebView;
    private LoadManager mLoadManager;
    private ImgGetter mImgGetter;
    private ArticleBean articleBean;
    /**
     * Title and avatar URL used by both the template and the share dialog; a_pic comes from
     * Constants.pic, not from the article.
     */
    public String a_title = "";
    public String a_pic = "";
    FragmentManager mFragmentManager;

    String url , cover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, otherwise Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_news);
        initIntent();
        initData();
        initIntent();
        // initWidgets renders the placeholder page from articleBean and the templates, so
        // initIntent and initData must run before it.
        initWidgets();

        // Kept for showShare and for the share text.
        url = articleBean.getUrl();
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        if(intent != null){
            // Unlike initIntent this also refreshes url and reloads at once; getIntent() still
            // returns the original intent, but nothing reads it after onCreate.
            articleBean = intent.getParcelableExtra("article");
            a_title = articleBean.getTitle();
            a_pic = Constants.pic;
            url = articleBean.getUrl();
            loadContent();
        }
    }

    private void initIntent(){
        Intent intent = getIntent();
        if(intent != null){
            // Expects an "article" Parcelable extra; without it articleBean is null and getTitle
            // throws NullPointerException.
            articleBean = intent.getParcelableExtra("article");
            a_title = articleBean.getTitle();
            a_pic = Constants.pic;
        }
    }
    private void initData(){
        mLoadManager = LoadManager.getInstance(this);

        try{
            // Each asset is read in one call sized by available() and decoded with the platform
            // default charset; on any exception the error is only logged and any template not yet
            // read stays null.
            InputStream is = getResources().getAssets().open("article.css");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            originCss = new String(buffer);
            is = getResources().getAssets().open("article.html");
            buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            originHtml = new String(buffer);
        }catch(Exception e){
            Log.e("load error",""+e);
        }
    }

    private void initUmeng(){

    }

    private void initWidgets(){
        titleTextView = (TextView)findViewById(R.id.actionbar_news_title);
        titleTextView.setText("专栏");

        shareLayout = (RelativeLayout) findViewById(R.id.actionbar_news_layout_share);
        backLayout = (RelativeLayout)findViewById(R.id.actionbar_news_layout_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                Log.e("news", "click share");
                showShare();
            }
        });

        mWebView = (WebView)findViewById(R.id.news_web_view);
        String getContent = "<a  class=\"loading\"><img  src=\"file:///android_asset/loading.gif\" style = \"border:none; box-shadow:none;\"></a>";
        String content = parse(originHtml,originCss,articleBean.getTitle(),articleBean.getUserName(),getContent);
        mWebView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
        WebViewClient mWebClient = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs that don't start with file open in an external app via ACTION_VIEW;
                // returning true for every URL keeps the WebView from navigating, so file links do
                // nothing.
                if(!url.startsWith("file")){
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
                return true;
            }
        };
        mWebView.setWebViewClient(mWebClient);
    }

    @Override
    public void onStart(){
        super.onStart();
        // Runs on every start, so coming back to the activity refetches the body and replaces the
        // page.
        loadContent();
    }

    /**
     * Fetches the body and shows it with showContent. NewsActivity and AnalyseActivity override it.
     */
    protected void loadContent(){
        if(articleBean != null){
            mLoadManager.getArticleContent(articleBean.getBlogid(), articleBean.getUid(), new LoadManager.OnActionSuccessListener<DataLoader.ResultHolder>() {
                @Override public void onFinish(DataLoader.ResultHolder resultHolder){
                    // A null result is skipped and errors are ignored, so on failure the loading
                    // placeholder stays.
                    if(resultHolder.getResult() != null){
                        ArticleContentBean articleContentBean = (ArticleContentBean)resultHolder.getResult();
                        showContent(articleContentBean.getMessage(), articleContentBean.getSubject(), articleContentBean.getUsername());
                    }
                }
            }, new LoadManager.OnActionErrorListener() {
                @Override public void onError(int code) {

                }
            });
        }
    }

    protected void showContent(String message, String title, String author){
        // Keeps only the relaxed whitelist of tags and attributes; preserveRelativeLinks(true)
        // leaves relative src and href values as written instead of resolving them against the
        // base, so parse still sees paths that begin with data.
        String getContent = Jsoup.clean(message, "http://news.example/",
                Whitelist.relaxed().preserveRelativeLinks(true));
        // parse fills title and author from a_title and articleBean.getUserName(), not from the
        // title and author passed here.
        String content = parse(originHtml,originCss,title,author,getContent);
        mWebView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
    }

    private String parse(String html,String css,String title,String author,String content){

        Element getContentDoc = Jsoup.parse(content);
        Elements imgTags = getContentDoc.getElementsByTag("img");
        for (int i = 0; i < imgTags.size(); i++) {
            Element nowImgElement = imgTags.get(i);
            String originValue = nowImgElement.attr("src");
            if(originValue.startsWith("data")){
                String replacement = "http://news.example/"+originValue;
                nowImgElement.attr("src",replacement);
            }
        }
        content = getContentDoc.html();

        // replaceAll replaces every occurrence and reads the replacement as a template, so
        // quoteReplacement keeps $ and backslash literal; title and author are also HTML-escaped,
        // while avatar and body go in as they are.
        html = html.replaceAll("fill_title", quoteReplacement(escapeHtml(a_title)))
                .replaceAll("fill_author", quoteReplacement(escapeHtml(articleBean.getUserName())))
                .replaceAll("fill_avatar", quoteReplacement(a_pic));

        // dateline is in seconds
        String time = articleBean.getDateline();
        // Seconds to milliseconds, e.g. "90" gives 90000; a null or non-numeric dateline throws
        // NumberFormatException. The formatter uses the device's default time zone and adds a
        // trailing space.
        long millis = Long.parseLong(time) * 1000;
        Date date = new Date(millis);
        SimpleDateFormat formatter = new SimpleDateFormat("MM.dd HH:mm ");
        time = formatter.format(date);
        html = html.replaceAll("fill_time",quoteReplacement(time))
                .replaceAll("fill_content", quoteReplacement(content));
        // An empty stylesheet leaves the fill_css token in the page.
        if(css.length()>0){
            html = html.replaceAll("fill_css", quoteReplacement(css));
        }
        return html;
    }

    /**
     * Escapes the five HTML-significant characters, for example "a<b" becomes "a&lt;b". A null
     * argument throws NullPointerException.
     */
    private static String escapeHtml(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String quoteReplacement(String s) {
        // Without backslash or dollar the input is returned as is; otherwise each one is prefixed
        // with a backslash, e.g. "$5" becomes "\$5", so replaceAll copies it literally instead of
        // reading a group reference.
        if ((s.indexOf('\\') == -1) && (s.indexOf('$') == -1))
            return s;
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                sb.append('\\');
                sb.append('\\');
            } else if (c == '$') {
                sb.append('\\');
                sb.append('$');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics agent records the period this
        // activity is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    private void showShare() {
        // The SDK is initialised again on each share tap.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.icon, getString(R.string.app_name));
        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle("示例站");
        // text是分享文本，所有平台都需要这个字段
        oks.setText(articleBean.getTitle() + url);
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(url);
        // The share image is the same avatar URL placed in the page.
        oks.setImageUrl(a_pic);
        oks.show(this);
    }
}
