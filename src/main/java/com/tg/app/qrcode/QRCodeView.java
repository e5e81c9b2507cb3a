package com.tg.app.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tg.appcommon.android.TGLog;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫码视图：a camera preview that decodes QR codes (and the common 1D codes) from the back camera.
 * The camera runs between {@link #startCamera()} and {@link #stopCamera()}; decoding runs only
 * while spotting ({@link #startSpot()} .. {@link #stopSpot()}), and stops by itself after a
 * result, which is handed to the {@link Delegate} on the main thread. Start spotting again to
 * scan another code.
 *
 * <p>Can be used from code ({@code new QRCodeView(context, attrs)} then
 * {@link #create(Activity, Bundle)} and the lifecycle calls) or from a layout.
 */
public class QRCodeView extends FrameLayout {
    private static final String TAG = "QRCodeView";
    /** Average luma under which the scene counts as dark (the user may want the torch). */
    private static final int DARK_LUMA = 60;

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected final PreviewView mPreviewView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader mReader = new MultiFormatReader();
    private ExecutorService mAnalysisExecutor;
    private ProcessCameraProvider mCameraProvider;
    private LifecycleOwner mLifecycleOwner;
    private Delegate mDelegate;
    private volatile boolean mSpotting;
    private boolean mCameraWanted;
    private boolean mShowRect;
    private Boolean mLastDark;
    private final Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mFrameRect = new Rect();

    public QRCodeView(@NonNull Context context) {
        this(context, null);
    }

    public QRCodeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPreviewView = new PreviewView(context);
        mPreviewView.setScaleType(PreviewView.ScaleType.FILL_CENTER);
        addView(mPreviewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setColor(Color.WHITE);
        mRectPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128,
                BarcodeFormat.CODE_39, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
                BarcodeFormat.DATA_MATRIX));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);

        LifecycleOwner owner = findLifecycleOwner(context);
        if (owner != null) {
            mLifecycleOwner = owner;
        }
    }

    /** Binds the view to {@code activity}'s lifecycle; savedInstanceState is not used. */
    public void create(Activity activity, @Nullable Bundle savedInstanceState) {
        LifecycleOwner owner = findLifecycleOwner(activity);
        if (owner != null) {
            mLifecycleOwner = owner;
        }
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    // ---- lifecycle forms (used by hosts that forward their own lifecycle) ----

    public void onStart() {
        startCamera();
    }

    public void onResume() {
        startSpot();
    }

    public void onPause() {
        stopSpot();
    }

    public void onStop() {
        stopCamera();
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
        if (mAnalysisExecutor != null) {
            mAnalysisExecutor.shutdown();
            mAnalysisExecutor = null;
        }
    }

    // ---- camera and spotting ----

    /** Opens the back camera into the preview. Reports an open error without the permission. */
    public void startCamera() {
        mCameraWanted = true;
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            TGLog.i(TAG, "startCamera: no camera permission");
            notifyOpenError();
            return;
        }
        if (mLifecycleOwner == null) {
            TGLog.i(TAG, "startCamera: no lifecycle owner");
            notifyOpenError();
            return;
        }
        if (mCameraProvider != null) {
            bindUseCases();
            return;
        }
        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(getContext());
        future.addListener(() -> {
            try {
                mCameraProvider = future.get();
                if (mCameraWanted) {
                    bindUseCases();
                }
            } catch (Exception e) {
                TGLog.i(TAG, "camera provider failed: " + e);
                notifyOpenError();
            }
        }, ContextCompat.getMainExecutor(getContext()));
    }

    public void stopCamera() {
        mCameraWanted = false;
        stopSpot();
        if (mCameraProvider != null) {
            mCameraProvider.unbindAll();
        }
    }

    /** Starts decoding the frames (the camera must be started for frames to come). */
    public void startSpot() {
        mSpotting = true;
    }

    /** Starts decoding and draws the scan frame over the preview. */
    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    public void stopSpot() {
        mSpotting = false;
    }

    public void showScanRect() {
        mShowRect = true;
        invalidate();
    }

    public void hiddenScanRect() {
        mShowRect = false;
        invalidate();
    }

    private void bindUseCases() {
        if (mCameraProvider == null || mLifecycleOwner == null) {
            return;
        }
        try {
            mCameraProvider.unbindAll();
            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(mPreviewView.getSurfaceProvider());
            ImageAnalysis analysis = new ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build();
            if (mAnalysisExecutor == null) {
                mAnalysisExecutor = Executors.newSingleThreadExecutor();
            }
            analysis.setAnalyzer(mAnalysisExecutor, this::analyze);
            mCameraProvider.bindToLifecycle(mLifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis);
        } catch (Exception e) {
            TGLog.i(TAG, "bind camera failed: " + e);
            notifyOpenError();
        }
    }

    private void analyze(@NonNull ImageProxy image) {
        try {
            if (image.getPlanes().length == 0) {
                return;
            }
            ImageProxy.PlaneProxy plane = image.getPlanes()[0];
            int width = image.getWidth();
            int height = image.getHeight();
            int rowStride = plane.getRowStride();
            ByteBuffer buffer = plane.getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            checkBrightness(data, width, height, rowStride);
            if (!mSpotting) {
                return;
            }
            // The luma plane may have padding at the end of each row: the data width is the stride.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, rowStride,
                    data.length / rowStride, 0, 0, width, Math.min(height, data.length / rowStride), false);
            String text = decode(source);
            if (text == null) {
                // Codes held sideways in portrait are found on the rotated frame.
                text = decode(rotate(source));
            }
            if (text != null && mSpotting) {
                mSpotting = false;
                final String result = text;
                mMainHandler.post(() -> {
                    if (mDelegate != null) {
                        mDelegate.onScanQRCodeSuccess(result);
                    }
                });
            }
        } catch (Exception e) {
            TGLog.i(TAG, "analyze: " + e);
        } finally {
            image.close();
        }
    }

    private static PlanarYUVLuminanceSource rotate(PlanarYUVLuminanceSource source) {
        int w = source.getWidth();
        int h = source.getHeight();
        byte[] matrix = source.getMatrix();
        byte[] rotated = new byte[matrix.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                rotated[x * h + (h - 1 - y)] = matrix[y * w + x];
            }
        }
        return new PlanarYUVLuminanceSource(rotated, h, w, 0, 0, h, w, false);
    }

    @Nullable
    private String decode(com.google.zxing.LuminanceSource source) {
        try {
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result == null ? null : result.getText();
        } catch (NotFoundException e) {
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            mReader.reset();
        }
    }

    private void checkBrightness(byte[] data, int width, int height, int rowStride) {
        long sum = 0;
        int count = 0;
        // A sparse grid of samples is enough for the average.
        for (int y = 0; y < height; y += 16) {
            int row = y * rowStride;
            for (int x = 0; x < width; x += 16) {
                int i = row + x;
                if (i >= data.length) {
                    break;
                }
                sum += data[i] & 0xff;
                count++;
            }
        }
        if (count == 0) {
            return;
        }
        final boolean dark = sum / count < DARK_LUMA;
        if (mLastDark == null || mLastDark != dark) {
            mLastDark = dark;
            mMainHandler.post(() -> {
                if (mDelegate != null) {
                    mDelegate.onCameraAmbientBrightnessChanged(dark);
                }
            });
        }
    }

    private void notifyOpenError() {
        mMainHandler.post(() -> {
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mShowRect) {
            return;
        }
        int size = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        mFrameRect.set(left, top, left + size, top + size);
        canvas.drawRect(mFrameRect, mRectPaint);
    }

    @Nullable
    private static LifecycleOwner findLifecycleOwner(Context context) {
        while (context != null) {
            if (context instanceof LifecycleOwner) {
                return (LifecycleOwner) context;
            }
            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                return null;
            }
        }
        return null;
    }
}
