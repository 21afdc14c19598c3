/*
 * Stand-in for Google Play services' client; the sign-in service is not rebuilt. The player starts
 * signed out: only a test's or the example's own call (signedIn = true) signs them in, as the
 * sign-in screen would. connect() answers later on the main thread, as the real service does.
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public static boolean signedIn = false;

	public interface ConnectionCallbacks {
		void onConnected(Bundle bundle);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
			client.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.failedListener = listener;
			return this;
		}

		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	private Context context;
	private ConnectionCallbacks callbacks;
	private OnConnectionFailedListener failedListener;
	private boolean connected;

	public void connect() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (signedIn) {
				connected = true;
				callbacks.onConnected(null);
			} else {
				Intent signIn = new Intent("com.google.android.gms.games.SIGN_IN");
				failedListener.onConnectionFailed(new ConnectionResult(PendingIntent.getActivity(context, 0, signIn, 0)));
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connected = false;
	}
}
