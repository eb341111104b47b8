package com.talmeren.study.common.http_down;

/**
 * AjaxCallBack：下载的回调，全部在主线程中调用。
 * 顺序为onStart，若干次onLoading，最后onSuccess或onFailure之一。
 */
public abstract class AjaxCallBack<T> {

	/** 请求开始 */
	public void onStart() {
	}

	/**
	 * 下载进度，写完最后一块后一定会回调一次
	 * 
	 * @param count
	 *            文件总字节数(响应的Content-Length，续传时再加上已有的字节数)
	 * @param current
	 *            已写入的字节数
	 */
	public void onLoading(long count, long current) {
	}

	/** 下载成功，t为写好的文件 */
	public void onSuccess(T t) {
	}

	/**
	 * 下载失败
	 * 
	 * @param errorNo
	 *            HTTP状态码，网络或读写错误时为0
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
