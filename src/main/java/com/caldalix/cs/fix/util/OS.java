package com.caldalix.cs.fix.util;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class OS
{
    /** Creates and starts new process to execute parameter "Command".

        @param Command Command to be executed.
        @throws java.io.IOException.
        @return Process created to execute "Command".
    */
    public static Process exec(String Command) throws IOException
    {
        // Without quotes, the runtime splits the command on whitespace. With quotes, each quoted
        // span stays one argument.
        return (Command.indexOf("\"") == -1) ?
            Runtime.getRuntime().exec(Command) :
                exec(breakByQuote("\"", Command)) ;
    }

    /** Creates and starts new process to execute parameter "StringArray".

        @param StringArray Command to be executed.
        @throws java.io.IOException.
        @return Process created to execute "Command".
    */
    public static Process exec(String[] StringArray) throws IOException
    {
        return Runtime.getRuntime().exec(StringArray) ;
    }

    /** Waits for parameter "p" to finish.

        @param p Process to wait for.
        @throws java.io.IOException.
    */
    public static void wait(Process p) throws IOException, InterruptedException
    {
        p.waitFor() ;
        int exitValue = p.exitValue() ;
        if (exitValue != 0)
        {
            throw new IOException("Process \"" + p + "\" returned exit code " + exitValue) ;
        }
    }

    /** Breaks string by delimeters, but ignores delimeters inside quote characters.
        Returns array without any quote characters.

        @param  quotedTokenDelim String of characters that can be used as quotes
        @param  tokens String to break
        @return String array
    */
    public static String[ ] breakByQuote(String quotedTokenDelim, String tokens)
    {
        // Example: a "b c" "" gives {"a", "b c", ""}.
        String tokenDelim = " \t\r\n" + quotedTokenDelim ;
        Vector saveTokens = new Vector() ;
        String delim = tokenDelim ;

        StringTokenizer t = new StringTokenizer(tokens, delim, true) ;

        String lastToken = "" ;
        String token = "" ;

        while (t.hasMoreTokens())
        {
            lastToken = token ;
            // Inside quotes, only the opening quote character delimits, so spaces stay in the
            // token.
            token = t.nextToken(delim) ;
            if (quotedTokenDelim.indexOf(token) != -1)
            {
                delim = (delim == tokenDelim) ? token : tokenDelim ;
                // Two quotes in a row mean an empty quoted argument.
                if (lastToken.equals(token))
                {
                    saveTokens.addElement("") ;
                }
            }
            else
            {
                // Whitespace delimiters come back as tokens and are dropped here.
                if (tokenDelim.indexOf(token) == -1) saveTokens.addElement(token) ;
            }
        }

        String[ ] returnedTokens = new String[saveTokens.size()] ;
        saveTokens.copyInto(returnedTokens) ;
        return returnedTokens ;
    }
}
