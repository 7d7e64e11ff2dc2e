package com.caldalix.cs.fix.fixgateway.api.rapi;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * this class will be returned by the RemoteFix
 */
public class RemoteOutput implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * result of a method
     */
    public Object result = null;

    /**
     * result of a method
     */
    public Enumeration resultEnum = null;

    /**
     * array of events
     */
    public Enumeration eventObject = null;

    /**
     * c'ctor
     * 
     * @param res :
     *            result of the called method
     * @param enu :
     *            enumerated result of the called method
     * @param events :
     *            the events of the remote engine
     */
    public RemoteOutput(Object res, Enumeration enu, Enumeration events) {
        result = res;
        resultEnum = enu;
        eventObject = events;
    }

    /**
     * Drops all references. A later serialization then writes empty lists and a null result.
     */
    public void reset() {
        result = null;
        resultEnum = null;
        eventObject = null;
    }


    /**
     * Handle an Enumeration writing
     *
     * @param enumeration  the Enumeration (Vector for example)
     */
    private void writeEnumeration(Enumeration enumeration, ObjectOutputStream out) throws IOException
    {
        // Writes the elements and then a null terminator. A null enumeration writes only the
        // terminator, so it reads back as an empty enumeration, not null. A null element would be
        // read as the end of the list.
        if (enumeration != null) {
            while (enumeration.hasMoreElements()){
                // This consumes the enumeration. Writing the same object a second time sends empty
                // lists.
                out.writeObject(enumeration.nextElement());
            }

            // add null to terminate the vector
            out.writeObject(null);
        }
        else{
            // add null for an empty vector
            out.writeObject(null);
        }
    }

    /**
     * Handle an Enumeration reading, up to the terminating null
     *
     * @param in  the stream to read from
     */
    private Enumeration readEnumeration(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        Vector enumeration = new Vector();

        for(Object obj = in.readObject();obj!=null; obj = in.readObject()){
            enumeration.add(obj);
        }

        return enumeration.elements();
    }


    /**
     * serialize this object
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The order events, result, resultEnum must match readObject exactly.
        writeEnumeration(eventObject, out);
        out.writeObject(result);
        writeEnumeration(resultEnum, out);

    }

    /**
     * read this object
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {


        eventObject = readEnumeration(in);
        result = in.readObject();
        resultEnum = readEnumeration(in);
    }
}
