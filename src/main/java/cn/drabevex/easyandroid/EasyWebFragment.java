/*
 * Hosts a web page inside a fragment and turns certain URLs into native actions: opening
 * activities or other apps, finishing the host activity with a result, or clearing the login
 * cookie. Per-URL settings come from the fragment arguments and from query strings, and are stored
 * in paramMap under the MD5 of the URL plus the setting name. getParam reads them for the current
 * URL and falls back to the start URL's values. onCreate fills paramMap before onViewCreated
 * builds the title bar, bottom bar and AgentWeb view, and onFirstResume then routes the start URL
 * through handleUrl before loading it. The nested clients send every navigation, popup and JS
 * prompt through handleUrl and serve cacheable resources from assets or disk.
 */
package cn.drabevex.easyandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.IntentArgs;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.helper.client.ClientOpener;
import cn.drabevex.easyandroid.helper.cache.CacheUtils;
import cn.drabevex.easyandroid.helper.file.FileUtils;
import cn.drabevex.easyandroid.share.ShareHelper;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.location.ViewBitmapUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpCookie;
import cn.drabevex.easyandroid.http.utils.FileDownloadUtils;
import cn.drabevex.easyandroid.util.encryption.Md5Utils;
import cn.drabevex.easyandroid.util.res.ColorHexUtils;
import cn.drabevex.easyandroid.util.umeng.UmengShareHelper;
import cn.drabevex.easyandroid.view.bottomnavbar.BottomNavBar;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.easyandroid.easypermission.PermissionHelper;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@SuppressLint("SetJavaScriptEnabled")
public class EasyWebFragment extends EasyFragment implements View.OnKeyListener, SwipeRefreshLayout.OnRefreshListener {
    protected LoadingLayout loadingLayout;
    protected RefreshLayout refreshLayout;
    protected TitleBar titleBar;
    protected BottomNavBar bottomNavBar;
    /**
     * Created lazily by putParam; getParam returns its default while this is still null.
     */
    protected ArrayMap<String, String> paramMap;
    protected AgentWeb agentWeb;
    /**
     * Set true in onPageFinished and never reset by this class; once true, closeWebView does
     * nothing and handleUrl starts acting on the "target" parameter.
     */
    protected boolean pageFinished;
    /**
     * Set true in onPageStarted; handleUrl uses it to tell a "class" action arriving before any
     * page load (from onFirstResume) from one arriving during browsing.
     */
    protected boolean pageStarted;
    /**
     * The URL from the "url" argument; every refresh reloads this URL, not the current one, and
     * its parameters are the fallback for every other URL.
     */
    protected String startUrl = "";
    /**
     * Updated by shouldOverrideUrlLoading to each http or https URL, so title and back behaviour
     * follow the page being navigated to.
     */
    protected String currentUrl = "";

    /**
     * Seeds string defaults ("1" on, "0" off, "" none) for the settings read through getParam,
     * such as showTitleBar, canGoBack and openClient.
     */
    public EasyWebFragment() {
        super();
        this.putArgument("title", "");
        this.putArgument("url", "");
        this.putArgument("showTitleBar", "1");
        this.putArgument("showBackAction", "1");
        this.putArgument("showBottomBar", "0");
        this.putArgument("rightAction", "");
        this.putArgument("canChangeTitle", "1");
        this.putArgument("canGoBack", "1");
        this.putArgument("openClient", "1");
        this.putArgument("navigationBarColorChangeable", "0");
    }

    public void reloadPage() {
        // Reloads whatever the WebView currently shows, unlike onRefresh, which always reloads
        // startUrl.
        agentWeb.getUrlLoader().reload();
    }

