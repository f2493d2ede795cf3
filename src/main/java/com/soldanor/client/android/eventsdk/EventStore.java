package com.soldanor.client.android.eventsdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Database mechanism for storing <code>Event</code>s to disk.
// Thread-safe.
final class EventStore
{
	private static final boolean DEBUG_ENABLED = Log.isLoggable("EventStore", Log.DEBUG);
	private static String databaseName = "cmcalClientLoggingDB";

	private DatabaseHelper databaseHelper;
	private SQLiteDatabase database;

	/**
	 * size counts rows, not bytes. It is kept in memory and adjusted by insert and removeEvents
	 * instead of being requeried.
	 */
	private long size = 0;
	private int dbVersion;

	/**
	 * @return Whether or not the event store is already open
	 */
	synchronized final boolean isOpen()
	{
		return (this.databaseHelper != null);
	}

   	/**
	 * Opens the event store for this application, limits the database size and sets the
	 * number of cache pages.
	 * 
	 * @param context Context
	 * 
	 * @return always true
	 */
	synchronized final boolean open(Context context)
	{
		if (this.databaseHelper != null)
		{
			Log.e("EventStore", "Already open");
		}
		else
		{
			if (DEBUG_ENABLED)
			{
				Log.d("EventStore", "Opening database");
			}

			// getWritableDatabase runs onCreate or onUpgrade as needed, so the dbVersion read next
			// is the version after any upgrade.
			this.databaseHelper = new DatabaseHelper(context);
			this.database = this.databaseHelper.getWritableDatabase();
            this.dbVersion = this.database.getVersion();
            // The limit is 1048576 bytes, i.e. 1 MiB. Once the file is full, inserts fail and
            // insert then drops old events.
            this.setMaxSize(1048576L);
            this.setCachePages(128);
			// calculate the initial size of the database
            Long sizeAtOpen = queryLong("select count(*) from EVENTSTORE");
			if (sizeAtOpen != null)
			{
				this.size = sizeAtOpen.longValue();

				if (DEBUG_ENABLED)
				{
					Log.d("EventStore", "m_size: " + size);
				}
			}
		}

		return true;
	}

	// forces the database size to have an upper bound limit
	private synchronized long setMaxSize(final long maxSizeInBytes)
	{
		long newSize = database.setMaximumSize(maxSizeInBytes);

		if (DEBUG_ENABLED)
		{
			Log.d("EventStore", "DB max size: " + newSize);
		}

		return newSize;
	}

	/**
	 * setCachePages: Sets the number of cache pages used by the driver to read and write data to disk
	 * with the pragma cache_size sql call.
	 * 
	 * @param numPages Value of Number of Pages
	 */
	private synchronized void setCachePages(final int numPages)
	{
		Cursor cursor = null;

		try
		{
			long before = System.currentTimeMillis();
			StringBuilder query = new StringBuilder("pragma cache_size = ");
			query.append(numPages);
			cursor = this.database.rawQuery(query.toString(), null);
			// The pragma runs only when the cursor is stepped.
			cursor.moveToFirst();

			if (DEBUG_ENABLED)
			{
                Long cachePagesCount = queryLong("pragma cache_size");
                if (cachePagesCount != null)
			    {
					long elapsed = System.currentTimeMillis() - before;
					Log.d("EventStore", "numCachePages: " + cachePagesCount + " elapsedMS: " + elapsed);
				}
			}
		}
		finally
		{
			if(cursor != null)
			{
			   cursor.close();
			}
		}
	}

