/*
 * Holds references to three TextViews of the bradaria_notice_bind layout, plus the root
 * FrameLayout itself under its own field name. bind casts the root first, then finds each TextView
 * id under it in order, throwing with the name of the first id it cannot find. inflate supplies
 * the root by inflating the layout.
 */
package com.bradaria.sdkplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bradaria.sdkplay.R;

/**
 * Holds the views of bradaria_notice_bind. bradariaNoticeBindfl is the same object as rootView,
 * not a child found by id.
 */
public final class BradariaNoticeBindBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout bradariaNoticeBindfl;

  @NonNull
  public final TextView bradariaNoticeNobindone;

  @NonNull
  public final TextView bradariaNoticeNobindthree;

  @NonNull
  public final TextView bradariaNoticeNobindtwo;

  private BradariaNoticeBindBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout bradariaNoticeBindfl, @NonNull TextView bradariaNoticeNobindone,
      @NonNull TextView bradariaNoticeNobindthree, @NonNull TextView bradariaNoticeNobindtwo) {
    this.rootView = rootView;
    this.bradariaNoticeBindfl = bradariaNoticeBindfl;
    this.bradariaNoticeNobindone = bradariaNoticeNobindone;
    this.bradariaNoticeNobindthree = bradariaNoticeNobindthree;
    this.bradariaNoticeNobindtwo = bradariaNoticeNobindtwo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BradariaNoticeBindBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root comes back detached and its root element's layout_
    // attributes produce no layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BradariaNoticeBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params; attach false keeps the return value the
    // new root that bind needs.
    View root = inflater.inflate(R.layout.bradaria_notice_bind, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BradariaNoticeBindBinding bind(@NonNull View rootView) {
    // The root view itself is the bradariaNoticeBindfl layout.
    FrameLayout bradariaNoticeBindfl = (FrameLayout) rootView;

    // Set before each lookup so the error path below can name whichever lookup came back null.
    int id;
    // Lookups run in the order one, three, two. If both nobindthree and nobindtwo are absent,
    // nobindone is found, the block breaks with id set to nobindthree, and nobindtwo is never
    // searched.
    missingId: {
      id = R.id.bradaria_notice_nobindone;
      TextView bradariaNoticeNobindone = rootView.findViewById(id);
      if (bradariaNoticeNobindone == null) {
        break missingId;
      }

      id = R.id.bradaria_notice_nobindthree;
      TextView bradariaNoticeNobindthree = rootView.findViewById(id);
      if (bradariaNoticeNobindthree == null) {
        break missingId;
      }

      id = R.id.bradaria_notice_nobindtwo;
      TextView bradariaNoticeNobindtwo = rootView.findViewById(id);
      if (bradariaNoticeNobindtwo == null) {
        break missingId;
      }

      // rootView is cast a second time here for the root field, so getRoot() and
      // bradariaNoticeBindfl return the same view.
      return new BradariaNoticeBindBinding((FrameLayout) rootView, bradariaNoticeBindfl,
          bradariaNoticeNobindone, bradariaNoticeNobindthree, bradariaNoticeNobindtwo);
    }
    // Converts the id left from the failed lookup into its full resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
