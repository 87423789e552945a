/*
 * Adds a ResponseErrorCode to a response, which stays GENERIC_UNKNOWN_UNEXPECTED_ERROR unless the
 * error-code constructor sets it.
 */
package com.zalvidor.wave512.thinclient.model;

public class WSDKResponseModelSignin extends WSDKResponseModel {
	private ResponseErrorCode mResponseErrorCode = ResponseErrorCode.GENERIC_UNKNOWN_UNEXPECTED_ERROR;

	public WSDKResponseModelSignin() {
	}

	public WSDKResponseModelSignin(Code pError) {
		super(pError);
	}

	/**
	 * Always sets the action to Fail, so passing LICENSE_EXPIRED gives a Fail action carrying that
	 * code.
	 */
	public WSDKResponseModelSignin(ResponseErrorCode pErrorCode) {
		super(Code.Fail);
		mResponseErrorCode = pErrorCode;
	}

	public ResponseErrorCode getResponseErrorCode() {
		return mResponseErrorCode;
	}
}
