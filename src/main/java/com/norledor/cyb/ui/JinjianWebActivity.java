/*
 * Hosts an X5 web view that loads an address passed in the launching intent, and lets the page
 * upload a picture taken with the camera or picked from the gallery. When the page asks for a
 * file, the chrome client stores the page's callback in mUploadCallbackAboveL and opens a
 * three-way dialog. The camera branch may first go through a permission explanation and request,
 * and both the camera and gallery branches start another activity whose result comes back through
 * onActivityResult. The dialog buttons, the permission outcomes and the activity results each hand
 * the stored callback a URI array or null. Leaving by the header back icon or the system back key
 * reports RESULT_OK to the caller.
 */
package com.norledor.cyb.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.norledor.cyb.R;
import com.norledor.cyb.appCommon.base.BaseActivity;
import com.norledor.cyb.appCommon.utils.DeviceUtil;
import com.norledor.cyb.appCommon.utils.Logger;
import com.norledor.cyb.appCommon.utils.PermissionUtils;
import com.norledor.cyb.control.CommonConst;
import com.norledor.cyb.ui.base.X5WebView;
import com.norledor.cyb.ui.dialog.PermissionDialog;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

public class JinjianWebActivity extends BaseActivity {
    @BindView(R.id.full_web_webview)
    X5WebView mWebView;

    @BindView(R.id.pb_view_download)
    ProgressBar pgbView;

    @BindView(R.id.web_back_rly)
    View mHeaderBar;

    @BindView(R.id.headbar_lef_igv)
    ImageView mIvBack;

    @BindView(R.id.headbar_home_page_igv)
    ImageView mHeaderHome;

    @BindView(R.id.headbar_title_tv)
    TextView mTitleTv;

    private String pageUrl = null;

