/*
 * Data model for one chat message: its text, chat id, creation time string, read states and a
 * nested User author. Only id and message can be set. User is a non-static inner class, so it
 * needs an enclosing ChatMessagesBeans instance.
 */
package com.solranor.sophia.beans.ChatSupport;

public class ChatMessagesBeans {

    private int chat_id;
    private String created_at;
    private int id;
    /**
     * An int flag whose getter, getIsMobile, returns the int as stored.
     */
    private int isMobile;
    private String message;
    private int mobile_user_read;
    /**
     * The User object and user_id are independent fields with nothing here linking them.
     */
    private User user;
    private int user_id;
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

    public int getIsMobile () {
        return isMobile;
    }

    public String getMessage () {
        return message;
    }

    public int getMobile_user_read () {
        return mobile_user_read;
    }

    public User getUser () {
        return user;
    }

    public int getUser_id () {
        return user_id;
    }

    public int getUser_read () {
        return user_read;
    }

    public void setId (int id) {
        this.id = id;
    }


    public void setMessage (String message) {
        this.message = message;
    }

    public class User {
        private int id;
        private String name;
        private int sophia_id;

        public int getId () {
            return id;
        }

        public String getName () {
            return name;
        }

        public int getSophia_id () {
            return sophia_id;
        }
    }
}
