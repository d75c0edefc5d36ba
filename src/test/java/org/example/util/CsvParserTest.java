/*
 * Checks a CSV round trip for call records: reading maps columns by header name regardless of
 * their order, strips the number to digits and parses timestamps as UTC, and writing emits every
 * field quoted under the mapping strategy's own header order.
 */
package org.example.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;
import java.time.Instant;
import java.util.List;

import org.example.dto.CallRecord;
import org.junit.jupiter.api.Test;

class CsvParserTest {

    @Test
    void readsCallsByHeaderNameAndWritesThemWithStrategyHeader() {
        String csv = """
                StartTime,CallId,EndTime,Number,OperatorId,CountryCode
                2026-03-01 10:00:00.5,1,2026-03-01 10:01:30,555-123 45,op1,+1
                """;

        List<CallRecord> calls = new CsvParser<CallRecord>().read(new StringReader(csv), new CallRecordMappingStrategy());

        assertEquals(List.of(new CallRecord("1", "op1", "+1", "55512345",
                Instant.parse("2026-03-01T10:00:00.500Z"), Instant.parse("2026-03-01T10:01:30Z"))), calls);

        StringWriter writer = new StringWriter();
        new CsvParser<CallRecord>().write(calls, writer, new CallRecordMappingStrategy());
        // The half second written back as .5 and the whole-second end time written without a
        // fraction show the output timestamp format.
        assertEquals("""
                "CallId","OperatorId","CountryCode","Number","StartTime","EndTime"
                "1","op1","+1","55512345","2026-03-01 10:00:00.5","2026-03-01 10:01:30"
                """, writer.toString());
    }
}
