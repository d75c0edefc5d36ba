/*
 * Immutable call entry whose builder and with-methods let storage store a normalised copy.
 */
package org.example.dto;

import java.time.Instant;

import lombok.Builder;
import lombok.With;

@Builder(builderClassName = "CallRecordBuilder")
@With
public record CallRecord(
        String callId,
        String operatorId,
        String countryCode,
        String number,
        Instant startTime,
        Instant endTime
) {
}
