/*
 * Holds manufacturer and model name strings, and groups models into lists of those that support an
 * external device button or Galmerio MDM. Each list function builds a new list on every call and
 * no state is shared, so calls may come in any order. The Sonim checks pair an exact match on
 * either Sonim manufacturer spelling with a model test: a prefix test for the XP5 and XP6
 * families, and exact equality for XP7700.
 */
package com.zalvidor.wave512.thinclient.util

@Suppress("MemberVisibilityCanBePrivate")
object DeviceConstants {

    // Sonim models
    const val SONIM_SMART_EX_01 = "Smart-Ex 01"
    const val SONIM_XP_5700 = "XP5700"
    const val SONIM_XP_5800 = "XP5800"
    const val SONIM_XP_6700 = "XP6700"
    const val SONIM_XP_7700 = "XP7700"
    const val SONIM_XP_8800 = "XP8800"

    const val SONIM = "SONIM"
    const val SONIM_OLD = "Sonimtech"

    // Uniden models
    const val UNIDEN_UV350 = "UV350"
    /**
     * The same name in two casings; string equality is case-sensitive, so each spelling needs its
     * own constant.
     */
    const val UNIDEN_1 = "Malata"
    const val UNIDEN_2 = "malata"

    // Samsung models
    const val SAMSUNG_S5 = "SM-G900V"
    const val SAMSUNG_S5_ACTIVE = "SAMSUNG-SM-G870A"
    const val SAMSUNG_GALAXY_LIGHT = "SGH-T399"
    /**
     * Holds only the leading part of a model name, not a full model.
     */
    const val SAMSUNG_GALAXY_XCOVER_PRO_PREFIX = "SM-G715"

    const val SAMSUNG = "samsung"

    // Galmerio models
    const val GALMERIO_E6790 = "GALMERIO-E6790"
    const val GALMERIO_E6782 = "E6782"
    const val GALMERIO_E6715 = "E6715"
    const val GALMERIO_E6810 = "E6810"
    const val GALMERIO_E6830 = "E6830"
    const val GALMERIO_E6820 = "GALMERIO-E6820"
    const val GALMERIO_E6790TM = "E6790TM" // supports MDM
    const val GALMERIO_OLD = "galmerio"
    const val GALMERIO = "GALMERIO"

    // Nexus models
    const val NEXUS_5X = "Nexus 5X"

    // Bittium models
    const val BITTIUM_TOUGH_MOBILE = "Bittium Tough Mobile"
    const val BITTIUM = "Bittium"

    // LEX models
    const val LEX_10G = "LEX L10g"
    const val LEX_L10 = "LEX L10"
    const val LEX_L10I = "LEX L10i"
    const val LEX_L10IG = "LEX L10ig"
    const val LEX_L11 = "LEX L11"
    const val LEX_C10 = "LEX C10"
    const val LEX_F10 = "LEX F10"
    const val MSI = "Motorola Solutions"
    // Bluebird models
    const val BLUEBIRD_EF500 = "EF500"

    const val BLUEBIRD = "Bluebird"

    // Zebra
    const val ZEBRA_TC75 = "TC75"
    const val ZEBRA = "Zebra Technologies"

    // models supporting an external device button
    @JvmStatic
    fun getSupportedExternalButtonSonimDevices() = listOf(SONIM_SMART_EX_01, SONIM_XP_5800, SONIM_XP_5700, SONIM_XP_6700, SONIM_XP_7700, SONIM_XP_8800)

    @JvmStatic
    fun getSupportedExternalButtonGalmerioDevices() = listOf(GALMERIO_E6790TM, GALMERIO_E6790, GALMERIO_E6715, GALMERIO_E6782, GALMERIO_E6830, GALMERIO_E6820, GALMERIO_E6810)

    /**
     * These are a subset of the external-button Galmerio models; E6715 and E6782 are left out.
     */
    @JvmStatic
    fun getSupportedGalmerioMDMDevices() = listOf(GALMERIO_E6810, GALMERIO_E6820, GALMERIO_E6830, GALMERIO_E6790, GALMERIO_E6790TM)

    @JvmStatic
    fun getSupportedExternalButtonMSIDevices() = listOf(LEX_10G, LEX_L10)

    @JvmStatic
    fun getSupportedExternalButtonBittiumDevices() = listOf(BITTIUM_TOUGH_MOBILE)

    @JvmStatic
    fun getSupportedExternalButtonBluebirdDevices() = listOf(BLUEBIRD_EF500)

    @JvmStatic
    fun getSupportedExternalButtonZebraDevices() = listOf(ZEBRA_TC75)

    /**
     * Family prefixes: any model starting with XP5, such as XP5700 or XP5800, counts as XP5.
     */
    private const val SONIM_XP5 = "XP5"
    private const val SONIM_XP6 = "XP6"

    @JvmStatic
    fun isXP5orXP6(manufacturer: String, model: String) = isXP5(manufacturer, model) || isXP6(manufacturer, model)

    @JvmStatic
    fun isXP5(manufacturer: String, model: String) = (SONIM_OLD == manufacturer || SONIM == manufacturer) && model.startsWith(
        SONIM_XP5
    )

    @JvmStatic
    fun isXP6(manufacturer: String, model: String) = (SONIM_OLD == manufacturer || SONIM == manufacturer) && model.startsWith(
        SONIM_XP6
    )

    @JvmStatic
    fun isXP7700(manufacturer: String, model: String) = (SONIM_OLD == manufacturer || SONIM == manufacturer) && model == SONIM_XP_7700
}
