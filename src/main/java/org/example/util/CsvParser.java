/*
 * Wraps OpenCSV to turn CSV text into beans and beans into CSV, always with comma separators and
 * double-quote quoting. The column mapping comes from the MappingStrategy the caller passes in.
 * The File and MultipartFile read overloads open a Reader and hand it to the Reader overload, and
 * write serialises a whole list in one call. Failures to open the input or to write the output are
 * reported as ParserException.
 */
package org.example.util;

import com.opencsv.bean.CsvToBean;
import com.opencsv.bean.CsvToBeanBuilder;
import com.opencsv.bean.MappingStrategy;
import com.opencsv.bean.StatefulBeanToCsv;
import com.opencsv.bean.StatefulBeanToCsvBuilder;
import com.opencsv.exceptions.CsvDataTypeMismatchException;
import com.opencsv.exceptions.CsvRequiredFieldEmptyException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

import org.example.exception.ParserException;
import org.springframework.web.multipart.MultipartFile;

public class CsvParser<T> {

    public List<T> read(File file, MappingStrategy<T> mappingStrategy) throws ParserException {
        try {
            // FileReader decodes with the platform default charset, and a missing or unreadable
            // file becomes ParserException.readerException.
            return read(new FileReader(file), mappingStrategy);
        } catch (IOException exception) {
            throw ParserException.readerException();
        }
    }

    public List<T> read(MultipartFile file, MappingStrategy<T> mappingStrategy) throws ParserException {
        try {
            // The uploaded bytes are decoded with the platform default charset as well.
            return read(new InputStreamReader(file.getInputStream()), mappingStrategy);
        } catch (IOException exception) {
            throw ParserException.readerException();
        }
    }

    public List<T> read(Reader reader, MappingStrategy<T> mappingStrategy) {
        try {
            CsvToBean<T> csvToBean = new CsvToBeanBuilder<T>(reader)
                    .withSeparator(',')
                    .withQuoteChar('"')
                    .withMappingStrategy(mappingStrategy)
                    .build();

            // The strategy captures the header first, then every following row becomes one bean in
            // the returned list.
            return csvToBean.parse();
        } catch (ParserException exception) {
            throw ParserException.readerException();
        }
    }

    public void write(List<T> records, Writer writer, MappingStrategy<T> mappingStrategy) {
        try {
            StatefulBeanToCsv<T> beanToCsv = new StatefulBeanToCsvBuilder<T>(writer)
                    .withQuotechar('"')
                    .withSeparator(',')
                    .withMappingStrategy(mappingStrategy)
                    .build();

            // Asks the strategy for the header line, then writes one line per record in list
            // order.
            beanToCsv.write(records);

            // Flushes and then closes the writer the caller passed in, so that writer cannot be
            // used again after this call.
            writer.flush();
            writer.close();
        } catch (IOException | CsvDataTypeMismatchException | CsvRequiredFieldEmptyException exception) {
            throw ParserException.writerException();
        }
    }
}
