/*
 * Binds a layout whose root is a single TextView and has no child views to look up. Either inflate
 * overload builds that root and passes it to bind, which checks for null and casts it.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tg.app.R;

public final class MessageFilterSubmitBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  public MessageFilterSubmitBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageFilterSubmitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageFilterSubmitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.message_filter_submit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageFilterSubmitBinding bind(@NonNull View rootView) {
    // A null root throws here, naming the argument, instead of failing later inside a method call
    // on the binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root is not a TextView; there are no children to
    // check.
    return new MessageFilterSubmitBinding((TextView) rootView);
  }
}
