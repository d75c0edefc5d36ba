/*
 * Signals a report month outside 1 to 12, answered with 400.
 */
package org.example.exception;

import lombok.Getter;

import org.springframework.http.HttpStatus;

@Getter
public class InvalidMonthException extends DeveloperException {
    /**
     * Lombok getters on these fields implement the abstract getInternalCode and getStatus.
     */
    private final String internalCode = "INVALID_MONTH_EXCEPTION";
    private final HttpStatus status = HttpStatus.BAD_REQUEST;

    public InvalidMonthException() {
         super("Month must be between 1 and 12");
    }
}
