/*
 * Holds typed references to every required view of the activity_device_info layout. The two
 * inflate overloads build that layout and pass its root to bind, which also accepts a tree the
 * caller inflated some other way. bind resolves the children by id in one fixed sequence and wraps
 * the toolbar view in a ToolbarBinding. It returns a fully populated instance, or throws naming
 * the first id it could not find. The instance is immutable, and getRoot hands back the
 * RelativeLayout root.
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

public final class ActivityDeviceInfoBinding implements ViewBinding {
    /**
     * Same object as the rootView passed to bind; getRoot returns it.
     */
    @NonNull
    public final RelativeLayout rootLayout;

    @NonNull
    public final LinearLayout eWarrantyDetailLayout;

    @NonNull
    public final RelativeLayout eWarrantyLayout;

    @NonNull
    public final TextView idtv;

    @NonNull
    public final TextView modetv;

    @NonNull
    public final ImageView nameRightArrow;

    @NonNull
    public final LinearLayout namelayout;

    @NonNull
    public final LinearLayout namelayout1;

    @NonNull
    public final TextView nametv;

    @NonNull
    public final TextView newtip;

    @NonNull
    public final RelativeLayout relDeviceInfoId;

    @NonNull
    public final RelativeLayout rlDeviceType;

    /**
     * A nested binding built from the view under R.id.toolbar, not the view itself.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final ImageView versionImage;

    @NonNull
    public final RelativeLayout versionlayout;

    @NonNull
    public final TextView versiontv;

    /**
     * Bound to R.id.view; it is typed as plain View, so only View methods are available without a
     * cast.
     */
    @NonNull
    public final View view;

    @NonNull
    public final View viewDeviceInfoId;

    /**
     * Arguments are positional and several share a type, for instance five TextView parameters, so
     * swapping two of them still compiles but binds the wrong views. Any new parameter must match
     * the argument order used in bind.
     */
    public ActivityDeviceInfoBinding(@NonNull RelativeLayout rootLayout,
            @NonNull LinearLayout eWarrantyDetailLayout, @NonNull RelativeLayout eWarrantyLayout,
            @NonNull TextView idtv, @NonNull TextView modetv, @NonNull ImageView nameRightArrow,
            @NonNull LinearLayout namelayout, @NonNull LinearLayout namelayout1,
            @NonNull TextView nametv, @NonNull TextView newtip,
            @NonNull RelativeLayout relDeviceInfoId, @NonNull RelativeLayout rlDeviceType,
            @NonNull ToolbarBinding toolbar, @NonNull ImageView versionImage,
            @NonNull RelativeLayout versionlayout, @NonNull TextView versiontv, @NonNull View view,
            @NonNull View viewDeviceInfoId) {
        this.rootLayout = rootLayout;
        this.eWarrantyDetailLayout = eWarrantyDetailLayout;
        this.eWarrantyLayout = eWarrantyLayout;
        this.idtv = idtv;
        this.modetv = modetv;
        this.nameRightArrow = nameRightArrow;
        this.namelayout = namelayout;
        this.namelayout1 = namelayout1;
        this.nametv = nametv;
        this.newtip = newtip;
        this.relDeviceInfoId = relDeviceInfoId;
        this.rlDeviceType = rlDeviceType;
        this.toolbar = toolbar;
        this.versionImage = versionImage;
        this.versionlayout = versionlayout;
        this.versiontv = versiontv;
        this.view = view;
        this.viewDeviceInfoId = viewDeviceInfoId;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ActivityDeviceInfoBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // Seventeen lookups run top to bottom. id always holds the id of the lookup in progress,
        // so the break leaves it pointing at the failing one. If version_image were absent, every
        // lookup up to the toolbar would succeed and ToolbarBinding.bind would run; then id
        // becomes R.id.version_image, the lookup returns null, and the exception names
        // id/version_image.
        missingId: {
            id = R.id.eWarrantyDetailLayout;
            // Each assignment casts the generic result to the declared type, so a view of the
            // wrong class under an id throws ClassCastException rather than reaching the
            // missing-id path.
            LinearLayout eWarrantyDetailLayout = ViewBindings.findChildViewById(rootView, id);
            if (eWarrantyDetailLayout == null) {
                break missingId;
            }

            id = R.id.eWarrantyLayout;
            RelativeLayout eWarrantyLayout = ViewBindings.findChildViewById(rootView, id);
            if (eWarrantyLayout == null) {
                break missingId;
            }

            id = R.id.idtv;
            TextView idtv = ViewBindings.findChildViewById(rootView, id);
            if (idtv == null) {
                break missingId;
            }

            id = R.id.modetv;
            TextView modetv = ViewBindings.findChildViewById(rootView, id);
            if (modetv == null) {
                break missingId;
            }

            id = R.id.name_right_arrow;
            ImageView nameRightArrow = ViewBindings.findChildViewById(rootView, id);
            if (nameRightArrow == null) {
                break missingId;
            }

            id = R.id.namelayout;
            LinearLayout namelayout = ViewBindings.findChildViewById(rootView, id);
            if (namelayout == null) {
                break missingId;
            }

            id = R.id.namelayout1;
            LinearLayout namelayout1 = ViewBindings.findChildViewById(rootView, id);
            if (namelayout1 == null) {
                break missingId;
            }

            id = R.id.nametv;
            TextView nametv = ViewBindings.findChildViewById(rootView, id);
            if (nametv == null) {
                break missingId;
            }

            id = R.id.newtip;
            TextView newtip = ViewBindings.findChildViewById(rootView, id);
            if (newtip == null) {
                break missingId;
            }

            id = R.id.rel_device_info_id;
            RelativeLayout relDeviceInfoId = ViewBindings.findChildViewById(rootView, id);
            if (relDeviceInfoId == null) {
                break missingId;
            }

            id = R.id.rl_device_type;
            RelativeLayout rlDeviceType = ViewBindings.findChildViewById(rootView, id);
            if (rlDeviceType == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // Runs only when the toolbar view exists. A failure in a later lookup still throws, so
            // this nested binding is then discarded.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            id = R.id.version_image;
            ImageView versionImage = ViewBindings.findChildViewById(rootView, id);
            if (versionImage == null) {
                break missingId;
            }

            id = R.id.versionlayout;
            RelativeLayout versionlayout = ViewBindings.findChildViewById(rootView, id);
            if (versionlayout == null) {
                break missingId;
            }

            id = R.id.versiontv;
            TextView versiontv = ViewBindings.findChildViewById(rootView, id);
            if (versiontv == null) {
                break missingId;
            }

            id = R.id.view;
            // The local gets an underscore while the field it fills is named view.
            View _view = ViewBindings.findChildViewById(rootView, id);
            if (_view == null) {
                break missingId;
            }

            id = R.id.view_device_info_id;
            View viewDeviceInfoId = ViewBindings.findChildViewById(rootView, id);
            if (viewDeviceInfoId == null) {
                break missingId;
            }

            // Casting rootView requires the layout's root element to be a RelativeLayout.
            return new ActivityDeviceInfoBinding((RelativeLayout) rootView, eWarrantyDetailLayout,
                    eWarrantyLayout, idtv, modetv, nameRightArrow, namelayout, namelayout1, nametv,
                    newtip, relDeviceInfoId, rlDeviceType, binding_toolbar, versionImage,
                    versionlayout, versiontv, _view, viewDeviceInfoId);
        }
        // Only reached through a break, so id is one of the ids looked up above; getResourceName
        // turns it into a readable package:type/entry name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityDeviceInfoBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching, so the root's layout_ attributes are not
        // applied against a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDeviceInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attach is hard-coded to false so that inflate returns the layout root that bind expects;
        // parent, when given, only supplies the layout params. Attaching happens afterwards by
        // hand, so attachToParent set to true with a null parent cannot work.
        View root = inflater.inflate(R.layout.activity_device_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
