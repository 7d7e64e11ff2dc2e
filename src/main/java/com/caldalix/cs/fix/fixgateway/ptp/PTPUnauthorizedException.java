/*
 * Thrown when an accepted peer is refused; PTPHandler reports it as unauthorized.
 */
package com.caldalix.cs.fix.fixgateway.ptp;

class PTPUnauthorizedException extends PTPException {
    
    private static final long serialVersionUID = 1L;
    
    public PTPUnauthorizedException( String text ) {
        super( text );
    }
}
