// Stand-in for the Getui push SDK's com.igexin.sdk.Tag (a push tag name); the push service is not rebuilt.
package com.igexin.sdk;

public class Tag {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
