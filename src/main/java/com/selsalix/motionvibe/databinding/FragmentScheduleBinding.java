/*
 * Binds the schedule layout, rooted at a NestedScrollView, to typed fields. These cover a calendar
 * card with a month-year label and a single-row calendar, a dropdown spinner with its arrow and
 * container, and a list. inflate and bind follow one path: inflate the layout, then look up the
 * ids in a fixed order. The lookups stop at the first missing view and throw with its resource
 * name, so a returned binding has all seven view fields non-null.
 */
package com.selsalix.motionvibe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.selsalix.motionvibe.R;
import com.michalsvec.singlerowcalendar.calendar.SingleRowCalendar;

public final class FragmentScheduleBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final CardView calendarContainer;

  @NonNull
  public final TextView calendarMonthYear;

  @NonNull
  public final ImageView dropdownArrow;

  @NonNull
  public final LinearLayout dropdownLayout;

  /**
   * The type comes from the imported singlerowcalendar package; bind only requires a view of this
   * type under the id and does no setup on it.
   */
  @NonNull
  public final SingleRowCalendar horizontalCalendar;

  @NonNull
  public final Spinner scheduleDropdown;

  @NonNull
  public final RecyclerView scheduleRV;

  /**
   * Only stores the references found by bind; the constructor is private, so bind is the only way
   * to obtain an instance.
   */
  private FragmentScheduleBinding(@NonNull NestedScrollView rootView,
      @NonNull CardView calendarContainer, @NonNull TextView calendarMonthYear,
      @NonNull ImageView dropdownArrow, @NonNull LinearLayout dropdownLayout,
      @NonNull SingleRowCalendar horizontalCalendar, @NonNull Spinner scheduleDropdown,
      @NonNull RecyclerView scheduleRV) {
    this.rootView = rootView;
    this.calendarContainer = calendarContainer;
    this.calendarMonthYear = calendarMonthYear;
    this.dropdownArrow = dropdownArrow;
    this.dropdownLayout = dropdownLayout;
    this.horizontalCalendar = horizontalCalendar;
    this.scheduleDropdown = scheduleDropdown;
    this.scheduleRV = scheduleRV;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps the returned view the layout's own root, which bind needs to cast
    // to NestedScrollView. The parent, if given, only supplies layout params until it is added
    // below.
    View root = inflater.inflate(R.layout.fragment_schedule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root from any source, which must be a NestedScrollView containing all seven ids at
   * any depth.
   */
  @NonNull
  public static FragmentScheduleBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this block with id set to the id that failed, skipping the
    // return. For example, if dropdownArrow is missing, calendarContainer and calendarMonthYear
    // are found, and the error names dropdownArrow's id.
    missingId: {
      id = R.id.calendarContainer;
      CardView calendarContainer = rootView.findViewById(id);
      if (calendarContainer == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.calendarMonthYear;
      TextView calendarMonthYear = rootView.findViewById(id);
      if (calendarMonthYear == null) {
        break missingId;
      }

      id = R.id.dropdownArrow;
      ImageView dropdownArrow = rootView.findViewById(id);
      if (dropdownArrow == null) {
        break missingId;
      }

      id = R.id.dropdownLayout;
      LinearLayout dropdownLayout = rootView.findViewById(id);
      if (dropdownLayout == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.horizontalCalendar;
      SingleRowCalendar horizontalCalendar = rootView.findViewById(id);
      if (horizontalCalendar == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.scheduleDropdown;
      Spinner scheduleDropdown = rootView.findViewById(id);
      if (scheduleDropdown == null) {
        break missingId;
      }

      id = com.motionvibe.concourse.R.id.scheduleRV;
      RecyclerView scheduleRV = rootView.findViewById(id);
      if (scheduleRV == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; a root of another type throws ClassCastException
      // here rather than the missing-view error.
      return new FragmentScheduleBinding((NestedScrollView) rootView, calendarContainer,
          calendarMonthYear, dropdownArrow, dropdownLayout, horizontalCalendar, scheduleDropdown,
          scheduleRV);
    }
    // getResourceName resolves ids from either R class used above, and throws
    // Resources.NotFoundException for an id the root's Resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
