/*
 * Keeps chat lists in display order. mergeChatList puts freshly fetched chats ahead of the chats
 * stored in AppState, drops stored chats whose id reappears, marks the open chat's last message
 * read and saves the result back. insertDateSeparators joins a page of messages onto an existing
 * list, adding a separator entry with id -1 whose message is the dd/MM label wherever the day
 * changes. Both methods read created_at strings in yyyy-MM-dd HH:mm:ss form.
 */
package chat;

import com.solranor.sophia.beans.ChatSupport.ChatBeans;
import com.solranor.sophia.beans.ChatSupport.ChatMessagesBeans;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.connection.AppState;

public abstract class ChatUtils {
    /**
     * Turns a created_at timestamp into its dd/MM label. Unparseable input yields an empty string,
     * which equals the initial lastDate in insertDateSeparators.
     */
    private static String formatDayMonth(String dateStr) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr);
            return new SimpleDateFormat("dd/MM").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Mutates and returns items itself: new chats first, then the stored chats whose id matches no
     * new chat, in stored order. Example: stored ids 1,2,3 and new ids 2,4 give 2,4,1,3.
     */
    public static ArrayList mergeChatList(ArrayList items, int currentChatId) {
        ArrayList stored = AppState.getInstance().getChatList();

        ArrayList<ChatBeans> result = new ArrayList<>(stored);

        // Removals go to the copy in result, so iterating over stored is not disturbed.
        for (Object aStored : stored) {
            ChatBeans storedChat = (ChatBeans) aStored;

            for (Object item : items) {
                ChatBeans newChat = (ChatBeans) item;
                if (newChat.getChat().getId() == storedChat.getChat().getId()) {
                    result.remove(storedChat);
                }
            }
        }

        // Only a positive id marks a chat read, and the flag is set on the incoming item, which is
        // the one that gets stored.
        if (currentChatId > 0) {
            for (Object item : items) {
                ChatBeans newChat = (ChatBeans) item;
                if (newChat.getChat().getId() == currentChatId) {
                    newChat.getLast_message().setMobile_user_read(1);
                }
            }
        }

        items.addAll(result);

        // The merged list replaces the stored one, so the next call merges against it.
        AppState.getInstance().setChatList(items);

        return items;
    }

    /**
     * append true puts the new messages after the existing ones, false puts them in front. A
     * separator row is added wherever the day/month label changes.
     */
    public static ArrayList insertDateSeparators(ArrayList existingMessages, ArrayList newMessages, boolean append) {
        // Holds only the new messages with their separators; it is joined with the existing
        // messages at the end.
        ArrayList<ChatMessagesBeans> result = new ArrayList<>();
        // Stays empty when there are no existing messages, so the first new message gets a
        // separator unless its own date also fails to parse.
        String lastDate = "";

        if (existingMessages.size() > 0) {
            if (append) {
                // Comparing against the last existing day means a page that continues that day
                // gets no repeated separator.
                ChatMessagesBeans lastExistingMessage = (ChatMessagesBeans) existingMessages.get(existingMessages.size() - 1);
                lastDate = formatDayMonth(lastExistingMessage.getCreated_at());
            } else {
                // The existing list starts with a date separator; drop it when the new messages end on the same day
                ChatMessagesBeans firstExistingMessage = (ChatMessagesBeans) existingMessages.get(1);
                // Requires at least two existing entries, with a separator at index 0 and the
                // first real message at index 1.
                String firstExistingMessageDate = formatDayMonth(firstExistingMessage.getCreated_at());
                if (newMessages.size() > 0) {
                    ChatMessagesBeans lastNewMessage = (ChatMessagesBeans) newMessages.get(newMessages.size() - 1);
                    String lastNewMessageDate = formatDayMonth(lastNewMessage.getCreated_at());
                    if (lastNewMessageDate.equals(firstExistingMessageDate)) {
                        // The caller's list loses its leading separator. lastDate stays empty, so
                        // the loop labels the new block itself. Example: new messages on days A,B
                        // before an existing [sep B, msg B] give sep A, msg, sep B, msg, msg.
                        existingMessages.remove(0);
                    } else {
                        lastDate = firstExistingMessageDate;
                    }
                } else {
                    lastDate = firstExistingMessageDate;
                }
            }
        }

        for (Object item : newMessages) {
            ChatMessagesBeans chatMessage = (ChatMessagesBeans) item;
            String messageDate = formatDayMonth(chatMessage.getCreated_at());

            // A separator is added only when the label differs from the previous one. Id -1 marks
            // it as a separator, and its message holds the label.
            if (!messageDate.equals(lastDate)) {
                ChatMessagesBeans separator = new ChatMessagesBeans();
                separator.setId(-1);
                separator.setMessage(messageDate);
                result.add(separator);
                lastDate = messageDate;
            }

            result.add(chatMessage);
        }

        if (append) {
            ArrayList<ChatMessagesBeans> finalResult = new ArrayList<>();
            finalResult.addAll(existingMessages);
            finalResult.addAll(result);
            return finalResult;
        } else {
            result.addAll(existingMessages);
            return result;
        }

    }
}
