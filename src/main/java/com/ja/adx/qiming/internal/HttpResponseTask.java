/*
 * Runs an HTTP request in run() and posts a start callback, then a success or failure callback, to
 * the handler. Each post is guarded by canDeliver, so removing the listener from the shared
 * pendingRequests map silences every callback not yet posted. The check happens when posting, not
 * when the handler runs the callback. Status, error fields, payload and the extra-data flag come
 * from HttpResponseBase.
 */
package com.ja.adx.qiming.internal;

import android.os.Handler;
import android.text.TextUtils;

import com.ja.adx.qiming.http.listener.HttpListener;
import com.ja.adx.qiming.utils.LogUtil;

import java.util.Map;

public class HttpResponseTask extends HttpResponseBase implements Runnable
{

	public final Map pendingRequests;

	public final Handler handler;

	public final HttpListener listener;

	public HttpResponseTask(Handler handler, HttpPayload httpPayload, Map pendingRequests, HttpListener listener)
	{
		super(httpPayload);
		this.handler = handler;
		this.pendingRequests = pendingRequests;
		this.listener = listener;
	}

	// Callbacks are only posted while the listener is still registered.
	public final boolean canDeliver()
	{
		return this.handler != null && this.listener != null && this.pendingRequests != null
				&& this.pendingRequests.get(this.listener) != null;
	}

	public void run()
	{
		dispatchStart();
		String output = performRequest();
		// Failure needs both a non-200 status and an empty body; e.g. status 500 with body "x"
		// still reaches dispatchSuccess("x").
		if (statusCode != 200 && TextUtils.isEmpty(output))
		{
			dispatchFailure();
			return;
		}
		dispatchSuccess(output);

	}

	public final void dispatchSuccess(final String response)
	{
		if (canDeliver())
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					LogUtil.d( "httpRe", "请求响应");
					LogUtil.d( "httpRe", payload.describe());
					listener.onRequestSuccess(response);
					// With deliverExtra set, the listener receives two success calls, the plain
					// one first.
					if (deliverExtra)
					{
						listener.onRequestSuccess(response, extraData);
					}
				}
			});
		}
	}

	public final void dispatchFailure()
	{
		if (canDeliver())
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					LogUtil.d( "httpRe", "请求响应");
					LogUtil.d( "httpRe", payload.describe());
					LogUtil.d( "httpRe", "code:"+errorCode+", msg:"+errorMessage);
					// Only code -2001 uses the three-argument overload, which adds the payload
					// description, or "" when payload is null.
					if(errorCode==-2001)
					{

						listener.onRequestFailed(errorCode, errorMessage, payload==null?"":payload.describe());
					}else
					{
						listener.onRequestFailed(errorCode, errorMessage);
					}
				}
			});
		}
	}

	public final void dispatchStart()
	{
		if (canDeliver())
		{
			handler.post(new Runnable()
			{

				public void run()
				{
					listener.onRequestStart();
				}
			});
		}
	}

}
