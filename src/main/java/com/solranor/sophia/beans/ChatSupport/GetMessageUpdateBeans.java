/*
 * Response model for updates that combines a list of ChatBeans chats, a date_last_update string
 * and ChatMessagesBeans under Messages.data, plus the infoReturn status. Every field is public as
 * well as having a getter, so it can be read or replaced directly. DataInfo and Messages are
 * non-static inner classes.
 */
package com.solranor.sophia.beans.ChatSupport;

import java.util.ArrayList;

public class GetMessageUpdateBeans {

    public DataInfo dataInfo;
    public ChatSupportDefaultReturn infoReturn;

    public DataInfo getDataInfo () {
        return dataInfo;
    }

    public ChatSupportDefaultReturn getInfoReturn () {
        return infoReturn;
    }

    public class DataInfo {
        public ArrayList<ChatBeans> chats;
        public String date_last_update;
        public Messages messages;

        public ArrayList<ChatBeans> getChats () {
            return chats;
        }

        public String getDate_last_update () {
            return date_last_update;
        }

        public Messages getMessages () {
            return messages;
        }
    }

    public class Messages {

        public ArrayList<ChatMessagesBeans> data;

        public ArrayList<ChatMessagesBeans> getData () {
            return data;
        }
    }
}
