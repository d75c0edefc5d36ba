/*
 * Base for application errors that carry an internal code and HTTP status for the controller
 * advice.
 */
package org.example.exception;

import lombok.NonNull;

import org.springframework.http.HttpStatus;

public abstract class DeveloperException extends RuntimeException {
    public DeveloperException(@NonNull String message) {
        super(message);
    }

    public abstract String getInternalCode();

    public abstract HttpStatus getStatus();
}
