/*
 * Lets the user build a list of ContactEntry name-and-number pairs from the phone's contacts,
 * either by ticking rows in an all-contacts list or by ticking whole groups. The list comes in and
 * goes back through the launching intent under CONTACT, and every picking path adds to or removes
 * from that one shared selectedList. Ticking a group in the groups tab runs
 * LoadContactInGroupTask, which looks up the group's members off the UI thread and adds each
 * member's mobile, primary or user-chosen number, as the selector preference says. The options
 * menu can also replace the contacts list with only the members of groups chosen in a dialog.
 */
package org.dalritro.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TextView;

import java.util.ArrayList;

import text.androidad3.R;

public class ContactPicker5 extends Activity {
	/**
	 * Item ids for the two options-menu entries, matched again in onOptionsItemSelected.
	 */
	private static final int LOAD_ALL = 3;
	private static final int LOAD_GROUPS = 4;
	public static final String GROUP = "group";
	public static final String CONTACT = "contact";
	/**
	 * Preference keys read in onCreate; when set, they limit the group queries to visible groups
	 * and to groups with no system id.
	 */
	private static final String CONTACT_HIDE_SYSTEM_GROUP = "contact_hide_system_group";
	private static final String CONTACT_HIDE_INVISIBE_GROUP = "contact_hide_invisible_group";
	static final String RESULT = "result";
	/**
	 * Shared selection that every adapter, click listener and background task changes; membership
	 * and duplicates are judged by ContactEntry's equals.
	 */
	private ArrayList<ContactEntry> selectedList;
	/**
	 * Section index over the display-name column of the cursor made by the latest loadContactList,
	 * used by ContactEntryAdapter for fast scroll.
	 */
	AlphabetIndexer alphaIndexer;

	private ListView contacts, groups;
	private TabHost myTabHost;
	boolean hideSysGroup = false, hideinvisibleGroup = false;
	/**
	 * How a ticked group picks each member's numbers: 1 asks the user when a contact has several,
	 * 2 takes mobile numbers, and any other value takes primary ones. Read from preferences in
	 * onCreate, with 2 as the default.
	 */
	private int selector = 2;

	/**
	 * Called on the UI thread from the groups list; the Long and Boolean boxed here are cast back
	 * in doInBackground in the same order.
	 */
	public void callLoadContactTask(long id, boolean checked){
		new LoadContactInGroupTask().execute(id, checked);
	}

	/**
	 * Adds or removes the numbers of all members of one group. doInBackground only queries and
	 * changes selectedList; the pick dialog for a contact with several numbers is raised through
	 * publishProgress, so onProgressUpdate builds it on the UI thread.
	 */
	class LoadContactInGroupTask extends AsyncTask<Object, Object, Object>{
		@Override
		protected Object doInBackground(Object... params) {
			long groupid = (Long) params[0];
			boolean isChecked = (Boolean) params[1];
			// Membership rows are Data rows of the group-membership MIME type whose DATA1 holds
			// the group id, so group 7 matches DATA1=7 together with that MIME type.
			String where = Data.DATA1 + "=" + groupid + " AND " + Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "'";

            Cursor cursor = getContentResolver().query(Data.CONTENT_URI, null, where, null, null);
            if(cursor != null && cursor.moveToFirst()){
            	// The phone queries below filter on RAW_CONTACT_ID, so the raw contact id is read
            	// here rather than the aggregate contact id.
            	int personIdx = cursor.getColumnIndex(Data.RAW_CONTACT_ID);
                do{
                	long id = cursor.getLong(personIdx);
                	getNumbersForContact(id, isChecked);
                }while(cursor.moveToNext());
            }
            if(cursor != null)
                cursor.close();
            return null;
		}

		/**
		 * Unticking removes every number of the contact whatever the selector is; ticking picks
		 * numbers according to the selector.
		 */
		private void getNumbersForContact(long contactId, boolean selected) {
			if(selected)
				switch (selector) {
				case 1:
					selectNumberForContact(contactId);
					break;
				case 2:
						selectMobileNumber(contactId);
						break;
				default:
					selectPrimaryNumber(contactId);
				}
			else
				removeNumberForContact(contactId);
		}