    @Override
    public int initContentView() {
        return R.layout.jinjian_page_activity;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the activity's pause to the web view so the page is not kept running while
        // hidden; onResume below undoes it.
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void initData() {
        // There is no default; a missing extra leaves pageUrl null.
        pageUrl = getIntent().getStringExtra(CommonConst.KeyParam.JINJIAN_PATH);
        X5WebView.setWebContentsDebuggingEnabled(true);
        // The chrome client is set here in initData, so it is in place before initUi loads the
        // page.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String s, String s1) {

            }

            //For Android >5.0
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Keeps the page's callback so the dialog, permission and result handlers can
                // answer it later; a new request overwrites any unanswered one.
                mUploadCallbackAboveL = filePathCallback;
                showChooseDialog(JinjianWebActivity.this);
                // Returning true tells the web view that this code will answer filePathCallback
                // itself.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.e("加载地址:"+view.getUrl());
                // At 100 the page has finished and the bar hides; any other value, say 45, shows
                // the bar and sets it to 45.
                if (newProgress == 100) {
                    pgbView.setVisibility(View.GONE);
                } else {
                    pgbView.setVisibility(View.VISIBLE);
                    pgbView.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    public void initUi() {
        changeAndroidStatusBarStyle(0);
        DeviceUtil.setMargins(mHeaderBar, 0, DeviceUtil.getStatusBarHeightPx(JinjianWebActivity.this), 0, 0);
        mHeaderHome.setVisibility(View.INVISIBLE);
        mWebView.loadUrl(pageUrl);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both ways out report RESULT_OK, so the caller cannot tell them apart by result
                // code.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Request codes tell onActivityResult which activity answered: 9527 for the gallery chooser
     * and 9529 for the camera.
     */
    private final int FILECHOOSER_RESULTCODE = 9527;
    /**
     * The page's pending file request, set by onShowFileChooser and cleared by most paths once
     * they have answered it.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Where the camera writes its picture; it is passed to the page when the capture succeeds.
     */
    private Uri imageUri = null;
    /**
     * The file behind imageUri, named from the current time in milliseconds.
     */
    private File currentImageFile;
    private static final int PHOTO_REQUEST = 9528;
    private static final int TAKE_PHOTO = 9529;


    /**
     * The dialog cannot be dismissed with the back key or by tapping outside it, so the user must
     * choose camera, gallery or cancel, and each of these choices leads to an answer for the page.
     */
    private void showChooseDialog(Activity act) {
        AlertDialog.Builder mChoose = new AlertDialog.Builder(JinjianWebActivity.this);
        mChoose.setCancelable(false);
        mChoose.setTitle("图片上传").setMessage("选择获取图片的方式");

        mChoose.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getPhoto();
            }
        });
        mChoose.setNeutralButton("相册", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Any app that can return content of an image type may serve the pick; its result
                // comes back under FILECHOOSER_RESULTCODE.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                JinjianWebActivity.this.startActivityForResult(Intent.createChooser(i, "Select Picture"), FILECHOOSER_RESULTCODE);
                dialog.dismiss();
            }
        });
        mChoose.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Answering with null ends the page's request with no file.
                mUploadCallbackAboveL.onReceiveValue(null);
            }
        });
        mChoose.show();
    }

    /**
     * 拍照获取图片
     */
    private void getPhoto() {
        // If the camera permission is already granted, go straight to the capture; otherwise show
        // an explanation first and request the permission only after the user accepts it.
        int hasPermiss =
                ContextCompat.checkSelfPermission(JinjianWebActivity.this, Manifest.permission.CAMERA);
        if (hasPermiss == PackageManager.PERMISSION_GRANTED) {
            cameraPermissionSuccess();
        } else {
            PermissionDialog mPermissionDialog =
                    new PermissionDialog(JinjianWebActivity.this, false, "摄像头权限须知",
                            "拍照功能需要用到摄像头权限",
                            new PermissionDialog.PermissionDialogListener() {

                                @Override
                                public void onClick() {
                                    String[] permissions = new String[]{
                                            Manifest.permission.CAMERA
                                    };
                                    PermissionUtils utils = new PermissionUtils(JinjianWebActivity.this);
                                    // A grant reaches the same capture path as an already granted
                                    // permission; a refusal here, or dismissing the explanation,
                                    // answers the page with null.
                                    utils.getPermission(permissions, "您拒绝了调用摄像头权限，无法拍照", new PermissionUtils.PermissionCallBack() {

                                        @Override
                                        public void grant() {
                                            cameraPermissionSuccess();
                                        }

                                        @Override
                                        public void unGrant() {
                                            mUploadCallbackAboveL.onReceiveValue(null);
                                        }
                                    });
                                }

                                @Override
                                public void onCancel() {
                                    mUploadCallbackAboveL.onReceiveValue(null);
                                }
                            });
            mPermissionDialog.show();
        }
    }

    private void cameraPermissionSuccess() {
        if (hasSdcard()) {
            openCamera();
        } else {
            // Without mounted external storage the camera is not opened, and the page gets no file.
            Toast.makeText(JinjianWebActivity.this, "没有SD卡", Toast.LENGTH_LONG).show();
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }
    }
    //拍照相关配置  开始
    public static boolean hasSdcard() {
        // Storage counts as present only in the MEDIA_MOUNTED state, so read-only or removed
        // storage is treated as missing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public void openCamera() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (hasSdcard()) {
            // The picture goes in the app's own pictures folder on external storage, named with
            // the current time in milliseconds followed by .jpg.
            currentImageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
            // From Android 7.0 a file URI may not be handed to another app, so the camera gets a
            // FileProvider content URI with temporary read and write grants; older versions take
            // the plain file URI.
            if (currentapiVersion >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The authority string must match the authority declared for this app's
                // FileProvider.
                imageUri = FileProvider.getUriForFile(this, "com.norledor.cyb.provider", currentImageFile);
            } else {
                imageUri = Uri.fromFile(currentImageFile);
            }

            // EXTRA_OUTPUT makes the camera write the full picture to imageUri instead of
            // returning a thumbnail in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }
        // The result arrives under TAKE_PHOTO, and the picture is then read from imageUri rather
        // than from the returned intent.
        startActivityForResult(intent, TAKE_PHOTO);
    }

    //拍照相关配置  结束

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery results go through onActivityResultAboveL; a photo taken is answered with
        // imageUri.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // A gallery result that arrives with no pending callback is dropped.
            if (null != mUploadCallbackAboveL) {
                onActivityResultAboveL(requestCode, resultCode, data);
            }
        }else if(requestCode==TAKE_PHOTO){
            // With no photo taken (cancelled) or no photo URI, answer the page with no file and drop
            // the callback.
            if (imageUri == null || resultCode != Activity.RESULT_OK) {
                if (null != mUploadCallbackAboveL) {
                    mUploadCallbackAboveL.onReceiveValue(null);
                    mUploadCallbackAboveL = null;
                }
                return;
            }
            if (mUploadCallbackAboveL == null) {
                return;
            }
            // The page receives the single URI that the camera wrote to.
            mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
            mUploadCallbackAboveL = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Only the gallery and photo request codes, with a callback still pending, go on; anything
        // else returns without answering.
        if (requestCode != FILECHOOSER_RESULTCODE && requestCode != PHOTO_REQUEST
                || mUploadCallbackAboveL == null) {
            return;
        }

        // Stays null for a cancelled pick or a missing result intent, which the page receives as
        // no file.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // A multi-item pick arrives as ClipData, and each item's URI is copied in order.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A data string replaces anything collected from ClipData; for example, two
                // ClipData items plus a data string yield a one-element array holding the data
                // string.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }

        // Answered here and then cleared, so a later result finds no pending request.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }


}
