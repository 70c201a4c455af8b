/*
 * Checked exception for this package, with the four usual constructors that pass message and cause
 * straight to Exception; WpcfMultiClient.addClient catches it from connect and only logs it.
 */
package com.selmelia.base.wpcf;

public class WpcfException extends Exception
{

    private static final long serialVersionUID = -1212138267801346325L;

    public WpcfException()
    {
        super();
    }

    public WpcfException(String message)
    {
        super(message);
    }

    public WpcfException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public WpcfException(Throwable cause)
    {
        super(cause);
    }

}
