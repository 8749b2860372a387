/*
 * Response model for one page of chat messages: infoReturn carries the status and DataInfo carries
 * the ChatMessagesBeans list with an is_last_page marker. All fields are private with getters
 * only.
 */
package com.solranor.sophia.beans.ChatSupport;

import java.util.ArrayList;

public class GetChatMessagesBeans {

    private DataInfo dataInfo;
    private ChatSupportDefaultReturn infoReturn;

    public DataInfo getDataInfo () {
        return dataInfo;
    }

    public ChatSupportDefaultReturn getInfoReturn () {
        return infoReturn;
    }

    public class DataInfo {

        private ArrayList<ChatMessagesBeans> data;
        /**
         * An int marker rather than a boolean, returned unchanged by its getter.
         */
        private int is_last_page;

        public ArrayList<ChatMessagesBeans> getData () {
            return data;
        }

        public int getIs_last_page () {
            return is_last_page;
        }
    }
}
