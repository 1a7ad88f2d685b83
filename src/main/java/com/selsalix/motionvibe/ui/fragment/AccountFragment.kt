/*
 * Builds the account screen: it reads the stored user, fills in the header, toolbar and a list of
 * account links, and styles or hides parts of the layout according to the build flavor. Setup runs
 * in onViewCreated, which assigns mUser before onStart subscribes to preference changes, and that
 * handler also reads mUser. A profile photo flows through a permission request, a system chooser,
 * onActivityResult and prepareImage, and ends up as a Base64 JPEG sent by updateUserImage.
 * Subscriptions made here are all added to the inherited disposable, and several paths cast the
 * host activity to MainActivity or ProgressInterface.
 */
package com.selsalix.motionvibe.ui.fragment

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.Flavor.americanfamilyfitness
import com.selsalix.motionvibe.Flavor.crossroadfitness
import com.selsalix.motionvibe.Flavor.fitnessformula
import com.selsalix.motionvibe.Flavor.onelifegoogle
import com.selsalix.motionvibe.Flavor.ymcaaustin
import com.selsalix.motionvibe.Flavor.ymcaboston
import com.selsalix.motionvibe.Flavor.ymcafoothills
import com.selsalix.motionvibe.Flavor.ymcainlandnw
import com.selsalix.motionvibe.Flavor.ymcalosalamos
import com.selsalix.motionvibe.Flavor.ymcaoldcolony
import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.LoginActivity
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.FFCBucksData
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.api.model.logOut
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.adapter.AccountLinkDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.ObservedPreferences
import com.selsalix.motionvibe.utils.UserPreferences
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.loadCircularDrawable
import com.selsalix.motionvibe.utils.loadCircularImage
import com.selsalix.motionvibe.utils.logError
import com.selsalix.motionvibe.utils.onLinkClicked
import com.selsalix.motionvibe.utils.showDialogFragment
import com.tbruyelle.rxpermissions2.RxPermissions
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream

/**
 * Hilt entry point for the account tab. Views are looked up with requireView(), so each helper
 * that touches them must run while the view exists.
 */
@AndroidEntryPoint(BaseFragment::class)
class AccountFragment : Hilt_AccountFragment() {

    companion object {
        /**
         * Request code passed to startActivityForResult; onActivityResult ignores any result that
         * does not carry it.
         */
        private const val IMAGE_PICK_CODE = 1000
    }

    /**
     * Assigned only when User.get returns a user. Reading it before that throws, so the bucks
     * setup, the preference observer and the upload path all depend on that assignment.
     */
    lateinit var mUser: User
    /**
     * The condition is evaluated once, when the fragment is constructed. One flavor gets black in
     * both colour slots and every other flavor gets mainBottomNavColor; the two leading slots are
     * null in both cases.
     */
    override val navigationSettings = if (Flavor.flavor == onelifegoogle) {
        NavigationSettings(
            null,
            null,
            R.color.black,
            R.color.black
        )
    } else {
        NavigationSettings(
            null,
            null,
            R.color.mainBottomNavColor,
            R.color.mainBottomNavColor
        )
    }
    override val layoutId = R.layout.fragment_account
    /**
     * A single adapter instance is kept, so setupLinks can replace its items while the
     * RecyclerView keeps the same adapter.
     */
    private val adapter = DelegateAdapter()

    /**
     * Created on first use because requireContext() fails until the fragment is attached; only
     * logout reads it.
     */
    private val userPrefs by lazy {
        UserPreferences(requireContext())
    }

    /**
     * onStart follows onViewCreated, so the observer below finds the views and mUser already set
     * up. It subscribes again on every start.
     */
    override fun onStart() {
        super.onStart()

        observePreferences()
    }

