/*
 * Stores records of any length by pairing a byte store that holds the records with an index whose
 * entry at each position holds the record's key and the text "start,length" pointing into the byte
 * store. Reads and updates look up the entry, parse the two numbers and act on that byte range.
 * Purge cuts both stores and then rewrites every remaining offset relative to the new first byte.
 * DataStoreFactory wraps a cached FixedRecordStore over the .idx file as the index and a
 * ByteDataFile over the .dat file as data.
 */
package com.caldalix.cs.fix.fixgateway.dbs;

import com.caldalix.cs.fix.fixgateway.utl.DBRecord;

import java.util.StringTokenizer;

class IndexedRecordStore implements InternalRecordStore
{
    /**
    * Data size of one index record holding the start position and length
    */
    public static final int INDEX_RECORD_SIZE = 47;

    private InternalRecordStore index = null;
    private ByteStore data = null;

    /**
    * The constructor takes a fixed record index and a data store
    * and combines them.
    *
    */
    public IndexedRecordStore(InternalRecordStore index, ByteStore data)
    {
        this.index = index;
        this.data = data;
    }

    public void open() throws DBSException
    {
        index.open();
        data.open();
    }

    public void close() throws DBSException
    {
        index.close();
        data.close();
    }

    public void append(DBRecord rec) throws DBSException
    {
        long startPos = 0;
        int length = 0;

        DBRecord indexRec = new DBRecord();

        indexRec.setKey(rec.getKey());

        // The data length is read before the record is appended, so it is the offset where the
        // record will begin; the length counts the bytes of rec.toString() in the platform default
        // charset. Example: with 940 bytes already stored and a 120-byte record, the index entry
        // data becomes "940,120".
        startPos = data.getLength();
        length = rec.toString().getBytes().length;

        indexRec.setData(new String(startPos + "," + length ));

        //Append the index and then the data
        index.append(indexRec);
        data.append(rec);
    }

    public DBRecord getRecordAt(long pos) throws DBSException
    {
        DBRecord rec = index.getRecordAt(pos);
        StringTokenizer tokens = new StringTokenizer(rec.getData(), ",");
        // trim lets the numbers parse when the index returns them with surrounding spaces.
        long startPos  = new Long(tokens.nextToken().trim()).longValue();
        int length  = new Integer(tokens.nextToken().trim()).intValue();

        return data.getRecordAt(startPos, length);
    }

    public void reset() throws DBSException
    {
        index.reset();
        data.reset();
    }

    public long getLastPos() throws DBSException
    {
        return index.getLastPos();
    }

    public long getKeyAt(long pos) throws DBSException
    {
        return index.getKeyAt(pos);
    }

    /**
     * The new record is written into the old record's byte range using the old length, and only
     * the key of the index entry changes, so the offset and length stay as they were.
     */
    public void update(long pos, DBRecord rec) throws DBSException
    {
        // Get the existing record and alter
        DBRecord temp = index.getRecordAt(pos);
        StringTokenizer tokens = new StringTokenizer(temp.getData(), ",");
        long startPos  = new Long(tokens.nextToken().trim()).longValue();
        int length  = new Integer(tokens.nextToken().trim()).intValue();

        temp.setKey(rec.getKey());

        index.update(pos,temp);
        data.update(startPos, length, rec);
    }

    public void purge(long pos) throws DBSException
    {
        DBRecord rec = index.getRecordAt(pos);//get the start position
        StringTokenizer tokens = new StringTokenizer(rec.getData(), ",");
        long startPos = 0;
        long newStartPos = 0;
        long length = 0;

        // The start offset of the record at pos becomes the first byte kept in the data store.
        startPos = new Long(tokens.nextToken().trim()).longValue();

        index.purge(pos);//delete the whole index at once
        data.purge(startPos);//Delete the unused data

        //Now re-write the index for the correct values
        for(int i = 0; i < index.getLastPos(); i++){
            rec = index.getRecordAt(i);
            tokens = new StringTokenizer(rec.getData(), ",");
            newStartPos = new Long(tokens.nextToken().trim()).longValue();
            length = new Integer(tokens.nextToken().trim()).intValue();

            rec.setData(new String(newStartPos - startPos + "," + length ));

            index.update(i, rec);
        }
    }

}
