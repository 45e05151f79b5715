/*
 * Handles group sharing over Firebase Cloud Messaging. Static methods build data payloads, each a
 * command plus string or JSON fields, and send them through ServerClient either to one token or to
 * lists of member tokens in chunks. onMessageReceived dispatches each incoming command to a
 * handler that updates local group, member, note and timetable records and then notifies screens
 * by broadcast. Join requests and shared timetables need the user's consent, so they raise ongoing
 * notifications whose buttons reach the nested ActionReceiver. A shared timetable arrives as two
 * messages, held in two static maps until both are present and accepted; the local school data is
 * then replaced in a fixed delete-then-insert order.
 */
package com.evveza.timetable.fcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evveza.timetable.GroupInfoActivity;
import com.evveza.timetable.MainActivity;
import com.evveza.timetable.NoteActivity;
import com.evveza.timetable.R;
import com.evveza.timetable.Timetable;
import com.evveza.timetable.content.Converters;
import com.evveza.timetable.content.FinishListener;
import com.evveza.timetable.content.GroupInfo;
import com.evveza.timetable.content.GroupMember;
import com.evveza.timetable.content.Note;
import com.evveza.timetable.content.Subject;
import com.evveza.timetable.content.SubjectTemplate;
import com.evveza.timetable.net.ServerClient;
import com.evveza.timetable.prefs.PrefCommon;
import com.evveza.timetable.prefs.PrefWeekCycles;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs as a Firebase messaging service: the platform calls the instance methods with messages and
 * new tokens. The static methods are called from activities and from ActionReceiver. Among the
 * static fields, only the two waiting timetable maps change.
 */
public class FCMHandler extends FirebaseMessagingService {
    private static final String TAG = "sharesys";
    /**
     * Resolved once, when the class loads, through the application singleton, so
     * Timetable.getInstance() must already return an instance before this class is first used. The
     * name and description label the channel that showNotification creates.
     */
    private static final String CHANNEL_NAME = Timetable.getInstance().getString(R.string.notifications_channel_name);
    private static final String CHANNEL_DESC = Timetable.getInstance().getString(R.string.notifications_channel_description);
    /**
     * Every payload carries its command under this key. onMessageReceived switches on it and
     * ignores messages that lack it or carry an unknown value.
     */
    public static final String COMMAND_KEY = "command";

    /**
     * Command values. Each is sent by a static method here and handled by the matching case in
     * onMessageReceived, so sending and receiving devices must agree on these exact strings.
     */
    public static final String CMD_SEND_JOIN_REQ_ACCEPTED = "sendJoinToGroupAccepted";
    public static final String CMD_SEND_JOIN_REQ_REFUSED = "sendJoinToGroupRefused";
    public static final String CMD_SEND_REQ_JOIN_TO_GROUP = "sendRQJoinToGroup";
    public static final String CMD_SEND_MEMBER_REMOVED_YOURSELF_FROM_GROUP = "sendMemberRemovedYourselfFromGroup";
    public static final String CMD_SEND_ADMIN_REMOVED_MEMBER_FROM_GROUP = "sendAdminRemovedMemberFromGroup";
    public static final String CMD_SEND_ADMIN_GROUP_CHANGED = "sendAdminGroupChanged";
    public static final String CMD_SEND_TIMETABLE_SUBJECT_TEMPLATES = "sendTimetableSubjectTemplates";
    public static final String CMD_SEND_TIMETABLE_SUBJECTS = "sendTimetableSubjects";
    public static final String CMD_SEND_NOTE = "sendNote";
    public static final String CMD_SEND_DELETE_NOTE = "deleteNote";

    /**
     * Payload field names. sendRequestJoinToGroup fills the admin phone fields from the sending
     * user's own preferences, and receivedRequestJoinToGroup reads them back on the receiving
     * device.
     */
    private static final String MAP_KEY_ADMIN_COUNTRY_CODE = "mKeyAdminCountryCode";
    private static final String MAP_KEY_ADMIN_PHONE_NUMBER = "mKeyAdminPhoneNumber";
    private static final String MAP_KEY_ADMIN_NAME = "mKeyAdminName";
    private static final String MAP_KEY_GROUP_NAME = "mKeyGroupName";
    private static final String MAP_KEY_SENDER_FCM_TOKEN = "mKeySenderFCMToken";
    private static final String MAP_KEY_NOTE = "mKeyNote";
    private static final String MAP_KEY_NOTE_UUID = "mKeyNoteUUId";

    /**
     * These fields travel only in the first timetable message; the subject list travels in the
     * second. Array fields arrive as JSON text in the string data map and are parsed again with
     * new JSONArray.
     */
    private static final String MAP_KEY_ACTIVE_WEEK_CYCLE_NUM = "mKeyActiveWeekCycleNum";
    private static final String MAP_KEY_SUBJECT_TEMPLATE_LIST = "mKeySubjectTemplateList";
    private static final String MAP_KEY_SUBJECT_LIST = "mKeySubjectList";

    /**
     * Largest number of registration tokens put into one send. sendMessageToDeviceList splits
     * longer lists and sends the chunks one after another.
     */
    private static final int MAX_TOKEN_LIST_SIZE = 7;
    private static final boolean DEBUG = false;
    /**
     * Single channel id used for every notification that showNotification posts.
     */
    private static final String DEFAULT_CHANNEL_ID = "TimetableNotificationID";

    /**
     * Both belong to the service instance. The channel flag and the id counter start over whenever
     * the platform creates a new FCMHandler, so ids are unique only within one instance.
     */
    private boolean notificationChannelCreated = false;
    private int notificationId = 0;
    /**
     * Extras shared by the action intents built here and by ActionReceiver. The message key
     * selects the branch in onReceive. The notify id names the notification to cancel. The answer
     * key carries accept (true) or refuse (false).
     */
    private static final String BROADCAST_MESSAGE_KEY = "broadcastMessage";
    private static final String BROADCAST_NOTIFY_ID_KEY = "broadcastNofityId";
    private static final String BROADCAST_MESSAGE_REQUEST_ACTION_ANSWER = "reqAnswer";
    private static final String BROADCAST_MESSAGE_TYPE_NOTIFICATION_JOIN_TO_GROUP_RESPONSE = "notificationJoinToGroupResponse";
    private static final String BROADCAST_MESSAGE_TYPE_SHARE_TIMETABLE_RESPONSE = "notificationShareTimetableResponse";

    /**
     * Hold the two messages of a received timetable share between their arrival and the user's
     * answer. They are static so that ActionReceiver, a separate component, can read them. They
     * live in memory only. They are cleared on refusal, when the sender's group is unknown or not
     * active, and after the timetable is applied.
     */
    private static Map<String, String> waitingTTDataPart1 = null;
    private static Map<String, String> waitingTTDataPart2 = null;

