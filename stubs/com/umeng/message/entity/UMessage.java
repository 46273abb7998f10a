// Stand-in for Umeng push (com.umeng.umsdk:push): a received message. A stand-in because the
// served push AAR does not load on the JVM (see PushAgent); only a test hands one to PushAgent.click.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {

    /** The message body's custom field, if any. */
    public String custom;

    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw;
        JSONObject body = raw.optJSONObject("body");
        custom = body == null ? null : body.optString("custom", null);
    }

    public JSONObject getRaw() {
        return raw;
    }
}
