/*
 * Response model for a chat list: infoReturn carries the status and DataInfo carries the ChatBeans
 * entries with a date_last_update string. All fields are private with getters only.
 */
package com.solranor.sophia.beans.ChatSupport;

import java.util.ArrayList;

public class GetChatBeans {

    private DataInfo dataInfo;
    private ChatSupportDefaultReturn infoReturn;

    public DataInfo getDataInfo () {
        return dataInfo;
    }

    public ChatSupportDefaultReturn getInfoReturn () {
        return infoReturn;
    }

    public class DataInfo {
        private ArrayList<ChatBeans> chats;
        /**
         * Kept as the raw string; no date parsing happens here.
         */
        private String date_last_update;

        public ArrayList<ChatBeans> getChats () {
            return chats;
        }

        public String getDate_last_update () {
            return date_last_update;
        }
    }
}
