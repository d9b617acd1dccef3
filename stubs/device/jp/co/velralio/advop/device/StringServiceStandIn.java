/*
 * Stand-in for the device's string service (not the real service): it answers the ordered
 * GET_STRING for a "string_id" with result extras "result" (the text's bytes in its charset),
 * "code_id" (the charset's CharCodeType id) and "lang_id", from stubs/device/data/strings.json.
 * An unknown id answers with no text.
 */
package jp.co.velralio.advop.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.Charset;

public final class StringServiceStandIn extends BroadcastReceiver {

	public static final String GET_STRING = "jp.co.velralio.advop.legacy.GET_STRING";

	public static void start(Context context) {
		context.registerReceiver(new StringServiceStandIn(), new IntentFilter(GET_STRING));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle answer = new Bundle();
		answer.putInt("lang_id", 0);
		try {
			JsonObject entry = RestServiceStandIn.data("strings.json").getAsJsonObject(String.valueOf(intent.getIntExtra("string_id", 0)));
			if (entry != null) {
				answer.putByteArray("result", entry.get("text").getAsString().getBytes(Charset.forName(entry.get("charset").getAsString())));
				answer.putInt("code_id", entry.get("code_id").getAsInt());
			}
		} catch (IOException e) {
			// no table: no text
		}
		setResultExtras(answer);
	}
}
