/**
 * Roster entry built either from explicit fields or from one parsed item element. Unset fields
 * stay "".
 */
public class IQItem
{
	private String name = "", server = "", subscription = "", type = "", group = "", nick = "", ask = "";

	public IQItem(String name, String server, String type)
	{
		this.name = name;
		this.server = server;
		this.type = type;
		// The display nick falls back to the account name.
		this.nick = name;
	}
	public IQItem(String name, String server, String nick, String group)
	{
		this.name = name;
		this.server = server;
		this.nick = nick;
		this.group = group;
	}
	/**
	 * Parses one item element. "bob@host" gives name "bob" and server "host". A jid with no "@"
	 * but a "/" keeps only the part before "/" as server and returns without reading the other
	 * tags.
	 */
	public IQItem(String c)
	{
		MiniXMLParser mx = new MiniXMLParser();
		String t = mx.parseTag(c, "jid");
		int ifnd = t.indexOf("@");
		if(ifnd > -1){
			this.name = t.substring(0, ifnd);
			this.server = t.substring(ifnd + 1);
		}else
			if((ifnd = t.indexOf("/")) > -1){
				this.server = t.substring(0, ifnd);
				return;
			}
		this.subscription = mx.parseTag(c, "subscription");
		this.ask = mx.parseTag(c, "ask");
		this.nick = mx.parseTag(c, "name");
		this.group = mx.parseTag(c, "group");
		// A missing group defaults to "Friends".
		if(this.group.length() == 0) this.group = "Friends";
	}
	public String getName()
	{
		return this.name;
	}
	public String getServer()
	{
		return this.server;
	}
	public String getNick()
	{
		return this.nick;
	}
	public String getSubscription()
	{
		return this.subscription;
	}
	public String getGroup()
	{
		return this.group;
	}
	public String getType()
	{
		return this.type;
	}
	public String getAsk()
	{
		return this.ask;
	}
	public void setNick(String c)
	{
		this.nick = c;
	}
	public void setName(String c)
	{
		this.name = c;
	}
	public void setGroup(String c)
	{
		this.group = c;
	}

}
