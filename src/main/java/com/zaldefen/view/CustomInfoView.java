/*
 * Compound view showing an icon with a bracketed count, switching between a highlighted look for a
 * positive count and a plain look otherwise. The constructors inflate once and bind the three
 * children that setCustomText and setListener then act on.
 */
package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.module.commonui.R;

public class CustomInfoView extends LinearLayout {

    public LinearLayout llCustom;
    public ImageView ivCustomer;
    public TextView tvCustom;

    public CustomInfoView(Context context) {
        super(context);
        initContentView(context);
    }

    public CustomInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CustomInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContentView(context);
    }

    public void initContentView(Context context) {
        // Giving a root without the flag attaches by default, so the returned view is this layout
        // and the lookups search its new children.
        View view = LayoutInflater.from(context).inflate(R.layout.customer_info, this);
        llCustom = view.findViewById(R.id.ll_custom);
        ivCustomer = view.findViewById(R.id.iv_customer);
        tvCustom = view.findViewById(R.id.tv_custom);
    }

    /**
     * A positive count sets the white background and red icon and shows the label, capped at two
     * characters of digits. For example, 3 shows "(3)" and 12 shows "(9+)". Zero or a negative
     * count sets a transparent background and the white icon and hides the label.
     */
    public void setCustomText(int num){
        if (num > 0){
            llCustom.setBackgroundResource(com.welveto.custom.R.drawable.white_customer_bg);
            ivCustomer.setImageResource(com.welveto.custom.R.drawable.brirolin_global_customer_red_service);
            tvCustom.setVisibility(VISIBLE);
            if (num < 10) {
                tvCustom.setText("(" + num + ")");
            } else {
                tvCustom.setText("(9+)");
            }
        } else {
            llCustom.setBackgroundResource(com.welveto.custom.R.color.transparent);
            ivCustomer.setImageResource(com.welveto.custom.R.drawable.brirolin_global_customer_white_service);
            tvCustom.setVisibility(GONE);
        }
    }

    /**
     * The same listener goes on all three children, so a tap on any of them is handled alike.
     */
    public void setListener(OnClickListener listener){
        llCustom.setOnClickListener(listener);
        ivCustomer.setOnClickListener(listener);
        tvCustom.setOnClickListener(listener);
    }

    public LinearLayout getLinearLayout() {
        return llCustom;
    }
}
