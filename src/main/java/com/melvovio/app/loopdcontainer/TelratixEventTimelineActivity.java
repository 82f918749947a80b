/*
 * Lists the events of the current event's brand, once per id, and opens TelratixSplashActivity for
 * the tapped event. The events field and the adapter share one list, so a list position is also an
 * index into events.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.TelratixContainerApp;
import com.melvovio.app.utils.database.DB;
import com.melvovio.initialsetupalcatellucent5265.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the events of the current event's brand; a tap loads that event.
 */
public class TelratixEventTimelineActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private List<TCObject> events;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_list);
        DB.openDataBase(this);

        // The brand query yields an event once per event sharing its access code: list each once.
        Map<String, TCObject> byId = new LinkedHashMap<>();
        // LinkedHashMap keeps the first occurrence of each id in query order. For example, ids A,
        // B, A, C give A, B, C.
        for (TCObject event : TelratixContainerApp.getEventsForCurrentBrand(Event.getInstance().getId(), true)) {
            if (!byId.containsKey(event.get("id"))) {
                byId.put(event.get("id"), event);
            }
        }
        events = new ArrayList<>(byId.values());
        ListView list = (ListView) findViewById(R.id.container_list);
        // ArrayAdapter shows each TCObject's toString() as its row text.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, events));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, TelratixSplashActivity.class);
        // The splash screen makes this event current and loads its data.
        intent.putExtra("eventid", events.get(position).get("id"));
        startActivity(intent);
    }
}