    /**
     * Returns the first result of the provided query as a Long
     *
     * @param query Query String
     * @return first row's first entry, or null if there are no results or the query fails
     */
    private Long queryLong(final String query)
    {
        // Must be called with the database open; any exception, including one from a null
        // database, yields null.
        Long firstResult = null;
        Cursor cursor = null;
        try
        {
            cursor = this.database.rawQuery(query, null);
            if (cursor.moveToFirst())
            {
                firstResult = Long.valueOf(cursor.getLong(0));
            }
        }
        catch (Exception e)
        {
            // a failed query yields null
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return firstResult;
    }

	/**
	 * @return number of events in the database
	 */
	synchronized final long getSize()
	{
		return size;
	}
        
	/**
	 * Closes the event store if it is open
	 */
	synchronized final void close()
	{
	   // Closing twice only logs an error; otherwise size is reset and the helper closes the
	   // database.
	   if (this.databaseHelper == null)
	   {
		Log.e("EventStore", "Already closed");
	   }
	   else
	   {
		// clear all inmemory instances
		this.size = 0;

		// close database
		if (this.databaseHelper != null)
		{
			this.databaseHelper.close();
			// Clearing the helper marks the store closed for isOpen and lets open run again.
			this.databaseHelper = null;
		}

		if (DEBUG_ENABLED)
		{
			Log.d("EventStore", "Shutdown");
		}
	    }
        }
        
	@Override
	protected final void finalize() throws Throwable
    	{
		if (this.databaseHelper != null)
		{
			if (Log.isLoggable("EventStore", Log.ERROR))
			{
				Log.e("EventStore", "You should always call shutdown() on your Event Store!");
			}
			// This is a fallback for a store that is dropped while still open.
			close();
		}

		super.finalize();
    	}    
 
    // Opens, creates and upgrades the database. All accesses to database are synchronized
    // in the host object.
    private final class DatabaseHelper extends SQLiteOpenHelper
    {
                
        public DatabaseHelper(Context context)
        {
            // Schema version 18; raising it makes onUpgrade run on existing databases.
            super(context, databaseName, null, 18);
        }

        @Override
        public final void onCreate(SQLiteDatabase sqLiteDatabase)
        {
            createTable(sqLiteDatabase);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
       {
	       // The upgrade only adds tchecksum with default 0. Rows written before it keep checksum
	       // 0, which cursorToEvent treats as unchecked.
	       if (newVersion > oldVersion)
	       {
		    try
		    {
			   db.execSQL("alter table EVENTSTORE add column tchecksum integer default 0");
		    }
		    catch (SQLException e)
		    {   
			// recreate the table if the column can't be added
			createTable(db);
		    }
	       }
       }
               
        @Override
        public final synchronized void close()
        {
            if (DEBUG_ENABLED)
            {
                Log.d("EventStore", "Closing database");
            }

            // The outer database field is nulled so the store no longer holds a closed handle.
            if (database != null)
            {
                database.close();
                database = null;
            }

            super.close();
        }
                
        private void createTable(SQLiteDatabase db)
        {
            // The table and index are created in one transaction, so a failure leaves neither.
            db.beginTransaction();
            try
            {
                db.execSQL(
                    "create table EVENTSTORE (" +
                    "_id integer primary key autoincrement, " +     // record sequence number
                    "ttimestamp integer, " +                        // timestamp
                    "tvalue blob, " +                                // value
		    "tchecksum integer default 0" + 		    	    // checksum
                ")");
                 
                // The ttimestamp index serves the ordering used by deleteOldest.
                db.execSQL(
                	"create index EVENTSTORE_ttimestamp_idx " +
                 	"on EVENTSTORE(ttimestamp)");
                db.setTransactionSuccessful();
                if (DEBUG_ENABLED)
                {
                    Log.d("EventStore", "Database table is created");
                }
            }
            finally
            {
                db.endTransaction();
            }
        }
    }
    
    /**
     * Inserts given <code>Event</code> to the cache/store and sets the inserted row id,
     * or a negative value for failure, on it. If the insert fails, 50 old events are dropped
     * and the insert is retried.
     *
     * @param event Event to be inserted
     */
    synchronized final void insert(final Event event)
    {
        if (event != null)
        {
            ContentValues cv = toContentValues(event);
            // An event that could not be serialized is not stored, and drops no old events.
            long result = (cv == null) ? -1 : this.database.insert("EVENTSTORE", null, cv);
                
            if (DEBUG_ENABLED)
            {
                Log.d("EventStore", "insert row id: " + result);
            }
            // A negative row id means the insert failed, as when the size limit is reached. The 50
            // rows with the oldest ttimestamp are then removed, followed by a single retry.
            if (result < 0 && cv != null)
            {
            	Log.w("EventStore", "Event DB insert failed. Dumping " 
            	       + 50 + " old events and retrying.");
            	deleteOldest(50);
                result = this.database.insert("EVENTSTORE", null, cv);
                if (DEBUG_ENABLED)
                {
                    Log.d("EventStore", "retry insert row id: " + result);
                }
            }
            // size grows only on success. The id set on the event stays negative when both
            // attempts fail.
            if (result >= 0)
            {
                ++this.size;
            }
            event.setId(result);
        }
    }
    
    // reads at most maxEvents events ordered by _id; a negative maxEvents reads all
    synchronized final List<Event> readEvents(final int maxEvents)
    {
        List<Event> events = new ArrayList<Event>();

        // A maxEvents of 0 returns an empty list without querying. A null limit string means no
        // LIMIT clause.
        if (maxEvents != 0)
        {
            String limitStr = null;
            if (maxEvents > 0)
            {
                limitStr = Integer.toString(maxEvents);
            }
            // Rows are ordered by the autoincrement _id, which is insertion order.
            Cursor cursor = this.database.query("EVENTSTORE", null, null, null, null, null, "_id", limitStr);
                
            try
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Event e = cursorToEvent(cursor);
                        if (e != null)
                        {
                            events.add(e);
                        }
                    } while (cursor.moveToNext());
                }
            }
            finally
            {
                cursor.close();
            }
            int freed = SQLiteDatabase.releaseMemory();
            if (DEBUG_ENABLED)
            {
                Log.d("EventStore", events.size() + " records read. " + freed + " RAM bytes freed");
            }
        }

