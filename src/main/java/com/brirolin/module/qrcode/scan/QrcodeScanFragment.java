/*
 * Scans barcodes with the back camera through CameraX and ML Kit, or from a gallery image, and
 * reports the first non-empty raw value to a listener after a short vibration. Each onResume
 * checks camera permission, fetches the camera provider asynchronously and binds preview plus
 * frame analysis on the main executor. Each onPause unbinds everything and clears the torch flag.
 * A live frame goes to the ML Kit scanner only when no earlier frame is still in flight, guarded
 * by isAnalyzing, and the frame is closed when that task completes. The scanner client lives from
 * onCreateView to onDestroyView, and pinch zoom and tap-to-focus are attached to the preview after
 * each binding.
 */
package com.brirolin.module.qrcode.scan;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.Image;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.brirolin.module.qrcode.biz.R;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.router.TGBusiness;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class QrcodeScanFragment extends Fragment {

    public static final String TAG = "QrcodeScanFragment";

    /**
     * Set in onCreateView; requestCameraProvider and setupZoomGesture return early while it is
     * null.
     */
    public PreviewView previewView;
    /**
     * Receives the decoded string; when null a successful scan only vibrates.
     */
    public OnQrCodeScanListener scanListener;
    /**
     * Created in onCreateView, closed and nulled in onDestroyView; analyzeFrame drops every frame
     * while it is null.
     */
    public BarcodeScanner barcodeScanner;
    public ActivityResultLauncher<String> galleryLauncher;
    /**
     * Last torch state requested through toggleTorch; unbindCamera resets it so the next toggle
     * after a rebind asks for the torch on.
     */
    public boolean isTorchOn = false;
    /**
     * True while an ML Kit task for a live frame is running. The analyzer and the task listeners
     * both run on the main thread, so no locking is used.
     */
    public boolean isAnalyzing = false;

    /**
     * Both assigned in bindCameraUseCases; camera stays null until the first successful binding.
     */
    public ImageAnalysis imageAnalysis;
    public Camera camera;
    public ProcessCameraProvider cameraProvider;

    /**
     * Built in setupZoomGesture before onPreviewTouch is installed, so the touch handler never
     * sees it null.
     */
    public ScaleGestureDetector scaleGestureDetector;

    // 初始化视图
    private void initView(View view) {
        // Wires each entry on the scan screen to its navigation or action handler.
        view.findViewById(R.id.tv_can_not_scan).setOnClickListener(this::onCannotScanClick);
        view.findViewById(R.id.tv_scan_or_add).setOnClickListener(this::onAddDeviceClick);
        // The share-code entry is hidden but still wired, so making it visible is enough to enable
        // it.
        view.findViewById(R.id.tv_add_share_code).setVisibility(View.GONE);
        view.findViewById(R.id.tv_add_share_code).setOnClickListener(this::onAddShareCodeClick);
        view.findViewById(R.id.tv_how_to_add).setOnClickListener(this::onHowToAddClick);
        view.findViewById(R.id.btn_light_touch).setOnClickListener(this::onLightTouchClick);
        view.findViewById(R.id.btn_open_album).setOnClickListener(this::onOpenAlbumClick);
    }

    /**
     * An empty Bundle is attached so getArguments() is non-null for this fragment.
     */
    public static QrcodeScanFragment newInstance() {
        QrcodeScanFragment fragment = new QrcodeScanFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Shared end point of the live and gallery paths: vibrates for 200 ms, then forwards the raw
     * value.
     */
    private void onScanQRCodeSuccess(String s) {
        // 震动反馈
        Vibrator vibrator = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);

        if (scanListener != null) {
            scanListener.onSuccess(s);
        }
    }

    private void onOpenAlbumClick(View view) {
        openAlbum();
    }

    private void onHowToAddClick(View view) {
        TGBusiness.getAppModule().gotoHowAddDeviceByWeb(requireActivity());
    }

    private void onAddDeviceClick(View view) {
        TGBusiness.getAppModule().gotoAddDeviceHomePage(requireActivity());
    }

    private void onLightTouchClick(View view) {
        toggleTorch();
    }

    private void onCannotScanClick(View view) {
        TGBusiness.getAppModule().gotoSelectDevicePage(requireActivity());
    }

    private void onAddShareCodeClick(View view) {
        AddShareCodeActivity.launch(requireActivity());
    }

    //**更新 Activity Toolbar*/
    private void setupToolbar() {
        // The host must be a QrcodeScanActivity or the cast throws; the null check covers a
        // fragment not yet attached.
        QrcodeScanActivity activity = (QrcodeScanActivity) getActivity();
        if (activity != null) {
            activity.setToolbar(com.welveto.custom.R.drawable.ic_back_btn_white, null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar is set first. The gallery launcher is then registered here, because activity
        // result callbacks must be registered before the fragment is started.
        setupToolbar();
        //初始化相册回调 (并在结果中启动 MLKit 任务)
        galleryLauncher = registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                this::onImagePicked
        );
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qrcode_scan_add_device, container, false);
        previewView = view.findViewById(R.id.scan_view);

        // 初始化 MLKit
        BarcodeScannerOptions options = new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE,
                        Barcode.FORMAT_CODE_128,
                        Barcode.FORMAT_CODE_39,
                        Barcode.FORMAT_CODE_93,
                        Barcode.FORMAT_EAN_13,
                        Barcode.FORMAT_EAN_8,
                        Barcode.FORMAT_UPC_A,
                        Barcode.FORMAT_UPC_E,
                        Barcode.FORMAT_ITF,
                        Barcode.FORMAT_DATA_MATRIX,
                        Barcode.FORMAT_PDF417,
                        Barcode.FORMAT_AZTEC
                )
                .build();
        // Any listed format counts as a hit, so a live scan also stops on a linear barcode such as
        // EAN-13, not only on a QR code.
        barcodeScanner = BarcodeScanning.getClient(options);

        initView(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera, and with it the torch, whenever the fragment leaves the foreground;
        // onResume binds again.
        unbindCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking on every resume means a permission granted in system settings starts the camera
        // when the user comes back.
        startCameraIfPermitted();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (barcodeScanner != null) {
            barcodeScanner.close();
            barcodeScanner = null;
        }
    }

    public void setOnQrCodeScanListener(OnQrCodeScanListener scanListener) {
        this.scanListener = scanListener;
    }


    /**
     * 相册图片选择回调
     */
    public final void onImagePicked(Uri uri) {
        // GetContent delivers null when the user cancels the picker.
        if (uri == null) return;
        try {
            // 从相册获取图片
            InputImage image = InputImage.fromFilePath(requireContext(), uri);
            // On success the result list goes to handleImagePickScanResult. A failure is only
            // logged and shows no toast.
            barcodeScanner.process(image)
                    .addOnSuccessListener(this::handleImagePickScanResult)
                    .addOnFailureListener(e -> TGLog.e(TAG, "onImagePicked MLKit failed: " + e.getMessage()));
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(com.welveto.custom.R.string.text_no_valid_qr_code_found), Toast.LENGTH_SHORT).show();
            TGLog.e(TAG, "onImagePicked " + e.getMessage());
        }
    }

    /**
     * 处理相册图片的扫描结果
     */
    public final void handleImagePickScanResult(List<Barcode> barcodes) {
        // 遍历识别出的 Barcode列表
        for (Barcode barcode : barcodes) {
            // The first barcode with a non-empty raw value wins; for values [null, "", "ABC"] it
            // reports "ABC". An empty list, or one with no usable value, falls through to the
            // toast.
            String content = barcode.getRawValue();
            if (content != null && !content.isEmpty()) {
                onScanQRCodeSuccess(content);
                return;
            }
        }
        Toast.makeText(getContext(), getString(com.welveto.custom.R.string.text_no_valid_qr_code_found), Toast.LENGTH_SHORT).show();
    }

    // ====================== 相机 ======================

    /**
     * 绑定相机预览，帧分析，及监测帧分析
     */
    public final void bindCameraUseCases(ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        try {
            // The listener runs only after the future has completed, so get() returns without
            // blocking; any failure lands in the catch and leaves the camera unbound.
            cameraProvider = cameraProviderFuture.get();
            if (cameraProvider != null) {
                // Clears earlier bindings so that binding again on each resume does not stack use
                // cases.
                cameraProvider.unbindAll();
            }

            CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

            // 预览配置
            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());

            // 配置图片分析(帧分析)
            imageAnalysis = new ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build();

            // With KEEP_ONLY_LATEST, frames that arrive while one is held are dropped except the
            // newest. Running on the main executor keeps analyzeFrame and the ML Kit listeners on
            // one thread.
            imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(getContext()), this::analyzeFrame);

            // 绑定到生命周期
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);

            // Runs after camera has been assigned, because onScale reads it.
            setupZoomGesture();
        } catch (Exception e) {
            TGLog.e(TAG, "bindCameraUseCases " + e.getMessage());
        }
    }

    /**
     * 处理相机实时预览扫描结果
     */
    public final void handleLiveScanResult(List<Barcode> barcodes) {
        // Reports the first non-empty value, then unbinds so no further frames are analysed.
        // Scanning resumes only on the next onResume.
        for (Barcode barcode : barcodes) {
            String content = barcode.getRawValue();

            if (content != null && !content.isEmpty()) {
                onScanQRCodeSuccess(content);
                unbindCamera();
                return; //拿到结果即停止
            }
        }
    }

    /**
     * 判断相机权限，启动相机
     */
    public final void startCameraIfPermitted() {
        // When permission is missing nothing happens; the camera starts on a later resume once
        // permission exists.
        if (getContext() != null
                && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED) {
            requestCameraProvider();
        }
    }

    /**
     * 申请相机，注册监听
     */
    public final void requestCameraProvider() {
        if (getContext() == null || previewView == null) return;
        // getInstance completes asynchronously; binding runs on the main executor once the
        // provider is ready.
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(getContext());
        cameraProviderFuture.addListener(
                () -> bindCameraUseCases(cameraProviderFuture),
                ContextCompat.getMainExecutor(getContext())
        );
    }

    // ====================== 手势对焦 ======================

    /**
     * 添加可能的手势对焦
     */
    public final void setupZoomGesture() {
        if (getContext() == null || previewView == null) return;

        // 创建手势监听
        scaleGestureDetector = new ScaleGestureDetector(getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(@NonNull ScaleGestureDetector detector) {
                        // Ignores pinches made before a camera is bound.
                        if (camera == null) return false;

                        // 获取当前的缩放状态
                        ZoomState zoomState = camera.getCameraInfo().getZoomState().getValue();

                        if (zoomState != null) {
                            // 计算缩放系数(当前缩放比例 * 缩放因子)
                            float currentZoomRatio = zoomState.getZoomRatio() * detector.getScaleFactor();

                            // 确保缩放不超出范围
                            float maxZoomRatio = zoomState.getMaxZoomRatio();
                            float minZoomRatio = zoomState.getMinZoomRatio();
                            float clampedZoomRatio = Math.max(minZoomRatio, Math.min(currentZoomRatio, maxZoomRatio));

                            camera.getCameraControl().setZoomRatio(clampedZoomRatio);
                            return true;
                        }
                        return false;
                    }
                });

        // 将手势监听绑定到预览视图的触摸事件
        previewView.setOnTouchListener(this::onPreviewTouch);
    }

    /**
     * 监测手势对焦
     */
    public final boolean onPreviewTouch(View v, MotionEvent event) {
        // Every event reaches the pinch detector first; ACTION_UP is then also treated as a tap to
        // focus.
        scaleGestureDetector.onTouchEvent(event);

        // 处理单击对焦
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (camera != null) {
                // The factory maps view coordinates of the touch to a point the camera can meter
                // on.
                MeteringPoint point = previewView.getMeteringPointFactory()
                        .createPoint(event.getX(), event.getY());

                // The focus and metering lock is cancelled automatically after 3 seconds.
                FocusMeteringAction action = new FocusMeteringAction.Builder(point)
                        .setAutoCancelDuration(3, TimeUnit.SECONDS)
                        .build();

                // Focus is requested only when the camera reports support for this action, and is
                // skipped otherwise.
                if (camera.getCameraInfo().isFocusMeteringSupported(action)) {
                    camera.getCameraControl().startFocusAndMetering(action);
                }

                //无障碍功能，提醒用户点击了屏幕
                v.performClick();
            }
        }
        // Consuming every event keeps the gesture stream going to this listener.
        return true;
    }

    public final void openAlbum() {
        // 执行图库回传
        if (galleryLauncher != null) {
            // Limits the picker to images; the chosen URI arrives in onImagePicked.
            galleryLauncher.launch("image/*");
        }
    }

    /**
     * 帧分析
     */
    public final void analyzeFrame(@NonNull ImageProxy imageProxy) {
        // Drops the frame when the scanner is closed or busy. The proxy must still be closed, or
        // CameraX stops delivering frames.
        if (barcodeScanner == null || isAnalyzing) {
            imageProxy.close();
            return;
        }
        isAnalyzing = true;
        Image mediaImage = imageProxy.getImage();
        if (mediaImage == null) {
            imageProxy.close();
            // Clearing the flag on this early return matters; otherwise every later frame would be
            // dropped.
            isAnalyzing = false;
            return;
        }

        // Passing the sensor rotation lets ML Kit read codes in the correct orientation.
        InputImage image = InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());

        // The complete listener runs after either success or failure, so the flag and proxy are
        // always released. The proxy stays open until then because the InputImage wraps its image.
        barcodeScanner.process(image)
                .addOnSuccessListener(this::handleLiveScanResult)
                .addOnFailureListener(Throwable::printStackTrace)
                .addOnCompleteListener(task -> onImageAnalysisComplete(imageProxy, task));
    }


    /**
     * 帧分析完成
     */
    public final void onImageAnalysisComplete(ImageProxy imageProxy, Task<List<Barcode>> task) {
        isAnalyzing = false;
        imageProxy.close();
    }

    public final void unbindCamera() {
        // cameraProvider is null before the first binding, so pausing early is a no-op.
        if (cameraProvider != null) cameraProvider.unbindAll();
        isTorchOn = false;
    }

    public final void toggleTorch() {
        // Does nothing before a camera is bound; the flag flips only when a torch request is
        // actually sent.
        if (camera != null) {
            isTorchOn = !isTorchOn;
            camera.getCameraControl().enableTorch(isTorchOn);
        }
    }
}
