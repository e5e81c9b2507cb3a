/*
 * Binds the views of the activity_device_live layout, a RelativeLayout root containing image,
 * text, layout and custom toolbar views, to final typed fields. inflate creates the view tree and
 * bind fills the fields by looking up each child id in a fixed order. container is taken from the
 * root itself rather than looked up. Any absent child stops bind with an exception naming its id,
 * so a returned instance never has a null field. getRoot returns the root the tree was bound from.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldefen.view.TGTextView;
import com.tg.app.R;
import com.tg.app.view.CameraPlayerToolbarView;

public final class ActivityDeviceLiveBinding implements ViewBinding {
    /**
     * The rootView given to bind, also returned by getRoot.
     */
    @NonNull
    public final RelativeLayout rootLayout;

    @NonNull
    public final ImageView back;

    @NonNull
    public final TGTextView btnPlaybackViewBuy;

    @NonNull
    public final TGTextView connect;

    /**
     * Refers to the same view as rootLayout: bind assigns the root to both.
     */
    @NonNull
    public final RelativeLayout container;

    @NonNull
    public final ImageView cover;

    @NonNull
    public final TGTextView errorDesc;

    @NonNull
    public final ImageView ivPlayerZoom;

    @NonNull
    public final RelativeLayout llCameraPlayerRecordTime;

    @NonNull
    public final LinearLayout llMinutes;

    @NonNull
    public final FrameLayout loading;

    @NonNull
    public final RelativeLayout playerContainer;

    /**
     * Holds whatever view sits under R.id.rel_camera_player_toolbar, cast to
     * CameraPlayerToolbarView during bind.
     */
    @NonNull
    public final CameraPlayerToolbarView relCameraPlayerToolbar;

    @NonNull
    public final TGTextView tips;

    @NonNull
    public final TGTextView tvCameraPlayerRecordTime;

    @NonNull
    public final TGTextView tvMinutes;

    @NonNull
    public final View viewCameraPlayerRecordStop;

    /**
     * Six parameters share the TGTextView type and four share RelativeLayout, so the argument
     * order in bind must track this parameter order exactly; a swap compiles but binds the wrong
     * views.
     */
    public ActivityDeviceLiveBinding(@NonNull RelativeLayout rootLayout, @NonNull ImageView back,
            @NonNull TGTextView btnPlaybackViewBuy, @NonNull TGTextView connect,
            @NonNull RelativeLayout container, @NonNull ImageView cover,
            @NonNull TGTextView errorDesc, @NonNull ImageView ivPlayerZoom,
            @NonNull RelativeLayout llCameraPlayerRecordTime, @NonNull LinearLayout llMinutes,
            @NonNull FrameLayout loading, @NonNull RelativeLayout playerContainer,
            @NonNull CameraPlayerToolbarView relCameraPlayerToolbar, @NonNull TGTextView tips,
            @NonNull TGTextView tvCameraPlayerRecordTime, @NonNull TGTextView tvMinutes,
            @NonNull View viewCameraPlayerRecordStop) {
        this.rootLayout = rootLayout;
        this.back = back;
        this.btnPlaybackViewBuy = btnPlaybackViewBuy;
        this.connect = connect;
        this.container = container;
        this.cover = cover;
        this.errorDesc = errorDesc;
        this.ivPlayerZoom = ivPlayerZoom;
        this.llCameraPlayerRecordTime = llCameraPlayerRecordTime;
        this.llMinutes = llMinutes;
        this.loading = loading;
        this.playerContainer = playerContainer;
        this.relCameraPlayerToolbar = relCameraPlayerToolbar;
        this.tips = tips;
        this.tvCameraPlayerRecordTime = tvCameraPlayerRecordTime;
        this.tvMinutes = tvMinutes;
        this.viewCameraPlayerRecordStop = viewCameraPlayerRecordStop;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ActivityDeviceLiveBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // Lookups proceed in declaration order. For example, if the loading view were missing,
        // back through ll_minutes would resolve, id would become R.id.loading, the lookup would
        // return null, and the break would carry that id to the exception.
        missingId: {
            id = R.id.back;
            // findChildViewById yields null when nothing below rootView has the id. Its result is
            // cast to the declared type on assignment, so a view of another class throws
            // ClassCastException instead of taking the missing-id path.
            ImageView back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = R.id.btn_playback_view_buy;
            TGTextView btnPlaybackViewBuy = ViewBindings.findChildViewById(rootView, id);
            if (btnPlaybackViewBuy == null) {
                break missingId;
            }

            id = R.id.connect;
            TGTextView connect = ViewBindings.findChildViewById(rootView, id);
            if (connect == null) {
                break missingId;
            }

            // The root is reused here instead of being searched for, and id is not reassigned. A
            // root that is not a RelativeLayout throws ClassCastException at this point, before
            // cover and the later lookups run.
            RelativeLayout container = (RelativeLayout) rootView;

            id = R.id.cover;
            ImageView cover = ViewBindings.findChildViewById(rootView, id);
            if (cover == null) {
                break missingId;
            }

            id = R.id.error_desc;
            TGTextView errorDesc = ViewBindings.findChildViewById(rootView, id);
            if (errorDesc == null) {
                break missingId;
            }

            id = R.id.iv_player_zoom;
            ImageView ivPlayerZoom = ViewBindings.findChildViewById(rootView, id);
            if (ivPlayerZoom == null) {
                break missingId;
            }

            id = R.id.ll_camera_player_record_time;
            RelativeLayout llCameraPlayerRecordTime = ViewBindings.findChildViewById(rootView, id);
            if (llCameraPlayerRecordTime == null) {
                break missingId;
            }

            id = R.id.ll_minutes;
            LinearLayout llMinutes = ViewBindings.findChildViewById(rootView, id);
            if (llMinutes == null) {
                break missingId;
            }

            id = R.id.loading;
            FrameLayout loading = ViewBindings.findChildViewById(rootView, id);
            if (loading == null) {
                break missingId;
            }

            id = R.id.player_container;
            RelativeLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
            if (playerContainer == null) {
                break missingId;
            }

            id = R.id.rel_camera_player_toolbar;
            CameraPlayerToolbarView relCameraPlayerToolbar = ViewBindings.findChildViewById(rootView, id);
            if (relCameraPlayerToolbar == null) {
                break missingId;
            }

            id = R.id.tips;
            TGTextView tips = ViewBindings.findChildViewById(rootView, id);
            if (tips == null) {
                break missingId;
            }

            id = R.id.tv_camera_player_record_time;
            TGTextView tvCameraPlayerRecordTime = ViewBindings.findChildViewById(rootView, id);
            if (tvCameraPlayerRecordTime == null) {
                break missingId;
            }

            id = R.id.tv_minutes;
            TGTextView tvMinutes = ViewBindings.findChildViewById(rootView, id);
            if (tvMinutes == null) {
                break missingId;
            }

            id = R.id.view_camera_player_record_stop;
            // Typed as plain View, so whatever class the layout uses for this id is accepted.
            View viewCameraPlayerRecordStop = ViewBindings.findChildViewById(rootView, id);
            if (viewCameraPlayerRecordStop == null) {
                break missingId;
            }

            // The root is cast again for rootLayout; this cannot fail once the container cast
            // above has succeeded.
            return new ActivityDeviceLiveBinding((RelativeLayout) rootView, back, btnPlaybackViewBuy,
                    connect, container, cover, errorDesc, ivPlayerZoom, llCameraPlayerRecordTime,
                    llMinutes, loading, playerContainer, relCameraPlayerToolbar, tips,
                    tvCameraPlayerRecordTime, tvMinutes, viewCameraPlayerRecordStop);
        }
        // id is never reassigned for container, so after a break it always names one of the child
        // ids that were actually searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityDeviceLiveBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent, so the root's layout_ attributes are not resolved against
        // any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDeviceLiveBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attach is false so that inflate returns the layout's own root for bind; parent only
        // supplies layout params. addView below needs a non-null parent whenever attachToParent is
        // true.
        View root = inflater.inflate(R.layout.activity_device_live, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
