/*
 * Badge screen for Tour de Force, passing its title and message strings.
 */
package com.selsalix.motionvibe.ui.fragment

import com.selsalix.motionvibe.R

class TourDeForceFragment : BadgeFragment(R.string.main_badge_tourDeForce_title, R.string.main_badge_tourDeForce_message)
