/*
 * Holds references to the views of the bradaria_modify_bind_oldphone layout: a label for the
 * existing number, one text input, a timer label, a title, a back image and two buttons. inflate
 * creates the root and passes it to bind. bind looks up all seven ids in a fixed order and either
 * constructs the binding or throws, naming the first missing id. The root must be a LinearLayout.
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
 * Holds the views of bradaria_modify_bind_oldphone. Instances come only from bind after every
 * lookup succeeds, so no field is null.
 */
public final class BradariaModifyBindOldphoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final Button btnNextStep;

  @NonNull
  public final Button close;

  @NonNull
  public final TextView loginTitle;

  @NonNull
  public final TextView oldphone;

  @NonNull
  public final TextView tvVerificationCodeTimer;

  @NonNull
  public final UnderLineEditText uetPhonePassword;

  /**
   * Private, so only bind creates instances, and it does so only after all seven lookups return
   * views.
   */
  private BradariaModifyBindOldphoneBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView back, @NonNull Button btnNextStep, @NonNull Button close,
      @NonNull TextView loginTitle, @NonNull TextView oldphone,
      @NonNull TextView tvVerificationCodeTimer, @NonNull UnderLineEditText uetPhonePassword) {
    this.rootView = rootView;
    this.back = back;
    this.btnNextStep = btnNextStep;
    this.close = close;
    this.loginTitle = loginTitle;
    this.oldphone = oldphone;
    this.tvVerificationCodeTimer = tvVerificationCodeTimer;
    this.uetPhonePassword = uetPhonePassword;
  }

  /**
   * Exposes the root as a LinearLayout, relying on the cast done in bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BradariaModifyBindOldphoneBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is returned detached and its root element's layout_ attributes
    // give no layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BradariaModifyBindOldphoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the new root for bind, while a given parent still
    // supplies layout params.
    View root = inflater.inflate(R.layout.bradaria_modify_bind_oldphone, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BradariaModifyBindOldphoneBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A null lookup breaks out with id set to that view. If oldphone alone is missing, back
    // through loginTitle succeed, and the exception names oldphone, not any later id.
    missingId: {
      id = R.id.back;
      // A view of a class other than ImageView under this id fails this assignment with a
      // ClassCastException rather than the missing-view error.
      ImageView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.btn_next_step;
      Button btnNextStep = rootView.findViewById(id);
      if (btnNextStep == null) {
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

      id = R.id.oldphone;
      TextView oldphone = rootView.findViewById(id);
      if (oldphone == null) {
        break missingId;
      }

      id = R.id.tv_verification_code_timer;
      TextView tvVerificationCodeTimer = rootView.findViewById(id);
      if (tvVerificationCodeTimer == null) {
        break missingId;
      }

      id = R.id.uet_phone_password;
      UnderLineEditText uetPhonePassword = rootView.findViewById(id);
      if (uetPhonePassword == null) {
        break missingId;
      }

      // Runs only after every lookup succeeded; a root that is not a LinearLayout throws a
      // ClassCastException here.
      return new BradariaModifyBindOldphoneBinding((LinearLayout) rootView, back, btnNextStep,
          close, loginTitle, oldphone, tvVerificationCodeTimer, uetPhonePassword);
    }
    // Maps the id kept from the failed lookup to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
