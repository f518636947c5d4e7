/*
 * Wraps bradaria_bind_act, whose root is a RelativeLayout. It exposes six children: back, close,
 * the binding container frame, the title, the header row and the switch text. inflate produces the
 * tree and passes the root to bind. bind resolves the children in that order and fails on the
 * first one missing, naming its id in a NullPointerException. Since each field is assigned once in
 * the private constructor, a binding's fields never change after bind returns.
 */
package com.bradaria.sdkplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bradaria.sdkplay.R;

/**
 * View binding for bradaria_bind_act, whose top element is a RelativeLayout. It holds back, close,
 * the container frame, the title, the header row and the switch text. Creating it throws if any of
 * them is missing.
 */
public final class BradariaBindActBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout to match the layout's top element; getRoot returns it with that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final Button close;

  /**
   * Frame that the screen can fill with its own content.
   */
  @NonNull
  public final FrameLayout flBindingContainer;

  @NonNull
  public final TextView loginTitle;

  @NonNull
  public final RelativeLayout rlBindingHead;

  @NonNull
  public final TextView tvBindingSwitch;

  private BradariaBindActBinding(@NonNull RelativeLayout rootView, @NonNull ImageView back,
      @NonNull Button close, @NonNull FrameLayout flBindingContainer,
      @NonNull TextView loginTitle, @NonNull RelativeLayout rlBindingHead,
      @NonNull TextView tvBindingSwitch) {
    this.rootView = rootView;
    this.back = back;
    this.close = close;
    this.flBindingContainer = flBindingContainer;
    this.loginTitle = loginTitle;
    this.rlBindingHead = rlBindingHead;
    this.tvBindingSwitch = tvBindingSwitch;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BradariaBindActBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and not attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BradariaBindActBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached during inflation. The root is added to the parent afterwards only on request,
    // so bind always gets the layout root. attachToParent true with a null parent throws.
    View root = inflater.inflate(R.layout.bradaria_bind_act, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BradariaBindActBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Six lookups share one id variable that is set before each search, so a break leaves it at
    // the first view not found. If back resolves but close does not, the message names close, and
    // the remaining four are never searched.
    missingId: {
      id = R.id.back;
      ImageView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.close;
      Button close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.fl_binding_container;
      FrameLayout flBindingContainer = rootView.findViewById(id);
      if (flBindingContainer == null) {
        break missingId;
      }

      id = R.id.loginTitle;
      TextView loginTitle = rootView.findViewById(id);
      if (loginTitle == null) {
        break missingId;
      }

      id = R.id.rl_binding_head;
      RelativeLayout rlBindingHead = rootView.findViewById(id);
      if (rlBindingHead == null) {
        break missingId;
      }

      id = R.id.tv_binding_switch;
      TextView tvBindingSwitch = rootView.findViewById(id);
      if (tvBindingSwitch == null) {
        break missingId;
      }

      // The cast needs a RelativeLayout root; a layout whose top element is of another type fails
      // here.
      return new BradariaBindActBinding((RelativeLayout) rootView, back, close,
          flBindingContainer, loginTitle, rlBindingHead, tvBindingSwitch);
    }
    // Only reached through a break from the block above; the failed id becomes a readable resource
    // name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