    /**
     * All setup happens inside the let block. If no user is stored, the screen keeps its layout
     * defaults and mUser stays unset.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireContext()
        User.get(context)?.let { user ->
            mUser = user
            setupToolbar(user)
            setupLinks(user)

            // A null profile file name becomes an empty string before it reaches
            // loadCircularDrawable.
            requireView().findViewById<ImageView>(R.id.account_userImage)
                .loadCircularDrawable(user.profileFileName ?: "")
            // Only one flavor shows the add-photo button. Its click listener is attached for all
            // flavors, but a hidden view never receives clicks.
            requireView().findViewById<View>(R.id.account_addImage).isVisible =
                Flavor.flavor == onelifegoogle
            requireView().findViewById<ImageView>(R.id.account_addImage).setOnClickListener {
                checkPermissionsAndUpdate()
            }

            // Swaps the whole-screen background for a drawable and clears the info container's own
            // background so the drawable shows through it.
            if (Flavor.flavor == ymcaaustin || Flavor.flavor == ymcainlandnw) {
                requireView().findViewById<ConstraintLayout>(R.id.account_layout)
                    .background =
                    ContextCompat.getDrawable(context, R.drawable.bg_account_ymcaaustin)
                requireView().findViewById<ConstraintLayout>(R.id.account_mainInfoContainer)
                    .background = null
            }

            requireView().findViewById<TextView>(R.id.account_userFullName).text = user.fullName
            requireView().findViewById<TextView>(R.id.account_username).text = user.userName
            // The initial home club name comes from the cached preferences; observePreferences
            // replaces it whenever a HomeClub change is emitted.
            requireView().findViewById<TextView>(R.id.account_homeClub).text =
                observedPreferences.homeClub?.organizationName ?: ""
            requireView().findViewById<TextView>(R.id.account_homeClub).setOnClickListener {
                checkMoreClubsAndNavigate()
            }
            requireView().findViewById<TextView>(R.id.account_memberBarcode).text =
                user.memberId ?: ""
            // The cast requires the host to be MainActivity, and tapping the member id starts that
            // activity's check-in flow.
            requireView().findViewById<TextView>(R.id.account_memberBarcode).setOnClickListener {
                (requireActivity() as MainActivity).onCheckinClicked()
            }

            // Most flavor branches hide the favorites and following counters and their labels.
            // Only the else branch fills them from the user's totals.
            when (Flavor.flavor) {
                // This branch also paints the root view and the layout black and recolours the
                // username.
                onelifegoogle -> {
                    requireView().findViewById<View>(R.id.account_favorites).isGone =
                        true
                    requireView().findViewById<View>(R.id.account_favoritesText).isGone =
                        true
                    requireView().findViewById<View>(R.id.account_following).isGone =
                        true
                    requireView().findViewById<View>(R.id.account_followingText).isGone =
                        true
                    requireView().findViewById<ConstraintLayout>(R.id.account_layout).background =
                        ContextCompat.getDrawable(
                            view.context,
                            R.color.black
                        )
                    view.background =
                        ContextCompat.getDrawable(view.context, R.color.black)
                    requireView().findViewById<TextView>(R.id.account_username)
                        .setTextColor(
                            ContextCompat.getColor(view.context, R.color.onelifeUsernameColor)
                        )
                }
                ymcaaustin, ymcainlandnw -> {
                    requireView().findViewById<View>(R.id.account_favorites).isGone =
                        true
                    requireView().findViewById<View>(R.id.account_favoritesText).isGone =
                        true
                    requireView().findViewById<View>(R.id.account_following).isGone =
                        true
                    requireView().findViewById<View>(R.id.account_followingText).isGone =
                        true
                }
                // Uses one colour for the layout, the root view and the info container so no
                // lighter panel stands out behind the header.
                crossroadfitness -> {
                    requireView().findViewById<ConstraintLayout>(R.id.account_layout)
                        .background = ContextCompat.getDrawable(
                        view.context,
                        R.color.accountFragmentBackground
                    )

                    view.background = ContextCompat.getDrawable(
                        view.context,
                        R.color.accountFragmentBackground
                    )

                    requireView().findViewById<ConstraintLayout>(
                        R.id.account_mainInfoContainer
                    ).background = ContextCompat.getDrawable(
                        view.context,
                        R.color.accountFragmentBackground
                    )

                    requireView().findViewById<View>(R.id.account_favorites).isGone = true
                    requireView().findViewById<View>(R.id.account_favoritesText).isGone = true
                    requireView().findViewById<View>(R.id.account_following).isGone = true
                    requireView().findViewById<View>(R.id.account_followingText).isGone = true
                }
                fitnessformula -> {
                    requireView().findViewById<View>(R.id.account_favorites).isGone = true
                    requireView().findViewById<View>(R.id.account_favoritesText).isGone = true
                    requireView().findViewById<View>(R.id.account_following).isGone = true
                    requireView().findViewById<View>(R.id.account_followingText).isGone = true
                    // Draws the bucks panel from the cached values at creation time; later
                    // FFCBucks emissions redraw it through observePreferences.
                    setupFFCBucks(
                        mUser,
                        observedPreferences.ffcBucksData?.ffcBucks,
                        observedPreferences.ffcBucksData?.ffcBucksExpireDate
                    )
                }
                americanfamilyfitness -> {
                    requireView().findViewById<View>(R.id.account_favorites).isGone = true
                    requireView().findViewById<View>(R.id.account_favoritesText).isGone = true
                    requireView().findViewById<View>(R.id.account_following).isGone = true
                    requireView().findViewById<View>(R.id.account_followingText).isGone = true
                }
                else -> {
                    // The totals are converted with toString, so a count of 12 is shown as "12".
                    requireView().findViewById<TextView>(R.id.account_favorites).text =
                        user.totalFavorites.toString()
                    requireView().findViewById<TextView>(R.id.account_following).text =
                        user.totalFollowing.toString()
                }
            }
            // The layout manager is attached before the adapter so the list can be laid out with
            // the links already posted by setupLinks.
            requireView().findViewById<RecyclerView>(R.id.account_recyclerView).layoutManager =
                LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.account_recyclerView).adapter = adapter
        }
    }

    /**
     * Routes each emitted change type to the view it affects. Errors are recorded and logged, and
     * the subscription is disposed through the shared disposable.
     */
    private fun observePreferences() {
        observedPreferences.observable
            .subscribe(
                {
                    // Only HomeClub and FFCBucks are handled, and any other emitted type does
                    // nothing here. The home club text has no fallback in this path, so a null
                    // organization name blanks the field.
                    when (it) {
                        is ObservedPreferences.ObservedDataType.HomeClub -> {
                            requireView().findViewById<TextView>(R.id.account_homeClub).text =
                                observedPreferences.homeClub?.organizationName
                        }
                        is ObservedPreferences.ObservedDataType.FFCBucks -> {
                            // Bucks updates are applied only in the flavor that shows the bucks
                            // panel.
                            if (Flavor.flavor == fitnessformula) {
                                setupFFCBucks(
                                    mUser,
                                    observedPreferences.ffcBucksData?.ffcBucks,
                                    observedPreferences.ffcBucksData?.ffcBucksExpireDate
                                )
                            }
                        }
                    }
                },
                {
                    // Reports the failure to Crashlytics and the local log. No retry is made, so
                    // later preference changes are no longer observed by this subscription.
                    FirebaseCrashlytics.getInstance().recordException(it)
                    it.logError("observePreferences failed")
                }
            )
            .addTo(disposable)
    }

