/*
 * Holds a return code and its description, embedded as infoReturn in the chat support response
 * models, with both fields settable.
 */
package com.solranor.sophia.beans.ChatSupport;

/**
 * Default class from API chat support
 * */

public class ChatSupportDefaultReturn {

    private String returnDescr;
    private int returnID;

    public String getReturnDescr () {
        return returnDescr;
    }

    public int getReturnID () {
        return returnID;
    }

    public void setReturnDescr (String returnDescr) {
        this.returnDescr = returnDescr;
    }

    public void setReturnID (int returnID) {
        this.returnID = returnID;
    }
}
