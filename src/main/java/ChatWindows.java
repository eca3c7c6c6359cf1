/*
 * Maps each open MsgChat window to a key: a contact address string from JID.getJID() or a
 * conference session id. Incoming messages, system lines and status changes reach the window under
 * that key, and are dropped when no window is open. closing only removes an entry, while clearAll
 * hides and disposes every stored window and empties the table.
 */
import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps the open chat windows: one per contact, keyed by user@server, and one per conference,
 * keyed by its session id.
 */
public class ChatWindows implements Config
{
	private Hashtable windows = new Hashtable();
	private Color color;
	private Messenger app;

	public ChatWindows(Color color, Messenger app)
	{
		this.color = color;
		this.app = app;
	}

	public void startChatn(String title, JID me, JID you, int x, int y)
	{
		startChatn(title, me, you, x, y, false);
	}

	/**
	 * Opens the chat with you, or brings its open window to the front.
	 */
	public void startChatn(String title, JID me, JID you, int x, int y, boolean groupChat)
	{
		MsgChat chat = get(you);
		// An existing window keeps its first title and position. Only a missing window is built
		// and stored.
		if(chat == null){
			chat = new MsgChat(color, CLIENT_FONT, me.getNick(), you, true, groupChat, app);
			chat.setTitle(title);
			chat.setLocation(x, y);
			windows.put(you.getJID(), chat);
		}
		chat.setVisible(true);
		chat.toFront();
	}

	public boolean find(JID jid)
	{
		return get(jid) != null;
	}

	private MsgChat get(JID jid)
	{
		return (MsgChat) windows.get(jid.getJID());
	}

	public void msgReceived(JID jid, String text)
	{
		MsgChat chat = get(jid);
		if(chat != null) chat.msgReceived(jid, text);
	}

	public void systemMsg(JID jid, String text)
	{
		MsgChat chat = get(jid);
		if(chat != null) chat.systemMsg(text);
	}

	public void statusSet(JID jid, String status)
	{
		MsgChat chat = get(jid);
		if(chat != null) chat.changeStatus(jid, status);
	}

	/**
	 * This only forgets the window; it is not hidden or disposed here.
	 */
	public void closing(JID jid)
	{
		windows.remove(jid.getJID());
	}

	public void closing(String sessionId)
	{
		windows.remove(sessionId);
	}

	public void clearAll()
	{
		for(Enumeration e = windows.elements(); e.hasMoreElements();){
			MsgChat chat = (MsgChat) e.nextElement();
			chat.setVisible(false);
			chat.dispose();
		}
		windows.clear();
	}

	/**
	 * A new window is always built and stored under the session id, in place of any earlier entry
	 * under that key.
	 */
	public void startChatnToAnabas(String sessionId, String nick)
	{
		MsgChat chat = new MsgChat(color, CLIENT_FONT, sessionId, nick, app);
		chat.setTitle(sessionId);
		windows.put(sessionId, chat);
		chat.setVisible(true);
	}

	public void msgReceivedFromAnabas(String sessionId, String nick, String text)
	{
		MsgChat chat = (MsgChat) windows.get(sessionId);
		if(chat != null) chat.msgReceivedFromAnabas(nick, text);
	}

	/**
	 * The add and update windows are shown but never stored, so find, the message methods and
	 * clearAll never reach them.
	 */
	public void addContact()
	{
		new MsgChat(color, CLIENT_FONT, app).setVisible(true);
	}

	public void updateContact(String jid, String nick, String group)
	{
		new MsgChat(color, CLIENT_FONT, jid, nick, group, app).setVisible(true);
	}
}
