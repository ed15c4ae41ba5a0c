package services;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crittercism.app.Crittercism;

import connection.ManageConnect;
import connection.WebServiceException;

import database.Answer_Line;
import database.InspectionAnswer;

import datafield.src.DatafieldApplication;
import datafield.src.ListSurveyActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

import utils.Global;

/**
 * Class that manages the long running server connection process. Sends all
 * finished answers (status = 10) and then the pictures of the answers whose
 * data was already sent (status = 30).
 * 
 */
public class SendProcess extends Thread {

	private Context mContext;
	/**
	 * Public and not final, so it can be changed at runtime. It only applies after a round that
	 * sent nothing or failed.
	 */
	public static long SLEEP_TIME = 15000; // 15 seconds
	public static final int STATUS_SEND_ANSWER_SUCCESS = 20;
	public static final int STATUS_SEND_DATA_SUCCESS = 20;
	public static final int STATUS_SEND_PICTURES_SUCESS = 40;
	public static final int STATUS_SENDFORM_SUCCESS = 20;
	public static final int STATUS_SEND_ANSWERS_TEXT_SUCCESS = 30;
	private  static final int MAX_ERRORS = 10;
	private ListSurveyActivity observer;
	public static final int NOTIFICATION_ID = 1;
	
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	/**
	 * @return the observer
	 */
	public ListSurveyActivity getObserver() {
		return observer;
	}

	/**
	 * @param observer
	 *            the observer to set
	 */
	public void setObserver(ListSurveyActivity observer) {
		this.observer = observer;
	}

