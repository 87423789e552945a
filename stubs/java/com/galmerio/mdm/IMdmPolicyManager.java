/*
 * Declares a vendor binder interface of device-policy calls; its nested Stub resolves a binder
 * only when that binder already holds an implementation of the interface in this process.
 */
package com.galmerio.mdm;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * PLAIN STAND-IN (compile-only) for the Galmerio vendor AIDL interface of the "mdm_policy" system
 * service, which exists only in that vendor's firmware and is not published. Holds just the calls
 * MdmPolicyManager makes, written from those calls. Stub.asInterface() finds only a service living
 * in this process (queryLocalInterface); on any other device, and under Robolectric, there is no
 * such service and it returns null, as AIDL does for a null binder.
 */
public interface IMdmPolicyManager extends IInterface {

    boolean allowInstallation(ComponentName admin, int fileSize, int uninstall, int userId) throws RemoteException;
    boolean getApplicationEnabledSetting(ComponentName admin, String packageName, int userId) throws RemoteException;
    int getBluetoothRestricted(ComponentName admin, int userId) throws RemoteException;
    int getCaptureRestricted(ComponentName admin, int userId) throws RemoteException;
    int getCellularRestricted(ComponentName admin, int userId) throws RemoteException;
    int getFeatureRestricted(ComponentName admin, int userId) throws RemoteException;
    int getLocationRequired(ComponentName admin, int userId) throws RemoteException;
    int getLocationRestricted(ComponentName admin, int userId) throws RemoteException;
    int getMdmUsbRestricted(ComponentName admin, int userId) throws RemoteException;
    int getMdmWifiRestricted(ComponentName admin, int userId) throws RemoteException;
    int getNativeAppRestricted(ComponentName admin, int userId) throws RemoteException;
    int getNetworkFunctions(ComponentName admin, int userId) throws RemoteException;
    int getSdcardRestricted(ComponentName admin, int userId) throws RemoteException;
    boolean getUnknownSourceEnabledSetting(ComponentName admin, int userId) throws RemoteException;
    int getStorageEncryption(ComponentName admin, int userId) throws RemoteException;
    int getMdmKeyRestricted(ComponentName admin, int userId) throws RemoteException;
    boolean installPackage(ComponentName admin, Uri packageURI, PackageInstallObserver observer, int flags, String installerPackageName, int userId) throws RemoteException;
    boolean hasUnremovablePackage(ComponentName admin, String packageName, int userId) throws RemoteException;
    boolean setApplicationEnabledSetting(ComponentName admin, String packageName, boolean state, int userId) throws RemoteException;
    boolean setBluetoothRestricted(ComponentName admin, int disabled, int userId) throws RemoteException;
    boolean setCaptureRestricted(ComponentName admin, int disabled, int userId) throws RemoteException;
    boolean setCellularRestricted(ComponentName admin, int disabled, int userId) throws RemoteException;
    boolean setFeatureRestricted(ComponentName admin, int disabled, int userId) throws RemoteException;
    boolean setLocationRequired(ComponentName admin, int required, int userId) throws RemoteException;
    boolean setLocationRestricted(ComponentName admin, int disabled, int userId) throws RemoteException;
    boolean setMdmUsbRestricted(ComponentName admin, int disabled, int userId) throws RemoteException;
    boolean setMdmWifiRestricted(ComponentName admin, int disabled, int userId) throws RemoteException;
    boolean setNativeAppRestricted(ComponentName admin, int disabled, int userId) throws RemoteException;
    boolean setNetworkFunctions(ComponentName admin, int disabled, int userId) throws RemoteException;
    boolean setSdcardRestricted(ComponentName admin, int disabled, int userId) throws RemoteException;
    boolean clearUnremovablePackages(ComponentName admin, int userId) throws RemoteException;
    boolean setUnremovablePackages(ComponentName admin, String packageName, int userId) throws RemoteException;
    boolean setUnknownSourceEnabledSetting(ComponentName admin, boolean allowDisabled, int userId) throws RemoteException;
    boolean setStorageEncryption(ComponentName admin, int encryption, int userId) throws RemoteException;
    boolean setMdmKeyRestricted(ComponentName admin, int encryption, int userId) throws RemoteException;
    boolean stopProcessByPackage(ComponentName admin, String packageName, int userId) throws RemoteException;
    boolean uninstallPackage(ComponentName admin, String packageName, PackageDeleteObserver observer, boolean keepData, int userId) throws RemoteException;
    boolean createVpnProfile(ComponentName admin, VpnProfile mVpnProfile, int userId) throws RemoteException;
    boolean removeVpnProfile(ComponentName admin, String vpnName, int userId) throws RemoteException;
    List<String> getVpnNames(ComponentName admin, int userId) throws RemoteException;
    int setMailAccountForPOP3(ComponentName admin, String accountName, String emailAddress, String incomingServer, String outgoingServer, String userid, String password, int port, String signature, String syncPeriodDays, int maxAccountsNotLessThan) throws RemoteException;
    int setMailAccountForIMAP(ComponentName admin, String accountName, String emailAddress, String incomingServer, String outgoingServer, String userid, String password, int port, String signature, String syncPeriodDays, int maxAccountsNotLessThan) throws RemoteException;
    int setMailAccountForExchange(ComponentName admin, String host, String userid, String domain, String password, String clientId, int version, String syncPeriodDays) throws RemoteException;
    boolean removeMailAccount(ComponentName admin, String mailAddress, String protocol) throws RemoteException;
    boolean setAssignePttApp(ComponentName admin, String packageName, String intentName, int userId) throws RemoteException;
    String getAssignedPttPackageName(ComponentName admin, int userId) throws RemoteException;
    String getAssignedPttIntentName(ComponentName admin, int userId) throws RemoteException;
    int getVersion() throws RemoteException;

    /**
     * Unlike a Stub generated by AIDL, this one does not override onTransact, so calls arriving
     * through the binder are never unpacked into the methods above.
     */
    abstract class Stub extends Binder implements IMdmPolicyManager {
        private static final String DESCRIPTOR = "com.galmerio.mdm.IMdmPolicyManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMdmPolicyManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMdmPolicyManager) {
                return (IMdmPolicyManager) local;
            }
            // A binder from another process ends here as null, unlike generated AIDL code, which
            // wraps such a binder in a proxy that sends each call through transact.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