    public void share() {
        // Shares the live page: URL and title come from the WebView, and the description is empty
        // when the view has no content description.
        String url = agentWeb.getWebCreator().getWebView().getUrl();
        String title = agentWeb.getWebCreator().getWebView().getTitle();
        String desc = TextUtils.isEmpty(agentWeb.getWebCreator().getWebView().getContentDescription()) ? "" : agentWeb.getWebCreator().getWebView().getContentDescription().toString();
        // Uses a screenshot of the WebView, with a QR code of the URL added, as the share image.
        Bitmap shareIcon = ShareHelper.appendQrCode(activity, "", url, ViewBitmapUtils.captureBitmap(agentWeb.getWebCreator().getWebView()));
        UmengShareHelper.shareWithBitmap(activity, title, desc, url, shareIcon, null, null, null);
    }

    public void updateTitle(String title) {
        String showTitleBar = getParam(currentUrl, "showTitleBar", "");
        String canChangeTitle = getParam(currentUrl, "canChangeTitle", "");
        // Both settings must be exactly "1" for the current URL, or for the start URL if the
        // current one has none; any other value leaves the title unchanged.
        if (TextUtils.equals(showTitleBar, "1") && TextUtils.equals(canChangeTitle, "1")) {
            // A title that is itself an http or https URL is ignored, keeping the previous title.
            if (!URLUtil.isNetworkUrl(title)) {
                titleBar.setTitle(TextUtils.isEmpty(title) || TextUtils.equals("about:blank", title) ? "" : title);
            }
        }
    }

    public void putParam(String url, String key, String value) {
        if(paramMap == null){
            paramMap = new ArrayMap<>();
        }
        // The key is the URL's MD5 followed directly by the setting name, so the same name under
        // two URLs gives two entries. A repeated put for the same URL and name overwrites the
        // earlier value.
        paramMap.put(Md5Utils.md5(url) + key, value);
    }

