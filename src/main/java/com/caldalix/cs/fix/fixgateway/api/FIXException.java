package com.caldalix.cs.fix.fixgateway.api;

/**
 * Error carried across the API, with an optional code and cause; all fields are public and can be
 * changed after the exception is thrown.
 */
public class FIXException extends Exception
{

    private static final long serialVersionUID = 1L;

    //-------------------------------------------------------------------------
    // Members
    //-------------------------------------------------------------------------

    /**
     * Description of error
     * or
     * debugging comment
     * or
     * reason for catching and throwing as FIXException
     */
    public String errMessage = null;

    /**
     * Error code
     */
    public int errCode = NO_CODE;

    /**
     * Exception that caused current exception to be thrown
     */
    public Exception rootCause = null;

    //-------------------------------------------------------------------------
    // Constants
    //-------------------------------------------------------------------------

    //
    // Generic Fix exception codes
    //

    // no code specified, just description used to create exception
    public static final int NO_CODE = 0;



    //-------------------------------------------------------------------------
    // Public Methods
    //-------------------------------------------------------------------------

    /*
     * Constructors.
     */

    public FIXException()
    {
    }

    public FIXException( String description )
    {
        this.errMessage = description;
    }

    public FIXException( String description, int errCode )
    {
        this.errCode      = errCode;
        this.errMessage   = description;
    }

    public FIXException( String description, Exception rootCause )
    {
        this.errMessage  = description;
        this.rootCause   = rootCause;
    }

    public FIXException( String description, int errCode, Exception rootCause )
    {
        this.errMessage  = description;
        this.errCode     = errCode;
        this.rootCause   = rootCause;
    }

	/**
     * Gets object contents as String, used to print out exception info
     * @return contents as String
     */
    public String toString()
    {
        // Produces output like "[ 0 : text caused by X ]"; a null message prints as empty and the
        // cause part is left out when rootCause is null.
        StringBuilder sb = new StringBuilder("[ ");

        sb.append(errCode);
        sb.append(" : ");
        sb.append((errMessage == null) ? "" : errMessage);

        sb.append((rootCause == null) ? "" : " caused by " + rootCause);

        sb.append(" ]");

        return sb.toString();
    }

}
