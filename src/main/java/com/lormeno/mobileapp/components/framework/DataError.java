/*
 * Error raised by data loading that carries a message, a cause, or an HTTP status, with -1 meaning
 * no status.
 */
package com.lormeno.mobileapp.components.framework;

/**
 *
 * Error reported by DataLoaders.
 */
public class DataError extends BaseError {

    public DataError(String errorMessage){ super(errorMessage, -1); }

    public DataError(Throwable ex) {
        super(ex);
    }

    public DataError(int responseStatus){
        super("", responseStatus);
    }
}