    @Override
    public void onFirstResume() {
        if (NetworkUtils.isNetworkConnected(getContext())) {
            // An empty or handled start URL means nothing should load. closeWebView then finishes
            // the activity, because pageFinished is still false here.
            if (handleUrl(agentWeb.getWebCreator().getWebView(), startUrl)) {
                closeWebView(null);
            } else {
                loadingLayout.showProgress("");
                onRefresh();
            }
        } else {
            // Offline: shows a message whose tap retries this whole method, including the network
            // check.
            loadingLayout.showTextWithListener(activity.getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFirstResume();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Any successful result except a permission request reloads the start page with the
            // refresh spinner shown.
            if (agentWeb.getWebCreator().getWebView() != null && requestCode != PermissionHelper.DEFAULT_REQUEST_CODE) {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == EasyTypeAction.REQUEST_CODE_CLASS) {
                // A cancelled activity started by a "class" action closes this page only when the
                // current URL, or the start URL, has backOnCancel set to "1".
                if (TextUtils.equals(getParam(currentUrl, "backOnCancel", ""), "1")) {
                    activity.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a url argument there is nothing to show, so the activity finishes and paramMap
        // stays empty.
        if (TextUtils.isEmpty(ExtrasReader.getStringFromBundle(getArguments(), "url", ""))) {
            if (!ActivityUtils.isActivityFinished(activity)) {
                activity.finish();
            }
            return;
        }

        currentUrl = startUrl = ExtrasReader.getStringFromBundle(getArguments(), "url", "");
        Bundle paramsBundle = getArguments();
        // Every argument, including the constructor defaults when present, is stored as a string
        // under startUrl. A null value becomes the text "null".
        for (String key : paramsBundle.keySet()) {
            putParam(startUrl, key, "" + paramsBundle.get(key));
        }
        ArrayMap<String, String> startUrlArgs = startUrl != null && startUrl.contains("?") ? IntentArgs.parseArgs(startUrl.substring(startUrl.indexOf("?") + 1)) : new ArrayMap<>();
        if (startUrlArgs != null && startUrlArgs.size() > 0) {
            for (Map.Entry<String, String> entry : startUrlArgs.entrySet()) {
                putParam(startUrl, entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.easy_web_fragment, container, false);
    }


    @Override
    public void onDestroy() {
        // AgentWeb is null if the view was never created, so its lifecycle is forwarded only when
        // present.
        if (agentWeb != null && agentWeb.getWebLifeCycle() != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Back is consumed. The key-up and all other keys return false so the
        // WebView still handles them.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    goBack();
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        if (agentWeb != null && agentWeb.getWebLifeCycle() != null) {
            agentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // Skips loading into a WebView whose activity is already finishing.
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        if (NetworkUtils.isNetworkConnected(getContext())) {
            // EasyHttp.url builds the final address from startUrl; its string form is loaded.
            agentWeb.getUrlLoader().loadUrl(EasyHttp.url(getContext(), startUrl).toString());
        } else {
            // Once a page is visible, losing the network only stops the indicators and shows a
            // toast. Before that, a retry message replaces the content.
            if (pageFinished) {
                loadingLayout.hide();
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                ToastUtils.showToast(activity, R.string.tips_no_network);
            } else {
                loadingLayout.showTextWithListener(activity.getString(R.string.tips_no_network), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFirstResume();
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (agentWeb != null && agentWeb.getWebLifeCycle() != null) {
            agentWeb.getWebLifeCycle().onResume();
        }

        // The bottom bar exists only when showBottomBar was "1". themeColor must be a string that
        // Color.parseColor accepts.
        if (bottomNavBar != null && bottomNavBar.getVisibility() == View.VISIBLE) {
            int color = Color.parseColor(themeColor);
            // The lightness of the theme color picks the status bar style, and the color is
            // applied to both the bottom bar and the status bar.
            boolean isLightColor = ColorHexUtils.isLight(color);
            bottomNavBar.setBackgroundColor(color);
            activity.setStatusBarStyle(isLightColor, color);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingLayout = ViewBinder.findView(view, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(view, R.id.refresh_layout);
        titleBar = ViewBinder.findView(view, R.id.titlebar);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshEnabled(false);

        // Read with startUrl because currentUrl still equals it at this point; paramMap was filled
        // in onCreate.
        if (TextUtils.equals(getParam(startUrl, "showBottomBar", ""), "1")) {
            bottomNavBar = ViewBinder.findView(view, R.id.easy_web_bottom_layout);
            bottomNavBar.setVisibility(View.VISIBLE);
            bottomNavBar.addItem(bottomNavBar.newItem().setIcon(R.drawable.ic_action_back).setTag("ic_action_back"));
            bottomNavBar.addItem(bottomNavBar.newItem().setIcon(R.drawable.ic_action_forward).setTag("ic_action_forward"));
            bottomNavBar.addItem(bottomNavBar.newItem().setIcon(R.drawable.ic_action_delete).setTag("ic_action_delete"));
            bottomNavBar.addItem(bottomNavBar.newItem().setIcon(R.drawable.ic_action_share).setTag("ic_action_share"));
            bottomNavBar.addItem(bottomNavBar.newItem().setIcon(R.drawable.ic_action_refresh).setTag("ic_action_refresh"));

            bottomNavBar.setOnBottomNavClickListener(new BottomNavBar.OnBottomNavClickListener() {
                @Override
                public void onBottomNavClick(View v, int position, BottomNavBar.BottomNavItem item) {
                    // The string tags set above identify the buttons, so the click handler does
                    // not depend on their position.
                    if (TextUtils.equals(item.getTag().toString(), "ic_action_back")) {
                        goBack();
                    }
                    if (TextUtils.equals(item.getTag().toString(), "ic_action_forward")) {
                        goForward();
                    }
                    if (TextUtils.equals(item.getTag().toString(), "ic_action_delete")) {
                        exit();
                    }
                    if (TextUtils.equals(item.getTag().toString(), "ic_action_share")) {
                        share();
                    }
                    if (TextUtils.equals(item.getTag().toString(), "ic_action_refresh")) {
                        reloadPage();
                    }
                }
            });
        }

        // initTitleBar runs first because it needs no WebView, while initAgentWeb creates the
        // agentWeb that onFirstResume and onRefresh use.
        initTitleBar();
        initAgentWeb();
    }

    public void closeWebView(WebView webWiew) {
        // Acts only before the first page finishes. After that, URLs opened elsewhere leave this
        // web view open.
        if (!pageFinished) {
            if (webWiew != null) {
                webWiew.stopLoading();
            }
            // The caller of the activity receives RESULT_CANCELED with no data.
            activity.setResult(Activity.RESULT_CANCELED);
            if (!ActivityUtils.isActivityFinished(activity)) {
                activity.finish();
            }
        }
    }

    public String getParam(String url, String key, String defVal) {
        if (paramMap != null && paramMap.containsKey(Md5Utils.md5(url) + key)) {
            return paramMap.get(Md5Utils.md5(url) + key);
        } else if (paramMap != null && paramMap.containsKey(Md5Utils.md5(startUrl) + key)) {
            return paramMap.get(Md5Utils.md5(startUrl) + key);
        } else {
            return defVal;
        }
    }

    protected void initTitleBar() {
        String showTitleBar = getParam(currentUrl, "showTitleBar", "");
        String showBackAction = getParam(currentUrl, "showBackAction", "");
        String rightAction = getParam(currentUrl, "rightAction", "");
        // The title argument is shown only if updateTitle's conditions allow it, and is replaced
        // later by page titles.
        updateTitle(ExtrasReader.getStringFromBundle(getArguments(), "title", ""));
        if (TextUtils.equals(showTitleBar, "1")) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }

        if (TextUtils.equals(showBackAction, "1")) {
            titleBar.addLeftItem(new TitleBar.BackItem(activity));
        }

        // Only one right item is added; an unknown rightAction value adds none.
        if (TextUtils.equals(rightAction, "close")) {
            titleBar.addRightItem(new TitleBar.BaseItem(R.drawable.ic_action_delete) {

                @Override
                public void onItemClick(View view) {
                    // The close icon runs goBack, so it steps back in web history when canGoBack
                    // allows it.
                    goBack();
                }
            });
        } else if (TextUtils.equals(rightAction, "share")) {
            titleBar.addRightItem(new TitleBar.BaseItem(R.drawable.ic_action_share) {
                @Override
                public void onItemClick(View view) {
                    share();
                }
            });
        } else if (TextUtils.equals(rightAction, "refresh")) {
            titleBar.addRightItem(new TitleBar.BaseItem(R.drawable.ic_action_refresh) {
                @Override
                public void onItemClick(View view) {
                    reloadPage();
                }
            });
        }
    }

    protected void initAgentWeb() {
        FrameLayout agentWebParentLayout = ViewBinder.findView(rootView, R.id.easy_web_webview_layout);
        // The WebView fills the parent layout. It loads an empty URL here, and the real page is
        // loaded later by onRefresh.
        agentWeb = AgentWeb.with(this).setAgentWebParent(agentWebParentLayout, -1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .setWebViewClient(new AppWebViewClient())
                .setWebChromeClient(new AppWebChromeClient())
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)//do not open web pages in other apps
                .interceptUnkownUrl() //intercept unkown scheme url
                .createAgentWeb()//create agentweb
                .ready()
                .go("");
        // Routes the hardware Back key to onKey and then goBack.
        agentWeb.getWebCreator().getWebView().setOnKeyListener(this);
    }

    public void goBack() {
        // With canGoBack "1", web history is used first and the activity's back handling runs only
        // when AgentWeb reports no page to return to.
        if (TextUtils.equals(getParam(currentUrl, "canGoBack", ""), "1")) {
            if (!agentWeb.back()) {
                activity.onBackPressed();
            }
        } else {
            activity.onBackPressed();
        }
    }

    public void exit() {
        activity.onBackPressed();
    }

    /**
     * Returns true when the URL was consumed and must not load in the WebView; false lets http,
     * https and about:blank load. Query parameters are stored under this URL first, so the checks
     * below read them, with the start URL's values as fallback.
     */
    public boolean handleUrl(WebView view, String url) {
        // An empty URL counts as handled, which makes onFirstResume close the page.
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        ArrayMap<String, String> args = !url.contains("?") ? new ArrayMap<String, String>() : IntentArgs.parseArgs(url.substring(url.indexOf("?") + 1));
        if (TextUtils.isEmpty(args.get("args"))) {
            args.put("args", url.substring(url.indexOf("?") + 1));
        }

        if (args != null && args.size() > 0) {
            for (Map.Entry<String, String> entry : args.entrySet()) {
                putParam(url, entry.getKey(), entry.getValue());
            }
        }

        String openClient = getParam(url, "openClient", "");
        String target = getParam(url, "target", "");
        String urlTitle = getParam(url, "title", "");
        String type = getParam(url, "type", "");
        String action = getParam(url, "action", "");
        String args2 = getParam(url, "args", "");
        // The target actions apply only after a page has finished, so they respond to links on a
        // loaded page. Because of the fallback, a target in the start URL also applies to later
        // URLs that have none.
        if (pageFinished && TextUtils.equals(target, "back")) {
            view.stopLoading();
            activity.setResult(Activity.RESULT_CANCELED);
            if (!ActivityUtils.isActivityFinished(activity)) {
                activity.finish();
            }
            return true;
        }

        if (pageFinished && TextUtils.equals(target, "close")) {
            Intent resultIntent = new Intent();
            for (Map.Entry<String, String> entry : args.entrySet()) {
                resultIntent.putExtra("" + entry.getKey(), "" + entry.getValue());
            }
            view.stopLoading();
            activity.setResult(Activity.RESULT_OK, resultIntent);
            if (!ActivityUtils.isActivityFinished(activity)) {
                activity.finish();
            }
            return true;
        }

        if (pageFinished && TextUtils.equals(target, "logout")) {
            // Logging out empties the "token" cookie for the app's base URL before finishing with
            // RESULT_OK.
            EasyHttpCookie.setCookie(activity, AppStatus.getBaseUrl(activity), "token", "");
            view.stopLoading();
            activity.setResult(Activity.RESULT_OK);
            if (!ActivityUtils.isActivityFinished(activity)) {
                activity.finish();
            }
            return true;
        }

        if (pageFinished && TextUtils.equals(target, "blank")) {
            view.stopLoading();
            // Opens the URL in a new page, titled by the URL's title parameter, and leaves this
            // one in place.
            EasyTypeAction.startTypeActionWithArgs(activity, !TextUtils.isEmpty(urlTitle) ? urlTitle : "", "url", url, args2);
            return true;
        }

        // With openClient "1", the URL is handed to ClientOpener and the page closes if that
        // succeeds. With "0", three fixed app schemes are swallowed without opening anything.
        // Either way closeWebView acts only before the first page finishes.
        if (TextUtils.equals(openClient, "1") && ClientOpener.openInClient(activity, url) ||
                TextUtils.equals(openClient, "0") && (url.startsWith("taobao://") || url.startsWith("tmall://") || url.startsWith("tbopen://"))) {
            closeWebView(view);
            return true;
        }

        // open a native page, an app or an action requested by the web page
        if ("class".equalsIgnoreCase(type) && !TextUtils.isEmpty(action) && ActivityUtils.isActivityExist(activity, args != null && args.containsKey("pkgname") ? args.get("pkgname") : activity.getPackageName(), action)) {
            // Before any page has started, which is the call from onFirstResume, the action is
            // dispatched directly. Afterwards the activity is started and this page closes, except
            // for the login activity, which keeps the web view.
            if (!pageStarted) {
                EasyTypeAction.dispatchTypeAction(activity, "" + urlTitle, type, action, args2, 0, true);
            } else {
                if (TextUtils.equals(action, "cn.drabevex.android.user.UserLoginActivity")) {
                    EasyTypeAction.startTypeActionWithArgs(activity, "" + urlTitle, type, action, args2);
                } else {
                    EasyTypeAction.startTypeActionWithArgs(activity, "" + urlTitle, type, action, args2);
                    closeWebView(view);
                }
            }
            return true;
        } else if ("app".equalsIgnoreCase(type) && !TextUtils.isEmpty(action)) {
            if (EasyTypeAction.startTypeActionWithArgs(activity, "" + urlTitle, type, action, args2)) {
                closeWebView(view);
            } else {
                ToastUtils.showToast(activity, getString(R.string.tips_no_install) + urlTitle);
            }
            return true;
        } else if ("action".equalsIgnoreCase(type) && !TextUtils.isEmpty(action)) {
            if (EasyTypeAction.startTypeActionWithArgs(activity, "" + urlTitle, type, action, args2)) {
                closeWebView(view);
            }
            return true;
        }
        // Any other scheme is launched only if some activity can view it. True is returned
        // regardless, so the WebView never tries to load it.
        if (!TextUtils.equals(url, "about:blank") && !url.trim().startsWith("http:") && !url.trim().startsWith("https:")) {
            if (ActivityUtils.isIntentResolvable(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)))) {
                if (EasyTypeAction.startTypeAction(activity, "", "action", url)) {
                    closeWebView(view);
                }
            }
            return true;
        }
        return false;
    }

    public void goForward() {
        if (agentWeb.getWebCreator().getWebView().canGoForward()) {
            agentWeb.getWebCreator().getWebView().goForward();
        }
    }

    public class AppWebViewClient extends WebViewClient {
        /**
         * Returns a response built from cache or assets, or null to let the WebView fetch the
         * resource normally. Only http and https requests whose host appears in the base URL or in
         * the ";"-separated preference list qualify, and only while the enable preference is "1",
         * which is the default.
         */
        public WebResourceResponse interceptRequest(Context context, String url) {
            if (url.trim().startsWith("http:") || url.trim().startsWith("https:")) {
                // Query strings are cut off before the extension is checked, so "/a.js?v=2" still
                // counts as a .js file.
                String echoUrl = url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
                String extension = echoUrl.contains(".") ? echoUrl.substring(echoUrl.lastIndexOf(".")) : "";
                String host = Uri.parse(echoUrl).getHost();
                String fileCachePath = buildCachePath(url);
                File file = null;
                List<String> cacheHosts = Arrays.asList(PreferenceUtils.getString(context, "intercept_cache_web_request_domains", "").split(";"));
                // only requests to the app's own host or configured hosts are served from cache
                if (AppStatus.getBaseUrl(context).contains(host) || cacheHosts.contains(host)) {
                    if (TextUtils.equals(PreferenceUtils.getString(context, "intercept_cache_web_request_enable", "1"), "1")) {
                        // A bundled asset at the cache path wins over disk and network; an asset
                        // that fails to open falls through to the disk cache.
                        if (FileUtils.isAssetFile(context, fileCachePath)) {
                            try {
                                return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1)), "utf-8", context.getAssets().open(fileCachePath));
                            } catch (Exception e) {

                            }
                        }
                        // Scripts and styles go under the web cache directory and images under the
                        // image cache directory; other types are never cached.
                        if (echoUrl.endsWith(".js") || echoUrl.endsWith(".css")) {
                            file = new File(CacheUtils.getWebCacheDir(context), fileCachePath);
                        }
                        if (echoUrl.endsWith(".jpg") || echoUrl.endsWith(".jpeg") || echoUrl.endsWith(".png") || echoUrl.endsWith(".webp") || echoUrl.endsWith(".gif")) {
                            file = new File(CacheUtils.getImageCacheDir(context), fileCachePath);
                        }
                        try {
                            if (file != null && file.exists()) {
                                return new WebResourceResponse(FileUtils.getMimeType(file), "UTF-8", new FileInputStream(file));
                            } else if (file != null && NetworkUtils.isNetworkConnected(context)) {
                                file = FileDownloadUtils.saveFile(context, url, file.getParent(), file.getName());
                                return new WebResourceResponse(FileUtils.getMimeType(file), "UTF-8", new FileInputStream(file));
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
            return null;
        }

        public String buildCachePath(String url) {
            Uri uri = Uri.parse(url);
            String cachePath = uri.getPath();
            String fileName = uri.getLastPathSegment();
            cachePath = TextUtils.isEmpty(fileName) ? cachePath : cachePath.replace(fileName, Md5Utils.md5(url.replace("https://", "").replace("http://", "")) + "/" + fileName);
            cachePath = cachePath.replace("/", File.separator);
            return cachePath;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Marks that a page has been shown, which disables closeWebView and enables the target
            // actions in handleUrl.
            pageFinished = true;
            loadingLayout.hide();
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
            updateTitle(agentWeb.getWebCreator().getWebView().getTitle());

            // Undoes the image blocking set in onPageStarted once the page finishes.
            if (TextUtils.equals(PreferenceUtils.getString(activity, "easy_web_block_network_image", "0"), "1")) {
                agentWeb.getWebCreator().getWebView().getSettings().setBlockNetworkImage(false);
                if (!agentWeb.getWebCreator().getWebView().getSettings().getLoadsImagesAutomatically()) {
                    agentWeb.getWebCreator().getWebView().getSettings().setLoadsImagesAutomatically(true);
                }
            }

            String webViewLoadJsRegex = PreferenceUtils.getString(activity, "webview_load_js_regex", "");
            String webViewLoadJsContent = PreferenceUtils.getString(activity, "webview_load_js_content", "");
            if (!TextUtils.isEmpty(webViewLoadJsRegex) && !TextUtils.isEmpty(webViewLoadJsContent)) {
                if (Pattern.matches(webViewLoadJsRegex, url)) {
                    agentWeb.getUrlLoader().loadUrl("javascript:" + webViewLoadJsContent);
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageStarted = true;
            // While the preference is "1", network images stay blocked until onPageFinished lifts
            // the block.
            if (TextUtils.equals(PreferenceUtils.getString(activity, "easy_web_block_network_image", "0"), "1")) {
                agentWeb.getWebCreator().getWebView().getSettings().setBlockNetworkImage(true);
            }
        }

        @SuppressLint("WebViewClientOnReceivedSslError")
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (TextUtils.equals(PreferenceUtils.getString(activity,
                    "use_ssl_socket_factory",
                    "0"), "1")) {
                handler.proceed();
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (request != null && request.getUrl() != null) {
                // Uses the activity as context; a null result from the cache path falls back to
                // the default handling.
                WebResourceResponse interceptWebResource = interceptRequest(activity, request.getUrl().toString());
                if (interceptWebResource != null) {
                    return interceptWebResource;
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overloads behave the same. Each records a network URL as currentUrl before
            // handleUrl, so that URL's own parameters are read even if the load is then cancelled.
            String url = request.getUrl().toString();
            if (URLUtil.isNetworkUrl(url)) {
                currentUrl = url;
            }
            if (handleUrl(view, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (URLUtil.isNetworkUrl(url)) {
                currentUrl = url;
            }
            if (handleUrl(view, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    public class AppWebChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // A popup gets a temporary WebView that never shows content. Its first page start is
            // stopped, then handled by handleUrl or opened as a new url page.
            final WebView newWebView = new WebView(getActivity());
            newWebView.setWebViewClient(new android.webkit.WebViewClient() {
                @Override
                public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    view.stopLoading();
                    if (handleUrl(view, url)) return;
                    EasyTypeAction.startTypeAction(activity, "", "url", url);
                }
            });
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts appear as a toast and are confirmed at once, so the page never waits on a
            // dialog.
            ToastUtils.showToast(activity, message + "");
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // The prompt message is treated as a URL and run through handleUrl; the prompt is
            // confirmed without a value.
            handleUrl(view, message);
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Hides the loading indicators at full progress as well, in case onPageFinished has
            // not hidden them yet.
            if (newProgress == 100 && loadingLayout.getVisibility() != View.GONE) {
                loadingLayout.hide();
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Page titles pass through updateTitle, so the title bar settings and the URL filter
            // still apply.
            updateTitle(title);
        }
    }
}
