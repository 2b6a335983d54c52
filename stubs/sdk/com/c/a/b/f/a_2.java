// Stand-in for the WeChat pay SDK's pay request, under the name the app uses (com.c.a.b.f.a_2):
// c app id, d partner id, e prepay id, f nonce, g timestamp, h package, i sign.
package com.c.a.b.f;

public class a_2 {
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String h;
    public String i;
}
