/*
 * Raised when no valid calls match the requested month; the handler answers with 403 and this
 * code.
 */
package org.example.exception;

import lombok.Getter;

import org.springframework.http.HttpStatus;

@Getter
public class NoCallsFoundException extends DeveloperException {
    private final String internalCode = "NO_CALLS_FOUND_EXCEPTION";
    private final HttpStatus status = HttpStatus.FORBIDDEN;

    public NoCallsFoundException() {
        super("No usage information found for requested month");
    }
}
