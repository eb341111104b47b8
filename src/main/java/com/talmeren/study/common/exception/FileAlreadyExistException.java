/*
 * Checked CommonException subtype whose only constructor requires a message, passed straight to
 * CommonException.
 */
package com.talmeren.study.common.exception;

/**
 * 保存文件时，如果文件已经存在，则会抛出此异常
 *
 */
public class FileAlreadyExistException extends CommonException{

    private static final long serialVersionUID = 1L;
    
    public FileAlreadyExistException(String message) {
        super(message);
    }

}
