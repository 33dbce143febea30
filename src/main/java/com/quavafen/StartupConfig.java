/*
 * A mutable holder of five independent strings, two of them icons of different sizes plus a name
 * and a URL, each read and written through its own getter and setter with no checks, so anything
 * never set stays null.
 */
package com.quavafen;

public class StartupConfig {

    private String icon;
    private String largeIcon;
    private String url;
    private String name;
    private String smallIcon;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(String largeIcon) {
        this.largeIcon = largeIcon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(String smallIcon) {
        this.smallIcon = smallIcon;
    }
}
