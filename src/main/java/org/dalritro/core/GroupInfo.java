/*
 * Holds one contacts group's row id, title, account name and dialog tick state.
 */
package org.dalritro.core;

class GroupInfo {
	public long id;
	public String name;
	public String source;
	public boolean selected;
}