    /**
     * Builds a list of link items for the current flavor and replaces the adapter's items in one
     * call. Every item uses onLinkClickedAccountFragment as its click handler, and the URLs are
     * built from the user's appUserId and favoriteOrganizationID.
     */
    private fun setupLinks(user: User) {
        val links = arrayListOf<AccountLinkDisplayableItem>()
        when (Flavor.flavor) {
            onelifegoogle -> {
                // Without a session id this flavor gets no links at all, because the "more
                // options" URL needs it and the other two items are also skipped.
                if (user.sessionId != null) {
                    // The true passed here, unlike the false on its siblings, matches the isNative
                    // flag that makes the handler open AccountInfoFragment.
                    links.add(
                        AccountLinkDisplayableItem(
                            getString(R.string.account_links_accountInfo),
                            Links.accountInfo(user.appUserId, user.favoriteOrganizationID),
                            true,
                            ::onLinkClickedAccountFragment
                        )
                    )
                    links.add(
                        AccountLinkDisplayableItem(
                            getString(R.string.account_links_billingAndPurchases),
                            Links.billingAndPurchases(user.appUserId, user.favoriteOrganizationID),
                            false,
                            ::onLinkClickedAccountFragment
                        )
                    )
                    links.add(
                        AccountLinkDisplayableItem(
                            getString(R.string.home_link_moreOptions),
                            Links.moreOptions(user.sessionId),
                            false,
                            ::onLinkClickedAccountFragment
                        )
                    )
                }
            }
            ymcaaustin, ymcainlandnw -> {
                links.add(
                    AccountLinkDisplayableItem(
                        getString(R.string.account_links_membershipInfo),
                        Links.account(user.appUserId, user.favoriteOrganizationID),
                        false,
                        ::onLinkClickedAccountFragment
                    )
                )
                links.add(
                    AccountLinkDisplayableItem(
                        getString(R.string.account_links_familyAccess),
                        Links.family(user.appUserId, user.favoriteOrganizationID),
                        false,
                        ::onLinkClickedAccountFragment
                    )
                )
                links.add(
                    AccountLinkDisplayableItem(
                        getString(R.string.account_links_billingAndPurchases),
                        Links.billingAndPurchases(user.appUserId, user.favoriteOrganizationID),
                        false,
                        ::onLinkClickedAccountFragment
                    )
                )
            }
            // Both entries are built from the same crossRoadLinks call, so they lead to the same
            // address under different titles.
            crossroadfitness -> {
                links.add(
                    AccountLinkDisplayableItem(
                        getString(R.string.account_links_familyAccess),
                        Links.crossRoadLinks(
                            user.appUserId,
                            user.favoriteOrganizationID
                        ),
                        false,
                        ::onLinkClickedAccountFragment
                    )
                )

                links.add(
                    AccountLinkDisplayableItem(
                        getString(R.string.account_links_accountInfo),
                        Links.crossRoadLinks(
                            user.appUserId,
                            user.favoriteOrganizationID
                        ),
                        false,
                        ::onLinkClickedAccountFragment
                    )
                )
            }
            fitnessformula -> {
                // Marked true like the account-info item of the first branch, while the purchases
                // entry below stays false.
                links.add(
                    AccountLinkDisplayableItem(
                        getString(R.string.account_links_accountInfo),
                        Links.accountInfo(
                            user.appUserId,
                            user.favoriteOrganizationID
                        ),
                        true,
                        ::onLinkClickedAccountFragment
                    )
                )
                links.add(
                    AccountLinkDisplayableItem(
                        getString(R.string.account_links_purchasesAndActivities),
                        Links.billingAndPurchases(
                            user.appUserId,
                            user.favoriteOrganizationID
                        ),
                        false,
                        ::onLinkClickedAccountFragment
                    )
                )
            }
            americanfamilyfitness -> {
                links.add(
                    AccountLinkDisplayableItem(
                        getString(R.string.account_links_accountInfo),
                        Links.accountInfo(
                            user.appUserId,
                            user.favoriteOrganizationID
                        ),
                        false,
                        ::onLinkClickedAccountFragment
                    )
                )
            }
            ymcaoldcolony -> {
                links.add(
                    AccountLinkDisplayableItem(
                        getString(R.string.account_links_accountSettings),
                        Links.achievement(user.appUserId, user.favoriteOrganizationID),
                        false,
                        ::onLinkClickedAccountFragment
                    )
                )
                links.add(
                    AccountLinkDisplayableItem(
                        getString(R.string.account_links_familyAccess),
                        Links.account(user.appUserId, user.favoriteOrganizationID),
                        false,
                        ::onLinkClickedAccountFragment
                    )
                )
            }
            ymcalosalamos -> {
                links.add(
                    AccountLinkDisplayableItem(
                        getString(R.string.account_links_membershipInfo),
                        Links.account(user.appUserId, user.favoriteOrganizationID),
                        false,
                        ::onLinkClickedAccountFragment
                    )
                )
                links.add(
                    AccountLinkDisplayableItem(
                        getString(R.string.account_links_familyAccess),
                        Links.family(user.appUserId, user.favoriteOrganizationID),
                        false,
                        ::onLinkClickedAccountFragment
                    )
                )
                links.add(
                    AccountLinkDisplayableItem(
                        getString(R.string.account_links_billingAndPurchases),
                        Links.billingAndPurchases(user.appUserId, user.favoriteOrganizationID),
                        false,
                        ::onLinkClickedAccountFragment
                    )
                )
            }
            else -> {
                // Default set for flavors not named above: the membership, family and settings
                // titles map to the timeline, account and achievement links.
                links.add(
                    AccountLinkDisplayableItem(
                        getString(R.string.account_links_membershipInfo),
                        Links.timeline(user.appUserId, user.favoriteOrganizationID),
                        false,
                        ::onLinkClickedAccountFragment
                    )
                )
                links.add(
                    AccountLinkDisplayableItem(
                        getString(R.string.account_links_familyAccess),
                        Links.account(user.appUserId, user.favoriteOrganizationID),
                        false,
                        ::onLinkClickedAccountFragment
                    )
                )
                links.add(
                    AccountLinkDisplayableItem(
                        getString(R.string.account_links_accountSettings),
                        Links.achievement(user.appUserId, user.favoriteOrganizationID),
                        false,
                        ::onLinkClickedAccountFragment
                    )
                )
            }
        }

        // Passes a read-only copy, so later changes to the local ArrayList cannot reach the
        // adapter.
        adapter.updateItems(links.toList())
    }

