package after.glow.editor.network;

import after.glow.editor.StringIds;
import after.glow.editor.wikiApplication;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Vector;

/**
 * One HTTP request, run on a worker thread; its messages reach the listener on the UI thread.
 * Status: 0 pending, 1 timed out, 2 I/O failure, 3 non-200 reply, 4 done (body buffered).
 */
public final class NetworkRequest {

	public static final Vector<NetworkRequest> pendingRequests = new Vector<NetworkRequest>();

	volatile int state = 0;
	private final TaskHandler handler;
	private final String url;
	private final String postData;
	private final boolean post;
	private final boolean binary;
	private final int timeoutMs;
	private final long type;
	private byte[] data;
	private int length;

	private NetworkRequest(HttpRequestListener listener, Activity activity, String url,
			String postData, boolean post, boolean binary, int timeoutMs, long type) {
		this.url = url;
		this.postData = postData;
		this.post = post;
		this.binary = binary;
		this.timeoutMs = timeoutMs;
		this.type = type;
		handler = new ResultHandler(this, listener, activity);
	}

	/**
	 * Call from the UI thread. Posts postData as a form when post is true, else GETs url, with
	 * "?" + postData appended when postData is not empty.
	 */
	public static NetworkRequest execute(HttpRequestListener listener, Activity activity,
			String url, String postData, boolean post, boolean binary, int timeoutMs, long type) {
		NetworkRequest request = new NetworkRequest(listener, activity, url, postData, post,
				binary, timeoutMs, type);
		pendingRequests.add(request);
		if (activity != null)
			activity.setProgressBarIndeterminateVisibility(true);
		new Thread(new RequestStarter(request)).start();
		return request;
	}

	public int getStatus() {
		return state;
	}

	public long getType() {
		return type;
	}

	/** The body as a stream, or null when no body was received. */
	public DataInputStream getStream() {
		if (data == null)
			return null;
		return new DataInputStream(new ByteArrayInputStream(data, 0, length));
	}

	public byte[] getData() {
		return data;
	}

	public int getDataLength() {
		return length;
	}

	void initState() {
		data = null;
		length = 0;
	}

	void setStatusText(String text) {
		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		send(bundle);
	}

	/** The request goes in msg.obj, so it lives until its messages are handled. */
	private void send(Bundle bundle) {
		Message msg = handler.obtainMessage(0, this);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/** Blocking; runs on the worker thread. */
	void execute() {
		int result;
		HttpURLConnection conn = null;
		try {
			String target = (post || postData.length() == 0) ? url : url + "?" + postData;
			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(postData.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				result = 3;
			} else {
				int total = conn.getContentLength();
				ByteArrayOutputStream body = new ByteArrayOutputStream(total > 0 ? total : 4096);
				InputStream in = conn.getInputStream();
				byte[] chunk = new byte[4096];
				int n;
				int lastPercent = -1;
				while ((n = in.read(chunk)) != -1) {
					body.write(chunk, 0, n);
					// Progress is sent only when the length is known.
					if (total > 0) {
						int percent = (int) Math.min(100L, body.size() * 100L / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							Bundle bundle = new Bundle();
							bundle.putInt("progress", percent);
							send(bundle);
						}
					}
				}
				in.close();
				data = body.toByteArray();
				length = data.length;
				result = 4;
			}
		} catch (SocketTimeoutException e) {
			result = 1;
		} catch (IOException e) {
			result = 2;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		state = result;
		// Removed before "done" is posted, so the handler and onComplete see the pending count
		// without this request.
		pendingRequests.remove(this);
		Bundle bundle = new Bundle();
		if (result != 4)
			bundle.putString("text", wikiApplication.appContext.getString(StringIds.http_failure));
		bundle.putBoolean("done", true);
		send(bundle);
	}

	/** Runs on the UI thread after onComplete. */
	void finish() {
		handler.removeCallbacksAndMessages(null);
	}
}
