/*
 * Binds the notifications layout, whose root is a ConstraintLayout, to typed fields. The fields
 * cover an empty-state group with its image and text, a list, and a swipe-to-refresh container.
 * inflate creates the layout and passes its root to bind, which looks up the five views by id in
 * order. bind throws on the first view that is missing, so a returned binding never holds a null
 * field.
 */
package com.selsalix.motionvibe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.selsalix.motionvibe.R;

public final class FragmentNotificationsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group: setting its visibility applies to the views it references. Which
   * views those are is defined in the layout, not in this class.
   */
  @NonNull
  public final Group noNotificationGroup;

  @NonNull
  public final ImageView notificationFragmentNoNotificationsImage;

  @NonNull
  public final TextView notificationFragmentNoNotificationsText;

  @NonNull
  public final RecyclerView notificationsFragmentRecyclerView;

  @NonNull
  public final SwipeRefreshLayout refreshSwipe;

  private FragmentNotificationsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group noNotificationGroup,
      @NonNull ImageView notificationFragmentNoNotificationsImage,
      @NonNull TextView notificationFragmentNoNotificationsText,
      @NonNull RecyclerView notificationsFragmentRecyclerView,
      @NonNull SwipeRefreshLayout refreshSwipe) {
    this.rootView = rootView;
    this.noNotificationGroup = noNotificationGroup;
    this.notificationFragmentNoNotificationsImage = notificationFragmentNoNotificationsImage;
    this.notificationFragmentNoNotificationsText = notificationFragmentNoNotificationsText;
    this.notificationsFragmentRecyclerView = notificationsFragmentRecyclerView;
    this.refreshSwipe = refreshSwipe;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater, so the layout's own root is returned, and
    // bind can cast it to ConstraintLayout. Attaching happens by hand below, and a null parent
    // with true throws at addView.
    View root = inflater.inflate(R.layout.fragment_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationsBinding bind(@NonNull View rootView) {
    int id;
    // A break jumps straight to the throw while id still holds the failing lookup's id. For
    // example, if refreshSwipe is missing, the first four views were found and the message names
    // refreshSwipe's id.
    missingId: {
      id = com.motionvibe.concourse.R.id.noNotificationGroup;
      Group noNotificationGroup = rootView.findViewById(id);
      if (noNotificationGroup == null) {
        break missingId;
      }

      // These two ids come from the imported R class and the others from
      // com.motionvibe.concourse.R; getResourceName below can name an id from either.
      id = R.id.notificationFragmentNoNotificationsImage;
      ImageView notificationFragmentNoNotificationsImage = rootView.findViewById(id);
      if (notificationFragmentNoNotificationsImage == null) {
        break missingId;
      }

      id = R.id.notificationFragmentNoNotificationsText;
      TextView notificationFragmentNoNotificationsText = rootView.findViewById(id);
      if (notificationFragmentNoNotificationsText == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.notificationsFragmentRecyclerView;
      RecyclerView notificationsFragmentRecyclerView = rootView.findViewById(id);
      if (notificationsFragmentRecyclerView == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.refreshSwipe;
      SwipeRefreshLayout refreshSwipe = rootView.findViewById(id);
      if (refreshSwipe == null) {
        break missingId;
      }

      // The cast runs only after all five lookups succeed, so a root of the wrong type fails here
      // with ClassCastException, not with the missing-view message.
      return new FragmentNotificationsBinding((ConstraintLayout) rootView, noNotificationGroup,
          notificationFragmentNoNotificationsImage, notificationFragmentNoNotificationsText,
          notificationsFragmentRecyclerView, refreshSwipe);
    }
    // Converts the int id into its package:type/entry resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
