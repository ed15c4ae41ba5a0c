/*
 * Robolectric tests of the rules behind the jobs: storing the sign-in reply and reading it back as
 * an inspection with its questions, evaluating condition groups, applying hide, delete and jump
 * logic, the server's refusal codes, and upgrading a first-version database. Most tests begin with
 * storedInspection, which signs in through ManageConnect, stores the reply with
 * ListSurveyActivity.parsejson and rebuilds Global.questionsHashMap and Global.arrQuestionsSreen
 * for the first inspection. Conditions are then evaluated against those shared structures, often
 * through the holds helper.
 */
package datafield.src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import connection.ManageConnect;
import connection.WebServiceException;

import java.util.ArrayList;
import java.util.HashMap;

import object.inspection.Inspection;
import object.inspection.logic.Condition;
import object.inspection.questions.Question;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.Global;

/** The rules the jobs rest on: storing the server's reply, the survey logic, the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTest {

	/** The first inspection of the account, read back from the database as the list does. */
	Inspection storedInspection() throws Exception {
		ManageConnect mc = new ManageConnect(RuntimeEnvironment.getApplication());
		assertTrue(ListSurveyActivity.parsejson(mc.newLogin("ann@example.com", "secret1")));
		Inspection inspection = DatafieldApplication.getInstance().DBstore.getInspections().get(0);
		DatafieldApplication.getInstance().setgInspection(inspection);
		// A fixed UID gives the answer reads and writes in these tests a known key, uid-1.
		inspection.setUID("uid-1");
		// A fresh map before initInspectionAnswer, so no question left by an earlier test stays in
		// the shared map.
		Global.questionsHashMap = new HashMap<String, Question>();
		inspection.initInspectionAnswer(false);
		return inspection;
	}

	@Test
	public void repliesAreStoredAndReadBackAsQuestions() throws Exception {
		Inspection inspection = storedInspection();
		assertEquals(101, inspection.getInspectionID());
		assertEquals("true", inspection.getRepeatable());
		assertEquals(17, inspection.getQuestionList().size());
		// The inspection holds 17 questions but only 14 reach arrQuestionsSreen, so the screen
		// list is a subset of the question list.
		assertEquals(14, Global.arrQuestionsSreen.size());
		assertTrue(Global.questionsHashMap.get("Q000000004").isHidden());
		assertEquals("Opinion", Global.questionsHashMap.get("Q000000009").get_block().getTitle());

		Question name = Global.questionsHashMap.get("Q000000001");
		name.setAnswer("Ann");
		// Saving the same question twice leaves one stored row holding the later answer, so a
		// second save replaces the first; 11 is the database id under which the answer of
		// Q000000001 is read back.
		DetailActivity.SaveAnswer(name);
		name.setAnswer("Anna");
		DetailActivity.SaveAnswer(name);
		assertEquals("Anna", DatafieldApplication.getInstance().DBstore.getAnswerbyQuestionID(11, "uid-1"));
		assertEquals(1, DatafieldApplication.getInstance().DBstore.getQuestions("uid-1").size());
	}

	/**
	 * Groups are joined by or and the conditions inside a group by and. With the answer 42, the
	 * group {>=18, <<30} fails, adding {>=18, <<50} makes the whole hold, and an empty array of
	 * groups does not hold.
	 */
	@Test
	public void aLogicHoldsWhenOneGroupHasAllItsConditions() throws Exception {
		storedInspection();
		Question age = Global.questionsHashMap.get("Q000000003");
		age.setAnswer("42");
		Condition over18 = new Condition("$Q000000003>=18");
		Condition under30 = new Condition("$Q000000003<<30");
		Condition under50 = new Condition("$Q000000003<<50");
		assertFalse(DetailActivity.evalConditons(new Condition[][] { { over18, under30 } }, age));
		assertTrue(DetailActivity.evalConditons(new Condition[][] { { over18, under30 }, { over18, under50 } }, age));
		assertFalse(DetailActivity.evalConditons(new Condition[0][0], age));
	}

	/**
	 * A NO on Q000000007 hides Q000000008 and clears its answer to an empty string, and a rating
	 * of 9 on Q000000011 makes Q000000013 its next question.
	 */
	@Test
	public void logicHidesDeletesAndJumps() throws Exception {
		storedInspection();
		Question car = Global.questionsHashMap.get("Q000000007");
		Question brand = Global.questionsHashMap.get("Q000000008");
		brand.setAnswer("Renault");
		car.setAnswer(object.inspection.questions.YesNoQuestion.YESNO.NO);
		DetailActivity.doLogic(car);
		assertTrue(brand.isHidden());
		assertEquals("", brand.getAnswer());

		Question rate = Global.questionsHashMap.get("Q000000011");
		rate.setAnswer(9);
		DetailActivity.doLogic(rate);
		assertSame(Global.questionsHashMap.get("Q000000013"), rate.getqNext());
	}

	/**
	 * Each refusal comes back as a distinct code: parsejson leaves it in
	 * ListSurveyActivity.Err_Code, mobileSignup and newRefesh throw a WebServiceException carrying
	 * it, and getJSONfromURL returns it as the reply body.
	 */
	@Test
	public void serverRefusalsReachTheApp() throws Exception {
		ManageConnect mc = new ManageConnect(RuntimeEnvironment.getApplication());
		assertEquals("[acme, emptyco]", java.util.Arrays.toString(mc.getListOfTags()));
		assertFalse(ListSurveyActivity.parsejson(mc.tagLogin("")));
		assertEquals("ACCOUNT_CODE_EMPTY", ListSurveyActivity.Err_Code);
		String[][] refused = { { "x@example.com", "true", "nowhere", "TAG_NOT_FOUND" },
				{ "x@example.com", "false", "ab", "TAG_TOO_SHORT" },
				{ "x@example.com", "false", "acme", "TAG_ALREADY_TAKEN" } };
		for (String[] r : refused) {
			try {
				mc.mobileSignup(r[0], "secret9", Boolean.parseBoolean(r[1]), r[2]);
				// Reached only when no exception was thrown; the expected code becomes the
				// message, so the failure names the refusal that did not come.
				throw new AssertionError(r[3]);
			} catch (WebServiceException e) {
				assertEquals(r[3], e.getErrorMessage());
			}
		}
		try {
			mc.newRefesh();
			throw new AssertionError("no session");
		} catch (WebServiceException e) {
			assertEquals("SESSION_EXPIRED", e.getErrorMessage());
		}
		ArrayList<NameValuePair> badCrc = new ArrayList<NameValuePair>();
		// A picture post whose crc field does not match its data, so the server answers CRC_ERROR.
		for (String[] field : new String[][] { { "uuid", "u" }, { "line", "1" }, { "data", "AAAA" },
				{ "form", "JPEG" }, { "type_question", "PICTURE" }, { "crc", "0" } }) {
			badCrc.add(new BasicNameValuePair(field[0], field[1]));
		}
		assertEquals("CRC_ERROR", mc.getJSONfromURL(server.url() + "send_picture", badCrc).trim());
	}

	/**
	 * Tables in the first-version layout are built by hand and marked as version 1. Opening them
	 * through DBStore must add the newer columns, after which the survey row that holds shop.zip
	 * reads back with getZip_file true.
	 */
	@Test
	public void aDatabaseOfTheFirstVersionGetsTheNewColumnsWhenOpened() throws Exception {
		String folder = DatafieldApplication.getInstance().datafieldDatabase;
		android.database.sqlite.SQLiteDatabase v1 = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(folder + "OLD", null);
		v1.execSQL("CREATE TABLE SURVEYS (idSurvey INTEGER, survey_code Text, survey_title Text, survey_type Text, ressources_zip Text)");
		v1.execSQL("INSERT INTO SURVEYS VALUES (2, 'SHOP', 'Shop check', 'PRIVATE', 'shop.zip')");
		v1.execSQL("CREATE TABLE INSPECTIONANSWER (UID Text, idinspection INTEGER, idsurvey INTEGER, Answer_start_time Text,"
				+ " Answer_end_time Text, send_status INTEGER, type Text, lastquestion Text, PRIMARY KEY(UID))");
		v1.setVersion(1);
		v1.close();
		database.DBStore old = new database.DBStore(RuntimeEnvironment.getApplication());
		// The name is changed on the instance before openDB, so the store opens the hand-made
		// database instead of the app's own.
		old.DATABASE_NAME = "OLD";
		old.openDB();
		assertTrue(old.getSurvey(2).getZip_file());
		old.close();
	}

	/**
	 * Wraps one condition in a single group of one, so the result is that condition alone,
	 * evaluated on the question with the given code.
	 */
	static boolean holds(String condition, String code) {
		return DetailActivity.evalConditons(new Condition[][] { { new Condition(condition) } },
				Global.questionsHashMap.get(code));
	}

	/**
	 * Covers "*" on its own, "#" comparing the number of answers (with two items, >>1 and <=2 hold
	 * and <<2 fails, and a single text answer counts as one), "<>" as between with its bounds
	 * included and "><" as its opposite, and answers that are file paths.
	 */
	@Test
	public void defaultCountAndBetweenConditions() throws Exception {
		storedInspection();
		// "*" holds without a tested line
		assertTrue(holds("*", "Q000000001"));

		// count mode compares the number of answers
		java.util.ArrayList<String> two = new java.util.ArrayList<String>(java.util.Arrays.asList("Apple", "Pear"));
		Global.questionsHashMap.get("Q000000012").setAnswer(two);
		assertTrue(holds("#Q000000012>>1", "Q000000012"));
		assertTrue(holds("#Q000000012<=2", "Q000000012"));
		assertFalse(holds("#Q000000012<<2", "Q000000012"));
		Global.questionsHashMap.get("Q000000003").setAnswer("42");
		assertTrue(holds("#Q000000003>=1", "Q000000003"));

		// between holds on its bounds, not-between does not
		Global.questionsHashMap.get("Q000000004").setAnswer("2026-01-01");
		assertTrue(holds("$Q000000004<>2026-01-01,2026-01-31", "Q000000004"));
		assertFalse(holds("$Q000000004><2026-01-01,2026-01-31", "Q000000004"));
		Global.questionsHashMap.get("Q000000005").setAnswer("09:30");
		assertTrue(holds("$Q000000005<>08:00,09:30", "Q000000005"));
		assertFalse(holds("$Q000000005><08:00,09:30", "Q000000005"));

		// a picture or a signature is tested by the path of its file
		for (String code : new String[] { "Q000000016", "Q000000017" }) {
			// Before an answer is set, != with an empty quoted value fails, so an unanswered
			// picture or signature compares as empty; once a path ending in .jpg is set, ~= with
			// .jpg holds.
			assertFalse(holds("$" + code + "!=\"", code));
			Global.questionsHashMap.get(code).setAnswer("/image/" + code + ".jpg");
			assertTrue(holds("$" + code + "~=\".jpg", code));
		}
	}
}
