/*
 * Html.fromHtml calls handleTag once when each tag it does not handle opens and once when it
 * closes, passing the text built so far. For lists, a stack of open lists drives the indent and
 * numbering. For strikethrough, a zero-width marker span records where the run began, and on
 * closing it is replaced by a real StrikethroughSpan. newLine keeps each list and list item
 * starting on its own line.
 */
package com.melvovio.app.utils;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Renders the tags Html.fromHtml leaves to a handler: ul/ol lists (bullets or numbers, indented
 * per level) and strike/s/del (strikethrough).
 */
public class HtmlTagHandler implements Html.TagHandler {

    /** One entry per open list: -1 for ul, otherwise the last number used in the ol. */
    private final Deque<Integer> lists = new ArrayDeque<>();

    /**
     * A marker-only type. Its zero-length spans record where a strike tag opened, and it is never
     * rendered.
     */
    private static class Strike {
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        String t = tag.toLowerCase();
        if (t.equals("ul") || t.equals("ol")) {
            if (opening) {
                lists.push(t.equals("ul") ? -1 : 0);
            } else if (!lists.isEmpty()) {
                // A closing list tag with no list open is ignored, so the stack never underflows.
                lists.pop();
            }
            // The line break is added on both opening and closing, so the list starts and ends on
            // its own line. newLine adds at most one.
            newLine(output);
        } else if (t.equals("li")) {
            newLine(output);
            if (opening) {
                StringBuilder prefix = new StringBuilder();
                // Each enclosing list beyond the first adds four spaces, so an item in a
                // third-level list gets eight.
                for (int i = 1; i < lists.size(); i++) {
                    prefix.append("    ");
                }
                if (!lists.isEmpty() && lists.peek() >= 0) {
                    // The top entry is replaced with its incremented value, so the second li of an
                    // ol gets "2. ". A ul's -1 and an li outside any list both get the bullet.
                    int number = lists.pop() + 1;
                    lists.push(number);
                    prefix.append(number).append(". ");
                } else {
                    prefix.append("\u2022 ");
                }
                output.append(prefix);
            }
        } else if (t.equals("strike") || t.equals("s") || t.equals("del")) {
            int len = output.length();
            if (opening) {
                // SPAN_MARK_MARK keeps this zero-width mark before any text appended later, so
                // getSpanStart still returns the position where the strike opened.
                output.setSpan(new Strike(), len, len, Spanned.SPAN_MARK_MARK);
            } else {
                Strike[] marks = output.getSpans(0, len, Strike.class);
                if (marks.length > 0) {
                    // Closes the last mark in the array that getSpans returns. A closing tag with
                    // no mark left does nothing.
                    Strike mark = marks[marks.length - 1];
                    int start = output.getSpanStart(mark);
                    output.removeSpan(mark);
                    // An empty strike run gets no span.
                    if (start < len) {
                        output.setSpan(new StrikethroughSpan(), start, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    }

    private static void newLine(Editable output) {
        // At the very start of the text, or right after a newline, no extra line break is added.
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
