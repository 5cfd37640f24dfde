/*
 * Edits one SMS schedule on an add/edit screen. It loads the schedule by the id in its arguments
 * on a background task, shows each setting as a summary row, and writes user changes into a single
 * in-memory SmsSchedule. The rows open child editors for message, recipients and repeat on the
 * back stack, or date and time picker dialogs, and public handle methods take date, time and
 * message values into the model. The load task hides the content while it runs, so the rows can be
 * clicked only once smsSchedule is set. insertOrUpdate saves the result through
 * SmsScheduleService, and the edited schedule survives recreation through the saved instance
 * state.
 */
package org.ixbevia.phoneUtility.sms.schedule.app.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.schedule.database.dataModel.SmsSchedule;
import org.ixbevia.phoneUtility.sms.schedule.database.dataModel.SmsScheduleRecipient;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract.SmsScheduleRecipients;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract.SmsSchedules;
import org.ixbevia.phoneUtility.sms.schedule.service.SmsScheduleService;

/**
 * Implements OnClickListener itself, so one onClick switch on the view id serves all five setting
 * rows.
 */
public class SmsScheduleAddEditFragment extends Fragment implements View.OnClickListener {

	/**
	 * Argument key for the schedule id read in onActivityCreated. Bundle.getLong returns 0 when
	 * the key is absent, and that 0 is passed on to the service read.
	 */
	public static final String ARGUMENTS_SMS_SCHEDULE_ID = "smsScheduleId";

	public static final String TAG = SmsScheduleAddEditFragment.class.getName();

	private static final String LOG_TAG = SmsScheduleAddEditFragment.class.getName();
	/**
	 * Key under which onSaveInstanceState stores smsSchedule and onCreate restores it.
	 */
	private static final String STATE_SMS_SCHEDULE = "smsSchedule";

	/**
	 * Created in onCreate and cleared in onDestroy. It serves both the background read and
	 * insertOrUpdate.
	 */
	private SmsScheduleService smsScheduleService;
	/**
	 * The single schedule being edited. It stays null until the load task or a restored state sets
	 * it, which is why the text watcher and the handle methods check for null first.
	 */
	private SmsSchedule smsSchedule;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * Add Fragment menu
		 */
		setHasOptionsMenu(true);

