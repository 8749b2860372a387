/*
 * Holds three text fields, ExceptionType, Message and StackTrace, as a mutable bean; the getters
 * return exactly what the setters stored, so StackTrace is one String rather than a list of
 * frames.
 */
package com.solranor.sophia.beans;

public class DadosRetornoErro {
    private String ExceptionType;
    private String Message;
    private String StackTrace;

    public DadosRetornoErro() {
    }

    public String getExceptionType() {
        return ExceptionType;
    }

    public String getMessage() {
        return Message;
    }

    public String getStackTrace() {
        return StackTrace;
    }

    public void setExceptionType(String exceptionType) {
        ExceptionType = exceptionType;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public void setStackTrace(String stackTrace) {
        StackTrace = stackTrace;
    }
}
