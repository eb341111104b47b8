/*
 * One pooled Apache HttpClient is built per instance and shared by every download started from it.
 * download wraps the URL in a GET request and gives it to an HttpHandler, which runs it on a
 * background thread and returns at once; the caller keeps the handler so it can stop the transfer.
 * For https, the nested factory opens a plain TCP socket, layers the platform's default TLS socket
 * on top, completes the handshake, and checks the host name before the socket is used.
 */
package com.talmeren.study.common.http_down;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * FinalHttp：文件下载，请求在后台线程执行，回调在主线程
 */
public class FinalHttp {

	/**
	 * The pooling connection manager lets consecutive downloads from this instance reuse open
	 * connections.
	 */
	private final CloseableHttpClient httpClient;

	public FinalHttp() {
		// 自己给出http/https的连接方式：httpclient默认的SSL工厂与系统自带的旧版org.apache.http类不兼容
		httpClient = HttpClients.custom()
				.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder
						.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory())
						.register("https", new HttpsSocketFactory()).build()))
				.build();
	}

	/**
	 * 下载url到target文件
	 * 
	 * @param isResume
	 *            true时从已有文件的末尾续传
	 * @return 可用来停止下载的HttpHandler
	 */
	public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callback) {
		HttpGet get = new HttpGet(url);
		HttpHandler<File> handler = new HttpHandler<File>(httpClient, get, callback);
		// execute only queues the work, so the handler is returned while the download is still
		// starting.
		handler.execute(target, isResume);
		return handler;
	}

	/**
	 * 用系统默认的SSLSocketFactory与主机名校验建立https连接
	 */
	private static class HttpsSocketFactory extends PlainConnectionSocketFactory implements
			LayeredConnectionSocketFactory {

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
				throws IOException {
			Socket sock = super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress,
					context);
			// The TCP connection is made first and TLS is layered over it using the host name, so
			// the host name is available for the certificate check below.
			return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			// The true argument makes closing the TLS socket also close the underlying TCP socket.
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(
					socket, target, port, true);
			// The handshake is forced here so that the session, and with it the peer certificate,
			// exists before the host name is checked.
			ssl.startHandshake();
			// On a mismatch the socket is closed and an IOException subclass is thrown, so
			// HttpHandler reports the failure with errorNo 0.
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
				ssl.close();
				throw new SSLPeerUnverifiedException("Host name '" + target + "' does not match the certificate");
			}
			return ssl;
		}
	}
}