    /**
     * Handles taps on any account link. Native entries open AccountInfoFragment as a dialog and
     * ignore the title and link, and the rest go to the shared onLinkClicked helper with a null
     * third argument.
     */
    private fun onLinkClickedAccountFragment(title: String, link: String, isNative: Boolean) {
        if (isNative) {
            showDialogFragment(AccountInfoFragment.instance)
        } else {
            onLinkClicked(title, link, null)
        }
    }

    /**
     * Asks for camera and storage access together, opens the image chooser when access is granted
     * and otherwise may point the user to settings.
     */
    private fun checkPermissionsAndUpdate() {
        // requestEachCombined emits one result for both permissions, so one tap opens the chooser
        // once.
        RxPermissions(requireActivity())
            .requestEachCombined(
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe({ permission ->
                if (permission.granted)
                    // The picker opens only when the combined result reports every requested
                    // permission as granted.
                    addProfileImage()
                // A rationale flag means at least one permission was denied without "don't ask
                // again". The snackbar is indefinite and has no action, so it stays until it is
                // dismissed or replaced.
                if (permission.shouldShowRequestPermissionRationale)
                    Snackbar.make(
                        requireView().findViewById(R.id.account_layout),
                        R.string.account_error_enablePermissions,
                        Snackbar.LENGTH_INDEFINITE
                    )
                        .show()
            }, { FirebaseCrashlytics.getInstance().recordException(it) }).addTo(disposable)
    }

    /**
     * Opens a chooser whose main option is a generic image picker, with camera capture and gallery
     * pick added as extra choices. Every path returns to onActivityResult under IMAGE_PICK_CODE.
     */
    private fun addProfileImage() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        val intentPick = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        val takePic = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val chooser = Intent.createChooser(intent, getString(R.string.account_imagePickDialogue))
        // EXTRA_INITIAL_INTENTS lists these two activities before the targets of the
        // ACTION_GET_CONTENT intent.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(takePic, intentPick))
        startActivityForResult(
            chooser,
            IMAGE_PICK_CODE
        )
    }

