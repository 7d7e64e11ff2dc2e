package com.caldalix.cs.fix.fixgateway.dbs;

import com.caldalix.cs.fix.fixgateway.utl.DBRecord;
import com.caldalix.cs.fix.fixgateway.utl.StringManip;

/**
* This class stores fixed size records in a ByteStore object
* and keeps track of their positions.
**/
class FixedRecordStore implements InternalRecordStore
{
    /**
     * Each record takes recordSize bytes, so record n starts at byte n * recordSize.
     */
    private ByteStore dbData = null;
    private int recordSize = 0;

    /**
    * This constuctor accepts a ByteStore object to hold the records.
    *
    * Additionally this constuctor expects the size (not including
    * the keys size), of the data part of each record so that it can
    * work out where each subsequent record starts in the byte store
    *
    */
    public FixedRecordStore(ByteStore data, int dataSize) throws DBSException
    {
        if(data == null)
            throw new DBSException("FixRecordStore : ByteStore should not be null");
        dbData = data;
        // The stored size includes the key, e.g. data size 47 plus the key size from DBRecord.
        recordSize = dataSize + DBRecord.getKeySize();
    }

    /**
    * This method will delete all records up until the record position.
    * (i.e. the byte offset position equal to 
    * (record position * record size))
    * @param pos the record number to start recovering from
    */
    public void purge(long pos) throws DBSException
    {
        // Record positions are turned into byte offsets, e.g. position 3 with 60-byte records
        // gives offset 180.
        long start_pos = pos * recordSize;
        dbData.purge(start_pos);
    }

    /**
    * This update will write over the existing record at position pos in byte terms
    * @param pos the record number to start recovering from
    * @param rec the data to write
    */
    public void update(long pos, DBRecord rec) throws DBSException
    {
        long start_pos = pos * recordSize;
        dbData.update(start_pos, recordSize, rec);
    }

    public void open() throws DBSException
    {
        dbData.open();
    }

    public void close() throws DBSException
    {
        dbData.close();
    }

    /**
    * This method assumes that the  record stored is less then or equal to the
    * data size specified in the constructor.
    * @param rec the data to write
    */
    public void append(DBRecord rec) throws DBSException
    {
        DBRecord tempRecord = new DBRecord();
        tempRecord.setKey(rec.getKey());
        // The data is fitted to the fixed data length with StringManip.getFixString so every
        // record keeps the same size.
        tempRecord.setData(StringManip.getFixString(rec.getData(), recordSize - DBRecord.getKeySize()));

        dbData.append(tempRecord);
    }

    /**
    * It gets the record in position pos
    * @param pos the record number to read
    */
    public DBRecord getRecordAt(long pos) throws DBSException
    {
        return dbData.getRecordAt( pos * recordSize, recordSize);
    }

    public void reset() throws DBSException
    {
        dbData.reset();
    }

    public long getLastPos() throws DBSException
    {
        // An empty store reports -1. Otherwise the result is the record count, one more than the
        // last position that can be read.
        if(dbData.getLength() == 0)
            return -1;
        else
            return dbData.getLength() / recordSize;
    }

    public long getKeyAt(long pos) throws DBSException
    {
        DBRecord temp = getRecordAt(pos);
        return temp.getKey();
    }

    public static void main(String[] args)
    {
        try
        {
            ByteDataFile bf = new ByteDataFile("t:\\temp\\TEST.dat");
            FixedRecordStore fixStore = new FixedRecordStore(bf,50);

            fixStore.open();
            for(long i = 1; i < 13; i++)
            {
                DBRecord temp = new DBRecord("TESTING THIS", i);
                fixStore.append(temp);
            }
            DBRecord temp = new DBRecord("HELLO",999);
            fixStore.update(2,temp);

            fixStore.close();
        }
        catch(Exception e)
        {
            System.out.print("eRROR: " + e );
        }
    }

}
