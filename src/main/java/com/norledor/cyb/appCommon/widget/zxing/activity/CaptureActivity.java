/*
 * Runs a back-camera QR scanner that decodes preview frames in the activity itself. onResume opens
 * the camera, and surfaceCreated marks the surface ready; either may come first, and both end in
 * startPreview, which starts only when the camera and hasSurface are both present. Each frame goes
 * through one shared reader, reset after every attempt. The first successful decode releases the
 * camera and finishes; onPause releases it in every other case.
 */
package com.norledor.cyb.appCommon.widget.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.norledor.cyb.appCommon.widget.zxing.util.Constant;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫页面：后置摄像头预览，每一帧按二维码解码，第一个结果以 qr_scan_result 返回；
 * 没有或打不开摄像头时以 RESULT_CANCELED 结束。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CaptureActivity";

    /**
     * Built once and reused for every frame, so decodeWithState keeps the hints set in onCreate,
     * and the reset in the finally block clears per-frame state.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceView surfaceView;
    private Camera camera;
    private Camera.Size previewSize;
    /**
     * Set and cleared by the surface callbacks; startPreview needs it because setPreviewDisplay
     * needs a live surface.
     */
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Limiting the formats to QR_CODE stops the reader from trying every other barcode type on
        // each frame.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Thrown on purpose so a device without cameras takes the same cancel path as a failed
            // Camera.open.
            if (Camera.getNumberOfCameras() == 0) {
                throw new RuntimeException("no camera");
            }
            camera = Camera.open(backCamera());
            previewSize = camera.getParameters().getPreviewSize();
            // Turns only the on-screen preview for portrait; the frame bytes passed to
            // onPreviewFrame stay in sensor orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            // Does nothing when the surface is not ready yet; surfaceCreated then starts the
            // preview.
            startPreview();
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot open camera", e);
            // Releases a camera that opened but failed later in the setup, so a failed start does
            // not keep it open.
            releaseCamera();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Released before super.onPause so no preview frame arrives while paused; onResume opens
        // the camera again.
        releaseCamera();
        super.onPause();
    }

    /** The open camera, or null when none is open. */
    public Camera getCamera() {
        return camera;
    }

    /**
     * Index of the first back-facing camera; with none it falls back to index 0, the first camera
     * of any kind.
     */
    private static int backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }

    private void startPreview() {
        if (camera != null && hasSurface) {
            try {
                camera.setPreviewDisplay(surfaceView.getHolder());
                camera.startPreview();
            } catch (IOException e) {
                Log.e(TAG, "cannot start preview", e);
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is removed before stopping so no frame reaches onPreviewFrame while the
            // camera is being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling marks the camera as gone, so a later releaseCamera or startPreview does
            // nothing.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes; the preview itself is stopped by releaseCamera in onPause.
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The crop rectangle is the whole frame and the last argument asks for no mirroring, so
        // the first width×height bytes are read as luminance.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        try {
            String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Released before finish so no later frame can decode again; only the first result is
            // returned.
            releaseCamera();
            setResult(RESULT_OK, new Intent().putExtra(Constant.INTENT_EXTRA_KEY_QR_SCAN, text));
            finish();
        } catch (ReaderException e) {
            // 这一帧没有二维码，等下一帧
        } finally {
            // In finally so the reader is cleared after hits and misses alike.
            reader.reset();
        }
    }
}
