/*
 * Tests the parsing helpers without a backend: roster items read by IQItem, JID splitting,
 * escaping in JIDList's XML, and MiniXMLParser stepping through repeated elements.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The roster and agents replies, read as Messenger's loops read them.
 */
public class ParsingTest {
    @Test
    public void anItemGivesNameServerAndTheDefaultGroup() {
        IQItem item = new IQItem("<item><jid>bob@host</jid><name>Bob</name><subscription>both</subscription></item>");
        assertEquals("bob", item.getName());
        assertEquals("host", item.getServer());
        assertEquals("Bob", item.getNick());
        assertEquals("both", item.getSubscription());
        // An item with no group element falls back to "Friends".
        assertEquals("Friends", item.getGroup());
        assertEquals("Work", new IQItem("<item><jid>a@b</jid><group>Work</group></item>").getGroup());
    }

    @Test
    public void aJidWithoutAtKeepsTheServerBeforeTheSlash() {
        // A jid with no '@' yields an empty name, and the server is cut off at the slash.
        IQItem item = new IQItem("<item><jid>gateway.host/registered</jid><subscription>both</subscription></item>");
        assertEquals("", item.getName());
        assertEquals("gateway.host", item.getServer());
        assertEquals("", item.getSubscription());
        // With the "jabber:" prefix, the JID splits into an empty user, the server and the
        // resource after the slash.
        JID jid = new JID("jabber:gateway.host/registered");
        assertEquals("", jid.getUsername());
        assertEquals("gateway.host", jid.getServer());
        assertEquals("registered", jid.getResource());
    }

    @Test
    public void theRosterAsXmlEscapesNicks() {
        JIDList list = new JIDList();
        list.jidAdd("Friends", new JID("bob", "host", "Bob <&> Co", "Friends"));
        // The nick is escaped, and Display becomes "nick (user@server)" while Value holds the bare
        // jid.
        assertEquals("<Item><Display>Bob &lt;&amp;&gt; Co (bob@host)</Display><Value>bob@host</Value></Item>",
                list.toXML("Alice"));
    }

    @Test
    public void theParserWalksElementsOneAfterAnother() {
        String xml = "<agents><agent jid='x'><jid>conference.host</jid><service>private</service></agent>"
                + "<agent><jid>icq.host</jid></agent></agents>";
        // Two parsers are used: agents keeps its place between parseTag and parseNextTag calls,
        // and agent only looks inside a single element.
        MiniXMLParser agents = new MiniXMLParser();
        MiniXMLParser agent = new MiniXMLParser();
        // With true, the whole element is returned, including its tags and attributes; without the
        // flag, as in the next line, only the inner text is returned.
        String first = agents.parseTag(xml, "agent", true);
        assertEquals("<agent jid='x'><jid>conference.host</jid><service>private</service></agent>", first);
        assertEquals("private", agent.parseTag(first, "service"));
        String second = agents.parseNextTag(xml, "agent", true);
        assertEquals("icq.host", agent.parseTag(second, "jid"));
        // An element that is missing gives "".
        assertEquals("", agent.parseTag(second, "service"));
        // Once the last agent has been read, parseNextTag gives "".
        assertEquals("", agents.parseNextTag(xml, "agent", true));
        // With false, the inner text still comes back for a tag that carries attributes.
        assertEquals("hi", agent.parseTag("<p><span style=\"color:red\">hi</span></p>", "span", false));
    }
}