    /**
     * Shows the new picture at once and uploads it in the background, with no wait for the server.
     * Cancelled results or other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && requestCode == IMAGE_PICK_CODE) {
            // Gallery and document pickers return a content Uri in data. A camera capture without
            // an output file returns a small Bitmap in the "data" extra, so either one is passed
            // to the image loader.
            requireView().findViewById<ImageView>(R.id.account_userImage)
                .loadCircularImage(data?.data ?: data?.extras?.get("data"))
            data?.let { intent ->
                prepareImage(intent)
                    .subscribeOn(Schedulers.io())
                    .flatMap { mUser.updateUserImage(appService, mUser.appUserId, it, "${mUser.appUserId}.jpg") }
                    .subscribe({}, { FirebaseCrashlytics.getInstance().recordException(it) })
                    .addTo(disposable)
            }
        }
    }

    /**
     * Emits the picked image as one Base64 JPEG string. If the intent has neither a Uri nor a
     * "data" extra, nothing is emitted and the upload in flatMap never starts.
     */
    private fun prepareImage(intent: Intent) = Observable.create<String> { subscriber ->
        (intent.data ?: intent.extras?.get("data"))?.let {
            // submit().get() blocks until Glide finishes decoding, which is why the caller
            // subscribes on the io scheduler. The override caps the size at 100 by 100 pixels,
            // then the image is cropped to a circle and fitted.
            val bitmap = Glide.with(requireContext())
                .asBitmap()
                .load(it)
                .apply(RequestOptions().override(100, 100))
                .transform(MultiTransformation(CircleCrop(), FitCenter()))
                .submit()
                .get()
            val baos = ByteArrayOutputStream()
            // JPEG quality runs from 0 to 100; 70 trades some detail for a smaller payload on a
            // 100-pixel image.
            val quality = 70

            // The safe call is there because bitmap is nullable. If compression does not run, the
            // stream stays empty and an empty string is emitted.
            bitmap?.compress(Bitmap.CompressFormat.JPEG, quality, baos)
            // NO_WRAP keeps the output on one line. Base64 adds about a third, so 3000 JPEG bytes
            // become 4000 characters.
            val image = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
            subscriber.onNext(image)
        }
    }

