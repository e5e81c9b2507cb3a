/*
 * Shows a live back-camera preview and feeds every analysis frame to an ML Kit barcode scanner.
 * The first non-empty raw value is passed to the registered listener, the phone vibrates, and the
 * camera is unbound. An image picked from the gallery goes through the same scanner and shows a
 * toast when nothing is found. The camera is bound from onResume only when camera permission is
 * already held, and it is unbound on pause, stop and detach. The scanner is created in
 * onCreateView and closed on detach. The camera-provider future is read and listened to through
 * reflection. When hosted by either scan activity, the fragment sets that activity's toolbar and
 * restores its back icon and status bar on stop.
 */
package com.brirolin.module.qrcode.scan;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welveto.custom.R;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.brirolin.base.toolkit.StatusNavUtils;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Needed because analyzeImage reads imageProxy.getImage(), which CameraX marks as experimental.
 */
@ExperimentalGetImage
public class ScanFragment extends Fragment {
    public static final String TAG = "ScanFragment";
    /**
     * Receives decoded text from both the live and the picked-image paths; while null, results
     * only trigger the vibration.
     */
    public OnQrCodeScanListener scanListener;
    public PreviewView previewView;
    /**
     * Built once in onCreateView and closed and nulled in onDetach; analyzeImage drops frames
     * while it is null.
     */
    public BarcodeScanner barcodeScanner;
    /**
     * Set on the first successful bind; until then stopCamera has nothing to unbind.
     */
    public ProcessCameraProvider cameraProvider;
    public ImageAnalysis imageAnalysis;
    /**
     * Stays null until binding succeeds, so toggleTorch does nothing before that.
     */
    public Camera camera;
    public ActivityResultLauncher<String> pickImageLauncher;
    public DeviceItem deviceItem;
    /**
     * True while a frame is inside ML Kit; frames arriving meanwhile are closed unprocessed, so at
     * most one live scan runs at a time.
     */
    public boolean analyzing = false;
    /**
     * Mirrors the last torch request and is reset to false on every bind.
     */
    public boolean torchOn = false;

