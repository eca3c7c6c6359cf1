/*
 * Keeps the roster as groups sorted by name, each holding JIDs, and flattens them into a display
 * list of each group followed by the members of expanded groups. Roster changes such as adding,
 * removing, status updates and expanding or collapsing rebuild that list through display, which
 * then notifies every registered RosterListener. The selection is an index into the flat list, so
 * getSelectedItem may return either a JIDGroup or a JID. toXML turns the members into Item
 * elements.
 */
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

/*  Roster with groups
 */

public class JIDList
{
	private Vector vGroups = new Vector(); // Vector with object of class: JIDGroup
	/**
	 * Rows seen through getElementAt and getSize, rebuilt from vGroups by display.
	 */
	private Vector list = new Vector(); // active cleaned list
	private Vector rosterListeners = new Vector();// listeners;
	// the active index we are sitting on — initially -1, which indicates we have no selection
	private int selectedIndex = -1;

	/** Add a listener to the list */
	public void addRosterListener(RosterListener l)
	{
		if(!rosterListeners.contains(l)) rosterListeners.addElement(l);
	}

	/** Remove a listener from the list */
	public void removeRosterListener(RosterListener l)
	{
		rosterListeners.removeElement(l);
	}

	/** Notify all listeners that have registered interest for
	 * notification on this event type. */
	protected void fireRosterChange()
	{
		EventObject e = new EventObject(this);
		// Iterates over a copy so a listener can add or remove listeners while being notified
		// without disturbing this loop.
		Vector l = (Vector) rosterListeners.clone();
		for(int i = 0; i < l.size(); i++){
			RosterListener listener = (RosterListener) l.elementAt(i);
			if(listener != null) listener.rosterChanged(e);
		}
	}

	public String getGroupName(JID jid, int mask)
	{
		for(Enumeration e = vGroups.elements(); e.hasMoreElements();){
			JIDGroup jg = (JIDGroup) e.nextElement();
			if(jg.getJID(jid, mask) != null) return jg.getName();
		}
		return null;
	}

	public void setAllExpanded()
	{
		for(Enumeration e = vGroups.elements(); e.hasMoreElements();){
			JIDGroup g = (JIDGroup) e.nextElement();
			g.setExpanded();
		}
		display();
	}

	protected void display()
	{
		Vector newList = new Vector();
		for(Enumeration e = vGroups.elements(); e.hasMoreElements();){
			JIDGroup g = (JIDGroup) e.nextElement();
			newList.addElement(g);
			if(g.getExpanded()){
				Vector JIDs = g.getJIDs();
				if(JIDs != null) for(int i = 0; i < JIDs.size(); i++)
					newList.addElement(JIDs.elementAt(i));
			}
		}
		list = newList;
		fireRosterChange();
	}

	public String toXML(String cScreenName)
	{
		
		Vector vTemp = new Vector(20, 10);
		StringCleanup cleanup = new StringCleanup();
		String result = "";
		vTemp.addElement(cScreenName);
		for(Enumeration e = vGroups.elements(); e.hasMoreElements();){
			JIDGroup g = (JIDGroup) e.nextElement();
			Vector jidList = g.getJIDs();
			if(jidList != null) for(int inx = 0; inx < jidList.size(); inx++){
				JID tempJid = (JID) jidList.elementAt(inx);
				// Skips members whose nick equals cScreenName, which is seeded into vTemp, or was
				// already emitted, and members whose jid contains "@groups."; two members nicked
				// "Ann" give one Item.
				if((vTemp.indexOf(tempJid.getNick()) == -1) && tempJid.getJID().indexOf("@groups.") == -1){
					result += "<Item><Display>" + cleanup.Cleanup(tempJid.getNick() + " (" + tempJid.getJID() + ")", false) + "</Display><Value>" + cleanup.Cleanup(tempJid.getJID(), false) + "</Value></Item>";
					vTemp.addElement(tempJid.getNick());
				}
			}
		}
		return result;
	}

	public boolean jidUpdate(JID jid, String status, int mask)
	{
		JID lJID = getJID(jid, mask);
		if(lJID != null){
			String curStatus = lJID.getStatus();
			// Only a real change of status rebuilds the rows, and only when the member is
			// currently shown; a null current status is left as it is. Returns true for any match,
			// changed or not.
			if((curStatus != null) && (!curStatus.equals(status))){
				lJID.setStatus(status);
				if(list.contains(lJID)) display();
			}
			return true;
		}
		return false;
	}

	public void removeAll()
	{
		for(Enumeration e = vGroups.elements(); e.hasMoreElements();){
			JIDGroup g = (JIDGroup) e.nextElement();
			g.removeAll();
		}
		vGroups.removeAllElements();
		display();
	}

	public void groupRemove(String groupName)
	{
		for(Enumeration e = vGroups.elements(); e.hasMoreElements();){
			Object g = e.nextElement();
			// Matching is exact and case-sensitive.
			if(((JIDGroup) g).getName().compareTo(groupName) == 0){
				((JIDGroup) g).removeAll();
				vGroups.removeElement(g);
				display();
			}
		}
	}

