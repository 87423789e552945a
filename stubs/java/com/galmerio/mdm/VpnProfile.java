package com.galmerio.mdm;

/**
 * PLAIN STAND-IN (compile-only) for the Galmerio vendor type VpnProfile, which MdmPolicyManager passes
 * through to the vendor "mdm_policy" service unchanged. The vendor SDK is not published; the app
 * uses none of its members.
 */
public class VpnProfile {
}
