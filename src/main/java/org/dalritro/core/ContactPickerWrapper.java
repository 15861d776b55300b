/*
 * Resolves the contact-picker activity class for the running platform by name and caches it in a
 * static field, so the lookup is done only until it first succeeds.
 */
package org.dalritro.core;

import android.os.Build;

public class ContactPickerWrapper {
	public static final String CONTACT = "contact";
	public static int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	private static Class contactSelector = null;
	
	public static Class getContactSelector(){
		if(contactSelector == null)
			try {
				// select the contact picker matching the SDK level
				if (sdkVersion < Build.VERSION_CODES.ECLAIR)
					contactSelector = Class.forName("org.dalritro.core.ContactPicker3");
				else
					contactSelector = Class.forName("org.dalritro.core.ContactPicker5");
			} catch (ClassNotFoundException e) {
				// A missing class is only logged and null is returned; the next call tries again.
				e.printStackTrace();
			}
			
		return contactSelector;
	}
}
