/*
 * Holds a permission name built by appending the package name to a fixed prefix.
 */
package com.gardetor.xiongxionghua;

public final class PushConfig {
    public static final class GetuiPermission {
        public static final String GETUI_PERMISSION = "getui.permission.GetuiService." + "com.gardetor.xiongxionghua";
    }
}
