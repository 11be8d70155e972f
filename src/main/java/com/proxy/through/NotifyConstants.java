/*
 * Holds one action name and three extra keys: notification title, logo and message.
 */
package com.proxy.through;

public class NotifyConstants {
    public static String actionName="com.through.app.change";
    public static String titleKey="NOTIFY_TITLE";
    public static String logoKey="NOTIFY_LOGO";
    public static String msgKey="NOTIFY_MSG";
}
