import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The IM Client 
 */
public class Messenger extends Frame implements Config, ActionListener {
    /**
     * Number of busy-wait rounds groupChatEnter allows for the group chat server to become known.
     */
    public static int MAX_GROUP_CHAT_TRIES  = 120;

    public  ListRosterComponent list;
    /**
     * Starts with an empty user and server; the constructor fills them in before any logon.
     */
    public  JID             jidMe      =    new JID("@");  // empty

    private JIDList zList = new JIDList();

    /**
     * Static, so every Messenger in the process shares one set of chat windows.
     */
    public static ChatWindows Chats;

    private StringCleanup   moStringCleanup       = new StringCleanup();

    private Vector      vUnsubscribers          = new Vector(); // List buddies who are unsubscribing

    Hashtable           agents                  = new Hashtable();
    Hashtable           groupChats              = new Hashtable();
    Hashtable           removeGroupChatMember   = new Hashtable();

    public static MenuBar menuBar;
    public static Menu      POPUP_JABBER;
    public static Menu      POPUP_USER;
    public static Menu      POPUP_HELP;

    private MenuItem        logOn, logOff, newAccount, groupMenuItem, anabasMenuItem;

    private int             nDlgOffsetTop, nDlgOffsetLeft;
    private boolean         bDebug                  = true;

    String                  grpChatServer           = "";

    private String txtPassword = "";
    private String txtIP = "";
    private int Port;

    private boolean         autoLogonOnly           = false;

    public  Color           clientColor;
    boolean                 showAll                 = true;


    private static String   SHOW_ALL                = "Show All Users";
    private static String   SHOW_ACTIVE             = "Show Active Users";
    Socket                  socket;
    /**
     * Static, so readMessageBytes can read without an instance and all instances share one
     * connection.
     */
    static DataInputStream  dis;
    static DataOutputStream dos;
    
    //local variables for socket connection
	private String mID = "0";
	private String aID = "0";
	private String tID = "0";
	/**
	 * Every outgoing event starts with this three-character prefix ("000") followed by a two-digit
	 * event id and the NUL-separated fields. loopreceive splits incoming messages at the same
	 * offsets: one byte each for mid, aid and tid, then two for the event id. The prefix is built
	 * once, when the fields are initialised.
	 */
	protected String IDString = mID + aID + tID;
	private String eventString="";
	private String myAnabasNick = "";
	Hashtable anabasChats = new Hashtable();
	private String sID = "";
	private boolean lock = true;


    /**
     * The Constructor<br>
     * set socket connection, user information and initialized the IM GUI
     *
     */
    public Messenger(String IMname, String nickName, String password, String serverName, String serverIP, String portNumber, String sid) {

        super("        Instant Messenger");
        setSize(240, 320);
        validate();

        jidMe.setUsername(IMname);
        jidMe.setNick(nickName);
        txtPassword = password;
        jidMe.setServer(serverName);
        txtIP = serverIP;
        // A missing or non-numeric port line throws NumberFormatException before any connection is
        // made. main catches it, prints it and exits.
        Port = Integer.parseInt(portNumber);
        sID = sid;
        
        // The connection is opened before any window is built. If connecting fails, the process
        // exits without showing a frame.
        IMcomm();

        setFont(CLIENT_FONT);
        clientColor = new Color(195, 195, 195);
        setBackground(clientColor);
        setLayout(new GridLayout(1, 2));

        //Initialize the roster and the chat windows
        list                    = new ListRosterComponent(zList, this);
        Chats                   = new ChatWindows(clientColor, this);

        //Build the menu and the contact list
        createMenuPanel();
        createContactsPanel();

        setVisible(true);
        jidMe.setStatus("LoggedOff");
        // A logon is attempted only when user name, password and server are all non-empty.
        // Otherwise the user gets an error dialog and the receive loop still starts.
        if((jidMe.getUsername().length()> 0) && (txtPassword.length() > 0) && (jidMe.getServer().length() > 0)) {
            logonUser(jidMe.getUsername(), txtPassword);
        }
        else
        	msgDialogLaunch("Error Encountered", "Try log on again!");
	// The constructor never returns: the calling thread stays here, reading one message per call.
	// Menu actions run on the AWT event thread at the same time, and both threads use the shared
	// static streams and the roster.
	while(true)
		loopreceive();
    }


    /**
     * Create/Re-Create the menu to be displayed in the MainCanvas
     */
    private void createMenuPanel() {

        menuBar = new MenuBar();

        POPUP_JABBER    = new Menu("IM");


        MenuItem Available;
        POPUP_JABBER.add(Available=new MenuItem("Available"));
        Available.addActionListener(this);

        MenuItem Away;
        POPUP_JABBER.add(Away=new MenuItem("Away"));
        Away.addActionListener(this);

        POPUP_JABBER.addSeparator();

        logOff          = new MenuItem("Log Off");
        POPUP_JABBER.add(logOff);
        logOff.addActionListener(this);


        POPUP_USER      = new Menu("User");
        anabasMenuItem    = new MenuItem("Join Anabas Chat");
        POPUP_USER.add(anabasMenuItem);
        anabasMenuItem.addActionListener(this);

        MenuItem SendMessage;
        POPUP_USER.add(SendMessage=new MenuItem("Send Message"));
        SendMessage.addActionListener(this);

        POPUP_USER.addSeparator();

        MenuItem AddContact;
        POPUP_USER.add(AddContact=new MenuItem("Add Contact"));
        AddContact.addActionListener(this);

        MenuItem EditContact;
        POPUP_USER.add(EditContact=new MenuItem("Edit Contact"));
        EditContact.addActionListener(this);

        MenuItem RemoveContact;
        POPUP_USER.add(RemoveContact=new MenuItem("Remove Contact"));
        RemoveContact.addActionListener(this);


        POPUP_USER.addSeparator();

        if (showAll){
            MenuItem ShowActiveUsers;
            POPUP_USER.add(ShowActiveUsers=new MenuItem(SHOW_ACTIVE));
            ShowActiveUsers.addActionListener(this);
        }
        else {
            MenuItem ShowAllUsers;
            POPUP_USER.add(ShowAllUsers=new MenuItem(SHOW_ALL));
            ShowAllUsers.addActionListener(this);
        }

        POPUP_HELP      = new Menu("Help");
        MenuItem WhoAmI;
        POPUP_HELP.add(WhoAmI=new MenuItem("Who Am I"));
        WhoAmI.addActionListener(this);

        menuBar.add(POPUP_JABBER);
        menuBar.add(POPUP_USER);
        menuBar.add(POPUP_HELP);

        setMenuBar(menuBar);
    }

    /**
     * Create the host for the Contact List
     */
    private void createContactsPanel() {
        add(list.getWrapper(true));
    }

