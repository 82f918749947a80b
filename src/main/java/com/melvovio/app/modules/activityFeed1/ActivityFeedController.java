/*
 * Stores an event's activity-feed channels in the Topics table. It streams the JSON array with
 * JsonReader and maps known fields to columns through TOPIC_COLUMNS, skipping everything else. All
 * rows are collected before the database is touched. Only then does one transaction delete the
 * event's topics and insert the new rows. A malformed stream therefore throws IOException before
 * any stored topic is removed.
 */
package com.melvovio.app.modules.activityFeed1;

import android.content.ContentValues;
import android.support.annotation.NonNull;
import android.util.JsonReader;
import android.util.JsonToken;

import com.melvovio.app.utils.Constants.ActivityFeed;
import com.melvovio.app.utils.Constants.Communication;
import com.melvovio.app.utils.database.DB;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the activity-feed topics (channels) of an event in the Topics table.
 */
public class ActivityFeedController {

    /**
     * Channel field in the server's JSON -> Topics column.
     */
    private static final Map<String, String> TOPIC_COLUMNS = new HashMap<>();

    static {
        TOPIC_COLUMNS.put(Communication.PARAM_ID, ActivityFeed.COLUMN_CHANNEL_ID);
        TOPIC_COLUMNS.put(Communication.PARAM_NAME, ActivityFeed.COLUMN_NAME);
        TOPIC_COLUMNS.put(Communication.PARAM_DESCRIPTION, ActivityFeed.COLUMN_DESCRIPTION);
        TOPIC_COLUMNS.put(Communication.PARAM_SUBSCRIBED, ActivityFeed.COLUMN_SUBSCRIBED);
        TOPIC_COLUMNS.put(Communication.PARAM_PUB_NUB_CHANNEL_ID, ActivityFeed.COLUMN_PUB_NUB_CHANNEL_ID);
        TOPIC_COLUMNS.put(Communication.PARAM_IMAGE_URL, ActivityFeed.COLUMN_IMAGE_URL);
        // The moderation field uses the same name in the JSON and in the table, so the column
        // constant serves as the key as well.
        TOPIC_COLUMNS.put(ActivityFeed.COLUMN_MODERATION, ActivityFeed.COLUMN_MODERATION);
        TOPIC_COLUMNS.put(Communication.PARAM_LOGGING_PATH, ActivityFeed.COLUMN_LOGGING_PATH);
    }

    /**
     * Reads the "activityfeedchannels" array of getEvent and replaces the event's topics with it.
     * A channel's id is stored as id and as ChannelId; true/false become "1"/"0".
     */
    public void parseTopicData(@NonNull JsonReader reader, String eventid) throws IOException {
        List<ContentValues> topics = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            ContentValues cv = new ContentValues();
            reader.beginObject();
            while (reader.hasNext()) {
                // A field with no entry in TOPIC_COLUMNS gives a null column and is skipped below.
                String column = TOPIC_COLUMNS.get(reader.nextName());
                JsonToken token = reader.peek();
                // Nulls, arrays and objects are skipped whole, so their column is simply absent
                // from this row's ContentValues.
                if (column == null || token == JsonToken.NULL || token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
                    reader.skipValue();
                } else {
                    // Numbers are read with nextString, so 42 is stored as "42". true is stored as
                    // "1" and false as "0".
                    String value = token == JsonToken.BOOLEAN ? (reader.nextBoolean() ? "1" : "0") : reader.nextString();
                    cv.put(column, value);
                    if (column.equals(ActivityFeed.COLUMN_CHANNEL_ID)) {
                        cv.put(ActivityFeed.COLUMN_ID, value);
                    }
                }
            }
            reader.endObject();
            // Each row is tagged with the event, so the delete by event id on the next parse finds
            // exactly this event's topics.
            cv.put(ActivityFeed.COLUMN_EVENT_ID, eventid);
            topics.add(cv);
        }
        reader.endArray();

        DB.beginTransaction();
        try {
            // The event's topics are replaced as a whole, so a channel missing from the new array
            // is removed.
            DB.remove(ActivityFeed.TABLE_TOPICS, ActivityFeed.COLUMN_EVENT_ID, eventid);
            for (ContentValues cv : topics) {
                DB.insert(ActivityFeed.TABLE_TOPICS, cv);
            }
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }
    }
}
