package com.ixvilor.mobile.android.epub.bussiness.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Singleton wrapper over one SQLite database holding three tables: application parameters,
 * publications and publication types. Callers must call open() before any query or delete; only
 * the insert methods check for a missing database and return -1.
 */
public class PublicationDbAdapter {

	public static final String APLICATIONPARAMETER_COLUMN_ID = "ID";
	public static final String APLICATIONPARAMETER_COLUMN_KEY = "Key";
	public static final String APLICATIONPARAMETER_COLUMN_VALUE = "Value";
	public static final String APLICATIONPARAMETER_TABLE = "AplicationParameter";

	/**
	 * Key is not unique, so inserting the same key twice stores two rows; fetching by key returns
	 * a cursor that may hold both.
	 */
	private static final String APLICATIONPARAMETER_TABLE_CREATE = "CREATE TABLE AplicationParameter("
			+ APLICATIONPARAMETER_COLUMN_ID
			+ " INTEGER PRIMARY KEY,"
			+ APLICATIONPARAMETER_COLUMN_KEY
			+ " TEXT not null, "
			+ APLICATIONPARAMETER_COLUMN_VALUE + " TEXT not null);";

	public static final String PUBLICATION_COLUMN_ID = "ID";
	public static final String PUBLICATION_COLUMN_TYPE = "Type";
	public static final String PUBLICATION_COLUMN_NAME = "Name";
	public static final String PUBLICATION_COLUMN_ITEMID = "ItemID";
	public static final String PUBLICATION_COLUMN_COVERURL = "CoverUrl";
	public static final String PUBLICATION_COLUMN_PUBLISHERNAME = "PublisherName";
	public static final String PUBLICATION_COLUMN_WRITERNAME = "WriterName";
	public static final String PUBLICATION_COLUMN_OUTPUTTYPE = "Output";
	public static final String PUBLICATION_COLUMN_OWNER = "Owner";
	public static final String PUBLICATION_COLUMN_FILEPATH = "FilePath";
	public static final String PUBLICATION_COLUMN_COVERPATH = "CoverPath";
	
	
	public static final String PUBLICATION_TABLE = "Publication";

	/**
	 * Type and ItemID use NUMERIC affinity, so the quoted values in the type and item id filters,
	 * such as '12', still compare equal to the stored numbers.
	 */
	private static final String PUBLICATION_TABLE_CREATE = "CREATE TABLE  "
			+ PUBLICATION_TABLE 
			+ " (" + PUBLICATION_COLUMN_ID + " INTEGER PRIMARY KEY, "
			+ PUBLICATION_COLUMN_TYPE + " NUMERIC, "
			+ PUBLICATION_COLUMN_NAME + " TEXT not null,"
			+ PUBLICATION_COLUMN_ITEMID + " NUMERIC not null,"
			+ PUBLICATION_COLUMN_COVERURL + " TEXT not null,"
			+ PUBLICATION_COLUMN_PUBLISHERNAME + " TEXT not null,"			
			+ PUBLICATION_COLUMN_WRITERNAME + " TEXT not null,"
			+ PUBLICATION_COLUMN_OUTPUTTYPE + " Text not null, "
			+ PUBLICATION_COLUMN_OWNER + " Text not null, "
			+ PUBLICATION_COLUMN_FILEPATH + " Text, "
			+ PUBLICATION_COLUMN_COVERPATH + " Text );";
	
	
	
	public static final String PUBLICATION_TYPE_COLUMN_ID = "ID";
	public static final String PUBLICATION_TYPE_COLUMN_ITEMID = "ItemId";
	public static final String PUBLICATION_TYPE_COLUMN_NAME = "Name";
	public static final String PUBLICATION_TYPE_COLUMN_ICONPATH = "IconPath";
	public static final String PUBLICATION_TYPE_COLUMN_ICONURL = "IconUrl";
	
	public static final String PUBLICATION_TYPE_TABLE = "PublicationType";

	/**
	 * ID is the rowid, so the id an insert returns finds and deletes its row.
	 */
	private static final String PUBLICATION_TYPE_TABLE_CREATE = "CREATE TABLE "
			+ PUBLICATION_TYPE_TABLE 
			+ " (" + PUBLICATION_TYPE_COLUMN_ID + " INTEGER PRIMARY KEY,"
			+ PUBLICATION_TYPE_COLUMN_ITEMID + " Numeric not null,"
			+ PUBLICATION_TYPE_COLUMN_NAME + " Text Not null,"
			+ PUBLICATION_TYPE_COLUMN_ICONPATH + " Text ,"
			+ PUBLICATION_TYPE_COLUMN_ICONURL + " Text not null );  ";
	

