package com.caldalix.cs.fix.util;

/** Message buffer holds a message body as a byte array.
    The message is delimited by its length, not by a terminator.
    Therefore, message length must be set every time the buffer is filled.
    Free (unused) space after a message is ignored.
*/
public class MessageBuffer
{
    private byte[] msg_binary = null ;
    private int msg_len = 0 ;
    private String msg_string = null ;

    /**
     * Length values are real lengths of zero or more; these negative sentinels ask
     * setBufferChanged for special handling.
     */
    public static final int LEN_EMPTY    = -1 ;
    public static final int LEN_UNCHANGED = -2;
    public static final int LEN_FULL_BUFFER = -3;

    /** Constructor

        @param bufferSize size of the buffer to allocate
    */
    public MessageBuffer(int bufferSize)
    {
        msg_binary = new byte[bufferSize] ;
    }

    /** Constructor

        @param buffer buffer
        @param len buffer length
    */
    public MessageBuffer(byte[] buffer, int len)
    {
        set(buffer, len) ;
    }

    /** Constructor

        @param message message
    */
    public MessageBuffer(String message)
    {
        set(message) ;
    }

    /** Helper method

        @param buffer buffer
        @param len buffer length
    */
    public void set(byte[] buffer, int len)
    {
        // Shares the caller's array rather than copying it.
        msg_binary = buffer ;
        setBufferChanged(len) ;
    }

    /** Helper method

        @param message string message
    */
    public void set(String message)
    {
        set(message.getBytes(), LEN_FULL_BUFFER) ;
        // Set after set(byte[], int), which clears the cached string.
        msg_string = message ;
    }

    /** Helper method. Copies buffer contents but not object reference!

        @param buffer buffer
        @param len buffer length
    */
    public void copy(byte[] buffer, int len)
    {
        // The target array must already hold at least len bytes; it is never grown here.
        if (len == LEN_FULL_BUFFER) len = buffer.length ;
        setBufferChanged(len) ;
        System.arraycopy(buffer, 0, msg_binary, 0, msg_len) ;
    }

    /** Helper method. Copies buffer contents but not object reference!

        @param message string message
    */
    public void copy(String message)
    {
        copy(message.getBytes(), LEN_FULL_BUFFER) ;
        msg_string = message ;
    }

    /** Let object know that length field was changed.

        @param new_len new length
    */
    public void setBufferChanged(int new_len)
    {
        switch (new_len)
        {
            case LEN_FULL_BUFFER:
                msg_len = msg_binary.length ;
                break ;
            case LEN_UNCHANGED:
                break ;
            case LEN_EMPTY:
                msg_len = 0 ;
                break ;
            default:
                msg_len = new_len ;
                break ;
        }
        msg_string = null ;
    }

    /** Access method

        @return buffer
    */
    public byte[] getBuffer()
    {
        return msg_binary ;
    }

    /** Access method

        @return buffer length
    */
    public int getLength()
    {
        return msg_len ;
    }

    /** Access method

        @return String message
    */
    public String getString()
    {
        // Decoded with the platform default charset and cached until the length changes.
        if (msg_string == null) msg_string = new String(msg_binary, 0, msg_len) ;
        return msg_string ;
    }
}
