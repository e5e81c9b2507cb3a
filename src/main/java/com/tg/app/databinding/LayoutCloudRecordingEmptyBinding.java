/*
 * Wraps a ScrollView-rooted empty-state layout with a title, a subtitle and a description text
 * view. inflate builds the tree and delegates to bind. bind takes the root itself as one field,
 * looks up the three text views by ID, and throws at the first one that is absent. Instances are
 * immutable after construction.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;

public final class LayoutCloudRecordingEmptyBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final ScrollView cloudRecordingEmpty;

  @NonNull
  public final TextView cloudRecordingEmptyDescription;

  @NonNull
  public final TextView cloudRecordingEmptySubtitle;

  @NonNull
  public final TextView cloudRecordingEmptyTitle;

  public LayoutCloudRecordingEmptyBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView cloudRecordingEmpty,
      @NonNull TextView cloudRecordingEmptyDescription,
      @NonNull TextView cloudRecordingEmptySubtitle,
      @NonNull TextView cloudRecordingEmptyTitle) {
    this.rootView = rootView;
    this.cloudRecordingEmpty = cloudRecordingEmpty;
    this.cloudRecordingEmptyDescription = cloudRecordingEmptyDescription;
    this.cloudRecordingEmptySubtitle = cloudRecordingEmptySubtitle;
    this.cloudRecordingEmptyTitle = cloudRecordingEmptyTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCloudRecordingEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCloudRecordingEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // bind receives the inflated root, never parent, because attachToRoot is false.
    View root = inflater.inflate(R.layout.layout_cloud_recording_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCloudRecordingEmptyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This view is not looked up. ViewBindings.findChildViewById searches only below the root,
      // and this field is the root itself, so cloudRecordingEmpty and rootView are the same
      // object. The cast runs before any lookup, so a root that is not a ScrollView fails with
      // ClassCastException before a missing child could be reported.
      ScrollView cloudRecordingEmpty = (ScrollView) rootView;

      id = R.id.cloud_recording_empty_description;
      TextView cloudRecordingEmptyDescription = ViewBindings.findChildViewById(rootView, id);
      if (cloudRecordingEmptyDescription == null) {
        break missingId;
      }

      id = R.id.cloud_recording_empty_subtitle;
      TextView cloudRecordingEmptySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (cloudRecordingEmptySubtitle == null) {
        break missingId;
      }

      id = R.id.cloud_recording_empty_title;
      TextView cloudRecordingEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (cloudRecordingEmptyTitle == null) {
        break missingId;
      }

      return new LayoutCloudRecordingEmptyBinding((ScrollView) rootView, cloudRecordingEmpty,
          cloudRecordingEmptyDescription, cloudRecordingEmptySubtitle, cloudRecordingEmptyTitle);
    }
    // Reached only through a break. getResourceName turns the integer ID in id into its resource
    // name, so the message identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
