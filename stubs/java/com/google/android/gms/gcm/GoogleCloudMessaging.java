package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging: register returns an id made from the sender ids and the
 * app's package; getMessageType reads the intent's "message_type" extra, a plain message when absent.
 */
public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String... senderIds) throws IOException {
		String name = TextUtils.join(",", senderIds) + ":" + mContext.getPackageName();
		return "APA91b" + UUID.nameUUIDFromBytes(name.getBytes("UTF-8")).toString().replace("-", "");
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
