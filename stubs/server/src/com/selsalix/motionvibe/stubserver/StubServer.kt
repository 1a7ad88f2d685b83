// Stand-in for the club's API server (AppService and LoginService endpoints), which can't be had here.
package com.selsalix.motionvibe.stubserver

import com.google.gson.Gson
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.util.Base64
import java.util.UUID

/**
 * Serves POST /api/<Endpoint> (form-urlencoded) on loopback from the seed data in
 * stubserver/network.json, kept in memory. Tests may read the state; lock on the server while doing so.
 */
class StubServer(val port: Int = 8089) {
    private val gson = Gson()
    private val seed: JsonObject = StubServer::class.java.getResourceAsStream("/stubserver/network.json")!!
        .reader().use { gson.fromJson(it, JsonObject::class.java) }

    val members = table("Members")
    val roster = table("Roster")
    val organizations = table("Organizations")
    val classes = table("Classes")
    val registrations = table("Registrations")
    val checkIns = table("CheckIns")
    val clubHours = table("ClubHours")
    val promotions = table("Promotions")
    val appBanners = table("AppBanners")
    val departmentImages = table("DepartmentImages")
    val notifications = table("Notifications")
    val images = mutableMapOf<String, ByteArray>()
    /** Every API call served, as endpoint name and form fields, in order. */
    val requests = mutableListOf<Pair<String, Map<String, String>>>()

    private var nextAppUserId = members.maxOf { it.int("AppUserID") } + 1
    private var server: HttpServer? = null