        return events;
    }
    
    // deletes at most 500 events per call
    synchronized final void removeEvents(long[] events)
    {
    	if (events != null && events.length > 0)
    	{
    		final int MAX_REMOVAL = 500;
    		int length = events.length;
    		// Ids past the first 500 are ignored, not deleted; the caller has to call again for
    		// the rest.
    		if (length > MAX_REMOVAL)
    		{
    			Log.w("EventStore", "bulk remove too large: " + events.length);
    			length = MAX_REMOVAL;
    		}
    		long before = System.currentTimeMillis();
    		int numDeleted = 0;
    		int totalDeleted = 0;
    		String[] params = new String[1];
    		// All deletes share one transaction, so they commit together instead of once per row.
    		this.database.beginTransaction();
    		for (int i = 0; i < length; i++)
    		{
    			params[0] = Long.toString(events[i]);
    			numDeleted = this.database.delete("EVENTSTORE", "_id = ?", params);
    			totalDeleted += numDeleted;
    		}
    		this.database.setTransactionSuccessful();
    		this.database.endTransaction();
    		// size is reduced by the rows actually deleted, so ids already gone do not shrink it.
    		this.size -= totalDeleted;

    		// Return acquired memory
    		int freed = SQLiteDatabase.releaseMemory();

            if (DEBUG_ENABLED)
            {
                Log.d("EventStore", totalDeleted + " records deleted in " + (System.currentTimeMillis() - before) + "ms. " +
                		freed + " RAM bytes freed");
            }
    	}    	
    }

    // gets rid of the number_of_records oldest per ttimestamp
    private synchronized void deleteOldest(final int number_of_records)
    {
    	long before = System.currentTimeMillis();
    	
    	// The oldest rows are chosen by ttimestamp, not by _id, and at most number_of_records ids
    	// are fetched.
    	final Cursor cursor = this.database.query("EVENTSTORE", new String[] {"_id"}, null, null, null, null, "ttimestamp", Integer.toString(number_of_records));
    	try 
    	{
    		int recordsInCursor = cursor.getCount();
            if (recordsInCursor > 0)
            {
        	   int columnIndex = cursor.getColumnIndex("_id");
        	   long[] batchIds = null;
        	   
        	   // remove in batches of at most 500
        	   int fullLoops = (recordsInCursor / 500) + 1;
	            	   
		   // Example: 1200 rows give fullLoops 3 and batches of 500, 500 and 200. The loop also
		   // stops once recordsInCursor reaches 0.
		   do 
		   {
			if (recordsInCursor >= 500)
			{
			      if (batchIds == null || batchIds.length != 500)
			      {
				batchIds = new long[500];
			       }
			}
			else
			{
			     // The last batch gets an exact-size array, so removeEvents receives no unfilled
			     // zero entries.
			     batchIds = new long[recordsInCursor];
			}
			int j;
			for (j = 0; j < batchIds.length && cursor.moveToNext(); j++)
			{
			     batchIds[j] = cursor.getLong(columnIndex);
			    recordsInCursor --;
			}
			
			// removeEvents is synchronized on the same object, and the call is allowed because
			// Java monitors are reentrant. Its 500 cap matches the batch size.
			removeEvents(batchIds);
		   } while (--fullLoops > 0 && recordsInCursor > 0);
            }      
		}
		finally
		{
			cursor.close();
		}

		if (DEBUG_ENABLED)
		{
			long elapsedMS = System.currentTimeMillis() - before;
			Log.d("EventStore", "deleteOldestEvents elapsedMS: " + elapsedMS);
		}
	}
	
	private ContentValues toContentValues(final Event event)
	{
	    ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
	    try
	    {
		ContentValues cv = new ContentValues();
		cv.put("ttimestamp", event.getTimestamp());

		// serialize attributes
		event.writeTo(baos);
		byte[] data = baos.toByteArray();

		cv.put("tvalue", data);
		// store a checksum of the serialized data
		if (dbVersion >= 18)
		{
		    long adler32 = EventUtils.adler32Checksum(data);
		    cv.put("tchecksum", Long.valueOf(adler32));
		}

            return cv;
        }
        catch (IOException e)
        {
            Log.e("EventStore", "eventToContentValue serialize exception", e);
        }
        finally
        {
            try
            {
                baos.close();
            }
            catch (IOException e)
            {
                // ignore
            }
        }

        // Returns null after a serialization failure.
        return null;
    }

    private static Event cursorToEvent(final Cursor cursor)
    {
      	Event e = new Event();

		// retrieve row id
		long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
		e.setId(rowId);

		// retrieve timestamp
        long timestamp = cursor.getLong(cursor.getColumnIndex("ttimestamp"));
		e.setTimestamp(timestamp);

		// retrieve data
		byte[] data = cursor.getBlob(cursor.getColumnIndex("tvalue"));
		if (data != null)
		{
			// Compare the checksum
			int checksumColumnIdx = cursor.getColumnIndex("tchecksum");

			// getColumnIndex returns -1 when tchecksum is absent; in that case, as with a stored
			// 0, no check is made.
			if (checksumColumnIdx != -1)
			{
			    long oldCheckSum = cursor.getLong(checksumColumnIdx);
			    if (oldCheckSum != 0)
			    {
				long newCheckSum = EventUtils.adler32Checksum(data);			
				if (newCheckSum != oldCheckSum)
				{
				    // On a checksum mismatch, the event comes back typed CRC_ERROR with its id and
				    // timestamp, and its data is not read.
				    e.setType(Event.MedioDefinedEventType.CRC_ERROR, true);
				    return e;
				}
			    }
			}

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			try
			{
				e.readFrom(bais);
			}
			catch (IOException ie)
			{
				// keep the event as far as it was read
			}
			finally
			{
				try
				{
					bais.close();
				}
				catch (IOException ie)
				{
					// ignore
				}
			}
		}

        return e;
    }
}
