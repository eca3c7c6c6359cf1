/*
 * Sends our presence to one room as a single app.send string, and keeps a member table from
 * resource to nick that userJoin and userLeave maintain.
 */
import java.util.Hashtable;

/**
 * A joined group chat room and its members, by resource.
 */
public class GroupChat
{
	private String room, server, nick;
	private Hashtable members = new Hashtable();

	public GroupChat(String room, String server, String nick, String password)
	{
		this.room = room;
		this.server = server;
		this.nick = nick;
	}

	public void join(Messenger app)
	{
		presence(app, nick, " ", "Online");
	}

	public void presenceChange(Messenger app, String status)
	{
		presence(app, nick, " ", status);
	}

	public void leave(Messenger app)
	{
		presence(app, nick, "unavailable", " ");
	}

	/**
	 * Sends our presence to the room under the given nick.
	 */
	public void presence(Messenger app, String nick)
	{
		presence(app, nick, " ", "Online");
	}

	private void presence(Messenger app, String nick, String type, String status)
	{
		// The fields after the room@server/nick address are separated by NUL characters. join and
		// presenceChange pass type " ", and leave passes "unavailable" with status " ".
		app.send(app.IDString + "07" + room + "@" + server + "/" + nick + "\00" + " " + "\00" + type + "\00"
				+ status + "\00" + "1" + "\00" + " ");
	}

	public void userJoin(String resource, String nick)
	{
		members.put(resource, nick);
	}

	public void userLeave(String resource)
	{
		members.remove(resource);
	}

	public String getNick(String resource)
	{
		String member = (String) members.get(resource);
		// An unknown resource falls back to the resource itself.
		return member == null ? resource : member;
	}

	public String getMyResource()
	{
		return nick;
	}
}
