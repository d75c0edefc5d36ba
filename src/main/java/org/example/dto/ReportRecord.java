/*
 * One report row: operator, displayed number, total seconds and call count.
 */
package org.example.dto;

import lombok.Builder;

@Builder(builderClassName = "ReportRecordBuilder")
public record ReportRecord(
        String operatorId,
        String phoneNumber,
        long totalDuration,
        long amount
) {
}
