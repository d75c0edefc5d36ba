/*
 * Turns ReportRecord objects into CSV rows for OpenCSV output, under a fixed four-column header
 * written in headers order. Only writing is supported: populateNewBean throws, so this strategy
 * cannot be used to read reports back into beans.
 */
package org.example.util;

import com.opencsv.CSVReader;
import com.opencsv.bean.MappingStrategy;
import com.opencsv.exceptions.CsvBadConverterException;
import com.opencsv.exceptions.CsvBeanIntrospectionException;
import com.opencsv.exceptions.CsvChainedException;
import com.opencsv.exceptions.CsvFieldAssignmentException;

import java.io.IOException;

import org.apache.commons.lang3.ArrayUtils;
import org.example.dto.ReportRecord;

public class ReportRecordMappingStrategy implements MappingStrategy<ReportRecord> {

    /**
     * Output column order; transmuteBean places each field at the slot getIndex finds here.
     */
    private String[] headers = {"OperatorId", "PhoneNumber", "TotalDuration", "Amount"};
    private String[] capturedHeaders;

    @Override
    public void captureHeader(CSVReader csvReader) throws IOException {
        // Reads the first line of the input. Empty input gives an empty array, and null cells
        // become empty strings.
        this.capturedHeaders = ArrayUtils.nullToEmpty(csvReader.readNextSilently());

        for (int i = 0; i < capturedHeaders.length; ++i) {
            if (null == capturedHeaders[i]) {
                capturedHeaders[i] = "";
            }
        }
    }

    @Override
    public String[] generateHeader(ReportRecord reportRecord) {
        // Returns the same fixed header for every record.
        return getHeaders();
    }

    @Override
    public ReportRecord populateNewBean(String[] strings) throws CsvBeanIntrospectionException, CsvFieldAssignmentException, CsvChainedException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setType(Class<? extends ReportRecord> aClass) throws CsvBadConverterException {
    }

    @Override
    public String[] transmuteBean(ReportRecord reportRecord) {
        String[] line = new String[headers.length];

        line[getIndex("OperatorId")] = reportRecord.operatorId();
        line[getIndex("PhoneNumber")] = reportRecord.phoneNumber();
        // Numeric fields are written exactly as String.valueOf renders them, with no rounding or
        // formatting.
        line[getIndex("TotalDuration")] = String.valueOf(reportRecord.totalDuration());
        line[getIndex("Amount")] = String.valueOf(reportRecord.amount());

        return line;
    }

    /**
     * Exact, case-sensitive search of the fixed headers. An unknown name throws
     * CsvBadConverterException, which is unchecked.
     */
    protected int getIndex(String headerName) {
        for(int i = 0; i < getHeaders().length; ++i) {
            if(getHeaders()[i].equals(headerName)) {
                return i;
            }
        }

        throw new CsvBadConverterException("No such header found");
    }

    public String[] getHeaders() {
        return headers;
    }
}