    /**
     * Stores the device under the key onCreate reads back, so it survives fragment recreation with
     * the arguments.
     */
    public static ScanFragment newInstance(DeviceItem deviceItem) {
        ScanFragment fragment = new ScanFragment();
        Bundle args = new Bundle();
        args.putParcelable("ext_device_info", deviceItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onCameraPermissionGranted() {
        startCameraIfPermitted();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments deviceItem stays null and is passed to the cloud page as null.
        if (getArguments() != null) {
            deviceItem = getArguments().getParcelable("ext_device_info");
        }
        updateToolbar();
        // Registered in onCreate because activity-result launchers must exist before the fragment
        // is started; a cancelled pick delivers a null uri.
        pickImageLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(), uri -> handlePickedImage(uri));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.brirolin.module.qrcode.biz.R.layout.module_qrcode_fragment_scan, container, false);
        this.previewView = view.findViewById(com.brirolin.module.qrcode.biz.R.id.zxingview);
        previewView.setVisibility(View.VISIBLE);
        // Keeps the existing scanner when the view is recreated while the fragment stays attached.
        if (barcodeScanner == null) {
            BarcodeScannerOptions options = new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(
                    Barcode.FORMAT_QR_CODE,
                    Barcode.FORMAT_AZTEC,
                    Barcode.FORMAT_CODE_39,
                    Barcode.FORMAT_CODE_93,
                    Barcode.FORMAT_CODE_128,
                    Barcode.FORMAT_DATA_MATRIX,
                    Barcode.FORMAT_EAN_8,
                    Barcode.FORMAT_EAN_13,
                    Barcode.FORMAT_ITF,
                    Barcode.FORMAT_PDF417,
                    Barcode.FORMAT_UPC_A,
                    Barcode.FORMAT_UPC_E)
                .build();
            barcodeScanner = BarcodeScanning.getClient(options);
        }
        view.findViewById(com.brirolin.module.qrcode.biz.R.id.scanLight).setOnClickListener(this::onLightClicked);
        view.findViewById(com.brirolin.module.qrcode.biz.R.id.scanPic).setOnClickListener(this::onPickImageClicked);
        View enterCodeLayout = view.findViewById(com.brirolin.module.qrcode.biz.R.id.enterCodeLayout);
        enterCodeLayout.setOnClickListener(this::onEnterCodeClicked);
        // Posted so the enter-code layout has been measured; before layout its height reads as 0.
        view.post(() -> updateScanRect(enterCodeLayout));
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unbinds the camera before closing the scanner so no new frame reaches a closed client.
        stopCamera();
        if (barcodeScanner != null) {
            barcodeScanner.close();
            barcodeScanner = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the fragment is not in front; onResume binds it again.
        stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateToolbar();
        // Does nothing without camera permission; onCameraPermissionGranted lets the host retry
        // once access is given.
        startCameraIfPermitted();
    }

    public void onScanQRCodeSuccess(String result) {
        vibrate();
        if (scanListener != null) {
            scanListener.onSuccess(result);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onStop() {
        super.onStop();
        stopCamera();
        // Undoes what updateToolbar set on the two known hosts: back icon, translucent bars, light
        // status bar and background colour.
        if (getActivity() instanceof ScanActivity) {
            ScanActivity activity = (ScanActivity) getActivity();
            activity.getBackButton().setImageResource(com.module.commonui.R.mipmap.back_up);
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // Guards getResources, which needs an attached context.
            if (getContext() != null) {
                StatusNavUtils.setStatusBarColor(activity, getResources().getColor(R.color.device_add_background));
            }
        } else if (getActivity() instanceof QrcodeScanActivity) {
            QrcodeScanActivity activity = (QrcodeScanActivity) getActivity();
            activity.getBackButton().setImageResource(com.module.commonui.R.mipmap.back_up);
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (getContext() != null) {
                StatusNavUtils.setStatusBarColor(activity, getResources().getColor(R.color.device_add_background));
            }
        }
    }

    public void setOnQrCodeScanListener(OnQrCodeScanListener listener) {
        this.scanListener = listener;
    }


    public final void onPickImageFailed(Exception e) {
        TGLog.e(TAG, "onImagePicked MLKit failed: " + e.getMessage());
        Toast.makeText(requireContext(), R.string.qrcode_reg_fail, Toast.LENGTH_SHORT).show();
    }

    public final void updateScanRect(@Nullable View enterCodeLayout) {
        logScanRectSize(enterCodeLayout);
    }

    public final void vibrate() {
        // Vibrates for 200 ms with the single-argument call.
        Vibrator v = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(200L);
    }

    /**
     * Takes the first barcode with a non-empty raw value and unbinds the camera so no more frames
     * are scanned; the camera stays off until the next onResume.
     */
    public final void handleBarcodes(List<Barcode> barcodes) {
        for (Barcode barcode : barcodes) {
            String value = barcode.getRawValue();
            if (value != null && !value.isEmpty()) {
                onScanQRCodeSuccess(value);
                stopCamera();
                break;
            }
        }
    }

    public final void onPickImageClicked(View view) {
        launchImagePicker();
    }

    /**
     * Unlike handleBarcodes, this leaves the camera running and shows the failure toast when the
     * list is empty or every value is empty.
     */
    public final void handlePickedBarcodes(List<Barcode> barcodes) {
        for (Barcode barcode : barcodes) {
            String value = barcode.getRawValue();
            if (value != null && !value.isEmpty()) {
                onScanQRCodeSuccess(value);
                return;
            }
        }
        Toast.makeText(requireContext(), R.string.qrcode_reg_fail, Toast.LENGTH_SHORT).show();
    }

    private void handlePickedImage(Uri uri) {
        // A null uri means the pick was cancelled; a null context means the fragment has already
        // detached.
        if (uri == null || getContext() == null) return;

        try {
            // fromFilePath throws on an unreadable uri, which lands in the catch below with the
            // same toast.
            InputImage image = InputImage.fromFilePath(requireContext(), uri);
            barcodeScanner.process(image)
                .addOnSuccessListener(this::handlePickedBarcodes)
                .addOnFailureListener(this::onPickImageFailed);
        } catch (Exception e) {
            Toast.makeText(requireContext(), R.string.qrcode_reg_fail, Toast.LENGTH_SHORT).show();
            TGLog.e(TAG, "onImagePicked " + e.getMessage());
        }
    }

    public final void launchImagePicker() {
        if (pickImageLauncher != null) {
            pickImageLauncher.launch("image/*");
        }
    }

    private void onLightClicked(View view) {
        toggleTorch();
    }

    public final void toggleTorch() {
        if (camera == null) return;
        // Requests the opposite of the last request; the flag is not read back from the camera.
        boolean newState = !torchOn;
        camera.getCameraControl().enableTorch(newState);
        torchOn = newState;
    }

    /**
     * Runs on the main executor after the provider future completes, so the get call inside
     * returns without waiting.
     */
    public final void bindCameraUseCases(Object future) {
        try {
            // The fragment may have detached between startCamera and this callback.
            if (!isAdded()) return;
            Object result = getFutureResult(future);
            cameraProvider = (ProcessCameraProvider) result;

            // Clears earlier use cases so that binding again on each onResume does not stack
            // bindings.
            cameraProvider.unbindAll();

            CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());

            // KEEP_ONLY_LATEST drops stale frames while the analyzer is busy, so preview does not
            // lag behind scanning.
            imageAnalysis = new ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build();
            // The analyzer and the ML Kit task listeners both run on the main thread, so the
            // analyzing flag is read and written on one thread only.
            imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(getContext()), this::analyzeImage);

            // Bound to the fragment lifecycle; any failure, such as a missing back camera, is
            // logged below and leaves camera null.
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);
            torchOn = false;
        } catch (Exception e) {
            Log.e(TAG, "bindCameraUseCases failed", e);
        }
    }

