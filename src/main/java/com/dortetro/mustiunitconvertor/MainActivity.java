/*
 * Hosts a full-screen WebView that loads HomeUrl and forwards non-web links to other apps. Network
 * failures are answered by overlaying an error view. The chrome client drives a progress bar and
 * lets pages pick an upload image from the gallery or camera. The camera path stores its output
 * URI in cameraImageUri and the page's callback in mFilePathCallback, which onActivityResult later
 * answers and clears. onCreate also requests camera and storage permissions, and
 * onRequestPermissionsResult reports the outcome. The back key walks the WebView history before
 * leaving.
 */
package com.dortetro.mustiunitconvertor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bok.efs.R;

import util.FileNameHelper;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import listener.ErrorRetryClickListener;
import listener.AuthorizeClickListener;
import listener.CancelClickListener;

/**
 * 程序入口Activity
 */
public class MainActivity extends AppCompatActivity {

    public WebView mWV;
    public WebSettings mWS;

    public ProgressBar mPB;
    public View errorView;
    /**
     * Pending callback from the page's file input; set in onShowFileChooser, and it must be
     * answered once, with a value or null, before being cleared.
     */
    public ValueCallback<Uri[]> mFilePathCallback;
    /**
     * File URI the camera was asked to write to; used as the result when the camera returns no
     * data URI.
     */
    public Uri cameraImageUri;

    /**
     * Request code shared by the chooser launch and its check in onActivityResult.
     */
    public int FILE_CHOOSER_REQUEST = 1234;
    public String HomeUrl = "https://www.webportal.example/";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The chooser started in onShowFileChooser uses FILE_CHOOSER_REQUEST, so only that result
        // reaches mFilePathCallback.
        if (requestCode == FILE_CHOOSER_REQUEST) {
            if (null == mFilePathCallback) {
                Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show();
                return;
            }
            if (Activity.RESULT_OK == resultCode) {
                // 通知系统媒体库更新
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(cameraImageUri);
                sendBroadcast(mediaScanIntent);
                if (intent == null) {
                    mFilePathCallback.onReceiveValue(new Uri[]{cameraImageUri});
                } else {
                    Uri result = intent.getData();
                    if (result != null) {
                        mFilePathCallback.onReceiveValue(new Uri[]{result});
                    } else {
                        // A camera may return an intent with no data. Its picture is then at
                        // cameraImageUri.
                        mFilePathCallback.onReceiveValue(new Uri[]{cameraImageUri});
                    }
                }
            } else {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = null;
        }
    }

