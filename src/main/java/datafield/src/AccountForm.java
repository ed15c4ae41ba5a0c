/*
 * Runs the account sign-up screen. On creation it starts a background task that fetches the known
 * organization tags and feeds them to the auto-complete box. The yes/no radio buttons choose
 * between joining an existing tag and creating a new one and reveal the tag box and Create button.
 * Create validates the input, then runs either the email sign-up or the Facebook-token sign-up
 * task, chosen by the stored Facebook flag. Server errors come back as WebServiceException codes
 * that are turned into toasts, and only a successful email sign-up moves on to the survey list.
 */
package datafield.src;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;

import connection.ManageConnect;
import connection.WebServiceException;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;

import utils.Global;
import utils.SharedPref;

public class AccountForm extends Activity {

    private AutoCompleteTextView autoListTags;
    /**
     * Empty until getListTag finishes, so a "yes" check made before then never finds a match.
     */
    private String[] tagList = {};
    private SharedPref _appPrefs;
    private Button btnCreate;
    private RadioButton yes;
    private RadioButton no;
    private EditText user;
    private EditText pass;
    /**
     * Stays null until a radio button is clicked; both sign-up tasks unbox it with booleanValue.
     */
    private Boolean has_organization = null;
    private ImageView btn_clear;
    private TextView valid_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_form);
        this._appPrefs = new SharedPref(this
                .getApplicationContext());

        this.btnCreate = (Button) this.findViewById(R.id.btnCreate);
        this.autoListTags = (AutoCompleteTextView) this
                .findViewById(R.id.autoCompleteTextView);
        this.yes = (RadioButton) this.findViewById(R.id.radio0);
        this.no = (RadioButton) this.findViewById(R.id.radio1);
        this.user = (EditText) this.findViewById(R.id.Formusername);
        this.pass = (EditText) this.findViewById(R.id.Formpass);
        this.btn_clear = (ImageView) this.findViewById(R.id.btn_clearForm);
        btnCreate.setBackgroundResource(R.drawable.btnlogin_focus);
        this.valid_email = (TextView) this.findViewById(R.id.labelvalidemail);

        // The tag fetch starts as soon as the screen is created.
        runOnUiThread(new Runnable() {
            public void run() {
                new getListTag().execute();
            }
        });

        // A Facebook sign-up needs no email or password, so those fields and their helpers are
        // hidden.
        if (this._appPrefs.getFlagFB()) {
            user.setVisibility(View.GONE);
            pass.setVisibility(View.GONE);
            btn_clear.setVisibility(View.GONE);
            valid_email.setVisibility(View.GONE);
        } else {
            user.setVisibility(View.VISIBLE);
            pass.setVisibility(View.VISIBLE);
            btn_clear.setVisibility(View.VISIBLE);
            valid_email.setVisibility(View.VISIBLE);
        }

        user.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            // Colours the email red while it fails Global.validateEmail and black once it passes,
            // but only for email sign-up.
            @Override
            public void afterTextChanged(Editable s) {
                if (!_appPrefs.getFlagFB()) {
                    if (!Global.validateEmail(user.getText().toString())) {
                        user.setTextColor(Color.RED);
                    } else {
                        user.setTextColor(Color.BLACK);
                    }
                }
            }
        });

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user.setText("");
            }
        });

        // "Yes" means joining an existing organization, so the fetched tags are offered as
        // suggestions.
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                makeAutoComplete(tagList);
                has_organization = true;
                autoListTags.setVisibility(View.VISIBLE);
                btnCreate.setVisibility(View.VISIBLE);
                autoListTags.requestFocus();
            }
        });

        // "No" means creating a new tag, so suggestions are cleared with an empty list.
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                makeAutoComplete(new String[0]);
                has_organization = false;
                autoListTags.setVisibility(View.VISIBLE);
                btnCreate.setVisibility(View.VISIBLE);
                autoListTags.requestFocus();
            }
        });

        this.btnCreate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    // Spaces are removed before the length check, so "ab c def" counts as 6
                    // characters and passes, while mobileSignup later reads the field as typed.
                    String p = pass.getText().toString().replace(" ", "");
                    // An exact, case-sensitive match against the fetched tags; "Acme" does not
                    // match "acme".
                    boolean tagIsInList = Arrays.asList(tagList).contains(
                            autoListTags.getText().toString());
                    // Email and password rules apply only when not signing up through Facebook;
                    // each failure shows a toast and stops here.
                    if (!_appPrefs.getFlagFB()) {
                        if (!Global.validateEmail(user.getText().toString())) {
                            user.setTextColor(Color.RED);
                            displayError(getResources().getString(
                                    R.string.email_incorrect_alert));
                            return;
                        } else if (p.length() < 6) {
                            pass.setTextColor(Color.RED);
                            displayError(getResources().getString(
                                    R.string.password_incorect));
                            return;
                        } else {
                            user.setTextColor(Color.BLACK);
                        }
                    }

                    // Joining requires a tag already in the fetched list.
                    if ((yes.isChecked())) {
                        if (!tagIsInList) {
                            autoListTags.setTextColor(Color.RED);
                            displayError(getResources().getString(
                                    R.string.tag_is_in_list));

                        } else {
                            autoListTags.setTextColor(Color.GREEN);
                            if (_appPrefs.getFlagFB()) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        new fbSignup().execute();
                                    }
                                });

                            } else {

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        new mobileSignup().execute();
                                    }
                                });

                            }
                        }

                    } else if ((no.isChecked())) {

                        // A new tag must be at least 3 characters, so "ab" is refused, and it must
                        // not already be in the fetched list.
                        if (autoListTags.length() < 3) {
                            autoListTags.setTextColor(Color.RED);
                            displayError(getResources().getString(
                                    R.string.tag_lenght));

                        } else {

                            if (tagIsInList) {
                                autoListTags.setTextColor(Color.RED);
                                displayError(getResources().getString(
                                        R.string.tag_is_exist));
                            } else {

                                autoListTags.setTextColor(Color.GREEN);
                                if (_appPrefs.getFlagFB()) {
                                    new fbSignup().execute();

                                } else {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            new mobileSignup().execute();
                                        }
                                    });

                                }
                            }
                        }

                    }

                } catch (Exception e) {
                    // Any unexpected error is only printed, leaving the form as it was.
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Leaving the form clears the Facebook session and flag before the normal back behaviour.
     */
    @Override
    public void onBackPressed() {

        logoutFB();
        super.onBackPressed();
    }

    /**
     * Stores the list for the Create checks and rebuilds the suggestion adapter from the same
     * array.
     */
    protected void setTagList(String[] tagList) {
        try {
            this.tagList = tagList;
            makeAutoComplete(tagList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the adapter inside runOnUiThread, so callers on any thread can refresh the
     * suggestions.
     */
    private void makeAutoComplete(final String[] list) {
        runOnUiThread(new Runnable() {
            public void run() {

                try {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            AccountForm.this,
                            android.R.layout.simple_dropdown_item_1line, list);

                    if (adapter != null) {
                        autoListTags.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps the server's error codes to localized messages by exact string match; any other code,
     * including the default "UNKNOWN_ERROR", gets the generic message.
     */
    public void showWebServiceError(WebServiceException e) {
        final String errorMessage = e.getErrorMessage();
        if (errorMessage.equals("EMAIL_ALREADY_USED")) {
            displayError(getResources().getString(R.string.email_already_used));
        } else if (errorMessage.equals("TAG_NOT_FOUND")) {
            displayError(getResources().getString(R.string.tag_not_found));
        } else if (errorMessage.equals("ACCOUNT_DISABLED")) {
            displayError(getResources().getString(R.string.acc_disabled));
        } else if (errorMessage.equals("TAG_TOO_SHORT")) {
            displayError(getResources().getString(R.string.tag_too_short));
        } else if (errorMessage.equals("TAG_ALREADY_TAKEN")) {
            displayError(getResources().getString(R.string.tag_already_taken));
        } else if (errorMessage.equals("FACEBOOK_AUTH_FAILED")) {
            displayError(getResources().getString(
                    R.string.Login_failed_Wrong_username_or_password));
        } else {
            displayError(getResources().getString(R.string.UNKNOWN_ERROR));
        }
    }

    /**
     * Posts the toast to the UI thread, which is why the background tasks can call it from
     * doInBackground.
     */
    public void displayError(final String displayError) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), displayError,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends an email sign-up in the background and returns the username on success, or null on any
     * failure.
     */
    private class mobileSignup extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                // An email made only of spaces is skipped without a request and ends as null with
                // no toast.
                if (user.getText().toString().replace(" ", "").length() != 0) {
                    String username = user.getText().toString();
                    String password = pass.getText().toString();
                    String listTags = autoListTags.getText().toString();
                    boolean orga = has_organization.booleanValue();
                    ManageConnect MC = new ManageConnect(
                            getApplicationContext());
                    // A false result from ManageConnect also ends as null without a message.
                    if (MC.mobileSignup(username, password, orga, listTags)) {
                        return username;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                displayError(getResources().getString(R.string.UNKNOWN_ERROR));
            } catch (WebServiceException e) {
                Log.e("Datafield ", "SIGNUP error : " + e.getHttpStatus()
                        + e.getErrorMessage() + e.getErrorDetails());
                showWebServiceError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Only a sign-up that succeeded opens the list. After a refusal the form stays open
            // with the server's message as a toast.
            if (result != null) {
                Intent intent = new Intent(AccountForm.this, ListSurveyActivity.class);
                startActivity(intent);
            }

        }
    }

    /**
     * Sends a sign-up using the token stored in preferences. An empty token means no request is
     * made.
     */
    private class fbSignup extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                String token = _appPrefs.getToken();
                boolean orga = has_organization.booleanValue();
                String Tag = autoListTags.getText().toString();
                if (!token.equals("")) {
                    ManageConnect MC = new ManageConnect(
                            getApplicationContext());
                    MC.fbSignUp(token, orga, Tag);
                }
            } catch (IOException e) {
                e.printStackTrace();
                displayError(getResources().getString(R.string.UNKNOWN_ERROR));
            } catch (WebServiceException e) {
                Log.e("Datafield ", "SIGNUP error : " + e.getHttpStatus()
                        + e.getErrorMessage() + e.getErrorDetails());
                showWebServiceError(e);
            }
            // Returns null in every case, so this task itself never opens another screen.
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {

        }
    }

    /**
     * Fetches the organization tags in the background. Any failure shows a toast and yields an
     * empty array, so setTagList still runs and tagList becomes empty.
     */
    private class getListTag extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {

            try {

                ManageConnect mnc = new ManageConnect(getApplicationContext());

                return mnc.getListOfTags();
            } catch (IOException e) {
                displayError(getResources().getString(R.string.UNKNOWN_ERROR));
            } catch (JSONException e) {
                displayError(getResources().getString(R.string.UNKNOWN_ERROR));
            } catch (WebServiceException e) {
                showWebServiceError(e);
            }
            return new String[0];
        }

        @Override
        protected void onPostExecute(final String[] result) {
            setTagList(result);

        }
    }

    /**
     * Closes the Facebook SDK session if one is active, clears the stored flag so the form shows
     * the email fields next time, and closes this screen.
     */
    private void logoutFB() {

        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
        _appPrefs.saveFlagFB(false);
        this.finish();

    }
}
