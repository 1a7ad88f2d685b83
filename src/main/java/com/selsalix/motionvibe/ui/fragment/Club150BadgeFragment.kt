/*
 * Badge screen showing the club150 title and message string resources.
 */
package com.selsalix.motionvibe.ui.fragment

import com.selsalix.motionvibe.R

class Club150BadgeFragment : BadgeFragment(R.string.main_badge_club150_title, R.string.main_badge_club150_message)
