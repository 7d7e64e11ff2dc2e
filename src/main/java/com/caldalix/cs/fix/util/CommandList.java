package com.caldalix.cs.fix.util;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.Hashtable;
import java.util.Vector;

/** This class contains a number of commands as a list
 */
public class CommandList extends Vector
{
    private static final long serialVersionUID = 1L;
public final char QuoteChar = '\"' ;
    public final char CommentChar = '#' ;
    private Hashtable Commands = new Hashtable() ;

    /** Adds a command to a list of commands that this list can execute.

     @param key The CommandType.
     @param value The Action to be excuted.
    */
    public void setCommand(String key, CommandAction value)
    {
        Commands.put(key, value) ;
    }

    /** Loads a List of commands from a file.

     @param file The file to read the command list from.
    */
    public void load(File file) throws Exception, IOException
    {
        int i = 0 ;
        removeAllElements() ;

        FileReader inFile = new FileReader(file) ;
        StreamTokenizer in = new StreamTokenizer(inFile) ;
        in.commentChar(CommentChar) ;
        in.quoteChar(QuoteChar) ;
        in.eolIsSignificant(false) ;
        in.lowerCaseMode(false) ;

        try
        {
            while(in.nextToken() != StreamTokenizer.TT_EOF)
            {
                // The first token of each pair is the command type.
                String Tag = in.sval ;
                switch(in.nextToken())
                {
                    case StreamTokenizer.TT_WORD:
                    case QuoteChar:
                        addElement(new Command(Tag, in.sval)) ;
                        break ;
                    case StreamTokenizer.TT_EOF:
                        // A type with no following value is rejected, with the line number in the
                        // message.
                        throw new Exception(file + ": File format is wrong, expected value at line " + in.lineno()) ;

                    case StreamTokenizer.TT_NUMBER:
                        addElement(new Command(Tag, (in.nval == (long)in.nval) ? Long.toString((long)in.nval) : Double.toString(in.nval))) ;
                        break ;

                    default:
                        // An ordinary single character such as "=" is stored as a one-char string.
                        addElement(new Command(Tag, new String(new char[]{(char)in.ttype}))) ;
                        break ;
                }
                i++ ;
            }
        }
        finally
        {
            inFile.close() ;
        }
    }

    /** Saves a List of commands in a file.

     @param file The file to save the command list into.
    */
    public void save(File file) throws IOException
    {
        PrintWriter out = new PrintWriter( new FileWriter(file) ) ;
        try
        {
            for(int i=0; i<elementCount; i++)
            {
                Command c = (Command)elementAt(i) ;
                if(c != null)
                    out.println(c.CommandType + " " + QuoteChar + c.CommandLine + QuoteChar) ;
            }
        }
        finally
        {
            out.close() ;
        }
    }

    public void executeAll() throws Exception
    {
        for(int i=0; i<elementCount; i++)
        {
            execute(i) ;
        }
    }

    /**
     * Known types get only the command line. Otherwise the whole Command goes to the action
     * registered under unknownCommand.
     */
    public void execute(int index) throws Exception
    {
        Command c = (Command)elementAt(index) ;
        Object o = Commands.get(c.CommandType) ;
        if (o == null)
        {
        	o = Commands.get(unknownCommand);
        	CommandAction a = (CommandAction)o ;
        	a.execute(c);        	
        } else
        {
        	CommandAction a = (CommandAction)o ;
        	a.execute(c.CommandLine) ;
        }
    }

    public static final String unknownCommand = "$UNKNOWN$";
}
