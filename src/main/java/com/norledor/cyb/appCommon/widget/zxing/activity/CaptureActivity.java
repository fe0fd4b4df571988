package com.norledor.cyb.appCommon.widget.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.norledor.cyb.appCommon.widget.zxing.util.Constant;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫一扫页面。
 * <p>
 * Opens the back camera with {@link android.hardware.Camera}, shows the preview on a
 * {@link SurfaceView} and decodes every NV21 preview frame as a QR code. The first decoded text is
 * returned with {@code RESULT_OK} under {@link Constant#INTENT_EXTRA_KEY_QR_SCAN}
 * ("qr_scan_result"). No camera, or a camera that cannot be opened, ends the screen with
 * {@code RESULT_CANCELED}. The camera is opened in onResume and released in onPause/onDestroy.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CaptureActivity";

    private SurfaceView surfaceView;
    private boolean hasSurface;

    private Camera camera;
    private int cameraId = -1;
    private int previewWidth;
    private int previewHeight;
    private boolean previewing;

    /** Set once a code was decoded or the screen was given up; later frames are ignored. */
    private boolean done;

    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);

        surfaceView = new SurfaceView(this);
        surfaceView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (done) {
            return;
        }
        if (!openCamera()) {
            giveUp();
            return;
        }
        startPreviewIfReady();
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    /** The open camera, or null when none is open (for tests, which feed frames through it). */
    public Camera getCamera() {
        return camera;
    }

    // ---------------------------------------------------------------- camera

    private boolean openCamera() {
        if (camera != null) {
            return true;
        }
        try {
            int count = Camera.getNumberOfCameras();
            if (count <= 0) {
                Log.e(TAG, "no camera");
                return false;
            }
            cameraId = findBackCamera(count);
            camera = Camera.open(cameraId);
            if (camera == null) {
                return false;
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null
                    && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setDisplayOrientation(displayOrientation(cameraId));
            camera.setPreviewCallback(this);
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot open camera", e);
            releaseCamera();
            return false;
        }
    }

    /** First back-facing camera, or camera 0 when the device has none facing back. */
    private static int findBackCamera(int count) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            try {
                Camera.getCameraInfo(i, info);
            } catch (RuntimeException e) {
                continue;
            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }

    private int displayOrientation(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(id, info);
        } catch (RuntimeException e) {
            return 90;
        }
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private void startPreviewIfReady() {
        if (camera == null || !hasSurface || previewing) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot start preview", e);
            releaseCamera();
            giveUp();
        }
    }

    private void releaseCamera() {
        if (camera == null) {
            return;
        }
        Camera c = camera;
        camera = null;
        previewing = false;
        try {
            c.setPreviewCallback(null);
            c.stopPreview();
        } catch (RuntimeException ignored) {
            // already stopped
        }
        c.release();
    }

    private void giveUp() {
        if (done) {
            return;
        }
        done = true;
        setResult(RESULT_CANCELED);
        finish();
    }

    // ---------------------------------------------------------------- SurfaceHolder.Callback

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startPreviewIfReady();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        if (camera != null && previewing) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
                // nothing to stop
            }
            previewing = false;
        }
    }

    // ---------------------------------------------------------------- decoding

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (done || data == null) {
            return;
        }
        String text = decode(reader, data, previewWidth, previewHeight);
        if (text == null) {
            return;
        }
        done = true;
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
        setResult(RESULT_OK, new Intent().putExtra(Constant.INTENT_EXTRA_KEY_QR_SCAN, text));
        finish();
    }

    /**
     * Decodes a QR code from the Y plane of an NV21 frame; null when there is none (or the frame is
     * smaller than width*height).
     */
    private static String decode(MultiFormatReader reader, byte[] nv21, int width, int height) {
        if (width <= 0 || height <= 0 || nv21.length < width * height) {
            return null;
        }
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
