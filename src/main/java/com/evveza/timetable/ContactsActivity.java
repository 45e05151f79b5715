/*
 * Shows the device's contacts that have a phone number in a searchable list, lets the user tick
 * several of them, and returns the ticked ones to the calling activity. onCreate styles the screen
 * with the selected day's color and reads the phone numbers that are already members from the
 * starting intent. It then either loads contacts at once or asks for READ_CONTACTS first, and the
 * permission callback either loads them or leaves. Each tap flips a contact's status and its place
 * in the selected list, which drives the subtitle, the floating button and the final confirmation
 * dialog that puts the list into the result.
 */
package com.evveza.timetable;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evveza.timetable.prefs.PrefCommon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

public class ContactsActivity extends AppCompatActivity {

    /**
     * Row model, Serializable because the selected list of these is put into the result bundle.
     * status holds one of the three constants below; itemClick flips it and the adapter draws from
     * it.
     */
    protected static class Contact implements Serializable {
        /**
         * NOT_ADDED and PREPARED_FOR_ADD toggle on tap. ADDED is set while drawing a row whose
         * phone is in the member list, and no code path moves a contact out of ADDED again.
         */
        private static final int STATUS_NOT_ADDED = 0;
        private static final int STATUS_PREPARED_FOR_ADD = 1;
        private static final int STATUS_ADDED = 2;

        String name;
        String phone;
        int status;
    }

    // Request code for READ_CONTACTS.
    private static final int REQUEST_READ_CONTACTS = 147;

    /**
     * Required extra: a serializable ArrayList of phone strings. onCreate throws through
     * requireNonNull when the intent carries no extras at all.
     */
    public static final String BUNDLE_KEY_ALREADY_MEMBER_LIST = "keyAlreadyMemberList";

    private ArrayList<String> alreadyMemberList;
    private ContactListAdapter adapter;
    private int dayColor;
    /**
     * Contacts ticked for adding, in tap order. These are the same instances the adapter holds, so
     * a status change is seen in both.
     */
    private ArrayList<ContactsActivity.Contact> selected;

    /**
     * The day of week is the pager's selected day once the pager has filled its days, otherwise
     * today. The theme is set before super.onCreate and setContentView so the inflated layout
     * already uses that day's theme.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int dayOfWeek = DaysPagerAdapter.isInit() ? DaysPagerAdapter.getSelectedDayOfWeek() : Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        dayColor = ContextCompat.getColor(this, DaysPagerAdapter.getColor(dayOfWeek));
        this.setTheme(Res.getTheme(this, dayOfWeek));
        this.getWindow().setStatusBarColor(dayColor);

        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(dayColor));
        this.getSupportActionBar().setTitle(R.string.title_contacts);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setElevation(0);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        selected = new ArrayList<>();
        alreadyMemberList = (ArrayList<String>) Objects.requireNonNull(getIntent().getExtras()).getSerializable(BUNDLE_KEY_ALREADY_MEMBER_LIST);

        this.findViewById(R.id.tbContacts).setBackgroundColor(dayColor);
        final FloatingActionButton fab = this.findViewById(R.id.fabAddContacts);
        fab.setBackgroundTintList(ColorStateList.valueOf(dayColor));
        // The button is visible only while selected is non-empty, because setSelectedCount hides
        // it otherwise, so the dialog it opens always has at least one contact.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                addSelected();
            }
        });

        // Check whether the permission is already granted or not.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            setContacts();
        } else requestPermission();

        ((SearchView) findViewById(R.id.svSearchContacts)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // The list is filtered on every keystroke. Submit returns false and leaves the default
            // handling in place.
            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        // Runs once here with an empty selection, which clears the subtitle and hides the button.
        setSelectedCount();
    }

    /**
     * With a pending selection, Up opens the confirmation dialog instead of leaving and returns
     * false; the dialog's buttons then finish the activity. With nothing selected it finishes at
     * once.
     */
    @Override
    public boolean onSupportNavigateUp() {
        if (selected.size() > 0) {
            addSelected();
            return false;
        } else {
            finish();
            return true;
        }
    }

