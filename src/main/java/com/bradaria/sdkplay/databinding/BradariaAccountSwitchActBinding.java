/*
 * Wraps bradaria_account_switch_act. Callers either inflate it or hand an existing root to bind.
 * bind resolves the four children in a fixed order: close, then the bind row, the checkout row and
 * the modify row. It stops at the first one that is absent and reports its resource name in a
 * NullPointerException. getRoot returns the same LinearLayout that bind received.
 */
package com.bradaria.sdkplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bradaria.sdkplay.R;

/**
 * View binding for bradaria_account_switch_act. It holds the close button and the bind, checkout
 * and modify rows, and creating it throws if any of them is missing.
 */
public final class BradariaAccountSwitchActBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button close;

  @NonNull
  public final RelativeLayout rlSwitchBind;

  @NonNull
  public final RelativeLayout rlSwitchCheckout;

  @NonNull
  public final RelativeLayout rlSwitchModify;

  private BradariaAccountSwitchActBinding(@NonNull LinearLayout rootView, @NonNull Button close,
      @NonNull RelativeLayout rlSwitchBind, @NonNull RelativeLayout rlSwitchCheckout,
      @NonNull RelativeLayout rlSwitchModify) {
    this.rootView = rootView;
    this.close = close;
    this.rlSwitchBind = rlSwitchBind;
    this.rlSwitchCheckout = rlSwitchCheckout;
    this.rlSwitchModify = rlSwitchModify;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BradariaAccountSwitchActBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BradariaAccountSwitchActBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; the root is added to the parent afterwards only when
    // attachToParent is true. This keeps the value passed to bind the layout root rather than the
    // parent. A true flag with a null parent throws.
    View root = inflater.inflate(R.layout.bradaria_account_switch_act, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BradariaAccountSwitchActBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before every lookup, so after a break it names the view that was not found.
    // For example, if only rl_switch_checkout is absent, the message names that id even though
    // close and rl_switch_bind resolved.
    missingId: {
      id = R.id.close;
      Button close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.rl_switch_bind;
      RelativeLayout rlSwitchBind = rootView.findViewById(id);
      if (rlSwitchBind == null) {
        break missingId;
      }

      id = R.id.rl_switch_checkout;
      RelativeLayout rlSwitchCheckout = rootView.findViewById(id);
      if (rlSwitchCheckout == null) {
        break missingId;
      }

      id = R.id.rl_switch_modify;
      RelativeLayout rlSwitchModify = rootView.findViewById(id);
      if (rlSwitchModify == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new BradariaAccountSwitchActBinding((LinearLayout) rootView, close, rlSwitchBind,
          rlSwitchCheckout, rlSwitchModify);
    }
    // Reached only through a break. The id's resource name is turned into the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
