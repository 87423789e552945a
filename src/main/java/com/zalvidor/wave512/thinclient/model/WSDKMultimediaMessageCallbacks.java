package com.zalvidor.wave512.thinclient.model;

import com.zalvidor.wave512.thinclient.protocol.types.WtcpPrivateMultimediaResponseUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;

/**
 * Told of each private multimedia message: a reply (op type 2), an unsolicited message (3) or an
 * error (4).
 */
public interface WSDKMultimediaMessageCallbacks {
    void onPrivateMultimediaMessage(int opType, int transactionID, WtcpErrorCode errorCode, WtcpPrivateMultimediaResponseUnsolicited response);
}
