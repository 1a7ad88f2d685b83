/*
 * Badge screen showing the club100 title and message string resources.
 */
package com.selsalix.motionvibe.ui.fragment

import com.selsalix.motionvibe.R

class Club100BadgeFragment : BadgeFragment(R.string.main_badge_club100_title, R.string.main_badge_club100_message)
