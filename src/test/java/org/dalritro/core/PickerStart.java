package org.dalritro.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dalritro.stubs.ContactsProvider;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import text.androidad3.R;

/**
 * The start: runs the picker under Robolectric as a caller would. The stand-in contacts provider
 * is filled from the file -Dcontacts names, the picker class comes from ContactPickerWrapper and is
 * started with an intent, its rows are printed, the checkbox of each number in -Dtick is tapped,
 * and Back is pressed; then the result code and the list that the caller gets back are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerStart {
	public static void main(String[] args) {
		org.junit.runner.Result result = new JUnitCore().run(PickerStart.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Inserts each row of a contacts file (see stubs/contacts.txt) through the resolver. */
	static void load(ContentResolver resolver, String file) throws Exception {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		for (String line : Files.readAllLines(Paths.get(file))) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] fields = line.split(";");
			ContentValues values = new ContentValues();
			for (int i = 1; i < fields.length; i++) {
				String[] pair = fields[i].split("=", 2);
				values.put(pair[0].trim(), pair[1].trim());
			}
			resolver.insert(Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, fields[0].trim()), values);
		}
	}

	/** The list of the tab with this tag, laid out as on a screen so that its rows can be tapped. */
	static ListView tabList(Activity picker, String tag) {
		TabHost tabHost = picker.findViewById(R.id.th_set_menu_tabhost);
		ListView list = (ListView) shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentView();
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		load(app.getContentResolver(), System.getProperty("contacts", "stubs/contacts.txt"));
		Class<? extends Activity> pickerClass = ContactPickerWrapper.getContactSelector();
		Activity picker = Robolectric.buildActivity(pickerClass, new Intent(app, pickerClass)).setup().get();

		List<String> tick = new ArrayList<>(Arrays.asList(System.getProperty("tick", "").trim().split("[\\s,]+")));
		tick.remove("");
		ListView contacts = tabList(picker, ContactPicker5.CONTACT);
		System.out.println("Contacts tab:");
		for (int i = 0; i < contacts.getChildCount(); i++) {
			View row = contacts.getChildAt(i);
			CheckBox name = row.findViewById(R.id.chkName);
			if (tick.remove(text(row, R.id.txtNumber)))
				name.performClick();
			System.out.printf("  [%s] %-20s %-12s %s%n", name.isChecked() ? "x" : " ", name.getText(),
					text(row, R.id.txtNumber), text(row, R.id.txtNumberType));
		}
		ListView groups = tabList(picker, ContactPicker5.GROUP);
		System.out.println("Groups tab:");
		for (int i = 0; i < groups.getChildCount(); i++)
			System.out.println("  " + ((TextView) groups.getChildAt(i)).getText());
		if (!tick.isEmpty())
			throw new IllegalArgumentException("no row has the number(s) " + tick);

		picker.onBackPressed();
		System.out.println("Result code: " + shadowOf(picker).getResultCode());
		System.out.println("Contact list handed back:");
		for (ContactEntry ce : shadowOf(picker).getResultIntent().<ContactEntry>getParcelableArrayListExtra(ContactPicker5.CONTACT))
			System.out.println("  " + ce.name + " " + ce.number);
	}
}
