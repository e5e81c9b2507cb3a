package com.ixdevex.icam.feat.device.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.device.R;

public final class FragmentDispenseFoodVoiceEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Switch switchDispenseVoice;

  @NonNull
  public final FrameLayout layoutCustomVoice;

  @NonNull
  public final ImageView btnCustomVoice;

  @NonNull
  public final TextView tvAddCustomVoice;

  @NonNull
  public final Button btnCustomVoiceDelete;

  @NonNull
  public final RecyclerView recyclerViewSystemVoice;

  @NonNull
  public final FrameLayout layoutSystemVoice;

  @NonNull
  public final View viewLine;

  private FragmentDispenseFoodVoiceEntryBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnBack,
      @NonNull Switch switchDispenseVoice,
      @NonNull FrameLayout layoutCustomVoice,
      @NonNull ImageView btnCustomVoice,
      @NonNull TextView tvAddCustomVoice,
      @NonNull Button btnCustomVoiceDelete,
      @NonNull RecyclerView recyclerViewSystemVoice,
      @NonNull FrameLayout layoutSystemVoice,
      @NonNull View viewLine) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.switchDispenseVoice = switchDispenseVoice;
    this.layoutCustomVoice = layoutCustomVoice;
    this.btnCustomVoice = btnCustomVoice;
    this.tvAddCustomVoice = tvAddCustomVoice;
    this.btnCustomVoiceDelete = btnCustomVoiceDelete;
    this.recyclerViewSystemVoice = recyclerViewSystemVoice;
    this.layoutSystemVoice = layoutSystemVoice;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDispenseFoodVoiceEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDispenseFoodVoiceEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dispense_food_voice_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDispenseFoodVoiceEntryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.switch_dispense_voice;
      Switch switchDispenseVoice = ViewBindings.findChildViewById(rootView, id);
      if (switchDispenseVoice == null) {
        break missingId;
      }

      id = R.id.layout_custom_voice;
      FrameLayout layoutCustomVoice = ViewBindings.findChildViewById(rootView, id);
      if (layoutCustomVoice == null) {
        break missingId;
      }

      id = R.id.btn_custom_voice;
      ImageView btnCustomVoice = ViewBindings.findChildViewById(rootView, id);
      if (btnCustomVoice == null) {
        break missingId;
      }

      id = R.id.tv_add_custom_voice;
      TextView tvAddCustomVoice = ViewBindings.findChildViewById(rootView, id);
      if (tvAddCustomVoice == null) {
        break missingId;
      }

      id = R.id.btn_custom_voice_delete;
      Button btnCustomVoiceDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnCustomVoiceDelete == null) {
        break missingId;
      }

      id = R.id.recycler_view_system_voice;
      RecyclerView recyclerViewSystemVoice = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewSystemVoice == null) {
        break missingId;
      }

      id = R.id.layout_system_voice;
      FrameLayout layoutSystemVoice = ViewBindings.findChildViewById(rootView, id);
      if (layoutSystemVoice == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      return new FragmentDispenseFoodVoiceEntryBinding((LinearLayout) rootView, btnBack, switchDispenseVoice, layoutCustomVoice, btnCustomVoice, tvAddCustomVoice, btnCustomVoiceDelete, recyclerViewSystemVoice, layoutSystemVoice, viewLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
