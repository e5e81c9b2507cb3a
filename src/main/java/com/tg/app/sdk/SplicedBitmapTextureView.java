/*
 * Shows decoded video through a hidden inner TextureView and redraws it as a spliced picture on
 * this view's own surface. The inner view is added to this view's parent, and external consumers
 * receive its SurfaceTexture through getSurfaceTexture and the listener callbacks. Each frame
 * update on the inner view runs captureFrame, which copies the frame into a reused snapshot bitmap
 * and then runs drawFrame to paint it through the composer onto this view's canvas. The external
 * listener hears that a surface is available only once both surfaces are available, and the
 * surfaceAvailable flag pairs each available call with at most one destroyed call.
 */
package com.tg.app.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tg.appcommon.android.TGLog;

/**
 * 位图裂开拼图：在帧更新时将 {@link TextureView} 画面捕获为快照 Bitmap，
 * 再绘制合帧/单屏数学，并通过 {@link TextureView.SurfaceTextureListener} 通知外部。
 */
public final class SplicedBitmapTextureView extends SplicedVideoTextureView {
    /**
     * These are kept in fields so that removeCallbacks cancels exactly the instances that were
     * posted. A fresh method reference would be a different object.
     */
    public final Runnable attachRunnable = this::attachTextureView;
    public final Runnable drawRunnable = this::drawFrame;
    public final SplicedBitmapComposer composer = new SplicedBitmapComposer();

    /**
     * This inner view receives the video frames. It lives in the parent ViewGroup, not inside this
     * view.
     */
    public final TextureView textureView;
    /**
     * The external listener is held here, because setSurfaceTextureListener is overridden. The
     * listener for this view's own surface is therefore set only through super in the constructor.
     */
    public TextureView.SurfaceTextureListener surfaceTextureListener;
    /**
     * The snapshot is reused between frames and reallocated only when the capture size changes. It
     * is recycled when either surface is destroyed and on detach.
     */
    public Bitmap snapshot;
    public boolean surfaceAvailable;
    /**
     * This is a reentrancy guard. It stops an update that arrives while a capture is running from
     * starting a second capture.
     */
    public boolean capturing;
    /**
     * Both values stay at zero until setDecodedSize has run. After that they take precedence over
     * the inner view's size for the snapshot.
     */
    public int decodedWidth;
    public int decodedHeight;

