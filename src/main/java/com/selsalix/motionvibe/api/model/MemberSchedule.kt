/*
 * Pairs a family member with their schedule items, which are empty by default.
 */
package com.selsalix.motionvibe.api.model

data class MemberSchedule(
    val familyMember: FamilyMember,
    val scheduleItems: List<ScheduleItem> = emptyList()
)
