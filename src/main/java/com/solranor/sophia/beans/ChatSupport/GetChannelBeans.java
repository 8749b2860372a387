/*
 * Response model wrapping a public list of ChannelBeans, which the getter returns as is.
 */
package com.solranor.sophia.beans.ChatSupport;

import java.util.ArrayList;

public class GetChannelBeans {

    public ArrayList<ChannelBeans> channels;

    public ArrayList<ChannelBeans> getChannels () {
        return channels;
    }
}
