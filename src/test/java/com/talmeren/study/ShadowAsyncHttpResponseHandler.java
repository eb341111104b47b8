/*
 * Every response handler that has sent a message is kept in a static set until its finish message
 * has been handled. sendMessage adds the real handler to the set and then calls the library's own
 * sendMessage through a reflector. handleMessage runs the library's code first. Afterwards, even
 * if that code threw, it drops the handler from the set when the message was the finish one.
 */
package com.talmeren.study;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Message;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * loopj 1.4.4's handler reaches the AsyncHttpResponseHandler only through a WeakReference: once the request
 * thread is done, a GC before the main looper runs the messages drops the answer unseen (loopj issue #453).
 * Tests idle the main looper only between steps, so that GC happens; this keeps each handler reachable
 * from its first message until its finish message has been handled.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler", isInAndroidSdk = false)
public class ShadowAsyncHttpResponseHandler {
	/**
	 * Only a message with this what value releases a handler; any other message leaves it in the
	 * set.
	 */
	private static final int FINISH_MESSAGE = 3;
	/**
	 * The set compares by identity, so two handlers that are equal by equals() are still kept
	 * apart. It is synchronized because adds come from the request thread and removes come from
	 * the main looper.
	 */
	private static final Set<Object> PENDING = Collections.synchronizedSet(
			Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));

	@RealObject
	private Object real;

	@Implementation
	protected void sendMessage(Message msg) {
		PENDING.add(real);
		reflector(HandlerReflector.class, real).sendMessage(msg);
	}

	@Implementation
	protected void handleMessage(Message msg) {
		try {
			reflector(HandlerReflector.class, real).handleMessage(msg);
		} finally {
			if (msg.what == FINISH_MESSAGE) {
				PENDING.remove(real);
			}
		}
	}

	@ForType(className = "com.loopj.android.http.AsyncHttpResponseHandler")
	interface HandlerReflector {
		@Direct
		void sendMessage(Message msg);

		@Direct
		void handleMessage(Message msg);
	}
}
