/*  A suite of user's information
 */

public class JID
{
	private String username = "", server = "", resource = "", status = "", nick = "", group = "";
	/**
	 * Bit flags for the fields argument of isEqual, ORed together to compare several fields;
	 * MSK_USERNAME | MSK_SERVER, which is 3, compares username and server only.
	 */
	public static int MSK_USERNAME = 1, MSK_SERVER = 2, MSK_RESOURCE = 4, MSK_NICKNAME = 8, MSK_GROUP = 16;

	public JID(String username, String server)
	{
		this(username, server, "", "", "");
	}

	public JID(String username, String server, String nick)
	{
		this(username, server, nick, "", "");
	}

	public JID(String username, String server, String nick, String group)
	{
		this(username, server, nick, group, "");
	}

	/**
	 * Parses name through the single-string constructor, then overrides nick, falling back to the
	 * parsed username when nick is empty, and sets group.
	 */
	public JID(String name, String nick, String group, boolean agent)
	{
		this(name);
		if(nick.length() != 0) this.nick = nick;
		else
			this.nick = this.username;
		this.group = group;
	}

	/**
	 * A null or blank server is rejected first, then a null or blank username, each with a
	 * RuntimeException. nick must not be null because its length is read; an empty nick falls back
	 * to username.
	 */
	public JID(String username, String server, String nick, String group, String resource)
	{
		if((server == null) || (server.trim().equals("")))
			throw new RuntimeException("illegal null server");
		this.server = server;
		if((username == null) || (username.trim().equals("")))
			throw new RuntimeException("illegal username");
		this.username = username;
		if(nick.length() > 0) this.nick = nick;
		else
			this.nick = username;
		this.group = group;
		this.resource = resource;
	}

	/**
	 * Parses "user@server/resource". If "jabber:" occurs in any case, the first 7 characters are
	 * skipped, so "jabber:bob@host/home" gives username "bob", server "host" and resource "home".
	 * The "/" search starts at "@", so only a "/" after it ends the server. With no "@" the username
	 * is empty: "jabber:host/home" gives server "host" and resource "home".
	 */
	public JID(String jid)
	{
		String username = "", server = "", resource = "";
		int sp = 0;
		if(jid.toUpperCase().indexOf("JABBER:") > -1) sp = 7;
		int first = jid.indexOf("@", sp);
		if(first > -1) username = jid.substring(sp, first);
		else
			first = sp - 1;
		this.username = username;
		int second = jid.indexOf("/", first);
		if(second > -1){
			server = jid.substring(first + 1, second);
			resource = jid.substring(second + 1);
		}else
			server = jid.substring(first + 1);
		this.server = server;
		this.resource = resource;
		this.nick = username;
	}

	/**
	 * Any non-empty status counts as active; a null or empty status marks the user inactive.
	 */
	public boolean isActive()
	{
		if((status == null) || (status.length() <= 0)) return false;
		return true;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public void setGroup(String group)
	{
		this.group = group;
	}

	public void setNick(String nick)
	{
		this.nick = nick;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public void setServer(String server)
	{
		this.server = server;
	}

	public String getStatus()
	{
		return status;
	}

	/**
	 * Bare user@server form without a resource. toString adds "/" and the resource even when the
	 * resource is empty, giving "bob@host/".
	 */
	public String getJID()
	{
		return username + "@" + server;
	}

	public String getUsername()
	{
		return username;
	}

	public String getNick()
	{
		// Falls back to username when nick is empty, so a JID never shows a blank nick while it
		// has a username.
		if(nick.length() > 0) return nick;
		return username;
	}

	public String getServer()
	{
		return server;
	}

	public String getGroup()
	{
		return group;
	}

	public String getResource()
	{
		return resource;
	}

	public static boolean validJID(String username, String server)
	{
		if((username == null) || (username.trim().equals(""))) return false;
		if((server == null) || (server.trim().equals(""))) return false;
		return true;
	}

	/**
	 * Compares only the fields whose bits are set, each with exact, case-sensitive compareTo; with
	 * fields 0 any JID matches. The nick test goes through getNick, so the username fallback takes
	 * part.
	 */
	public boolean isEqual(JID jid, int fields)
	{
		if(((fields & MSK_USERNAME) > 0) && (this.getUsername().compareTo(jid.getUsername()) != 0))
			return false;
		if(((fields & MSK_SERVER) > 0) && (this.getServer().compareTo(jid.getServer()) != 0)) return false;
		if(((fields & MSK_RESOURCE) > 0) && (this.getResource().compareTo(jid.getResource()) != 0))
			return false;
		if(((fields & MSK_NICKNAME) > 0) && (this.getNick().compareTo(jid.getNick()) != 0)) return false;
		if(((fields & MSK_GROUP) > 0) && (this.getGroup().compareTo(jid.getGroup()) != 0)) return false;
		return true;
	}
	
	public String toString(){
		return getUsername() + "@" + getServer() + "/" + getResource();
	}	
}
