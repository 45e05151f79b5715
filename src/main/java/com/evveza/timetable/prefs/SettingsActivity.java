/*
 * Settings screen that hosts a preference fragment and runs the actions its entries trigger. Two
 * seek bars edit the default subject duration and break in steps of 5; their positions are
 * multiplied back and written to PrefCommon in onStop, not on each change. Deleting the timetable
 * removes all subjects, then all notes, before turning edit mode back on and closing. Changing the
 * phone number asks first when groups exist, then calls FCMHandler to remove the admin group's
 * members. It then deletes local members and groups, clears the stored phone data and opens
 * MainActivity to authenticate again.
 */
package com.evveza.timetable.prefs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import com.evveza.timetable.DaysPagerAdapter;
import com.evveza.timetable.MainActivity;
import com.evveza.timetable.R;
import com.evveza.timetable.Res;
import com.evveza.timetable.content.FinishListener;
import com.evveza.timetable.content.GroupInfo;
import com.evveza.timetable.content.GroupMember;
import com.evveza.timetable.content.Note;
import com.evveza.timetable.content.Subject;
import com.evveza.timetable.fcm.FCMHandler;
import com.evveza.timetable.net.ServerClient;

import java.util.List;
import java.util.Objects;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Upper bound of the break; divided by the step, it gives the seek bar maximum of 6 positions.
     */
    private static final int SUBJECT_DEFAULT_BREAK_MAX = 30;
    /**
     * Shared step for both seek bars: a position times 5 is the stored value, so duration
     * positions 1 to 72 mean 5 to 360 and break positions 1 to 6 mean 5 to 30.
     */
    private static final int SUBJECT_BREAK_STEP = 5;
    private SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so it applies to the views created there.
        setTheme(Res.getTheme(this, DaysPagerAdapter.getSelectedDayOfWeek()));
        super.onCreate(savedInstanceState);

        // Throws if the theme gives no action bar; the next line relies on one being present.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.nav_settings);

        settingsFragment = new SettingsFragment();
        // The fragment needs this reference before any click, since its listeners call the
        // activity's private actions.
        settingsFragment.setSettingsActivity(this);

        // The fragment fills the window content directly, so the activity inflates no layout of
        // its own.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving here rather than in the change listeners writes each value once when the screen
        // leaves view; the fragment returns position times 5.
        PrefCommon.getInstance().setInt(PrefCommon.PREF_KEY_SUBJECT_DURATION, settingsFragment.getSubjectDuration());
        PrefCommon.getInstance().setInt(PrefCommon.PREF_KEY_SUBJECT_DEFAULT_BREAK, settingsFragment.getSubjectDefaultBreak());
    }

    private void changePhoneNumber() {
        // With at least one group, the user is warned that groups will be deleted; with none,
        // authentication starts at once.
        GroupInfo.getGroupInfoList(new GroupInfo.GroupInfoResultSet() {
            @Override
            public void resultSet(List<GroupInfo> groupInfoList) {
                if ( groupInfoList.size() > 0 ) {
                    showChangePhoneDialog();
                } else {
                    startMainActivityForAuth();
                }
            }
        });
    }

    private void deleteTT() {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ( which == DialogInterface.BUTTON_POSITIVE ) {
                    performDeleteTT();
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        // Not cancelable, so the dialog closes only through the positive or negative button, and
        // only the positive one deletes.
        builder.setCancelable(false);
        builder.setMessage(R.string.dialog_delete_timetable)
                .setPositiveButton(android.R.string.yes, clickListener)
                .setNegativeButton(android.R.string.no, clickListener).show();
    }

    private void performDeleteTT() {
        // Notes are deleted only after subjects report done, and the activity finishes only after
        // both.
        Subject.deleteAllSubjects(new FinishListener() {
            @Override
            public void finished() {
                Note.deleteAllNotes(new FinishListener() {
                    @Override
                    public void finished() {
                        PrefCommon.getInstance().setEditMode(true);
                        SettingsActivity.this.finish();
                    }
                });
            }
        });
    }

    private void showChangePhoneDialog() {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ( which == DialogInterface.BUTTON_POSITIVE ) {
                    deleteGroups();
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setCancelable(false);
        builder.setMessage(R.string.dialog_delete_groups)
                .setPositiveButton(android.R.string.yes, clickListener)
                .setNegativeButton(android.R.string.no, clickListener).show();
    }

    private void deleteGroups() {
        // Without a network the error dialog shows and nothing local is touched; local deletion
        // happens only after the server call reports success.
        if ( ServerClient.isNetworkAvailable() ) {
            FCMHandler.removeMembersFromAdminGroup(new ServerClient.SendFCMMessageListener() {
                @Override
                public void finished(boolean success) {
                    if ( success ) {
                        // Local members are deleted first. Each group's admin is then notified
                        // through its FCM token before that group record is deleted, and neither
                        // call waits for a result.
                        GroupMember.deleteAllMembers();

                        GroupInfo.getGroupInfoList(new GroupInfo.GroupInfoResultSet() {
                            @Override
                            public void resultSet(List<GroupInfo> groupInfoList) {
                                for ( GroupInfo groupInfo : groupInfoList ) {
                                    FCMHandler.sendMemberRemovedYourselFromGroup(groupInfo.getAdminFCMToken(), null);
                                    groupInfo.delete(null);
                                }

                                // Deleting country code and phone number makes
                                // PrefCommon.isUserSigned false; the flag marks the phone data as
                                // not on the server.
                                PrefCommon prefCommon = PrefCommon.getInstance();
                                prefCommon.deleteString(PrefCommon.PREF_KEY_USER_COUNTRY_CODE);
                                prefCommon.deleteString(PrefCommon.PREF_KEY_USER_PHONE_NUMBER);
                                prefCommon.setBoolean(PrefCommon.PREF_KEY_IS_USER_PHONE_DATA_ON_SERVER, false);

                                startMainActivityForAuth();
                            }
                        });
                    } else {
                        showNetworkError();
                    }
                }
            });
        } else {
            showNetworkError();
        }
    }

    private void showNetworkError() {
        AlertDialog.Builder builder = new AlertDialog.Builder( SettingsActivity.this );
        builder.setMessage( R.string.snack_network_error )
                .setCancelable( false )
                .setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int id ) {
                        dialog.cancel();
                    }
                } );

        builder.create().show();
    }

    /**
     * Calls ServerClient.sendUserPhoneNumberData before opening MainActivity. The extra is the
     * string "true", not a boolean, so the receiver must read it as a String.
     */
    private void startMainActivityForAuth() {
        ServerClient.sendUserPhoneNumberData();
        Intent intent = new Intent( this, MainActivity.class );
        intent.putExtra( "keyStartPhoneAuth", "true" );
        startActivity( intent );
    }

    /**
     * Builds the preferences from XML and wires the two seek bars and the two action entries to
     * the owning activity.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        private SettingsActivity settingsActivity;
        private SeekBarPreference seekBarSubjectDuration;
        private SeekBarPreference seekBarSubjectDefaultBreak;

        void setSettingsActivity(SettingsActivity settingsActivity) {
            this.settingsActivity = settingsActivity;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);

            seekBarSubjectDuration = findPreference("prefSbSubjectDuration");
            setDuration();
            seekBarSubjectDefaultBreak = findPreference("prefSubjectDefaultBreak");
            setDefaultBreak();

            Preference preference = findPreference( "prefChangePhoneNumber");

            if ( preference != null ) {
                // The entry is hidden for users who are not signed in; only signed-in users get
                // the click handler.
                if ( PrefCommon.getInstance().isUserSigned() ) {
                    preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            settingsActivity.changePhoneNumber();
                            return true;
                        }
                    });
                } else {
                    preference.setVisible(false);
                }
            }

            // This entry must exist in the XML, otherwise requireNonNull throws while the screen
            // is built.
            Objects.requireNonNull((Preference) findPreference("prefDeleteTimetable")).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    settingsActivity.deleteTT();
                    return true;
                }
            });
        }

        private void setDuration() {
            // Continuous updates run the change listener while dragging, so the title follows the
            // thumb.
            seekBarSubjectDuration.setUpdatesContinuously(true);
            seekBarSubjectDuration.setMin(1);
            seekBarSubjectDuration.setSeekBarIncrement(1);
            seekBarSubjectDuration.setMax(72);
            // The stored value becomes a position by integer division: 45 becomes 9. A value that
            // is not a multiple of 5, such as 47, also becomes 9 and is saved back as 45.
            seekBarSubjectDuration.setValue(PrefCommon.getInstance().getInt(PrefCommon.PREF_KEY_SUBJECT_DURATION) / SUBJECT_BREAK_STEP);

            seekBarSubjectDuration.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The new position is set before the title is rebuilt, because
                    // setDurationTitle reads it through getValue; returning true accepts the
                    // change.
                    seekBarSubjectDuration.setValue((Integer)newValue);
                    setDurationTitle();

                    return true;
                }
            });
            setDurationTitle();
        }

        private void setDefaultBreak() {
             seekBarSubjectDefaultBreak.setUpdatesContinuously(true);
            seekBarSubjectDefaultBreak.setMin(1);
            seekBarSubjectDefaultBreak.setSeekBarIncrement(1);
            seekBarSubjectDefaultBreak.setMax(SUBJECT_DEFAULT_BREAK_MAX / SUBJECT_BREAK_STEP);
            seekBarSubjectDefaultBreak.setValue(PrefCommon.getInstance().getInt(PrefCommon.PREF_KEY_SUBJECT_DEFAULT_BREAK) / SUBJECT_BREAK_STEP);

             seekBarSubjectDefaultBreak.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    seekBarSubjectDefaultBreak.setValue((Integer)newValue);
                    setDefaultBreakTitle();

                    return true;
                }
            });
            setDefaultBreakTitle();
        }

        private void setDurationTitle() {
            // The title shows the position times the step, so position 9 shows 45.
            seekBarSubjectDuration.setTitle(getString(R.string.label_def_subject_duration, seekBarSubjectDuration.getValue() * SUBJECT_BREAK_STEP));
        }

        private void setDefaultBreakTitle() {
            seekBarSubjectDefaultBreak.setTitle(getString(R.string.label_def_subject_break, seekBarSubjectDefaultBreak.getValue() * SUBJECT_BREAK_STEP));
        }

        /**
         * Called from the activity's onStop; returns the value in the units PrefCommon stores.
         */
        private int getSubjectDuration() {
            return seekBarSubjectDuration.getValue() * SUBJECT_BREAK_STEP;
        }

        private int getSubjectDefaultBreak() {
            return seekBarSubjectDefaultBreak.getValue() * SUBJECT_BREAK_STEP;
        }
    }

}
