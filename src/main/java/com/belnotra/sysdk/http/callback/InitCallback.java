/*
 * Callback interface reporting initialization success, or failure with a message.
 */
package com.belnotra.sysdk.http.callback;

public interface InitCallback {
	public void onSuccess();
	public void onFailed(String msg);
}
