/*
 * Turns each event into a JSON object with its id, network type, current time and optional params.
 * The object is written as one newline-ended line through fileTracer. Nothing is traced while
 * fileTracer is null.
 */
package com.fentenix.service.logs;

import com.fentenix.service.debug.FileTracer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an event into one JSON line of the statistics log.
 */
public abstract class PayTracer {
	private static PayTracer sInstance = null;

	protected FileTracer fileTracer = null;

	public static void setInstance(PayTracer tracer) {
		sInstance = tracer;
	}

	public void trace(String eventId, String netType, Map<?, ?> map) {
		if (fileTracer == null) {
			return;
		}
		try {
			JSONObject event = new JSONObject();
			event.put("eventId", eventId);
			event.put("netType", netType);
			event.put("time", System.currentTimeMillis());
			if (map != null) {
				// The map becomes a nested object, so its entries stay apart from the fixed keys.
				event.put("params", new JSONObject(map));
			}
			fileTracer.trace(event.toString() + "\n");
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
}
