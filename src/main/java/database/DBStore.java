/*
 * Keeps the app's survey structure (surveys, blocks, lines), the inspections built on it, the
 * answers recorded for inspections and a GPS log in one SQLite database file on the device. openDB
 * must run before anything else. It builds the inner DatabaseHelper, which creates the seven
 * tables on a new file or upgrades a version-1 file, and it stores the writable handle in mDB,
 * which every other method reads; close releases that handle. The insert and delete methods each
 * run inside their own transaction and swallow errors. The readers build objects from cursors and
 * fall back to empty objects, empty strings, null or -1 when nothing matches. An inspection answer
 * row, keyed by UID, owns answer lines that carry the same UID, and several answer queries join
 * the two tables on it.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import datafield.src.DatafieldApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import object.inspection.Inspection;
import object.inspection.questions.Question;
import object.surveystructure.Block;
import object.surveystructure.Line;
import object.surveystructure.Survey;

import utils.Global;
import utils.Gpslog;

public class DBStore {
	/**
	 * Each table name is paired with the CREATE statement below it; onCreate runs the statements
	 * and the methods use the names. SURVEYS declares no key, so inserting the same idSurvey twice
	 * stores two rows.
	 */
	final String DATABASE_TABLE_SURVEYS = "SURVEYS";
	final String DATABASE_CREATE_SURVEYS = "CREATE TABLE IF NOT EXISTS SURVEYS (idSurvey INTEGER ,survey_code Text,survey_title Text, survey_type Text, zip_file Boolean)";

	final String DATABASE_TABLE_INSPECTIONS = "INSPECTIONS";
	final String DATABASE_CREATE_INSPECTIONS = "CREATE TABLE IF NOT EXISTS INSPECTIONS (idinspection INTEGER , idsurvey INTEGER,start_date Text,end_date Text,repeatable Text,type Text,name Text, code Text)";

	final String DATABASE_TABLE_BLOCKS = "BLOCKS";
	/**
	 * BLOCKS is keyed on idBlock, so insertBlocks with an id already stored fails and returns -1
	 * instead of adding a copy.
	 */
	final String DATABASE_CREATE_BLOCKS = "CREATE TABLE IF NOT EXISTS BLOCKS (idBlock INTEGER , idsurvey INTEGER, block_text Text,block_type Text, block_index INTEGER, PRIMARY KEY(idBlock))";

	final String DATABASE_TABLE_LINES = "LINES";
	/**
	 * LINES declares no key, so the same idquestion can be stored more than once; readers that
	 * loop over all rows keep the values of the last row read.
	 */
	final String DATABASE_CREATE_LINES = "CREATE TABLE IF NOT EXISTS LINES (idquestion INTEGER, idBlock INTEGER, idSurvey INTEGER,survey_line_text Text,choices Text,code Text,gps Text,help Text,hide Text,line_index INTEGER,logic Text ,mandatory Text, options Text,type Text,link_video Text )";

	final String DATABASE_TABLE_ANSWERLINES = "ANSWERLINES";
	/**
	 * ANSWERLINES is keyed on UUID. UID ties each line to its INSPECTIONANSWER row, and sendstatus
	 * holds a send state for each line on its own.
	 */
	final String DATABASE_CREATE_ANSWERLINES = "CREATE TABLE IF NOT EXISTS ANSWERLINES (UUID Text, InspectionID INTEGER ,lineID INTEGER, Answertext Text,gps Text, sendstatus INTEGER,UID Text, type_question Text,type Text,PRIMARY KEY(UUID))";

	final String DATABASE_TABLE_INSPECTIONANSWER = "INSPECTIONANSWER";
	/**
	 * INSPECTIONANSWER is keyed on UID. The sort comparator compares send_status with 0 and
	 * getCountSending compares it with 10 and 30; lastquestion is written only by
	 * updateLastQuestionIA.
	 */
	final String DATABASE_CREATE_INSPECTIONANSWER = "CREATE TABLE IF NOT EXISTS INSPECTIONANSWER (UID Text, idinspection INTEGER , idsurvey INTEGER,Answer_start_time Text,Answer_end_time Text,send_status INTEGER,type  Text, lastquestion Text,location Text,PRIMARY KEY(UID))";

	final String DATABASE_TABLE_GPSLOG = "GPSLOG";
	/**
	 * GPSLOG declares no key, so every insertGps call appends a row.
	 */
	final String DATABASE_CREATE_GPSLOG = "CREATE TABLE IF NOT EXISTS GPSLOG (id Text , time Text, message Text, Latitude Text, Longitude Text, accuracy INTEGER, provider Text)";

	/**
	 * Context handed to SQLiteOpenHelper when openDB builds the helper.
	 */
	final Context mcontext;

	/**
	 * mDBHelper and mDB stay null until openDB runs, and every read and write goes through mDB, so
	 * calling those methods first throws NullPointerException.
	 */
	private DatabaseHelper mDBHelper;
	private SQLiteDatabase mDB;


	/**
	 * Both openDB and checkDataBase append this name to DatafieldApplication's datafieldDatabase
	 * path, so both refer to the same file.
	 */
	public String DATABASE_NAME = "DATAFIELD";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file and calls
	 * onUpgrade when the stored one is lower; onUpgrade has steps only for version 1.
	 */
	public static int DATABASE_VERSION = 2;
	public static File filename = null;

	public DBStore(Context ctx) {
		this.mcontext = ctx;
	}

	/**
	 * Inner, non-static class, so onCreate can read the outer instance's CREATE strings.
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);

		}

		/**
		 * SQLiteOpenHelper calls onCreate only for a file that has no version yet, inside its own
		 * transaction, so the seven tables are either all created or none are.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE_SURVEYS);
			db.execSQL(DATABASE_CREATE_BLOCKS);
			db.execSQL(DATABASE_CREATE_LINES);
			db.execSQL(DATABASE_CREATE_INSPECTIONS);
			db.execSQL(DATABASE_CREATE_INSPECTIONANSWER);
			db.execSQL(DATABASE_CREATE_ANSWERLINES);
			db.execSQL(DATABASE_CREATE_GPSLOG);
			// db.getVersion() still reports 0 here, because the helper writes the new version only
			// after onCreate returns.
			Log.e("DB create", "create table here " + db.getVersion());
		}

		/**
		 * Builds one script of ';'-separated statements chosen by the old version, then runs it
		 * statement by statement.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			boolean upgrade_done = false;
			String transaction = "";
			Log.i("datafield", "update database from " + oldVersion + " to " + newVersion);
			// Case 1 falls through into default, which only breaks. Any other old version leaves
			// upgrade_done false, so nothing runs and the file keeps its tables as they are.
			switch (oldVersion) {
			case 1:
				// add column for zipped file
				transaction += "ALTER TABLE SURVEYS ADD COLUMN zip_file BOOLEAN DEFAULT 0;";
				// Sets zip_file to 1 for surveys whose ressources_zip is not null, not the text
				// 'null' and not empty; all other rows keep the column default 0 added just above.
				transaction += "UPDATE SURVEYS SET zip_file = 1 WHERE ressources_zip != 'null'  AND ressources_zip != '' AND ressources_zip IS NOT NULL;";
				// location is added with a NULL default and is then cleared to null on every
				// existing row.
				transaction += "ALTER TABLE INSPECTIONANSWER ADD COLUMN location TEXT DEFAULT NULL;";
				transaction += "UPDATE INSPECTIONANSWER SET location = null;";

				upgrade_done = true;

			default:
				break;
			}
			// execSQL runs one statement, and the helper already holds a transaction around this.
			if (upgrade_done) {
				// String.split drops trailing empty strings, so the final ';' yields no empty
				// statement; from version 1 this gives exactly four statements.
				for (String statement : transaction.split(";")) {
					db.execSQL(statement);
				}
			}
		}

	}

	// ---open database------------------------------------------------------------------------------
	public DBStore openDB() {
		// getWritableDatabase opens the file and, on first use, triggers onCreate or onUpgrade.
		// Returning this allows chaining, as in new DBStore(ctx).openDB().
		mDBHelper = new DatabaseHelper(mcontext, DatafieldApplication.getInstance().datafieldDatabase + DATABASE_NAME, null, DATABASE_VERSION);
		mDB = mDBHelper.getWritableDatabase();
		return this;
	}

	// ---check exist database
	// -------------------------------------------------------------------------------------
	public boolean checkDataBase() {
		// Only tests whether the file exists at the path openDB uses; it neither opens nor creates
		// it.
		File database = new File(DatafieldApplication.getInstance().datafieldDatabase + DATABASE_NAME);
		return database.exists();
	}

	public void close() {
		// Closes the helper and the database it opened; mDB cannot be used afterwards until openDB
		// runs again.
		mDBHelper.close();
	}

	// ---------------------------------------------------------------------------
	// ---get the answered questions of an inspection answer---
	// ---------------------------------------------------------------------------------

	public ArrayList<QuestionJSON> getQuestions(String UID){
		// Collects the answered lines of one inspection answer as (lineID, answer) pairs. Rows
		// with a null or empty answer are skipped, and picture or signature answers carry
		// placeholder text instead of their stored answer.
		ArrayList<QuestionJSON> list = new ArrayList<>();
		Cursor mCursor;
		String query = "SELECT lineID, Answertext, type_question from AnswerLines WHERE UID = ?";
		mCursor = mDB.rawQuery(query, new String[] { String.valueOf(UID) });
		if (mCursor != null && mCursor.moveToFirst()) {
			do {
				String answer = mCursor.getString(1);
				// Inside a do-while, continue jumps to the while test, so moveToNext still runs
				// and a skipped row does not stall the loop.
				if (answer == null || answer.equals("")) continue;

				// The match ignores case, so 'picture' is replaced too;
				// getPictureAndSignatureLines, by contrast, matches the exact text in SQL.
				if(mCursor.getString(2).equalsIgnoreCase( "PICTURE" ) || mCursor.getString(2).equalsIgnoreCase("SIGNATURE") ) {
					answer = "PICTURE_PLACEHOLDER";
				}

				QuestionJSON q = new QuestionJSON(mCursor.getInt(0), answer);

				list.add(q);
			} while (mCursor.moveToNext());
		}
		// A null cursor makes close throw; the exception is only logged and the list built so far
		// is still returned.
		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: " + e.toString());
		}

		return list;
	}


	// ---------------------------------------------------------------------------
	// ---insert surveys into the database---
	// ---------------------------------------------------------------------------------

	public long insertSurvey(Survey survey) {
		// Stays -1 when the insert fails; SQLiteDatabase.insert returns the new row id, or -1 on a
		// conflict or error.
		long idInsert = -1;
		ContentValues value = new ContentValues();
		value.put("idSurvey", survey.getSurveyID());
		value.put("survey_code", survey.getSurvey_code());
		value.put("survey_title", survey.getSurvey_title());
		value.put("survey_type", survey.getSurvey_type());
		value.put("zip_file", survey.getZip_file());
		boolean transactionStarted = false;
		// Calls beginTransaction again until it returns normally, so the insert never runs without
		// an open transaction; each failed attempt only prints its stack trace.
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			idInsert = mDB.insert(DATABASE_TABLE_SURVEYS, null, value);
			// Reached only when insert returns. If it throws, the empty catch skips this call,
			// endTransaction rolls the write back and -1 is returned.
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			mDB.endTransaction();
		}
		return idInsert;
	}

	// DELETE Surveys table
	public void deleteSurveys(int idsurvey) {
		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			// Removes every SURVEYS row with this id, since the table has no key; blocks, lines
			// and inspections of the survey stay in their tables.
			mDB.delete(DATABASE_TABLE_SURVEYS, "idSurvey = " + idsurvey, null);
			mDB.setTransactionSuccessful();
		}
		catch (Exception e) {
		}
		finally {
			mDB.endTransaction();
		}

	}

	public void deleteTableSurveys() {
		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			// Empties SURVEYS only, using the same retry and rollback pattern as insertSurvey.
			mDB.execSQL("DELETE FROM " + DATABASE_TABLE_SURVEYS);

			mDB.setTransactionSuccessful();

		} catch (Exception e) {
		} finally {
			mDB.endTransaction();
		}
	}

	// ---------------------------------------------------------------------------
	// DELETE ALL INFO
	// ---------------------------------------------------------------------------------
	public void deleteTableAll() {
		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			// Empties the four structure tables in one transaction, so an exception on any of them
			// leaves all four as they were. INSPECTIONANSWER, ANSWERLINES and GPSLOG keep their
			// rows.
			mDB.execSQL("DELETE FROM " + DATABASE_TABLE_LINES);
			mDB.execSQL("DELETE FROM " + DATABASE_TABLE_BLOCKS);
			mDB.execSQL("DELETE FROM " + DATABASE_TABLE_SURVEYS);
			mDB.execSQL("DELETE FROM " + DATABASE_TABLE_INSPECTIONS);
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			mDB.endTransaction();
		}
	}

	// ---------------------------------------------------------------------------
	// DELETE surveys, inspections, blocks and lines
	// ---------------------------------------------------------------------------------
	public void deleteTableInspection() {
		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			// Clears the same four tables as deleteTableAll in another order; no foreign keys are
			// declared, so the order changes nothing.
			mDB.execSQL("DELETE FROM " + DATABASE_TABLE_SURVEYS);
			mDB.execSQL("DELETE FROM " + DATABASE_TABLE_INSPECTIONS);
			mDB.execSQL("DELETE FROM " + DATABASE_TABLE_BLOCKS);
			mDB.execSQL("DELETE FROM " + DATABASE_TABLE_LINES);
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			mDB.endTransaction();
		}
	}

	// ---------------------------------------------------------------------------
	// ---insert gps log into the database---
	// ---------------------------------------------------------------------------------

	public long insertGps(Gpslog gps) {
		// Returns the new GPSLOG row id, or -1 when the insert fails.
		long idInsert = -1;
		ContentValues value = new ContentValues();
		value.put("id", gps.getId());
		value.put("time", gps.getTime());
		value.put("message", gps.getMessage());
		value.put("Latitude", gps.getLatitude());
		value.put("Longitude ", gps.getLongitude());
		value.put("accuracy", gps.getAccuracy());
		value.put("provider", gps.getProvider());
		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			idInsert = mDB.insert(DATABASE_TABLE_GPSLOG, null, value);
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			mDB.endTransaction();
		}
		return idInsert;
	}

	// ---------------------------------------------------------------------------
	// ---insert blocks into the database---
	// ---------------------------------------------------------------------------------

	public long insertBlocks(Block block) {
		// Returns -1 when a block with this idBlock is already stored, because insert reports the
		// key conflict that way instead of throwing.
		long idInsert = -1;
		ContentValues value = new ContentValues();
		value.put("idBlock", block.getBlockID());
		value.put("idsurvey", block.getSurveyID());
		value.put("block_text", block.getTitle());
		value.put("block_type", block.getType());
		value.put("block_index", block.getIndex());
		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			idInsert = mDB.insert(DATABASE_TABLE_BLOCKS, null, value);
			mDB.setTransactionSuccessful();

		} catch (Exception e) {
		} finally {
			mDB.endTransaction();
		}
		return idInsert;
	}

	// DELETE Blocks table
	public void deleteBlocks(int idBlock) {
		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			// Removes only the block row; LINES rows with this idBlock stay.
			mDB.delete(DATABASE_TABLE_BLOCKS, "idBlock"
					+ " = " + idBlock, null);
			mDB.setTransactionSuccessful();
		}
		catch (Exception e) {
		}
		finally {
			mDB.endTransaction();
		}

	}

	public void deleteTableBlocks() {
		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			// Empties BLOCKS only, leaving LINES rows that point at the removed blocks.
			mDB.execSQL("DELETE FROM " + DATABASE_TABLE_BLOCKS);
			mDB.setTransactionSuccessful();

		} catch (Exception e) {
		} finally {
			mDB.endTransaction();
		}
	}

	// ---------------------------------------------------------------------------
	// ---insert lines into the database---
	// ---------------------------------------------------------------------------------
	public long insertLines(Line line) {
		// Copies the Line getters into LINES columns. Each call adds a row, even for an idquestion
		// that is already stored.
		long idInsert = -1;
		ContentValues value = new ContentValues();
		value.put("idquestion", line.getLineID());
		value.put("idBlock", line.getBlockID());
		value.put("idSurvey", line.getSurveyID());
		value.put("survey_line_text", line.getText());
		value.put("choices", line.getChoices());
		value.put("code", line.getCode());
		value.put("gps", line.getGps());
		value.put("help", line.getHelp());
		value.put("line_index", line.getIndex());
		value.put("logic", line.getLogic());
		value.put("mandatory", line.getMandatory());
		value.put("options", line.getOption());
		value.put("type", line.getType());
		value.put("link_video", line.getLink_video());

		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			idInsert = mDB.insert(DATABASE_TABLE_LINES, null, value);
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			mDB.endTransaction();
		}
		return idInsert;
	}

	// DELETE LINES
	public void deleteLines(int idLine) {
		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			// Matches on idquestion, so every stored copy of that line is removed.
			mDB.delete(DATABASE_TABLE_LINES, "idquestion" + " = " + idLine,
					null);
			mDB.setTransactionSuccessful();
		}
		catch (Exception e) {
		}
		finally {
			mDB.endTransaction();
		}

	}

	public void deleteTableLines() {
		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			// Empties LINES only.
			mDB.execSQL("DELETE FROM " + DATABASE_TABLE_LINES);
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			mDB.endTransaction();
		}
	}

	// ---------------------------------------------------------------------------
	// ---insert inspections into the database---
	// ---------------------------------------------------------------------------------
	public long insertInspections(Inspection inspection) {
		long idInsert = -1;
		// The survey's title and code are copied into the inspection row. They are read before the
		// transaction opens; when the survey is not stored, the values come from a Survey as its
		// no-argument constructor builds it.
		Survey su = getSurveycodeandTitle(inspection.getSurveyID());
		ContentValues value = new ContentValues();
		value.put("idinspection", inspection.getInspectionID());
		value.put("idsurvey", inspection.getSurveyID());
		value.put("start_date", inspection.getAnswerstart());
		value.put("end_date", inspection.getAnswerEnd());
		value.put("repeatable", inspection.getRepeatable());
		value.put("type", inspection.getInspection_type());
		value.put("name", su.getSurvey_title());
		value.put("code", su.getSurvey_code());

		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			// INSPECTIONS declares no key, so re-inserting an inspection id adds a second row
			// rather than failing.
			idInsert = mDB.insert(DATABASE_TABLE_INSPECTIONS, null, value);
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			mDB.endTransaction();
		}
		return idInsert;
	}

	// DELETE Inspections table
	public void deleteInspection(int idInspection) {
		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			// Removes the inspection rows only; inspection answers and their lines for that id
			// stay.
			mDB.delete(DATABASE_TABLE_INSPECTIONS, "idinspection" + " = "
					+ idInspection, null);
			mDB.setTransactionSuccessful();
		}
		catch (Exception e) {
		}
		finally {
			mDB.endTransaction();
		}
	}

	public void deleteTableInspections() {
		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			// Empties INSPECTIONS only.
			mDB.execSQL("DELETE FROM " + DATABASE_TABLE_INSPECTIONS);
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			mDB.endTransaction();
		}
	}

	// ---------------------------------------------------------------------------
	// ---insert Inspections_Answer into the database---
	// ---------------------------------------------------------------------------------
	public long insertInspectionAnswer(Inspection inspection,
                                       String UID, int status) {
		// A UID that is already stored breaks the key, so insert returns -1 and no row is added.
		long idInsert = -1;

		// The value is stored as "latitude,longitude", like GPS answers. For example, 48.85 and
		// 2.35 give "48.85,2.35".
		String location = String.valueOf(Global.lattitude) + "," + Global.longitude;
		ContentValues value = new ContentValues();
		value.put("UID", UID);
		value.put("idinspection", inspection.getInspectionID());
		value.put("idsurvey", inspection.getSurveyID());
		// Start and end both come from Global.getDateTimeForAnswer at insert time;
		// updateDateEndInspectionAnswer later replaces the end.
		value.put("Answer_start_time", Global.getDateTimeForAnswer());
		value.put("Answer_end_time", Global.getDateTimeForAnswer());
		value.put("send_status", status);
		value.put("type", inspection.getInspection_type());
		value.put("location", location);
		
		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			idInsert = mDB.insert(DATABASE_TABLE_INSPECTIONANSWER, null, value);
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			mDB.endTransaction();
		}
		return idInsert;
	}

	// DELETE Inspection Answer table
	public void deleteinspectionAnswer(String UID) {
		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			// Removes only the inspection answer row. Its answer lines stay, but queries that join
			// them to INSPECTIONANSWER on UID no longer return them.
			mDB.delete(DATABASE_TABLE_INSPECTIONANSWER, "UID = ?",
					new String[] { String.valueOf(UID) });
			mDB.setTransactionSuccessful();

			Log.i("DB Store ", "Delete IA succesful");
		}
		catch (Exception e) {
		}
		finally {
			mDB.endTransaction();
		}

	}

	public void deleteTableInspectionAnswer() {
		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			// Empties both INSPECTIONANSWER and ANSWERLINES in one transaction, so both are
			// cleared or neither is.
			mDB.execSQL("DELETE FROM " + DATABASE_TABLE_INSPECTIONANSWER);
			mDB.execSQL("DELETE FROM " + DATABASE_TABLE_ANSWERLINES);
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			mDB.endTransaction();
		}
	}

	// delete Inspection Answer table with Status
	public void deleteIAWithStatus(int status) {
		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			// Touches inspection answer rows only; deleteAnswerLineWithStatus clears the answer
			// lines that have the same status.
			mDB.delete(DATABASE_TABLE_INSPECTIONANSWER, "send_status" + " = "
					+ status, null);
			mDB.setTransactionSuccessful();
		}
		catch (Exception e) {
		}
		finally {
			mDB.endTransaction();
		}
	}



	public String getInspectionAnswerStatus(int status) {
		String UID = null;
		Cursor mCursor = null;
		try {
			// LIMIT 1 has no ORDER BY, so when several answers share the status, SQLite decides
			// which UID comes back; null is returned when none match or the query throws.
			String query = "SELECT UID FROM InspectionAnswer where send_status =" + status + " LIMIT 1";
			mCursor = mDB.rawQuery(query, null);
			if (mCursor != null && mCursor.moveToFirst()) {
				UID = mCursor.getString(0);
			} else UID = null;
		} catch (Exception e) {
		}
		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		return UID;
	}

	// ---------------------------------------------------------------------------
	// ---insert Answer_Lines into the database---
	// ---------------------------------------------------------------------------------
	public long insertAnswerLine(Question question, int InspectionID,
                                 String UUID, String UID, int status, String type) {
		// UUID is the table key, so reusing a UUID makes insert return -1 and leaves the stored
		// line unchanged.
		long idInsert = -1;
		ContentValues value = new ContentValues();
		value.put("UUID", UUID);
		value.put("InspectionID", InspectionID);
		value.put("lineID", question.getQuestionID());
		try {
			// If getAnswer throws, an empty answer is stored instead and the insert still goes
			// ahead.
			value.put("Answertext", question.getAnswer());
		} catch (Exception e) {
			value.put("Answertext", "");
		}
		value.put("gps", question.getGPS());
		value.put("sendstatus", status);
		value.put("UID", UID);
		value.put("type_question", question.getType());
		value.put("type", type);

		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			idInsert = mDB.insert(DATABASE_TABLE_ANSWERLINES, null, value);
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			mDB.endTransaction();
		}
		return idInsert;
	}

	// DELETE Answer Lines table
	public void deleteAnswerLine(String UUID) {
		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			// Deletes the single line with this UUID, bound as an argument.
			mDB.delete(DATABASE_TABLE_ANSWERLINES, "UUID = ?",
					new String[] { String.valueOf(UUID) });
			mDB.setTransactionSuccessful();
		}
		catch (Exception e) {

		}
		finally {
			mDB.endTransaction();
		}
	}

	// delete answer line table by status
	public void deleteAnswerLineWithStatus(int status) {
		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			// Removes every answer line with this sendstatus, whatever inspection answer it
			// belongs to.
			mDB.delete(DATABASE_TABLE_ANSWERLINES, "sendstatus" + " = "
					+ status, null);
			mDB.setTransactionSuccessful();

		} catch (Exception e) {

		} finally {
			mDB.endTransaction();
		}
	}

	public void deleteTableAnswerLine() {
		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			// Empties ANSWERLINES only; inspection answer rows stay.
			mDB.execSQL("DELETE FROM " + DATABASE_TABLE_ANSWERLINES);
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			mDB.endTransaction();
		}
	}

	//-----------------------------------------------------------------------------
	// GET survey code and title from the database
	//-----------------------------------------------------------------------------
	public Survey getSurveycodeandTitle(int SurveyID) {
		// DISTINCT query on idSurvey. When several rows match, the code and title of the last row
		// read win; with no row, the Survey keeps its constructor values.
		Survey su = new Survey();
		Cursor mCursor = null;
		try {
			mCursor = mDB.query(true, DATABASE_TABLE_SURVEYS, new String[] {
					"survey_code", "survey_title" }, "idSurvey = " + SurveyID,
					null, null, null, null, null);
		} catch (Exception e) {
		}
		if (mCursor != null && mCursor.moveToFirst()) {

			do {
				su.setSurvey_code(mCursor.getString(0));
				su.setSurvey_title(mCursor.getString(1));
			} while (mCursor.moveToNext());
		}
		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		return su;
	}

	/**
	 * Reads every stored inspection. INSPECTIONS has no status column, so each one is given status
	 * 0.
	 */
	public ArrayList<Inspection> getInspections() {
		ArrayList<Inspection> rs = new ArrayList<Inspection>();
		Cursor mCursor = null;
		try {
			// DISTINCT over all eight columns, so rows that are identical in every column come
			// back once.
			mCursor = mDB
					.query(true,
							DATABASE_TABLE_INSPECTIONS,
							new String[] {"idinspection", "idsurvey", "start_date","end_date", "repeatable", "type", "name", "code"},
							null, null, null, null, null, null);
			Log.i("DB", "Get Arr Inspection" + mCursor);
		} catch (Exception e) {
		}

		if (mCursor != null && mCursor.moveToFirst()) {

			do {
				Inspection inspection = new Inspection();
				inspection.setInspectionID(mCursor.getInt(0));
				inspection.setSurveyID(mCursor.getInt(1));
				inspection.setAnswerstart(mCursor.getString(2));
				inspection.setAnswerEnd(mCursor.getString(3));
				inspection.setRepeatable(mCursor.getString(4));
				inspection.setInspection_type(mCursor.getString(5));
				inspection.setName(mCursor.getString(6));
				inspection.setCode(mCursor.getString(7));
				inspection.setStatus(0);
				rs.add(inspection);

			} while (mCursor.moveToNext());

		}
		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		return rs;
	}

	/**
	 * Returns an empty InspectionAnswer when no row matches, and only logs that case. The query is
	 * not wrapped in try, so an SQL error reaches the caller.
	 */
	public InspectionAnswer getOneInspectionAnswer(String UID){

		InspectionAnswer inspectionAnswer=new InspectionAnswer();
		String query="select UID,idinspection,idsurvey,type,Answer_start_time,Answer_end_time,location,send_status from " +
				"inspectionanswer where UID = ? LIMIT 1";
		Log.i("DB", query);
		Cursor mCursor=mDB.rawQuery(query, new String[] { String.valueOf(UID) });

		if (mCursor != null && mCursor.moveToFirst()) {
			inspectionAnswer.setUUID(mCursor.getString(0));
			// getString turns the integer columns into text, so idinspection 12 is passed on as
			// "12".
			inspectionAnswer.setInspectionId(mCursor.getString(1));
			inspectionAnswer.setSurveyId(mCursor.getString(2));
			inspectionAnswer.setInspectionType(mCursor.getString(3));
			inspectionAnswer.setTime_start(mCursor.getString(4));
			inspectionAnswer.setTime_end(mCursor.getString(5));
			inspectionAnswer.setLocation(mCursor.getString(6));
			inspectionAnswer.setStatus(mCursor.getString(7));
		}else{
			Log.e("datafield", "could not find IA with requested UID " + UID);
		}
		mCursor.close();
		return inspectionAnswer;

	}

	//-----------------------------------------------------------------------------
	// GET Blocks from the database
	//-----------------------------------------------------------------------------
	public ArrayList<Block> getBlocks(int SurveyID) {
		// Blocks come back in ascending block_index order. Only id, title and index are set;
		// block_type and idsurvey stay unread.
		ArrayList<Block> rs = new ArrayList<Block>();
		Cursor mCursor = null;
		try {
			mCursor = mDB.query(true, DATABASE_TABLE_BLOCKS, new String[] {
					"idBlock", "block_text", "block_index" }, "idsurvey = "
					+ SurveyID, null, null, null, "block_index", null);
		} catch (Exception e) {
		}
		if (mCursor != null && mCursor.moveToFirst()) {

			do {
				Block b = new Block();
				b.setBlockID(mCursor.getInt(0));
				b.setTitle(mCursor.getString(1));
				b.setIndex(mCursor.getInt(2));

				rs.add(b);
			} while (mCursor.moveToNext());
		}
		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		return rs;
	}

	//-----------------------------------------------------------------------------
	// GET Lines from the database
	//-----------------------------------------------------------------------------
	public ArrayList<Line> getLines(int BlockID) {
		// Lines come back in ascending line_index order, with identical rows collapsed by
		// DISTINCT.
		ArrayList<Line> rs = new ArrayList<Line>();
		Cursor mCursor = null;
		try {
			mCursor = mDB.query(true, DATABASE_TABLE_LINES, new String[] {
					"idquestion", "idBlock", "idSurvey", "survey_line_text",
					"choices", "code", "gps", "help", "hide", "line_index",
					"logic", "mandatory", "options", "type", "link_video" },
					"idBlock = " + BlockID, null, null, null, "line_index",
					null);
		} catch (Exception e) {
		}
		if (mCursor != null && mCursor.moveToFirst()) {

			do {
				Line l = new Line();

				l.setLineID(mCursor.getInt(0));
				l.setBlockID(mCursor.getInt(1));
				l.setSurveyID(mCursor.getInt(2));
				l.setText(mCursor.getString(3));
				l.setChoices(mCursor.getString(4));
				l.setCode(mCursor.getString(5));
				// gps and mandatory are TEXT columns read as integers: a stored "1" gives true,
				// while "0" or null gives 0 and so false.
				boolean gps = (mCursor.getInt(6) > 0);
				l.setGps(gps);
				l.setHelp(mCursor.getString(7));
				l.setHide(mCursor.getString(8));
				l.setIndex(mCursor.getInt(9));
				l.setLogic(mCursor.getString(10));
				boolean mandatory = (mCursor.getInt(11) > 0);
				l.setMandatory(mandatory);
				l.setOption(mCursor.getString(12));
				l.setType(mCursor.getString(13));
				l.setLink_video(mCursor.getString(14));

				rs.add(l);
			} while (mCursor.moveToNext());
		}
		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		return rs;
	}

	/**
	 * Returns "" when no line has this id; when several copies match, the help of the last one
	 * read wins.
	 */
	public String getHelp(int LineID) {
		String help = "";
		Cursor mCursor = null;
		try {
			mCursor = mDB.query(true, DATABASE_TABLE_LINES,
					new String[] { "help" }, "idquestion = " + LineID, null,
					null, null, null, null);
		} catch (Exception e) {
		}
		if (mCursor != null && mCursor.moveToFirst()) {
			do {
				help = mCursor.getString(0);

			} while (mCursor.moveToNext());
		}
		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		return help;
	}

	//-----------------------------------------------------------------------------
	// GET inspection answer from the database
	//-----------------------------------------------------------------------------
	public ArrayList<Inspection> getInspection_Answer() {
		// Reads every inspection answer row, then sorts the list with inspectionComparator before
		// returning it.
		ArrayList<Inspection> rs = new ArrayList<Inspection>();
		Cursor mCursor = null;
		try {
			mCursor = mDB.query(true, DATABASE_TABLE_INSPECTIONANSWER,
					new String[] { "UID", "idinspection", "idsurvey",
							"Answer_start_time", "Answer_end_time", "type","send_status" },
					null, null, null, null, null, null);
		} catch (Exception e) {
		}
		if (mCursor != null && mCursor.moveToFirst()) {
			do {
				Inspection in = new Inspection();
				in.setUID(mCursor.getString(0));
				in.setInspectionID(mCursor.getInt(1));
				in.setSurveyID(mCursor.getInt(2));
				in.setAnswerstart(mCursor.getString(3));
				in.setAnswerEnd(mCursor.getString(4));
				in.setInspection_type(mCursor.getString(5));
				// This send_status is the value that inspectionComparator tests against 0.
				in.setStatus(mCursor.getInt(6));
				rs.add(in);
			} while (mCursor.moveToNext());
		}
		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		Collections.sort(rs, inspectionComparator);
		return rs;
	}

	// status 0 first, then by end time
	Comparator<? super Inspection> inspectionComparator = new Comparator<Inspection>() {
		// Status-0 items come first; within each group, items are ordered by their lowercased end
		// time as text. For (10,"a"), (0,"b"), (0,"a") the order is (0,"a"), (0,"b"), (10,"a").
		// Statuses other than 0, such as 10 and 30, are not told apart.
		@Override
		public int compare(Inspection item1, Inspection item2) {
			if (item1.getStatus() == 0) {
				if (item2.getStatus() == 0)
					return String.valueOf(item1.getAnswerEnd().toLowerCase())
							.compareTo(item2.getAnswerEnd().toLowerCase());
				else
					return -1;
			} else {
				if (item2.getStatus() == 0)
					return 1;
				else
					return String.valueOf(item1.getAnswerEnd().toLowerCase())
							.compareTo(item2.getAnswerEnd().toLowerCase());
			}
		}
	};

	public ArrayList<Answer_Line> getAnswerLinesLessThan10(String UID) {
		ArrayList<Answer_Line> arrAS = new ArrayList<Answer_Line>();
		Cursor mCursor = null;
		try {
			// Joins on UID to read idsurvey from the inspection answer. Only lines with sendstatus
			// below 10 are kept, so -1 and 0 come back but 10 does not; a line with null
			// sendstatus fails the test and is left out.
			String query = "SELECT al.UID,al.lineID,al.Answertext,al.gps,al.type,al.type_question,ia.idsurvey," +
					"al.UUID,al.InspectionID FROM AnswerLines  as al, InspectionAnswer as ia WHERE al" +
					".UID = ia.UID AND al.UID = ? and al.sendstatus < 10";
			mCursor = mDB.rawQuery(query, new String[] { String.valueOf(UID) });
			Log.i("db", query);
		} catch (Exception e) {
		}
		if (mCursor != null && mCursor.moveToFirst()) {

			do {
				Answer_Line answerL = new Answer_Line();
				answerL.setUID(mCursor.getString(0));
				answerL.setLineID(mCursor.getString(1));
				answerL.setAnswerText(mCursor.getString(2));
				answerL.setGps(mCursor.getString(3));
				// al.type here is the type argument given to insertAnswerLine for that line, not
				// the type column of INSPECTIONANSWER.
				answerL.setInspectionType(mCursor.getString(4));
				answerL.setQuestion_type(mCursor.getString(5));
				answerL.setSurveyID(mCursor.getString(6));
				answerL.setUuid(mCursor.getString(7));
				answerL.setInspectionId(mCursor.getString(8));
				arrAS.add(answerL);
			} while (mCursor.moveToNext());
			Log.i("db", "list of answer selected :" + arrAS);
		}
		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		return arrAS;
	}

	public ArrayList<Answer_Line> getPictureAndSignatureLines(String UID) {
		ArrayList<Answer_Line> arrAS = new ArrayList<Answer_Line>();
		Cursor mCursor = null;
		try {
			// The type_question test uses SQL '=', which is case-sensitive, so only the exact
			// uppercase words match. Rows are ordered by lineID and need a matching inspection
			// answer row.
			String query = "select al.UID,al.lineID,al.Answertext,al.gps,al.type," +
					"al.type_question,ia.idsurvey,al.UUID,al.InspectionID " +
					"from inspectionanswer as ia " +
					"join answerlines as al " +
					"on al.UID  = ia.UID  " +
					"where ia.UID = ? " +
					"and  (al.type_question = 'PICTURE'  or al.type_question='SIGNATURE') " +
					"order by al.lineID";
			Log.i("db", "getPictureAndSignatureLines: " + query);
			mCursor = mDB.rawQuery(query, new String[] { String.valueOf(UID) });
		} catch (Exception e) {
					// A failed query is logged and leaves the cursor null, so an empty list is
					// returned.
					Log.e("db", "SQL exception :" + e.getMessage());
				}

		if (mCursor != null && mCursor.moveToFirst()) {

		do {
			Answer_Line answerL = new Answer_Line();
			answerL.setUID(mCursor.getString(0));
			answerL.setLineID(mCursor.getString(1));
			answerL.setAnswerText(mCursor.getString(2));
			answerL.setGps(mCursor.getString(3));
			answerL.setInspectionType(mCursor.getString(4));
			answerL.setQuestion_type(mCursor.getString(5));
			answerL.setSurveyID(mCursor.getString(6));
			answerL.setUuid(mCursor.getString(7));
			answerL.setInspectionId(mCursor.getString(8));

			arrAS.add(answerL);

		} while (mCursor.moveToNext());

			}
			try{
			mCursor.close();
			}catch (Exception e) {
				Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
			}

		return arrAS;
	}

	public String getUIDwith(int inspectionID, int SurveyID, int status) {
		String UID = "";
		Cursor mCursor = null;
		try {
			// Returns "" when no answer matches all three values; otherwise the UID of the last
			// row read.
			mCursor = mDB.query(true, DATABASE_TABLE_INSPECTIONANSWER,
					new String[] { "UID" }, "idinspection =" + inspectionID
							+ " and idsurvey =" + SurveyID + " and send_status ="
							+ status, null, null, null, null, null);
		} catch (Exception e) {
		}
		if (mCursor != null && mCursor.moveToFirst()) {
			do {
				UID = mCursor.getString(0);
			} while (mCursor.moveToNext());
		}
		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		return UID;
	}
	public String getUUIDwith(int questionID, String UID, int status) {
		String UUID = "";
		Cursor mCursor = null;
		try {
			// questionID and status go straight into the text while UID is bound. Returns "" when
			// nothing matches, otherwise the last UUID read.
			String query="SELECT UUID FROM AnswerLines WHERE lineID = " + questionID
					+ " and UID = ?"
					+ " and sendstatus =" + status;
			mCursor = mDB.rawQuery(query, new String[] { String.valueOf(UID) });
		} catch (Exception e) {
		}
		if (mCursor != null && mCursor.moveToFirst()) {
			do {
				UUID = mCursor.getString(0);
			} while (mCursor.moveToNext());
		}
		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		return UUID;
	}

	public Answer_Line getOneAnswerLine(String answerLineUUID) {
		Answer_Line answerData = new Answer_Line();
		Cursor mCursor = null;
		try {
			// The join needs the line's inspection answer row to exist; without it the line is not
			// found and an empty Answer_Line is returned.
			String query="SELECT al.UUID,al.InspectionID,al.lineID,al.answerText, al.gps,al.UID, al.type_question, " +
					"al.type, ia.idsurvey FROM AnswerLines as al, INSPECTIONANSWER as ia " +
					"WHERE al.UID = ia.UID AND al.UUID = ? LIMIT 1";
			mCursor = mDB.rawQuery(query, new String[] { String.valueOf(answerLineUUID) });
		} catch (Exception e) {
		}
		if (mCursor != null && mCursor.moveToFirst()) {

				answerData.setUuid(mCursor.getString(0));
				answerData.setInspectionId(mCursor.getString(1));
				answerData.setLineID(mCursor.getString(2));
				answerData.setAnswerText(mCursor.getString(3));
				answerData.setGps(mCursor.getString(4));
				answerData.setUID(mCursor.getString(5));
				answerData.setQuestion_type(mCursor.getString(6));
				answerData.setInspectionType(mCursor.getString(7));
				answerData.setSurveyID(mCursor.getString(8));
			}
		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		return answerData;
	}

	//-----------------------------------------------------------------------------
	// GET Status from the database
	//-----------------------------------------------------------------------------

	public int getstatusinInspectionAnswer(int inspectionID, int SurveyID) {
		int status = -1;
		Cursor mCursor = null;
		try {
			// Returns -1 when no row matches. If rows with different statuses match, the last one
			// read wins, and no ORDER BY fixes which one that is.
			mCursor = mDB.query(true, DATABASE_TABLE_INSPECTIONANSWER,
					new String[] { "send_status" }, "idinspection =" + inspectionID
							+ " and idsurvey =" + SurveyID, null, null, null, null,
					null);
		} catch (Exception e) {
		}
		if (mCursor != null && mCursor.moveToFirst()) {
			do {
				status = mCursor.getInt(0);
			} while (mCursor.moveToNext());
		}

		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		return status;
	}
	public int getStatusLastInspectionAnswer(int inspectionID){
		int status = -1;
		Cursor mCursor = null;
		try {
			// Picks the answer with the greatest answer_start_time as text, which is the newest
			// only while the stored time format sorts as text in time order; -1 when none exists.
			String query = "select send_status " +
					"from inspectionanswer "+
					"where idinspection = "+inspectionID+
					" order by answer_start_time DESC LIMIT 1";
			mCursor =  mDB.rawQuery(query, null);

		} catch (Exception e) {
		}
		if (mCursor != null && mCursor.moveToFirst()) {
				status = mCursor.getInt(0);
		}

		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		return status;
	}

	public String gettypeinAnswerLine(String UUID) {
		String type = "";
		Cursor mCursor = null;
		try {
			// Returns "" when no line has this UUID.
			mCursor = mDB.query(true, DATABASE_TABLE_ANSWERLINES,
					new String[] { "type" }, "UUID = ?", new String[] { String.valueOf(UUID) }, null,
					null, null, null);
		} catch (Exception e) {
		}
		if (mCursor != null && mCursor.moveToFirst()) {
			do {
				type =mCursor.getString(0);
			} while (mCursor.moveToNext());
		}
		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		return type;
	}

	//-----------------------------------------------------------------------------
	// GET questionID from the database
	//-----------------------------------------------------------------------------
	public ArrayList<String> getlistquestionIDwith(String UID) {
		ArrayList<String> rs = new ArrayList<String>();
		Cursor mCursor = null;
		try {

			// Each lineID is returned as text, so 42 becomes "42"; lines whose inspection answer
			// row is gone are left out by the join.
			String query="SELECT lineID FROM AnswerLines ,INSPECTIONANSWER WHERE AnswerLines.UID = " +
					"INSPECTIONANSWER.UID and INSPECTIONANSWER.UID = ?";
			mCursor = mDB.rawQuery(query, new String[] { String.valueOf(UID) });

		} catch (Exception e) {
		}
		if (mCursor != null && mCursor.moveToFirst()) {
			Log.e("checked", "If is running");
			do {
				int questinID = mCursor.getInt(0);
				rs.add(questinID + "");

			} while (mCursor.moveToNext());

		}
		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		return rs;
	}

	public ArrayList<Answer_Line> getlistquestionwith(String UID) {
		ArrayList<Answer_Line> rs = new ArrayList<Answer_Line>();
		Cursor mCursor = null;
		try {

			// Sets inspection id from the line's InspectionID column and leaves inspection type
			// unset, unlike getListOfAnswers.
			String query="SELECT InspectionAnswer.UID,lineID,AnswerText,gps,type_question,InspectionAnswer.idsurvey,UUID,inspectionID FROM " +
					"AnswerLines,InspectionAnswer WHERE AnswerLines.UID = InspectionAnswer.UID and " +
					"InspectionAnswer.UID = ?";
			mCursor = mDB.rawQuery(query, new String[] { String.valueOf(UID) });

		} catch (Exception e) {
		}
		if (mCursor != null && mCursor.moveToFirst()) {

			do {
				Answer_Line answerL = new Answer_Line();
				answerL.setUID(mCursor.getString(0));
				answerL.setLineID(mCursor.getString(1));
				answerL.setAnswerText(mCursor.getString(2));
				answerL.setGps(mCursor.getString(3));
				answerL.setQuestion_type(mCursor.getString(4));
				answerL.setSurveyID(mCursor.getString(5));
				answerL.setUuid(mCursor.getString(6));
				answerL.setInspectionId(mCursor.getString(7));
				rs.add(answerL);
			} while (mCursor.moveToNext());
		}
		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		return rs;
	}

	public ArrayList<Answer_Line> getListOfAnswers(String UID) {
		ArrayList<Answer_Line> rs = new ArrayList<Answer_Line>();
		Cursor mCursor = null;
		try {
			// Same join as getlistquestionwith, but it fills inspection type from
			// INSPECTIONANSWER.type and leaves inspection id unset.
			String query = "SELECT InspectionAnswer.UID,lineID,AnswerText,gps,type_question," +
					"InspectionAnswer.idsurvey,UUID,InspectionAnswer.type FROM " +
					"AnswerLines,InspectionAnswer WHERE " +
					"AnswerLines.UID = InspectionAnswer.UID " +
					" and InspectionAnswer.UID = ?";
			Log.e("Database",query);
			mCursor = mDB.rawQuery(query, new String[] { String.valueOf(UID) });

		} catch (Exception e) {
		}
		if (mCursor != null && mCursor.moveToFirst()) {

			do {
				Answer_Line answerL = new Answer_Line();
				answerL.setUID(mCursor.getString(0));
				answerL.setLineID(mCursor.getString(1));
				answerL.setAnswerText(mCursor.getString(2));
				answerL.setGps(mCursor.getString(3));
				answerL.setQuestion_type(mCursor.getString(4));
				answerL.setSurveyID(mCursor.getString(5));
				answerL.setUuid(mCursor.getString(6));
                String type = mCursor.getString(7);
				answerL.setInspectionType(type);
				rs.add(answerL);

			} while (mCursor.moveToNext());

		}
		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString()+"-"+e.getMessage());
		}
		return rs;
	}

	public Answer_Line getAnswerLinewith(String UID, int lineID) {
		Answer_Line answerL = new Answer_Line();
		Cursor mCursor = null;
		try {
			// Only lines whose sendStatus is 10 or -1 are read. Rows that updateOrCreateAnswerLine
			// inserted carry no sendstatus and are never matched, and with no match an empty
			// Answer_Line is returned.
			String query="SELECT InspectionAnswer.UID,lineID,AnswerText,gps,type_question,InspectionAnswer.idsurvey,AnswerLines.UUID " +
					"FROM AnswerLines,InspectionAnswer WHERE AnswerLines.UID = InspectionAnswer.UID " +
					"and InspectionAnswer.UID = ? and AnswerLines.lineID = "
					+lineID+" and (sendStatus = 10 or sendStatus = -1) ";
			mCursor = mDB.rawQuery(query, new String[] { String.valueOf(UID) });
		} catch (Exception e) {
		}
		if (mCursor != null && mCursor.moveToFirst()) {

			do {
				answerL.setUID(mCursor.getString(0));
				answerL.setLineID(mCursor.getString(1));
				answerL.setAnswerText(mCursor.getString(2));
				answerL.setGps(mCursor.getString(3));
				answerL.setQuestion_type(mCursor.getString(4));
				answerL.setSurveyID(mCursor.getString(5));
				answerL.setUuid(mCursor.getString(6));
			} while (mCursor.moveToNext());
		}
		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+e.toString());
		}
		return answerL;
	}

	public String getAnswerbyQuestionID(int questionID, String UID) {
		String answer = "";
		Cursor mCursor = null;
		try {
			// No join, so the answer is still found after its inspection answer row is deleted;
			// returns "" when nothing matches, otherwise the last answer read.
			mCursor = mDB.query(true, DATABASE_TABLE_ANSWERLINES,
					new String[] { "Answertext" }, "UID = ?"
							+ " and lineID = " + questionID, new String[] { String.valueOf(UID) }, null, null,
					null, null);
		} catch (Exception e) {
		}
		if (mCursor != null && mCursor.moveToFirst()) {
			do {
				answer = mCursor.getString(0);
			} while (mCursor.moveToNext());
		}
		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		return answer;
	}

	//-----------------------------------------------------------------------------
	// UPDATE Status into the database
	//-----------------------------------------------------------------------------

	public void updateSendstatusInspection_Answer(String UID, int status) {
		Log.i("db", "update IA with UID=" + UID + " , status change to " + String.valueOf(status));
		ContentValues values = new ContentValues();
		// The status is stored as text, but the INTEGER column's affinity turns "10" into 10, so
		// later numeric tests such as send_status = 10 still match.
		values.put("send_status", String.valueOf(status));
		mDB.update(DATABASE_TABLE_INSPECTIONANSWER, values, "UID = ?", new String[] { String.valueOf(UID) });
	}

	public void updateDateEndInspectionAnswer(String enddate, String UID) {
		ContentValues values = new ContentValues();
		values.put("Answer_end_time", enddate);
		// Replaces the end time set at insert with the given text.
		mDB.update(DATABASE_TABLE_INSPECTIONANSWER, values, "UID = ?", new String[] { String.valueOf(UID) });
	}

	/**
	 * Matches on both UUID and lineID, so a UUID that belongs to another question updates nothing.
	 * If getAnswer throws, an empty answer is written.
	 */
	public void updateAnswerLine(Question q, String UUID) {
		ContentValues values = new ContentValues();
		try {
			values.put("Answertext", q.getAnswer());
		} catch (Exception e) {
			Log.e("EndView Activity", e.toString());
			values.put("Answertext", "");
		}

		mDB.update(DATABASE_TABLE_ANSWERLINES, values, "UUID = ? and lineID="+q.getQuestionID(), new String[] { String.valueOf(UUID) });
	}

	public void updateSendstatusAnswerLine(String UUID, int status) {
		ContentValues values = new ContentValues();
		// Changes one line, picked by UUID; column affinity stores the text status as an integer,
		// as in updateSendstatusInspection_Answer.
		values.put("sendstatus", String.valueOf(status));
		mDB.update(DATABASE_TABLE_ANSWERLINES, values, "UUID = ?",
				new String[] { String.valueOf(UUID) });
	}

	public void deupdateSendstatusAnswerLine(String UID, int status) {
		ContentValues values = new ContentValues();
		// Changes every line of the inspection answer, picked by UID. "sendStatus" still hits the
		// sendstatus column, because SQLite column names ignore case.
		values.put("sendStatus", status);
		mDB.update(DATABASE_TABLE_ANSWERLINES, values, "UID = ?",
				new String[] { String.valueOf(UID) });
	}

	public String getStatusAnswerline(String UID, int status) {
		String Status = "";
		Cursor mCursor = null;
		try {

			// Returns the status as text, for example "10", when any line of this UID has it, and
			// "" otherwise.
			String query="SELECT sendstatus FROM AnswerLines WHERE UID = ?"
					+ " and sendstatus =" + status;
			mCursor = mDB.rawQuery(query, new String[] { String.valueOf(UID) });
		} catch (Exception e) {
		}
		if (mCursor != null && mCursor.moveToFirst()) {
			do {
				Status = mCursor.getString(0);
			} while (mCursor.moveToNext());
		}
		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "	+ e.toString());
		}
		return Status;
	}

	//Update Last Question
	public void updateLastQuestionIA(String inspectionID,String code) {
		ContentValues values = new ContentValues();

		// The inspectionID argument is matched against the UID column, so callers pass the
		// inspection answer's UID.
		values.put("lastquestion", String.valueOf(code));
		Log.d("Database", "Update Last Question " +inspectionID + ":" +code );
		mDB.update(DATABASE_TABLE_INSPECTIONANSWER, values, "UID = ?", new String[] { String.valueOf(inspectionID) });
	}

	//GET Last Question
	public String getLastQuestionForLastInspectionAnswer(int inspectionID){
		Cursor mCursor = null;
		String lastQuestion;
		try {
			// Same newest-by-text-order rule as getStatusLastInspectionAnswer; null is returned
			// when the inspection has no answer.
			String query = "select lastquestion from inspectionanswer where idinspection = "+inspectionID+
					" order by answer_start_time DESC LIMIT 1";
			mCursor =  mDB.rawQuery(query, null);

		} catch (Exception e) {
		}
	if (mCursor != null && mCursor.moveToFirst()) {
		lastQuestion = mCursor.getString(0);
	}else{
		lastQuestion=null;
	}

		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		return lastQuestion;
	}
	public int getStatus(String UID) {
		int status = -1;
		Cursor mCursor = null;
		try {
			// Returns -1 when no inspection answer has this UID.
			String query = "select send_status from inspectionanswer where UID = ?";
			mCursor = mDB.rawQuery(query, new String[] { String.valueOf(UID) });
		} catch (Exception e) {
		}
		if (mCursor != null && mCursor.moveToFirst()) {
			status = mCursor.getInt(0);
		}

		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		return status;
	}

	public String getLastQuestion(String UID){
		Cursor mCursor = null;
		String lastQuestion = "";
		try {
			// Returns "" when the UID is not stored; a stored null lastquestion comes back as
			// null.
			String query = "select lastquestion from inspectionanswer where UID = ?";
			mCursor =  mDB.rawQuery(query, new String[] { String.valueOf(UID) });

		} catch (Exception e) {
		}
		if (mCursor != null && mCursor.moveToFirst()) {
			lastQuestion = mCursor.getString(0);
		}

		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		return lastQuestion;
	}

	//Delete for Private Inspection
	public void deletePrivateInspection() {
		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			// Removes only inspections whose type is exactly 'PRIVATE'; their answers stay.
			mDB.execSQL("DELETE FROM " + DATABASE_TABLE_INSPECTIONS + " WHERE type = 'PRIVATE'");
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			mDB.endTransaction();
		}
	}

	//Delete for Public Inspection
	public void deletePublicInspection() {
		boolean transactionStarted = false;
		while (!transactionStarted) {
			try {
				mDB.beginTransaction();
				transactionStarted = true;
			} catch (Exception e) {
			}
		}
		try {
			// Removes only inspections whose type is exactly 'PUBLIC'; their answers stay.
			mDB.execSQL("DELETE FROM " + DATABASE_TABLE_INSPECTIONS + " WHERE type = 'PUBLIC'");
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			mDB.endTransaction();
		}
	}

	//Get Only 1 Line
	public Line get1Line(int LineID) {
		// Fills one Line from the row with this idquestion, or returns null when there is none; if
		// copies exist, the last one read wins.
		Line rs = new Line();
		Cursor mCursor = null;
		try {
			mCursor = mDB.query(true, DATABASE_TABLE_LINES, new String[] {
							"idquestion", "idBlock", "idSurvey", "survey_line_text",
							"choices", "code", "gps", "help", "hide", "line_index",
							"logic", "mandatory", "options", "type", "link_video" },
					"idquestion = " + LineID, null, null, null, "line_index",
					null);
		} catch (Exception e) {
		}
		if (mCursor != null && mCursor.moveToFirst()) {

			do {
				rs.setLineID(mCursor.getInt(0));
				rs.setBlockID(mCursor.getInt(1));
				rs.setSurveyID(mCursor.getInt(2));
				rs.setText(mCursor.getString(3));
				rs.setChoices(mCursor.getString(4));
				rs.setCode(mCursor.getString(5));
				// Same integer reading of gps and mandatory as in getLines, so "1" gives true and
				// "0" or null gives false.
				Boolean gps = (mCursor.getInt(6) > 0);
				rs.setGps(gps);
				rs.setHelp(mCursor.getString(7));
				rs.setHide( mCursor.getString(8));

				rs.setIndex(mCursor.getInt(9));
				rs.setLogic(mCursor.getString(10));

				Boolean value = (mCursor.getInt(11) > 0);
				rs.setMandatory(value);

				rs.setOption(mCursor.getString(12));
				rs.setType(mCursor.getString(13));
				rs.setLink_video(mCursor.getString(14));

			} while (mCursor.moveToNext());
		}
		else rs = null;
		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		return rs;

	}

	//Get Only 1 Survey
	public Survey getSurvey(int SurveyID){
		Survey su = new Survey();
		Cursor mCursor = null;
		try {
			// Reads one survey by id; with no row, the Survey keeps the values from its
			// constructor.
			mCursor = mDB.query(true, DATABASE_TABLE_SURVEYS, new String[] { "idSurvey","survey_code","survey_title", "survey_type", "zip_file" }, "idSurvey = "
					+ SurveyID, null, null, null, null,
					null);
		} catch (Exception e) {
			Log.e("TAG", e.toString());
		}
		if (mCursor != null && mCursor.moveToFirst()) {
				su.setSurveyID(mCursor.getString(0));
				su.setSurvey_code(mCursor.getString(1));
				su.setSurvey_title(mCursor.getString(2));
				su.setSurvey_type(mCursor.getString(3));
				// zip_file is true only when it reads as a positive integer, as the upgrade's 1
				// does.
				su.setZip_file(mCursor.getInt(4)>0);
		}
		try {
			mCursor.close();
		} catch (Exception e) {
			Log.e("Database", "Cancel closing mCursor because of NULL: "+ e.toString());
		}
		return su;
	}

	public int getCountSending(){
		// Counts PRIVATE inspection answers whose send_status is 10 or 30 by fetching the matching
		// rows and taking the cursor's row count.
		String countQuery = "SELECT * from inspectionanswer where type='PRIVATE' and (send_status=10 or send_status = 30)";
		Cursor cursor = mDB.rawQuery(countQuery, null);
		int cnt = cursor.getCount();
		cursor.close();
		return cnt;
	}

	/**
	 * Stores the question's answer in the line that matches both the inspection answer UID and the
	 * question id, and creates that line when none exists yet.
	 */
	public void updateOrCreateAnswerLine(String inspectionUID, int inspectionID, Question question){
		String lineID = String.valueOf(question.getQuestionID());
		String sqlCheck = "SELECT  * FROM answerlines WHERE UID = ? AND lineID =" + lineID;

		Cursor cursor = mDB.rawQuery(sqlCheck, new String[] { String.valueOf(inspectionUID) });
		ContentValues value = new ContentValues();
		value.put("Answertext",  question.getAnswer());
		// Zero matching rows means no line exists yet, so a new one is inserted; otherwise the
		// existing line gets only the new answer text.
		if(cursor.getCount()<=0){
			// Rows inserted here get a new UUID, so methods that match on UUID reach them, and no
			// sendstatus.
			value.put("UUID", Global.generateUID());
			value.put("InspectionID", inspectionID);

			value.put("lineID", question.getQuestionID());
			value.put("UID", inspectionUID);
			value.put("type_question", question.getType());

			try {
				// insert reports failure as -1 and this is logged; an SQLException is caught and
				// logged the same way, so the caller is never told.
				if( mDB.insert(DATABASE_TABLE_ANSWERLINES, null, value) == -1 ){
					Log.e("DATAFIELD", "ERROR : Could not insert Line ID " + lineID + "/ UID " + inspectionUID );
				}
			} catch ( SQLException e ){
				Log.e("DATAFIELD", "ERROR : Could not insert Line ID " + lineID + "/ UID " + inspectionUID, e );
			}

		}
		else{
			String [] args = {inspectionUID,lineID};
			// Exactly one updated row is expected. If two stored lines share this UID and lineID,
			// both get the answer and a warning is logged; zero updated rows log the same warning.
			if( mDB.update(DATABASE_TABLE_ANSWERLINES, value,"UID = ? and lineID=?" ,args) != 1){
				Log.w("DATAFIELD", "WARNING: May have a problem when updating lineID " + lineID + "/ UID " + inspectionUID );
			}


		}
	}
}
