/*
 * View binding for the activity_ai_discern layout: a FrameLayout root holding a title, a
 * description and a switch. inflate() inflates the layout and hands the result to bind(). bind()
 * finds each child by ID and throws if any is absent, so a constructed binding always holds
 * non-null views.
 */
package com.ixdevex.icam.feat.device_setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixdevex.icam.feat.device_setting.R;

public final class ActivityAiDiscernBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView aiDiscernDesc;

  @NonNull
  public final Switch aiDiscernSwitch;

  @NonNull
  public final TextView aiDiscernTitle;

  public ActivityAiDiscernBinding(@NonNull FrameLayout rootView, @NonNull TextView aiDiscernDesc,
      @NonNull Switch aiDiscernSwitch, @NonNull TextView aiDiscernTitle) {
    this.rootView = rootView;
    this.aiDiscernDesc = aiDiscernDesc;
    this.aiDiscernSwitch = aiDiscernSwitch;
    this.aiDiscernTitle = aiDiscernTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiDiscernBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiDiscernBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attach set to false; attaching is done by hand below so that bind
    // receives the layout root rather than the parent.
    View root = inflater.inflate(R.layout.activity_ai_discern, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiDiscernBinding bind(@NonNull View rootView) {
    // id lives outside the labeled block so that after a break it still names the first view that
    // was not found.
    int id;
    missingId: {
      id = R.id.aiDiscernDesc;
      TextView aiDiscernDesc = ViewBindings.findChildViewById(rootView, id);
      if (aiDiscernDesc == null) {
        break missingId;
      }

      id = R.id.aiDiscernSwitch;
      Switch aiDiscernSwitch = ViewBindings.findChildViewById(rootView, id);
      if (aiDiscernSwitch == null) {
        break missingId;
      }

      id = R.id.aiDiscernTitle;
      TextView aiDiscernTitle = ViewBindings.findChildViewById(rootView, id);
      if (aiDiscernTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout; any other root type throws
      // ClassCastException.
      return new ActivityAiDiscernBinding((FrameLayout) rootView, aiDiscernDesc, aiDiscernSwitch,
          aiDiscernTitle);
    }
    // For example, if aiDiscernSwitch is missing, id holds R.id.aiDiscernSwitch and the message
    // ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
