/*
 * Keeps one named roster group: its members in a Vector sorted by nick without regard to case, a
 * member count kept in step with adds and removes, and an expanded flag that decides how toString
 * labels the group. Lookups and removals match members through JID.isEqual with a field mask.
 */
import java.util.Enumeration;
import java.util.Vector;

public class JIDGroup
{
	private String name;
	private boolean expanded = true;
	private int memberCount;
	private Vector vJIDs = new Vector();
	

	public JIDGroup(String name)
	{
		this.name = name;
	}

	public Vector getJIDs()
	{
		// A shallow copy, so callers can change the returned Vector without touching the group
		// while still sharing the JID objects.
		return (Vector) vJIDs.clone();
	}

	public void jidAdd(JID j)
	{
		int inx = 0;
		int where = 0;
		boolean found = false;
		JID jt = null;
		String nick, nick2;
		for(Enumeration e = vJIDs.elements(); e.hasMoreElements();inx++){
			jt = (JID) e.nextElement();
			nick = jt.getNick();
			nick2 = j.getNick();
			// The insertion point is the first member whose nick sorts after the new one, ignoring
			// case; equal nicks go after existing ones. Adding "Carl" to [Ann, Bob, Dave] stops at
			// Dave, index 2, and with no such member the JID is appended.
			if((nick2.toUpperCase().compareTo(nick.toUpperCase()) < 0) && !found){
				found = true;
				where = inx;
			}
		}
		if(!found) where = inx;
		vJIDs.insertElementAt(j, where);
		memberCount++;
	}

	public JID getJID(JID j, int fields)
	{
		for(Enumeration e = vJIDs.elements(); e.hasMoreElements();){
			JID t = (JID) e.nextElement();
			if(t.isEqual(j, fields)) return t;
		}
		return null;
	}

	public JID getJID(int key)
	{
		int count = -1;
		for(Enumeration e = vJIDs.elements(); e.hasMoreElements();){
			count++;
			JID t = (JID) e.nextElement();
			if(key == count) return t;
		}
		return null;
	}

	public int getJIDIndex(JID j, int fields)
	{
		int count = -1;
		for(Enumeration e = vJIDs.elements(); e.hasMoreElements();){
			count++;
			JID t = (JID) e.nextElement();
			if(t.isEqual(j, fields)) return count;
		}
		return -1;
	}

	public boolean jidRemove(JID j, int fields)
	{
		int key = getJIDIndex(j, fields);
		if(key > -1){
			vJIDs.removeElementAt(key);
			memberCount--;
			return true;
		}
		return false;
	}

	public void removeAll()
	{
		vJIDs.removeAllElements();
		memberCount = 0;
	}

	public String getName()
	{
		return name;
	}

	public int getStatusCount()
	{
		Vector jidList = getJIDs();
		int activeCount = 0;
		for(int inx = 0; inx < jidList.size(); inx++)
			if(((JID) jidList.elementAt(inx)).isActive()) activeCount++;
		return activeCount;
	}

	public int getJIDCount()
	{
		return memberCount;
	}

	public boolean getExpanded()
	{
		return expanded;
	}

	public void setExpanded()
	{
		expanded = true;
	}

	public void toggleExpanded()
	{
		expanded = !expanded;
	}

	public String toString()
	{
		String tag = " - ";
		String suffix = "";
		if(!getExpanded()){
			tag = " + ";
			// A collapsed group shows active and total counts, as " + Friends ( 2 of 5 )"; an
			// expanded one shows " - Friends".
			suffix = " ( " + getStatusCount() + " of " + getJIDCount() + " )";
		}
		return tag + getName() + suffix;
	}
}
