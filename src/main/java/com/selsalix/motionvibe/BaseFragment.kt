/*
 * Gives fragments a common view lifecycle. The view is inflated from layoutId and styled in
 * onViewCreated, and the subscriptions in disposable are cleared in onDestroyView, so they never
 * outlive the view. appService and observedPreferences are resolved lazily through requireContext,
 * so reading either before the fragment is attached throws.
 */
package com.selsalix.motionvibe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.selsalix.motionvibe.api.AppService
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.ObservedPreferences
import com.selsalix.motionvibe.utils.setStatusBar
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import io.reactivex.disposables.CompositeDisposable

/**
 * Inflates [layoutId] and applies [navigationSettings] to the layout's toolbar, if it has one.
 * The services come from the application's Hilt graph, so subclasses need not be entry points.
 */
abstract class BaseFragment : Fragment() {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Services {
        fun appService(): AppService
        fun observedPreferences(): ObservedPreferences
    }

    abstract val layoutId: Int
    abstract val navigationSettings: NavigationSettings?

    private val services by lazy { EntryPointAccessors.fromApplication(requireContext(), Services::class.java) }
    val appService: AppService by lazy { services.appService() }
    val observedPreferences: ObservedPreferences by lazy { services.observedPreferences() }
    val disposable = CompositeDisposable()

    /**
     * Reads and writes the toolbar's title text. Before the view exists, or when the layout lacks
     * that TextView, reads give "" and writes do nothing.
     */
    var toolbarTitle: String
        get() = view?.findViewById<TextView>(R.id.toolbarFragmentTitle)?.text?.toString() ?: ""
        set(value) {
            view?.findViewById<TextView>(R.id.toolbarFragmentTitle)?.text = value
        }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing toolbar or null settings leaves the layout untouched, so the status bar is
        // styled only together with the toolbar.
        val toolbar = view.findViewById<Toolbar>(R.id.toolbarFragmentToolbar) ?: return
        val settings = navigationSettings ?: return
        toolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), settings.toolbarColorRes))
        requireActivity().window.setStatusBar(requireActivity(), settings)
        // A back icon is set, and wired to the activity's back handling, only when the settings
        // name one.
        settings.toolbarBackImageResOverrideId?.let {
            toolbar.setNavigationIcon(it)
            toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
        }
    }

    override fun onDestroyView() {
        disposable.clear()
        super.onDestroyView()
    }
}
