package com.ixdevex.icam.feat.device.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.device.R;
import com.zaldefen.view.WaveView;

public final class FragmentDispenseFoodVoiceRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WaveView waveViewPlay;

  @NonNull
  public final TextView tvRecordDuration;

  @NonNull
  public final Button btnPlay;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnStartRecord;

  private FragmentDispenseFoodVoiceRecordBinding(@NonNull LinearLayout rootView, @NonNull Button btnStartRecord,
      @NonNull WaveView waveViewPlay,
      @NonNull TextView tvRecordDuration,
      @NonNull Button btnPlay,
      @NonNull Button btnSave,
      @NonNull Button btnBack) {
    this.rootView = rootView;
    this.btnStartRecord = btnStartRecord;
    this.waveViewPlay = waveViewPlay;
    this.tvRecordDuration = tvRecordDuration;
    this.btnPlay = btnPlay;
    this.btnSave = btnSave;
    this.btnBack = btnBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDispenseFoodVoiceRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDispenseFoodVoiceRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dispense_food_voice_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDispenseFoodVoiceRecordBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnStartRecord;
      Button btnStartRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnStartRecord == null) {
        break missingId;
      }

      id = R.id.wave_view_play;
      WaveView waveViewPlay = ViewBindings.findChildViewById(rootView, id);
      if (waveViewPlay == null) {
        break missingId;
      }

      id = R.id.tv_record_duration;
      TextView tvRecordDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordDuration == null) {
        break missingId;
      }

      id = R.id.btn_play;
      Button btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      return new FragmentDispenseFoodVoiceRecordBinding((LinearLayout) rootView, btnStartRecord, waveViewPlay, tvRecordDuration, btnPlay, btnSave, btnBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
