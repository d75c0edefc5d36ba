/*
 * Exposes HTTP endpoints over the shared in-memory CallRecordsStorage for bulk upload, listing,
 * clearing and a per-month CSV report. Upload passes each record to storage, which normalises it
 * and drops duplicates. The report reads a snapshot, keeps calls touching the month with
 * non-negative duration, groups them by operator and then number, and writes the summary rows as
 * CSV. A bad month or an empty result throws a DeveloperException subclass, which the controller
 * advice turns into an error response.
 */
package org.example;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import jakarta.validation.Valid;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.example.dto.CallRecord;
import org.example.dto.ReportRecord;
import org.example.dto.UploadCallsDto;
import org.example.exception.InvalidMonthException;
import org.example.exception.NoCallsFoundException;
import org.example.storage.CallRecordsStorage;
import org.example.util.CsvParser;
import org.example.util.ReportRecordMappingStrategy;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor
@Validated
public class ReportController {
    /**
     * Injected through the Lombok-generated constructor; every endpoint uses this one instance, so
     * uploads show up in later reports until the clear endpoint runs.
     */
    private CallRecordsStorage storage;

    @Operation(summary = "Upload Calls",
            description = "Test Endpoint to Upload calls to DB",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "OK"
                    ),
                    @ApiResponse(
                            responseCode = "500",
                            description = "Not OK"
                    )
            }
    )
    @PostMapping("/v1/upload")
    @ResponseStatus(HttpStatus.OK)
    public void uploadCallRecords(@Valid @RequestBody UploadCallsDto request) {
        // Records are added one by one, so a callId already stored, even one repeated within this
        // same request, is skipped silently while the others are still kept.
        request.records().forEach(record -> storage.addCallRecord(record));
    }

    @Operation(summary = "Get All Calls",
            description = "Test Endpoint to get all calls from DB",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "OK"
                    ),
                    @ApiResponse(
                            responseCode = "500",
                            description = "Not OK"
                    )
            }
    )
    @GetMapping(value = "/v1/getAll", produces = MediaType.APPLICATION_JSON_VALUE)
    public List<CallRecord> getCallRecord() {
        // Storage hands back a copied list, so serialising it does not race with concurrent
        // uploads.
        return storage.getStorage();
    }

    @Operation(summary = "Clear Call Repository",
            description = "Test Endpoint to clear all calls from DB",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "OK"
                    ),
                    @ApiResponse(
                            responseCode = "500",
                            description = "Not OK"
                    )
            }
    )
    @DeleteMapping(value = "/v1/clear")
    public void clear() {
        // Also resets the known call ids, so those ids can be uploaded again.
        storage.clearStorage();
    }

    @Operation(summary = "Get Report for specified month",
            description = "Returns summarized call report for specified month",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "OK"
                    ),
                    @ApiResponse(
                            responseCode = "500",
                            description = "Not OK"
                    )
            }
    )
    @GetMapping(value = "/v1/getReport", produces = "text/csv")
    public byte[] getReportForMonth(@RequestParam("month") int month) {
        // Checked before storage is read; 0 or 13 becomes a 400 response through the exception
        // handler.
        if (month < 1 || month > 12) {
            throw new InvalidMonthException();
        }
        List<CallRecord> calls = storage.getStorage()
                .stream()
                .filter(record -> {
                    // Month is taken in UTC and the year is ignored, so month 3 matches March of
                    // any year, and a call crossing midnight into the next month counts in both
                    // months.
                    int startMonth = LocalDate.ofInstant(record.startTime(), ZoneOffset.UTC).getMonthValue();
                    int endMonth = LocalDate.ofInstant(record.endTime(), ZoneOffset.UTC).getMonthValue();
                    return startMonth == month || endMonth == month;
                })
                .filter(record -> {
                    // Times are already whole seconds; start 100 and end 160 gives 60 and is kept,
                    // while end 90 gives -10 and is dropped.
                    long callDuration = record.endTime().getEpochSecond() - record.startTime().getEpochSecond();
                    return callDuration >= 0;
                })
                .toList();

        // A month with no calls left after both filters yields a 403 instead of an empty CSV.
        if (calls.isEmpty()) {
            throw new NoCallsFoundException();
        }

        List<ReportRecord> reports = new ArrayList<>();
        calls
                .stream()
                .collect(Collectors.groupingBy(CallRecord::operatorId))
                .forEach((operator, records) -> {
                    // Numbers are digits-only here, so each row covers one operator and number
                    // pair; row order follows the grouping maps, not upload order.
                    Map<String, List<CallRecord>> similarCalls = records.stream().collect(Collectors.groupingBy(CallRecord::number));
                    similarCalls.keySet().forEach(phoneNumber -> {
                        List<CallRecord> phoneCalls = similarCalls.get(phoneNumber);
                        // Country code comes from the group's first call only; code 1 with number
                        // 5550100 displays as (1)5550100.
                        String displayPhone = "(%s)%s".formatted(phoneCalls.get(0).countryCode(), phoneNumber);
                        long amount = phoneCalls.size();
                        // Two calls of 60 and 30 seconds give amount 2 and totalDuration 90.
                        long duration = phoneCalls
                                .stream()
                                .mapToLong(c -> c.endTime().getEpochSecond() - c.startTime().getEpochSecond())
                                .sum();
                        reports.add(new ReportRecord(operator, displayPhone, duration, amount));
                    });
                });

        // The whole CSV is built in memory and returned as UTF-8 bytes under text/csv.
        StringWriter writer = new StringWriter();
        new CsvParser<ReportRecord>().write(
                reports,
                writer,
                new ReportRecordMappingStrategy()
        );
        return writer.toString().getBytes(StandardCharsets.UTF_8);
    }
}
