/*
 * Carries one entry from the feed and notification endpoints as string fields that Gson fills by
 * name.
 */
package com.dorderix.mythoughtsandstories;

public class FeedInstance {
    String type;
    String content;
    String storyid;
    String username;
    String title;
    String dt;

    /**
     * Arguments come in a different order from the fields: content first, then storyid and type.
     */
    FeedInstance(String content, String storyid, String type, String username, String title, String dt) {
        this.type = type;
        this.content = content;
        this.storyid = storyid;
        this.username = username;
        this.title = title;
        this.dt = dt;
    }

}