	public SendProcess(Context context) {
		this.mContext = context;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {

		// Loops forever. After a successful round the next one starts at once, so a backlog drains
		// without pauses. An interrupt is only printed, so it does not stop the thread.
		while (true) {
			if (!sendProcess()) {
				try {
					sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		

	}

	public boolean checkInternet() {
		DatafieldApplication dp = DatafieldApplication.getInstance();

		return dp.CheckInternet(mContext);
	}

	/**
	 * Sends the next finished answer to the datafield server, will send only
	 * one answer and return directly after successfully sending it
	 * 
	 * @return if it had to send an answer and if this was successful
	 */
	public boolean sendProcess() {
		boolean ret = false;

		try {
			if (!checkInternet()) {
				Log.i("SEND", "No internet connection");
				return ret;
			}

			// On mobile data, nothing is sent unless Global.allow3G is set. If either check
			// throws, the error is printed and sending goes ahead.
			if (DatafieldApplication.getInstance().check3G(mContext)
					&& !Global.allow3G) {
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.i("SEND", "Valid internet connection");

		// Answers at status 10 always go first. Pictures of answers at status 30 are handled only
		// when none is waiting, so each round does one step.
		String idToSend = getNextReadyIA();

		if (idToSend != null) {
			Log.i("SEND", "Starting to send  IA : " + idToSend);
			ret = startSendIA(idToSend, 0);

		} else {
			String pictureIdToSend = getNextReadyForPicturesIA();
			if (pictureIdToSend != null) {
				Log.i("SEND", "Start/Continue to send pictures for IA : "
						+ pictureIdToSend);
				ret = sendPictures(pictureIdToSend);
			}
		}

		return ret;
	}

	/**
	 * Queries the data base for the ID of an answer with status 20.
	 * 
	 * @return String, ID of the answer, or null if none was found.
	 */
	public String getNextOngoingIA() {
		return DatafieldApplication.getInstance().DBstore
				.getInspectionAnswerStatus(20);
	}

	/**
	 * Queries the data base for the ID of an answer ready to send (status 10).
	 * 
	 * @return String, ID of the answer, or null if none was found.
	 */
	public String getNextReadyIA() {
		return DatafieldApplication.getInstance().DBstore
				.getInspectionAnswerStatus(10);
	}

	/**
	 * Queries the data base for the ID of an answer whose pictures are still
	 * to be sent (status 30).
	 * 
	 * @return String, ID of the answer, or null if none was found.
	 */
	public String getNextReadyForPicturesIA() {
		return DatafieldApplication.getInstance().DBstore
				.getInspectionAnswerStatus(STATUS_SEND_ANSWERS_TEXT_SUCCESS);
	}

	/**
	 * starts the data send procedure
	 * 
	 * @param idToSend
	 * @param errors
	 * @return if the data was sent successfully
	 */
	public boolean startSendIA(String idToSend, int errors) {
		Log.i("send", "starting  send data for " + idToSend);
		try {
			// The status moves to 30 only when sendData returns without throwing. The server's
			// response text is not checked.
			sendData(idToSend);

			DatafieldApplication.getInstance().DBstore
					.updateSendstatusInspection_Answer(idToSend, STATUS_SEND_ANSWERS_TEXT_SUCCESS);
			return true;
		} catch (IOException e) {
			Log.e("datafield", "send data : error", e);
			Crittercism.logHandledException(e);
		} catch (WebServiceException e) {
			Log.e("datafield", "send data : Webservice error", e);
			e.printStackTrace();
			Crittercism.logHandledException(e);
		}

		return false;
	}

	/**
	 * Sends all pictures of the given answer and deletes the sent local
	 * image files
	 * 
	 * @return if all pictures were sent successfully
	 */
	public boolean sendPictures(String idToSend) {
		ArrayList<Answer_Line> arranswerLine = DatafieldApplication
				.getInstance().DBstore.getPictureAndSignatureLines(idToSend);

		Log.i("SEND", "List of Pictures to send" + arranswerLine);

		for (int i = 0; i < arranswerLine.size(); i++) {
			// Stops at the first failed picture and leaves the answer at 30, so the remaining
			// lines are tried in a later round. Lines handled before this were already deleted, so
			// they are not sent again.
			if (!sendOnePicture(arranswerLine.get(i), 0)) {
				return false;
			}

			// A local file is deleted only when its path contains datafieldPathImage, so other
			// answer texts are never treated as files.
			if (arranswerLine.get(i).getAnswerText() != null
					&& !arranswerLine.get(i).getAnswerText().equals("")
					&& arranswerLine.get(i)
							.getAnswerText()
							.contains(
									DatafieldApplication.getInstance().datafieldPathImage)) {
				File f = new File(arranswerLine.get(i).getAnswerText());
				boolean deleted = f.delete();

				if (deleted) {
					Log.i("sendprocess", "the image was deleted :"
							+ f.getAbsolutePath());
				} else {
					Log.w("sendprocess", "image was not deleted : "
							+ f.getAbsolutePath());
				}
			}

			// The line is removed after its picture is sent, even if deleting the file failed.
			DatafieldApplication.getInstance().DBstore
					.deleteAnswerLine(arranswerLine.get(i).getUuid());
		}
		// mark the answer as completely sent
		DatafieldApplication.getInstance().DBstore
				.updateSendstatusInspection_Answer(idToSend, STATUS_SEND_PICTURES_SUCESS);
		// This point is also reached when the list is empty, so such an answer goes straight to
		// status 40.
		if (observer != null) {
			// notify the observer to remove the sent survey
			observer.Remove_Sent_Survey(idToSend);
			observer.sendSuccessToast();

		}

		return true;
	}

	/**
	 * Sends one Answer_Line object. If the send was not successful, the method
	 * is called itself again.
	 * 
	 * @param answer
	 *            the Answer_Line to send
	 * @param errors
	 *            with how many error already occurred
	 * @return if the picture was sent successfully
	 */
	private boolean sendOnePicture(Answer_Line answer, int errors) {
		boolean ret = false;
		Log.i("SEND", "sending picture :" + answer);
		ManageConnect connection = new ManageConnect(mContext);
		try {
			String response = connection.SendAnswerPicture(answer);

			// Only "SUCCESS" or "OK" counts. Any other response returns false without a retry.
			if (response.equals("SUCCESS") || response.equals("OK")) {
				DatafieldApplication
						.getInstance().DBstore.updateSendstatusAnswerLine(
								answer.getUuid(),
								30);

				ret = true;
				

			} else {
				if (answer.getAnswerText() == null) {
					// No Picture was taken

					errors++;

					Log.e("send", "send picture error");

				}
			}
		} catch (ClientProtocolException e) {
			// ClientProtocolException extends IOException, so it has to be caught first. This
			// error is not retried.
			Log.e("send", "sendOnePicture threw ClientProtocolException :" + e);
			Crittercism.logHandledException(e);

		} catch (IOException e) {
			Log.e("send", "sendOnePicture threw IOException :" + e);
			Crittercism.logHandledException(e);

			// Retries at once, with no delay. Starting from 0, this allows 10 attempts in total
			// before status -10 is set. If the connection is lost, it stops without setting any
			// status.
			errors++;
			Log.e("send", "had error, increase counter : " + errors);

			if (!checkInternet()) {
				Log.i("sendOnePicture ", "No internet connection");
			} else {

				if (errors < MAX_ERRORS) {
					ret = sendOnePicture(answer, errors);
				} else {
					// If too many errors occurs (exceed the limit MAX_ERRORS),
					// set the answer is not accepted
					if (answer != null) {
						// -10 is none of the statuses sendProcess looks for.
						DatafieldApplication
								.getInstance().DBstore
										.updateSendstatusInspection_Answer(answer.getUID(),
												-10);
						Crittercism.logHandledException(e);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Executes send data
	 * 
	 * @param idIA
	 *            : the selected idIA to send
	 * @return String, the response of the server
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws WebServiceException
	 */
	public String sendData(String idIA) throws ClientProtocolException,
			IOException, WebServiceException {

		InspectionAnswer inspectionSendData = DatafieldApplication
				.getInstance().DBstore.getOneInspectionAnswer(idIA);

		String response = null;
		ManageConnect manager = new ManageConnect(mContext);
		Log.i("send", "get data of inspectionAnswer "
				+ idIA);

		// The response is returned, but startSendIA ignores it.
		response = manager.newSendForm(inspectionSendData);
		return response;

	}

	
}