    /**
     * The main method of Instant Messenger<br>
     * reads user name, nick, password, server, IP, port and session id
     * from IMconfig.txt, one per line
     */
    public static void main(String[] args) {
    	try {
    		// The file is read relative to the working directory and must hold seven lines in this
    		// order. A missing line is read as null.
    		FileInputStream fstream = new FileInputStream("IMconfig.txt");
    		BufferedReader file = new BufferedReader(new InputStreamReader(fstream));
        	String userName = file.readLine();
        	String usernick = file.readLine();
        	String userpass = file.readLine();
        	String host = file.readLine();
        	String ip = file.readLine();
        	String port = file.readLine();
        	String usersid = file.readLine();
        	file.close();
        	new Messenger(userName, usernick, userpass, host, ip, port, usersid);
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return;
    }


    /**
     * MenuItems action performer
     */
    public void actionPerformed(ActionEvent aE) {
        if         (aE.getActionCommand() == "Log Off")
        {  
        	logOff();
        	for(int i=0; i<=10000000; i++);
        	if (lock == false)
        	{
        		connectionClose();
            	setVisible(false);
                System.exit(1);
        	}
        }
        else if (aE.getActionCommand() == "Who Am I")
            displayWhoami();
        else if (aE.getActionCommand() == "Available")
        {
        	presenceSetAvail();
        	list.setAvailable();
        }
        else if (aE.getActionCommand() == "Away")
        {
        	presenceSetUnavail();
        	list.setUnavailable();
        }
        else if (aE.getActionCommand() == "Join Group Chat") 
        {
            ;
        }
        else if (aE.getActionCommand() == "Join Anabas Chat") 
            anabasChatPrompt();
        else if (aE.getActionCommand() == "Send Message")
            sendMessage();
        else if (aE.getActionCommand() == "Email Contact")
            msgDialogLaunch("Not supported", "Email contact is not supported");
        else if (aE.getActionCommand() == "Add Contact")
            presenceSubscribeInfo();
        else if (aE.getActionCommand() == "Edit Contact")
            presenceUpdateInfo();
        else if (aE.getActionCommand() == "Remove Contact")
            presenceUnsubscribeRequest();
        else if (aE.getActionCommand().equals(SHOW_ACTIVE)) {
            showAll = false;
            zList.setAllExpanded();
            try {
                // The same menu item switches between the two views by swapping its label and
                // command. createMenuPanel picks the starting label from showAll.
                MenuItem menuItem= (MenuItem) aE.getSource();
                menuItem.setLabel(SHOW_ALL);
                menuItem.setActionCommand(SHOW_ALL);
                list.activeDisplay();
            }
            catch (Exception e) {
            }
        }
        else if (aE.getActionCommand().equals(SHOW_ALL)) {
            showAll = true;
            zList.setAllExpanded();
            try {
                MenuItem menuItem= (MenuItem) aE.getSource();
                menuItem.setLabel(SHOW_ACTIVE);
                menuItem.setActionCommand(SHOW_ACTIVE);
                list.display();
            }
            catch (Exception e) {
            }

        }
    }


    /**
     * Log off from this IM application<br>
     * cleans up the chat windows and the contact list, 
     * and sets the logged off status                      */
    public void logOff()  {
    	
    	// Two events are sent, 05 and then 02, before the local state is cleared. lock is released
    	// only after the roster is emptied.
    	eventString = IDString + "05";
    	send(eventString);
    	eventString = "";

        eventString = IDString + "02";
    	send(eventString);
    	eventString = "";
        Chats.clearAll();
        zList.removeAll();
        jidMe.setStatus("LoggedOff");
        lock = false;
    }
    
    /** 
     * closes the TCP/IP connection
     */
    public void connectionClose(){
    	try{
    		dos.flush();
	    	dos.close();
	    	dis.close();
	    	socket.close();
    	}
    	catch (IOException connectionIOException) {
    	}
    }

    public boolean isLoggedOff() {
        String status = jidMe.getStatus();
        if(status != null) {
            if( status.equals("LoggedOff"))
                return true;
        }
        return false;
    }    

    /**
     * Create a TCP/IP socket connection to the hostname 
     * and open the stream for sending and receiving messages
     */
    public void IMcomm(){
    	try {
    		socket = new Socket(txtIP,Port);
      		dis=new DataInputStream(socket.getInputStream());
            dos=new DataOutputStream(socket.getOutputStream());
    	} catch(Throwable t) {
    		System.err.println(t);
    		t.printStackTrace();
    		System.exit(1);
    	}
    }

    /**
     * method send() takes in event description as a String
     * then sends it, prefixed with its length, to the
     * Instant Messenger backend through the established connection
     */
    public void send(String strObj) {
    	try {
    		// The length prefix counts bytes in the platform default charset, not characters. For
    		// example, a 3-character string that encodes to 5 bytes is sent as the int 5 followed
    		// by those 5 bytes.
    		byte b[] = strObj.getBytes();
    		dos.writeInt(b.length);
    		dos.write(b);
    	}
    	catch (Exception sEx){
    		sEx.printStackTrace();
    	}
    }
    
    /**
     * Read one length-prefixed message from the backend IM program
     * and split it into its ids, event id and event data
     */
    public void loopreceive() {
    	Hashtable message = new Hashtable();
    	try{
    		int messageLength = dis.readInt();
    		if (messageLength < 0)
    			throw new IOException("Invalid message length: " + messageLength);
    		byte b[] = readMessageBytes(messageLength);
    		message.put("mid",new String(b,0,1));
    		message.put("aid",new String(b,1,1));
    		message.put("tid",new String(b,2,1));
    		message.put("eid",new String(b, 3,2));
    		// The payload is everything after the five header bytes. A message shorter than five
    		// bytes makes this constructor throw. The catch below prints it and the receive loop
    		// carries on with the next message.
    		String temstr = new String(b,5,messageLength-5);
    		message.put("edata",temstr);
    		readData((String)message.get("eid"), temstr);

    	}
    	catch (EOFException | SocketException ex){
    		// The connection has ended, so no message can come any more: close it and exit, as
    		// IMcomm does when there is no connection.
    		ex.printStackTrace();
    		connectionClose();
    		System.exit(1);
    	}
    	catch (Exception ex){
    		ex.printStackTrace();
    	}
    }


    /**
     * Read the given number of bytes from the backend connection,
     * growing the buffer only as the data arrives
     */
    private static byte[] readMessageBytes(int length) throws IOException {
    	// The initial capacity is capped at 8192. A large length prefix then does not reserve that
    	// much memory until the bytes actually arrive.
    	ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
    	byte chunk[] = new byte[8192];
    	int remaining = length;
    	while (remaining > 0) {
    		// read may return fewer bytes than asked for, so the loop repeats until the announced
    		// length is complete. A return of -1 means the stream ended in mid-message.
    		int n = dis.read(chunk, 0, Math.min(remaining, chunk.length));
    		if (n < 0)
    			throw new EOFException();
    		out.write(chunk, 0, n);
    		remaining -= n;
    	}
    	return out.toByteArray();
    }


    /**
     * Given the event ID and the message
     * parse the message and display it on IM GUI
     */
    public void readData(String eid, String message){
    	if (eid.equals("01")) {
    		// "\00" is the octal escape for the NUL character, so fields are split on NUL.
    		// StringTokenizer merges runs of delimiters and never returns an empty token, so an
    		// empty field would shift every later field left by one. The fixed arity of seven
    		// tokens depends on each field being non-empty.
    		StringTokenizer st = new StringTokenizer(message, "\00");
		infoQueryReceived(st.nextToken(),st.nextToken(),st.nextToken(),st.nextToken(),
				st.nextToken(),st.nextToken(),st.nextToken());
    	}
    	if (eid.equals("02")) {
    		StringTokenizer st = new StringTokenizer(message, "\00");
    		while(st.hasMoreTokens()) {
    			// Tokens are consumed two at a time. An odd token count makes the second nextToken
    			// throw NoSuchElementException, which loopreceive catches, so that message is
    			// dropped.
    			unsupportedTag(st.nextToken(),st.nextToken());}
    	}
    	if (eid.equals("03")) {
    		StringTokenizer st = new StringTokenizer(message, "\00");
		msgReceived(st.nextToken(),st.nextToken(),st.nextToken(),st.nextToken(),
				st.nextToken());
    	}
    	if (eid.equals("04")) {
    		StringTokenizer st = new StringTokenizer(message, "\00");
		presenceReceived(st.nextToken(),st.nextToken(),st.nextToken(),st.nextToken(),
				st.nextToken(),st.nextToken(),st.nextToken(),st.nextToken());
    	}
    	// Event 05 from the backend forces a full log off, which itself sends events 05 and 02,
    	// followed by a new logon with the stored password.
    	if (eid.equals("05")) {
    		logOff();
    		logonUser(jidMe.getUsername(), txtPassword);
    	}
    	if (eid.equals("06")) {
    		StringTokenizer st = new StringTokenizer(message, "\00");
    		while(st.hasMoreTokens()) {
    			error(st.nextToken());}
    	}
    	if (eid.equals("11")) {
    		StringTokenizer st = new StringTokenizer(message,"\00");
    		String mfrom = st.nextToken();
    		String mbody = st.nextToken();
			// A sender of a single space stands for no sender and is shown as empty.
			if(" ".equals(mfrom))
				mfrom = "";
    		anabasMsgReceived(mfrom,mbody);
    	}
    }

    /**
     * User attempts to log on server
     */
    public boolean logonUser(String txtID, String userPassword) {
        int             nAt;

        // Only the part before the first "@" is kept, so "alice@host" logs on as "alice". The
        // server always comes from jidMe.
        nAt = txtID.indexOf("@");
        if (nAt > -1)
            txtID = txtID.substring(0, nAt);    // drop the server part

        jidMe.setUsername(txtID);

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (jidMe.getUsername().length() == 0) {    // a user name is required
            msgDialogLaunch("Error Encountered", "User name missed");
            return false;
        }

        // use the XML host, or the server if none is set
        String hostname = xmlHost();
        // xmlHost always returns an empty string, so the host sent here is always the user's
        // server.
        if(hostname.equals("")) {
            hostname =  jidMe.getServer();
        }

	// The port travels as the text "5222" inside the event, not as the socket port used by IMcomm.
	eventString = IDString + "01"+jidMe.getServer()+"\00"+hostname+"\00"+"5222";
	send(eventString);
	eventString = "";
        zList.removeAll();
        // These four placeholder rows sit at fixed indices. agentsProcessing checks that index 0
        // still reads "Please Wait..." and then replaces index 2, so their order must not change.
        zList.insertElementAt("Please Wait...", 0);
        zList.insertElementAt("Logon...Done", 1);
        zList.insertElementAt("Gateways...", 2);
        zList.insertElementAt("Contacts...", 3);

	eventString = IDString + "03"+txtID+"\00"+userPassword+"\00"+"JabberPDA";
	send(eventString);
	eventString = "";
        // The reply to this request comes back as an info query with xmlns "Agents". That reply
        // fills the agent table, sends event 08 and then sets presence to Online, so the initial
        // presence depends on this request being answered.
        eventString = IDString + "12"+hostname+"\00"+"Agents";
	send(eventString);
	eventString = "";
        

        return true;
    }

    /**
     * The user has entered Available state
     * allows to receive messages and invitations
     */
    public void presenceSetAvail() {
        String strStatus = "Online";
        groupChatPresence(strStatus);
	// Fields with no value are sent as a single space, not an empty string. Fields are
	// NUL-separated and read by position, and an empty one would vanish on any side that tokenizes
	// this way.
	eventString = IDString+"07"+" "+"\00"+" "+"\00"+" "+"\00"+strStatus+"\00"+"1"+"\00"+" ";
	send(eventString);
	eventString = "";
    }

    /**
     * The user has entered Unavailable state
     * the user won't receive any messages or invitations
     */
    public void presenceSetUnavail() {
        groupChatPresence("Away");
        eventString = IDString+"07"+" "+"\00"+" "+"\00"+" "+"\00"+"Away"+"\00"+"1"+"\00"+"away";
	send(eventString);
	eventString = "";
    }


    /**
     * Process agents info from the xContent
     */
    private void agentsProcessing(String xContent) {
        Object oTemp;
        oTemp = zList.getElementAt(0);
        if ( (oTemp instanceof String) && (((String)oTemp).compareTo("Please Wait...") == 0)) {
            zList.removeElementAt(2);
            zList.insertElementAt("Gateways...Done", 2);
        }

        String strJID = "";
        String strStatus = "";
        String strType = "";
        MiniXMLParser moParserAgents = new MiniXMLParser();
        MiniXMLParser moParserAgent = new MiniXMLParser();
        String strAgent = moParserAgents.parseTag(xContent, "agent", true);
        while (strAgent.length() > 0) {
            strJID = moParserAgent.parseTag(strAgent, "jid");
            strType = moParserAgent.parseTag(strAgent, "service");
            strStatus = moParserAgent.parseTag(strAgent, "name");
            // An agent whose service is "private" becomes the group chat server; if there are
            // several, the last one wins. All other agents are kept by JID, and their service type
            // later names gateway roster items.
            if (strType.compareTo("private") == 0) {
                grpChatServer = strJID;
            }
            else {
                agents.put(strJID, strType);
            }
            strAgent = moParserAgents.parseNextTag(xContent, "agent", true);
        }
        
   	eventString = IDString+"55";
	send(eventString);
	eventString = "";
    }


    /**
     * Info queries are usually preformed as a
     * result of sending of IQ packet
     */
    public void infoQueryReceived(String tfrom,
                                  String tto,
                                  String txmlns,
                                  String tType,
                                  String xContent,
                                  String tvalue,
                                  String tcode) {

        // Agents reply:
	if ( txmlns.compareTo("Agents") == 0 ) {
            agentsProcessing(xContent);
            eventString = IDString+"08"+"JabberPDA";
	    send(eventString);
	    eventString = "";
            presenceSetAvail();
            return;
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); // reset cursor

        // Code 401 on a logon reply means the logon was refused. The roster, still holding only
        // the placeholder rows, is cleared.
        if (txmlns != null && txmlns.equalsIgnoreCase("logon") && tcode.compareTo("401") == 0) {
            zList.removeAll();
            return;
        }
        else if ((txmlns != null) && (txmlns.equalsIgnoreCase("Create New Account"))) {
            // Code 409 on account creation means the account could not be created. Any other code
            // is treated as success and logs on at once with the stored password.
            if ( tcode.compareTo("409") == 0 ) {
                zList.removeAll();
                return;
            }
            logonUser(jidMe.getUsername(), txtPassword);    // ..and logon to the newly created jid
            msgDialogLaunch("Create New Account", "Your account has been activated. Your new jabber address is: " +
                    jidMe.getUsername() + "@"+ jidMe.getServer());    // tell them of their newly created account
            return;
        }

        if (tType != null && tType.equalsIgnoreCase("ERROR"))
        {
            return;
        }

        if (xContent == null)
            xContent = "";

        String strCleaned = moStringCleanup.Cleanup(xContent);

        MiniXMLParser moMiniXMLParser = new MiniXMLParser();

        JID moFrom = new JID(tfrom);
        JID moTo = new JID(tto);
        // Group chats are keyed by room name. An info query addressed to a room that is already
        // joined only refreshes that room's nick list and never reaches the roster code below.
        GroupChat oChat     = (GroupChat) groupChats.get(moTo.getUsername());
        if (oChat != null) {
            // Already in chat
            // Get the nick list for groupchat...
            if (txmlns.compareTo("GroupChatJoin") == 0 && oChat != null) {
                oChat.presence(this, moFrom.getNick());
            }
            return;
        }

        if (strCleaned.trim().length() == 0) {
            if ( txmlns.compareTo("JabberPDA") == 0 ) {
                zList.removeAll();

                zList.add("First Time User?");
                zList.add("1) Click User");
                zList.add("     from the Main Menu");
                zList.add("2) Click Add Contact");
                zList.add("3) Complete the form");
                zList.add("     to add a new contact");
            }
            return;
        }

        // every item is taken from the cleaned content
        String strXMLReply = moMiniXMLParser.parseTag(strCleaned, "item", true);

        while (strXMLReply.length() > 0) {
            IQItem curIQItem = new IQItem(strXMLReply);
            if ((curIQItem.getName() == "") && agents.containsKey(curIQItem.getServer())) {
                String strAgentType = (String) agents.get(curIQItem.getServer());

                curIQItem.setNick(strAgentType);
                curIQItem.setName(strAgentType);
                curIQItem.setGroup("~Gateways~");
            }

            if (curIQItem.getNick().length() == 0) {
                curIQItem.setNick(curIQItem.getName() + "@" + curIQItem.getServer());
            }

            if (JID.validJID(curIQItem.getName(), curIQItem.getServer())) {
                JID zJID = new JID(curIQItem.getName(),
                                   curIQItem.getServer(),
                                   curIQItem.getNick(),
                                   curIQItem.getGroup());

                if (curIQItem.getSubscription().compareTo("remove") == 0) {
                    // Remove from list if subscription == remove

                    if (zList.getJID(zJID, JID.MSK_USERNAME + JID.MSK_SERVER) != null) {
                        zList.jidRemove(zJID, JID.MSK_USERNAME + JID.MSK_SERVER);
                    }
                }
                else {
                    // Items with subscription "none" and no pending ask are left out of the
                    // roster. Items with a pending "subscribe" are shown as Pending.
                    if (!( (curIQItem.getSubscription().compareTo("none") == 0) // Leave off none queries
                           && (curIQItem.getAsk().compareTo("") == 0))) {
                        try {
                            if (curIQItem.getAsk().compareTo("subscribe") == 0) {
                                // Check to see if we are "pending"...
                                zJID.setStatus("Pending");
                            }

                            // Check to see if it already exists...
                            JID oldJID = zList.getJID(zJID, JID.MSK_USERNAME + JID.MSK_SERVER);
                            // An entry that already exists is replaced, but its current status is
                            // kept. A roster push therefore does not reset a contact who is online
                            // back to offline.
                            if (oldJID != null) {
                                zJID.setStatus(oldJID.getStatus());
                                zList.jidRemove(zJID, JID.MSK_USERNAME + JID.MSK_SERVER);
                            }

                            zList.jidAdd(curIQItem.getGroup(), zJID, false);
                        } catch (RuntimeException re) {
                            // entries that cannot be updated are skipped
                        }                        
                    }
                }
            }

            strXMLReply = moMiniXMLParser.parseNextTag(strCleaned, "item", true);
        }

        zList.display();
    }

    /**
     * dummy method for unsupported tags
     */
    public void unsupportedTag (String tStatusCode, String tAttrVal){
    }


    /**
     * When the user receives a message
     * message windows will be opened(if there's no other chat window
     * associated with that user), and display the message
     */
    public void msgReceived(String tfrom, String tType, String tbody, String thtml, String ttextString) {
        JID     moFrom      = new JID(tfrom);
        boolean bText       = false;
        boolean bGroup      = false;

        if (tType.compareTo("groupchat") == 0) {
            bGroup = true;
            GroupChat oChat = (GroupChat) groupChats.get(moFrom.getUsername());
            if (oChat == null) {
                // Check to see if we have a prompt
                if (tbody.indexOf("Invitation to:") == 0) {
                    groupChatPrompt(moFrom.getUsername());
                    return;
                }
            }
            else {
                // A groupchat message with no resource comes from the room itself. It is shown as
                // system text with an empty nick, not as a chat line.
                if (moFrom.getResource().length() == 0) {
                    // No Resource in JID (This is a host message)
                    bText = true;
                    moFrom.setNick("");
                }
                else {
                    // The room echoes our own messages back under our own resource. They are
                    // dropped so they are not shown twice.
                    if (oChat.getMyResource().compareTo(moFrom.getResource()) == 0) {
                        return;                    // My own resource, drop it...
                    }

                    moFrom.setNick(oChat.getNick(moFrom.getResource()));
                }
            }

        }

        if (!Chats.find(moFrom)) {
            JID zJID = zList.getJID(moFrom, JID.MSK_USERNAME + JID.MSK_SERVER);
            if (zJID == null) {
                // Ignore messages from unknown senders without a user name
                if(moFrom.getUsername().length() == 0){
                    return;
                }
                
                // Filter out message that is from group chat...
                if (bUsingGroupChatAsRoster(moFrom)) {
                    return;
                }

                // Since were not using groupchat rosters, add the user if it is not there
                zList.jidAdd("Friends", moFrom);
                zJID = moFrom;
            }

            int[] trytoPlace = new int[2];
            childWindowPlacement(trytoPlace, 200, 200);

            if (bGroup) {
                if (!bUsingGroupChatAsRoster(zJID)) {
					Chats.startChatn(zJID.getJID(), jidMe, zJID, trytoPlace[0],
							trytoPlace[1], true);
				}
            }
            else {
                Chats.startChatn(zJID.getNick(), jidMe, zJID,
                        trytoPlace[0], trytoPlace[1]);
            }

        }



        MiniXMLParser moParsex = new MiniXMLParser();
        String strHTML = moParsex.parseTag(thtml, "span", false);

        // If the HTML part has no span element, the whole HTML string is shown after cleanup.
        if (strHTML.length() == 0) {
            strHTML = thtml;
        }
        if (bText) {
            if (bGroup) {
                Chats.systemMsg(moFrom, moStringCleanup.Cleanup(strHTML));
            }
            else {
                Chats.statusSet(moFrom, moStringCleanup.Cleanup(strHTML));
            }
        }
        else {
            Chats.msgReceived(moFrom, moStringCleanup.Cleanup(strHTML));
        }
    }

    /**
     * Anabas has received a message
     * should post this message to the anabas client
     */

    public void anabasMsgReceived(String nick, String msg) {
        Chats.msgReceivedFromAnabas(sID, nick, moStringCleanup.Cleanup(msg));
    }
    

    /**
     * Presence was received
     */
    public void presenceReceived(String tid,
                                 String tfrom,
                                 String tType,
                                 String tstatus,
                                 String ttextString,
                                 String tValue,
                                 String tExtra,
                                 String tcode) {

        // Presence carrying code 401 is ignored entirely.
        if (tcode.compareTo("401") == 0) {
            return;
        }

        JID    moFrom                    = new JID(tfrom);

        // Return if its my own presence
        if (moFrom.getJID().compareTo(jidMe.getJID()) == 0)
            return;

        GroupChat   oChat               = (GroupChat) groupChats.get(moFrom.getUsername());

        // Presence Type is [subscribe]
        if (tType.compareTo("subscribe") == 0) {
            JID zCurJID = zList.getJID(moFrom, JID.MSK_USERNAME + JID.MSK_SERVER);

            // Requests from users not in the contact list are ignored
            if (zCurJID != null) {
                zCurJID.setGroup(zList.getGroupName(zCurJID, JID.MSK_USERNAME + JID.MSK_SERVER));

                // Add them so contact will be added as well...
                rosterAddUser(zCurJID);
            }
        }

        // Presence Type is [unsubscribe]
        else if (tType.compareTo("unsubscribe") == 0) {
            JID zJID = zList.getJID(moFrom, JID.MSK_USERNAME + JID.MSK_SERVER);

            if (zJID != null) {
                // Let the user know...
                vUnsubscribers.addElement(moFrom.getUsername() + "@" + moFrom.getServer());

                msgDialogLaunch("User Unsubscribe", zJID.getUsername() + "@" + zJID.getServer() +
                        "\n" + "is unsubscribing from your presence information" + "\n" +
                        "and is being dropped from your contact list.");
            }
        }

        // Presence Type is [unsubscribed]
        else if (tType.compareTo("unsubscribed") == 0) {
            if (vUnsubscribers.contains(moFrom.getJID())) { // Byebye
                vUnsubscribers.removeElement(moFrom.getJID());
            }
            else { // Display reason...
                String strNewLine = "\n";

                if (tstatus.compareTo("Not Found") == 0) {
                    msgDialogLaunch("User not found",
                            "We were unable to add " +
                            moFrom.getJID() + " to your contact list." + strNewLine +
                            "Possible reasons:" + strNewLine +
                            "  (1) We were unable to contact the users " + "Jabber server." + strNewLine +
                            "  (2) The Jabber address you supplied " + "does not exist.");
                }
                else {
                    msgDialogLaunch("Subscription Denied",
                            moFrom.getJID() +
                            " denied your subscription request.");
                }
            }

            zList.jidRemove(moFrom, JID.MSK_USERNAME + JID.MSK_SERVER);
        }

        // This packet has to do with GroupChat
        else if ((oChat != null) && (tType.compareTo("unavailable") == 0)) {
            // Remove the groupChat user from memory
            oChat.userLeave(moFrom.getResource());

            // Room members are stored in a roster group named by the room JID. They are matched by
            // group and resource, not by user and server.
            moFrom.setGroup(moFrom.getJID());
            zList.jidRemove(moFrom, JID.MSK_GROUP + JID.MSK_RESOURCE);
        }

        // The user has signed off completely...
        else if (tType.compareTo("unavailable") == 0) {
            tstatus = moStringCleanup.Cleanup(tstatus);
            Chats.statusSet(moFrom, tstatus);
            zList.jidUpdate(moFrom, "", JID.MSK_USERNAME + JID.MSK_SERVER);
        }

        // Presence Type is [away]
        else if (tstatus.compareTo("away") == 0) {
            tstatus = moStringCleanup.Cleanup(tstatus);

            Chats.statusSet(moFrom, tstatus);
            zList.jidUpdate(moFrom, "away", JID.MSK_USERNAME + JID.MSK_SERVER);
        }

        // Presence Type is [?]
        else {
            if (oChat != null) {
                String strNick = moFrom.getResource();
                oChat.userJoin(strNick, strNick);

                JID moGroup = new JID(tfrom);
                moGroup.setGroup(moGroup.getJID());
                moGroup.setNick(strNick);

                moFrom = new JID(tfrom);
                moGroup.setUsername(strNick);
                moGroup.setServer(moFrom.getServer());

                if (zList.getJID(moGroup, JID.MSK_USERNAME + JID.MSK_SERVER + JID.MSK_RESOURCE + JID.MSK_GROUP) == null) {
                    zList.jidAdd(moGroup.getGroup(), moGroup);
                }
            }
            else {
                // Presence from a gateway without a user name gets the agent name
                if (moFrom.getUsername().length() == 0 && agents.containsKey(moFrom.getServer())) {
                    moFrom.setUsername( (String) agents.get(moFrom.getServer()));
                }

                // In this branch oChat is always null, so only presence that carries a status text
                // updates the contact. Presence with an empty status leaves the roster unchanged.
                if (oChat != null || (tstatus != null && tstatus.length() != 0)) {
                    if (tstatus == null) {
                        tstatus = "";
                    }
                    // An empty status means the contact is online
                    if (tstatus == "" || tstatus.length() == 0) {
                        tstatus = "Online";
                    }
                    tstatus = moStringCleanup.Cleanup(tstatus);

                    if (oChat != null) {
                        moFrom.setGroup(moFrom.getJID());
                        if (!bUsingGroupChatAsRoster(moFrom)) {
                            moFrom.setNick(oChat.getNick(moFrom.getResource()));

                            Chats.statusSet(moFrom, tstatus);
                            zList.jidUpdate(moFrom, tstatus, JID.MSK_GROUP + JID.MSK_RESOURCE);
                        }
                    }
                    else {
                        Chats.statusSet(moFrom, tstatus);
                        zList.jidUpdate(moFrom, tstatus, JID.MSK_USERNAME + JID.MSK_SERVER);
                    }
                }
            }
        }

    }

    /**
     * return the rosterlist in XML form
     */
    public String rosterListToXML() {
        return zList.toXML(jidMe.getNick());
    }


    /**
     * Invite a user to a particular chat
     */
    public int inviteUser(String strJID, String strRoom, String strMessage) {
        eventString = IDString + "18"+strJID+"\00"+grpChatServer+"\00"+strRoom+"\00"+strMessage;
        send(eventString);
        eventString = "";
        return 1;
    }


    public void rawXML(String sInput) {
    }

    public void error(String tErrorText) {
    }


    /**
     * send a message to the target
     */

    public void msgSend(JID moTarget, String strMessage) {
    	// The target is addressed as user@server, so any resource in moTarget is not sent.
    	eventString = IDString+"11"+moTarget.getUsername()+"@"+moTarget.getServer()+"\00"+" "+"\00"+" "+"\00"+strMessage+"\00"+" ";
    	send(eventString);
    	eventString = "";
    }	
    
    /**
     * send message to anabas
     */
    
    public void msgSendToAnabas(String sessionId, String nick, String strMessage) {
    	String msgBody = moStringCleanup.Cleanup(strMessage);
    	eventString = IDString+"61"+"textchat"+"\00"+sessionId+"\00"+nick+"\00"+msgBody;
    	send(eventString);
    	eventString = "";
    }

    /**
     * Called when a chat window closes.
     */
    public void chatWindowClosing(JID moTarget) {
        GroupChat oChat = (GroupChat) groupChats.get(moTarget.getUsername());
        if (oChat != null) {
            // We are closing the window...
            oChat.leave(this);
            // The room is taken out of the table before its roster group is removed.
            // chatWindowClosing is then the only place that ends a room.
            groupChats.remove(moTarget.getUsername());
            zList.groupRemove(moTarget.getJID());
        }
        Chats.closing(moTarget);
    }


    /**
     * True if the JID starts with a dot
     */
    private boolean bUsingGroupChatAsRoster(JID moFrom) {
        // A JID beginning with "." marks a roster entry that stands for a group chat. Such senders
        // are neither added as contacts nor given a chat window from here.
        if (moFrom.getJID().indexOf(".") == 0) {
            return true;
        }
        return false;
    }


    /**
     * Group chat prompt without a room name.
     */
    public void groupChatPrompt() {
        groupChatPrompt("");
    }


    /**
     * groupChatPrompt() tells the user when no group chat server is known.
     */
    public void groupChatPrompt(String strRoom) {

        if (grpChatServer.length() == 0) {
            msgDialogLaunch(
                                        "Group Chat not supported",
                                        "Group Chat has not been installed for the " + jidMe.getServer() + " Jabber Server.");

            return;
        }
    }


    /**
     * groupChatPresence() is used to send presence information to groupChat rooms which are in session.
     */
    public void groupChatPresence(String strStatus) {
        Enumeration moEnum = groupChats.keys();
        GroupChat curChat;

        while (moEnum.hasMoreElements()) {
            String key = (String) moEnum.nextElement();
            curChat = (GroupChat) groupChats.get(key);
            // Every room currently joined receives the same status text as the main presence.
            curChat.presenceChange(this, strStatus);
        }
    }


    /**
     * groupChatCreate() is called when the user is creating a new group chat room.
     * This method is similar to groupChatEnter(). However, with chat rooms any presence will create
     * or join an existing room.
     */
    public void groupChatCreate(String strXML) {
        MiniXMLParser moParser = new MiniXMLParser();

        String strRoom = moParser.parseTag(strXML, "Room");
        String strNick = moParser.parseTag(strXML, "Nick");
        String strPass = "";

        if ( (strRoom.trim().length() == 0) || (strNick.trim().length() == 0)) {
            msgDialogLaunch("Invalid Entry", "Joining a groupchat requires both Room and Nickname inputs");
        }
        else
            groupChatEnter(strRoom, strNick, strPass);
    }


    /**
     * Enter a groupchat room with self given nickname
     */
    public void groupChatEnter(String strJID) {
        groupChatEnter(strJID, jidMe.getNick(), "");
    }


    /**
     * Waits a short while for the group chat server to become known,
     * then joins the room.
     */
    public void groupChatEnter(String strRoom, String strNick, String strPass) {
        int nCount;
        int nTries;
        boolean bError;

        bError          = false;
        nTries          = MAX_GROUP_CHAT_TRIES;
        // This busy-waits for at most MAX_GROUP_CHAT_TRIES rounds for the agents reply to set
        // grpChatServer. When the rounds run out, it joins anyway, even if the server is still
        // empty.
        while ((nTries > 0) && (grpChatServer.length() == 0) && !bError) {
            try {
                for (nCount = 0; nCount <= 100000; nCount++);
                nTries--;
            }
            catch (Exception e) {
                bError = true;
            }
        }

        GroupChat   oChat = new GroupChat(strRoom, grpChatServer, strNick, strPass);
        oChat.join(this);
        // Rooms are stored by room name, while messages and presence look a room up by the
        // user-name part of the sender's JID. The room name must therefore equal that user part,
        // as in "room@" + grpChatServer.
        groupChats.put(strRoom, oChat);
    }

    /**
     * groupChatDestroy() removes the group chat window from memory
     */
    public void groupChatDestroy(String strRoom) {
        // The room JID is rebuilt as room@grpChatServer. If grpChatServer has changed since the
        // room was joined, the lookup by user name still finds the room, but the roster group
        // removed is the rebuilt JID.
        chatWindowClosing(new JID(strRoom + "@" + grpChatServer));
    }


    /**
     * The following anabasChat methods open and close Anabas chats. The prompt builds the
     * nick and id, anabasChatCreate() checks them and passes them to anabasChatEnter(),
     * which connects and opens the chat window.
     */
    public void anabasChatPrompt() {
        // The chat id is the session id given as the seventh line of IMconfig.txt.
        String strXML   = "<Nick>" + jidMe.getNick() + "</Nick>" + "<ID>" + sID + "</ID>";
        anabasChatCreate(strXML);
    }

    public void anabasChatCreate(String strXML) {
        MiniXMLParser moParser = new MiniXMLParser();

        String strNick = moParser.parseTag(strXML, "Nick");
        String strid = moParser.parseTag(strXML, "ID");

        if ( (strNick.trim().length() == 0) || (strid.trim().length() == 0)) {
            msgDialogLaunch("Invalid Entry", "Joining a Anabas requires both Name and ID inputs");
        }
        else
            anabasChatEnter(strNick, strid);
    }

    public void anabasChatEnter(String strNick, String strid) {    	
    	// fixed chat host
    	String host = "chat.server.example";
        GroupChat   oChat = new GroupChat(strid, host, strNick, "");
        myAnabasNick = strNick;
        
        // Joining sends event 81 with the fixed host twice and port 443 before the chat window
        // opens. The GroupChat object is kept only in anabasChats.
        eventString = IDString+"81"+host+"\00"+host+"\00"+"443";
    	send(eventString);
    	eventString = "";

        anabasChats.put(strid, oChat);
        int[] trytoPlace = new int[2];
        childWindowPlacement(trytoPlace, 200, 200);
        Chats.startChatnToAnabas(strid, strNick);
    }

	public void anabasChatDestroy(String strid) {
        // The table entry is removed only if present, but event 85 and the window close are always
        // sent.
        if(anabasChats.get(strid) != null)
        	anabasChats.remove(strid);
        eventString = IDString + "85";
    	send(eventString);
    	eventString = "";
    	Chats.closing(strid);
	}

    /**
     * Accepts a user's subscription, adds them to the roster and subscribes to them
     */
    public void rosterAddUser(String strXML) {
        rosterAddUser(getJIDFromXML(strXML));
    }

    public void rosterAddUser(JID zJID) {
        // Accepting a subscription takes three steps in this order: confirm with "subscribed", add
        // the contact to the roster (event 09), then subscribe back. The contact's presence is
        // then shared in both directions.
        eventString = IDString+"07"+zJID.getJID()+"\00"+" "+"\00"+"subscribed"+"\00"+" "+"\00"+"1"+"\00"+" ";
	    send(eventString);
	    eventString = "";

        eventString = IDString+"09"+zJID.getJID()+"\00"+zJID.getNick()+"\00"+zJID.getGroup();
	    send(eventString);
	    eventString = "";

	    eventString = IDString+"07"+zJID.getJID()+"\00"+" "+"\00"+"subscribe"+"\00"+" "+"\00"+"1"+"\00"+" ";
	    send(eventString);
	    eventString = "";
    }

    /**
     * Returns the default jabber server
     */
    public String getServer() {
        String server;

        try {
            // This method always returns "jabber.org".
            server = "jabber.org";
        }
        catch (NullPointerException npe) {
            server = "jabber.org";
        }

        return server;
    }
    
    /**
     * Returns the server hostname for xml connections (none set)
     */
    public String xmlHost() {
        String server;

        try {
            server = "";
        }
        catch (NullPointerException npe) {
            server = "";
        }

        return server;
    }

    /**
     * User would like to add/subscribe to a contact.
     */
    public void presenceSubscribeInfo() {
        Chats.addContact();
    }


    /**
     * User would like to change the info of their contact.
     */
    public void presenceUpdateInfo() {
        if (!zList.isJIDSelected()) {
            msgDialogLaunch("Error Encountered", "Please select a contact.");
        }
        else {
            JID zSelJID = zList.getSelectedJID();
            zSelJID.setGroup(zList.getGroupName(zSelJID, JID.MSK_USERNAME + JID.MSK_SERVER));

            // Default to Friends when the contact has no group
            String strGroupName = zSelJID.getGroup();
            // A contact with no group is offered as "Friends" in the edit form, the same group
            // unknown senders are added to.
            if (strGroupName.length() == 0) {
                strGroupName = "Friends";
            }
            Chats.updateContact(zSelJID.getJID(), zSelJID.getNick(), strGroupName);
        }
    }


    public void presenceUnsubscribeRequest() {
        if (zList.isGroupSelected() || !zList.isJIDSelected()) {
            msgDialogLaunch("Error Encountered", "Please select a contact.");
        }
        else {
            JID zJID = zList.getSelectedJID();

            msgDialogLaunch("Remove this contact",
                                      zJID.getNick() + " will be removed in your list.");

            // The contact is removed at once. The dialog above is only a notice, not a
            // confirmation.
            presenceUnsubscribe("<JID>" + zJID.getJID() + "</JID><Nick>" + zJID.getNick() + "</Nick>");
        }
    }


    public void  msgDialogLaunch(String title, String text) {
        new MessageBox(this, title, text);
    }


    /**
     * Gets the username of the person logged on and displays it on a msgDialog
     */
    public void displayWhoami() {
    	String host = xmlHost();
    	
    	if(host == null || host.equals(""))
    		host =  jidMe.getServer();
        msgDialogLaunch("Who Am I", jidMe.getUsername() + "@" + host);
    }


    /**
     * sendMessage(): opens a chat with the selected contact.
     */
    public void sendMessage() {
        if (zList.isJIDSelected()) {
            JID jidchat = (JID) zList.getSelectedItem();
            sendMessage(jidchat);
        }
    }


    /**
     * sendMessage(): opens a chat with the given contact
     */
    public void sendMessage(JID jidchat) {
        launchChat(jidchat);
    }


    /**
     * launchChat(): opens a chat with the contact depending on its status;
     * gateways get no chat.
     */
    public void launchChat(JID jidchat) {
        String strXML;

        // Contacts in the "~Gateways~" group are agents, not people, so no chat is opened for
        // them.
        if (zList.getGroupName(jidchat, JID.MSK_USERNAME + JID.MSK_SERVER).compareTo("~Gateways~") == 0)
            ;
        else {
            // A null, empty or single-space status counts as offline. The chat still opens, and
            // the user is told messages will be stored.
            if ((jidchat.getStatus() == null) || (jidchat.getStatus() == "") || (jidchat.getStatus() == " ")) {
                msgDialogLaunch(jidchat.getNick()  + " is offline", "Messages will be stored.");

                strXML = "<JID>" + jidchat.getJID() + "</JID>"  + "<Nick>" + jidchat.getNick() + "</Nick>";
                startChat(strXML);
            }
            else if (jidchat.getStatus().compareTo("Online") == 0 || jidchat.getStatus().compareTo("Available") == 0) {
                strXML = "<JID>" + jidchat.getJID() + "</JID>"  + "<Nick>" + jidchat.getNick() + "</Nick>";
                startChat(strXML);
            }
            else if (jidchat.getStatus().compareTo("Away") == 0 || jidchat.getStatus().compareTo("Extended Away") == 0) {
                msgDialogLaunch(jidchat.getNick() + " is away", "Messages will be sent.");

                strXML = "<JID>" + jidchat.getJID() + "</JID>"  + "<Nick>" + jidchat.getNick() + "</Nick>";
                startChat(strXML);
            }
            else if (jidchat.getStatus().compareTo("Do Not Disturb") == 0) {
                // Do Not Disturb only shows a notice; no chat window is opened.
                msgDialogLaunch("Do Not Disturb " + jidchat.getUsername(), "Messages will NOT be delivered.");
            }
        }
    }

    /**
     * startChat: builds a chatwindow for the contact
     */
    public void startChat(String strXML) {
        JID jidChat = getJIDFromXML(strXML);

        int[] trytoPlace = new int[2];
        childWindowPlacement(trytoPlace, 200, 200);

        Chats.startChatn(jidChat.getNick(), jidMe, jidChat,
                                   trytoPlace[0], trytoPlace[1], false);
    }


    /**
     * Builds a JID from the JID, Nick and Group tags
     */
    public JID getJIDFromXML(String strXML) {
        MiniXMLParser moParser = new MiniXMLParser();
        String strJID = moParser.parseTag(strXML, "JID");
        String strNick = moParser.parseTag(strXML, "Nick");
        String strGroup = moParser.parseTag(strXML, "Group");
        JID zJID = new JID(strJID, strNick, strGroup, true);

        return zJID;
    }

    /**
      * childWindowPlacement(): gives the position of a chat window.
      * The dialog offset is cycled, but the window is always placed at (30, 0).
      */
    public void childWindowPlacement(int[] trytoPlace, int width, int height) {
        Toolkit ToolKit = Toolkit.getDefaultToolkit();
        Dimension ScreenDimension = ToolKit.getScreenSize();
        int nPlaceLeft, nPlaceTop;

        // The cascade offset grows by 20 per window until the next window would pass the screen
        // edge, then starts again at 0. For example, with a 1920x1080 screen and a 200x200 window,
        // the top starts at 440, and offsets 0 to 440 fit, because 440 + 440 + 200 = 1080. At 460
        // the offset resets. The position returned is fixed whatever the offset.
        nPlaceLeft = ScreenDimension.getSize().width / 2 - width / 2;
        nPlaceTop = ScreenDimension.getSize().height / 2 - height / 2;
        nPlaceTop += nDlgOffsetTop;
        nPlaceLeft += nDlgOffsetLeft;

        if ( (nPlaceTop + height <= ScreenDimension.getSize().height) &&
            (nPlaceLeft + width <= ScreenDimension.getSize().width)) {
            nDlgOffsetTop += 20;
            nDlgOffsetLeft += 20;
        }
        else {
            nDlgOffsetTop = 0;
            nDlgOffsetLeft = 0;
        }

        trytoPlace[0] = 30;
        trytoPlace[1] = 0;
    }


    /**
     * presenceUnsubscribed() is used to unsubscribe to dropped buddies.
     */
    public void presenceUnsubscribed(JID moTarget) {
        eventString = IDString+"07"+moTarget.getJID()+"\00"+" "+"\00"+"unsubscribed"+"\00"+" "+"\00"+"1"+"\00"+" ";
	    send(eventString);
	    eventString = "";
    }


    /**
     * presenceSubscribe() is used to add/subscribe to a new contact.
     */
    public void presenceSubscribe(String strXML) {
        JID zJID = getJIDFromXML(strXML);

        presenceSubscribe(zJID);
    }

    public void presenceSubscribe(JID zJID) {

        zJID.setNick(zJID.getNick().trim());

        // The self check ignores case, so "Me@Host" counts as the same JID as "me@host".
        if (zJID.getJID().toLowerCase().compareTo(jidMe.getJID().toLowerCase()) == 0) {
            msgDialogLaunch("Invalid Entry", "Adding yourself to the contact list is not allowed.");
        }
        else {
        	
        	//subscribe
        	eventString = IDString+"07"+zJID.getJID()+"\00"+" "+"\00"+"subscribe"+"\00"+"Normal Subscription Request"+"\00"+"1"+"\00"+" ";
		    send(eventString);
		    eventString = "";
            
            // Unlike rosterAddUser, this roster add (event 09) carries a fourth field,
            // "subscribe". It follows the subscribe request rather than an acceptance.
            eventString = IDString+"09"+zJID.getJID()+"\00"+zJID.getNick()+"\00"+zJID.getGroup()+"\00"+"subscribe";
    	    send(eventString);
    	    eventString = "";
        }
    }


    /**
     * declineSubscription() is used to deny a subscription request by another user.
     */
    public void declineSubscription(String strXML) {
        JID zToJID = getJIDFromXML(strXML);
        declineSubscription(zToJID);
    }

    public void declineSubscription(JID zToJID) {
    	// A decline sends "unsubscribed" with our own JID as the second field, then asks for a
    	// roster removal (event 10). Only after both does it drop the local entry.
    	eventString = IDString+"07"+zToJID.getJID()+"\00"+jidMe.getJID()+"\00"+"unsubscribed"+"\00"+" "+"\00"+" "+"\00"+" ";
		send(eventString);
		eventString = "";
        
		eventString = IDString+"10"+zToJID.getJID()+"\00"+zToJID.getNick();
    	send(eventString);
    	eventString = "";

        zList.jidRemove(zToJID, JID.MSK_USERNAME + JID.MSK_SERVER);
    }


    /**
     * presenceUnsubscribe() is used to unsubscribe to contacts an inform the transport server to drop them.
     */
    public void presenceUnsubscribe(String strXML) {
        JID zJID = getJIDFromXML(strXML);
        presenceUnsubscribe(zJID);
    }

    public void presenceUnsubscribe(JID zJID) {
    	eventString = IDString+"10"+zJID.getJID()+"\00"+zJID.getNick();
    	send(eventString);
    	eventString = "";
        zList.jidRemove(zJID, JID.MSK_USERNAME + JID.MSK_SERVER);
    }
}
