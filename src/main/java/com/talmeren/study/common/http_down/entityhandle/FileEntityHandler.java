/*
 * Writes an HTTP response body to a local file and reports progress to an EntityCallBack. It
 * either overwrites the file or appends after the bytes already there. The stop flag set through
 * setStop is checked before the stream opens, before reading and before each 1 KB chunk, so a
 * caller can cut a transfer short.
 */
package com.talmeren.study.common.http_down.entityhandle;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class FileEntityHandler {
	private boolean mStop = false;
	/**
	 * @return the mStop
	 */
	public boolean isStop() {
		return mStop;
	}

	/**
	 * @param mStop the mStop to set
	 */
	public void setStop(boolean mStop) {
		this.mStop = mStop;
	}


	/**
	 * 处理http请求返回的实体内容，当前情况为文件写到本地，传回File类型的结果
	 * 
	 * @param response
	 *            http请求的response
	 * @param entity
	 *            http请求的返回实体
	 * @param callBack
	 *            回调函数
	 * @param filePath
	 *            文件存放路径
	 * @param isResume
	 *            false表示不从断点处续传，true表示从断点续传
	 * @return 写入的文件，路径为空时返回null
	 * @throws IOException 
	 */
	public Object handleEntity(HttpResponse response, HttpEntity entity, 
			EntityCallBack callBack, String filePath,boolean isResume) throws IOException {
		// 判断文件路径是否正确
		if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(filePath.trim())) {
			// A null, empty or whitespace-only path yields null without touching the file system.
			return null;
		}
		// 读取文件准备写入
		File writeFile = new File(filePath);
		if (!writeFile.exists()) {
			writeFile.createNewFile();
		}

		if (mStop) {
			return writeFile;
		}
		FileOutputStream fos = null;
		long current = 0;
		if (isResume) {
			// Resume counts the existing bytes as already done and opens in append mode, so
			// progress continues from the file's current length.
			current = writeFile.length();
			fos = new FileOutputStream(filePath, true);
		} else {
			fos = new FileOutputStream(filePath);
		}

		try {
			if (mStop) {
				return writeFile;
			}
			InputStream inputStream = entity.getContent();
			// 取到文件长度
			long total = 0;
			Header[] headers = response.getAllHeaders();
			for(Header header : headers){
				if("Content-Length".equalsIgnoreCase(header.getName())){
					String value = header.getValue();
					// Total is the existing bytes plus this response's Content-Length: 500 bytes
					// on disk and a 1500-byte body give 2000. If several headers match, the last
					// one wins.
					total = current + Long.valueOf(value);
				}
			}
			// Without a Content-Length header, total stays equal to current, so nothing is read
			// and the file is returned as is.
			if(current>=total){
				return writeFile;
			}
		
			// 处理数据
			if (mStop) {
				return writeFile;
			}
			byte buffer[] = new byte[1024];
			int writeedSize = -1;
			while (!mStop && current < total) {
				writeedSize = inputStream.read(buffer, 0, buffer.length);
				if (writeedSize > 0) {
					fos.write(buffer, 0, writeedSize);
					current += writeedSize;
					callBack.callBack(total, current,false);
				} else {
					break;
				}
			}
		
			callBack.callBack(total, current,true);
			//判断文件是否完整下载
			if(mStop && current < total){
				throw new IOException("user stop download thread");
			}
			return writeFile;
		} finally {
			fos.close();
		}
	}

}
