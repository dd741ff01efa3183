/*
 * Builds the app's dialogs from integer ids. Most are one-button alert dialogs whose title and
 * message come from string resources. Two are non-cancelable indeterminate progress dialogs, and
 * one lists topic names read from shared preferences. BuildDialog maps each id to a new dialog and
 * returns null for any id without a case, so callers must handle null and show the result
 * themselves. Ids 16 to 24, 27 and 28 use the same numbers as the login failure codes that
 * SplashScreen handles.
 */
package com.tellerel.wolterskluwer_lib.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.constants.AppProperties;

/**
 * This class responsible for creating the Alertdialog for different Scenarios.
 */

public class DialogUtils {
  /**
   * Marks a dialog with no title. Resource ids are positive, so -1 never clashes with one, and
   * createInformDialog shows an empty title for it.
   */
  private static final int EMPTY_STRING_ID = -1;

  /**
   * Ids 10 to 12, 15, 25, 26, 31 and 32 are not defined. SplashScreen treats 25 and 26 as its
   * success and offline codes.
   */
  public static final int NO_NETWORK_DIALOG = 1;
  public static final int FORGOT_PASSWORD_DIALOG = 2;
  public static final int LOGIN_FAILED_DIALOG = 3;
  public static final int AUTHEN_USER_DIALOG = 4;
  public static final int NO_RESULT_DIALOG = 5;

  /** Invalid user name and password dialog. */
  public static final int NO_SESSIONINFO_DIALOG = 6;

  /** no user name. */
  public static final int NO_USERNAME_DIALOG = 7;

  /** no password dialog. */
  public static final int NO_PASSWORD_DIALOG = 8;

  /** invalid user dialog. */
  public static final int INVALID_USER_DIALOG = 9;
  /** no topics dialog. */
  public static final int NO_TOPICS_DIALOG = 13;
  /** max topics dialog. */
  public static final int MAX_TOPICS_DIALOG = 14;
  /** Unknown error */
  public static final int UNKNOWN_ERROR = 16;
  /** Active subscription error */
  public static final int ACTIVE_SUBSCRIPTION = 17;
  /** DOCUMENT ASSEMBLY AUTHENTICATION */
  public static final int DOUMENT_ASSEMBLY = 18;
  /** SUBSCRIPTION FAIL */
  public static final int SUBSCRIPTION_FAIL = 19;
  /** USER ASSEMBLY FAIL */
  public static final int USER_ASSEMBLY = 20;
  /** GENERAL AUTHENTICATION FAIL */
  public static final int GENERAL_AUTHENTICATION = 21;
  /** AUTHENTICATION FAIL */
  public static final int AUTHENTICATION_FAIL = 22;
  /** DOCUMENT ASSEMBLY FAIL */
  public static final int DOCUMENT_ASSEMBLY_FAIL = 23;
  /** ONE MORE AUTHENTICATION FAIL */
  public static final int ON_MORE_AUTHENTICATION = 24;
  /** invalid user name. */
  public static final int INVALID_USERNAME = 27;
  /** invalid password. */
  public static final int INVALID_PASSWORD = 28;// invalid password
  /** PDF Dialog */
  public static final int PDF_DIALOG = 29;

  /** unavailable home topics dialog. */
  public static final int HOME_TOPICS_DIALOG = 30;


  /**
   * Dialogs for date filter input: a missing start date and a failed date check.
   */
  public static final int DATE_DIALOG = 33;
  public static final int DATE_DIALOG_VALIDATION = 34;

  /**
   * responsible for creating the Alertdialog
   */