		/**
		 * Builds an entry for each phone row of the raw contact and removes the equal entry from
		 * the selection; entries that are not in the list are left alone.
		 */
		private void removeNumberForContact(long contactId){
            Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                    new String []{Phone.DATA1, Phone.DATA2, Phone.DISPLAY_NAME}, Phone.RAW_CONTACT_ID + "=" + contactId, null, null);
            if(cursor != null && cursor.moveToFirst()){
            	int phoneColumn = cursor.getColumnIndex(Phone.DATA1);
            	int nameColumn	= cursor.getColumnIndex(Phone.DISPLAY_NAME);
            	do{
            		ContactEntry me = new ContactEntry(cursor.getString(nameColumn), cursor.getString(phoneColumn));
            		selectedList.remove(me);
                }while(cursor.moveToNext());
            }
            if(cursor != null)
            	cursor.close();
		}

		/**
		 * Adds only phone rows flagged primary and skips any already selected; a contact with no
		 * primary number adds nothing.
		 */
		private void selectPrimaryNumber(long contactId) {
            Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                    new String []{Phone.DATA1, Phone.DATA2, Phone.DISPLAY_NAME}
            		, Phone.IS_PRIMARY + "<>0 AND " + Phone.RAW_CONTACT_ID + "=" + contactId
            		, null, null);
            if(cursor != null && cursor.moveToFirst()){
            	int phoneColumn = cursor.getColumnIndex(Phone.DATA1);
            	int nameColumn	= cursor.getColumnIndex(Phone.DISPLAY_NAME);
            	do{
            		ContactEntry me = new ContactEntry(cursor.getString(nameColumn), cursor.getString(phoneColumn));
            		if(!selectedList.contains(me))
            			selectedList.add(me);
                }while(cursor.moveToNext());
            }
            if(cursor != null)
            	cursor.close();
		}

		/**
		 * DATA2 is the phone type column, so only rows typed TYPE_MOBILE are kept; a contact with
		 * two mobile numbers adds both.
		 */
		private void selectMobileNumber(long contactId) {
            Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                    new String []{Phone.DATA1, Phone.DATA2, Phone.DISPLAY_NAME}
            		, Phone.DATA2 + "=" + Phone.TYPE_MOBILE	+ " AND " + Phone.RAW_CONTACT_ID + "=" + contactId
            		, null, null);
            if(cursor != null && cursor.moveToFirst()){
            	int phoneColumn = cursor.getColumnIndex(Phone.DATA1);
            	int nameColumn	= cursor.getColumnIndex(Phone.DISPLAY_NAME);
            	do{
            		ContactEntry me = new ContactEntry(cursor.getString(nameColumn), cursor.getString(phoneColumn));
            		if(!selectedList.contains(me))
            			selectedList.add(me);
                }while(cursor.moveToNext());
            }
            if(cursor != null)
            	cursor.close();
		}

		/**
		 * A contact with no phone rows adds nothing, a contact with one row is added at once, and
		 * a contact with more rows goes to the user through onProgressUpdate.
		 */
		private void selectNumberForContact(long contactId) {
            // Handed to onProgressUpdate, whose dialog binds to this member's cursor.
            // The projection order makes index 1 the number and index 3 the name.
            Cursor pickCursor	= getContentResolver().query(Phone.CONTENT_URI,
                    new String []{Phone._ID, Phone.DATA1, Phone.DATA2, Phone.DISPLAY_NAME}
            		, Phone.RAW_CONTACT_ID + "=" + contactId
            		, null, null);
            // The cursor is managed by the activity rather than closed here, because the dialog
            // still reads it after this method returns.
            startManagingCursor(pickCursor);
            if(pickCursor != null && pickCursor.moveToFirst()){
            	int nameColumn	= pickCursor.getColumnIndex(Phone.DISPLAY_NAME);
            	String name = pickCursor.getString(nameColumn);

            	// auto select the only number
           		if(pickCursor.getCount() <= 1){
           			ContactEntry ce = new ContactEntry(name, pickCursor.getString(1));
           			if(!selectedList.contains(ce))
           				selectedList.add(ce);
           		}
	            	// if the contact has multiple numbers, let the user pick one
           		else{
	            	// Dialogs must be built on the UI thread, so the name and this member's
	            	// pickCursor are passed to onProgressUpdate.
	            	publishProgress(name, pickCursor);
           		}
            }
		}

		/**
		 * Shows one dialog for each contact with several numbers, so a group holding three such
		 * contacts opens three dialogs.
		 */
		@Override
		protected void onProgressUpdate(Object... values) {
			String name = (String) values[0];
			final Cursor pickCursor = (Cursor) values[1];
			AlertDialog.Builder builder = new AlertDialog.Builder(ContactPicker5.this);
			builder.setTitle(name)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			// Rows show the DATA1 numbers; a tap adds the tapped row's entry unless it is already
			// selected.
			builder.setCursor(pickCursor,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
        				// Columns 3 and 1 are DISPLAY_NAME and DATA1 in the projection at the
        				// query above, read from the clicked row.
        				pickCursor.moveToPosition(which);
        				ContactEntry me = new ContactEntry(pickCursor.getString(3), pickCursor.getString(1));
                		if(!selectedList.contains(me))
                			selectedList.add(me);
					}
				}, Phone.DATA1);
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * Reads the preferences, takes or creates the selection list, and sets up two tabs whose
	 * ListViews are filled by their content factories.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		hideSysGroup = pref.getBoolean(CONTACT_HIDE_SYSTEM_GROUP, false);
		hideinvisibleGroup = pref.getBoolean(CONTACT_HIDE_INVISIBE_GROUP, false);
		// The selector preference is stored as a string and parsed here; a non-numeric value would
		// throw NumberFormatException.
		selector= Integer.parseInt(pref.getString(getString(R.string.PREF_CONTACT_SELECTOR), "2"));

		contacts = new ListView(this);
		groups = new ListView(this);

		Intent intent = getIntent();
		selectedList = intent.getParcelableArrayListExtra(CONTACT);
		// When no list is passed in, a fresh one is stored in the intent, so the intent later
		// handed to setResult carries it under CONTACT.
		if(selectedList == null){
			selectedList = new ArrayList<ContactEntry>();
			intent.putParcelableArrayListExtra(CONTACT, selectedList);
		}
		// Stores RESULT_CANCELED as an extra only; the activity's result code itself is set in
		// onContentChanged.
		intent.putExtra(RESULT, Activity.RESULT_CANCELED);

		setContentView(R.layout.contact_picker);

		myTabHost = findViewById(R.id.th_set_menu_tabhost);
	    myTabHost.setup();

	    TabHost.TabSpec ts = myTabHost.newTabSpec("contact");
	    ts.setIndicator(getString(R.string.contacts));
	    // When TabHost asks for this tab's view, the factory fills the contacts ListView with
	    // every contact number.
	    ts.setContent(new TabContentFactory() {
	    	@Override
	    	public View createTabContent(String tag) {
	    		loadContactList();
	    		return contacts;
	    	}
	    });
	    myTabHost.addTab(ts);


	    ts = myTabHost.newTabSpec(GROUP);
	    ts.setContent(new TabContentFactory() {
	    	@Override
	    	public View createTabContent(String tag) {
	    		loadGroupList();
	    		return groups;
	    	}
	    });
	    ts.setIndicator(getString(R.string.groups));
	    myTabHost.addTab(ts);
	}


    /**
     * groupInfo and groupNames are filled together by loadGroupNames, so index i of the names
     * array is the group at index i of groupInfo; the dialog's which index depends on this.
     */
    ArrayList<GroupInfo> groupInfo = null;
    private String[] groupNames = null;

    /**
     * The two group filters combine with AND. With both preferences set, the clause is the
     * visibility test AND SYSTEM_ID IS NULL; with neither set it stays null, and all groups are
     * returned sorted by title.
     */
    private void loadGroupNames() {
    	groupInfo = new ArrayList<GroupInfo>();

    	String where = null;
    	if(hideinvisibleGroup)
    		where = Groups.GROUP_VISIBLE + "=1";
    	if(hideSysGroup)
    		if(TextUtils.isEmpty(where))
    			where = Groups.SYSTEM_ID + " IS NULL ";
    		else
    			where += " AND " + Groups.SYSTEM_ID + " IS NULL ";

    	String GROUP_PROJECTION[] = new String[] {
		    	Groups._ID
		    	, Groups.TITLE
				, Groups.ACCOUNT_NAME
				};
		Cursor cursor = managedQuery(Groups.CONTENT_URI, GROUP_PROJECTION, where, null, Groups.TITLE + " ASC");
		startManagingCursor(cursor);
		// Sized from the cursor count, so each row fills one slot in order.
		groupNames = new String[cursor.getCount()];
		int index = 0;
		if(cursor != null && cursor.moveToFirst()){
			do{
				GroupInfo gi = new GroupInfo();
				gi.id = cursor.getLong(0);
				gi.name = cursor.getString(1);
				gi.source = cursor.getString(2);
				gi.selected = false;
				groupInfo.add(gi);

				groupNames[index] = gi.name;
				index += 1;
			}while(cursor.moveToNext());
		}
    }

	/**
	 * Fills the groups tab from the same filtered, title-sorted query as loadGroupNames and binds
	 * each TITLE to a multiple-choice row.
	 */
	protected void loadGroupList() {
    	String where= null;
    	if(hideinvisibleGroup)
    		where = Groups.GROUP_VISIBLE + "=1";
    	if(hideSysGroup)
    		if(TextUtils.isEmpty(where))
    			where = Groups.SYSTEM_ID + " IS NULL ";
    		else
    			where += " AND " + Groups.SYSTEM_ID + " IS NULL ";

    	String GROUP_PROJECTION[] = new String[] {
		    	Groups._ID
		    	, Groups.TITLE
				, Groups.ACCOUNT_NAME
				};
		    //Get groups first
		Cursor cursor = managedQuery(Groups.CONTENT_URI, GROUP_PROJECTION, where, null, Groups.TITLE + " ASC");
		startManagingCursor(cursor);
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this
				,android.R.layout.simple_list_item_multiple_choice
				,cursor
				, new String[]{Groups.TITLE}
				, new int[]{android.R.id.text1});

		// The id passed to the listener is the row's Groups._ID from the adapter's cursor, and the
		// task uses it as the group id.
		groups.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list sets the row's check mark before it calls onItemClick, so it is the state
				// the tap sets.
				boolean isChecked = ((CheckedTextView)view).isChecked();
				callLoadContactTask(id, isChecked);
			}
		});

		groups.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		groups.setAdapter(adapter);
		groups.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		groups.setScrollContainer(true);
		groups.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
    	groups.setFastScrollEnabled(true);
	}

	/**
	 * Runs when setContentView in onCreate installs the layout, so from then on the result is
	 * RESULT_OK with the launching intent, whether or not anything was picked.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();

		Intent result = getIntent();
		setResult(Activity.RESULT_OK, result);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        menu.addSubMenu(0, LOAD_GROUPS, 0, R.string.load_groups);
		menu.addSubMenu(0, LOAD_ALL, 0, R.string.load_all_contacts);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * LOAD_ALL rebuilds the full contacts list and LOAD_GROUPS opens the group-choice dialog;
	 * other ids fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case LOAD_ALL:
				loadContactList();
		        break;
			case LOAD_GROUPS:
				loadGroups();
				break;
		    default:
		        break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lists every phone row that has both a name and a number, sorted by name, as ContactEntry
	 * objects that carry the phone type. It installs a fresh adapter sharing selectedList, so
	 * earlier ticks still show as checked.
	 */
	private void loadContactList(){
		ArrayList<ContactEntry> contactList = new ArrayList<ContactEntry>();

		final String where = Data.DISPLAY_NAME + " IS NOT NULL AND " + Phone.DATA1 + " IS NOT NULL";
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String []{ Phone._ID, Phone.DISPLAY_NAME, Phone.DATA1, Phone.DATA2 },
                where,
                null,
                Phone.DISPLAY_NAME + " ASC");
        // Column 1 is DISPLAY_NAME; the leading space gives a section before "A". Made for an
        // empty cursor too, since fast scroll asks for the sections.
        alphaIndexer = new AlphabetIndexer(cursor, 1, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        if(cursor != null && cursor.moveToFirst()){

            do{
            	ContactEntry ce = new ContactEntry(cursor.getString(1), cursor.getString(2));
            	// Column 3 is DATA2, the phone type, which getStringByType later turns into a
            	// label.
            	ce.type = cursor.getInt(3);
            	contactList.add(ce);
            }while(cursor.moveToNext());
        }

		ContactEntryAdapter contactsAdapter =
			new ContactEntryAdapter(this, R.layout.contact_picker_item, contactList, selectedList);
		contacts.setAdapter(contactsAdapter);
		contacts.setScrollContainer(true);
		contacts.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
    	contacts.setFastScrollEnabled(true);
    	contacts.setTextFilterEnabled(true);
		contacts.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	/**
	 * Rebuilds the group lists on every call, so the dialog starts unticked. Pressing OK hands the
	 * ticks to loadSelectedGroups.
	 */
	private void loadGroups() {
		// getng group names
		loadGroupNames();

		AlertDialog.Builder builder = new AlertDialog.Builder(ContactPicker5.this);
		builder.setTitle(R.string.selected_groups)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
                	loadSelectedGroups();

		               dialog.dismiss();
		           }
		       });
		// With null as the checked array, all rows start unticked; each toggle records its state
		// on the GroupInfo at the same index.
		builder.setMultiChoiceItems(groupNames, null, new OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				groupInfo.get(which).selected= isChecked;
				// track items on list
	           }
		});
		AlertDialog alert= builder.create();
		alert.show();
	}

	/**
	 * Replaces the contacts list only when the ticked groups yield at least one entry; otherwise
	 * the current list stays. groupInfo is cleared afterward, so loadGroups must run again before
	 * the next call.
	 */
	protected void loadSelectedGroups() {
		ArrayList<ContactEntry> contactList = loadGroupContacts(groupInfo);

		if(contactList != null && contactList.size()>0){
			ContactEntryAdapter contactsAdapter =
				new ContactEntryAdapter(this, R.layout.contact_picker_item, contactList, selectedList);
			contacts.setAdapter(contactsAdapter);
		}

		// free data
		groupInfo = null;
	}


	/**
	 * Builds one OR clause over the ticked group ids. For example, ticking groups 5 and 9 moves
	 * count from -1 to 0 and then 1, so OR goes only before the second id, giving ( DATA1=5 OR
	 * DATA1=9 ) plus the membership MIME type. With nothing ticked, count stays -1 and an empty
	 * list is returned.
	 */
	private ArrayList<ContactEntry> loadGroupContacts(ArrayList<GroupInfo> groupList) {
		ArrayList<ContactEntry> contactList = new ArrayList<ContactEntry>();

		String [] cols= new String[] {
		    Data._ID, Data.DATA1, Data.RAW_CONTACT_ID
		};
		String where = " ( ";
		int count = -1;
		for(int i= 0; i< groupList.size(); i++){
			GroupInfo ge = groupList.get(i);
			if(ge.selected){
				if(++count>0)
					where += " OR ";
				where += Data.DATA1 + "=" + groupList.get(i).id;
			}
		}

		if(count != -1){
            where += " ) AND " + Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "'";
            Cursor cursor = getContentResolver().query(Data.CONTENT_URI, cols, where, null, "display_name asc");
            if(cursor != null && cursor.moveToFirst()){
                String [] onPhone = new String[] {Phone.DATA1, Phone.DATA2, Phone.DISPLAY_NAME};
                do{
                	// For each member's raw contact id, reads its phone rows and adds each
                	// distinct entry, so a contact in two ticked groups is added once.
                	long contactId = cursor.getLong(2);
                	Cursor contactCursor = getContentResolver().query(Phone.CONTENT_URI,
                            onPhone, Phone.RAW_CONTACT_ID + "=" + contactId, null, null);
                    if(contactCursor != null && contactCursor.moveToFirst()){
	                    do{
	                    	// The onPhone order makes index 2 the name, 0 the number and 1 the
	                    	// type.
	                    	ContactEntry ce = new ContactEntry(contactCursor.getString(2), contactCursor.getString(0));
	                    	ce.type = contactCursor.getInt(1);
	                    	if(!contactList.contains(ce))
	                    		contactList.add(ce);
	                    }while(contactCursor.moveToNext());
                    }
                    if(contactCursor != null)
	                    contactCursor.close();
                }while(cursor.moveToNext());
            }
            if(cursor != null)
                cursor.close();

		}

		return contactList;
	}

	/**
	 * Maps a phone type to its label string; any type other than home, mobile and work reads as
	 * other.
	 */
	public String getStringByType(int type){
		String numberType;
		switch (type) {
		case Phone.TYPE_HOME:
			numberType = getString(R.string.home);
			break;
		case Phone.TYPE_MOBILE:
			numberType = getString(R.string.mobile);
			break;
		case Phone.TYPE_WORK:
			numberType = getString(R.string.work);
			break;
		default:
			numberType = getString(R.string.other);
		}

		return numberType;
	}

	/**
	 * Bound to one row's checkbox. The checkbox has already toggled when onClick runs, so its
	 * state is the new choice: ticked adds the entry once, unticked removes it.
	 */
	public static final class MyOnClickListener implements OnClickListener{
		ContactEntry ce;
		private ArrayList<ContactEntry> selectedList;

		public MyOnClickListener(ArrayList<ContactEntry> selectedList, ContactEntry ce) {
			this.ce = ce;
			this.selectedList = selectedList;
		}

		public void onClick(View v) {
			CheckBox checkbox = (CheckBox) v;
			if(checkbox.isChecked()){
				if(!selectedList.contains(ce))
					selectedList.add(ce);
			}
			else
				selectedList.remove(ce);

		}
	}

	/**
	 * Shows ContactEntry rows as a checkbox with the name, the number and a type label. The
	 * checkbox state comes from selectedList on every bind, and section lookups go to the
	 * activity's alphaIndexer.
	 */
	private class ContactEntryAdapter extends ArrayAdapter<ContactEntry> implements SectionIndexer {
	    private ArrayList<ContactEntry> items;
	    private ArrayList<ContactEntry> selectedList;
	    private LayoutInflater mInflater;

	    public ContactEntryAdapter(Context context, int textViewResourceId, ArrayList<ContactEntry> items, ArrayList<ContactEntry> selectedItems) {
	            super(context, textViewResourceId, items);
	            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            this.items = items;
				this.selectedList = selectedItems;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	            View v = convertView;
	            // Recycled row views are reused, and each bind resets the check state and replaces
	            // the listener, so a reused view never acts on its previous entry.
	            if (v == null) {
                    v = mInflater.inflate(R.layout.contact_picker_item, null);
	            }
	            ContactEntry ce = items.get(position);
	            if (ce != null) {
	            	CheckBox chkName = v.findViewById(R.id.chkName);
	            	TextView txtNumberType = v.findViewById(R.id.txtNumberType);
	            	TextView txtNumber		= v.findViewById(R.id.txtNumber);

					chkName.setChecked(selectedList.contains(ce));
					chkName.setText(ce.name);
					chkName.setOnClickListener(new MyOnClickListener(selectedList, ce));

					txtNumber.setText(ce.number);
					String numberType= getStringByType(ce.type);
            		txtNumberType.setText(numberType);
	            }
	            return v;
	    }
		/**
		 * Section lookups delegate to alphaIndexer, which loadContactList builds over its own
		 * cursor.
		 */
		public int getPositionForSection(int section) {
            return alphaIndexer.getPositionForSection(section);
		}
		
		public int getSectionForPosition(int position) {
            return alphaIndexer.getSectionForPosition(position);
		}
		
        public Object[] getSections() {
            return alphaIndexer.getSections();
        }	
	}

}
