/*
 * Error type that carries either a message with a numeric code or a wrapped throwable, and reports
 * only the code in toString.
 */
package com.lormeno.mobileapp.components.framework;

public class BaseError extends Error
{
    public int errorCode;
    public Throwable errorException;


    public BaseError( String error, int errorCode )
    {
        super( error );
        this.errorCode = errorCode;
    }


    public BaseError( Throwable error )
    {
        super( error );
        errorException = error;
    }


    @Override
    public String toString()
    {
        return "BaseError{" +
                       "errorCode=" + errorCode +
                       '}';
    }
}
