package com.dorderix.mythoughtsandstories;

/**
 * Holder for one chat partner: username, unread count, muted and blocked ("Yes"/"No") and user id.
 */
public class ChatItem {
        String uname;
        String unread;
        String muted;
        String blocked;
        String oauthUid;
        ChatItem(String uname, String unread, String muted, String blocked, String oauthUid)
        {
                // Every field stays a string as given; unread holds a count in text form.
                this.uname = uname;
                this.unread = unread;
                this.muted = muted;
                this.blocked = blocked;
                this.oauthUid = oauthUid;
        }
}
