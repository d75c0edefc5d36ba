/*
 * In-memory store of uploaded calls shared by all requests; every method synchronizes on the
 * instance, so the record list and the id list stay in step.
 */
package org.example.storage;

import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

import org.example.dto.CallRecord;
import org.springframework.stereotype.Service;

@Service
public class CallRecordsStorage {
    private List<CallRecord> storage = new ArrayList<>();
    private final List<String> callIds = new ArrayList<>();

    public synchronized void clearStorage() {
        storage.clear();
        callIds.clear();
    }

    public synchronized void addCallRecord(@NonNull CallRecord callRecord) {
        // The first record with a given callId wins; later ones are dropped even if their other
        // fields differ.
        if (callIds.contains(callRecord.callId())) {
            return;
        }

        callIds.add(callRecord.callId());
        // Number keeps digits only, so +1 (555) 0100 becomes 15550100; times are cut to whole
        // seconds.
        storage.add(
                callRecord
                        .withNumber(callRecord.number()
                                .replaceAll("\\D+", "")
                                .trim()
                        )
                        .withStartTime(callRecord.startTime().truncatedTo(ChronoUnit.SECONDS))
                        .withEndTime(callRecord.endTime().truncatedTo(ChronoUnit.SECONDS))
        );
    }

    public synchronized List<CallRecord> getStorage() {
        // Returns a copy so callers can iterate it without holding the lock.
        return new ArrayList<>(storage);
    }
}
