package com.solranor.sophia.beans.ChatSupport;

/**
 * A chat channel: the id is passed on as the "channelID" int extra and the name is shown on the
 * rows and as the chat title.
 */
public class ChannelBeans {

    /**
     * Gson fills these from the JSON keys id and name, so renaming the fields changes the keys
     * that are read.
     */
    private int id;
    private String name;

    public int getId () {
        return id;
    }

    public String getName () {
        return name;
    }
}
