package app.models;

/**
 * One message of a conversation: when it was written, who wrote it (the sender type the server
 * sends) and its text. No constructor, so all start null.
 */
public class ChatMessage {

    public String date;
    public String senderType;
    public String text;
}
