/*
 * Models a contact endpoint built from either of two protocol property records, a contact model,
 * or explicit fields. Each secondary constructor ends in the primary one, whose init block applies
 * the name and normalizes the location. Identity rests on the identifier: equals compares
 * identifiers, and hashCode caches a case-folded hash of it in a field that clearIdentifier
 * resets. Speaking flags, location and the optional filter set change in place, and copyOfThis
 * builds a new endpoint from the current values.
 */
package com.zalvidor.wave512.thinclient.model

import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointPropertyInfo
import com.zalvidor.wave512.thinclient.ptt.PTTTarget
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Disposition
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Location
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.UserType

class WSDKEndpoint(
    var identifier: String? = null,
    val endpointName: String? = null,
    var phoneNumber: String? = null,
    var username: String? = null,
    var disposition: Disposition? = null,
    var location: Location? = null,
    var endpointFlags: EndpointFlags? = null,
    val filterIDs: MutableSet<Int>? = null,
    var userType: UserType = UserType.UNKNOWN
) : WSDKRenderable(), PTTTarget {

    /**
     * The name goes through setName only when given, so a null endpointName leaves the inherited
     * name unset; location goes through updateLocation so Location.NONE is stored as null.
     */
    init {
        if (endpointName != null) {
            setName(endpointName)
        }

        updateLocation(this.location)
    }

    /**
     * 0 means not yet computed, so an identifier whose hash really is 0 is recomputed on each
     * call.
     */
    private var hash = 0

    /**
     * When properties() is null, name and phone number become empty strings, disposition and user
     * type become UNKNOWN, and location is null.
     */
    constructor(info: EndpointPropInfo) : this(
        identifier = info.endpointInfo().endpointId().value(),
        endpointName = info.properties()?.displayName() ?: "",
        phoneNumber = info.properties()?.callAlias() ?: "",
        username = info.endpointInfo().endpointName(),
        disposition = info.properties()?.disposition() ?: Disposition.UNKNOWN,
        location = info.properties()?.location(),
        endpointFlags = info.endpointInfo().endpointFlags(),
        userType = info.properties()?.userType() ?: UserType.UNKNOWN
    )

    @JvmOverloads
    constructor(
        info: WtcpEndpointPropertyInfo, filterIDs: MutableSet<Int>? = null
    ) : this(
        identifier = info.id,
        endpointName = info.displayName,
        phoneNumber = info.phoneNumber,
        username = info.username,
        disposition = info.disposition,
        location = info.location,
        endpointFlags = info.endpointFlags,
        filterIDs = filterIDs,
        userType = info.userType ?: UserType.UNKNOWN
    )

    /**
     * No identifier is taken from the contact model, so this endpoint equals only itself until an
     * identifier is assigned.
     */
    constructor(contactModel: WSDKContactModel) : this(
        endpointName = contactModel.name,
        phoneNumber = contactModel.phoneNumber,
        username = contactModel.username,
        location = contactModel.location,
        endpointFlags = contactModel.endpointFlags,
        userType = contactModel.userType ?: UserType.UNKNOWN

    )

    /**
     * Leaves disposition, location and the filter set null.
     */
    constructor(
        identifier: String?,
        name: String,
        phoneNumber: String?,
        username: String?,
        endpointFlags: EndpointFlags,
        userType: UserType?
    ) : this(identifier, name, phoneNumber, username, null, null, endpointFlags, null, userType ?: UserType.UNKNOWN)

    constructor(
        identifier: String?,
        name: String,
        phoneNumber: String?,
        username: String?,
        disposition: Disposition?,
        location: Location?,
        endpointFlags: EndpointFlags,
        userType: UserType?
    ) : this(
        identifier = identifier,
        endpointName = name,
        phoneNumber = phoneNumber,
        username = username,
        disposition = disposition,
        location = location,
        endpointFlags = endpointFlags,
        userType = userType ?: UserType.UNKNOWN
    )

    /**
     * Only null is skipped, not an empty string; e.g. with name null and phoneNumber "555", the
     * result is "555".
     */
    fun getDisplayName(): String {
        return name ?: phoneNumber ?: username ?: identifier ?: ""
    }

    override fun getRenderableType(): Int {
        return 1
    }

    /**
     * The copy shares this endpoint's filter set instance, so adding or removing filters on either
     * shows on both.
     */
    val copyOfThis: WSDKEndpoint
        get() = WSDKEndpoint(
            identifier, name, phoneNumber, username, disposition, location, endpointFlags, filterIDs, userType
        )

    fun isSelf(): Boolean {
        return endpointFlags?.isSelf ?: false
    }

    fun isSpeaking(): Boolean {
        return endpointFlags?.isSpeaking ?: false
    }

    /**
     * If endpointFlags is null it stays null and the call has no effect.
     */
    fun setIsSpeaking(isSpeaking: Boolean) {
        endpointFlags = endpointFlags?.toBuilder()?.speaking(isSpeaking)?.build()
    }

    /**
     * Zeroing hash makes hashCode check again; with an empty identifier it then returns 0.
     */
    fun clearIdentifier() {
        identifier = ""
        hash = 0
    }

    /**
     * These filter methods do nothing when the endpoint was built without a filter set.
     */
    fun addFilterID(filterID: Int) {
        filterIDs?.add(filterID)
    }

    fun removeFilterID(filterID: Int) {
        filterIDs?.remove(filterID)
    }

    fun addFilterIDs(filters: Set<Int>) {
        filterIDs?.addAll(filters)
    }

    override fun setName(name: String) {
        this.name = name
    }

    override fun getName(): String? {
        return name
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        val that = other as WSDKEndpoint
        // Two distinct endpoints with null identifiers are never equal.
        return identifier != null && identifier == that.identifier
    }

    override fun hashCode(): Int {
        // Cached, computed once from the identifier with each character case-folded
        if (identifier != null && hash == 0 && identifier!!.isNotEmpty()) {
            val hashKey = StringBuilder(identifier)
            for (i in 0 until hashKey.length) {
                // Each character is upper-cased then lower-cased, e.g. "Ab" becomes "ab" before
                // hashing.
                hashKey.setCharAt(i, hashKey[i].uppercaseChar().lowercaseChar())
            }
            hash = hashKey.toString().hashCode()
        }
        return hash
    }

    fun updateLocation(location: Location?) {
        // Both Location.NONE and null leave location null.
        if (location == Location.NONE) {
            this.location = null
        } else {
            this.location = location
        }

    }

    override fun toString(): String {
        return "WSDKEndpoint=[username=$username, name=$name, identifier=$identifier, phoneNumber=$phoneNumber, " +
                "userType=$userType, " +
                "disposition=$disposition, endpointFlags=$endpointFlags, location=$location, filters=$filterIDs]"
    }

}
