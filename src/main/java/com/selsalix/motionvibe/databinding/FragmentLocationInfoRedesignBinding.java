/*
 * Binds the views of the location-info layout to typed fields, so callers can reach them without
 * repeated lookups. Callers either inflate the layout through an inflate overload, which then
 * hands the new root to bind, or pass a root they already have straight to bind. bind looks up
 * every view by id in a fixed order and stops at the first one it cannot find, throwing with that
 * id's resource name. A returned binding therefore holds a non-null reference in every field. The
 * root must be a NestedScrollView, and it is exposed both through getRoot and as a public field.
 */
package com.selsalix.motionvibe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.selsalix.motionvibe.R;

/**
 * Holds one final reference per view, and only bind can build an instance because the constructor
 * is private. The references are never reassigned, so views added or replaced in the tree
 * afterwards are not reflected here.
 */
public final class FragmentLocationInfoRedesignBinding implements ViewBinding {
  /**
   * Returned by getRoot, and the same object as fragmentLocationInfoRedesign, since bind fills
   * both from the one rootView argument.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageView findMoreLocationsHeaderLogo;

  /**
   * Filled by casting rootView, not by findViewById, so it needs no null check and always equals
   * the root.
   */
  @NonNull
  public final NestedScrollView fragmentLocationInfoRedesign;

  @NonNull
  public final RadioButton fridayRedesign;

  @NonNull
  public final TextView homeClubLabel;

  @NonNull
  public final ImageView homeClubStarNonFav;

  @NonNull
  public final ImageView isHomeClubImage;

  @NonNull
  public final TextView isHomeClubText;

  @NonNull
  public final TextView locationInfoAddress1;

  @NonNull
  public final Button locationInfoCallButtonRedesign;

  @NonNull
  public final TextView locationInfoCityStateZip;

  @NonNull
  public final ImageView locationInfoClose;

  @NonNull
  public final TextView locationInfoClubHoursTitle;

  @NonNull
  public final TextView locationInfoClubTitle;

  /**
   * bind checks only that each weekday button id exists somewhere under the root, not that those
   * buttons are children of this group.
   */
  @NonNull
  public final RadioGroup locationInfoDaysGroupRedesign;

  @NonNull
  public final Button locationInfoDirectionsButtonRedesign;

  @NonNull
  public final ConstraintLayout locationInfoHoursContainer;

  @NonNull
  public final RecyclerView locationInfoHoursRecyclerRedesign;

  @NonNull
  public final ShapeableImageView locationInfoImage;

  @NonNull
  public final TextView locationInfoOpenNow;

  @NonNull
  public final ProgressBar locationInfoPb;

  @NonNull
  public final View locationInfoTopDividerRedesign;

  @NonNull
  public final LinearLayout mainProgressBar;

  @NonNull
  public final ConstraintLayout makeHomeClubBtn;

  @NonNull
  public final RadioButton mondayRedesign;

  @NonNull
  public final RadioButton saturdayRedesign;

  @NonNull
  public final RadioButton sundayRedesign;

  @NonNull
  public final RadioButton thursdayRedesign;

  @NonNull
  public final TextView toolbarFragmentTitle;

  @NonNull
  public final Toolbar toolbarFragmentToolbar;

  @NonNull
  public final RadioButton tuesdayRedesign;

  @NonNull
  public final RadioButton wednesdayRedesign;

