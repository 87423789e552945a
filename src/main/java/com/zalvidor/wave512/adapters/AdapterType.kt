/*
 * Names the kind of list each adapter backs; AdapterRecents reports RECENTS.
 */
package com.zalvidor.wave512.adapters

enum class AdapterType {
    CONTACTS,
    FEED,
    GROUPS,
    MEMBERS,
    RECENTS,
    MESSAGES
}
