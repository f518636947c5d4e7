/*
 * Bundles direct references to the views of the bradaria_login_act layout so callers can reach
 * them without doing their own lookups. A caller gets an instance from an inflate overload, which
 * inflates the layout and hands the new root to bind, or from bind alone when the view tree
 * already exists. bind looks up each required id under the root in a fixed order. It then either
 * builds the binding through the private constructor or throws, naming the first id it could not
 * find. The root must be a LinearLayout, because bind casts it for getRoot.
 */
package com.bradaria.sdkplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bradaria.sdkplay.R;
import com.bradaria.sdkplay.open.view.UnderLineEditText;

/**
 * Direct references to every view in bradaria_login_act that has an id, looked up once in bind.
 * Instances come only from inflate or bind, so no field is ever null after construction.
 */
public final class BradariaLoginActBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as LinearLayout rather
   * than a plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is final and set once by the constructor from a view that bind found under
   * the root, so callers read views directly and no field is ever reassigned.
   */
  @NonNull
  public final Button btnQqLogin;

  @NonNull
  public final Button btnTaptapLogin;

  @NonNull
  public final Button btnWechatLogin;

  @NonNull
  public final Button close;

  @NonNull
  public final Button fastRegister;

  @NonNull
  public final TextView feedback;

  @NonNull
  public final TextView forgetPassword;

  @NonNull
  public final LinearLayout inputLayout;

  @NonNull
  public final Button login;

  @NonNull
  public final LinearLayout loginLayout;

  @NonNull
  public final UnderLineEditText loginName;

  @NonNull
  public final UnderLineEditText loginPassword;

  @NonNull
  public final TextView loginTitle;

  @NonNull
  public final LinearLayout otherloginLayout;

  @NonNull
  public final Button phoneRegister;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final CheckBox privacyPolicyAgreementCheckbox;

  @NonNull
  public final RelativeLayout qqLoginLayout;

  @NonNull
  public final RelativeLayout relativeLayout2;

  @NonNull
  public final RelativeLayout taptapLoginLayout;

  @NonNull
  public final Button touristLogin;

  @NonNull
  public final TextView userAgreement;

  @NonNull
  public final TextView versionName;

  @NonNull
  public final RelativeLayout wechatLoginLayout;

  /**
   * Private, so bind is the only way to construct an instance; the constructor only stores
   * references and relies on bind to have rejected any null view.
   */
  private BradariaLoginActBinding(@NonNull LinearLayout rootView, @NonNull Button btnQqLogin,
      @NonNull Button btnTaptapLogin, @NonNull Button btnWechatLogin, @NonNull Button close,
      @NonNull Button fastRegister, @NonNull TextView feedback, @NonNull TextView forgetPassword,
      @NonNull LinearLayout inputLayout, @NonNull Button login, @NonNull LinearLayout loginLayout,
      @NonNull UnderLineEditText loginName, @NonNull UnderLineEditText loginPassword,
      @NonNull TextView loginTitle, @NonNull LinearLayout otherloginLayout,
      @NonNull Button phoneRegister, @NonNull TextView privacyPolicy,
      @NonNull CheckBox privacyPolicyAgreementCheckbox, @NonNull RelativeLayout qqLoginLayout,
      @NonNull RelativeLayout relativeLayout2, @NonNull RelativeLayout taptapLoginLayout,
      @NonNull Button touristLogin, @NonNull TextView userAgreement, @NonNull TextView versionName,
      @NonNull RelativeLayout wechatLoginLayout) {
    this.rootView = rootView;
    this.btnQqLogin = btnQqLogin;
    this.btnTaptapLogin = btnTaptapLogin;
    this.btnWechatLogin = btnWechatLogin;
    this.close = close;
    this.fastRegister = fastRegister;
    this.feedback = feedback;
    this.forgetPassword = forgetPassword;
    this.inputLayout = inputLayout;
    this.login = login;
    this.loginLayout = loginLayout;
    this.loginName = loginName;
    this.loginPassword = loginPassword;
    this.loginTitle = loginTitle;
    this.otherloginLayout = otherloginLayout;
    this.phoneRegister = phoneRegister;
    this.privacyPolicy = privacyPolicy;
    this.privacyPolicyAgreementCheckbox = privacyPolicyAgreementCheckbox;
    this.qqLoginLayout = qqLoginLayout;
    this.relativeLayout2 = relativeLayout2;
    this.taptapLoginLayout = taptapLoginLayout;
    this.touristLogin = touristLogin;
    this.userAgreement = userAgreement;
    this.versionName = versionName;
    this.wechatLoginLayout = wechatLoginLayout;
  }

  /**
   * Satisfies ViewBinding with a covariant LinearLayout return type, so a caller can add the root
   * to a container without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout_ attributes on the layout's root element produce no
   * layout params and the returned root is detached.
   */
  @NonNull
  public static BradariaLoginActBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced to add the
   * root.
   */
  @NonNull
  public static BradariaLoginActBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false. The inflater can then build the root's layout
    // params from the parent's type, which addView below reuses, while still returning the new
    // root rather than the parent.
    View root = inflater.inflate(R.layout.bradaria_login_act, parent, false);
    if (attachToParent) {
      // Attaching here instead of through the inflater's own flag matters: with that flag set,
      // inflate would return the parent, and bind needs the new root.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree that holds the layout's ids, not only one just inflated here; each
   * lookup searches rootView and its descendants.
   */
  @NonNull
  public static BradariaLoginActBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the missing view,
    // which skips the constructor and reaches the error path. For example, if login_name is
    // absent, the lookups before it succeed, id holds R.id.login_name at the break, and the
    // exception names that id.
    missingId: {
      id = R.id.btn_qq_login;
      // findViewById returns null when no view under the root has the id. A view of a different
      // class under this id fails this assignment with a ClassCastException rather than with the
      // missing-view error.
      Button btnQqLogin = rootView.findViewById(id);
      if (btnQqLogin == null) {
        break missingId;
      }

      id = R.id.btn_taptap_login;
      Button btnTaptapLogin = rootView.findViewById(id);
      if (btnTaptapLogin == null) {
        break missingId;
      }

      id = R.id.btn_wechat_login;
      Button btnWechatLogin = rootView.findViewById(id);
      if (btnWechatLogin == null) {
        break missingId;
      }

      id = R.id.close;
      Button close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.fast_register;
      Button fastRegister = rootView.findViewById(id);
      if (fastRegister == null) {
        break missingId;
      }

      id = R.id.feedback;
      TextView feedback = rootView.findViewById(id);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.forgetPassword;
      TextView forgetPassword = rootView.findViewById(id);
      if (forgetPassword == null) {
        break missingId;
      }

      id = R.id.inputLayout;
      LinearLayout inputLayout = rootView.findViewById(id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.login;
      Button login = rootView.findViewById(id);
      if (login == null) {
        break missingId;
      }

      id = R.id.login_layout;
      LinearLayout loginLayout = rootView.findViewById(id);
      if (loginLayout == null) {
        break missingId;
      }

      id = R.id.login_name;
      UnderLineEditText loginName = rootView.findViewById(id);
      if (loginName == null) {
        break missingId;
      }

      id = R.id.login_password;
      UnderLineEditText loginPassword = rootView.findViewById(id);
      if (loginPassword == null) {
        break missingId;
      }

      id = R.id.loginTitle;
      TextView loginTitle = rootView.findViewById(id);
      if (loginTitle == null) {
        break missingId;
      }

      id = R.id.otherloginLayout;
      LinearLayout otherloginLayout = rootView.findViewById(id);
      if (otherloginLayout == null) {
        break missingId;
      }

      id = R.id.phone_register;
      Button phoneRegister = rootView.findViewById(id);
      if (phoneRegister == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      TextView privacyPolicy = rootView.findViewById(id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.privacy_policy_agreement_checkbox;
      CheckBox privacyPolicyAgreementCheckbox = rootView.findViewById(id);
      if (privacyPolicyAgreementCheckbox == null) {
        break missingId;
      }

      id = R.id.qq_login_layout;
      RelativeLayout qqLoginLayout = rootView.findViewById(id);
      if (qqLoginLayout == null) {
        break missingId;
      }

      id = R.id.relativeLayout2;
      RelativeLayout relativeLayout2 = rootView.findViewById(id);
      if (relativeLayout2 == null) {
        break missingId;
      }

      id = R.id.taptap_login_layout;
      RelativeLayout taptapLoginLayout = rootView.findViewById(id);
      if (taptapLoginLayout == null) {
        break missingId;
      }

      id = R.id.tourist_login;
      Button touristLogin = rootView.findViewById(id);
      if (touristLogin == null) {
        break missingId;
      }

      id = R.id.user_agreement;
      TextView userAgreement = rootView.findViewById(id);
      if (userAgreement == null) {
        break missingId;
      }

      id = R.id.version_name;
      TextView versionName = rootView.findViewById(id);
      if (versionName == null) {
        break missingId;
      }

      id = R.id.wechat_login_layout;
      RelativeLayout wechatLoginLayout = rootView.findViewById(id);
      if (wechatLoginLayout == null) {
        break missingId;
      }

      // Reached only after every lookup returned a view. A root of any type other than
      // LinearLayout throws a ClassCastException here, after all child lookups have already
      // passed.
      return new BradariaLoginActBinding((LinearLayout) rootView, btnQqLogin, btnTaptapLogin,
          btnWechatLogin, close, fastRegister, feedback, forgetPassword, inputLayout, login,
          loginLayout, loginName, loginPassword, loginTitle, otherloginLayout, phoneRegister,
          privacyPolicy, privacyPolicyAgreementCheckbox, qqLoginLayout, relativeLayout2,
          taptapLoginLayout, touristLogin, userAgreement, versionName, wechatLoginLayout);
    }
    // Turns the numeric id kept from the failed lookup into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing id by name on the first bind, instead of letting a null field surface
    // later in a caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
