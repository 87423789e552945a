/*
 * Reports an operation's outcome as a Code of Success, Fail or UnsolicitedDisconnect, plus an int
 * error code. The no-argument constructor means Success. ResponseErrorCode lists numbered status
 * and failure reasons, which the sign-in subclass attaches to a response.
 */
package com.zalvidor.wave512.thinclient.model;

public class WSDKResponseModel {
	private com.zalvidor.wave512.thinclient.model.WSDKResponseModel.Code mActionCode;
	private int mErrorCode;

	public WSDKResponseModel() {
		mActionCode = Code.Success;
	}

	public WSDKResponseModel(Code pError) {
		mActionCode = pError;
	}

	public Code getActionCode() {
		return mActionCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	/**
	 * Coarse outcome returned by getActionCode; the finer reasons are held in ResponseErrorCode.
	 */
	public enum Code {Success, Fail, UnsolicitedDisconnect}

	/**
	 * Numbers mostly rise in steps of 10 from 0 to 520, and -5 is the only negative one. Ordinals
	 * differ from the numbers: SUCCESS has ordinal 1 but value 0, so only getValue gives the
	 * number.
	 */
	public enum ResponseErrorCode {
		// 0-100
		GENERIC_UNKNOWN_UNEXPECTED_ERROR(-5),
		SUCCESS(0),
		CONNECTING(1),
		CELL_CALL(10),
		FAIL_DATA(20),
		FAIL_CREDENTIALS(30),
		FAIL_CREDENTIALS_SERVER(35),
		FAIL_CLOUD_LOCATOR_TIMEOUT(40),
		FAIL_CLOUD_LOCATOR_NO_VOICESTACK_ACCESS(50),
		FAIL_CLOUD_LOCATOR_NO_VOICESTACK_DEFINED(60),
		SERVER_UNREACHABLE(70),
		LOCATOR_NOT_FOUND(80),
		LOCATOR_TIMEOUT(90),

		// 100-200
		LOCATOR_LOCAL_CONNECTION_CLOSED(100),
		LOCATOR_UNKNOWN_SOCKET_EXCEPTION(110),
		LOCATOR_SSL_EXCEPTION(120),
		LOCATOR_RESPONSE_INVALID(130),
		LOCATOR_RESPONSE_EMPTY(140),
		LOCATOR_ERROR_EXCEPTION(150),
		PROXY_UNREACHABLE(160),
		PROXY_NOT_FOUND(170),
		PROXY_TIMEOUT(180),
		SSL_HANDSHAKE_EXCEPTION(190),
		CONNECT_EXCEPTION(200),

		// 200-300
		UNEXPECTED_PROXY_ERROR(210),
		STACK_THREAD_EXCEPTION(220),
		NO_USER_PROFILES(230),
		PROCESSING_THREAD_ERROR(240),
		UNEXPECTED_THREAD_ERROR(250),
		STACK_REQUEST_RESPONSE_TIMEOUT(260),
		STACK_READ_OVERFLOW(270),
		STACK_READ_UNDERFLOW(280),
		STACK_READ_UNKNOWN_MESSAGE(290),
		STACK_READ_INVALID_HEADER(300),

		// 300-400
		STACK_READ_UNEXPECTED_RESPONSE(310),
		STACK_MESSAGE_UNKNOWN_ERROR(320),
		UNSOLICITED_SESSION_CLOSE(330),
		DISCONNECTED_SESSION_CLOSE(340),
		STACK_REMOTE_SESSION_CLOSE(350),
		UNEXPECTED_STACK_ERROR(360),
		REMOTE_CONNECTION_CLOSED(370),
		LOCAL_CONNECTION_CLOSED(380),
		UNEXPECTED_SOCKET_ERROR(390),
		DATA_DISCONNECTED_EXCEPTION(400),

		// 400-500
		LOCATOR_CLOUD_ERROR_EXCEPTION(410),
		SSL_EXCEPTION(420),
		UNKNOWN_SESSION_EVENT_ERROR(430),
		INVALID_PROFILE_ID(440),
		MGS_XML_ERROR(450),
		SIGN_IN_LIMIT_TOO_MANY(460),
		UNKNOWN_SET_CREDENTIALS_ERROR(470),
		NO_CHANNELS_OR_NO_PHONE_LINE(480),
		INVALID_CONNECTION_INFO(490),
		INVALID_AUDIO_CODEC(500),

		// 500+
		LOCATOR_UNKNOWN_ERROR(510),
		LICENSE_EXPIRED(520);

		private int responseCodeNum;

		ResponseErrorCode(int pResponseCodeNum) {
			responseCodeNum = pResponseCodeNum;
		}

		/**
		 * Package-private, so only code in this package can read the number.
		 */
		int getValue() {
			return responseCodeNum;
		}
	}
}
