/*
 * A thin client-side facade over the "mdm_policy" binder service: every public method forwards its
 * arguments to the matching IMdmPolicyManager call and returns the service's answer. Almost all
 * calls append UserHandle.myUserId(), the user of the calling process; the mail-account calls and
 * getVersion send no user id. All calls go through getMdmPolicyManager(), which caches the proxy
 * in one field shared by every method. A RemoteException is logged and replaced by a fixed
 * fallback, such as 0, false, null, 400 or -1, so failures never reach the caller as exceptions.
 * The int constants are the bit values and codes that callers pass to or read from these calls.
 */
package com.galmerio.mdm;

import android.content.ComponentName;
import android.net.Uri;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.Log;

import java.util.List;

public class MdmPolicyManager
{
    private static final String TAG = "MdmPolicyManager";
    private static final boolean DEBUG = false;
    private static final boolean LOCAL_LOGV = false;
    /**
     * Cached binder proxy. It stays null until the first successful lookup, and every forwarding
     * method reads it only through getMdmPolicyManager().
     */
    private IMdmPolicyManager mIMdmPolicyManager;
    /**
     * Client-side API number. getLibraryVersion returns the same value 10 as a literal, without
     * reading this field and without asking the service.
     */
    private final int MDM_API_VERSION = 10;
    public static final String ACCOUNT_EMAIL = "com.android.email";
    public static final String ACCOUNT_EXCHANGE = "com.android.exchange";
    public static final String ACTION_PACKAGE_NEEDS_VERIFICATION = "com.galmerio.action.PACKAGE_NEEDS_VERIFICATION";
    /**
     * Apart from the few noted below, these constants are single bits (1, 2, 4, … 1024) that
     * combine with bitwise OR. For example, BLUETOOTH_DISABLE_ALL | BLUETOOTH_DISABLE_TETHER gives
     * 3. Values repeat across prefixes: 8 is BLUETOOTH_AUDIO_ONLY, CELL_DATA_DISABLE, NFC_DISABLE
     * and others. A bit therefore means something only inside its own prefix group.
     */
    public static final int BATTERY_EXCHANGE_DIALOG_DISABLE = 1024;
    public static final int BLUETOOTH_AUDIO_ONLY = 8;
    public static final int BLUETOOTH_DATA_ONLY = 32;
    public static final int BLUETOOTH_DISABLE_ALL = 1;
    public static final int BLUETOOTH_DISABLE_DISCOVERY = 16;
    public static final int BLUETOOTH_DISABLE_TETHER = 2;
    public static final int BLUETOOTH_HFP_ONLY = 4;
    public static final int CELL_DATA_DISABLE = 8;
    public static final int CELL_ROAM_DATA = 2;
    public static final int CELL_ROAM_VOICE = 1;
    public static final int CLIPBOARD_DISABLE = 4;
    public static final int DEFAULT_BROWSERS_DISABLE = 2;
    public static final int EMERGENCY_ALERT_DISABLE = 256;
    public static final int FACTORY_RESET_DISABLE = 32;
    public static final int GOOGLE_BACKUP_DISABLE = 1;
    public static final int HOTSPOT_TETHER_DISABLE = 2;
    public static final int INTERNAL_ENFORCE_ENCRYPTION = 1;
    public static final int LOCATION_DISABLE_GPS = 8;
    public static final int LOCATION_DISABLE_NETWORK = 4;
    public static final int LOCATION_DISABLE_PASSIVE = 16;
    public static final int LOCATION_DISABLE_SETUP = 32;
    public static final int LOCATION_REQUIRE_GPS = 2;
    public static final int LOCATION_REQUIRE_NETWORK = 1;
    public static final int MESSAGING_DISABLE = 4;
    public static final int MICROPHONE_DISABLE = 1;
    /**
     * MDM_INSTALL_ALLOW and MDM_INSTALL_REJECT are signed codes, 1 and -1, not bits, so they must
     * be compared with ==, not masked.
     */
    public static final int MDM_INSTALL_ALLOW = 1;
    public static final int MDM_INSTALL_REJECT = -1;
    public static final int NFC_DISABLE = 8;
    public static final int NOTIFICATION_PANEL_DISABLE = 512;
    /**
     * NOT_ACTIVE and USE_NON_SECURITY are 0, which equals an empty mask and also the fallback the
     * int getters return when the service call fails.
     */
    public static final int NOT_ACTIVE = 0;
    public static final int OTA_UPDATES_DISABLE = 16;
    public static final int RECENT_KEY_DISABLE = 4;
    public static final int SCREENSHOT_DISABLE = 2;
    public static final int SDCARD_DISABLE = 1;
    public static final int SDCARD_ENFORCE_ENCRYPTION = 2;
    public static final int SIMCARD_LOCK_DISABLE = 64;
    public static final int TIME_DATE_DISABLE = 128;
    public static final int USB_DISABLE_DEBUG = 2;
    public static final int USB_DISABLE_MASS_STORAGE = 4;
    public static final int USB_DISABLE_MEDIA_PLAYER = 8;
    public static final int USB_DISABLE_TETHER = 1;
    /**
     * The USE_* values follow the same pattern: 0 sets no bit, and SSL/TLS variants are 1, 2, 4
     * and 8, so USE_SSL_ONLY | USE_TLS_ONLY would be 5.
     */
    public static final int USE_NON_SECURITY = 0;
    public static final int USE_SSL_ONLY = 1;
    public static final int USE_SSL_TRUST_ALL = 2;
    public static final int USE_TLS_ONLY = 4;
    public static final int USE_TLS_TRUST_ALL = 8;
    public static final int VOICE_DIALER_DISABLE = 4;
    public static final int VPN_DISABLE = 1;
    public static final int WIFI_DISABLE_ALL = 1;
    public static final int WIFI_DISABLE_OPEN = 2;
    public static final int WIFI_DISABLE_SETUP = 4;
    public static final int WIFI_DISABLE_TETHER = 8;
    
