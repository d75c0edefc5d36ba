/*
 * Turns any DeveloperException thrown from a controller into a plain-text response with that
 * exception's status.
 */
package org.example.exception;

import lombok.NonNull;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class DeveloperExceptionHandler {

    @ExceptionHandler(DeveloperException.class)
    public ResponseEntity<String> handleException(@NonNull DeveloperException exception) {
        // For example, a bad month gives status 400 and body INVALID_MONTH_EXCEPTION : Month must
        // be between 1 and 12.
        String body = "%s : %s".formatted(exception.getInternalCode(), exception.getMessage());
        return new ResponseEntity<>(body, exception.getStatus());
    }
}
