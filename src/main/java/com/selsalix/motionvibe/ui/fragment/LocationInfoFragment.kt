/*
 * Club detail screen for the organization ID in its arguments. It requests the organization and
 * its hours side by side, each with its own progress bar; the first fills address, image, call and
 * directions, the second an open-today line and a per-day hours list picked by seven weekday
 * buttons. The home-club marker comes from the stored user, and making this the home club updates
 * the server and observedPreferences.
 */
package com.selsalix.motionvibe.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.ClubHours
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.databinding.FragmentLocationInfoRedesignBinding
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.adapter.ClubHoursDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.loadUrl
import io.reactivex.rxkotlin.addTo
import java.util.Calendar

/**
 * Club information: address, today's and each weekday's hours, call, directions and making the
 * club the member's home club.
 */
class LocationInfoFragment : BaseFragment() {

    companion object {
        private const val KEY_ORGANIZATION_ID = "organizationId"
        /**
         * Sunday first, matching the day buttons and todayIndex; names are compared
         * case-insensitively with ClubHours.day.
         */
        private val DAY_NAMES = listOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")

        fun getInstance(organizationId: Int) = LocationInfoFragment().apply {
            arguments = Bundle().also { it.putInt(KEY_ORGANIZATION_ID, organizationId) }
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_location_info_redesign

    override val navigationSettings: NavigationSettings? = null

    /**
     * Without arguments the first read throws; a bundle lacking the key reads 0.
     */
    private val organizationId: Int by lazy { requireArguments().getInt(KEY_ORGANIZATION_ID) }
    /**
     * Empty until the hours request succeeds, so showHours before then clears the list.
     */
    private var clubHours: List<ClubHours> = emptyList()
    private val hoursAdapter = DelegateAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentLocationInfoRedesignBinding.bind(view)
        binding.closeButton.setOnClickListener { parentFragmentManager.popBackStack() }
        binding.locationInfoClose.setOnClickListener { parentFragmentManager.popBackStack() }
        binding.locationInfoHoursRecyclerRedesign.layoutManager = LinearLayoutManager(requireContext())
        binding.locationInfoHoursRecyclerRedesign.adapter = hoursAdapter

        // Index i is the button of DAY_NAMES[i]; today is checked at start.
        val dayButtons = with(binding) {
            listOf(sundayRedesign, mondayRedesign, tuesdayRedesign, wednesdayRedesign, thursdayRedesign, fridayRedesign, saturdayRedesign)
        }
        // The listener is attached only after this check, so the initial selection does not call
        // showHours; the hours request fills the list later.
        binding.locationInfoDaysGroupRedesign.check(dayButtons[todayIndex()].id)
        binding.locationInfoDaysGroupRedesign.setOnCheckedChangeListener { _, checkedId ->
            showHours(dayButtons.indexOfFirst { it.id == checkedId })
        }

        // Decided from the stored user's favorite ID, not the server; with no stored user the
        // make-home-club button shows.
        showHomeClub(binding, User.get(requireContext())?.favoriteOrganizationID == organizationId)
        binding.makeHomeClubBtn.setOnClickListener { makeHomeClub(binding) }

        binding.mainProgressBar.visibility = View.VISIBLE
        appService.getOrganization(organizationId).subscribe({
            binding.mainProgressBar.visibility = View.GONE
            showOrganization(binding, it)
        }, {
            binding.mainProgressBar.visibility = View.GONE
            FirebaseCrashlytics.getInstance().recordException(it)
        }).addTo(disposable)

        binding.locationInfoPb.visibility = View.VISIBLE
        appService.getClubHours(organizationId).subscribe({ hours ->
            binding.locationInfoPb.visibility = View.GONE
            clubHours = hours
            showOpenToday(binding)
            // Uses whichever day is checked now, which may no longer be today if another day was
            // tapped while loading.
            showHours(dayButtons.indexOfFirst { it.isChecked })
        }, {
            binding.locationInfoPb.visibility = View.GONE
            FirebaseCrashlytics.getInstance().recordException(it)
        }).addTo(disposable)
    }

    /**
     * DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so this gives 0 to 6; for a Wednesday, 4 -
     * 1 = 3, which is "Wednesday" in DAY_NAMES.
     */
    private fun todayIndex() = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY

    /**
     * A day may have several entries and all are returned; getOrNull turns an out-of-range index
     * such as -1 into a null name instead of throwing.
     */
    private fun hoursOf(dayIndex: Int) = clubHours.filter { it.day.equals(DAY_NAMES.getOrNull(dayIndex), ignoreCase = true) }

    private fun showOrganization(binding: FragmentLocationInfoRedesignBinding, organization: Organization) {
        binding.locationInfoClubTitle.text = organization.organizationName
        binding.locationInfoAddress1.text = organization.address1
        // Blank parts are dropped before joining: city C, state S and zip Z give "C, S Z", and
        // with no city just "S Z".
        binding.locationInfoCityStateZip.text = listOf(organization.city, listOfNotNull(organization.state, organization.zip).joinToString(" "))
            .filterNot { it.isNullOrBlank() }
            .joinToString(", ")
        organization.imageURL?.let { binding.locationInfoImage.loadUrl(it) }
        binding.locationInfoCallButtonRedesign.visibility = if (organization.phone.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.locationInfoCallButtonRedesign.setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in; the button is hidden
            // when no phone is set.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${organization.phone}")))
        }
        binding.locationInfoDirectionsButtonRedesign.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:${organization.latitude},${organization.longitude}")))
        }
    }

    private fun showOpenToday(binding: FragmentLocationInfoRedesignBinding) {
        // Hours starting with ":00" mean closed, as in the home club's hours.
        val today = hoursOf(todayIndex()).firstOrNull { day -> day.hours.let { !it.isNullOrBlank() && !it.startsWith(":00") } }
        // The line is hidden only when no hours at all were loaded; hours for other days with none
        // today read as closed today.
        binding.locationInfoOpenNow.visibility = if (clubHours.isEmpty()) View.GONE else View.VISIBLE
        binding.locationInfoOpenNow.text =
            if (today == null) getString(R.string.location_info_closed_today) else getString(R.string.location_info_open_today, today.hours)
    }

    private fun showHours(dayIndex: Int) {
        // Each entry of the day becomes its own row.
        hoursAdapter.updateItems(hoursOf(dayIndex).map { ClubHoursDisplayableItem(hours = it) })
    }

    private fun showHomeClub(binding: FragmentLocationInfoRedesignBinding, isHomeClub: Boolean) {
        binding.makeHomeClubBtn.visibility = if (isHomeClub) View.GONE else View.VISIBLE
        binding.isHomeClubImage.visibility = if (isHomeClub) View.VISIBLE else View.GONE
        binding.isHomeClubText.visibility = if (isHomeClub) View.VISIBLE else View.GONE
    }

    private fun makeHomeClub(binding: FragmentLocationInfoRedesignBinding) {
        val user = User.get(requireContext()) ?: return
        // A missing session ID is sent as an empty string; on success the new club goes to
        // observedPreferences.homeClub and the marker switches without re-reading the user.
        user.updateFavoriteClub(appService, organizationId, requireContext(), user.sessionId ?: "")
            .attachProgressInterface(activity as ProgressInterface)
            .subscribe({
                observedPreferences.homeClub = it
                showHomeClub(binding, true)
            }, {
                FirebaseCrashlytics.getInstance().recordException(it)
            }).addTo(disposable)
    }
}