	public boolean jidRemove(JID jid, int mask)
	{
		boolean found = false;
		int inx = 0;
		// inx counts the groups visited, so it is the index of g when the removal succeeds, and a
		// group left empty is dropped. Only the first group holding a match loses it.
		for(Enumeration e = vGroups.elements(); (e.hasMoreElements()) && (!found);inx++){
			Object g = e.nextElement();
			if(((JIDGroup) g).jidRemove(jid, mask)){
				if(((JIDGroup) g).getJIDCount() == 0) vGroups.removeElementAt(inx);
				display();
				return true;
			}
		}
		return false;
	}

	public void jidAdd(String gName, JID jid)
	{
		jidAdd(gName, jid, true);
	}

	public void jidAdd(String gName, JID jid, boolean bUpdateDisplay)
	{
		// A null JID or one with an empty nick is ignored. A missing group is created in sorted
		// place first; the loop then compares names without case, so the JID goes into every group
		// whose name matches ignoring case.
		if((jid == null) || (jid.getNick().length() == 0)) return;
		if(groupIndex(gName) == -1) groupAdd(new JIDGroup(gName));
		for(Enumeration e = vGroups.elements(); e.hasMoreElements();){
			Object g = e.nextElement();
			String name = ((JIDGroup) g).getName();
			if(gName.toUpperCase().compareTo(name.toUpperCase()) == 0){
				((JIDGroup) g).jidAdd(jid);
			}
		}
		// Passing false leaves the flat rows stale until a later call rebuilds them.
		if(bUpdateDisplay) display();
	}

	private int groupAdd(JIDGroup g)
	{
		int inx = 0;
		int where = -1;
		boolean found = false;
		String name, name2;
		for(Enumeration e = vGroups.elements(); e.hasMoreElements();inx++){
			name = ((JIDGroup) e.nextElement()).getName();
			name2 = g.getName();
			// Same case-insensitive insertion as JIDGroup.jidAdd, so "Family" goes before
			// "Friends"; returns the insertion index.
			if((name2.toUpperCase().compareTo(name.toUpperCase()) < 0) && !found){
				found = true;
				where = inx;
			}
		}
		if(!found) where = inx;
		vGroups.insertElementAt(g, where);
		return where;
	}

	public boolean isJIDSelected()
	{
		Object tmp = getSelectedItem();
		return((tmp != null) && (tmp instanceof JID));
	}

	public boolean isGroupSelected()
	{
		Object tmp = getSelectedItem();
		return((tmp != null) && (tmp instanceof JIDGroup));
	}

	public Object getSelectedItem()
	{
		if((selectedIndex >= 0) && (selectedIndex < list.size())) return list.elementAt(selectedIndex);
		return null;
	}

	public int groupIndex(String name)
	{
		int count = -1;
		for(Enumeration e = vGroups.elements(); e.hasMoreElements();){
			count++;
			JIDGroup g = (JIDGroup) e.nextElement();
			// Exact, case-sensitive match, unlike the name test in the jidAdd loop.
			if(name.compareTo(g.getName()) == 0) return count;
		}
		return -1;
	}

	/**
	 * Acts only when the selected row is a group. display leaves selectedIndex unchanged, so the
	 * same row number stays selected while the rows below it change.
	 */
	public boolean toggleGroup()
	{
		Object curItem = getSelectedItem();
		if((curItem != null) && (curItem instanceof JIDGroup)){
			((JIDGroup) curItem).toggleExpanded();
			this.display();
			return true;
		}
		return false;
	}

	public JID getJID(JID jid, int mask)
	{
		for(Enumeration e = vGroups.elements(); e.hasMoreElements();){
			Object g = e.nextElement();
			JID j = ((JIDGroup) g).getJID(jid, mask);
			if(j != null) return j;
		}
		return null;
	}

	public JID getSelectedJID()
	{
		if(isJIDSelected()) return (JID) getSelectedItem();
		else
			return null;
	}

	public Object getElementAt(int index)
	{
		if((index >= 0) && (index < list.size())) return list.elementAt(index);
		return null;
	}

	/** returns the number of elements in the list */
	public int getSize()
	{
		return list.size();
	}

	/** Returns the selected index, or -1 if nothing is selected */
	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	/** Sets the selected index if it is below the list size */
	public void setSelectedIndex(int index)
	{
		// Negative values are stored too, so -1 clears the selection.
		if(index < list.size()) selectedIndex = index;
	}

	/** selects an object in the list */
	public void setSelectedItem(Object object)
	{
		if(list.contains(object)) selectedIndex = list.indexOf(object);
	}

	/** inserts an object at the specified index */
	public void insertElementAt(Object object, int index)
	{
		// These mutators edit the flat rows directly and notify listeners without touching the
		// groups, so the next display rebuild drops such edits.
		list.insertElementAt(object, index);
		fireRosterChange();
	}

	/** adds an object to the end of the list */
	public void add(Object object)
	{
		list.addElement(object);
		fireRosterChange();
	}

	/** removes an object from the list */
	public boolean remove(Object object)
	{
		boolean b = list.removeElement(object);
		fireRosterChange();
		return b;
	}

	/** removes an object from the list */
	public void removeElementAt(int index)
	{
		list.removeElementAt(index);
		fireRosterChange();
	}
}