    fun start() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange ->
                try {
                    handle(exchange)
                } finally {
                    exchange.close()
                }
            }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    fun member(appUserId: Int): JsonObject? = members.firstOrNull { it.int("AppUserID") == appUserId }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body: ByteArray? = synchronized(this) {
            when {
                path.startsWith("/images/") -> images[path.removePrefix("/images/")]
                path.startsWith("/api/") && exchange.requestMethod == "POST" -> {
                    val endpoint = path.removePrefix("/api/")
                    val fields = parseForm(String(exchange.requestBody.readBytes(), Charsets.UTF_8))
                    answer(endpoint, fields)?.let {
                        requests += endpoint to fields
                        gson.toJson(it).toByteArray(Charsets.UTF_8)
                    }
                }
                else -> null
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        exchange.responseHeaders.add("Content-Type", if (path.startsWith("/api/")) "application/json; charset=utf-8" else "image/jpeg")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun answer(endpoint: String, f: Map<String, String>): Any? {
        val appUserId = f.int("AppUserID")
        val member = member(appUserId)
        return when (endpoint) {
            "AppUserLogin" -> members.firstOrNull {
                it.int("NetworkID") == f.int("NetworkID") && f.str("login").isNotEmpty() &&
                    it.str("NetworkUserName").equals(f.str("login"), ignoreCase = true) && it.str("Password") == f.str("password")
            }?.let { startSession(it) } ?: noUser()
            "AppUserLoginBarcode" -> loginBarcode(f.str("Barcode"), f.int("NetworkID"))
            "InsertWellbridgeMemberNew" -> {
                val entry = rosterEntry(f.str("Barcode"), f.int("NetworkID"))
                val name = entry?.getAsJsonArray("Names")?.map { it.asJsonObject }?.firstOrNull { it.str("index") == f.str("MemberCode") }
                if (entry == null || name == null) noUser() else insertMember(entry, name)
            }
            "GetOrganization" -> organizations.firstOrNull { it.int("OrganizationID") == f.int("OrganizationID") }
                ?: mapOf("OrganizationID" to 0)
            "GetOrganizations", "GetOrganizationsAsClubs" -> organizations.filter { it.int("NetworkID") == f.int("NetworkID") }
            "GetOrganizationsByMember" -> organizations.filter { org ->
                member != null && org.int("NetworkID") == member.int("NetworkID") &&
                    member.getAsJsonArray("Clubs").any { it.asInt == org.int("OrganizationID") }
            }
            "GetUserInfo" -> members.firstOrNull { f.str("SessionID").isNotEmpty() && it.str("SessionID") == f.str("SessionID") } ?: noUser()
            "GetUserInfoByAppUserID" -> member ?: noUser()
            "UpdateUser" -> result(appUserId, when {
                member == null -> "Failed"
                f.str("UserName").isNotEmpty() && members.any {
                    it !== member && it.int("NetworkID") == member.int("NetworkID") && it.str("NetworkUserName").equals(f.str("UserName"), ignoreCase = true)
                } -> "Username is already taken"
                else -> {
                    listOf("FirstName", "LastName", "Email").forEach { member.addProperty(it, f.str(it)) }
                    member.addProperty("FullName", "${f.str("FirstName")} ${f.str("LastName")}")
                    if (f.str("UserName").isNotEmpty()) listOf("NetworkUserName", "UserName").forEach { member.addProperty(it, f.str("UserName")) }
                    if (f.str("Password").isNotEmpty()) member.addProperty("Password", f.str("Password"))
                    if (f.int("HomeClubID") != 0) member.addProperty("FavoriteOrganizationID", f.int("HomeClubID"))
                    "Success"
                }
            })
            "UpdateMemberID" -> result(appUserId, if (member == null || f.str("MemberID").isEmpty()) "Failed" else {
                member.addProperty("MemberID", f.str("MemberID"))
                "Success"
            })
            "SetUserImage" -> {
                val image = runCatching { Base64.getDecoder().decode(f.str("MemberImage")) }.getOrNull()
                result(appUserId, if (member == null || image == null || image.isEmpty() || f.str("FileName").isEmpty()) "Failed" else {
                    images[f.str("FileName")] = image
                    member.addProperty("ProfileFileNameMobile", "http://localhost:$port/images/${f.str("FileName")}")
                    "Success"
                })
            }
            "DeleteAppUser" -> result(appUserId, if (member == null) "Failed" else {
                members.remove(member)
                registrations.removeAll { it.int("AppUserID") == appUserId }
                "Success"
            })
            "ClubCheckIn" -> result(appUserId, if (member == null) "Failed" else {
                checkIns += gson.toJsonTree(mapOf("AppUserID" to appUserId, "Date" to LocalDateTime.now().withNano(0).toString())).asJsonObject
                member.addProperty("TotalCheckIns", member.int("TotalCheckIns") + 1)
                "Success"
            })
            "GetCheckinCount" -> result(appUserId, checkIns.count { it.int("AppUserID") == appUserId }.toString())
            "GetFamilyMembers" -> members.filter { member != null && it.int("FamilyOf") == appUserId }
            "UpdateDeviceToken" -> result(appUserId, if (member == null || f.str("DeviceToken").isEmpty()) "Failed" else {
                member.addProperty("DeviceToken", f.str("DeviceToken"))
                "Success"
            })
            "AppUserValidate" -> result(appUserId,
                if (member != null && f.str("Barcode").isNotEmpty() && member.str("MemberID") == f.str("Barcode")) "Success" else "Failed")
            "Logout" -> result(appUserId, if (member == null) "Failed" else {
                member.add("SessionID", JsonNull.INSTANCE)
                "Success"
            })
            "GetScheduleList" -> registrations.filter { it.int("AppUserID") == appUserId }.mapNotNull { registration ->
                classes.firstOrNull { it.str("ScheduleID") == registration.str("ScheduleID") }?.deepCopy()?.apply {
                    add("IsRegistered", registration.get("IsRegistered"))
                    add("IsCheckedIn", registration.get("IsCheckedIn"))
                }
            }
            "ScheduleCheckIn", "ScheduleUnregister" -> {
                val registration = registrations.firstOrNull {
                    it.int("AppUserID") == appUserId && it.str("ScheduleID") == f.str("ScheduleID") && it.get("IsRegistered").asBoolean
                }
                result(appUserId, if (registration == null) "Failed" else {
                    if (endpoint == "ScheduleCheckIn") registration.addProperty("IsCheckedIn", true)
                    else registration.addProperty("IsRegistered", false)
                    "Success"
                })
            }
            "GetDepartmentImages" -> departmentImages.filter { it.int("OrganizationID") == f.int("OrganizationID") }
            "GetClubHours" -> clubHours.filter { it.int("OrganizationID") == f.int("OrganizationID") }
            "GetPromotions" -> promotions.filter { it.int("OrganizationID") == f.int("OrganizationID") }
            "GetAppBanners" -> appBanners.filter { member != null && it.int("NetworkID") == member.int("NetworkID") }
            "GetNotifications" -> notifications.filter { it.int("AppUserID") == appUserId }
            else -> null
        }
    }

    /** A member's own member id signs him in; a roster barcode creates the member, or offers its names (AppUserID -1). */
    private fun loginBarcode(barcode: String, networkId: Int): Any {
        if (barcode.isEmpty()) return noUser()
        members.firstOrNull { it.int("NetworkID") == networkId && it.str("MemberID") == barcode }?.let { return startSession(it) }
        val entry = rosterEntry(barcode, networkId) ?: return noUser()
        val names = entry.getAsJsonArray("Names")
        if (names.size() == 1) return insertMember(entry, names[0].asJsonObject)
        return JsonObject().apply {
            addProperty("AppUserID", -1)
            addProperty("NetworkClubID", entry.int("NetworkClubID"))
            add("wellbridgeNames", names)
        }
    }

    private fun insertMember(entry: JsonObject, name: JsonObject): JsonObject {
        val memberId = name.str("index")
        members.firstOrNull { it.int("NetworkID") == entry.int("NetworkID") && it.str("MemberID") == memberId }?.let { return startSession(it) }
        val fullName = name.str("name")
        val id = nextAppUserId++
        val club = entry.int("NetworkClubID")
        val member = gson.toJsonTree(mapOf(
            "AppUserID" to id, "NetworkID" to entry.int("NetworkID"), "NetworkClubID" to club, "NetworkUserName" to "", "UserName" to "",
            "Password" to "", "FirstName" to fullName.substringBefore(' '), "LastName" to fullName.substringAfter(' ', ""),
            "FullName" to fullName, "ScreenName" to fullName.replace(" ", "").lowercase(), "Email" to "", "MemberID" to memberId,
            "FavoriteOrganizationID" to club, "PrimaryClubID" to club.toString(), "About" to "", "TotalCheckIns" to 0,
            "MemberType" to "Adult", "TotalVibing" to 0, "TotalFavorites" to 0, "AppUserType" to "Primary", "Phone" to "",
            "DOB" to "", "NetworkMemberID" to id, "RewardPoints" to 0, "RewardExpirationDate" to "", "Clubs" to listOf(club)
        )).asJsonObject
        members += member
        return startSession(member)
    }

    private fun rosterEntry(barcode: String, networkId: Int) =
        roster.firstOrNull { it.str("Barcode") == barcode && it.int("NetworkID") == networkId }

    private fun startSession(member: JsonObject): JsonObject =
        member.apply { addProperty("SessionID", UUID.randomUUID().toString()) }

    private fun noUser() = mapOf("AppUserID" to 0)

    private fun result(id: Int, value: String) = listOf(mapOf("ID" to id, "Value" to value))

    private fun table(name: String): MutableList<JsonObject> =
        seed.getAsJsonArray(name).map { it.asJsonObject }.toMutableList()

    private fun parseForm(body: String): Map<String, String> = body.split('&').filter { it.isNotEmpty() }.associate {
        val pair = it.split('=', limit = 2)
        URLDecoder.decode(pair[0], "UTF-8") to URLDecoder.decode(pair.getOrElse(1) { "" }, "UTF-8")
    }

    private fun JsonObject.int(key: String): Int = get(key)?.takeUnless { it.isJsonNull }?.asInt ?: 0

    private fun JsonObject.str(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""

    private fun Map<String, String>.int(key: String): Int = get(key)?.toIntOrNull() ?: 0

    private fun Map<String, String>.str(key: String): String = get(key) ?: ""
}
