/*
 * Holds one comment's author and text as package-visible fields.
 */
package com.dorderix.mythoughtsandstories;

public class CommentsClass {
    String user;
    String comment;

    CommentsClass(String user, String comment) {
        this.user=user;
        this.comment=comment;
    }
}
