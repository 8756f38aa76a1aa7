package com.dorderix.mythoughtsandstories;

/**
 * Holder for one published story from mts_getstories. Gson fills the fields by JSON key.
 */
public class DraftStory {
        String storyId;
        String title;
        String content;
        String created;
        String category;
        String author;
        DraftStory(String storyId, String title, String content, String created, String category, String author)
        {
                // Gson can build this class without calling the constructor, so a JSON key that is
                // missing leaves its field null.
                this.storyId = storyId;
                this.title = title;
                this.content = content;
                this.created = created;
                this.category = category;
                this.author = author;
        }
}