    /**
     * Applies flavor-specific title text and background, swaps the overflow icon for a settings
     * icon and wires the profile menu. The user is captured so the logout item can act on it.
     */
    private fun setupToolbar(user: User) {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbarFragmentToolbar)

        // Flavors without a case keep the toolbar's layout defaults for title and background.
        when (Flavor.flavor) {
            ymcaaustin -> {
                requireView().findViewById<TextView>(R.id.toolbarFragmentTitle)
                    .text = getString(R.string.home_bottomNav_myAccount)
                toolbar.background =
                    ContextCompat.getDrawable(
                        toolbar.context,
                        R.color.homeHeaderCheckInColorYMCAAustin
                    )
            }
            crossroadfitness -> {
                toolbar.background =
                    ContextCompat.getDrawable(toolbar.context, R.color.accountFragmentBackground)
            }
            ymcafoothills, ymcaboston -> {
                requireView().findViewById<TextView>(R.id.toolbarFragmentTitle)
                    .text = getString(R.string.home_bottomNav_myAccount)
                toolbar.background =
                    ContextCompat.getDrawable(toolbar.context, R.color.homeHeaderCheckInColorYMCAAustin)
            }
            else -> {}
        }

        // If the drawable cannot be loaded, the default overflow icon stays.
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings)?.let {
            toolbar.overflowIcon = it
        }
        toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
        toolbar.inflateMenu(R.menu.menu_profile)
        // Returning true marks a menu tap as handled. About and Logout are the only item ids
        // handled, and any other id falls through to false.
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.profileMenuAbout -> {
                    showAbout()
                    return@setOnMenuItemClickListener true
                }
                R.id.profileMenuLogout -> {
                    logout(user)
                    return@setOnMenuItemClickListener true
                }
            }
            return@setOnMenuItemClickListener false
        }
    }

    /**
     * Reads the stored user again instead of using mUser, then fetches the user's organizations
     * with the host's progress indicator. The cast requires the activity to implement
     * ProgressInterface.
     */
    private fun checkMoreClubsAndNavigate() {
        User.get(requireContext())?.let { user ->
            user.getOrganizationsAsClubs(appService).attachProgressInterface(
                activity as ProgressInterface
            )
                .subscribe(
                    { locations ->
                        if (locations.size > 1) {
                            // The location picker opens only for more than one club. With zero or
                            // one result the tap does nothing.
                            showDialogFragment(MoreLocationsFragment())
                        }
                    },
                    { FirebaseCrashlytics.getInstance().recordException(it) }
                )
                .addTo(disposable)
        }
    }

    /**
     * Signs out and returns to the login screen whether or not the server call succeeds.
     */
    private fun logout(user: User) {
        // Stored credentials are cleared before the network call, so a failed or interrupted
        // logout still leaves none behind.
        userPrefs.loginPassword = null
        userPrefs.loginUsername = null
        // Zero bucks fails the ffcBucks > 0 test in setupFFCBucks, so a redraw after logout would
        // not show the bucks panel.
        observedPreferences.ffcBucksData = FFCBucksData(0, "")
        user.logOut(appService, requireContext())
            .attachProgressInterface(activity as ProgressInterface)
            .subscribe(
                {
                    // Finishes the current activity and then starts LoginActivity, so Back from
                    // the login screen does not return here.
                    requireActivity().finish()
                    startActivity(Intent(activity, LoginActivity::class.java))
                },
                {
                    // The error branch repeats the success path after reporting, so the user is
                    // never left on this screen after choosing Logout.
                    FirebaseCrashlytics.getInstance().recordException(it)
                    requireActivity().finish()
                    startActivity(Intent(activity, LoginActivity::class.java))
                }
            )
            .addTo(disposable)
    }

    /**
     * Requires the host to be MainActivity. The bottom navigation is hidden while the About screen
     * is shown.
     */
    private fun showAbout() {
        val mainActivity = requireActivity() as MainActivity
        mainActivity.navigateToAboutUs()
        mainActivity.showBottomNavigation(false)
    }

    /**
     * Shows the bucks panel only for a positive balance, makes it open a portal link built from
     * the user's details, and shows the amount in bold. An expiry line is added only when an
     * expiry date is given.
     */
    private fun setupFFCBucks(
        user: User,
        ffcBucks: Int?,
        ffcBucksExpireDate: String?
    ) = with (view) {
        // A null, zero or negative balance leaves the panel as it is. Nothing here hides it again
        // once it has been shown.
        if (ffcBucks != null && ffcBucks > 0) {
            requireView().findViewById<ConstraintLayout>(
                R.id.ffcBucksContainer
            ).isVisible = true
            // The names, email and username go through Uri.encode so spaces or ampersands in them
            // cannot break the query string; networkMemberId is inserted as is.
            val ffcBucksAddress = Uri.parse("https://club-portal.example/mv_login/?member_id=${user.networkMemberId}&first_name=${Uri.encode(user.firstName)}&last_name=${Uri.encode(user.lastName)}&email=${Uri.encode(user.email)}&user_name=${Uri.encode(user.userName)}")
            requireView().findViewById<ConstraintLayout>(R.id.ffcBucksContainer).setOnClickListener {
                onLinkClicked("Club Bucks", ffcBucksAddress.toString(), null)
            }

            // For a balance of 25 this gives " 25 CLUB BUCKS", with a leading space to separate it
            // from the localized title.
            val bucks = " $ffcBucks CLUB BUCKS"
            val title = SpannableStringBuilder()
                .append(getString(R.string.account_buckTitle))
            // Only the bucks amount is shown in bold
            val boldStart = title.length
            title.append(bucks)
            // If the title string is 10 characters long, the bold span covers indexes 10 to 24.
            // INCLUSIVE_EXCLUSIVE lets the span grow for text inserted at its start but not at its
            // end.
            title.setSpan(StyleSpan(Typeface.BOLD), boldStart, title.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.bucksTitle).text = title

            if (!ffcBucksExpireDate.isNullOrEmpty()) {
                // Move the title to the top so the expiry date fits below it
                val text = requireView().findViewById<View>(R.id.bucksTitle)
                val params = text.layoutParams as ConstraintLayout.LayoutParams
                // UNSET clears the bottom constraint. If it stayed, the title would stay pinned to
                // both top and bottom of the parent and be centered again, and the expiry line
                // would overlap it.
                params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                // Reassigning layoutParams is what applies the changed constraints and requests a
                // new layout.
                text.layoutParams = params

                // The expiry view is made visible before its text is set, and the date string is
                // formatted into the account_buckExpiryDate resource.
                requireView().findViewById<View>(R.id.bucksExpire).isGone = false
                requireView().findViewById<TextView>(R.id.bucksExpire).text =
                    getString(R.string.account_buckExpiryDate, ffcBucksExpireDate)
            }
        }
    }
}