    /**
     * On denial, or on an empty result from a cancelled request, no list has been loaded, so
     * selected is empty and onSupportNavigateUp just finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_READ_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) setContacts();
            else onSupportNavigateUp();
        }
    }
    
    /**
     * Both dialog buttons finish the activity, but only the positive one sets RESULT_OK with the
     * selection. "No" leaves the result unset.
     */
    private void addSelected() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The caller reads the selection back under "keySelContacts" as a serialized
                    // ArrayList of Contact.
                    bundle.putSerializable("keySelContacts", selected);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(ContactsActivity.this);
        // The plural form is chosen by the count, and the count is also the format argument. For
        // example, 3 selected gives the form for 3 with "3" filled in.
        builder.setMessage(getResources().getQuantityString(R.plurals.dialog_add_members, selected.size(), selected.size())).
                setPositiveButton(android.R.string.yes, dialogClickListener).
                setNegativeButton(android.R.string.no, dialogClickListener).show();
    }

    /**
     * Mirrors the selection size onto the UI. For example, 2 selected shows the count subtitle
     * with 2 and shows the button, while 0 removes the subtitle and hides the button.
     */
    private void setSelectedCount() {
        final FloatingActionButton fab = this.findViewById(R.id.fabAddContacts);
        if (selected.size() > 0) {
            this.getSupportActionBar().setSubtitle(getString(R.string.subtitle_selected_count, selected.size()));
            fab.show();
        } else {
            this.getSupportActionBar().setSubtitle(null);
            fab.hide();
        }
    }

    private void requestPermission() {
        // When the system asks for a rationale, an explanation dialog comes first and the real
        // request fires from its dismiss listener. That listener runs whether the user presses OK
        // or dismisses the dialog another way. Otherwise the request goes out directly.
        if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.rq_permission_title);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setMessage(R.string.rq_permission_desc);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialog) {
                    ContactsActivity.this.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
                }
            });
            builder.show();
        } else ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
    }

    /**
     * Runs one query over all contacts, sorted by display name, and one extra query for each
     * contact flagged as having a phone number, keeping only the first phone row returned. A
     * contact whose number contains the user's own stored number is left out.
     */
    private void setContacts() {
        ArrayList<Contact> contacts = new ArrayList<>();
        ContentResolver cr = this.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        String userPhoneNumber = PrefCommon.getInstance().getString("userPhoneNumber");
        // A null cursor counts as zero rows, so the loop is skipped and an empty list follows.
        if ((cur != null ? cur.getCount() : 0) > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                final String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    Contact contact = new Contact();
                    contact.status = Contact.STATUS_NOT_ADDED;
                    contact.name = name;
                    // Phone rows are matched to the contact by CONTACT_ID, passed as a bound
                    // selection argument.
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    // save only first phone
                    if (pCur.moveToNext()) {
                        contact.phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
                    }
                    pCur.close();
                    if (!contact.phone.contains(userPhoneNumber)) contacts.add(contact);
                }
            }
        }
        if (cur != null) cur.close();

        // The adapter wraps this same list object, so filter's in-place edits change what the
        // ListView shows.
        adapter = new ContactListAdapter(this, contacts);
        final ListView lvContacts = findViewById(R.id.lvContacts);
        lvContacts.setEmptyView(findViewById(R.id.tvNoContacts));
        lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(position);
            }
        });
        // With no contacts the adapter is never attached, so the ListView shows tvNoContacts as
        // its empty view. The search box is made invisible but still keeps its space.
        if (contacts.size() > 0) lvContacts.setAdapter(adapter);
        else findViewById(R.id.svSearchContacts).setVisibility(View.INVISIBLE);
    }

    /**
     * A NOT_ADDED contact joins selected and becomes PREPARED_FOR_ADD, and a PREPARED_FOR_ADD
     * contact leaves it and goes back. ADDED only shows a toast and returns early, so nothing is
     * redrawn or recounted.
     */
    private void itemClick(int position) {
        Contact contact = adapter.getItem(position);
        //noinspection ConstantConditions
        switch (contact.status) {
            case Contact.STATUS_NOT_ADDED:
                selected.add(contact);
                contact.status = Contact.STATUS_PREPARED_FOR_ADD;
                break;
            case Contact.STATUS_PREPARED_FOR_ADD:
                // Contact does not override equals, so remove matches by identity. This works
                // because getItem hands back the same instance that was added.
                selected.remove(contact);
                contact.status = Contact.STATUS_NOT_ADDED;
                break;
            case Contact.STATUS_ADDED:
                Toast.makeText(this, R.string.toast_already_member, Toast.LENGTH_SHORT).show();
                return;
        }
        adapter.notifyDataSetChanged();
        setSelectedCount();
    }
    
    /**
     * Array adapter over a list that filter rewrites in place. fullList keeps every loaded
     * contact, so a narrowed result can be widened again.
     */
    private class ContactListAdapter extends ArrayAdapter<Contact> {
        private class ViewHolder {
            TextView tvName;
            TextView tvPhoneNumber;
            ImageView ivContactStatus;
        }

        private ArrayList<Contact> contacts;
        private final ArrayList<Contact> fullList;

        private ContactListAdapter(@NonNull Context context, @NonNull ArrayList<Contact> objects) {
            super(context, R.layout.contact_item, objects);
            contacts = objects;
            // Shallow copy: both lists hold the same Contact objects, so a status set while
            // filtered survives clearing the filter.
            fullList = (ArrayList<Contact>) objects.clone();
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            Contact contact = getItem(position);
            // Alpha 49 out of 255, roughly a fifth of full opacity, gives the faint tint used for
            // the icon background and for unselected status icons.
            final int color = ColorUtils.setAlphaComponent(dayColor, 49); //20%
            ViewHolder viewHolder;
            // Views are inflated and looked up only for a new row; a recycled row reuses the
            // holder stored in its tag. The icon background tint is set only here because dayColor
            // does not change after onCreate.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.contact_item, parent, false);
                ImageView ivContactIcon = convertView.findViewById(R.id.ivContactIcon);
                ivContactIcon.setBackgroundTintList(ColorStateList.valueOf(color));
                viewHolder.tvName = convertView.findViewById(R.id.tvContactName);
                viewHolder.tvPhoneNumber = convertView.findViewById(R.id.tvUserPhoneNumber);
                viewHolder.ivContactStatus = convertView.findViewById(R.id.ivContactStatus);
                convertView.setTag(viewHolder);
            } else viewHolder = (ViewHolder) convertView.getTag();

            viewHolder.tvName.setText(contact.name);
            viewHolder.tvPhoneNumber.setText(contact.phone);
            // A contact whose phone is already a member switches to ADDED when its row is drawn,
            // which happens before the row can be tapped.
            if (alreadyMemberList.contains(contact.phone)) contact.status = Contact.STATUS_ADDED;
            ImageView ivContactStatus = viewHolder.ivContactStatus;
            //noinspection ConstantConditions
            switch (contact.status) {
                case Contact.STATUS_PREPARED_FOR_ADD:
                    ivContactStatus.setImageResource(R.drawable.ic_person_add);
                    ivContactStatus.setImageTintList(ColorStateList.valueOf(dayColor));
                    break;
                // Default covers NOT_ADDED: the same add icon as PREPARED_FOR_ADD but in the faint
                // tint. ADDED uses the save icon in full color.
                default:
                    ivContactStatus.setImageResource(R.drawable.ic_person_add);
                    ivContactStatus.setImageTintList(ColorStateList.valueOf(color));
                    break;
                case Contact.STATUS_ADDED:
                    ivContactStatus.setImageResource(R.drawable.ic_save);
                    ivContactStatus.setImageTintList(ColorStateList.valueOf(dayColor));
                    break;
            }
            return convertView;
        }

        /**
         * Search filter
         * @param charText - search text
         */
        void filter(String charText) {
            // Null or empty text restores the full list. Otherwise the name is matched
            // case-insensitively and the phone as typed, so "ann" matches "Anna" and "12" matches
            // any phone containing "12".
            if (charText == null || charText.length() <= 0) {
                contacts.clear();
                contacts.addAll(fullList);
            } else {
                charText = charText.toLowerCase();
                contacts.clear();
                for (Contact contact : fullList) {
                    if (contact.name.toLowerCase().contains(charText) || contact.phone.contains(charText))
                        contacts.add(contact);
                }
            }
            this.notifyDataSetChanged();
        }
    }

}
