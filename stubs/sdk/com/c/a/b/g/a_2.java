// Stand-in for the WeChat pay SDK's API object (billing), under the name the app uses
// (com.c.a.b.g.a_2). The WeChat client is not installed here: a() is false, registering an app
// id fails and a pay request is not sent (false).
package com.c.a.b.g;

public class a_2 {
    /** Registers the app id with the WeChat client; false, as there is no client. */
    public boolean a(String appId) {
        return a();
    }

    /** Whether the WeChat client is installed: never here. */
    public boolean a() {
        return false;
    }

    /** Sends a pay request to the WeChat client; false, as there is no client to take it. */
    public boolean a(com.c.a.b.f.a_2 request) {
        return a();
    }
}