  /**
   * Only stores references; all lookups and null checks happen in bind before this runs, which is
   * what lets every parameter be treated as non-null.
   */
  private FragmentLocationInfoRedesignBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageButton closeButton, @NonNull ImageView findMoreLocationsHeaderLogo,
      @NonNull NestedScrollView fragmentLocationInfoRedesign,
      @NonNull RadioButton fridayRedesign, @NonNull TextView homeClubLabel,
      @NonNull ImageView homeClubStarNonFav, @NonNull ImageView isHomeClubImage,
      @NonNull TextView isHomeClubText, @NonNull TextView locationInfoAddress1,
      @NonNull Button locationInfoCallButtonRedesign, @NonNull TextView locationInfoCityStateZip,
      @NonNull ImageView locationInfoClose, @NonNull TextView locationInfoClubHoursTitle,
      @NonNull TextView locationInfoClubTitle, @NonNull RadioGroup locationInfoDaysGroupRedesign,
      @NonNull Button locationInfoDirectionsButtonRedesign,
      @NonNull ConstraintLayout locationInfoHoursContainer,
      @NonNull RecyclerView locationInfoHoursRecyclerRedesign,
      @NonNull ShapeableImageView locationInfoImage, @NonNull TextView locationInfoOpenNow,
      @NonNull ProgressBar locationInfoPb, @NonNull View locationInfoTopDividerRedesign,
      @NonNull LinearLayout mainProgressBar, @NonNull ConstraintLayout makeHomeClubBtn,
      @NonNull RadioButton mondayRedesign, @NonNull RadioButton saturdayRedesign,
      @NonNull RadioButton sundayRedesign, @NonNull RadioButton thursdayRedesign,
      @NonNull TextView toolbarFragmentTitle, @NonNull Toolbar toolbarFragmentToolbar,
      @NonNull RadioButton tuesdayRedesign, @NonNull RadioButton wednesdayRedesign) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.findMoreLocationsHeaderLogo = findMoreLocationsHeaderLogo;
    this.fragmentLocationInfoRedesign = fragmentLocationInfoRedesign;
    this.fridayRedesign = fridayRedesign;
    this.homeClubLabel = homeClubLabel;
    this.homeClubStarNonFav = homeClubStarNonFav;
    this.isHomeClubImage = isHomeClubImage;
    this.isHomeClubText = isHomeClubText;
    this.locationInfoAddress1 = locationInfoAddress1;
    this.locationInfoCallButtonRedesign = locationInfoCallButtonRedesign;
    this.locationInfoCityStateZip = locationInfoCityStateZip;
    this.locationInfoClose = locationInfoClose;
    this.locationInfoClubHoursTitle = locationInfoClubHoursTitle;
    this.locationInfoClubTitle = locationInfoClubTitle;
    this.locationInfoDaysGroupRedesign = locationInfoDaysGroupRedesign;
    this.locationInfoDirectionsButtonRedesign = locationInfoDirectionsButtonRedesign;
    this.locationInfoHoursContainer = locationInfoHoursContainer;
    this.locationInfoHoursRecyclerRedesign = locationInfoHoursRecyclerRedesign;
    this.locationInfoImage = locationInfoImage;
    this.locationInfoOpenNow = locationInfoOpenNow;
    this.locationInfoPb = locationInfoPb;
    this.locationInfoTopDividerRedesign = locationInfoTopDividerRedesign;
    this.mainProgressBar = mainProgressBar;
    this.makeHomeClubBtn = makeHomeClubBtn;
    this.mondayRedesign = mondayRedesign;
    this.saturdayRedesign = saturdayRedesign;
    this.sundayRedesign = sundayRedesign;
    this.thursdayRedesign = thursdayRedesign;
    this.toolbarFragmentTitle = toolbarFragmentTitle;
    this.toolbarFragmentToolbar = toolbarFragmentToolbar;
    this.tuesdayRedesign = tuesdayRedesign;
    this.wednesdayRedesign = wednesdayRedesign;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached; the caller must add getRoot to a view tree itself.
   */
  @NonNull
  public static FragmentLocationInfoRedesignBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false to the inflater lets the parent supply layout params while still returning the
   * layout's own root rather than the parent. That matters because bind casts what it receives to
   * NestedScrollView.
   */
  @NonNull
  public static FragmentLocationInfoRedesignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_location_info_redesign, parent, false);
    // Attaching is done here by hand after inflation; passing true with a null parent throws
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root, whether inflated here or elsewhere. The root must be a NestedScrollView or
   * the cast fails with ClassCastException, and every listed id must resolve somewhere under it.
   */
  @NonNull
  public static FragmentLocationInfoRedesignBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id whose lookup
    // returned null, which the error message then names.
    int id;
    // Each break leaves this block, skips the constructor call and lands on the throw below, so no
    // lookup after the failing one runs. For example, if homeClubLabel is absent, closeButton
    // through fridayRedesign have already been found, id holds homeClubLabel's id, and nothing
    // after it is looked up.
    missingId: {
      // findViewById searches the whole subtree, so these views may sit at any depth. If an id
      // appears more than once, the first match the search reaches is used.
      id = com.motionvibe.concourse.R.id.closeButton;
      ImageButton closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.findMoreLocationsHeaderLogo;
      ImageView findMoreLocationsHeaderLogo = rootView.findViewById(id);
      if (findMoreLocationsHeaderLogo == null) {
        break missingId;
      }

      // No lookup or null check is needed here, because the field is the rootView parameter
      // itself, cast to its expected type.
      NestedScrollView fragmentLocationInfoRedesign = (NestedScrollView) rootView;

      id = com.motionvibe.concourse.R.id.fridayRedesign;
      RadioButton fridayRedesign = rootView.findViewById(id);
      if (fridayRedesign == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.homeClubLabel;
      TextView homeClubLabel = rootView.findViewById(id);
      if (homeClubLabel == null) {
        break missingId;
      }

      // This id is read from the imported R class, while most others come from
      // com.motionvibe.concourse.R. Both are plain ints, so the lookup and the error naming below
      // work the same for either.
      id = R.id.homeClubStarNonFav;
      ImageView homeClubStarNonFav = rootView.findViewById(id);
      if (homeClubStarNonFav == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.isHomeClubImage;
      ImageView isHomeClubImage = rootView.findViewById(id);
      if (isHomeClubImage == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.isHomeClubText;
      TextView isHomeClubText = rootView.findViewById(id);
      if (isHomeClubText == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.locationInfoAddress1;
      TextView locationInfoAddress1 = rootView.findViewById(id);
      if (locationInfoAddress1 == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.locationInfoCallButtonRedesign;
      Button locationInfoCallButtonRedesign = rootView.findViewById(id);
      if (locationInfoCallButtonRedesign == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.locationInfoCityStateZip;
      TextView locationInfoCityStateZip = rootView.findViewById(id);
      if (locationInfoCityStateZip == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.locationInfoClose;
      ImageView locationInfoClose = rootView.findViewById(id);
      if (locationInfoClose == null) {
        break missingId;
      }

      id = R.id.locationInfoClubHoursTitle;
      TextView locationInfoClubHoursTitle = rootView.findViewById(id);
      if (locationInfoClubHoursTitle == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.locationInfoClubTitle;
      TextView locationInfoClubTitle = rootView.findViewById(id);
      if (locationInfoClubTitle == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.locationInfoDaysGroupRedesign;
      RadioGroup locationInfoDaysGroupRedesign = rootView.findViewById(id);
      if (locationInfoDaysGroupRedesign == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.locationInfoDirectionsButtonRedesign;
      Button locationInfoDirectionsButtonRedesign = rootView.findViewById(id);
      if (locationInfoDirectionsButtonRedesign == null) {
        break missingId;
      }

      id = R.id.locationInfoHoursContainer;
      ConstraintLayout locationInfoHoursContainer = rootView.findViewById(id);
      if (locationInfoHoursContainer == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.locationInfoHoursRecyclerRedesign;
      RecyclerView locationInfoHoursRecyclerRedesign = rootView.findViewById(id);
      if (locationInfoHoursRecyclerRedesign == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.locationInfoImage;
      ShapeableImageView locationInfoImage = rootView.findViewById(id);
      if (locationInfoImage == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.locationInfoOpenNow;
      TextView locationInfoOpenNow = rootView.findViewById(id);
      if (locationInfoOpenNow == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.locationInfoPb;
      ProgressBar locationInfoPb = rootView.findViewById(id);
      if (locationInfoPb == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.locationInfoTopDividerRedesign;
      View locationInfoTopDividerRedesign = rootView.findViewById(id);
      if (locationInfoTopDividerRedesign == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.mainProgressBar;
      LinearLayout mainProgressBar = rootView.findViewById(id);
      if (mainProgressBar == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.makeHomeClubBtn;
      ConstraintLayout makeHomeClubBtn = rootView.findViewById(id);
      if (makeHomeClubBtn == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.mondayRedesign;
      RadioButton mondayRedesign = rootView.findViewById(id);
      if (mondayRedesign == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.saturdayRedesign;
      RadioButton saturdayRedesign = rootView.findViewById(id);
      if (saturdayRedesign == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.sundayRedesign;
      RadioButton sundayRedesign = rootView.findViewById(id);
      if (sundayRedesign == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.thursdayRedesign;
      RadioButton thursdayRedesign = rootView.findViewById(id);
      if (thursdayRedesign == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.toolbarFragmentTitle;
      TextView toolbarFragmentTitle = rootView.findViewById(id);
      if (toolbarFragmentTitle == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.toolbarFragmentToolbar;
      Toolbar toolbarFragmentToolbar = rootView.findViewById(id);
      if (toolbarFragmentToolbar == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.tuesdayRedesign;
      RadioButton tuesdayRedesign = rootView.findViewById(id);
      if (tuesdayRedesign == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.wednesdayRedesign;
      RadioButton wednesdayRedesign = rootView.findViewById(id);
      if (wednesdayRedesign == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The second cast of rootView yields the same
      // object already stored as fragmentLocationInfoRedesign.
      return new FragmentLocationInfoRedesignBinding((NestedScrollView) rootView, closeButton,
          findMoreLocationsHeaderLogo, fragmentLocationInfoRedesign, fridayRedesign, homeClubLabel,
          homeClubStarNonFav, isHomeClubImage, isHomeClubText, locationInfoAddress1,
          locationInfoCallButtonRedesign, locationInfoCityStateZip, locationInfoClose,
          locationInfoClubHoursTitle, locationInfoClubTitle, locationInfoDaysGroupRedesign,
          locationInfoDirectionsButtonRedesign, locationInfoHoursContainer,
          locationInfoHoursRecyclerRedesign, locationInfoImage, locationInfoOpenNow,
          locationInfoPb, locationInfoTopDividerRedesign, mainProgressBar, makeHomeClubBtn,
          mondayRedesign, saturdayRedesign, sundayRedesign, thursdayRedesign, toolbarFragmentTitle,
          toolbarFragmentToolbar, tuesdayRedesign, wednesdayRedesign);
    }
    // Turns the failing int id back into its resource name, in the package:type/entry form, for
    // the message. This call itself throws Resources.NotFoundException if the root's Resources
    // cannot resolve the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of inflate or bind never receive a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
