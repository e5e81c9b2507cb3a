/*
 * Binds the activity_pet_sound_list layout's two required children, an ACRecyclerView and a
 * toolbar wrapped in a nested ToolbarBinding, to fields. inflate builds the layout and calls bind;
 * bind resolves recyclerView_alert_sound first, then toolbar, and throws a NullPointerException
 * naming the first id it cannot find.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.module.commonui.databinding.ToolbarBinding;
import com.tg.app.R;
import com.tg.app.widget.ACRecyclerView;

public final class ActivityPetSoundListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ACRecyclerView recyclerViewAlertSound;

  @NonNull
  public final ToolbarBinding toolbar;

  public ActivityPetSoundListBinding(@NonNull RelativeLayout rootView,
      @NonNull ACRecyclerView recyclerViewAlertSound, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.recyclerViewAlertSound = recyclerViewAlertSound;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPetSoundListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPetSoundListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so bind receives the layout root; with attachToParent true the parent
    // must be non-null, as addView is then called on it.
    View root = inflater.inflate(R.layout.activity_pet_sound_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPetSoundListBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      id = R.id.recyclerView_alert_sound;
      ACRecyclerView recyclerViewAlertSound = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewAlertSound == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Found as a plain View and passed whole to ToolbarBinding.bind, so the field holds a nested
      // binding rather than the view.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root must be a RelativeLayout, otherwise this cast throws ClassCastException.
      return new ActivityPetSoundListBinding((RelativeLayout) rootView, recyclerViewAlertSound,
          binding_toolbar);
    }
    // Example: if recyclerView_alert_sound is present but toolbar is not, id is R.id.toolbar and
    // the message ends with a name of the form package:id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