	private static final String TAG = "PublicationDbAdapter";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Not final, because the constructor replaces it with the name from Utility.getDBName before
	 * any helper is built.
	 */
	private static String DATABASE_NAME = "PusulaPublication";
	/**
	 * Raising this runs onUpgrade, which only logs, so tables created at an older version keep
	 * their old schema.
	 */
	private static final int DATABASE_VERSION = 4;

	private Context mCtx = null;

	private static PublicationDbAdapter instance;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(APLICATIONPARAMETER_TABLE_CREATE);
			db.execSQL(PUBLICATION_TABLE_CREATE);
			db.execSQL(PUBLICATION_TYPE_TABLE_CREATE);
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
		}
	}

	/**
	 * The name must be set before open() creates the helper. Otherwise the helper would open the
	 * default database file.
	 */
	private PublicationDbAdapter(Context ctx) {
		this.mCtx = ctx;
		DATABASE_NAME = com.ixvilor.mobile.android.epub.bussiness.factory.Utility.getDBName(mCtx);
	}

	/**
	 * Return a PublicationDbAdapter instance
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public static synchronized PublicationDbAdapter getInstance(Context ctx) {
		if (instance == null)
			instance = new PublicationDbAdapter(ctx);
		return instance;
	}

	/**
	 * Open the DB, creating it if needed. Failures while opening are ignored;
	 * use isOpen() to check the result.
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 */
	public PublicationDbAdapter open() throws SQLException {

		// One helper serves every call; after close() it opens its database again.
		if (mDbHelper == null)
			mDbHelper = new DatabaseHelper(mCtx);
		try{
			mDb = mDbHelper.getWritableDatabase();
		}
		catch(Exception ex){
			
		}
		System.gc();
		return this;
	}

	public boolean isOpen() {
		if (mDb != null)
			return mDb.isOpen();
		else
			return false;
	}

	/**
	 * Throws NullPointerException if open() was never called. mDb keeps its reference after
	 * closing, so isOpen() reports false from then on.
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * Create a new applicationParameter using the key and value provided. If
	 * the applicationParameter is successfully created return the new rowId for
	 * that applicationParameter, otherwise return a -1 to indicate failure.
	 * 
	 * @param key
	 *            the key of the applicationParameter
	 * @param value
	 *            the value of the applicationParameter
	 * @return rowId or -1 if failed
	 */
	public long createAplicationParameter(String key, String value) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(APLICATIONPARAMETER_COLUMN_KEY, key);
		initialValues.put(APLICATIONPARAMETER_COLUMN_VALUE, value);

		// Returns -1 rather than throwing when open() failed, which matches insert's own failure
		// value.
		if (mDb != null)
			return mDb.insert(APLICATIONPARAMETER_TABLE, null, initialValues);
		else
			return -1;
	}

	/**
	 * Delete the applicationParameter with the given rowId
	 * 
	 * @param rowId
	 *            id of applicationParameterList to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteAplicationParameter(long rowId) {

		return mDb.delete(APLICATIONPARAMETER_TABLE,
				APLICATIONPARAMETER_COLUMN_ID + "=" + rowId, null) > 0;
	}

	/**
	 * Removes every row with this key, since keys may repeat. A null key becomes the string
	 * "null".
	 */
	public boolean deleteAplicationParameterWithKey(String applicationKey) {
		return mDb.delete(APLICATIONPARAMETER_TABLE,
				APLICATIONPARAMETER_COLUMN_KEY + "= ?",
				new String[] { String.valueOf(applicationKey) }) > 0;
	}
	
	/**
	 * Return a Cursor over the list of all aplicationParameter in the database
	 * 
	 * @return Cursor over all applicationParameter
	 */
	public Cursor fetchAllAplicationParameters() {

		return mDb.query(APLICATIONPARAMETER_TABLE, null, null, null, null,
				null, null);
	}

	/**
	 * Return a Cursor positioned at the applicationParameter that matches the
	 * given rowId
	 * 
	 * @param rowId
	 *            id of AplicationParameter to retrieve
	 * @return Cursor positioned to matching applicationParameter, if found
	 * @throws SQLException
	 *             if applicationParameter could not be found/retrieved
	 */
	public Cursor fetchAplicationParameter(long rowId) throws SQLException {

		Cursor mCursor = mDb.query(true, APLICATIONPARAMETER_TABLE, new String[] {
				APLICATIONPARAMETER_COLUMN_ID, APLICATIONPARAMETER_COLUMN_KEY,
				APLICATIONPARAMETER_COLUMN_VALUE },
				APLICATIONPARAMETER_COLUMN_ID + "=" + rowId, null, null, null, null, null);
		// Only non-empty cursors are moved to the first row. An empty cursor is still returned, so
		// callers must check getCount() rather than null.
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * If the key occurs more than once, the cursor is positioned on the first matching row only.
	 */
	public Cursor fetchAplicationParameter(String parameterKey)
			throws SQLException {

		Cursor mCursor = mDb.query(true, APLICATIONPARAMETER_TABLE, new String[] {
				APLICATIONPARAMETER_COLUMN_ID, APLICATIONPARAMETER_COLUMN_KEY,
				APLICATIONPARAMETER_COLUMN_VALUE },
				APLICATIONPARAMETER_COLUMN_KEY + "=?", new String[] { String.valueOf(parameterKey) }, null, null,
				null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	/**
	 * Update the applicationParameter using the details provided. The
	 * AplicationParameter to be updated is specified using the rowId, and it is
	 * altered to use the value provided.
	 * 
	 * 
	 * @param rowId
	 *            id of applicationParameter to update
	 * @param value
	 *            value to set application parameter to
	 * @return true if the applicationParameter was successfully updated,
	 *         false otherwise
	 */
	public boolean updateAplicationParameter(long rowId, String value) {
		ContentValues args = new ContentValues();
		args.put(APLICATIONPARAMETER_COLUMN_VALUE, value);

		return mDb.update(APLICATIONPARAMETER_TABLE, args,
				APLICATIONPARAMETER_COLUMN_ID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Create a new publication using the details provided. If the
	 * publication is successfully created return the new rowId for that
	 * publication, otherwise return a -1 to indicate failure.
	 * 
	 * @param name
	 *            Publication name
	 * @param type
	 *            Publication Type
	 * @param itemId
	 *            Publication unique id
	 * @param outputType
	 *            Publication output type
	 * @param coverUrl
	 *            Publication cover url
	 * @param publisherName
	 *            Publication publisher name
	 * @param writerName
	 *            Publication writer name
	 * @param owner
	 *            Publication owner (means login user name)
	 * @param filePath
	 *            	Publication epub (content) file path
	 * @param coverPath
	 * 				Publictaion cover file path      
	 * @return rowId or -1 if failed
	 */
	public long createPublication(String name, long type, long itemId,
			String outputType, String coverUrl, String publisherName,
			String writerName, String owner, String filePath, String coverPath) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(PUBLICATION_COLUMN_NAME, name);
		initialValues.put(PUBLICATION_COLUMN_TYPE, type);
		initialValues.put(PUBLICATION_COLUMN_ITEMID, itemId);
		initialValues.put(PUBLICATION_COLUMN_OUTPUTTYPE, outputType);
		initialValues.put(PUBLICATION_COLUMN_COVERURL, coverUrl);
		initialValues.put(PUBLICATION_COLUMN_PUBLISHERNAME, publisherName);
		initialValues.put(PUBLICATION_COLUMN_WRITERNAME, writerName);
		initialValues.put(PUBLICATION_COLUMN_OWNER, owner);
		initialValues.put(PUBLICATION_COLUMN_FILEPATH, filePath);
		initialValues.put(PUBLICATION_COLUMN_COVERPATH, coverPath);

		if (mDb != null)
			return mDb.insert(PUBLICATION_TABLE, null, initialValues);
		else
			return -1;

	}

	/**
	 * Delete the publication with the given rowId
	 * 
	 * @param rowId
	 *            id of publication to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deletePublication(long rowId) {

		return mDb.delete(PUBLICATION_TABLE, PUBLICATION_COLUMN_ID + "="
				+ rowId, null) > 0;
	}
	
	/**
	 * Matches the ItemID column, not the row ID, and deletes every row carrying that item id,
	 * whatever the owner.
	 */
	public boolean deletePublicationByPublicationId(long publicationId) {
		return mDb.delete(PUBLICATION_TABLE, PUBLICATION_COLUMN_ITEMID + "="
				+ publicationId, null) > 0;
	}

	public boolean deletePublicationAll() {
		return mDb.delete(PUBLICATION_TABLE, null, null) > 0;
	}
	
	/**
	 * Return a Cursor over the list of all publications of the given owner
	 * 
	 * @return Cursor over the owner's publications
	 */
	public Cursor fetchAllPublications(String owner) {
		Cursor mCursor = mDb.query(true, PUBLICATION_TABLE, null,
				PUBLICATION_COLUMN_OWNER + "=?", new String[] { String.valueOf(owner) }, null,
				null, null, null);
		
		
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetchPublication(long rowId) throws SQLException {

		Cursor mCursor = mDb.query(true, PUBLICATION_TABLE, null,
				PUBLICATION_COLUMN_ID + "=" + rowId, null, null, null, null,
				null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	public Cursor fetchPublicationByItemId(long itemId, String owner)
			throws SQLException {

		Cursor mCursor = mDb.query(true, PUBLICATION_TABLE, null,
				PUBLICATION_COLUMN_ITEMID + "='" + Long.toString(itemId) + "' AND " +  PUBLICATION_COLUMN_OWNER + "=? ", new String[] { String.valueOf(owner) }, null, null, null,
				null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	
	public Cursor fetchPublicationByTypeId(long typeId, String owner)
			throws SQLException {

		Cursor mCursor = mDb.query(true, PUBLICATION_TABLE, null,
				PUBLICATION_COLUMN_TYPE + "='" + Long.toString(typeId) + "' AND " +  PUBLICATION_COLUMN_OWNER + "=? ", new String[] { String.valueOf(owner) }, null, null, null,
				null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	
	/**
	 * Counts by loading the full rows rather than using COUNT(*).
	 */
	public long fetchPublicationCountByTypeId(long typeId, String owner)
			throws SQLException {

		Cursor mCursor = mDb.query(true, PUBLICATION_TABLE, null,
				PUBLICATION_COLUMN_TYPE + "='" + Long.toString(typeId) + "' AND " +  PUBLICATION_COLUMN_OWNER + "=? ", new String[] { String.valueOf(owner) }, null, null, null,
				null);
		if (mCursor == null){
			return 0;
		}
		else {
			int count = mCursor.getCount();
			mCursor.close();
			return count;
		}
		
	}
	
	public Cursor fetchAllTables() {

		
		// Lists table definitions from SQLite's own catalogue, which includes system tables such
		// as android_metadata.
		return mDb.query("sqlite_master",null," type = 'table'", null, null, null, null);
	}
	
	
	/**
	 * Create a new publicationType using the details provided. If the
	 * publicationType is successfully created return the new rowId for that
	 * publicationType, otherwise return a -1 to indicate failure.
	 * 
	 * @param itemId
	 *            PublicationType unique id
	 * @param name
	 *            PublicationType name
	 * @param iconUrl
	 *            PublicationType icon url
	 * @param iconPath
	 *            icon file path, stored only if not blank
	 * @return rowId or -1 if failed
	 */
	public long createPublicationType(long itemId, String name, String iconUrl,
			String iconPath) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(PUBLICATION_TYPE_COLUMN_ITEMID, itemId);
		initialValues.put(PUBLICATION_TYPE_COLUMN_NAME, name);
		initialValues.put(PUBLICATION_TYPE_COLUMN_ICONURL, iconUrl);
		// A blank iconPath leaves IconPath NULL, which its schema allows. IconUrl stays required,
		// so a null url makes the insert return -1.
		if(StringFactory.isNotBlank(iconPath))
			initialValues.put(PUBLICATION_TYPE_COLUMN_ICONPATH, iconPath);

		if (mDb != null)
			return mDb.insert(PUBLICATION_TYPE_TABLE, null, initialValues);
		else
			return -1;
	}

	/**
	 * Delete all publicationTypes
	 * 
	 * @return true if deleted, false otherwise
	 */
	public boolean deletePublicationTypeAll() {

		return mDb.delete(PUBLICATION_TYPE_TABLE, 
				null, null) > 0;
	}
	
	
	/**
	 * Delete the publicationType with the given rowId
	 * 
	 * @param rowId
	 *            id of publicationType to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deletePublicationType(long rowId) {

		return mDb.delete(PUBLICATION_TYPE_TABLE, PUBLICATION_TYPE_COLUMN_ID + "="
				+ rowId, null) > 0;
	}

	/**
	 * Return a Cursor over the list of all publicationTypes in the database
	 * 
	 * @return Cursor over all publicationTypes
	 */
	public Cursor fetchAllPublicationTypes() {

		return mDb.query(PUBLICATION_TYPE_TABLE, null, null, null, null,
				null, null);
	}

	/**
	 * Return a Cursor positioned at the publicationType with the given rowId
	 * 
	 * @return Cursor over the matching publicationType
	 */
	public Cursor fetchPublicationType(long rowId) throws SQLException {

		Cursor mCursor = mDb.query(true, PUBLICATION_TYPE_TABLE, null,
				PUBLICATION_TYPE_COLUMN_ID + "=" + rowId, null, null, null,
				null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Return a Cursor positioned at the publicationType with the given item id
	 * 
	 * @return Cursor over the matching publicationType
	 */
	public Cursor fetchPublicationTypeByItemID(int itemID) throws SQLException {

		// Takes an int while the other item id methods take a long. Ids above Integer.MAX_VALUE
		// cannot be looked up here.
		Cursor mCursor = mDb.query(true, PUBLICATION_TYPE_TABLE, null,
				PUBLICATION_TYPE_COLUMN_ITEMID + "='" + itemID + "'", null, null,
				null, null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}
}
