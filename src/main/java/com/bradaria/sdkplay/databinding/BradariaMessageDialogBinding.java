/*
 * Holds references to the close, messageClose and tvAaMsg views of the bradaria_message_dialog
 * layout. inflate produces the root and passes it to bind. bind finds each id under the root in
 * order and either constructs the binding or throws, naming the first missing id. The root must be
 * a LinearLayout.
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
 * Holds the three id'd views of bradaria_message_dialog. Every field is non-null because only bind
 * constructs it, after all lookups succeed.
 */
public final class BradariaMessageDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button close;

  @NonNull
  public final Button messageClose;

  @NonNull
  public final TextView tvAaMsg;

  private BradariaMessageDialogBinding(@NonNull LinearLayout rootView, @NonNull Button close,
      @NonNull Button messageClose, @NonNull TextView tvAaMsg) {
    this.rootView = rootView;
    this.close = close;
    this.messageClose = messageClose;
    this.tvAaMsg = tvAaMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BradariaMessageDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root comes back detached, and its root element's layout_ attributes
    // yield no layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BradariaMessageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets the inflater build layout params while still
    // returning the new root for bind.
    View root = inflater.inflate(R.layout.bradaria_message_dialog, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BradariaMessageDialogBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A failed lookup breaks out here with id naming that view. If only tv_aa_msg is absent, close
    // and messageClose are found first, and the message names tv_aa_msg.
    missingId: {
      id = R.id.close;
      Button close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.messageClose;
      Button messageClose = rootView.findViewById(id);
      if (messageClose == null) {
        break missingId;
      }

      id = R.id.tv_aa_msg;
      TextView tvAaMsg = rootView.findViewById(id);
      if (tvAaMsg == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the root is not a LinearLayout, even though all
      // three lookups succeeded.
      return new BradariaMessageDialogBinding((LinearLayout) rootView, close, messageClose, tvAaMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
