/*
 * Wraps bradaria_antiaddiction_tips_dialog for code that shows the tips dialog. The binding can be
 * produced by inflating the layout or by calling bind on a root that already exists. bind looks up
 * antiaddiction_tips_text first and confirm_btn second. The first id that does not resolve ends
 * the search and is reported by its resource name.
 */
package com.bradaria.sdkplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bradaria.sdkplay.R;

/**
 * View binding for bradaria_antiaddiction_tips_dialog. It holds the tips text and the confirm
 * button, and creating it throws if either is missing.
 */
public final class BradariaAntiaddictionTipsDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView antiaddictionTipsText;

  @NonNull
  public final Button confirmBtn;

  private BradariaAntiaddictionTipsDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView antiaddictionTipsText, @NonNull Button confirmBtn) {
    this.rootView = rootView;
    this.antiaddictionTipsText = antiaddictionTipsText;
    this.confirmBtn = confirmBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BradariaAntiaddictionTipsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BradariaAntiaddictionTipsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind always receives this layout's root. The parent gets the view
    // only when attachToParent is true, in which case the parent must not be null.
    View root = inflater.inflate(R.layout.bradaria_antiaddiction_tips_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BradariaAntiaddictionTipsDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Leaving the labelled block early keeps id at the failed lookup. For a root lacking
    // confirm_btn only, the error names confirm_btn, since the text view was found first.
    missingId: {
      id = R.id.antiaddiction_tips_text;
      TextView antiaddictionTipsText = rootView.findViewById(id);
      if (antiaddictionTipsText == null) {
        break missingId;
      }

      id = R.id.confirm_btn;
      Button confirmBtn = rootView.findViewById(id);
      if (confirmBtn == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here rather than the
      // missing-view error.
      return new BradariaAntiaddictionTipsDialogBinding((LinearLayout) rootView,
          antiaddictionTipsText, confirmBtn);
    }
    // Runs only after a break; getResourceName gives the readable id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
