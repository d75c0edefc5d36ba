/*
 * Exercises the call-record HTTP API end to end through MockMvc against the full Spring context:
 * it uploads JSON call batches, reads them back, clears them, requests monthly CSV reports and
 * checks the generated API docs. Requests go through the upload and call helpers, which build the
 * JSON body, while the injected storage bean is both cleared before each test and, in one test,
 * written to directly. Because the context and its storage are shared across tests, the clearing
 * step must run first for each test's counts to hold.
 */
package org.example;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.example.dto.CallRecord;
import org.example.storage.CallRecordsStorage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest(classes = Application.class)
@AutoConfigureMockMvc
class ReportControllerTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private CallRecordsStorage storage;

    /**
     * Storage is a singleton in the cached test context, so without this reset, records from an
     * earlier test would leak into list sizes and report totals.
     */
    @BeforeEach
    void clearStorage() {
        storage.clearStorage();
    }

    /**
     * Wraps the given call JSON objects in a records array, e.g. two calls give records:[a,b], and
     * posts it as JSON; the result is returned so callers can assert on the status.
     */
    private ResultActions upload(String... calls) throws Exception {
        return mockMvc.perform(post("/v1/upload")
                .contentType(MediaType.APPLICATION_JSON)
                .content("{\"records\":[" + String.join(",", calls) + "]}"));
    }

    /**
     * Fills the six call fields into one JSON object; the text block closes on the same line, so
     * no trailing newline enters the joined body.
     */
    private static String call(String callId, String operatorId, String countryCode, String number, String startTime, String endTime) {
        return """
                {"callId":"%s","operatorId":"%s","countryCode":"%s","number":"%s","startTime":"%s","endTime":"%s"}"""
                .formatted(callId, operatorId, countryCode, number, startTime, endTime);
    }

    @Test
    void uploadKeepsRepeatedCallOnceWithDigitsAndWholeSeconds() throws Exception {
        // Both calls share callId 1, and only the first (op1) should survive, with its number
        // stripped to digits and its sub-second parts dropped, e.g. 10:00:00.500 becomes 10:00:00.
        upload(call("1", "op1", "+1", "555-123 45", "2026-03-01T10:00:00.500Z", "2026-03-01T10:01:30.999Z"),
                call("1", "op2", "+1", "999", "2026-03-01T10:00:00Z", "2026-03-01T10:01:30Z"))
                .andExpect(status().isOk());

        mockMvc.perform(get("/v1/getAll"))
                .andExpect(jsonPath("$", hasSize(1)))
                .andExpect(jsonPath("$[0].operatorId").value("op1"))
                .andExpect(jsonPath("$[0].number").value("55512345"))
                .andExpect(jsonPath("$[0].startTime").value("2026-03-01T10:00:00Z"))
                .andExpect(jsonPath("$[0].endTime").value("2026-03-01T10:01:30Z"));

        // Re-adding the stored record under a new callId through the storage bean bypasses upload
        // and shows that a distinct id yields a second entry.
        for (CallRecord record : storage.getStorage()) {
            storage.addCallRecord(record.withCallId("2"));
        }
        mockMvc.perform(get("/v1/getAll")).andExpect(jsonPath("$", hasSize(2)));
    }

    @Test
    void clearEmptiesStorage() throws Exception {
        upload(call("1", "op1", "+1", "555", "2026-03-01T10:00:00Z", "2026-03-01T10:01:30Z"));

        mockMvc.perform(delete("/v1/clear")).andExpect(status().isOk());

        mockMvc.perform(get("/v1/getAll")).andExpect(jsonPath("$", hasSize(0)));
    }

    @Test
    void reportSumsCallsPerOperatorAndNumberInEachMonthTheyTouch() throws Exception {
        // Calls 1 and 2 normalise to the same op1 number, so they group; call 2 runs from 23:59:30
        // on March 31 to midnight on April 1 and so counts in both months. Call 3 ends before it
        // starts and must be left out.
        upload(call("1", "op1", "+1", "555-123 45", "2026-03-01T10:00:00Z", "2026-03-01T10:01:30Z"),
                call("2", "op1", "+1", "55512345", "2026-03-31T23:59:30Z", "2026-04-01T00:00:00Z"),
                call("3", "op2", "+44", "777", "2026-03-05T10:00:00Z", "2026-03-05T09:00:00Z"),
                call("4", "op2", "+44", "888", "2026-03-05T10:00:00Z", "2026-03-05T10:00:10Z"));

        // March totals for op1 are 90 s from call 1 plus 30 s from call 2, giving 120 across 2
        // calls; rows are fully quoted, with the country code in parentheses before the number.
        mockMvc.perform(get("/v1/getReport").param("month", "3"))
                .andExpect(status().isOk())
                .andExpect(content().contentType("text/csv"))
                .andExpect(content().string(containsString("\"op1\",\"(+1)55512345\",\"120\",\"2\"\n")))
                .andExpect(content().string(containsString("\"op2\",\"(+44)888\",\"10\",\"1\"\n")))
                .andExpect(content().string(not(containsString("777"))));
        // April holds only call 2, so the whole body is the header plus one row of 30 s and 1
        // call.
        mockMvc.perform(get("/v1/getReport").param("month", "4"))
                .andExpect(content().string("\"OperatorId\",\"PhoneNumber\",\"TotalDuration\",\"Amount\"\n"
                        + "\"op1\",\"(+1)55512345\",\"30\",\"1\"\n"));
    }

    @Test
    void errorsAnswerWithTheirStatusAndCode() throws Exception {
        // Month 13 is outside 1 to 12 and is rejected with 400, and the body carries the error
        // code before the message.
        mockMvc.perform(get("/v1/getReport").param("month", "13"))
                .andExpect(status().isBadRequest())
                .andExpect(content().string("INVALID_MONTH_EXCEPTION : Month must be between 1 and 12"));
        // Storage was cleared before this test, so a valid month finds no calls and answers 403.
        mockMvc.perform(get("/v1/getReport").param("month", "3"))
                .andExpect(status().isForbidden())
                .andExpect(content().string(containsString("NO_CALLS_FOUND_EXCEPTION : ")));
        // A body with no records array is refused as a bad request.
        mockMvc.perform(post("/v1/upload").contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(status().isBadRequest());
    }

    @Test
    void apiDocsDescribeTheFourOperations() throws Exception {
        // Checks that the generated OpenAPI document gives each of the four endpoints its expected
        // summary.
        mockMvc.perform(get("/v3/api-docs"))
                .andExpect(jsonPath("$.paths['/v1/upload'].post.summary").value("Upload Calls"))
                .andExpect(jsonPath("$.paths['/v1/getAll'].get.summary").value("Get All Calls"))
                .andExpect(jsonPath("$.paths['/v1/clear'].delete.summary").value("Clear Call Repository"))
                .andExpect(jsonPath("$.paths['/v1/getReport'].get.summary").value("Get Report for specified month"));
    }
}