  public static Dialog BuildDialog(final Context context, final int dialogId) {
    // Stays null for any id not handled below.
    Dialog dialog = null;
    switch (dialogId) {
      case DATE_DIALOG:
        dialog =
            DialogUtils.createInformDialog(context, R.string.error, R.string.start_date_enter);
        break;
      case DATE_DIALOG_VALIDATION:
        dialog =
            DialogUtils.createInformDialog(context, R.string.filter_title_text,
                R.string.start_date_validation);
        break;
      /*
       * This switch is responsible for creating the required Alertdialog. Some of them need
       * parameters or Touch Listeners So they written separately in each case.
       */
      case NO_NETWORK_DIALOG:
        dialog = createInformDialog(context, R.string.no_network,
            R.string.there_is_no_internet_connection);
        break;
      case FORGOT_PASSWORD_DIALOG:
        // Message only, so the title is left blank.
        dialog =
            createInformDialog(context,
                R.string.please_visit_intelliconnect_cch_com_and_click_the_Forgot_Your_Password_link);
        break;
      case LOGIN_FAILED_DIALOG:
        dialog =
            createInformDialog(context, R.string.unable_to_login_Connection_failed,
                R.string.please_try_again);
        break;
      case AUTHEN_USER_DIALOG:
        // Not cancelable, so it stays on screen until code dismisses it.
        ProgressDialog authUserDialog = new ProgressDialog(context);
        authUserDialog.setTitle(context.getString(R.string.authenticating));
        authUserDialog.setMessage(context.getString(R.string.please_wait));
        authUserDialog.setIndeterminate(true);
        authUserDialog.setCancelable(false);
        dialog = authUserDialog;
        break;
      case NO_RESULT_DIALOG:
        dialog = createInformDialog(context, R.string.search, R.string.no_results_were_found);
        break;
      case NO_SESSIONINFO_DIALOG:
        dialog =
            createInformDialog(context, R.string.please_enter_a_valid_username_and_password);
        break;
      case NO_USERNAME_DIALOG:
      // An empty user name and an invalid one share the same message.
      case INVALID_USERNAME:
        dialog = createInformDialog(context, R.string.please_enter_a_valid_username);
        break;
      case NO_PASSWORD_DIALOG:
        dialog = createInformDialog(context, R.string.please_enter_a_valid_password);
        break;
      case INVALID_USER_DIALOG:
        dialog =
            createInformDialog(context, R.string.user_does_not_exist, R.string.please_try_again);
        break;
      case NO_TOPICS_DIALOG:
        dialog =
            createInformDialog(context, R.string.note,
                R.string.no_topic_is_selected_please_turn_on_some_topics);
        break;
      case MAX_TOPICS_DIALOG:
        dialog =
            createInformDialog(context, R.string.note,
                R.string.twenty_topic_maximum_reached_please_turn_off_some_topics);
        break;
      case UNKNOWN_ERROR:
        dialog = createInformDialog(context, R.string.unknown_error, R.string.unknown_error_desc);
        break;
      case ACTIVE_SUBSCRIPTION:
        dialog = createInformDialog(context, R.string.error, R.string.active_subscription);
        break;
      case DOUMENT_ASSEMBLY:
        dialog = createInformDialog(context, R.string.error, R.string.doc_assembly);
        break;
      case SUBSCRIPTION_FAIL:
        dialog = createInformDialog(context, R.string.error, R.string.subscription_fail);
        break;
      case USER_ASSEMBLY:
        // USER_ASSEMBLY shows the future_dates message.
        dialog = createInformDialog(context, R.string.error, R.string.future_dates);
        break;
      case GENERAL_AUTHENTICATION:
        dialog = createInformDialog(context, R.string.error, R.string.general_authentication);
        break;
      case AUTHENTICATION_FAIL:
        dialog = createInformDialog(context, R.string.error, R.string.authentication_fail);
        break;
      case DOCUMENT_ASSEMBLY_FAIL:
        dialog = createInformDialog(context, R.string.error, R.string.document_assembly);
        break;
      case ON_MORE_AUTHENTICATION:
        dialog = createInformDialog(context, R.string.error, R.string.onemore_authentication);
        break;
      case INVALID_PASSWORD:
        dialog = createInformDialog(context, R.string.password_is_invalid, R.string.please_try_again);
        break;
      case PDF_DIALOG:
        ProgressDialog pdfDialog = new ProgressDialog(context);
        // The title here is a literal string, unlike the authenticating dialog, which uses a
        // resource.
        pdfDialog.setTitle("Loading...");
        pdfDialog.setMessage(context.getString(R.string.please_wait));
        pdfDialog.setIndeterminate(true);
        pdfDialog.setCancelable(false);
        dialog = pdfDialog;
        break;
      case HOME_TOPICS_DIALOG:
        // Reads the topicname value from the app's preferences file. If it is unset, nothing
        // appears between the colon and the period.
        SharedPreferences sh =
            context.getSharedPreferences(AppProperties.getInstance().getPrefsName(),
                Context.MODE_PRIVATE);
        String topic_message =
            "Articles temporarily unavailable for the following topics: "
                + sh.getString("topicname", "")
                + ".";
        // The title and button text are literals here rather than resources. The button only
        // closes the dialog.
        dialog =
            new AlertDialog.Builder(context).setTitle("Topics").setMessage(topic_message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
                }).create();
        break;

    }
    return dialog;
  }

  /**
   * Responsible for Creating AlertDialog without a title
   */
  private static Dialog createInformDialog(Context context, int messageResId) {
    // Passes EMPTY_STRING_ID so the dialog shows a blank title.
    return createInformDialog(context, EMPTY_STRING_ID, messageResId);
  }

  /**
   * Responsible for Creating AlertDialog
   */
  public static Dialog createInformDialog(final Context context, final int titleResId,
      final int messageResId) {
    // Both ids must be valid string resources, or getString throws. The empty listener still lets
    // the button dismiss the dialog, because AlertDialog closes after any button click.
    return new AlertDialog.Builder(context)
        .setTitle(titleResId == EMPTY_STRING_ID ? "" : context.getString(titleResId))
        .setMessage(context.getString(messageResId))
        .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {
          }
        }).create();
  }



}
