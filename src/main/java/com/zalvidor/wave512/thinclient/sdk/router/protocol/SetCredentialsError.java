/*
 * Holds a set-credentials error: an ErrorCode plus extra data whose presence depends on that code,
 * with a nested adapter to read and write it. Reading picks the payload by switching on the code,
 * and writing emits only the fields that are not null, so an object built by readFrom is written
 * back in the same layout.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo;

import java.util.List;

public abstract class SetCredentialsError {
    public abstract String contact();

    public abstract ErrorCode error();

    public abstract String hashedDeviceId();

    public abstract List<ProfileInfo> profiles();

    /**
     * Parameter order differs from the accessor order; the generated constructor takes error,
     * profiles, contact, then the device id.
     */
    public static SetCredentialsError create(ErrorCode error, List<ProfileInfo> profiles, String contact, String hashedDeviceId) {
        return new AutoValue_SetCredentialsError(error, profiles, contact, hashedDeviceId);
    }

    public static class Adapter extends MessageAdapter<SetCredentialsError> {
        public Adapter() {
            super(ControlMessage.OpCode.SET_CREDENTIALS, ControlMessage.OpType.ERROR);
        }

        @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
        public SetCredentialsError readFrom(Message in, TypeAdapterFactory factory) {
            // All three extras start null and stay null unless the code calls for them.
            String contact = null;
            String hashedDeviceId = null;
            List<ProfileInfo> profiles = null;
            ErrorCode error = readType(in, ErrorCode.class, factory);
            // The payload following the error code depends on the code
            switch (error) {
                // INVALID_PROFILE_ID carries a list of ProfileInfo after the code.
                case INVALID_PROFILE_ID:
                    profiles = readList(in, ProfileInfo.class, factory);
                    break;
                // These four codes carry two strings: contact, then the hashed device id.
                case DEVICE_AUTH_REQ:
                case USER_DEVICE_NOT_AUTH:
                case DEVICE_NOT_AUTH:
                case USER_DEVICE_AUTH_REQ:
                    contact = in.readString();
                    hashedDeviceId = in.readString();
                    break;
            }
            // Any code not listed above reads nothing more, so the value holds only the error.
            return SetCredentialsError.create(error, profiles, contact, hashedDeviceId);
        }

        @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
        public void writeTo(Message out, SetCredentialsError obj, TypeAdapterFactory factory) {
            // For example DEVICE_AUTH_REQ with contact and id set writes the code, the contact
            // string, then the id string, as readFrom expects.
            writeType(out, obj.error(), factory);
            List<ProfileInfo> profiles = obj.profiles();
            if (profiles != null) {
                writeList(out, profiles, factory);
            }
            String contact = obj.contact();
            if (contact != null) {
                out.writeString(contact);
            }
            String hashedDeviceId = obj.hashedDeviceId();
            if (hashedDeviceId != null) {
                out.writeString(hashedDeviceId);
            }
        }
    }
}