    /**
     * 创建 MainActivity
     */
    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mWV = findViewById(R.id.webView);
        mPB = findViewById(R.id.progressBar);
        mWV.loadUrl(HomeUrl);
        mWS = mWV.getSettings();
        mWS.setJavaScriptEnabled(true);
        mWS.setDomStorageEnabled(true);//DOM storage
        // Images stay blocked until onProgressChanged sees 100, so text loads first and images
        // follow.
        mWS.setBlockNetworkImage(true);
        mWS.setUseWideViewPort(true);
        mWS.setLoadWithOverviewMode(true);
        // Pages cannot open new windows on their own through scripts.
        mWS.setJavaScriptCanOpenWindowsAutomatically(false);
        mWV.setWebViewClient(
                new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String request) {
                        try {
                            if (!request.startsWith("http://") && !request.startsWith("https://")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request));
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                startActivity(intent);
                                return true;
                            }
                        } catch (Exception e) {
                            return true;
                        }
                        view.loadUrl(request);
                        return true;
                    }

                    @Override
                    public void onReceivedError(
                            WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        // Only DNS lookup, connection and timeout failures lead to the error view;
                        // other codes get just the default handling. The blank page replaces the
                        // failed content under the overlay.
                        switch (errorCode) {
                            case WebViewClient.ERROR_HOST_LOOKUP://-2
                            case WebViewClient.ERROR_CONNECT://-6
                            case WebViewClient.ERROR_TIMEOUT://-8
                                mWV.loadUrl("about:blank");
                                showErrorPage();
                                break;
                        }
                    }

                    @Override
                    public void onReceivedSslError(
                            WebView view, final SslErrorHandler handler, SslError error) {
                        // The default handling cancels the load on any certificate error.
                        super.onReceivedSslError(view, handler, error);
                    }
                });
        mWV.setWebChromeClient(
                new WebChromeClient() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean onShowFileChooser(
                            WebView webView,
                            ValueCallback<Uri[]> filePathCallback,
                            FileChooserParams fileChooserParams) {
                        // Kept until onActivityResult delivers a result for this request.
                        mFilePathCallback = filePathCallback;
                        // The camera image goes into the Pictures folder of external storage,
                        // named IMG_ plus the current date and time in yyyyMMdd_hhmmss form, where
                        // hh is a 12-hour hour.
                        String path =
                                Environment.getExternalStorageDirectory()
                                        + File.separator
                                        + Environment.DIRECTORY_PICTURES
                                        + File.separator;

                        String fileName =
                                "IMG_"
                                        + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))
                                        + ".jpg";
                        cameraImageUri = Uri.fromFile(new File(FileNameHelper.join(path, fileName)));
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                        // The gallery pick is the chooser's main intent and the camera is added as
                        // an extra initial option, so the user sees both. Returning true tells the
                        // WebView the callback will be answered later.
                        Intent contentSelectionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "Please select upload method");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{ takePictureIntent });
                        startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST);
                        return true;
                    }

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // The bar is hidden and images are unblocked only at exactly 100; any
                        // lower value shows the bar at that progress.
                        if (newProgress == 100) {
                            mPB.setVisibility(View.GONE);
                            mWS.setBlockNetworkImage(false);
                        } else {
                            mPB.setVisibility(View.VISIBLE);
                            mPB.setProgress(newProgress);
                        }
                    }

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        // Below Android M, a page whose title contains 404, 500 or Error is
                        // treated as failed and replaced by the error view.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                                view.loadUrl("about:blank");
                                showErrorPage();
                            }
                        }
                    }
                });
        // The file chooser's camera capture needs these; onRequestPermissionsResult answers.
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back navigates the WebView history first; with no history left, the process exits, so
        // super is not reached for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWV.canGoBack()) {
                mWV.goBack();
                return true;
            } else {
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults leaves this true, since the loop never runs.
        boolean isAllGranted = true;
        // 判断是否所有的权限都已经授予了
        for (int grant : grantResults) {
            if (grant == PackageManager.PERMISSION_DENIED) {
                isAllGranted = false;
                break;
            }
        }
        if (isAllGranted) {
            // 如果所有的权限都授予了
            Toast.makeText(this, "Consent To Authorization", Toast.LENGTH_SHORT).show();
        } else {
            // 弹出对话框告诉用户需要权限的原因, 并引导用户去应用权限管理中手动打开权限按钮
            boolean showRequestPermission;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only the first permission's rationale flag is consulted. The settings dialog
                // appears when it is false, which on M and later happens for example after the
                // user chose not to be asked again, and below M always.
                showRequestPermission = shouldShowRequestPermissionRationale(permissions[0]);
            } else {
                showRequestPermission = false;
            }
            if (!showRequestPermission) {
                new AlertDialog.Builder(this)
                        .setTitle("Operation Tips")
                        .setMessage("NOTE: Required permissions are currently missing!\nPlease click \"Settings\" - \"Permissions\" - open the required permissions\nFinally click the back button twice to go back")
                        .setPositiveButton("To Authorize", new AuthorizeClickListener(this, this))
                        .setNegativeButton("Cancel", new CancelClickListener(this))
                        .show();
            }
        }
    }

    /**
     * Reuses one error view, inflated on first use with a retry listener. Setting a null click
     * listener still makes the overlay clickable, so taps on it go no further.
     */
    public void showErrorPage() {
        LinearLayout webParentView = (LinearLayout) mWV.getParent();
        if (null == errorView) {
            errorView = View.inflate(this, R.layout.activity_error, null);
            RelativeLayout retryBtn = errorView.findViewById(R.id.online_error_btn_retry);
            retryBtn.setOnClickListener(new ErrorRetryClickListener(this));
            errorView.setOnClickListener(null);
        }
        // Removes children from the front until one remains. For example, with three children the
        // first two go and the last stays; the error view is then added at index 0 filling the
        // parent.
        int count = webParentView.getChildCount();
        while (count > 1) {
            webParentView.removeViewAt(0);
            count = webParentView.getChildCount();
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webParentView.addView(errorView, 0, params);
    }
}
