/*
 * Builds every address through page, which joins the base URL, a path and the non-null query
 * parameters. memberPage fixes the parameter order to AppUserID then OrganizationID. The other
 * helpers pass their own names or none, and several club-specific helpers reuse another helper or
 * path unchanged.
 */
package com.selsalix.motionvibe

import java.net.URLEncoder

/**
 * Addresses of the club's web pages, all on BuildConfig.WEB_BASE_URL. The member and club ids
 * go in the query string.
 */
object Links {

    /**
     * Null values are dropped rather than sent empty, and each value is URL-encoded as UTF-8 after
     * toString. For example, page("invite", "AppUserID" to 7) gives WEB_BASE_URL +
     * "invite?AppUserID=7"; when every value is null, the "?" is left off.
     */
    private fun page(path: String, vararg params: Pair<String, Any?>): String {
        val query = params.filter { it.second != null }
            .joinToString("&") { (name, value) -> "$name=${URLEncoder.encode(value.toString(), "UTF-8")}" }
        // Paths are appended without a slash, so WEB_BASE_URL must end with one, as it does in
        // BuildConfig.
        return BuildConfig.WEB_BASE_URL + path + if (query.isEmpty()) "" else "?$query"
    }

    private fun memberPage(path: String, appUserId: Int, favoriteOrganizationID: Int) =
        page(path, "AppUserID" to appUserId, "OrganizationID" to favoriteOrganizationID)

    fun account(appUserId: Int, favoriteOrganizationID: Int) = memberPage("account", appUserId, favoriteOrganizationID)

    fun accountInfo(appUserId: Int, favoriteOrganizationID: Int) = memberPage("accountinfo", appUserId, favoriteOrganizationID)

    fun accountReservations(appUserId: Int, favoriteOrganizationID: Int) =
        memberPage("reservations", appUserId, favoriteOrganizationID)

    fun achievement(appUserId: Int, favoriteOrganizationID: Int) = memberPage("achievement", appUserId, favoriteOrganizationID)

    fun billingAndPurchases(appUserId: Int, favoriteOrganizationID: Int) =
        memberPage("billing", appUserId, favoriteOrganizationID)

    /**
     * Pages without parameters get no query string at all.
     */
    fun bookingRulesMayfair() = page("bookingrules")

    fun campRegistration() = page("campregistration")

    fun challenges(appUserId: Int, favoriteOrganizationID: Int) = memberPage("challenges", appUserId, favoriteOrganizationID)

    fun contactMemberService() = page("contact")

    fun crossRoadLinks(appUserId: Int, favoriteOrganizationID: Int) = memberPage("links", appUserId, favoriteOrganizationID)

    /** [pageName] names another department page, such as "mobiletennis". */
    fun department(departmentId: Int, favoriteOrganizationID: Int, appUserId: Int, pageName: String? = null) =
        page(
            pageName ?: "department",
            "DepartmentID" to departmentId,
            "OrganizationID" to favoriteOrganizationID,
            "AppUserID" to appUserId
        )

    /**
     * Sends Category in place of DepartmentID, in the order Category, OrganizationID, AppUserID.
     */
    fun departmentOneLife(index: Int, favoriteOrganizationID: Int, appUserId: Int) =
        page("department", "Category" to index, "OrganizationID" to favoriteOrganizationID, "AppUserID" to appUserId)

    /**
     * appUserId comes before favoriteOrganizationID here, unlike department, and the two are
     * swapped back when forwarded.
     */
    fun departmentOntario(departmentId: Int, appUserId: Int, favoriteOrganizationID: Int) =
        department(departmentId, favoriteOrganizationID, appUserId)

    /**
     * Gives the same address as departmentOneLife for the same arguments.
     */
    fun departmentYMCAAustin(index: Int, favoriteOrganizationID: Int, appUserId: Int) =
        departmentOneLife(index, favoriteOrganizationID, appUserId)

    fun family(appUserId: Int, favoriteOrganizationID: Int) = memberPage("family", appUserId, favoriteOrganizationID)

    fun faq() = page("faq")

    fun findMoreLocations(appUserId: Int, favoriteOrganizationID: Int) =
        memberPage("locations", appUserId, favoriteOrganizationID)

    /**
     * Only AppUserID is sent; inviteFriendsMerrit adds OrganizationID on the same path.
     */
    fun inviteFriends(appUserId: Int) = page("invite", "AppUserID" to appUserId)

    /**
     * Takes the organization id first but passes both ids in memberPage's order.
     */
    fun inviteFriendsMerrit(favoriteOrganizationID: Int, appUserId: Int) = memberPage("invite", appUserId, favoriteOrganizationID)

    fun missions() = page("missions")

    /**
     * The session id is URL-encoded like every value, so characters such as + or / reach the page
     * escaped.
     */
    fun moreOptions(sessionId: String) = page("moreoptions", "SessionID" to sessionId)

    fun nikeSleep() = page("sleep")

    fun programSsh(appUserId: Int) = page("program", "AppUserID" to appUserId)

    fun purchaseTennisLessons() = page("tennislessons")

    fun sendFeedback(appUserId: Int, favoriteOrganizationID: Int) = memberPage("feedback", appUserId, favoriteOrganizationID)

    fun timeline(appUserId: Int, favoriteOrganizationID: Int) = memberPage("timeline", appUserId, favoriteOrganizationID)

    fun vibe() = page("vibe")

    fun vibeWithPros(appUserId: Int, favoriteOrganizationID: Int) = memberPage("pros", appUserId, favoriteOrganizationID)

    fun viewCaliforniaFamilyFitnessRewards(appUserId: Int) = page("rewards", "AppUserID" to appUserId)

    /**
     * Gives the same address as viewCaliforniaFamilyFitnessRewards for the same id.
     */
    fun viewMerrittRewards(appUserId: Int) = page("rewards", "AppUserID" to appUserId)

    fun viewTiltonRewards(appUserId: Int, favoriteOrganizationID: Int) = memberPage("rewards", appUserId, favoriteOrganizationID)

    /**
     * With no argument the null id is dropped, which gives the bare whatshot address, the same as
     * whatsHotNike and whatsHotTownPlace.
     */
    fun whatsHot(appUserId: Int? = null) = page("whatshot", "AppUserID" to appUserId)

    fun whatsHotMerrit(appUserId: Int, favoriteOrganizationID: Int) = memberPage("whatshot", appUserId, favoriteOrganizationID)

    fun whatsHotNike() = page("whatshot")

    fun whatsHotTownPlace() = page("whatshot")
}