    /**
     * Requests an instance id only when no token is stored yet. On success the token is saved and
     * sent to the server. A failed task or a null result leaves the preference empty, so the next
     * call asks again.
     */
    public static void checkFCMToken() {
        PrefCommon pc = PrefCommon.getInstance();
        if (pc.getString("FCMToken") == null) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (task.isSuccessful()) {
                                InstanceIdResult ir = task.getResult();
                                if (ir != null) {
                                    String deviceToken = ir.getToken();
                                    pc.setString("FCMToken", deviceToken);
                                    ServerClient.sendFCMToken();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Drops every message while the user is not signed in. Handlers work on the message's data
     * map; a missing command, or one not listed in the switch, is ignored without error.
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        if (!PrefCommon.getInstance().isUserSigned()) {
            return;
        }

        // FCM data payloads are string-to-string, which is why numbers and arrays are sent as text
        // and parsed again by the handlers.
        Map<String, String> map = remoteMessage.getData();
        String message = map.get(COMMAND_KEY);

        if (message != null) {
            switch (message) {
                case CMD_SEND_REQ_JOIN_TO_GROUP -> receivedRequestJoinToGroup(map);
                case CMD_SEND_JOIN_REQ_ACCEPTED -> receivedAcceptJoinToGroupAnswer(map, true);
                case CMD_SEND_JOIN_REQ_REFUSED -> receivedAcceptJoinToGroupAnswer(map, false);
                case CMD_SEND_MEMBER_REMOVED_YOURSELF_FROM_GROUP -> receivedMemberRemoveYourselfFromGroup(map);
                case CMD_SEND_ADMIN_REMOVED_MEMBER_FROM_GROUP -> receivedAdminRemovedMemberFromGroup(map);
                case CMD_SEND_ADMIN_GROUP_CHANGED -> receivedAdminChangedGroup(map);
                case CMD_SEND_TIMETABLE_SUBJECT_TEMPLATES -> receivedTimetablePart1(map);
                case CMD_SEND_TIMETABLE_SUBJECTS -> receivedTimetablePart2(map);
                case CMD_SEND_NOTE -> receivedNote(map);
                case CMD_SEND_DELETE_NOTE -> receivedDeleteNote(map);
            }
        }
    }

    /**
     * Called with a replacement token. The server learns the old and the new token first, then the
     * new one is stored so that later payloads carry it. The old token is then sent to each known
     * group's admin as a member-left message, so the admin deletes the member record stored under
     * the stale token.
     */
    @Override
    public void onNewToken(@NonNull String s) {
        PrefCommon pc = PrefCommon.getInstance();
        String oldFCMToken = pc.getString("FCMToken");
        ServerClient.tokenChanged(oldFCMToken, s);
        pc.setString("FCMToken", s);

        // The group list arrives asynchronously, so the sends and the key removals both happen
        // inside the callback and follow the lookup.
        GroupInfo.getGroupInfoList(new GroupInfo.GroupInfoResultSet() {
            @Override
            public void resultSet(@NonNull List<GroupInfo> groupInfoList) {
                for (GroupInfo groupInfo : groupInfoList) {
                    final String adminToken = groupInfo.getAdminFCMToken();
                    // Groups whose admin token equals the old token are skipped, so no message is
                    // addressed to this device's own stale token. adminToken is dereferenced here,
                    // so each stored GroupInfo is expected to hold a non-null admin token.
                    if (!adminToken.equals(oldFCMToken)) {
                        sendMemberRemovedYourselFromGroup(adminToken, oldFCMToken);
                    }
                }
                // signed out after the messages above: ServerClient.sendFCMMessage sends for a signed-in user only
                pc.removeKey("userCountryCode");
                pc.removeKey("userPhoneNumber");
            }
        });
    }

    /**
     * Tells every active member to delete the note with this UUID. Nothing is sent when the
     * network is down or there are no active member tokens. The callback is null, so the send
     * result is discarded and build errors are only logged.
     */
    public static void sendDeleteNote(String deletedNoteUUId) {
        if (ServerClient.isNetworkAvailable()) {
            GroupMember.getActiveMembers(new GroupMember.TokenListResultSet() {
                @Override
                public void list(@NonNull List<String> tokenList) {
                    if (tokenList.size() > 0) {
                        try {
                            JSONObject dataBody = new JSONObject();
                            dataBody.put(COMMAND_KEY, CMD_SEND_DELETE_NOTE);
                            dataBody.put(MAP_KEY_NOTE_UUID, deletedNoteUUId);
                            sendMessageToDeviceList(tokenList, dataBody, null);
                        } catch (Exception e) {
                            Log.e(TAG, Objects.requireNonNull(e.getMessage()), e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends one stored note to all active members and reports the outcome with a snackbar on
     * noteActivity. snackbarOpen is attached to that snackbar, so the caller learns when it
     * closes. The note goes out as a positional JSON array that receivedNote reads by the same
     * indices, so the order of these eight values must match it.
     */
    public static void shareNote(NoteActivity noteActivity, String noteUUId, Snackbar.Callback snackbarOpen) {
        if (ServerClient.isNetworkAvailable()) {
            Note.getByNoteUUId(noteUUId, new Note.NoteResultSet() {
                @Override
                public void notes(@NonNull List<Note> noteList) {
                    if (noteList.size() > 0) {
                        final Note sharedNote = noteList.get(0);
                        try {
                            final JSONObject noteData = new JSONObject();
                            noteData.put(COMMAND_KEY, CMD_SEND_NOTE);
                            JSONArray noteArray = new JSONArray();
                            noteArray.put(sharedNote.getSubjectTemplateId());
                            noteArray.put(Converters.toString(sharedNote.getNoteDate()));
                            noteArray.put(sharedNote.getNoteStartHour());
                            noteArray.put(sharedNote.getNoteStartMin());
                            noteArray.put(sharedNote.getNoteDuration());
                            noteArray.put(sharedNote.getNote());
                            noteArray.put(sharedNote.getNoteUUId());
                            // A note without a subject UUID is sent as JSON null, so index 7
                            // always exists and receivedNote can test it with isNull.
                            noteArray.put(sharedNote.getSubjectUUId() != null ? sharedNote.getSubjectUUId() : JSONObject.NULL);
                            noteData.put(MAP_KEY_NOTE, noteArray);

                            GroupMember.getActiveMembers(new GroupMember.TokenListResultSet() {
                                @Override
                                public void list(@NonNull List<String> tokenList) {
                                    if (tokenList.size() > 0) {
                                        sendMessageToDeviceList(tokenList, noteData, new ServerClient.SendFCMMessageListener() {
                                            @Override
                                            public void finished(boolean isSend) {
                                                if (isSend) {
                                                    showSnackNoteIsShared(noteActivity, snackbarOpen);
                                                } else {
                                                    showSnackNetworkError(noteActivity, snackbarOpen);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.e(TAG, Objects.requireNonNull(e.getMessage()), e);
                        }
                    } else {
                        // No note matched the UUID, so no snackbar appears. The callback is
                        // invoked directly so the caller proceeds as though a snackbar had been
                        // dismissed.
                        snackbarOpen.onDismissed(null, Snackbar.Callback.DISMISS_EVENT_MANUAL);
                    }
                }
            });
        } else {
            showSnackNetworkError(noteActivity, snackbarOpen);
        }
    }

    /**
     * Shares the whole timetable as two messages sent strictly in order. Templates and week cycle
     * data go first. The subjects go only after every chunk of the first send has succeeded. A
     * failure at either step shows the network error snackbar; an exception while building the
     * first payload is only logged.
     */
    public static void shareTimetable(MainActivity mainActivity) {
        if (ServerClient.isNetworkAvailable()) {
            try {
                shareTimetableSubjectTemplates(new ServerClient.SendFCMMessageListener() {
                    @Override
                    public void finished(boolean isSend) {
                        if (isSend) {
                            shareTimetablePart2(mainActivity);
                        } else {
                            showSnackNetworkError(mainActivity,null);
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, Objects.requireNonNull(e.getMessage()), e);
            }
        } else {
            showSnackNetworkError(mainActivity,null);
        }
    }

    /**
     * Second step of shareTimetable, reached only after the template message was sent. On success,
     * the timetable-shared snackbar ends the flow.
     */
    private static void shareTimetablePart2(MainActivity mainActivity) {
        try {
            shareTimetableSubjects(new ServerClient.SendFCMMessageListener() {
                @Override
                public void finished(boolean isSend) {
                    if (isSend) {
                        showSnackTTShared(mainActivity);
                    } else {
                        showSnackNetworkError(mainActivity,null);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, Objects.requireNonNull(e.getMessage()), e);
        }
    }

    /**
     * Every snackbar here is attached to the view with id main_coordinator, so the activity passed
     * in must contain that view. snackbarOpen is optional and is attached only when given.
     */
    private static void showSnackNetworkError(Activity activity, Snackbar.Callback snackbarOpen) {
        final Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.main_coordinator), R.string.snack_network_error, Snackbar.LENGTH_LONG);
        if (snackbarOpen != null) {
            snackbar.addCallback(snackbarOpen);
        }
        snackbar.show();
    }

    private static void showSnackNoteIsShared(Activity activity, Snackbar.Callback snackbarOpen) {
        final Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.main_coordinator), R.string.snack_note_shared, Snackbar.LENGTH_SHORT);
        if (snackbarOpen != null) {
            snackbar.addCallback(snackbarOpen);
        }
        snackbar.show();
    }

    private static void showSnackTTShared(MainActivity mainActivity) {
        Snackbar.make(mainActivity.findViewById(R.id.main_coordinator), R.string.snack_timetable_shared, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Builds the first timetable payload: sender token, command, week cycle fields and the
     * template array. addWeekCycleData runs synchronously and may throw, which reaches
     * shareTimetable's catch. The template list is read asynchronously, so the send happens in its
     * completion listener.
     */
    private static void shareTimetableSubjectTemplates(@NonNull ServerClient.SendFCMMessageListener callback) throws Exception {
        JSONObject dataBody = new JSONObject();
        String senderFCMToken = PrefCommon.getInstance().getString("FCMToken");
        dataBody.put(MAP_KEY_SENDER_FCM_TOKEN, senderFCMToken);
        dataBody.put(COMMAND_KEY, CMD_SEND_TIMETABLE_SUBJECT_TEMPLATES);
        addWeekCycleData(dataBody);
        addSubjectTemplateList(dataBody, new FinishListener() {
            @Override
            public void finished() {
                sendToActiveMembers(dataBody, callback);
            }
        });
    }

    /**
     * Builds the second payload with the sender token, command and subject array, and sends it
     * once addSubjectList has filled it in. The receiver uses the sender token to find the group
     * whose admin sent it.
     */
    private static void shareTimetableSubjects(@NonNull ServerClient.SendFCMMessageListener callback) throws Exception {
        JSONObject dataBody = new JSONObject();
        String senderFCMToken = PrefCommon.getInstance().getString("FCMToken");
        dataBody.put(MAP_KEY_SENDER_FCM_TOKEN, senderFCMToken);
        dataBody.put(COMMAND_KEY, CMD_SEND_TIMETABLE_SUBJECTS);
        addSubjectList(dataBody, new FinishListener() {
            @Override
            public void finished() {
                sendToActiveMembers(dataBody, callback);
            }
        });
    }

    /**
     * Reads the active member tokens and sends to all of them. callback receives the combined
     * result of the chunked send.
     */
    private static void sendToActiveMembers(final JSONObject dataBody, @NonNull ServerClient.SendFCMMessageListener callback) {
        GroupMember.getActiveMembers(new GroupMember.TokenListResultSet() {
            @Override
            public void list(@NonNull List<String> tokenList) {
                sendMessageToDeviceList(tokenList, dataBody, callback);
            }
        });
    }

    /**
     * Appends the local school subjects as an array of eleven-value arrays, in the order
     * insertNewSubjects reads them back. finishListener runs even if building the array throws; in
     * that case the payload is sent without a subject list.
     */
    private static void addSubjectList(final JSONObject dataBody, @NonNull final FinishListener finishListener) {
        Subject.getSchoolSubjects(new Subject.SubjectResultSet() {
            @Override
            public void subjects(@NonNull List<Subject> subjectList) {
                try {
                    JSONArray subjects = new JSONArray();
                    for (Subject subject : subjectList) {
                        JSONArray subjectArray = new JSONArray();
                        subjectArray.put(subject.getId());
                        subjectArray.put(subject.getDayOfWeek());
                        subjectArray.put(subject.getWeekCycleNum());
                        subjectArray.put(subject.getSubjectTemplateId());
                        subjectArray.put(subject.getStartHour());
                        subjectArray.put(subject.getStartMinute());
                        subjectArray.put(subject.getDuration());
                        subjectArray.put(subject.getEndHour());
                        subjectArray.put(subject.getEndMinute());
                        subjectArray.put(subject.getShowOrderNumber());
                        subjectArray.put(subject.getUUId());
                        subjects.put(subjectArray);
                    }
                    dataBody.put(MAP_KEY_SUBJECT_LIST, subjects);
                } catch (Exception e) {
                    Log.e(TAG, Objects.requireNonNull(e.getMessage()), e);
                }
                finishListener.finished();
            }
        });
    }

    /**
     * Same pattern as addSubjectList, with three values per template: id, name and colour index,
     * in the order insertNewSubjectTemplates expects. The listener is called whether or not the
     * array was built.
     */
    private static void addSubjectTemplateList(final JSONObject dataBody, @NonNull final FinishListener finishListener) {
        SubjectTemplate.getSchoolSubjectTemplates(new SubjectTemplate.SubjectTemplateResultSet() {
            @Override
            public void subjectTemplates(@NonNull List<SubjectTemplate> subjectTemplateList) {
                try {
                    JSONArray subjectTemplates = new JSONArray();
                    for (SubjectTemplate subjectTemplate : subjectTemplateList) {
                        JSONArray subjectTemplateArray = new JSONArray();
                        subjectTemplateArray.put(subjectTemplate.getId());
                        subjectTemplateArray.put(subjectTemplate.getSubjectName());
                        subjectTemplateArray.put(subjectTemplate.getColorIndex());
                        subjectTemplates.put(subjectTemplateArray);
                    }
                    dataBody.put(MAP_KEY_SUBJECT_TEMPLATE_LIST, subjectTemplates);
                } catch (Exception e) {
                    Log.e(TAG, Objects.requireNonNull(e.getMessage()), e);
                }
                finishListener.finished();
            }
        });
    }

    /**
     * Adds the active week count, the cycle date and the week number within the cycle.
     * processWeekCycleData reads them back under the same keys; the last two keys are literal
     * strings rather than constants.
     */
    private static void addWeekCycleData(@NonNull JSONObject dataBody) throws Exception {
        PrefWeekCycles pwc = PrefWeekCycles.getInstance();
        int activeWeekNum = pwc.getActiveWeekCount();
        dataBody.put(MAP_KEY_ACTIVE_WEEK_CYCLE_NUM, activeWeekNum);
        dataBody.put("weekCycleDate", pwc.getWeekCycleDate());
        dataBody.put("weekNumInCycle", pwc.getWeekNumInCycle());
    }

    /**
     * Deletes the local note with the received UUID, then tells MainActivity. A missing field or
     * an unknown UUID does nothing, and only the first match is deleted.
     */
    private void receivedDeleteNote(Map<String, String> map) {
        String noteUUId = map.get(MAP_KEY_NOTE_UUID);
        if (noteUUId != null) {
            Note.getByNoteUUId(noteUUId, new Note.NoteResultSet() {
                @Override
                public void notes(@NonNull List<Note> noteList) {
                    if (noteList.size() > 0) {
                        final Note deletedNote = noteList.get(0);
                        Note.deleteId(deletedNote.getId(), new FinishListener() {
                            @Override
                            public void finished() {
                                broadcastNoteDeleted(deletedNote);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Rebuilds a Note from the positional array that shareNote writes. If a note with that UUID
     * exists, only its text is updated and it is broadcast as not new. Otherwise a note with
     * template id 0 is saved directly. A note with another template id is saved only when it names
     * a subject UUID that exists locally; otherwise it is dropped. Parse errors are logged and the
     * note is ignored.
     */
    private void receivedNote(Map<String, String> map) {
        try {
            JSONArray noteData = new JSONArray(map.get(MAP_KEY_NOTE));
            final Note note = new Note();
            note.setSubjectTemplateId(noteData.getInt(0));
            note.setNoteDate(Converters.toDate(noteData.getString(1)));
            note.setNoteStartHour(noteData.getInt(2));
            note.setNoteStartMin(noteData.getInt(3));
            note.setNoteDuration(noteData.getInt(4));
            note.setNote(noteData.getString(5));
            note.setNoteUUId(noteData.getString(6));
            note.setSubjectUUId(noteData.isNull(7) ? null : noteData.getString(7));

            Note.getByNoteUUId(note.getNoteUUId(), new Note.NoteResultSet() {
                @Override
                public void notes(@NonNull List<Note> noteList) {
                    if (noteList.size() > 0) {
                        final Note currentNote = noteList.get(0);
                        Note.update(currentNote.getId(), note.getNote(), new FinishListener() {
                            @Override
                            public void finished() {
                                // The received Note carries no local id, so the existing record's
                                // id is copied in before the broadcast.
                                note.setId(currentNote.getId());
                                broadcastNoteReceived(note, false);
                            }
                        });
                    } else if (note.getSubjectTemplateId() == 0) {
                        note.save(new FinishListener() {
                            @Override
                            public void finished() {
                                broadcastNoteReceived(note, true);
                            }
                        });
                    } else if (note.getSubjectUUId() != null) {
                        Subject.getSubjectByUUId(note.getSubjectUUId(), new Subject.SubjectResultSet() {
                            @Override
                            public void subjects(@NonNull List<Subject> subjectList) {
                                if (subjectList.size() > 0) {
                                    note.save(new FinishListener() {
                                        @Override
                                        public void finished() {
                                            broadcastNoteReceived(note, true);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, Objects.requireNonNull(e.getMessage()), e);
        }
    }

    /**
     * Both note broadcasts use the action named after MainActivity's canonical class name and are
     * skipped while edit mode is on. The Note travels as a Serializable extra under deleteNote or
     * noteEntry.
     */
    private void broadcastNoteDeleted(Note deletedNote) {
        if (!PrefCommon.getInstance().isEditMode()) {
            Intent noteBroadCast = new Intent(MainActivity.class.getCanonicalName());
            Bundle args = new Bundle();
            args.putSerializable("deleteNote", deletedNote);
            noteBroadCast.putExtras(args);
            sendBroadcast(noteBroadCast);
        }
    }

    /**
     * noteNewNote is true after a save and false after the text of an existing note was updated.
     */
    private void broadcastNoteReceived(Note note, boolean isNewNote) {
        if (!PrefCommon.getInstance().isEditMode()) {
            Intent noteBroadCast = new Intent(MainActivity.class.getCanonicalName());
            Bundle args = new Bundle();
            args.putSerializable("noteEntry", note);
            args.putBoolean("noteNewNote", isNewNote);
            noteBroadCast.putExtras(args);
            sendBroadcast(noteBroadCast);
        }
    }

    private void receivedTimetablePart1(Map<String, String> map) {
        // a part one left from a share whose part two came first gives way to the new one
        if (waitingTTDataPart2 == null) {
            // A newer first message overwrites an older one here. Whether both parts are present
            // is checked only when the second message arrives.
            waitingTTDataPart1 = map;
        }
    }

    /**
     * Handles the second timetable message and decides whether to ask the user. While one second
     * message is held, later ones are dropped. The sender token must match a stored group; an
     * unknown group, or one not in STATUS_ACTIVE, clears both maps. With an active group and a
     * waiting first message, a notification with refuse and accept buttons is posted.
     */
    private void receivedTimetablePart2(Map<String, String> map) {
        if (waitingTTDataPart2 != null) {
            return;
        }
        // Stored before the asynchronous group lookup, so a duplicate second message that arrives
        // meanwhile is rejected by the check above.
        waitingTTDataPart2 = map;
        String senderFCMToken = map.get(MAP_KEY_SENDER_FCM_TOKEN);
        if (senderFCMToken != null) {
            GroupInfo.getGroupInfoByAdminFCMToken(senderFCMToken, new GroupInfo.GroupInfoResultSet() {
                @Override
                public void resultSet(@NonNull List<GroupInfo> groupInfoList) {
                    if (groupInfoList.size() > 0) {
                        GroupInfo sharedGroupInfo = groupInfoList.get(0);
                        // Only an active membership may receive a timetable, so data from a group
                        // that is still pending or otherwise inactive is discarded.
                        if (sharedGroupInfo.getGroupStatus() != GroupInfo.STATUS_ACTIVE) {
                            waitingTTDataPart1 = null;
                            waitingTTDataPart2 = null;
                            return;
                        }
                        String adminName = sharedGroupInfo.getAdminName();
                        String groupName = sharedGroupInfo.getGroupName();
                        String requestTitle = getString(R.string.ntf_title_received_timetable);
                        String requestDesc = getString(R.string.ntf_desc_received_timetable, adminName, groupName);
                        Context context = getApplicationContext();
                        List<NotificationAction> notificationActionList = new ArrayList<>();
                        // refuse action
                        Intent broadcastIntent = new Intent(context, ActionReceiver.class);
                        // These intents carry no timetable data. ActionReceiver reads the
                        // timetable from the static maps, so the maps must still hold it when the
                        // user taps a button.
                        broadcastIntent.putExtra(BROADCAST_MESSAGE_KEY, BROADCAST_MESSAGE_TYPE_SHARE_TIMETABLE_RESPONSE);
                        broadcastIntent.putExtra(BROADCAST_MESSAGE_REQUEST_ACTION_ANSWER, false);
                        notificationActionList.add(new NotificationAction(R.drawable.ic_close, R.string.label_refuse, broadcastIntent));
                        // accept action
                        broadcastIntent = new Intent(context, ActionReceiver.class);
                        broadcastIntent.putExtra(BROADCAST_MESSAGE_KEY, BROADCAST_MESSAGE_TYPE_SHARE_TIMETABLE_RESPONSE);
                        broadcastIntent.putExtra(BROADCAST_MESSAGE_REQUEST_ACTION_ANSWER, true);
                        notificationActionList.add(new NotificationAction(R.drawable.ic_save, R.string.label_accept, broadcastIntent));
                        // show notification
                        if (waitingTTDataPart1 != null) {
                            // No content intent is passed, so the user answers only through the
                            // two buttons.
                            showNotification(requestTitle, requestDesc, null, notificationActionList);
                        } else {
                            // part one is missing: drop part two, so a later share is taken
                            waitingTTDataPart2 = null;
                        }
                    } else {
                        waitingTTDataPart1 = null;
                        waitingTTDataPart2 = null;
                    }
                }
            });
        }
    }

    /**
     * Applies the accepted timetable in order: week cycle preferences, then templates replaced,
     * then school notes and subjects replaced, then MainActivity restarted. Each step starts in
     * the previous step's completion listener. It returns at once if either map is empty, for
     * example after a refusal or after the process was restarted.
     */
    private static void processReceivedTimetable() {
        if (waitingTTDataPart1 == null || waitingTTDataPart2 == null) {
            return;
        }
        try {
            processWeekCycleData(waitingTTDataPart1);
            processSubjectTemplate(waitingTTDataPart1, new FinishListener() {
                @Override
                public void finished() {
                    // waitingTTDataPart2 is read inside this callback, so the maps must not be
                    // cleared before the template step completes.
                    processSubject(waitingTTDataPart2, new FinishListener() {
                        @Override
                        public void finished() {
                            startMainActivity();
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.e(TAG, Objects.requireNonNull(e.getMessage()), e);
        }
    }

    /**
     * Clears the maps so the next share starts fresh, turns edit mode off and brings MainActivity
     * to the front. CLEAR_TOP with SINGLE_TOP reuses an existing instance and drops the activities
     * above it. NEW_TASK is needed because the start comes from the application context, not from
     * an activity.
     */
    private static void startMainActivity() {
        waitingTTDataPart1 = null;
        waitingTTDataPart2 = null;

        PrefCommon.getInstance().setBoolean("editMode", false);

        Context context = Timetable.getInstance().getApplicationContext();
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Thin wrapper that forwards the completion of the model's bulk template delete to
     * finishDelete.
     */
    private static void deleteCurrentSchoolSubjectTemplates(@NonNull final FinishListener finishDelete) {
        SubjectTemplate.deleteSchoolSubjectTemplates(new FinishListener() {
            @Override
            public void finished() {
                finishDelete.finished();
            }
        });
    }

    /**
     * Thin wrapper that forwards the completion of the school-note delete to finishDelete.
     */
    private static void deleteSchoolRelatedNotes(@NonNull final FinishListener finishDelete) {
        Note.deleteSchoolRelatedNotes(new FinishListener() {
            @Override
            public void finished() {
                finishDelete.finished();
            }
        });
    }

    /**
     * Parses the template array and hands the whole list to SubjectTemplate.save together with
     * finishInsert. If the field is missing or malformed, the error is logged and finishInsert is
     * never reached. The chain in processReceivedTimetable then stops, and MainActivity is not
     * restarted.
     */
    private static void insertNewSubjectTemplates(@NonNull Map<String, String> map, @NonNull final FinishListener finishInsert) {
        try {
            JSONArray newSubjectTemplates = new JSONArray(map.get(MAP_KEY_SUBJECT_TEMPLATE_LIST));
            int count = newSubjectTemplates.length();
            List<SubjectTemplate> subjectTemplates = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                JSONArray array = newSubjectTemplates.getJSONArray(i);
                SubjectTemplate subjectTemplate = new SubjectTemplate();
                // Ids come from the sender, so the received templates keep the ids that the
                // received subjects and notes refer to through subjectTemplateId.
                subjectTemplate.setId(array.getInt(0));
                subjectTemplate.setSubjectName(array.getString(1));
                subjectTemplate.setColorIndex(array.getInt(2));
                subjectTemplates.add(subjectTemplate);
            }
            SubjectTemplate.save(subjectTemplates, finishInsert);
        } catch (Exception e) {
            Log.e(TAG, Objects.requireNonNull(e.getMessage()), e);
        }
    }

    /**
     * Parses the subject array and saves the list in one call. Index 9 is read as a boolean and
     * index 10 as the UUID, matching addSubjectList. As with the templates, a parse failure is
     * logged and finishInsert is not reached.
     */
    private static void insertNewSubjects(@NonNull Map<String, String> map, @NonNull final FinishListener finishInsert) {
        try {
            JSONArray newSubjects = new JSONArray(map.get(MAP_KEY_SUBJECT_LIST));
            int count = newSubjects.length();
            List<Subject> subjects = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                JSONArray array = newSubjects.getJSONArray(i);
                Subject subject = new Subject();
                subject.setId(array.getInt(0));
                subject.setDayOfWeek(array.getInt(1));
                subject.setWeekCycleNum(array.getInt(2));
                subject.setSubjectTemplateId(array.getInt(3));
                subject.setStartHour(array.getInt(4));
                subject.setStartMinute(array.getInt(5));
                subject.setDuration(array.getInt(6));
                subject.setEndHour(array.getInt(7));
                subject.setEndMinute(array.getInt(8));
                subject.setShowOrderNumber(array.getBoolean(9));
                subject.setUUId(array.getString(10));
                subjects.add(subject);
            }
            Subject.save(subjects, finishInsert);
        } catch (Exception e) {
            Log.e(TAG, Objects.requireNonNull(e.getMessage()), e);
        }
    }

    /**
     * Insertion starts only in the delete's completion listener, so the delete and the insert
     * never overlap.
     */
    private static void processSubjectTemplate(@NonNull final Map<String, String> map, @NonNull final FinishListener finishInsert) {
        deleteCurrentSchoolSubjectTemplates(new FinishListener() {
            @Override
            public void finished() {
                insertNewSubjectTemplates(map, finishInsert);
            }
        });
    }

    /**
     * Three steps chained through completion listeners: school-related notes are deleted, then the
     * school subjects, then the received subjects are inserted and finishInsert is passed on.
     */
    private static void processSubject(@NonNull final Map<String, String> map, @NonNull final FinishListener finishInsert) {
        deleteSchoolRelatedNotes(new FinishListener() {
            @Override
            public void finished() {
                // the received school subjects replace this device's
                Subject.deleteSchoolSubjects(new FinishListener() {
                    @Override
                    public void finished() {
                        insertNewSubjects(map, finishInsert);
                    }
                });
            }
        });
    }

    /**
     * Turns weeks 2 to 4 off, then turns on weeks 1 through the received count, then sets the
     * cycle anchor. With a count of 3, weeks 1 to 3 end on and week 4 off. Week 1 is never
     * switched off here, so a count of 0 leaves it unchanged. A missing field or non-numeric text
     * throws, and processReceivedTimetable catches it before any template work starts.
     */
    private static void processWeekCycleData(@NonNull Map<String, String> map) {
        PrefWeekCycles pwc = PrefWeekCycles.getInstance();
        int activeWeekCycles = Integer.valueOf(Objects.requireNonNull(map.get(MAP_KEY_ACTIVE_WEEK_CYCLE_NUM)));
        for (int i = 1; i < 4; i++) {
            pwc.setWeekState(i + 1, false);
        }
        for (int i = 0; i < activeWeekCycles; i++) {
            pwc.setWeekState(i + 1, true);
        }
        // The date travels as epoch milliseconds and is turned back into a Calendar in the
        // device's default time zone.
        long weekCycleDate = Long.valueOf(Objects.requireNonNull(map.get("weekCycleDate")));
        int weekCycleNum = Integer.valueOf(Objects.requireNonNull(map.get("weekNumInCycle")));
        Calendar weekCycleDateCal = Calendar.getInstance();
        weekCycleDateCal.setTimeInMillis(weekCycleDate);
        pwc.setWeekCycleDate(weekCycleDateCal, weekCycleNum);
    }

    /**
     * Admin side: tells every member with a token that it has been removed. With no such member,
     * the callback reports success at once so the caller can continue.
     */
    public static void removeMembersFromAdminGroup(@NonNull final ServerClient.SendFCMMessageListener callback) {
        GroupMember.getMembersWithToken(new GroupMember.TokenListResultSet() {
            @Override
            public void list(@NonNull List<String> tokenList) {
                if (tokenList.size() > 0) {
                    sendCmdToMembersAdminRemoveAllFromGroup(tokenList, callback);
                } else {
                    callback.finished(true);
                }
            }
        });
    }

    /**
     * Sends the new group and admin names to every member with a token; the send result is not
     * reported.
     */
    public static void adminGroupChanged(final String newGroupName, final String newAdminName) {
        GroupMember.getMembersWithToken(new GroupMember.TokenListResultSet() {
            @Override
            public void list(@NonNull List<String> tokenList) {
                if (tokenList.size() > 0) {
                    sendCmdAdminChangeGroup(tokenList, newGroupName, newAdminName);
                }
            }
        });
    }

    /**
     * Removes one member from the admin's group. Prospects and unknown numbers are only deleted
     * locally. Pending, active and paused members are first sent a removal message and then
     * deleted without waiting for the send. Any other status does nothing, and finishDelete is not
     * called.
     */
    public static void adminRemoveMember(@NonNull GroupMember groupMember,
                                         @NonNull FinishListener finishDelete) {
        switch (groupMember.getMemberStatus()) {
            case GroupMember.TYPE_PROSPECT:
            case GroupMember.TYPE_UNKNOWN_PHONE_NAMBER:
                groupMember.delete(finishDelete);
                break;
            case GroupMember.TYPE_MEMBER_PENDING_REQUEST:
            case GroupMember.TYPE_ACTIVE_MEMBER:
            case GroupMember.TYPE_PAUSED_MEMBER:
                sendAdminRemovedMemberFromGroup(groupMember.getFCMToken());
                groupMember.delete(finishDelete);
        }
    }

    /**
     * Receivers find their group by the sender token, so the admin's current token travels with
     * the new names.
     */
    private static void sendCmdAdminChangeGroup(List<String> deviceTokenList,
                                                String newGroupName, String newAdminName) {
        String senderFCMToken = PrefCommon.getInstance().getString("FCMToken");

        Map<String, String> data = new HashMap<>();
        data.put(COMMAND_KEY, CMD_SEND_ADMIN_GROUP_CHANGED);
        data.put(MAP_KEY_SENDER_FCM_TOKEN, senderFCMToken);
        data.put(MAP_KEY_GROUP_NAME, newGroupName);
        data.put(MAP_KEY_ADMIN_NAME, newAdminName);

        sendMessageToDeviceList(deviceTokenList, data, null);
    }

    /**
     * Uses the same command as removing a single member, so each receiver deletes its copy of the
     * group.
     */
    private static void sendCmdToMembersAdminRemoveAllFromGroup(List<String> deviceTokenList,
                                                                ServerClient.SendFCMMessageListener callback) {
        String senderFCMToken = PrefCommon.getInstance().getString("FCMToken");
        Map<String, String> data = new HashMap<>();
        data.put(COMMAND_KEY, CMD_SEND_ADMIN_REMOVED_MEMBER_FROM_GROUP);
        data.put(MAP_KEY_SENDER_FCM_TOKEN, senderFCMToken);

        sendMessageToDeviceList(deviceTokenList, data, callback);
    }

    private static void sendAdminRemovedMemberFromGroup(String removedMemberToken) {
        String senderFCMToken = PrefCommon.getInstance().getString("FCMToken");
        Map<String, String> data = new HashMap<>();
        data.put(COMMAND_KEY, CMD_SEND_ADMIN_REMOVED_MEMBER_FROM_GROUP);
        data.put(MAP_KEY_SENDER_FCM_TOKEN, senderFCMToken);

        sendMessageToDevice(removedMemberToken, data, null);
    }

    /**
     * memberToken names the member to the admin. Null means this device's current token.
     * onNewToken passes the old token so the admin can find the record stored under it.
     */
    public static void sendMemberRemovedYourselFromGroup(String adminToken, String memberToken) {
        if (memberToken == null) {
            memberToken = PrefCommon.getInstance().getString("FCMToken");
        }
        Map<String, String> data = new HashMap<>();
        data.put(COMMAND_KEY, CMD_SEND_MEMBER_REMOVED_YOURSELF_FROM_GROUP);
        data.put(MAP_KEY_SENDER_FCM_TOKEN, memberToken);

        sendMessageToDevice(adminToken, data, null);
    }

    /**
     * Member-side answer to a join request. The local group record changes only after the message
     * has been sent: acceptance sets the group active, refusal deletes it. If the send fails or no
     * group matches the admin token, nothing changes and listener is not called.
     */
    public static void sendJoinToGroupAcceptAnswer(final String adminFCMToken,
                                                   final boolean accepted,
                                                   @Nullable final GroupInfo.GroupInfoListener listener) {
        Map<String, String> data = new HashMap<>();
        data.put(COMMAND_KEY, accepted ? CMD_SEND_JOIN_REQ_ACCEPTED : CMD_SEND_JOIN_REQ_REFUSED);
        data.put(MAP_KEY_SENDER_FCM_TOKEN, PrefCommon.getInstance().getString("FCMToken"));
        sendMessageToDevice(adminFCMToken, data, new ServerClient.SendFCMMessageListener() {
            @Override
            public void finished(boolean isSend) {
                if (isSend) {
                    GroupInfo.getGroupInfoByAdminFCMToken(adminFCMToken, new GroupInfo.GroupInfoResultSet() {
                        @Override
                        public void resultSet(@NonNull List<GroupInfo> groupInfoList) {
                            if (groupInfoList.size() > 0) {
                                GroupInfo groupInfo = groupInfoList.get(0);
                                if (accepted) {
                                    GroupInfo.updateGroupStatus(GroupInfo.STATUS_ACTIVE, groupInfo.getId(), listener);
                                } else {
                                    groupInfo.delete(listener);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Updates the stored group whose admin token matches the sender with the received names, then
     * signals GroupInfoActivity. The names are passed on as received, even when null.
     */
    private void receivedAdminChangedGroup(Map<String, String> map) {
        String senderFCMToken = map.get(MAP_KEY_SENDER_FCM_TOKEN);
        if (senderFCMToken != null) {
            GroupInfo.updateGroupByAdminFCMToken(map.get(MAP_KEY_GROUP_NAME),
                    map.get(MAP_KEY_ADMIN_NAME), senderFCMToken,
                    new GroupInfo.GroupInfoListener() {
                        @Override
                        public void finished() {
                            sendBroacastToGroupInfoActivity();
                        }
                    });
        }
    }

    /**
     * Admin side: a member left, or changed token (see onNewToken). The first member stored under
     * the sender token is deleted, and its id is broadcast.
     */
    private void receivedMemberRemoveYourselfFromGroup(Map<String, String> map) {
        String senderFCMToken = map.get(MAP_KEY_SENDER_FCM_TOKEN);
        if (senderFCMToken != null) {
            GroupMember.getMemberByFCMToken(senderFCMToken, new GroupMember.MembersResultSet() {
                @Override
                public void list(@NonNull List<GroupMember> groupMemberList) {
                    if (groupMemberList.size() > 0) {
                        final GroupMember removedMember = groupMemberList.get(0);
                        removedMember.delete(new FinishListener() {
                            @Override
                            public void finished() {
                                sendBroadcastToAdminGroupMembersActivity(removedMember.getId());
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Member side: the admin removed this device. The group stored under the admin's token is
     * deleted and GroupInfoActivity is signalled.
     */
    private void receivedAdminRemovedMemberFromGroup(Map<String, String> map) {
        String senderFCMToken = map.get(MAP_KEY_SENDER_FCM_TOKEN);
        if (senderFCMToken != null) {
            GroupInfo.deleteByAdminFCMToken(senderFCMToken, new GroupInfo.GroupInfoListener() {
                @Override
                public void finished() {
                    sendBroacastToGroupInfoActivity();
                }
            });
        }
    }

    /**
     * Admin side: the invited member answered. On acceptance the member is marked active and its
     * phone number and status are broadcast. On refusal the member is deleted and its id is
     * broadcast. A message without a sender token is ignored.
     */
    private void receivedAcceptJoinToGroupAnswer(Map<String, String> map, boolean accepted) {
        String senderFCMToken = map.get(MAP_KEY_SENDER_FCM_TOKEN);
        if (senderFCMToken != null) {
            if (accepted) {
                // The member is read again after the update because the broadcast needs its phone
                // number and its stored status.
                GroupMember.updateMemberStatus(GroupMember.TYPE_ACTIVE_MEMBER, senderFCMToken, new FinishListener() {
                    @Override
                    public void finished() {
                        GroupMember.getMemberByFCMToken(senderFCMToken, new GroupMember.MembersResultSet() {
                            @Override
                            public void list(@NonNull List<GroupMember> groupMemberList) {
                                if (groupMemberList.size() > 0) {
                                    GroupMember member = groupMemberList.get(0);
                                    sendBroadcastToAdminGroupMembersActivity(member.getContactPhoneNumber(),
                                            member.getMemberStatus());
                                }
                            }
                        });
                    }
                });
            } else {
                GroupMember.getMemberByFCMToken(senderFCMToken, new GroupMember.MembersResultSet() {
                    @Override
                    public void list(@NonNull List<GroupMember> groupMemberList) {
                        if (groupMemberList.size() > 0) {
                            final GroupMember deletedMember = groupMemberList.get(0);
                            deletedMember.delete(new FinishListener() {
                                @Override
                                public void finished() {
                                    sendBroadcastToAdminGroupMembersActivity(deletedMember.getId());
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Both overloads broadcast on the same action and differ only in their extras: removeMemberID
     * for a deletion, or contactNumber with contactStatus for a status change.
     */
    private void sendBroadcastToAdminGroupMembersActivity(final long removeMemberID) {
        Intent membersBroadCast = new Intent("com.evveza.timetable.net.ContactsCheckerService");
        Bundle args = new Bundle();
        args.putLong("removeMemberID", removeMemberID);
        membersBroadCast.putExtras(args);
        sendBroadcast(membersBroadCast);
    }

    private void sendBroadcastToAdminGroupMembersActivity(final String contactNumber, final int newStatus) {
        Intent membersBroadCast = new Intent("com.evveza.timetable.net.ContactsCheckerService");
        Bundle args = new Bundle();
        args.putBoolean("communicationError", false);
        args.putString("contactNumber", contactNumber);
        args.putInt("contactStatus", newStatus);
        membersBroadCast.putExtras(args);
        sendBroadcast(membersBroadCast);
    }

    /**
     * Carries no extras; it only signals the action named after GroupInfoActivity's canonical
     * class name.
     */
    private void sendBroacastToGroupInfoActivity() {
        Intent groupInfoIntent = new Intent(GroupInfoActivity.class.getCanonicalName());
        sendBroadcast(groupInfoIntent);
    }

    /**
     * Member side: an admin invites this device. All five fields must be present, or the message
     * is dropped. A pending GroupInfo is created only when none exists for the admin token, so a
     * repeated invitation keeps the first record. If GroupInfoActivity is in front, it is
     * signalled by broadcast. Otherwise a notification opens that activity on tap and offers
     * refuse and accept buttons.
     */
    private void receivedRequestJoinToGroup(Map<String, String> map) {
        final String adminFCMToken = map.get(MAP_KEY_SENDER_FCM_TOKEN);
        final String adminCountryCode = map.get(MAP_KEY_ADMIN_COUNTRY_CODE);
        final String adminPhoneNumber = map.get(MAP_KEY_ADMIN_PHONE_NUMBER);
        final String groupName = map.get(MAP_KEY_GROUP_NAME);
        final String adminName = map.get(MAP_KEY_ADMIN_NAME);
        if (adminFCMToken != null && adminCountryCode != null &&
                adminPhoneNumber != null && groupName != null && adminName != null) {
            GroupInfo.getGroupInfoByAdminFCMToken(adminFCMToken, new GroupInfo.GroupInfoResultSet() {
                @Override
                public void resultSet(@NonNull List<GroupInfo> groupInfoList) {
                    if (groupInfoList.size() == 0) {
                        // save
                        GroupInfo groupInfo = new GroupInfo();
                        groupInfo.setId(null);
                        groupInfo.setAdminFCMToken(adminFCMToken);
                        groupInfo.setAdminName(adminName);
                        groupInfo.setAdminPhoneCountryCode(adminCountryCode);
                        groupInfo.setAdminPhoneNumber(adminPhoneNumber);
                        groupInfo.setGroupName(groupName);
                        groupInfo.setGroupStatus(GroupInfo.STATUS_PENDING_JOIN_REQUEST);
                        groupInfo.save();
                    }
                    if (GroupInfoActivity.isOnFront()) {
                        sendBroacastToGroupInfoActivity();
                    } else {
                        // show notification
                        Intent intent = new Intent(getApplicationContext(), GroupInfoActivity.class);
                        intent.putExtra(MAP_KEY_SENDER_FCM_TOKEN, adminFCMToken);
                        String requestTitle = getString(R.string.ntf_title_rq_join_group);
                        String requestDesc = getString(R.string.ntf_desc_rq_join_group, adminName, groupName);
                        Context context = getApplicationContext();
                        List<NotificationAction> notificationActionList = new ArrayList<>();
                        // refuse action
                        Intent broadcastIntent = new Intent(context, ActionReceiver.class);
                        broadcastIntent.putExtra(BROADCAST_MESSAGE_KEY, BROADCAST_MESSAGE_TYPE_NOTIFICATION_JOIN_TO_GROUP_RESPONSE);
                        broadcastIntent.putExtra(BROADCAST_MESSAGE_REQUEST_ACTION_ANSWER, false);
                        // The admin token is copied into each button's intent because
                        // ActionReceiver passes it to sendJoinToGroupAcceptAnswer to address the
                        // answer.
                        broadcastIntent.putExtra(MAP_KEY_SENDER_FCM_TOKEN, intent.getStringExtra(MAP_KEY_SENDER_FCM_TOKEN));
                        notificationActionList.add(new NotificationAction(R.drawable.ic_close, R.string.label_refuse, broadcastIntent));
                        // accept action
                        broadcastIntent = new Intent(context, ActionReceiver.class);
                        broadcastIntent.putExtra(BROADCAST_MESSAGE_KEY, BROADCAST_MESSAGE_TYPE_NOTIFICATION_JOIN_TO_GROUP_RESPONSE);
                        broadcastIntent.putExtra(BROADCAST_MESSAGE_REQUEST_ACTION_ANSWER, true);
                        broadcastIntent.putExtra(MAP_KEY_SENDER_FCM_TOKEN, intent.getStringExtra(MAP_KEY_SENDER_FCM_TOKEN));
                        notificationActionList.add(new NotificationAction(R.drawable.ic_save, R.string.label_accept, broadcastIntent));
                        showNotification(requestTitle, requestDesc, intent, notificationActionList);
                    }
                }
            });
        }
    }

    /**
     * Sends the invitation to the device with token adminFCMToken. The receiver stores the sender
     * token field, which is this device's token, as the group's admin token. It reads this user's
     * stored country code and phone number from the admin phone keys. If either preference is
     * missing, the key is dropped from the payload and the receiver ignores the message.
     */
    public static void sendRequestJoinToGroup(String adminFCMToken, String groupName, String adminName) {
        PrefCommon pc = PrefCommon.getInstance();
        String userCountryCode = pc.getString("userCountryCode");
        String userPhoneNumber = pc.getString("userPhoneNumber");
        Map<String, String> data = new HashMap<>();
        data.put(COMMAND_KEY, CMD_SEND_REQ_JOIN_TO_GROUP);
        data.put(MAP_KEY_SENDER_FCM_TOKEN, PrefCommon.getInstance().getString("FCMToken"));
        data.put(MAP_KEY_ADMIN_COUNTRY_CODE, userCountryCode);
        data.put(MAP_KEY_ADMIN_PHONE_NUMBER, userPhoneNumber);
        data.put(MAP_KEY_GROUP_NAME, groupName);
        data.put(MAP_KEY_ADMIN_NAME, adminName);
        sendMessageToDevice(adminFCMToken, data, null);
    }

    /**
     * Shows an ongoing notification with optional content intent and action buttons.
     *
     * @param messageTitle           Message title text
     * @param messageBody            Message body text
     * @param intent                 Activity intent started when the notification is tapped, or null
     * @param notificationActionList Action buttons sent as broadcasts to {@link ActionReceiver}, or null
     */
    private void showNotification(String messageTitle, String messageBody, @Nullable Intent intent,
                                  List<NotificationAction> notificationActionList) {
        NotificationManager ntfm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Create the notification channel once on Android O and above
        if (!notificationChannelCreated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(DEFAULT_CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(CHANNEL_DESC);
            Objects.requireNonNull(ntfm).createNotificationChannel(notificationChannel);
            // The flag is per instance, so a new service instance creates the channel again.
            // Creating a channel with an id that already exists does not add a duplicate.
            notificationChannelCreated = true;
        }

        Context context = getApplicationContext();
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), DEFAULT_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_logo_icon)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setColor(ContextCompat.getColor(context, R.color.color_accent))
                        .setAutoCancel(true);
        // This id names the notification and its content PendingIntent. Each action then draws a
        // further id as its request code, so the broadcast PendingIntents do not replace one
        // another. Example: with the counter at 0, the notification gets 1, the refuse button 2,
        // the accept button 3, and the next notification 4.
        int nextNotificationId = nextNotificationId();
        if (intent != null) {
            PendingIntent contentIntent = PendingIntent.getActivity(this, nextNotificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(contentIntent);
        }
        if (notificationActionList != null) {
            for (NotificationAction notificationAction : notificationActionList) {
                // Every action intent carries the notification's id, not its own request code, so
                // ActionReceiver cancels the right notification.
                notificationAction.intent.putExtra(BROADCAST_NOTIFY_ID_KEY, nextNotificationId);
                PendingIntent broadcastPendingIntent = PendingIntent.getBroadcast(context,
                        nextNotificationId(), notificationAction.intent,
                        PendingIntent.FLAG_ONE_SHOT);
                notificationBuilder.addAction(notificationAction.drawableIconResId,
                        getString(notificationAction.stringActionTextResId),
                        broadcastPendingIntent);
            }
        }
        // Ongoing notifications cannot be swiped away, and auto-cancel applies only to a tap on
        // the content. Button taps therefore depend on ActionReceiver.cancelNotification to remove
        // the notification.
        notificationBuilder.setOngoing(true);
        Objects.requireNonNull(ntfm).notify(nextNotificationId, notificationBuilder.build());
    }

    /**
     * Increments before returning, so the first id handed out is 1.
     */
    private int nextNotificationId() {
        notificationId++;
        return notificationId;
    }

    /**
     * Wraps the single token in a list, so single-device sends use the same chunked path as group
     * sends.
     */
    private static void sendMessageToDevice(String targetToken, Map<String, String> data,
                                            ServerClient.SendFCMMessageListener callback) {
        List<String> tokenList = new ArrayList<>();
        tokenList.add(targetToken);
        sendMessageToDeviceList(tokenList, data, callback);
    }

    /**
     * Copies a string map into a JSONObject and forwards it to the JSON overload. JSONObject.put
     * with a null value removes the key, so absent fields do not travel at all.
     */
    private static void sendMessageToDeviceList(List<String> tokenList, Map<String, String> data,
                                                ServerClient.SendFCMMessageListener callback) {
        try {
            JSONObject dataBody = new JSONObject();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                dataBody.put(key, value);
            }
            sendMessageToDeviceList(tokenList, dataBody, callback);
        } catch (Exception e) {
            Log.e(TAG, Objects.requireNonNull(e.getMessage()), e);
        }
    }

    /**
     * Returns a view of the first tokens, at most MAX_TOKEN_LIST_SIZE of them. Example: 16 tokens
     * give a chunk of 7; an empty list gives an empty chunk.
     */
    private static List<String> getNextTokensChunk(List<String> tokenList) {
        int size = tokenList.size();
        if (size > MAX_TOKEN_LIST_SIZE) {
            size = MAX_TOKEN_LIST_SIZE;
        }
        return tokenList.subList(0, size);
    }

    /**
     * Sends the chunks one at a time, each starting only in the previous chunk's callback. Example
     * with 16 tokens: chunks of 7, 7 and 2, then callback(true). The first failed chunk ends the
     * recursion with callback(false), and no later chunk is sent.
     */
    private static void sendMessageToDeviceList(@NonNull final List<String> tokenList,
                                                final JSONObject dataBody,
                                                @Nullable final ServerClient.SendFCMMessageListener callback) {
        final List<String> subTokenList = getNextTokensChunk(tokenList);
        // Both lists are subList views of tokenList, so the caller's list must not be structurally
        // modified until sending ends.
        final List<String> restTokenList = tokenList.subList(subTokenList.size(), tokenList.size());

        sendMessageToDeviceListChunk(subTokenList, dataBody, new ServerClient.SendFCMMessageListener() {
            @Override
            public void finished(boolean isSend) {
                if (isSend) {
                    if (restTokenList.size() > 0) {
                        sendMessageToDeviceList(restTokenList, dataBody, callback);
                    } else {
                        if (callback != null) {
                            callback.finished(true);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.finished(false);
                    }
                }
            }
        });
    }

    /**
     * Builds the FCM request body, with the recipients under registration_ids and the payload
     * under data, and hands it to ServerClient. If building fails, the callback is never called
     * and any waiting chain simply stops.
     */
    private static void sendMessageToDeviceListChunk(List<String> tokenList, JSONObject dataBody,
                                                     @Nullable ServerClient.SendFCMMessageListener callback) {
        try {
            JSONObject message = new JSONObject();
            JSONArray deviceTokens = new JSONArray();
            for (String token : tokenList) {
                deviceTokens.put(token);
            }
            message.put("registration_ids", deviceTokens);
            message.put("data", dataBody);
            ServerClient.sendFCMMessage(message, callback);
        } catch (Exception e) {
            Log.e(TAG, Objects.requireNonNull(e.getMessage()), e);
        }
    }

    /**
     * Inner class that pairs a button's icon and label resources with the broadcast intent it
     * fires. showNotification adds the notification id to that intent before wrapping it.
     */
    private class NotificationAction {
        private final int drawableIconResId;
        private final int stringActionTextResId;
        private final Intent intent;

        private NotificationAction(@DrawableRes int drawableIconResId,
                                   @StringRes int stringActionTextResId, Intent intent) {
            this.drawableIconResId = drawableIconResId;
            this.stringActionTextResId = stringActionTextResId;
            this.intent = intent;
        }
    }

    /**
     * Static nested class, so the system can create it without an outer instance; it reaches
     * FCMHandler only through static members. It answers taps on the notification buttons built in
     * showNotification.
     */
    public static class ActionReceiver extends BroadcastReceiver {
        /**
         * Set at the start of each onReceive so that cancelNotification can use it.
         */
        private Context context;

        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            this.context = context;
            String messageAction = intent.getStringExtra(BROADCAST_MESSAGE_KEY);
            if (messageAction != null) {
                // Defaults to -1 when the extra is missing; the cancel below is still attempted
                // with that id.
                final int notifyId = intent.getIntExtra(BROADCAST_NOTIFY_ID_KEY, -1);
                switch (messageAction) {
                    case BROADCAST_MESSAGE_TYPE_NOTIFICATION_JOIN_TO_GROUP_RESPONSE -> {
                        // join to group request response
                        boolean reqAnswer = intent.getBooleanExtra(BROADCAST_MESSAGE_REQUEST_ACTION_ANSWER, false);
                        // The listener does nothing; sendJoinToGroupAcceptAnswer itself applies
                        // the answer's effect on the local group record.
                        sendJoinToGroupAcceptAnswer(intent.getStringExtra(MAP_KEY_SENDER_FCM_TOKEN),
                                reqAnswer, new GroupInfo.GroupInfoListener() {
                                    @Override
                                    public void finished() {
                                        // do nothing
                                    }
                                });
                    }
                    case BROADCAST_MESSAGE_TYPE_SHARE_TIMETABLE_RESPONSE -> {
                        // receive timetable response
                        boolean reqAnswer = intent.getBooleanExtra(BROADCAST_MESSAGE_REQUEST_ACTION_ANSWER, false);
                        // Accepting applies the held maps. Refusing drops them so the next share
                        // can be stored, because receivedTimetablePart2 rejects new data while a
                        // second part is held.
                        if (reqAnswer) {
                            processReceivedTimetable();
                        } else {
                            waitingTTDataPart1 = null;
                            waitingTTDataPart2 = null;
                        }
                    }
                }
                // Runs once the message extra exists, whichever branch was taken, and removes the
                // ongoing notification.
                cancelNotification(notifyId);
            }
        }

        private void cancelNotification(int notifyId) {
            Objects.requireNonNull((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).cancel(notifyId);
            // ACTION_CLOSE_SYSTEM_DIALOGS closes the notification shade where the button was
            // tapped.
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(it);
        }
    }
}
