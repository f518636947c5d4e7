/*
 * Holds references to the views of the bradaria_modify_bind_newphone layout: two text inputs, a
 * timer label, a title, a back image and two buttons. inflate creates the root and passes it to
 * bind. bind looks up all seven ids under the root in a fixed order and either constructs the
 * binding or throws, naming the first missing id. The root must be a LinearLayout.
 */
package com.bradaria.sdkplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bradaria.sdkplay.R;
import com.bradaria.sdkplay.open.view.UnderLineEditText;

/**
 * Holds the views of bradaria_modify_bind_newphone. Only bind constructs it, after every lookup
 * succeeds, so each field is non-null.
 */
public final class BradariaModifyBindNewphoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final Button btnModifyEnsure;

  @NonNull
  public final Button close;

  @NonNull
  public final TextView loginTitle;

  @NonNull
  public final TextView tvVerificationCodeTimer;

  @NonNull
  public final UnderLineEditText uetPhoneAccount;

  @NonNull
  public final UnderLineEditText uetPhonePassword;

  /**
   * Private, so a binding exists only after bind has found all seven child views.
   */
  private BradariaModifyBindNewphoneBinding(@NonNull LinearLayout rootView, @NonNull ImageView back,
      @NonNull Button btnModifyEnsure, @NonNull Button close, @NonNull TextView loginTitle,
      @NonNull TextView tvVerificationCodeTimer, @NonNull UnderLineEditText uetPhoneAccount,
      @NonNull UnderLineEditText uetPhonePassword) {
    this.rootView = rootView;
    this.back = back;
    this.btnModifyEnsure = btnModifyEnsure;
    this.close = close;
    this.loginTitle = loginTitle;
    this.tvVerificationCodeTimer = tvVerificationCodeTimer;
    this.uetPhoneAccount = uetPhoneAccount;
    this.uetPhonePassword = uetPhonePassword;
  }

  /**
   * Returns the root typed as LinearLayout, matching the cast made in bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BradariaModifyBindNewphoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the root detached with no layout params from its root
    // element.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BradariaModifyBindNewphoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, lets the inflater build the root's layout params, while attach false
    // keeps the returned view as the new root.
    View root = inflater.inflate(R.layout.bradaria_modify_bind_newphone, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BradariaModifyBindNewphoneBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Any null lookup breaks out with id set to that view. For example, if
    // tv_verification_code_timer is missing, back through loginTitle are found first, and the
    // exception names tv_verification_code_timer.
    missingId: {
      id = R.id.back;
      // back is declared an ImageView, so a view of another class under this id throws a
      // ClassCastException at this assignment instead of reaching the missing-view path.
      ImageView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.btn_modify_ensure;
      Button btnModifyEnsure = rootView.findViewById(id);
      if (btnModifyEnsure == null) {
        break missingId;
      }

      id = R.id.close;
      Button close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.loginTitle;
      TextView loginTitle = rootView.findViewById(id);
      if (loginTitle == null) {
        break missingId;
      }

      id = R.id.tv_verification_code_timer;
      TextView tvVerificationCodeTimer = rootView.findViewById(id);
      if (tvVerificationCodeTimer == null) {
        break missingId;
      }

      id = R.id.uet_phone_account;
      UnderLineEditText uetPhoneAccount = rootView.findViewById(id);
      if (uetPhoneAccount == null) {
        break missingId;
      }

      id = R.id.uet_phone_password;
      UnderLineEditText uetPhonePassword = rootView.findViewById(id);
      if (uetPhonePassword == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; a root that is not a LinearLayout throws a
      // ClassCastException here.
      return new BradariaModifyBindNewphoneBinding((LinearLayout) rootView, back, btnModifyEnsure,
          close, loginTitle, tvVerificationCodeTimer, uetPhoneAccount, uetPhonePassword);
    }
    // Converts the id left by the failed lookup into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
