package com.netease.nimlib.sdk;

/**
 * Options the app hands to the SDK's start call.
 */
public class SDKOptions {

    /**
     * Whether the QChat message cache keeps the newest messages of recent channels in memory and
     * in the database.
     */
    public boolean enabledQChatMessageCache = false;
}
