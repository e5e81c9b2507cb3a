/*
 * Shows movement direction in two styles. In continuous mode, direction() shows at most one of
 * four dedicated arrow views and hides the rest, including the shared direction image. Otherwise
 * it swaps the drawable of that shared image and shows it. hide() clears both styles. On
 * configuration changes, the up and down arrows get matching outer margins from portrait or
 * landscape dimension resources.
 */
package com.tg.app.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tg.app.R;

public class CameraPlayerPtzView extends LinearLayout {
    /**
     * Shared indicator whose drawable is swapped per direction in non-continuous mode.
     */
    public ImageView directionView;
    /**
     * Dedicated arrows that only continuous mode makes visible; they stay on screen until
     * direction(..., true) or hide() runs.
     */
    public ImageView leftView;
    public ImageView upView;
    public ImageView rightView;
    public ImageView downView;

    public CameraPlayerPtzView(Context context) {
        super(context);
        initView(context);
    }

    public CameraPlayerPtzView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraPlayerPtzView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    // pdr: 1 up, 2 down, 3 left, 6 right
    public void direction(int pdr, boolean isContinue) {
        // Resets all five views first, so at most one arrow remains; a code other than 1, 2, 3 or
        // 6 leaves everything hidden.
        if (isContinue) {
            directionView.setVisibility(GONE);
            leftView.setVisibility(GONE);
            rightView.setVisibility(GONE);
            upView.setVisibility(GONE);
            downView.setVisibility(GONE);
            if (pdr == 3) {
                leftView.setVisibility(VISIBLE);
            } else if (pdr == 6) {
                rightView.setVisibility(VISIBLE);
            } else if (pdr == 2) {
                downView.setVisibility(VISIBLE);
            } else if (pdr == 1) {
                upView.setVisibility(VISIBLE);
            }
            return;
        }
        // Touches only the shared image, so arrows left visible by an earlier continuous call stay
        // on screen. An unknown code keeps the previous drawable but still shows the image.
        if (pdr == 3) {
            directionView.setImageResource(R.mipmap.camera_player_ptz_direction_left);
        } else if (pdr == 6) {
            directionView.setImageResource(R.mipmap.camera_player_ptz_direction_right);
        } else if (pdr == 2) {
            directionView.setImageResource(R.mipmap.camera_player_ptz_direction_down);
        } else if (pdr == 1) {
            directionView.setImageResource(R.mipmap.camera_player_ptz_direction_up);
        }
        directionView.setVisibility(VISIBLE);
    }

    public void hide() {
        directionView.setVisibility(GONE);
        downView.setVisibility(GONE);
        upView.setVisibility(GONE);
        leftView.setVisibility(GONE);
        rightView.setVisibility(GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than portrait, including undefined, takes the landscape margin.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // getDimension returns pixels as a float, and the cast below truncates it; for
            // example, 12.75 becomes 12.
            float margin = getResources().getDimension(com.welveto.custom.R.dimen.camera_player_ptz_direction_margin);
            // The cast requires the arrow's parent to be a ConstraintLayout; any other parent
            // throws ClassCastException.
            ConstraintLayout.LayoutParams topParams = (ConstraintLayout.LayoutParams) upView.getLayoutParams();
            topParams.topMargin = (int) margin;
            // Setting the params back requests a new layout, which applies the changed margin.
            upView.setLayoutParams(topParams);
            ConstraintLayout.LayoutParams bottomParams = (ConstraintLayout.LayoutParams) downView.getLayoutParams();
            // The down arrow reuses the up arrow's truncated value, so both arrows sit the same
            // distance from their edges.
            bottomParams.bottomMargin = topParams.topMargin;
            downView.setLayoutParams(bottomParams);
        } else {
            // Same steps as the portrait branch, using the landscape dimension.
            float margin = getResources().getDimension(com.welveto.custom.R.dimen.camera_player_ptz_direction_margin_land);
            ConstraintLayout.LayoutParams topParams = (ConstraintLayout.LayoutParams) upView.getLayoutParams();
            topParams.topMargin = (int) margin;
            upView.setLayoutParams(topParams);
            ConstraintLayout.LayoutParams bottomParams = (ConstraintLayout.LayoutParams) downView.getLayoutParams();
            bottomParams.bottomMargin = topParams.topMargin;
            downView.setLayoutParams(bottomParams);
        }
    }


    public final void initView(Context context) {
        // Runs from every constructor. The lookups below expect all five ids in this layout; a
        // missing one leaves its field null.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_camera_player_ptz, this);
        directionView = rootView.findViewById(R.id.camera_player_ptz_direction);
        downView = rootView.findViewById(R.id.camera_player_ptz_direction_down);
        upView = rootView.findViewById(R.id.camera_player_ptz_direction_up);
        leftView = rootView.findViewById(R.id.camera_player_ptz_direction_left);
        rightView = rootView.findViewById(R.id.camera_player_ptz_direction_right);
    }

}
