/*
 * View binding for the activity_user_agreement layout, which UserAgreementActivity also reaches by
 * name: a root LinearLayout, a close Button and the wv_yhxy WebView. Both inflate overloads build
 * the tree and end in bind, which resolves the two children in order and throws on the first one
 * missing. Callers therefore never see a binding with a null view.
 */
package com.bradaria.sdkplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bradaria.sdkplay.R;

public final class ActivityUserAgreementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button close;

  @NonNull
  public final WebView wvYhxy;

  private ActivityUserAgreementBinding(@NonNull LinearLayout rootView, @NonNull Button close,
      @NonNull WebView wvYhxy) {
    this.rootView = rootView;
    this.close = close;
    this.wvYhxy = wvYhxy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added to the parent only when asked, so bind always
    // receives the layout root and not the parent. Asking to attach with a null parent fails.
    View root = inflater.inflate(R.layout.activity_user_agreement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserAgreementBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // close is checked before wv_yhxy. If both are missing, the exception names close, because id
    // still holds the id of the first failed lookup.
    missingId: {
      id = R.id.close;
      Button close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.wv_yhxy;
      WebView wvYhxy = rootView.findViewById(id);
      if (wvYhxy == null) {
        break missingId;
      }

      // Casting to LinearLayout only works while the layout's top element stays a LinearLayout.
      return new ActivityUserAgreementBinding((LinearLayout) rootView, close, wvYhxy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
