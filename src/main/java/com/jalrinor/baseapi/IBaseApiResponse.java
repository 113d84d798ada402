package com.jalrinor.baseapi;

/**
 * The screen that starts an API call implements this to receive the answer, routed by the request
 * code it passed.
 */
public interface IBaseApiResponse {

	void apiResponse(String response, int requestCode);

	void requestTimeout(int requestCode);

	/**
	 * The error code comes first here and the request code second.
	 */
	void apiResponseError(int intErrorCode, int requestCode);
}
