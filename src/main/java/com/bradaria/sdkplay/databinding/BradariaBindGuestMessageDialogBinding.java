/*
 * Wraps bradaria_bind_guest_message_dialog under a LinearLayout root. It holds two separate
 * buttons from the close and guest_messageClose ids, the guest_go_bind button and the
 * guest_tv_aa_msg text. inflate creates the tree and hands it to bind. bind resolves the four ids
 * in that order and reports the first unresolved one by resource name. The ids are used exactly as
 * they stand, including the mixed-case guest_messageClose.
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
 * View binding for bradaria_bind_guest_message_dialog. It holds two close buttons, the go-bind
 * button and the message text, and creating it throws if any of them is missing.
 */
public final class BradariaBindGuestMessageDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button close;

  @NonNull
  public final Button guestGoBind;

  /**
   * Distinct from close: it is looked up by its own id, and both must be present for bind to
   * succeed.
   */
  @NonNull
  public final Button guestMessageClose;

  @NonNull
  public final TextView guestTvAaMsg;

  private BradariaBindGuestMessageDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button close, @NonNull Button guestGoBind, @NonNull Button guestMessageClose,
      @NonNull TextView guestTvAaMsg) {
    this.rootView = rootView;
    this.close = close;
    this.guestGoBind = guestGoBind;
    this.guestMessageClose = guestMessageClose;
    this.guestTvAaMsg = guestTvAaMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BradariaBindGuestMessageDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the view unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BradariaBindGuestMessageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. The root is added to the parent afterwards only when asked, so
    // bind receives the layout root whatever the flag. A true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.bradaria_bind_guest_message_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BradariaBindGuestMessageDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The id is updated before every lookup, so a break leaves it naming the failed one. If close
    // and guest_go_bind resolve but guest_messageClose does not, that id is reported and
    // guest_tv_aa_msg is not checked.
    missingId: {
      id = R.id.close;
      Button close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.guest_go_bind;
      Button guestGoBind = rootView.findViewById(id);
      if (guestGoBind == null) {
        break missingId;
      }

      id = R.id.guest_messageClose;
      Button guestMessageClose = rootView.findViewById(id);
      if (guestMessageClose == null) {
        break missingId;
      }

      id = R.id.guest_tv_aa_msg;
      TextView guestTvAaMsg = rootView.findViewById(id);
      if (guestTvAaMsg == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; another root type fails with ClassCastException
      // here.
      return new BradariaBindGuestMessageDialogBinding((LinearLayout) rootView, close, guestGoBind,
          guestMessageClose, guestTvAaMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