    /**
     * Only logs sizes. Example: a 1080x2400 screen with a 200 px enter-code layout gives target
     * 1080x2200; Math.max keeps the height at 0 when the layout is taller.
     */
    public final void logScanRectSize(@Nullable View enterCodeLayout) {
        if (getContext() == null || previewView == null) return;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int bottomReserve = enterCodeLayout == null ? 0 : enterCodeLayout.getHeight();
        int previewBottom = Math.max(0, screenHeight - bottomReserve);
        Log.i(TAG, "updateScanRectSize: screen=" + screenWidth + "x" + screenHeight
            + ", enterHeight=" + bottomReserve
            + ", target=" + screenWidth + "x" + previewBottom);
    }

    public final void onEnterCodeClicked(View view) {
        // The redeem_code parameter is sent with an empty value.
        String url = "/webview/support/redeem-code-exchange?redeem_code=";
        TGBusiness.getAppModule().openCloudServicePage(getActivity(), deviceItem, url);
    }

    @ExperimentalGetImage
    private void analyzeImage(ImageProxy imageProxy) {
        // Every early return closes the proxy, because CameraX delivers no further frames until
        // the current one is closed.
        if (barcodeScanner == null) {
            imageProxy.close();
            return;
        }
        if (analyzing) {
            imageProxy.close();
            return;
        }
        // Set before process starts and cleared in onAnalysisComplete or the catch below.
        analyzing = true;
        try {
            if (imageProxy.getImage() == null) {
                analyzing = false;
                imageProxy.close();
                return;
            }
            // Passing the rotation lets ML Kit read the frame upright whatever the sensor
            // orientation.
            int rotation = imageProxy.getImageInfo().getRotationDegrees();
            InputImage image = InputImage.fromMediaImage(imageProxy.getImage(), rotation);
            // The proxy stays open until the complete listener runs, since the InputImage wraps
            // its media image; that listener fires after both success and failure.
            barcodeScanner.process(image)
                    .addOnSuccessListener(this::handleBarcodes)
                    .addOnFailureListener(e -> Log.w(TAG, "barcode scan failed", e))
                    .addOnCompleteListener(task -> onAnalysisComplete(imageProxy, task));
        } catch (Exception e) {
            // A throw before process starts would otherwise leave the flag set and block all later
            // frames.
            analyzing = false;
            imageProxy.close();
        }
    }

    public final void onAnalysisComplete(ImageProxy imageProxy, Task<List<Barcode>> task) {
        analyzing = false;
        imageProxy.close();
    }

    private void startCameraIfPermitted() {
        if (getContext() == null) return;
        // Only checks the permission and never requests it here.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startCamera();
    }

    private void startCamera() {
        if (getContext() == null || previewView == null) return;
        // The provider future is held as Object and used only through the reflective helpers
        // below.
        Object cameraProviderFuture = ProcessCameraProvider.getInstance(getContext());
        addFutureListener(cameraProviderFuture, () -> bindCameraUseCases(cameraProviderFuture), ContextCompat.getMainExecutor(getContext()));
    }

    private void stopCamera() {
        // Null before the first bind, so stopping early does nothing.
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
    }

    /**
     * Decodes the image at the uri, on API 28 and up through ImageDecoder with a software
     * allocator so its pixels can be copied with getPixels.
     */
    public final Bitmap loadBitmap(Uri uri) throws Exception {
        ContentResolver cr = requireContext().getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ImageDecoder.Source source = ImageDecoder.createSource(cr, uri);
            return ImageDecoder.decodeBitmap(source, (decoder, info, src) -> decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE));
        }
        // 兼容旧设备
        //noinspection deprecation
        return MediaStore.Images.Media.getBitmap(cr, uri);
    }

    /**
     * Copies all ARGB pixels into one array (a 1000x800 bitmap takes 800000 ints), binarizes them
     * and lets ZXing try every format it supports; returns null when nothing is found.
     */
    public final String decodeQrCode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = new MultiFormatReader().decode(binaryBitmap);
            return result == null ? null : result.getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    /**
     * Calls get on the future reflectively; a failed future surfaces as an exception that
     * bindCameraUseCases catches and logs.
     */
    public final Object getFutureResult(Object future) throws Exception {
        Method get = future.getClass().getMethod("get");
        get.setAccessible(true);
        return get.invoke(future);
    }

    /**
     * Registers the bind callback reflectively; if this fails it is only logged and the camera
     * never binds on that attempt.
     */
    public final void addFutureListener(Object future, Runnable listener, Executor executor) {
        try {
            Method addListener = future.getClass().getMethod("addListener", Runnable.class, Executor.class);
            addListener.setAccessible(true);
            addListener.invoke(future, listener, executor);
        } catch (Exception e) {
            Log.e(TAG, "invokeAddListener failed", e);
        }
    }

    /**
     * Puts the white back icon on the two known hosts; onStop swaps it back.
     */
    private void updateToolbar() {
        if (getActivity() instanceof ScanActivity) {
            ((ScanActivity) getActivity()).setToolbar(R.drawable.ic_back_btn_white, null);
        } else if (getActivity() instanceof QrcodeScanActivity) {
            ((QrcodeScanActivity) getActivity()).setToolbar(R.drawable.ic_back_btn_white, null);
        }
    }
}
