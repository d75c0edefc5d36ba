/*
 * Upload body; bean validation rejects a missing or null records list.
 */
package org.example.dto;

import jakarta.validation.constraints.NotNull;

import java.util.List;

public record UploadCallsDto(
    @NotNull
    List<CallRecord> records
) { }
