/*
 * Keeps one in-memory, insertion-ordered set of recorded events for the whole process. Writes and
 * reads share the instance lock, and readers get a snapshot.
 */
package com.lanrato.riversdk.core.tca;

import com.lanrato.riversdk.core.tca.model.RecordEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Process-wide record of trigger events (see RecordEvent). Actions save the events their triggers
 * wait for; the game button manager reads them back. Saving an equal event twice keeps one.
 */
public class EventRecordService {

    /**
     * Built when the class loads, so getInstance needs no lazy locking.
     */
    private static final EventRecordService INSTANCE = new EventRecordService();

    /**
     * RecordEvent.equals judges duplicates and includes time and count, so the same event with
     * another count is kept as a new entry.
     */
    private final Set<RecordEvent> events = new LinkedHashSet<>();

    private EventRecordService() {
    }

    public static EventRecordService getInstance() {
        return INSTANCE;
    }

    public synchronized void saveEvents(Collection<RecordEvent> recordEvents) {
        if (recordEvents != null) {
            events.addAll(recordEvents);
        }
    }

    /**
     * A copy in saving order, safe to iterate while other threads save.
     */
    public synchronized List<RecordEvent> getEvents() {
        return new ArrayList<>(events);
    }
}
