package com.dorderix.mythoughtsandstories.chat.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Turns the "dd MM yy hh:mm a" date stored with a message into the short text shown under it,
 * e.g. "05 Mar 07:30 PM".
 */
public class MessageFormatter {

    public static String format(String date) {
        try {
            // Both formats use the default locale, so the month name follows it: "05 03 24 07:30
            // PM" gives "05 Mar 07:30 PM".
            return new SimpleDateFormat("dd MMM hh:mm a").format(new SimpleDateFormat("dd MM yy hh:mm a").parse(date));
        } catch (ParseException e) {
            // A date in another form is shown as it came.
            return date;
        }
    }
}
