/*
 * Error for CSV reading or writing failures, answered with 500.
 */
package org.example.exception;

import lombok.Getter;

import org.springframework.http.HttpStatus;

@Getter
public class ParserException extends DeveloperException {
    private final String internalCode = "FILE_PARSER_EXCEPTION";
    private final HttpStatus status = HttpStatus.INTERNAL_SERVER_ERROR;

    public ParserException(String message) {
        super(message);
    }


    /**
     * Read and write failures share the FILE_PARSER_EXCEPTION code and differ only in these fixed
     * messages.
     */
    public static ParserException readerException() {
        return new ParserException("Error occurred while reading file");
    }

    public static ParserException writerException() {
        return new ParserException("Error occurred while writing file");
    }

}
