// Stand-in for LitePal's org.litepal.exceptions.DataSupportException: unchecked wrapper of a failed LitePal operation.
package org.litepal.exceptions;

public class DataSupportException extends RuntimeException {
    public DataSupportException(String message, Throwable cause) {
        super(message, cause);
    }
}