    public SplicedBitmapTextureView(Context context) {
        super(context);
        textureView = new TextureView(context);
        textureView.setOpaque(true);
        textureView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                notifySurfaceAvailable();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                notifySurfaceDestroyed(surface);
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                captureFrame();
            }
        });
        // This listener watches this view's own surface, which is the one drawFrame paints on.
        super.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The new surface gets a frame right away: black when there is no snapshot yet.
                // notifySurfaceAvailable still waits until the inner surface is also available.
                drawFrame();
                notifySurfaceAvailable();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The external listener is told that the inner texture is gone, because external
                // code only ever sees the inner texture.
                notifySurfaceDestroyed(textureView.getSurfaceTexture());
                removeCallbacks(drawRunnable);
                recycleSnapshot();
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                syncTextureLayoutParams();
                // 立即重绘，并在短延迟后再重绘一次
                drawFrame();
                removeCallbacks(drawRunnable);
                // Any earlier pending redraw is removed first, so repeated size changes leave only
                // one delayed redraw.
                postDelayed(drawRunnable, 32L);
                if (surfaceAvailable && surfaceTextureListener != null) {
                    surfaceTextureListener.onSurfaceTextureSizeChanged(textureView.getSurfaceTexture(), width, height);
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // An update is forwarded only after a snapshot exists. The external side therefore
                // sees updates of the inner texture that are driven by this view's redraws.
                if (snapshot != null && surfaceAvailable && surfaceTextureListener != null) {
                    surfaceTextureListener.onSurfaceTextureUpdated(textureView.getSurfaceTexture());
                }
            }
        });
    }

    @Override
    public void setDecodedSize(int width, int height) {
        // A height below 2 is rejected because the composer splits the height in half.
        if (width <= 0 || height < 2) {
            return;
        }
        // The values are posted so they are stored on the view's message queue, the same queue
        // that runs the frame callbacks that read them.
        post(() -> storeDecodedSize(width, height));
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return textureView == null ? null : textureView.getSurfaceTexture();
    }

    @Override
    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        surfaceTextureListener = listener;
    }

    @Override
    public boolean isAvailable() {
        // Both this view's surface and the inner view's surface must be available.
        return super.isAvailable() && textureView != null && textureView.isAvailable();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adding the inner view is deferred until after the current attach pass. attachRunnable
        // checks again whether the view is still attached.
        post(attachRunnable);
    }

    @Override
    public void onDetachedFromWindow() {
        removeCallbacks(attachRunnable);
        removeCallbacks(drawRunnable);
        // The destroy notice goes out before the inner view leaves the parent and while the
        // snapshot is still held.
        notifySurfaceDestroyed(textureView.getSurfaceTexture());
        if (textureView.getParent() instanceof ViewGroup) {
            ViewGroup owner = (ViewGroup) textureView.getParent();
            // The owner later removes the inner view only if this view has really left that owner.
            // If this view is attached again, possibly under a new parent, the inner view is added
            // back there.
            owner.post(() -> reparentTextureView(owner));
        }
        recycleSnapshot();
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            syncTextureLayoutParams();
        }
    }

    @Override
    public void onPresentationChanged() {
        drawFrame();
    }

    /**
     * The canvas is posted in finally, so a locked canvas is always released even if drawing
     * throws.
     */
    public final void drawFrame() {
        if (!super.isAvailable()) {
            return;
        }
        Canvas canvas = null;
        try {
            canvas = super.lockCanvas();
            if (canvas != null) {
                composer.draw(canvas, snapshot, sideBySide, selectedHalf);
            }
        } finally {
            if (canvas != null) {
                super.unlockCanvasAndPost(canvas);
            }
        }
    }

    /** 在帧回调中调用，从 TextureView.getBitmap 捕获当前画面并触发重绘 */
    public final void captureFrame() {
        if (capturing || !surfaceAvailable || !isAvailable()) {
            return;
        }
        // For example, after setDecodedSize(1920, 2160) the snapshot is 1920x2160 whatever the
        // inner view's size. Before that, the view's on-screen size is used.
        int bw = decodedWidth > 0 ? decodedWidth : textureView.getWidth();
        int bh = decodedHeight > 0 ? decodedHeight : textureView.getHeight();
        if (bw <= 0 || bh < 2) {
            return;
        }
        capturing = true;
        try {
            if (snapshot == null || snapshot.getWidth() != bw || snapshot.getHeight() != bh) {
                recycleSnapshot();
                snapshot = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
            }
            // getBitmap(Bitmap) fills the given bitmap, scaling the current content to its size.
            Bitmap captured = textureView.getBitmap(snapshot);
            if (captured != null) {
                drawFrame();
            }
        } catch (RuntimeException e) {
            TGLog.w("SplicedBitmap", "capture failed: " + e.getMessage());
        } finally {
            capturing = false;
        }
    }

    public final void reparentTextureView(ViewGroup owner) {
        if (textureView.getParent() == owner && getParent() != owner) {
            owner.removeView(textureView);
        }
        if (isAttachedToWindow()) {
            attachTextureView();
        }
    }

    public final void attachTextureView() {
        if (!isAttachedToWindow() || !(getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup owner = (ViewGroup) getParent();
        // An inner view that already has a parent is not added a second time.
        if (textureView.getParent() != null) {
            return;
        }
        // Inserting at this view's index shifts this view one place later. This view is then drawn
        // above the inner view and covers it.
        owner.addView(textureView, owner.indexOfChild(this), createTextureLayoutParams());
    }

    public final void notifySurfaceDestroyed(SurfaceTexture surface) {
        // The flag makes repeated destroy paths (inner, own, detach) report the destruction only
        // once.
        if (!surfaceAvailable) {
            return;
        }
        surfaceAvailable = false;
        if (surfaceTextureListener != null && surface != null) {
            surfaceTextureListener.onSurfaceTextureDestroyed(surface);
        }
    }

    public final void storeDecodedSize(int width, int height) {
        decodedWidth = width;
        decodedHeight = height;
    }

    public final void notifySurfaceAvailable() {
        // With no listener set, nothing happens and the flag stays false. A listener set later is
        // told only on the next available callback.
        if (isAvailable() && !surfaceAvailable && surfaceTextureListener != null) {
            // 通知外部前先画一帧
            drawFrame();
            surfaceAvailable = true;
            surfaceTextureListener.onSurfaceTextureAvailable(
                    textureView.getSurfaceTexture(), getWidth(), getHeight());
        }
    }

    /**
     * RelativeLayout and FrameLayout params are copied with their own type. Any other type keeps
     * only the width and height.
     */
    public final ViewGroup.LayoutParams createTextureLayoutParams() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            return new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) params);
        }
        if (params instanceof FrameLayout.LayoutParams) {
            return new FrameLayout.LayoutParams((FrameLayout.LayoutParams) params);
        }
        return new ViewGroup.LayoutParams(params);
    }

    public final void recycleSnapshot() {
        if (snapshot != null) {
            snapshot.recycle();
            snapshot = null;
        }
    }

    public final void syncTextureLayoutParams() {
        View view = textureView;
        if (view == null || view.getParent() == null) {
            return;
        }
        ViewGroup.LayoutParams textureParams = textureView.getLayoutParams();
        ViewGroup.LayoutParams viewParams = getLayoutParams();
        // The params are replaced only on a size mismatch, since setLayoutParams requests a new
        // layout pass.
        if (textureParams.width != viewParams.width || textureParams.height != viewParams.height) {
            textureView.setLayoutParams(createTextureLayoutParams());
        }
    }

}
