/*
 * Lists the names carried by a User passed in as JSON and lets the person pick one before creating
 * a member record. getInstance packs the user and barcode into the arguments, and onCreate reads
 * them back, so the fragment must be built through getInstance. onStart fills the adapter with
 * unchecked items. onNameChecked enables the button, points its click at the chosen name and
 * unchecks the others. insertMember then sends the request and opens SignUp2Fragment with the
 * response.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.gson.Gson
import com.selsalix.motionvibe.App
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.LoginService
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.api.model.WellbridgeName
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.adapter.CheckableNameDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.showDialogFragment
import io.reactivex.rxkotlin.addTo

class SignUp1point5Fragment : BaseFragment() {

    companion object {

        /**
         * Argument keys shared by getInstance and onCreate; the user travels as a Gson JSON
         * string.
         */
        val KEY_USER = "user"
        val KEY_BARCODE = "barcode"

        fun getInstance(user: User, barcode: String): SignUp1point5Fragment {
            val fragment = SignUp1point5Fragment()
            val args = Bundle()
            args.putString(KEY_USER, Gson().toJson(user))
            args.putString(KEY_BARCODE, barcode)
            fragment.arguments = args
            return fragment
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_sign_up_1_point_5
    override val navigationSettings: Nothing? = null
    private lateinit var user: User
    private lateinit var barcode: String
    private val loginService: LoginService by lazy { (requireActivity().application as App).loginService }
    private val adapter = DelegateAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both arguments are force-unwrapped, so creating the fragment without getInstance throws
        // here.
        user = Gson().fromJson(arguments!!.getString(KEY_USER), User::class.java)
        barcode = arguments!!.getString(KEY_BARCODE)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The button stays disabled until a name is checked, so no request can be sent without a
        // selection.
        requireView().findViewById<Button>(R.id.signUpButton).isEnabled = false
        requireView().findViewById<RecyclerView>(R.id.signUpRecycler).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.signUpRecycler).layoutManager = LinearLayoutManager(context)
        (requireView().findViewById<RecyclerView>(R.id.signUpRecycler).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so the items are rebuilt unchecked each time the fragment
        // returns; a null names list leaves the adapter unchanged.
        user.names?.let { names ->
            adapter.updateItems(
                names.map {
                    CheckableNameDisplayableItem(
                        it,
                        false,
                        this::onNameChecked
                    )
                }
            )
        }
    }


    /**
     * Called by an item when it is checked. Each call replaces the click listener, so the button
     * always submits the most recently checked name.
     */
    private fun onNameChecked(name: WellbridgeName) {
        requireView().findViewById<Button>(R.id.signUpButton).isEnabled = true

        requireView().findViewById<Button>(R.id.signUpButton).setOnClickListener {
            insertMember(name)
        }
        // Every adapter item is cast to CheckableNameDisplayableItem, so any other item type would
        // throw here.
        adapter
            .map { it as CheckableNameDisplayableItem }
            .forEachIndexed { index, it ->
                if (it.name != name) {
                    val isChecked = it.isItemChecked
                    it.isItemChecked = false
                    // Only rows that were checked are refreshed; for example, picking the third
                    // name after the first notifies index 0 alone.
                    if (isChecked) {
                        adapter.notifyItemChanged(index)
                    }
                }
            }
    }

    private fun insertMember(name: WellbridgeName) {
        // memberCode takes the name's index, and networkClubID comes from the user passed in
        // through the arguments.
        loginService.insertWellbridgeMember(fullName = name.name, memberCode = name.index, networkClubID = user.networkClubID, barcode = barcode)
            .attachProgressInterface(activity as ProgressInterface)
            .subscribe({
                    // The response is passed to SignUp2Fragment, which is shown as a dialog.
                    showDialogFragment(SignUp2Fragment.getInstance(it))
                },
            Throwable::printStackTrace).addTo(disposable)

    }
}
