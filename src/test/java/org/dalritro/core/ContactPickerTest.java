/*
 * These tests drive ContactPicker5 under Robolectric against the ContactsProvider that
 * PickerStart.load registers and fills from stubs/contacts.txt. Each test either writes the
 * selector and hidden-group preferences or hands in a caller list, builds the activity through
 * open, and then reads rows from tab lists laid out by PickerStart.tabList. The selection is
 * checked in the CONTACT extra of the picker's own intent, or in the result handed back on Back.
 * Group taps and Load groups go through AsyncTasks and dialogs, so runTasksInPlace and looper
 * idling must happen before any assertion.
 */
package org.dalritro.core;

import static org.dalritro.core.PickerStart.tabList;
import static org.dalritro.core.PickerStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Groups;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dalritro.stubs.ContactsProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import text.androidad3.R;

/** The picker's jobs, run through ContactPicker5 on the stand-in contacts provider. */
@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {
	private static final String CONTACTS = "stubs/contacts.txt";
	/**
	 * The whole contacts tab in display order, each string being name, number and type label as
	 * rows joins them; the Load all check compares against it to see every number return.
	 */
	private static final List<String> ALL_ROWS = Arrays.asList("Alice Archer 555-0101 mobile",
			"Alice Archer 555-0102 home", "Bob Baker 555-0201 mobile", "Bob Baker 555-0202 work",
			"Carol Clark 555-0301 work", "Carol Clark 555-0302 other", "Dave Dunn 555-0401 mobile");
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void runTasksInPlace() {
		// Makes each AsyncTask body run on the calling thread as soon as it is executed, so a
		// group tap or Load groups has finished before the next assertion instead of leaving the
		// old selection in place.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * A null list leaves the CONTACT extra unset; setup drives the activity through create, start
	 * and resume so the tab host exists on return.
	 */
	private Activity open(ArrayList<ContactEntry> list) {
		Intent intent = new Intent(context, ContactPicker5.class);
		if (list != null)
			intent.putParcelableArrayListExtra(ContactPicker5.CONTACT, list);
		return Robolectric.buildActivity(ContactPicker5.class, intent).setup().get();
	}

	private Activity openWith(String selector, boolean hideInvisible, boolean hideSystem) throws Exception {
		// Preferences are committed and the provider filled before open, because the picker is
		// built only after them; commit writes synchronously, so the settings are in place when
		// the activity starts.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.PREF_CONTACT_SELECTOR), selector)
				.putBoolean("contact_hide_invisible_group", hideInvisible)
				.putBoolean("contact_hide_system_group", hideSystem).commit();
		PickerStart.load(context.getContentResolver(), CONTACTS);
		return open(null);
	}

	/**
	 * Only laid-out children exist; tabList lays the list out 4000 pixels tall so all seven rows
	 * of the file become children.
	 */
	private static List<String> rows(ListView contacts) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < contacts.getChildCount(); i++) {
			View row = contacts.getChildAt(i);
			rows.add(text(row, R.id.chkName) + " " + text(row, R.id.txtNumber) + " " + text(row, R.id.txtNumberType));
		}
		return rows;
	}

	private static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(((CheckedTextView) list.getChildAt(i)).getText().toString());
		return texts;
	}

	/**
	 * The picker keeps its current selection in its own intent's CONTACT extra, which checkbox and
	 * group taps update, so this reads the live selection without pressing Back.
	 */
	private static List<String> selected(Activity picker) {
		List<String> selected = new ArrayList<>();
		for (ContactEntry ce : picker.getIntent().<ContactEntry>getParcelableArrayListExtra(ContactPicker5.CONTACT))
			selected.add(ce.name + " " + ce.number);
		return selected;
	}

	/** The group names in the Load groups dialog. */
	private static List<String> loadGroupsDialog(Activity picker) {
		// Menu item 4 is Load groups, as the last test checks by its title; the dialog's items are
		// the shown group titles.
		shadowOf(picker).clickMenuItem(4);
		return Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).stream()
				.map(Object::toString).toList();
	}

	/** A tap on a row of the groups tab, then the task that it starts and the dialogs that it posts. */
	private static void tapGroup(ListView groups, int position) {
		// performItemClick takes the child view, position and id so the list's item-click listener
		// fires as on a real tap; idling then runs the dialogs the task posted.
		groups.performItemClick(groups.getChildAt(position), position, groups.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tapCheckbox(ListView contacts, int position) {
		contacts.getChildAt(position).findViewById(R.id.chkName).performClick();
	}

	@Test
	public void wrapperGivesPicker5() {
		assertEquals(ContactPicker5.class, ContactPickerWrapper.getContactSelector());
	}

	@Test
	public void opensWithCallersListAndHandsItBackOnBack() throws Exception {
		PickerStart.load(context.getContentResolver(), CONTACTS);
		// Bob Baker 555-0201 is row 2 in ALL_ROWS order, so its box starts ticked; tapping row 6
		// adds Dave Dunn 555-0401. ContactEntry equality ignores type, so the expected entries
		// built without types match.
		Activity picker = open(new ArrayList<>(Arrays.asList(new ContactEntry("Bob Baker", "555-0201"))));
		ListView contacts = tabList(picker, ContactPicker5.CONTACT);
		assertTrue(((CheckBox) contacts.getChildAt(2).findViewById(R.id.chkName)).isChecked());
		tapCheckbox(contacts, 6);
		picker.onBackPressed();

		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		List<ContactEntry> handedBack = result.getParcelableArrayListExtra(ContactPicker5.CONTACT);
		assertEquals(Arrays.asList(new ContactEntry("Bob Baker", "555-0201"), new ContactEntry("Dave Dunn", "555-0401")), handedBack);

		// With no caller list, Back still gives RESULT_OK and an empty list rather than a missing
		// extra.
		picker = open(null);
		picker.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(0, shadowOf(picker).getResultIntent().getParcelableArrayListExtra(ContactPicker5.CONTACT).size());
	}

	@Test
	public void contactsTabListsEveryNumberByNameAndTicks() throws Exception {
		Activity picker = openWith("2", false, false);
		ListView contacts = tabList(picker, ContactPicker5.CONTACT);
		assertEquals(ALL_ROWS, rows(contacts));
		// Section index 3 maps to position 4, the first Carol Clark row.
		assertEquals(4, ((SectionIndexer) contacts.getAdapter()).getPositionForSection(3));

		// Row 5 is Carol Clark 555-0302; the second tap on the same box unticks it and empties the
		// selection.
		tapCheckbox(contacts, 5);
		assertEquals(Arrays.asList("Carol Clark 555-0302"), selected(picker));
		tapCheckbox(contacts, 5);
		assertEquals(Arrays.asList(), selected(picker));
	}

	@Test
	public void emptyProviderOpensEmptyListWithGroups() {
		// Registering the provider without loading the file leaves the data table empty, while one
		// inserted group shows that the groups tab fills on its own.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		ContentValues group = new ContentValues();
		group.put(Groups.TITLE, "Friends");
		context.getContentResolver().insert(Groups.CONTENT_URI, group);

		Activity picker = open(null);
		assertEquals(0, tabList(picker, ContactPicker5.CONTACT).getChildCount());
		assertEquals(Arrays.asList("Friends"), texts(tabList(picker, ContactPicker5.GROUP)));
	}

	@Test
	public void groupTapAddsMobileNumbersAndSecondTapRemovesThem() throws Exception {
		Activity picker = openWith("2", false, false);
		ListView groups = tabList(picker, ContactPicker5.GROUP);
		// Group row 1 is Friends; selector "2" takes only members' mobile numbers, so Alice
		// 555-0101 and Bob 555-0201. The second tap removes exactly those again.
		tapGroup(groups, 1);
		assertEquals(Arrays.asList("Alice Archer 555-0101", "Bob Baker 555-0201"), selected(picker));
		assertTrue(((CheckedTextView) groups.getChildAt(1)).isChecked());
		tapGroup(groups, 1);
		assertEquals(Arrays.asList(), selected(picker));
	}

	@Test
	public void otherSelectorTakesPrimaryNumbers() throws Exception {
		// Selector "3" takes each member's primary number instead, which for Bob is his work
		// number 555-0202.
		Activity picker = openWith("3", false, false);
		tapGroup(tabList(picker, ContactPicker5.GROUP), 1);
		assertEquals(Arrays.asList("Alice Archer 555-0101", "Bob Baker 555-0202"), selected(picker));
	}

	@Test
	public void selectorOneAsksEachMemberForOwnNumber() throws Exception {
		Activity picker = openWith("1", false, false);
		ListView groups = tabList(picker, ContactPicker5.GROUP);
		tapGroup(groups, 1);
		List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
		assertEquals(2, dialogs.size());
		ShadowAlertDialog alice = shadowOf((AlertDialog) dialogs.get(0));
		assertEquals("Alice Archer", alice.getTitle().toString());
		assertEquals("Bob Baker", shadowOf((AlertDialog) dialogs.get(1)).getTitle().toString());
		// Item 1 of Alice's chooser is her second number, 555-0102; Bob's chooser is left
		// unanswered, so it adds nothing.
		alice.clickOnItem(1);
		assertEquals(Arrays.asList("Alice Archer 555-0102"), selected(picker));

		// Dave has a single number: it is taken without a dialog.
		tapGroup(groups, 0);
		assertEquals(3, ShadowDialog.getShownDialogs().size());
		assertEquals(Arrays.asList("Alice Archer 555-0102", "Dave Dunn 555-0401"), selected(picker));
	}

	@Test
	public void hiddenGroupPreferencesLeaveThoseGroupsOut() throws Exception {
		// With both flags, only Family and Friends remain. Clearing hideInvisible brings back Old
		// school alone, so My Contacts stays out under the system flag. The tab and the Load
		// groups dialog apply the same filter.
		Activity picker = openWith("2", true, true);
		assertEquals(Arrays.asList("Family", "Friends"), texts(tabList(picker, ContactPicker5.GROUP)));
		assertEquals(Arrays.asList("Family", "Friends"), loadGroupsDialog(picker));
		picker = openWith("2", false, true);
		assertEquals(Arrays.asList("Family", "Friends", "Old school"), texts(tabList(picker, ContactPicker5.GROUP)));
		assertEquals(Arrays.asList("Family", "Friends", "Old school"), loadGroupsDialog(picker));
	}

	@Test
	public void loadGroupsShowsTheirNumbersOnceAndLoadAllBringsEveryNumberBack() throws Exception {
		Activity picker = openWith("2", false, false);
		assertEquals("Load groups", shadowOf(picker).getOptionsMenu().findItem(4).getTitle().toString());

		assertEquals(Arrays.asList("Family", "Friends", "My Contacts", "Old school"), loadGroupsDialog(picker));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Items 0 and 1 are Family and Friends; after OK, the contacts tab shrinks to every number
		// of their members, once each, and Carol Clark's rows drop out.
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> groupRows = Arrays.asList("Alice Archer 555-0101 mobile", "Alice Archer 555-0102 home",
				"Bob Baker 555-0201 mobile", "Bob Baker 555-0202 work", "Dave Dunn 555-0401 mobile");
		assertEquals(groupRows, rows(tabList(picker, ContactPicker5.CONTACT)));

		shadowOf(picker).clickMenuItem(4);
		// Pressing OK again without new ticks leaves the same five rows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(groupRows, rows(tabList(picker, ContactPicker5.CONTACT)));

		// Menu item 3 brings back all seven rows.
		shadowOf(picker).clickMenuItem(3);
		assertEquals(ALL_ROWS, rows(tabList(picker, ContactPicker5.CONTACT)));
	}
}
