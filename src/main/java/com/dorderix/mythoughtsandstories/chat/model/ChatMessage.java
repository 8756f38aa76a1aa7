package com.dorderix.mythoughtsandstories.chat.model;

/**
 * One chat message: its row id, sender and receiver ids, text, sent date and the sender's name.
 */
public class ChatMessage {
    public int rowId;
    public String senderId;
    public String receiverId;
    public String message;
    public String sentDate;
    public String senderName;

    /**
     * sentDate stays text in the "dd MM yy hh:mm a" form; MessageFormatter turns it into the text
     * shown.
     */
    public ChatMessage(int rowId, String senderId, String receiverId, String message, String sentDate, String senderName) {
        this.rowId = rowId;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.message = message;
        this.sentDate = sentDate;
        this.senderName = senderName;
    }
}
