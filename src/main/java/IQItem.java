/**
 * Holds one roster entry: a name and server split from a jid, with nick, group, subscription, ask
 * and type. An entry is built from plain fields or, in the single-string constructor, from
 * attributes read out of an item's markup with MiniXMLParser.parseTag.
 */
public class IQItem
{
	private String name = "", server = "", subscription = "", type = "", group = "", nick = "", ask = "";

	public IQItem(String name, String server, String type)
	{
		this.name = name;
		this.server = server;
		this.type = type;
		this.nick = name;
	}
	public IQItem(String name, String server, String nick, String group)
	{
		this.name = name;
		this.server = server;
		this.nick = nick;
		this.group = group;
	}
	public IQItem(String item)
	{
		MiniXMLParser mx = new MiniXMLParser();
		String jid = mx.parseTag(item, "jid");
		// Splits at the first "@", so "bob@host/home" gives name "bob" and server "host/home".
		int ifnd = jid.indexOf("@");
		if(ifnd > -1){
			this.name = jid.substring(0, ifnd);
			this.server = jid.substring(ifnd + 1);
		}else
			if((ifnd = jid.indexOf("/")) > -1){
				this.server = jid.substring(0, ifnd);
				return;
			}
		this.subscription = mx.parseTag(item, "subscription");
		this.ask = mx.parseTag(item, "ask");
		this.nick = mx.parseTag(item, "name");
		this.group = mx.parseTag(item, "group");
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
	public void setNick(String nick)
	{
		this.nick = nick;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public void setGroup(String group)
	{
		this.group = group;
	}

}
