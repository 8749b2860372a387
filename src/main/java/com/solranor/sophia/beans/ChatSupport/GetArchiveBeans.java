/*
 * Response model holding only an infoReturn status, public and also exposed through a getter.
 */
package com.solranor.sophia.beans.ChatSupport;

public class GetArchiveBeans {

    public ChatSupportDefaultReturn infoReturn;

    public ChatSupportDefaultReturn getInfoReturn () {
        return infoReturn;
    }
}