    // Binds lazily to the "mdm_policy" system service.
    private IMdmPolicyManager getMdmPolicyManager()
    {
        // The proxy is kept only once it is non-null. A generated Stub.asInterface returns null
        // for a null binder, so when the service is not yet registered the field stays null and
        // the next call looks it up again. The field is not synchronized, so two threads may each
        // perform the lookup.
        if (mIMdmPolicyManager == null) { mIMdmPolicyManager = IMdmPolicyManager.Stub.asInterface(ServiceManager.getService("mdm_policy"));
        }
        return mIMdmPolicyManager;
    }

    /**
     * fileSize and uninstall are passed through unchecked; the boolean decision comes entirely
     * from the service, and false is also what a failed call returns.
     */
    public boolean allowInstallation(ComponentName admin, int fileSize, int uninstall)
    {
        try
        {
            // myUserId() is evaluated on every call, so the policy is always scoped to the user
            // the calling process runs as, not to a user chosen by the caller.
            return getMdmPolicyManager().allowInstallation(admin, fileSize, uninstall, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        // Reached only after a RemoteException; a caller cannot tell this false from a real
        // refusal.
        return false;
    }

    public boolean getApplicationEnabledSetting(ComponentName admin, String packageName)
    {
        try
        {
            return getMdmPolicyManager().getApplicationEnabledSetting(admin, packageName, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    /**
     * Returns the restriction bit mask stored by the service. The 0 fallback on RemoteException is
     * indistinguishable from "no bits set", so callers reading a mask should treat 0 as possibly
     * unknown.
     */
    public int getBluetoothRestricted(ComponentName admin)
    {
        try
        {
            return getMdmPolicyManager().getBluetoothRestricted(admin, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return 0;
    }

    public int getCaptureRestricted(ComponentName admin)
    {
        try
        {
            return getMdmPolicyManager().getCaptureRestricted(admin, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return 0;
    }

    public int getCellularRestricted(ComponentName admin)
    {
        try
        {
            return getMdmPolicyManager().getCellularRestricted(admin, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return 0;
    }

    public int getFeatureRestricted(ComponentName admin)
    {
        try
        {
            return getMdmPolicyManager().getFeatureRestricted(admin, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return 0;
    }

    public int getLocationRequired(ComponentName admin)
    {
        try
        {
            return getMdmPolicyManager().getLocationRequired(admin, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return 0;
    }

    public int getLocationRestricted(ComponentName admin)
    {
        try
        {
            return getMdmPolicyManager().getLocationRestricted(admin, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return 0;
    }

    /**
     * Same forwarding pattern as the other int getters. The caller tests the returned mask against
     * the matching prefix group, e.g. (mask & USB_DISABLE_DEBUG) != 0.
     */
    public int getMdmUsbRestricted(ComponentName admin)
    {
        try
        {
            return getMdmPolicyManager().getMdmUsbRestricted(admin, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return 0;
    }

    public int getMdmWifiRestricted(ComponentName admin)
    {
        try
        {
            return getMdmPolicyManager().getMdmWifiRestricted(admin, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return 0;
    }

    public int getNativeAppRestricted(ComponentName admin)
    {
        try
        {
            return getMdmPolicyManager().getNativeAppRestricted(admin, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return 0;
    }

    public int getNetworkFunctions(ComponentName admin)
    {
        try
        {
            return getMdmPolicyManager().getNetworkFunctions(admin, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return 0;
    }

    public int getSdcardRestricted(ComponentName admin)
    {
        try
        {
            return getMdmPolicyManager().getSdcardRestricted(admin, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return 0;
    }

    /**
     * Reads a single boolean rather than a mask, so its failure fallback of false has to be read
     * the same way as a genuine false.
     */
    public boolean getUnknownSourceEnabledSetting(ComponentName admin)
    {
        try
        {
            return getMdmPolicyManager().getUnknownSourceEnabledSetting(admin, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    public int getStorageEncryption(ComponentName admin)
    {
        try
        {
            return getMdmPolicyManager().getStorageEncryption(admin, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return 0;
    }

    public int getMdmKeyRestricted(ComponentName admin)
    {
        try
        {
            return getMdmPolicyManager().getMdmKeyRestricted(admin, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return 0;
    }

    /**
     * The observer object is handed to the service along with the URI and flags. Any completion
     * reporting happens through it, while the boolean returned here reports only the immediate
     * result of the call.
     */
    public boolean installPackage(ComponentName admin, Uri packageURI, PackageInstallObserver observer, int flags, String installerPackageName)
    {
        try
        {
            return getMdmPolicyManager().installPackage(admin, packageURI, observer, flags, installerPackageName, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    /**
     * Forwards to hasUnremovablePackage: the public name differs from the interface method, so a
     * search for the interface name will not find this wrapper.
     */
    public boolean isUnremovablePackage(ComponentName admin, String packageName)
    {
        try
        {
            return getMdmPolicyManager().hasUnremovablePackage(admin, packageName, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    public boolean setApplicationEnabledSetting(ComponentName admin, String packageName, boolean state)
    {
        try
        {
            return getMdmPolicyManager().setApplicationEnabledSetting(admin, packageName, state, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    /**
     * The disabled mask is forwarded unchanged, with no check that its bits belong to the
     * BLUETOOTH_* group. To combine restrictions, the caller ORs the bits before calling, e.g. 1 |
     * 16 = 17.
     */
    public boolean setBluetoothRestricted(ComponentName admin, int disabled)
    {
        try
        {
            return getMdmPolicyManager().setBluetoothRestricted(admin, disabled, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    public boolean setCaptureRestricted(ComponentName admin, int disabled)
    {
        try
        {
            return getMdmPolicyManager().setCaptureRestricted(admin, disabled, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    public boolean setCellularRestricted(ComponentName admin, int disabled)
    {
        try
        {
            return getMdmPolicyManager().setCellularRestricted(admin, disabled, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    public boolean setFeatureRestricted(ComponentName admin, int disabled)
    {
        try
        {
            return getMdmPolicyManager().setFeatureRestricted(admin, disabled, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    /**
     * Uses the LOCATION_REQUIRE_* bits through a separate service call from setLocationRestricted,
     * so "required" and "disabled" masks are stored and read back independently.
     */
    public boolean setLocationRequired(ComponentName admin, int required)
    {
        try
        {
            return getMdmPolicyManager().setLocationRequired(admin, required, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    public boolean setLocationRestricted(ComponentName admin, int disabled)
    {
        try
        {
            return getMdmPolicyManager().setLocationRestricted(admin, disabled, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    public boolean setMdmUsbRestricted(ComponentName admin, int disabled)
    {
        try
        {
            return getMdmPolicyManager().setMdmUsbRestricted(admin, disabled, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    public boolean setMdmWifiRestricted(ComponentName admin, int disabled)
    {
        try
        {
            return getMdmPolicyManager().setMdmWifiRestricted(admin, disabled, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    public boolean setNativeAppRestricted(ComponentName admin, int disabled)
    {
        try
        {
            return getMdmPolicyManager().setNativeAppRestricted(admin, disabled, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    public boolean setNetworkFunctions(ComponentName admin, int disabled)
    {
        try
        {
            return getMdmPolicyManager().setNetworkFunctions(admin, disabled, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    public boolean setSdcardRestricted(ComponentName admin, int disabled)
    {
        try
        {
            return getMdmPolicyManager().setSdcardRestricted(admin, disabled, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    /**
     * Unlike the single-call wrappers, this one makes several binder calls in a row. It returns
     * true only after every call has completed.
     */
    public boolean setUnremovablePackages(ComponentName admin, List<String> packageName)
    {
        try
        {
            // Replace the whole list: clear, then register each package.
            getMdmPolicyManager().clearUnremovablePackages(admin, UserHandle.myUserId());

            // The list is dereferenced only after the clear call, so it must be non-null. An empty
            // list clears all entries and still returns true.
            int size = packageName.size();
            for (int i = 0; i < size; i++)
            {
                String pkg = packageName.get(i);

                // Each entry, including duplicates or nulls, is sent as-is in list order; the
                // per-element result of the service call is not examined.
                getMdmPolicyManager().setUnremovablePackages(admin, pkg, UserHandle.myUserId());
            }

            return true;
        }
        catch (RemoteException e) {
            // A RemoteException here may occur after the clear or part-way through the loop. In
            // that case the service keeps only the packages registered so far, and false is
            // returned.
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    public boolean setUnknownSourceEnabledSetting(ComponentName admin, boolean allowDisabled)
    {
        try
        {
            return getMdmPolicyManager().setUnknownSourceEnabledSetting(admin, allowDisabled, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    public boolean setStorageEncryption(ComponentName admin, int encryption)
    {
        try
        {
            return getMdmPolicyManager().setStorageEncryption(admin, encryption, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    /**
     * The parameter named encryption is forwarded as the key-restriction mask, the same way the
     * other setters pass their int.
     */
    public boolean setMdmKeyRestricted(ComponentName admin, int encryption)
    {
        try
        {
            return getMdmPolicyManager().setMdmKeyRestricted(admin, encryption, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    /**
     * Forwards only the package name. Which processes are affected and whether they exist is
     * decided by the service, and the boolean is its answer.
     */
    public boolean stopProcessByPackage(ComponentName admin, String packageName)
    {
        try
        {
            return getMdmPolicyManager().stopProcessByPackage(admin, packageName, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    /**
     * keepData and the observer are passed straight through. As with installPackage, a true result
     * reports only the immediate call.
     */
    public boolean uninstallPackage(ComponentName admin, String packageName, PackageDeleteObserver observer, boolean keepData)
    {
        try
        {
            return getMdmPolicyManager().uninstallPackage(admin, packageName, observer, keepData, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    public boolean createVpnProfile(ComponentName admin, VpnProfile mVpnProfile)
    {
        try
        {
            return getMdmPolicyManager().createVpnProfile(admin, mVpnProfile, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    public boolean removeVpnProfile(ComponentName admin, String vpnName)
    {
        try
        {
            return getMdmPolicyManager().removeVpnProfile(admin, vpnName, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return false;
    }

    /**
     * null, not an empty list, signals a failed call, so callers must check for null before
     * iterating.
     */
    public List<String> getVpnNames(ComponentName admin)
    {
        try
        {
            return getMdmPolicyManager().getVpnNames(admin, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return null;
    }

    /**
     * The mail-account calls send no user id, unlike the policy calls above. The int returned on
     * success is the service's own status code, and 400 is the only value produced locally.
     */
    public int setMailAccountForPOP3(ComponentName admin, String accountName, String emailAddress, String incomingServer, String outgoingServer, String userid, String password, int port, String signature, String syncPeriodDays, int maxAccountsNotLessThan)
    {
        try
        {
            // Verbose trace of entry; it pairs with the "fail" trace in the catch block. On
            // success no matching end line is logged.
            Log.v("MdmPolicyManager", "setMailAccountForPOP3: start");
            return getMdmPolicyManager().setMailAccountForPOP3(admin, accountName, emailAddress, incomingServer, outgoingServer, userid, password, port, signature, syncPeriodDays, maxAccountsNotLessThan);
        }
        catch (RemoteException e) {
            // After logging, the method returns 400, the value all three mail-setup wrappers use
            // when the service cannot be reached.
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
            Log.v("MdmPolicyManager", "setMailAccountForPOP3: fail");
        }return 400;
    }

    public int setMailAccountForIMAP(ComponentName admin, String accountName, String emailAddress, String incomingServer, String outgoingServer, String userid, String password, int port, String signature, String syncPeriodDays, int maxAccountsNotLessThan)
    {
        try
        {
            return getMdmPolicyManager().setMailAccountForIMAP(admin, accountName, emailAddress, incomingServer, outgoingServer, userid, password, port, signature, syncPeriodDays, maxAccountsNotLessThan);
        }
        catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }return 400;
    }

    /**
     * version is an int passed straight through, and syncPeriodDays is a String here as in the
     * POP3 and IMAP calls. Neither is parsed or validated on this side.
     */
    public int setMailAccountForExchange(ComponentName admin, String host, String userid, String domain, String password, String clientId, int version, String syncPeriodDays)
    {
        try
        {
            return getMdmPolicyManager().setMailAccountForExchange(admin, host, userid, domain, password, clientId, version, syncPeriodDays);
        }
        catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }return 400;
    }

    /**
     * protocol is an unvalidated string forwarded with the address; the boolean outcome and its
     * meaning come from the service.
     */
    public boolean removeMailAccount(ComponentName admin, String mailAddress, String protocol)
    {
        try
        {
            return getMdmPolicyManager().removeMailAccount(admin, mailAddress, protocol);
        }
        catch (RemoteException e)
        {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }return false;
    }

    public boolean setAssignePttApp(ComponentName admin, String packageName, String intentName)
    {
        // Rejects null names locally, before any binder call, so the service never receives them.
        // admin is not checked here.
        if ((packageName == null) || (intentName == null)) {
            return false;
        }
        try
        {
            return getMdmPolicyManager().setAssignePttApp(admin, packageName, intentName, UserHandle.myUserId());
        } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }return false;
    }

    /**
     * Returns whatever package name the service holds for this user; null covers both "nothing
     * assigned", if the service returns that, and a failed call.
     */
    public String getAssignedPttPackageName(ComponentName admin)
    {
        try
        {
            return getMdmPolicyManager().getAssignedPttPackageName(admin, UserHandle.myUserId()); } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }
        return null;
    }

    /**
     * Read separately from the package name, so the two values come from two binder calls and are
     * not fetched as one atomic pair.
     */
    public String getAssignedPttIntentName(ComponentName admin)
    {
        try
        {
            return getMdmPolicyManager().getAssignedPttIntentName(admin, UserHandle.myUserId());
        } catch (RemoteException e) {
            Log.w("MdmPolicyManager", "Failed talking with mdm policy service", e);
        }return null;
    }

    /**
     * Asks the service for its version, with no user id. -1 is returned on failure, so comparing
     * this with getLibraryVersion() shows whether client and service agree.
     */
    public int getVersion()
    {
        try
        {
            return getMdmPolicyManager().getVersion();
        } catch (RemoteException e) {
            // The log text here differs slightly from the other methods' message, which matters
            // when searching logs for failures.
            Log.w("MdmPolicyManager", "Failed talking with policy service", e);
        }return -1;
    }

    /**
     * A fixed local value that needs no service connection, so it works even when the service is
     * absent.
     */
    public int getLibraryVersion() {
        return 10;
    }
}
