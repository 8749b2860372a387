/*
 * Data model for one chat entry: a Chat with its channel and mobile user, and the LastMessage sent
 * in it. Every field has a getter, while setters exist only for chat, the chat id and
 * mobile_user_read. Chat, MobileUser and LastMessage are non-static inner classes, so creating one
 * outside reflection needs an enclosing ChatBeans instance.
 */
package com.solranor.sophia.beans.ChatSupport;

public class ChatBeans {

    private Chat chat;
    /**
     * Has a getter but no setter here, unlike chat.
     */
    private LastMessage last_message;

    public Chat getChat () {
        return chat;
    }

    public LastMessage getLast_message () {
        return last_message;
    }

    public void setChat (Chat chat) {
        this.chat = chat;
    }

    public class Chat {
        /**
         * The ChannelBeans object and the channel_id below are separate fields, and nothing here
         * keeps them consistent.
         */
        private ChannelBeans channel;
        private int channel_id;
        private int id;
        /**
         * Kept as the raw string; no date parsing happens in this model.
         */
        private String last_interation;
        private MobileUser mobile_user;
        private int mobile_user_id;
        private int status;
        private int user_id;

        public ChannelBeans getChannel () {
            return channel;
        }

        public int getChannel_id () {
            return channel_id;
        }

        public int getId () {
            return id;
        }

        public String getLast_interation () {
            return last_interation;
        }

        public MobileUser getMobile_user () {
            return mobile_user;
        }

        public int getMobile_user_id () {
            return mobile_user_id;
        }

        public int getStatus () {
            return status;
        }

        public int getUser_id () {
            return user_id;
        }

        /**
         * The only setter in Chat.
         */
        public void setId (int id) {
            this.id = id;
        }
    }

    public class MobileUser {
        private int id;
        private String name;

        public int getId () {
            return id;
        }

        public String getName () {
            return name;
        }
    }

    public class LastMessage {

        private int chat_id;
        private String created_at;
        private int id;
        private String message;
        /**
         * Read state kept as an int, and the getter returns it as stored rather than as a boolean.
         */
        private int mobile_user_read;
        private int user_read;

        public int getChat_id () {
            return chat_id;
        }

        public String getCreated_at () {
            return created_at;
        }

        public int getId () {
            return id;
        }

        public String getMessage () {
            return message;
        }

        public int getMobile_user_read () {
            return mobile_user_read;
        }

        public int getUser_read () {
            return user_read;
        }

        /**
         * The only setter in LastMessage, so the read state can change after the object is built.
         */
        public void setMobile_user_read (int mobile_user_read) {
            this.mobile_user_read = mobile_user_read;
        }
    }
}
