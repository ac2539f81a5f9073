package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Google Mobile Ads' AdRequest: the test devices and network extras of one ad request. */
public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";
	public static final int ERROR_CODE_NO_FILL = 3;

	private final List<String> mTestDevices;
	private final Map<Class<?>, Bundle> mNetworkExtras;

	private AdRequest(Builder builder) {
		mTestDevices = builder.mTestDevices;
		mNetworkExtras = builder.mNetworkExtras;
	}

	public static final class Builder {
		private final List<String> mTestDevices = new ArrayList<String>();
		private final Map<Class<?>, Bundle> mNetworkExtras = new HashMap<Class<?>, Bundle>();

		public Builder addTestDevice(String deviceId) {
			mTestDevices.add(deviceId);
			return this;
		}

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			mNetworkExtras.put(adapterClass, extras);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
