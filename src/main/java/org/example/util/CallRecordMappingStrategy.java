/*
 * Maps call-log CSV rows to CallRecord objects and back for OpenCSV. When reading, captureHeader
 * stores the file's own header row, and populateNewBean finds each column by name in it, so input
 * columns may come in any order. For that reason captureHeader must run before any row is
 * populated. When writing, generateHeader and transmuteBean use the fixed headers order instead.
 * Times are read and written as UTC text with an optional fraction of a second.
 */
package org.example.util;

import com.opencsv.CSVReader;
import com.opencsv.bean.MappingStrategy;
import com.opencsv.exceptions.CsvBadConverterException;
import com.opencsv.exceptions.CsvBeanIntrospectionException;
import com.opencsv.exceptions.CsvChainedException;
import com.opencsv.exceptions.CsvFieldAssignmentException;
import com.opencsv.exceptions.CsvRequiredFieldEmptyException;

import java.io.IOException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;

import org.apache.commons.lang3.ArrayUtils;
import org.example.dto.CallRecord;

public class CallRecordMappingStrategy implements MappingStrategy<CallRecord> {

    /**
     * The pattern has no offset, so every time is taken as UTC. The fraction is optional and may
     * have up to nine digits: ".5" parses to 500 ms, a 500 ms time prints as ".5", and a whole
     * second prints with no decimal point.
     */
    protected static final DateTimeFormatter dateFormatter = new DateTimeFormatterBuilder()
            .appendPattern("yyyy-MM-dd HH:mm:ss")
            .appendFraction(ChronoField.MILLI_OF_SECOND, 0, 9, true)
            .toFormatter()
            .withZone(ZoneId.of("UTC"));
    /**
     * Column order for every written header and row; getIndex resolves each field's slot from this
     * array.
     */
    private String[] headers = {"CallId", "OperatorId", "CountryCode", "Number", "StartTime", "EndTime"};
    private String[] capturedHeaders;

    @Override
    public void captureHeader(CSVReader csvReader) throws IOException, CsvRequiredFieldEmptyException {
        // At end of input readNextSilently gives null, which becomes an empty array, so later
        // lookups throw "No such header found" rather than a NullPointerException.
        this.capturedHeaders = ArrayUtils.nullToEmpty(csvReader.readNextSilently());

        for (int i = 0; i < capturedHeaders.length; ++i) {
            // Null cells become empty strings so that equals in getCapturedIndex is never called
            // on null.
            if (null == capturedHeaders[i]) {
                capturedHeaders[i] = "";
            }
        }
    }

    @Override
    public String[] generateHeader(CallRecord callRecord) throws CsvRequiredFieldEmptyException {
        // Returns the same headers field for every bean, whatever its content.
        return getHeaders();
    }

    @Override
    public CallRecord populateNewBean(String[] strings) throws CsvBeanIntrospectionException, CsvFieldAssignmentException, CsvChainedException {
        return CallRecord.builder()
                .callId(strings[getCapturedIndex("CallId")])
                .operatorId(strings[getCapturedIndex("OperatorId")])
                .countryCode(strings[getCapturedIndex("CountryCode")])
                .number(strings[getCapturedIndex("Number")].replaceAll("\\D+", "").trim())
                .startTime(ZonedDateTime.parse(strings[getCapturedIndex("StartTime")], dateFormatter).toInstant().truncatedTo(ChronoUnit.MILLIS))
                .endTime(ZonedDateTime.parse(strings[getCapturedIndex("EndTime")], dateFormatter).toInstant().truncatedTo(ChronoUnit.MILLIS))
                .build();
    }

    @Override
    public void setType(Class<? extends CallRecord> aClass) throws CsvBadConverterException {
    }

    @Override
    public String[] transmuteBean(CallRecord callRecord) {
        String[] line = new String[headers.length];

        line[getIndex("CallId")] = callRecord.callId();
        line[getIndex("OperatorId")] = callRecord.operatorId();
        line[getIndex("CountryCode")] = callRecord.countryCode();
        line[getIndex("Number")] = callRecord.number();
        // Formats through the UTC zone of dateFormatter, so the text round-trips with the parsing
        // in populateNewBean.
        line[getIndex("StartTime")] = dateFormatter.format(callRecord.startTime());
        line[getIndex("EndTime")] = dateFormatter.format(callRecord.endTime());

        return line;
    }

    /**
     * Returns the first column whose name matches exactly, including case. An unknown name throws
     * CsvBadConverterException, which is unchecked.
     */
    protected int getCapturedIndex(String headerName) {
        for (int i = 0; i < capturedHeaders.length; ++i) {
            if (capturedHeaders[i].equals(headerName)) {
                return i;
            }
        }

        throw new CsvBadConverterException("No such header found");
    }

    protected int getIndex(String headerName) {
        for (int i = 0; i < getHeaders().length; ++i) {
            if (getHeaders()[i].equals(headerName)) {
                return i;
            }
        }

        throw new CsvBadConverterException("No such header found");
    }

    public String[] getHeaders() {
        return headers;
    }
}
