/*
 * Response model for a chat support user: infoReturn holds the return code and description, and
 * dataInfo holds a token plus a UserInfo whose campus, course and period are each an InfoCampus ID
 * and name pair. Only InfoCampus has setters.
 */
package com.solranor.sophia.beans.ChatSupport;

public class ChatSupportUserBeans {

    private DataInfo dataInfo;
    private ChatSupportDefaultReturn infoReturn;

    public DataInfo getDataInfo () {
        return dataInfo;
    }
    public ChatSupportDefaultReturn getInfoReturn () {
        return infoReturn;
    }

    public class DataInfo {

        private String token;
        private UserInfo userInfo;

        public String getToken () {
            return token;
        }

        public UserInfo getUserInfo () {
            return userInfo;
        }

    }

    public class UserInfo {

        /**
         * Capitalized field names are read through getters such as getCampus.
         */
        private InfoCampus Campus;
        /**
         * An int, while each InfoCampus ID is a String.
         */
        private int Codigo;
        private InfoCampus Course;
        private InfoCampus Period;

        public InfoCampus getCampus () {
            return Campus;
        }

        public int getCodigo () {
            return Codigo;
        }

        public InfoCampus getCourse () {
            return Course;
        }

        public InfoCampus getPeriod () {
            return Period;
        }

    }

    public class InfoCampus {

        private String ID;
        private String Name;

        public String getID () {
            return ID;
        }

        public String getName () {
            return Name;
        }

        public void setID (String ID) {
            this.ID = ID;
        }

        public void setName (String name) {
            Name = name;
        }
    }
}
