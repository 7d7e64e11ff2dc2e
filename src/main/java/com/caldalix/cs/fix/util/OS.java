package com.caldalix.cs.fix.util;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Operating system calls
 */
public class OS
{
    /** Creates and starts new process to execute parameter "Command".

        @param Command Command to be executed.
        @throws java.io.IOException.
        @return Process created to execute "Command".

        This exec follows the Unix command broke down differently, in that
        it'll pass quoted strings as a single token. The returned process can
        be tested for waiting and output for errors.<BR>
    */
    public static Process exec(String Command) throws IOException
    {
        // if no quote characters then just use the direct call.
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

        Array form passes each element as one argument with no further splitting.
    */
    public static Process exec(String[] StringArray) throws IOException
    {
        return Runtime.getRuntime().exec(StringArray) ;
    }

    /** Waits for parameter "p" to finish.
        Wait for a process to finish if exit != 0 throw an IOException.

        @param p Process to wait for.
        @throws java.io.IOException.
        @throws InterruptedException
    */
    public static void wait(Process p) throws IOException, InterruptedException
    {
        // Exit code 0 means success; any other code becomes an IOException.
        p.waitFor() ;
        int exitValue = p.exitValue() ;
        if (exitValue != 0)
        {
            throw new IOException("Process \"" + p + "\" returned exit code " + exitValue) ;
        }
    }

    /** Breaks string by delimeters, but ignores delimeters inside quote characters.
        Returns array without any quote characters.
        Break strings by quotes allowing a quoting delimiter other then one quote.
        Text between a quote delimiter and the next occurrence of the same delimiter is kept as a
        single token; outside quotes the text is split on white space.  Two adjacent quote
        delimiters produce an empty token.

        @param  quotedTokenDelim String of characters that can be used as quotes
                (a string of characters that identity quotations)
        @param  tokens String to break (quoted data)
        @return String array (quotation delimited results)
    */
    public static String[ ] breakByQuote(String quotedTokenDelim, String tokens)
    {
        // Example: a "b c" "" gives {"a", "b c", ""}.
        String tokenDelim = " \t\r\n" + quotedTokenDelim ; // white space
        Vector saveTokens = new Vector() ;
        String delim = tokenDelim ; // get the next token based on this set

        // in delim mode, I return the delim tokens so I can filter for code
        StringTokenizer t = new StringTokenizer(tokens, delim, true) ;

        String lastToken = "" ;
        String token = "" ;

        while (t.hasMoreTokens())
        {
            lastToken = token ;
            // The delimiter set switches: outside quotes it is whitespace plus quotes, inside it
            // is only the opening quote, so whitespace inside quotes stays in the token.
            token = t.nextToken(delim) ;
            // indexOf on the whole token only matches single-character quote tokens, so
            // multi-character quotedTokenDelim entries are each treated as separate quote
            // characters.
            if (quotedTokenDelim.indexOf(token) != -1)
            {
                delim = (delim == tokenDelim) ? token : tokenDelim ;
                // Two quotes in a row mean an empty quoted argument.
                // if the last was the same token as this we have two in a row...  maybe now it should be
                // interrupted as an open and close.  But because we don't know how many we've gotten
                // ahead of, this gets dicy, so we don't do anything.
                if (lastToken.equals(token))
                {
                    // fix value to be recognized as a null - in DSQL it might mean there is no value specified...
                    saveTokens.addElement("") ;
                }
            }
            else
            {
                // skip delimiter tokens, keep everything else
                if (tokenDelim.indexOf(token) == -1) saveTokens.addElement(token) ;
            }
        }

        String[ ] returnedTokens = new String[saveTokens.size()] ;
        saveTokens.copyInto(returnedTokens) ;
        return returnedTokens ;
    }
}
