/*
 * Checked exception for business failures, created either without a message or with a detail
 * message.
 */
package com.talmeren.study.common.exception;

/**
 * Description:业务运行异常
 * 
 */
public class CommonException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public CommonException() {
		super();
	}
	
	public CommonException(String detailMessage) {
		super(detailMessage);
	}

}