		// A recreated screen, for example after rotation, goes on with the schedule as it was edited.
		if (savedInstanceState != null) {
			smsSchedule = (SmsSchedule) savedInstanceState.getSerializable(STATE_SMS_SCHEDULE);
		}
		smsScheduleService = new SmsScheduleService(getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the whole schedule, including unsaved edits, so onCreate can resume it. If
		// loading has not finished, null is stored and the next load reads from the service again.
		outState.putSerializable(STATE_SMS_SCHEDULE, smsSchedule);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation and listener wiring happen only when getView() returns no view.
		View view = getView();
		if (view == null) {
			view = inflater.inflate(R.layout.sms_schedule_add_edit, container, false);

			// Add click listener
			RelativeLayout addEditMessageSettingRelativeLayout =
				(RelativeLayout)view.findViewById(R.id.smsScheduleAddEditMessageSettingRelativeLayout);
			// Each row sends its click to onClick, which chooses the action by the row's id.
			addEditMessageSettingRelativeLayout.setOnClickListener(this);

			RelativeLayout recipientsRelativeLayout =
				(RelativeLayout)view.findViewById(R.id.smsScheduleAddEditRecipientsSettingRelativeLayout);
			recipientsRelativeLayout.setOnClickListener(this);

			RelativeLayout dateRelativeLayout =
				(RelativeLayout)view.findViewById(R.id.smsScheduleAddEditdDateRelativeLayout);
			dateRelativeLayout.setOnClickListener(this);

			RelativeLayout timeRelativeLayout =
				(RelativeLayout)view.findViewById(R.id.smsScheduleAddEditdTimeRelativeLayout);
			timeRelativeLayout.setOnClickListener(this);

			RelativeLayout repeatRelativeLayout =
				(RelativeLayout)view.findViewById(R.id.smsScheduleAddEditRepeatRelativeLayout);
			repeatRelativeLayout.setOnClickListener(this);

			EditText subjectEditText = (EditText)view.findViewById(R.id.smsScheduleAddEditSubjectEditText);
			// The subject is written into the model on every edit, so it needs no separate save
			// step. When onPostExecute calls setText, this watcher fires too and writes the same
			// subject back.
			subjectEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (smsSchedule != null) {
						smsSchedule.setSubject(s.toString());
					}
				}
			});
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getActivity().setTitle(getString(R.string.sms_schedule_add_edit_setting));

		getActivity().getActionBar().setLogo(R.drawable.ic_action_accept);
		getActivity().getActionBar().setTitle(getString(R.string.done));
		getActivity().getActionBar().setDisplayOptions(
			ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME |
			ActionBar.DISPLAY_SHOW_TITLE);

		long id = getArguments().getLong(ARGUMENTS_SMS_SCHEDULE_ID);

		// Loading runs each time the activity is created for this fragment. The task reuses
		// smsSchedule when it is already set, so only the first load reads storage.
		new LoadSmsScheduleAsyncTas().execute(new Long[]{id});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Adds the discard action that onOptionsItemSelected handles.
		inflater.inflate(R.menu.sms_schedule_add_edit_actions, menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		smsSchedule = null;
		smsScheduleService = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the two handled items and defers to the superclass for any other item.
		boolean result = true;

		switch (item.getItemId()) {
			case android.R.id.home: {
				// The home button, shown with the accept logo and the done title, acts like the
				// back key.
				getActivity().onBackPressed();
				break;
			}

			case R.id.menu_sms_schedule_add_edit_discard: {
				// Discard finishes the whole activity without calling insertOrUpdate, so edits
				// made on this screen are not saved by this path.
				getActivity().finish();
				break;
			}

			default: {
				result = super.onOptionsItemSelected(item);
				break;
			}
		}

		return result;
	}

	/**
	 * Replaces only the calendar day of the schedule time and keeps hour and minute. monthOfYear
	 * is zero-based like Calendar.MONTH, so 0 means January. When no time is set yet, the current
	 * moment is the base.
	 */
	public void handleSmsScheduleDateTimeDatePickerDialogPositiveClick(int year, int monthOfYear, int dayOfMonth) {
		if (smsSchedule != null) {
			if (smsSchedule.getScheduleDateTime() == null) {
				smsSchedule.setScheduleDateTime(new Date());
			}

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(smsSchedule.getScheduleDateTime());
			// Seconds and milliseconds are cleared so the stored time falls on a whole minute. For
			// example, a base of 09:41:27.350 becomes 09:41:00.000 before the date fields are set.
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DATE, dayOfMonth);
			smsSchedule.setScheduleDateTime(calendar.getTime());

			// Only the date summary is refreshed here; the time summary keeps its text.
			TextView dateSummaryTextView = (TextView)getView().findViewById(R.id.smsScheduleAddEditDateSummaryTextView);
			if (smsSchedule.getScheduleDateTime() != null) {
				dateSummaryTextView.setText(DateFormat.getDateFormat(getActivity()).format(smsSchedule.getScheduleDateTime()));
			}
		}
	}

	/**
	 * Replaces hour and minute and keeps the day. hourOfDay 14 and minute 5 give 14:05:00.000 on
	 * the stored day, or on today when no time was set.
	 */
	public void handleSmsScheduleDateTimeTimePickerDialogPositiveClick(int hourOfDay, int minute) {
		if (smsSchedule != null) {
			if (smsSchedule.getScheduleDateTime() == null) {
				smsSchedule.setScheduleDateTime(new Date());
			}

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(smsSchedule.getScheduleDateTime());
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);
			smsSchedule.setScheduleDateTime(calendar.getTime());

			TextView timeSummaryTextView = (TextView)getView().findViewById(R.id.smsScheduleAddEditTimeSummaryTextView);
			if (smsSchedule.getScheduleDateTime() != null) {
				timeSummaryTextView.setText(DateFormat.getTimeFormat(getActivity()).format(smsSchedule.getScheduleDateTime()));
			}
		}


	}

	/**
	 * Saves smsSchedule through the service, always with activated set to false, then shows a
	 * toast. The toast text is chosen by whether getId() is non-null after the call, and CR LF
	 * pairs are removed from the subject it shows. On either caught exception the failure is only
	 * logged and no toast appears.
	 */
	public void insertOrUpdate() {
		try {
			smsSchedule.setActivated(false);
			smsScheduleService.insertOrUpdate(smsSchedule);

			if (smsSchedule.getId() != null) {
				Toast.makeText(getActivity(), getString(R.string.sms_schedule_add_edit_update_settings, smsSchedule.getSubject().replace("\r\n", "")), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), getString(R.string.sms_schedule_add_edit_create_new_settings, smsSchedule.getSubject().replace("\r\n", "")), Toast.LENGTH_SHORT).show();
			}

		} catch (RemoteException e) {
			Log.e(LOG_TAG, "RemoteException", e);
		} catch (OperationApplicationException e) {
			Log.e(LOG_TAG, "OperationApplicationException", e);
		}
	}

	/**
	 * Changes only the model. The message summary row is filled in onPostExecute, so it shows the
	 * new text after the next load.
	 */
	public void handleEditAddSmsMessage(String newMessage) {
		if (smsSchedule != null) {
			smsSchedule.setMessage(newMessage);
		}
	}

	@Override
	public void onClick(View view) {
		// The rows sit in the content view that onPreExecute hides until loading ends, so
		// smsSchedule is already set whenever a row can be clicked.
		switch (view.getId()) {
			case R.id.smsScheduleAddEditMessageSettingRelativeLayout: {
				// The message editor receives the whole schedule under arguments_sms_schedule and
				// is added with its own TAG.
				Fragment newFragment;
				newFragment = new SmsScheduleAddEditMessageFragment();

				FragmentManager fragmentManager = getActivity().getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

				// The first pair of animations runs when this transaction is committed, and the
				// second pair runs when it is popped from the back stack.
				fragmentTransaction.setCustomAnimations(
					R.animator.right_slide_enter_object_animator,
					R.animator.right_slide_exist_object_animator,
					R.animator.left_slide_enter_object_animator,
					R.animator.left_slide_exist_object_animator);

				Bundle bundle = new Bundle();
				bundle.putSerializable("arguments_sms_schedule",
					smsSchedule);
				newFragment.setArguments(bundle);

				fragmentTransaction.replace(R.id.sms_schedule_add_edit_main_content_frame, newFragment,
					SmsScheduleAddEditMessageFragment.TAG);

				// The back stack entry lets back return to this screen, which then rebuilds its
				// view and reloads from the smsSchedule it already holds.
				fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commit();

				break;
			}

			case R.id.smsScheduleAddEditRecipientsSettingRelativeLayout: {
				Fragment newFragment;
				newFragment = new SmsScheduleRecipientsListFragment();

				FragmentManager fragmentManager = getActivity().getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

				fragmentTransaction.setCustomAnimations(
					R.animator.right_slide_enter_object_animator,
					R.animator.right_slide_exist_object_animator,
					R.animator.left_slide_enter_object_animator,
					R.animator.left_slide_exist_object_animator);

				Bundle bundle = new Bundle();
				// The recipients editor gets only the recipient list, not the whole schedule. The
				// list is cast to Serializable because putSerializable requires that type.
				bundle.putSerializable("arguments_sms_schedule_recipients_list",
					(Serializable)smsSchedule.getSmsScheduleRecipients());
				newFragment.setArguments(bundle);

				fragmentTransaction.replace(R.id.sms_schedule_add_edit_main_content_frame, newFragment);

				fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commit();

				break;
			}

			// The date dialog is seeded with the schedule's day, or with today when no time is
			// set. Its month comes from Calendar.MONTH and so is zero-based, the same base the
			// date handler uses.
			case R.id.smsScheduleAddEditdDateRelativeLayout: {
				SmsScheduleDateTimeDatePickerDialogFragment smsScheduleDateTimeDatePickerDialogFragment =
					new SmsScheduleDateTimeDatePickerDialogFragment();

				Bundle bundle = new Bundle();

				Calendar calendar = Calendar.getInstance();
				if (smsSchedule.getScheduleDateTime() != null) {
					calendar.setTime(smsSchedule.getScheduleDateTime());
				}
				bundle.putInt("year",
					calendar.get(Calendar.YEAR));
				bundle.putInt("month",
					calendar.get(Calendar.MONTH));
				bundle.putInt("date",
					calendar.get(Calendar.DAY_OF_MONTH));
				smsScheduleDateTimeDatePickerDialogFragment.setArguments(bundle);
				smsScheduleDateTimeDatePickerDialogFragment.show(getFragmentManager(),
					SmsScheduleDateTimeDatePickerDialogFragment.TAG);
				break;
			}

			// Seeds the time dialog with the schedule's 24-hour hour and minute, or with the
			// current time when none is set.
			case R.id.smsScheduleAddEditdTimeRelativeLayout: {
				SmsScheduleDateTimeTimePickerDialogFragment smsScheduleDateTimeTimePickerDialogFragment =
					new SmsScheduleDateTimeTimePickerDialogFragment();

				Bundle bundle = new Bundle();

				Calendar calendar = Calendar.getInstance();
				if (smsSchedule.getScheduleDateTime() != null) {
					calendar.setTime(smsSchedule.getScheduleDateTime());
				}
				bundle.putInt("hourOfDay",
					calendar.get(Calendar.HOUR_OF_DAY));
				bundle.putInt("minute",
					calendar.get(Calendar.MINUTE));
				smsScheduleDateTimeTimePickerDialogFragment.setArguments(bundle);
				smsScheduleDateTimeTimePickerDialogFragment.show(getFragmentManager(),
					SmsScheduleDateTimeTimePickerDialogFragment.TAG);

				break;
			}

			// The repeat editor also gets the whole schedule under arguments_sms_schedule. Unlike
			// the message editor, its replace call passes no tag.
			case R.id.smsScheduleAddEditRepeatRelativeLayout: {
				Fragment newFragment;
				newFragment = new SmsScheduleRepeatFragment();

				FragmentManager fragmentManager = getActivity().getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

				fragmentTransaction.setCustomAnimations(
					R.animator.right_slide_enter_object_animator,
					R.animator.right_slide_exist_object_animator,
					R.animator.left_slide_enter_object_animator,
					R.animator.left_slide_exist_object_animator);

				Bundle bundle = new Bundle();
				bundle.putSerializable("arguments_sms_schedule",
					smsSchedule);
				newFragment.setArguments(bundle);

				fragmentTransaction.replace(R.id.sms_schedule_add_edit_main_content_frame, newFragment);

				fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commit();
				break;
			}
		}
	}

	/**
	 * Loads the schedule off the UI thread, then fills every summary row and swaps the loading
	 * panel for the content. Callers pass the schedule id as the only parameter.
	 */
	private class LoadSmsScheduleAsyncTas extends AsyncTask<Long, Void, SmsSchedule> {

		@Override
		protected SmsSchedule doInBackground(Long... params) {
			// Only the first parameter is read.
			Long id = params[0];

			SmsSchedule result;
			// A schedule already held is reused instead of read again. This keeps edits made here
			// and in child editors when the view is rebuilt after returning from the back stack,
			// or after onCreate restored it on recreation.
			if (smsSchedule == null) {
				result = smsScheduleService.read(id);
			} else {
				result = smsSchedule;
			}

			return result;
		}

		@Override
		protected void onPostExecute(SmsSchedule result) {
			super.onPostExecute(result);

			View view = getView();
			// If the fragment lost its view while loading, the result is dropped and smsSchedule
			// keeps its previous value.
			if (view != null) {
				smsSchedule = result;

				EditText subjectEditText = (EditText)view.findViewById(R.id.smsScheduleAddEditSubjectEditText);
				// An empty subject leaves the field untouched.
				if (!TextUtils.isEmpty(smsSchedule.getSubject())) {
					subjectEditText.setText(smsSchedule.getSubject());
				}

				TextView messageSummaryTextView =
					(TextView)view.findViewById(R.id.smsScheduleAddEditMessageSummaryTextView);
				if (!TextUtils.isEmpty(smsSchedule.getMessage())) {
					messageSummaryTextView.setText(smsSchedule.getMessage());
				} else {
					messageSummaryTextView.setText(
						getString(R.string.sms_schedule_add_edit_message_edit_text_hint));
				}

				TextView recipientsSummaryTextView =
					(TextView)view.findViewById(R.id.smsScheduleAddEditRecipientsSummaryTextView);
				// Recipients are joined with ", " in list order. A typed number 12345 followed by
				// a contact gives 12345, then the contact in the form name ( number ).
				if (smsSchedule.getSmsScheduleRecipients() != null &&
					smsSchedule.getSmsScheduleRecipients().size() > 0) {
					StringBuilder builder = new StringBuilder();

					// isFirst is cleared after the first entry, so only later entries are preceded
					// by the separator.
					boolean isFirst = true;
					for (SmsScheduleRecipient smsScheduleRecipient : smsSchedule.getSmsScheduleRecipients()) {
						if (!isFirst) {
							builder.append(", ");
						} else {
							if (isFirst) {
								isFirst = false;
							} else {
								isFirst = true;
							}
						}

						// TYPE_USER_INPUT: recipient entered as a plain phone number
						if (smsScheduleRecipient.getType() == SmsScheduleRecipients.TYPE_USER_INPUT) {
							builder.append(smsScheduleRecipient.getPhoneNumber());
						} else {
							builder.append(smsScheduleRecipient.getName() + " ( " + smsScheduleRecipient.getPhoneNumber() + " )");
						}
					}
					recipientsSummaryTextView.setText(builder.toString());
				} else {
					recipientsSummaryTextView.setText(getString(R.string.none));
				}

				// The date and time summaries keep their layout text when no schedule time exists.
				TextView dateSummaryTextView = (TextView)view.findViewById(R.id.smsScheduleAddEditDateSummaryTextView);
				if (smsSchedule.getScheduleDateTime() != null) {
					dateSummaryTextView.setText(DateFormat.getDateFormat(getActivity()).format(smsSchedule.getScheduleDateTime()));
				}


				if (smsSchedule.getScheduleDateTime() != null) {
					TextView timeSummaryTextView = (TextView)view.findViewById(R.id.smsScheduleAddEditTimeSummaryTextView);
					timeSummaryTextView.setText(
						DateFormat.getTimeFormat(getActivity()).format(smsSchedule.getScheduleDateTime()));
				}

				TextView repeatSummaryTextView = (TextView)view.findViewById(R.id.smsScheduleAddEditRepeatSummaryTextView);
				// Built as the repeat part and then, for repeating schedules only, an end part. A
				// non-repeating schedule shows just the no-repeat text.
				StringBuilder repeatSummary = new StringBuilder();
				// REPEAT_TYPE_NONE: no repeat
				if (smsSchedule.getRepeatType() == SmsSchedules.REPEAT_TYPE_NONE) {
					repeatSummary.append(getString(R.string.sms_schedule_add_edit_repeat_no_repeat));
				} else {
					switch (smsSchedule.getRepeatType()) {
						case SmsSchedules.REPEAT_TYPE_EVERY_MINUTE: {
							// getRepeatEvery is both the plural quantity and the format argument.
							// A value of 3 picks the plural form the locale uses for 3 and prints
							// 3 into it. The other plural cases below work the same way.
							repeatSummary.append(getResources().getQuantityString(R.plurals.sms_schedule_add_edit_repeat_minutes,
								smsSchedule.getRepeatEvery(),
								smsSchedule.getRepeatEvery()));
							break;
						}

						case SmsSchedules.REPEAT_TYPE_HOURLY: {
							repeatSummary.append(getResources().getQuantityString(R.plurals.sms_schedule_add_edit_repeat_hours,
								smsSchedule.getRepeatEvery(),
								smsSchedule.getRepeatEvery()));
							break;
						}

						case SmsSchedules.REPEAT_TYPE_DAILY: {
							repeatSummary.append(getResources().getQuantityString(R.plurals.sms_schedule_add_edit_repeat_daily,
								smsSchedule.getRepeatEvery(),
								smsSchedule.getRepeatEvery()));
							break;
						}

						case SmsSchedules.REPEAT_TYPE_WEEKLY: {
							repeatSummary.append(getResources().getQuantityString(R.plurals.sms_schedule_add_edit_repeat_weekly,
								smsSchedule.getRepeatEvery(),
								smsSchedule.getRepeatEvery()));

							// Day abbreviations follow only when at least one day is chosen. They
							// come in Sunday-to-Saturday order, each preceded by a space and the
							// comma string.
							if (smsSchedule.isRepeatOnSunday() || smsSchedule.isRepeatOnMonday() ||
								smsSchedule.isRepeatOnTuesday() || smsSchedule.isRepeatOnWednesday() ||
								smsSchedule.isRepeatOnThursday() || smsSchedule.isRepeatOnFriday() ||
								smsSchedule.isRepeatOnSaturday()) {

								if (smsSchedule.isRepeatOnSunday()) {
									repeatSummary.append(" " + getString(R.string.comma));
									repeatSummary.append(getString(R.string.sunday_abbreviation));
								}

								if (smsSchedule.isRepeatOnMonday()) {
									repeatSummary.append(" " + getString(R.string.comma));
									repeatSummary.append(getString(R.string.monday_abbreviation));
								}

								if (smsSchedule.isRepeatOnTuesday()) {
									repeatSummary.append(" " + getString(R.string.comma));
									repeatSummary.append(getString(R.string.tuesday_abbreviation));
								}

								if (smsSchedule.isRepeatOnWednesday()) {
									repeatSummary.append(" " + getString(R.string.comma));
									repeatSummary.append(getString(R.string.wednesday_abbreviation));
								}

								if (smsSchedule.isRepeatOnThursday()) {
									repeatSummary.append(" " + getString(R.string.comma));
									repeatSummary.append(getString(R.string.thursday_abbreviation));
								}

								if (smsSchedule.isRepeatOnFriday()) {
									repeatSummary.append(" " + getString(R.string.comma));
									repeatSummary.append(getString(R.string.friday_abbreviation));
								}

								if (smsSchedule.isRepeatOnSaturday()) {
									repeatSummary.append(" " + getString(R.string.comma));
									repeatSummary.append(getString(R.string.saturday_abbreviation));
								}
							}
							break;
						}

						case SmsSchedules.REPEAT_TYPE_MONTHLY: {
							repeatSummary.append(getResources().getQuantityString(R.plurals.sms_schedule_add_edit_repeat_monthly,
								smsSchedule.getRepeatEvery(),
								smsSchedule.getRepeatEvery()));
							break;
						}

						case SmsSchedules.REPEAT_TYPE_YEARLY: {
							repeatSummary.append(getResources().getQuantityString(R.plurals.sms_schedule_add_edit_repeat_yearly,
								smsSchedule.getRepeatEvery(),
								smsSchedule.getRepeatEvery()));
							break;
						}

						default: {
							// An unknown repeat type is logged and leaves the repeat part empty,
							// but the end part is still appended after it.
							Log.e(LOG_TAG, "repeatType does not support. repeatType: " + smsSchedule.getRepeatType());
							break;
						}
					}

					// endType uses the same numbers as repeatType with its own meaning. Here END_TYPE_NEVER
					// shows never ends.
					switch (smsSchedule.getEndType()) {
						case SmsSchedules.END_TYPE_NEVER: {
							repeatSummary.append(" " + getString(R.string.comma));
							repeatSummary.append(getString(R.string.sms_schedule_add_edit_end_never_ends));
							break;
						}

						// Only the date part of the end time is formatted.
						case SmsSchedules.END_TYPE_ON_SPECIFIC_DATETIME: {
							repeatSummary.append(" " + getString(R.string.comma));
							repeatSummary.append(
								getString(R.string.sms_schedule_add_edit_end_ends_on)
							 + " " +
							DateFormat.getDateFormat(getActivity()).format(smsSchedule.getEndOnSpecificDateTime()));
							break;
						}

						case SmsSchedules.END_TYPE_AFTER_TIMES: {
							repeatSummary.append(" " + getString(R.string.comma));
							// Uses the same plural pattern as the repeat cases, with
							// getEndAfterTimes as both quantity and argument.
							repeatSummary.append(getResources().getQuantityString(
								R.plurals.sms_schedule_add_edit_end_on_times,
								smsSchedule.getEndAfterTimes(),
								smsSchedule.getEndAfterTimes()));
							break;
						}

						default: {
							Log.e(LOG_TAG, "endType does not support: endType: " + smsSchedule.getEndType());
							break;
						}
					}
				}
				repeatSummaryTextView.setText(repeatSummary.toString());

				// The content becomes visible only here, after every summary is set, which undoes
				// what onPreExecute did.
				view.findViewById(R.id.smsScheduleAddEditContentScrollViewayout).setVisibility(View.VISIBLE);
				view.findViewById(R.id.smsScheduleAddEditLoadingPanelLinearLayout).setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			View view = getView();
			view.findViewById(R.id.smsScheduleAddEditContentScrollViewayout).setVisibility(View.GONE);
			view.findViewById(R.id.smsScheduleAddEditLoadingPanelLinearLayout).setVisibility(View.VISIBLE);
		}
	}
}
