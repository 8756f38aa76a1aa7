/*
 * Plain holder pairing an unread story's title with its story id.
 */
package com.dorderix.mythoughtsandstories;

public class RefOldUnread {
        String title;
        String storyid;
        RefOldUnread(String title,String storyid)
        {
                this.title = title;
                this.storyid = storyid;
        }
}
