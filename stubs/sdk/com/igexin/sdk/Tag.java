// Stand-in for the Getui push SDK's Tag: one tag a user is pushed to by.
package com.igexin.sdk;

public class Tag {
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
