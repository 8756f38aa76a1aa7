/*
 * Plain holder for a draft, with its title, content and story id, all set in the constructor.
 */
package com.dorderix.mythoughtsandstories;

public class RefDraft {
        String title;
        String content;
        String sid;
        RefDraft(String title,String content, String sid)
        {
                this.title = title;
                this.content = content;
                this.sid = sid;
        }
}
