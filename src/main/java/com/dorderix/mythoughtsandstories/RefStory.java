/*
 * Plain holder for one story's display and author data: title, content, author, view count, author
 * id and name, story id and a pay-request value. All eight fields are strings set once in the
 * constructor, with no parsing or checking.
 */
package com.dorderix.mythoughtsandstories;

public class RefStory {
        String title;
        String content;
        String author;
        String view_count;
        String aid;
        String aname;
        String id;
        String requestPay;
        RefStory(String title, String content, String author, String view_count, String aid, String aname,String id,String requestPay)
        {
                this.title = title;
                this.content = content;
                this.author = author;
                this.view_count = view_count;
                this.aid = aid;
                this.aname = aname;
                this.id = id;
                this.requestPay = requestPay;
        }
}
