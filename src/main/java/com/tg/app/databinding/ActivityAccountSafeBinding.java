/*
 * Gives typed access to the activity_account_safe layout: ten child views, the toolbar2 entry held
 * as a ToolbarBinding, and the RelativeLayout root. Both inflate methods end in bind. bind looks
 * up each ID beneath the root, throws NullPointerException naming the first absent one, and hands
 * the results to the constructor.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.module.commonui.databinding.ToolbarBinding;
import com.tg.app.R;

/**
 * View binding for R.layout.activity_account_safe.
 */
public final class ActivityAccountSafeBinding implements ViewBinding {

    /**
     * The view bind was called with, narrowed to RelativeLayout.
     */
    @NonNull public final RelativeLayout root;

    /**
     * account, changePassword, otherAccount and rlBilling are all RelativeLayouts; bind's casts
     * require those IDs to carry that class in the layout.
     */
    @NonNull public final RelativeLayout account;
    @NonNull public final TextView accountText;
    @NonNull public final RelativeLayout changePassword;
    @NonNull public final LinearLayout namelayout1;
    /**
     * next1, next2 and next333 are separate ImageViews, each with its own ID and its own null
     * check in bind.
     */
    @NonNull public final ImageView next1;
    @NonNull public final ImageView next2;
    @NonNull public final ImageView next333;
    @NonNull public final RelativeLayout otherAccount;
    @NonNull public final RelativeLayout rlBilling;
    /**
     * A nested binding built from the view with ID toolbar2, not a View.
     */
    @NonNull public final ToolbarBinding toolbar2;

    /**
     * No lookups here; the arguments are stored exactly as passed.
     */
    public ActivityAccountSafeBinding(
            @NonNull RelativeLayout root,
            @NonNull RelativeLayout account,
            @NonNull TextView accountText,
            @NonNull RelativeLayout changePassword,
            @NonNull LinearLayout namelayout1,
            @NonNull ImageView next1,
            @NonNull ImageView next2,
            @NonNull ImageView next333,
            @NonNull RelativeLayout otherAccount,
            @NonNull RelativeLayout rlBilling,
            @NonNull ToolbarBinding toolbar2) {
        this.root = root;
        this.account = account;
        this.accountText = accountText;
        this.changePassword = changePassword;
        this.namelayout1 = namelayout1;
        this.next1 = next1;
        this.next2 = next2;
        this.next333 = next333;
        this.otherAccount = otherAccount;
        this.rlBilling = rlBilling;
        this.toolbar2 = toolbar2;
    }

    /**
     * Returns the root stored at construction, the same object bind received.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * Inflates without a parent and without attaching; the caller places getRoot into a container.
     */
    @NonNull
    public static ActivityAccountSafeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAccountSafeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent argument only informs LayoutParams here; attachment, if requested, happens by
        // addView below, so the method always binds the inflated view itself.
        View root = inflater.inflate(R.layout.activity_account_safe, parent, false);
        // parent must be non-null whenever attachToParent is true, else addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAccountSafeBinding bind(@NonNull View rootView) {
        // Holds the ID under lookup so each failure message reports the right resource name.
        int id;

        // Lookups follow field order; the first null aborts the whole bind, and no partial binding
        // is returned.
        id = R.id.account;
        RelativeLayout account = ViewBindings.findChildViewById(rootView, id);
        if (account == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.account_text;
        TextView accountText = ViewBindings.findChildViewById(rootView, id);
        if (accountText == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.change_password;
        RelativeLayout changePassword = ViewBindings.findChildViewById(rootView, id);
        if (changePassword == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.namelayout1;
        LinearLayout namelayout1 = ViewBindings.findChildViewById(rootView, id);
        if (namelayout1 == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.next1;
        ImageView next1 = ViewBindings.findChildViewById(rootView, id);
        if (next1 == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.next2;
        ImageView next2 = ViewBindings.findChildViewById(rootView, id);
        if (next2 == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.next333;
        ImageView next333 = ViewBindings.findChildViewById(rootView, id);
        if (next333 == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        // The type comes from the variable: findChildViewById is generic, so a wrong view class
        // under other_account throws ClassCastException on assignment.
        id = R.id.other_account;
        RelativeLayout otherAccount = ViewBindings.findChildViewById(rootView, id);
        if (otherAccount == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.rl_billing;
        RelativeLayout rlBilling = ViewBindings.findChildViewById(rootView, id);
        if (rlBilling == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.toolbar2;
        // Fetched as a plain View and passed to ToolbarBinding.bind only once it is known to be
        // non-null.
        View toolbar2View = ViewBindings.findChildViewById(rootView, id);
        if (toolbar2View == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        ToolbarBinding toolbar2 = ToolbarBinding.bind(toolbar2View);

        // Every field is non-null at this point; a rootView that is not a RelativeLayout would
        // instead fail the cast here.
        return new ActivityAccountSafeBinding((RelativeLayout) rootView, account, accountText,
                changePassword, namelayout1, next1, next2, next333, otherAccount, rlBilling,
                toolbar2);
    }
}
