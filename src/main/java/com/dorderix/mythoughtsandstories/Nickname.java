package com.dorderix.mythoughtsandstories;

/**
 * A chat partner's username and the nickname given to it, kept in preferences as JSON.
 */
public class Nickname {
        String name;
        String nickname;
        /**
         * The field names become the JSON keys, e.g. {"name":"NightWriter2","nickname":"Bench"}.
         */
        Nickname(String name, String nickname)
        {
                this.name = name;
                this.nickname = nickname;
        }
}
