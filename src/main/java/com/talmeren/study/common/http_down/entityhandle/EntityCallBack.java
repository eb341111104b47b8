/*
 * Receives download progress: total bytes, bytes so far, and a finished flag.
 */
package com.talmeren.study.common.http_down.entityhandle;

public interface EntityCallBack {
	void callBack(long total, long current, boolean isSuccess);
}
