import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One frame class serves four windows, chosen by constructor: a chat with a JID (optionally a
 * group chat with an Invite button), a conference chat keyed by Title, and the add-contact and
 * update-contact forms. Fields a constructor leaves unset stay null.
 */
public class MsgChat extends Frame implements ActionListener, FocusListener, KeyListener, WindowListener{
    //~--- classes ----------------------------------------------------------

    /**
     * Class definition for the panel rendering.
     */
    static class MyPanel extends Panel {
        /**
         * Gives paint the color for the border and the header box.
         */
        private MsgChat owner;

        //~--- methods ------------------------------------------------------

        public void paint(Graphics g) {
            int nStrLen;
            FontMetrics fm;

            // draw the border
            g.setColor(owner.clientColor);
            // The border starts 4 pixels down so the 18-pixel header box drawn next overlaps its
            // top edge.
            g.draw3DRect(2, 4, getBounds().width - 4, getBounds().height - 8, false);

            // draw the background box
            fm = g.getFontMetrics();
            // Measured with the surrounding spaces so the box is wider than the text drawn at x 8.
            nStrLen = fm.stringWidth(" Chat With ");
            g.setColor(owner.clientColor);
            g.fillRect(5, 0, nStrLen + 5, 18);

            // draw the header text
            g.setColor(Color.black);
            // A baseline at y 10 keeps the text inside the 18-pixel box.
            g.drawString("Chat With", 8, 10);
        }

        /**
         * The parent is the MsgChat object itself
         */
        MyPanel(MsgChat own) {
            owner = own;
        }
    }

    //~--- fields -------------------------------------------------------------

    private MyPanel pnlHeader = new MyPanel(this);

    // This is the name of the user we are chatting with
    private Label lblUsername = new Label("");
    private Label lblContact = new Label(" Add a new contact(example:jdoe@jabber.org) ");
    private Label lblUpdateContact = new Label(" Jabber ID ");
    private Label lblNickname = new Label(" Nickname ");
    private Label lblGroup = new Label(" Group to add this contact to ");

    // The transcript of the chat
    private ChatTextArea txtChatHistory;
    private ChatTextArea txtDisplayMsg;

    // The field the user types in his message
    private TextField txtSendMsg;
    private TextField txtContact;
    private TextField txtNickname;
    private TextField txtGroup;

    //~--- fields -------------------------------------------------------------

    // this becomes false when we are deiconified
    private boolean bIconified = false;

    // For numbering our notification count and to properly handle notification
    // of new messages
    private int nMsgCount;
    private JID JIDMe;
    public JID JIDYou;
    private String Title = "";
    private String myNick = "";
    public Messenger app;
    public boolean mbRecord = false;

    /**
     * Starting capacity of historyBuff; chatHistory shows and empties the transcript before an
     * entry would pass the buffer's capacity.
     */
    protected static int SB_MAX_CAPACITY = 10000;
    protected static String NEWLINE = System.getProperty("line.separator");
    private StringBuffer historyBuff = new StringBuffer(SB_MAX_CAPACITY);

    // Used in encoding special characters
    public StringCleanup moCleanup = new StringCleanup();

    // Their color(outlook)
    public Color clientColor;

    // Fonts
    public Font clientFont;
    /**
     * Maps each sender name to its RGB string; filled by nameColor.
     */
    private Hashtable mhashNameColors = new Hashtable();
    /**
     * Label of the button that has focus, or empty; keyPressed routes Enter by it.
     */
    private String msButtonWithFocus = "";

    // Are we doing multi-user chat or one to one chat
    private boolean bGroupChat = false;

    // make sure all colors are unique
    private UniqueColors clr = new UniqueColors();

    // History Handling 	
    private final static String COLOR_MSG = "000000";
    /**
     * Like COLOR_MSG, these are hex RGB strings handed to ChatTextArea, here for action lines and
     * status lines.
     */
    private final static String COLOR_ACTION = "8B008B";
    private final static String COLOR_STATUS = "2E8B57";

    private Vector mvChatHistory = new Vector(200, 50);
    /**
     * Which send path Enter in the text field uses; set by the chat constructors and cleared when
     * the window closes.
     */
    private boolean bJabberEnterKey = false;
    private boolean bAnabasEnterKey = false;

    Button btnRecord;
    
    //~--- methods ------------------------------------------------------------

    /**
     * Find a color for the name.
     */
    private String nameColor(String sUser) {
        // Each new name takes the next color from clr and keeps it, since entries are never
        // removed, so a sender's color never changes.
        String sColor = (String)mhashNameColors.get(sUser);

        // pick a color for a new person
        if (sColor == null) {
            sColor = clr.getNextRGB();
            mhashNameColors.put(sUser, sColor);
        }
        return (sColor);
    }

    /**
     * Creates new form MsgChat
     */
    public MsgChat(Color color, Font font, String nick, JID you, boolean bHeader, Messenger aApp) {
        this(color, font, nick, you, bHeader, false, aApp);
    }

    /**
     * Called with the option of being a group chat by allowing the adding of an extra button
     */
    public MsgChat(Color color, Font font, String nick, JID you, boolean bHeader, boolean bGroupChat, Messenger aApp) {
        app = aApp;

        // Own messages are echoed with this JID as sender, on the contact's server.
        JIDMe = new JID(nick, you.getServer());
        JIDYou = you;
        clientColor = color;
        setBackground(color);
        clientFont = font;
        setFont(clientFont);

        // The frame is white; clientColor shows only in the header panel and its border.
        setBackground(Color.white);

        bJabberEnterKey = true;

        if (bHeader) {
            lblUsername.setAlignment(Label.CENTER);
            // The spaces widen the label's preferred size, so pack() leaves room for the longer
            // header text set later.
            lblUsername.setText("          " + JIDYou.getNick() + "          ");
            pnlHeader.add(lblUsername);
            pnlHeader.setBackground(clientColor);
        }

        // Add the action text area
        txtChatHistory = new ChatTextArea();
        txtChatHistory.setFont(clientFont);

 		String sStamp = "Time: " + Calendar.getInstance().getTime();
		txtChatHistory.append(sStamp,COLOR_STATUS);
        // focusGained passes focus on from the transcript.
        txtChatHistory.addFocusListener(this);
        
		chatHistory(sStamp,COLOR_STATUS);
   

        // Add the text field to receive the message
        txtSendMsg = new TextField();
        txtSendMsg.addActionListener(this);
        // keyPressed sends on Enter.
        txtSendMsg.addKeyListener(this);

        // Add the action button
        Button cmdSend = new Button("Send");
        cmdSend.addActionListener(this);
        // The key listener lets Enter on the focused Send button send.
        cmdSend.addKeyListener(this);
        cmdSend.addFocusListener(this);

        // Created for every chat, but added to the layout only in group chats.
        Button cmdInvite = new Button("Invite");
        cmdInvite.addActionListener(this);
        cmdInvite.addFocusListener(this);

        // Add the action button
        Button cmdClose = new Button("Close");
        cmdClose.addActionListener(this);
        cmdClose.addFocusListener(this);

        // positioning variables
        int x = 0;
        int y = 0;

        // Populate the dialog with the designed base components
        setLayout(new GridBagLayout());

        // Layout: row 0 holds the header across all columns, row 1 the transcript, and row 2 the
        // text field followed by the buttons, one column each.
        GridBagConstraints gridConstraints = new GridBagConstraints();

        gridConstraints.fill = GridBagConstraints.HORIZONTAL;

        // Position and create the header panel
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        this.bGroupChat = bGroupChat;

        if (bGroupChat) {
            // Matches row 2: field, Send, Invite and Close.
            gridConstraints.gridwidth = 4;    // spans four columns
        } else {
            gridConstraints.gridwidth = 3;    // spans three columns
        }

        gridConstraints.gridheight = 1;    // a height of one row
        gridConstraints.ipadx = 0;    // no internal width padding
        gridConstraints.ipady = 0;    // no internal height padding
        gridConstraints.weightx = 0;
        gridConstraints.weighty = 0;

        if (bHeader) {
            add(pnlHeader, gridConstraints);
        }

        // Position and Create the action text area
        y++;
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        gridConstraints.weightx = 1;
        // The transcript keeps the header's span and takes all extra space.
        gridConstraints.weighty = 1;
        gridConstraints.fill = GridBagConstraints.BOTH;
        add(txtChatHistory, gridConstraints);

        // Reset so later cells take no extra height.
        gridConstraints.weightx = 0;
        gridConstraints.weighty = 0;

        // Position and Create the Text Field
        y++;
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        // The text field takes one column and all extra width.
        gridConstraints.gridwidth = 1;
        gridConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridConstraints.weightx = 1;
        add(txtSendMsg, gridConstraints);

        // Position and Create the Button
        x++;
        gridConstraints.gridx = x;
        gridConstraints.weightx = 0;
        // Buttons keep their natural size.
        gridConstraints.fill = GridBagConstraints.NONE;
        add(cmdSend, gridConstraints);

        if (bGroupChat) {
            x++;
            gridConstraints.gridx = x;
            gridConstraints.weightx = 0;
            gridConstraints.fill = GridBagConstraints.NONE;
            add(cmdInvite, gridConstraints);
        }

        x++;
        gridConstraints.gridx = x;
        gridConstraints.weightx = 0;
        gridConstraints.fill = GridBagConstraints.NONE;

        add(cmdClose, gridConstraints);

        addWindowListener(this);
        pack();
    }

    /**
     * Creates new form MsgChat from Anabas conference message
     */
    public MsgChat(Color color, Font font, String Title, String nick, Messenger aApp) {
        // Always uses the one-to-one layout, with a header titled by Title; the lower-case "send"
        // and "close" labels route the buttons to the conference handlers.
        Button cmdClose;
        Button cmdSend;
        this.Title = Title;
        myNick = nick;
        app = aApp;
        bGroupChat = false;
        // outlook
        clientColor = color;
        setBackground(color);
        // Fonts
        clientFont = font;
        setFont(clientFont);

        setBackground(Color.white);

        // Enter in the text field sends through msgSendToAnabas.
        bAnabasEnterKey = true;

        lblUsername.setAlignment(Label.CENTER);
        lblUsername.setText("          " + Title + "          ");
        pnlHeader.add(lblUsername);
        pnlHeader.setBackground(clientColor);

        // Add the action text area
        txtChatHistory = new ChatTextArea();
        txtChatHistory.setFont(clientFont);
        String sStamp = "Time: " + Calendar.getInstance().getTime();
        txtChatHistory.append(sStamp,COLOR_STATUS);
        txtChatHistory.addFocusListener(this);
        
		chatHistory(sStamp,COLOR_STATUS);

        // Add the text field to receive the message
        txtSendMsg = new TextField();
        txtSendMsg.addActionListener(this);
        txtSendMsg.addKeyListener(this);

        // Add the action button
        cmdSend = new Button("send");
        cmdSend.addActionListener(this);
        cmdSend.addKeyListener(this);
        cmdSend.addFocusListener(this);

        // Add the action button
        cmdClose = new Button("close");
        cmdClose.addActionListener(this);
        cmdClose.addFocusListener(this);

        // positioning variables
        int x = 0;
        int y = 0;

        // Populate the dialog with the designed base components
        setLayout(new GridBagLayout());

        GridBagConstraints gridConstraints = new GridBagConstraints();

        gridConstraints.fill = GridBagConstraints.HORIZONTAL;

        // Position and create the header panel
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;

        if (bGroupChat) {
            gridConstraints.gridwidth = 4;    // spans four columns
        } else {
            gridConstraints.gridwidth = 3;    // spans three columns
        }

        gridConstraints.gridheight = 1;    // a height of one row
        gridConstraints.ipadx = 0;    // no internal width padding
        gridConstraints.ipady = 0;    // no internal height padding
        gridConstraints.weightx = 0;
        gridConstraints.weighty = 0;

        add(pnlHeader, gridConstraints);

        // Position and Create the action text area
        y++;
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        gridConstraints.weightx = 1;
        gridConstraints.weighty = 1;
        gridConstraints.fill = GridBagConstraints.BOTH;

        add(txtChatHistory, gridConstraints);

        gridConstraints.weightx = 0;
        gridConstraints.weighty = 0;

        // Position and Create the Text Field
        y++;
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        gridConstraints.gridwidth = 1;
        gridConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridConstraints.weightx = 1;

        add(txtSendMsg, gridConstraints);

        // Position and Create the send Button
        x++;
        gridConstraints.gridx = x;
        gridConstraints.weightx = 0;
        gridConstraints.fill = GridBagConstraints.NONE;

        add(cmdSend, gridConstraints);

        // Position and Create the close Button
        x++;
        gridConstraints.gridx = x;
        gridConstraints.weightx = 0;
        gridConstraints.fill = GridBagConstraints.NONE;
        add(cmdClose, gridConstraints);

        addWindowListener(this);
        pack();
    }

    /**
     * Creates new form MsgChat AddContact Window
     */
    public MsgChat(Color col, Font font, Messenger aApp) {
        // Add-contact form: each label and field fills two columns, with Add and Cancel side by
        // side below.
        Button savButton;
        Button cancelButton;

        app = aApp;

        // outlook
        clientColor = col;
        setBackground(col);

        // Fonts
        clientFont = font;
        setFont(clientFont);

        setBackground(Color.white);

        txtContact = new TextField();
        txtNickname = new TextField();
        txtGroup = new TextField();

        txtContact.setText("@jabber.org");

        txtGroup.setText("Friends");

        // Add the action button
        savButton = new Button(" Add ");
        savButton.addActionListener(this);
        savButton.addFocusListener(this);

        // Add the action button
        cancelButton = new Button("Cancel");
        cancelButton.addActionListener(this);
        cancelButton.addFocusListener(this);

        // positioning variables
        int x = 0;
        int y = 0;

        // Populate the dialog with the designed base components
        setLayout(new GridBagLayout());

        GridBagConstraints gridConstraints = new GridBagConstraints();

        gridConstraints.gridwidth = 2;    // spans two columns
        gridConstraints.gridheight = 1;    // a height of one row
        gridConstraints.ipadx = 0;    // no internal width padding
        gridConstraints.ipady = 0;    // no internal height padding
        gridConstraints.weightx = 0;
        gridConstraints.weighty = 0;

        // Position and Create the Label
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        gridConstraints.fill = GridBagConstraints.BOTH;
        add(lblContact, gridConstraints);

        // Position and Create the Contact
        y++;
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        add(txtContact, gridConstraints);

        // Position and Create the Label
        y++;
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        add(lblNickname, gridConstraints);

        // Position and Create the nickname
        y++;
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        add(txtNickname, gridConstraints);

        // Position and Create the Label
        y++;
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        add(lblGroup, gridConstraints);

        // Position and Create the group
        y++;
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        add(txtGroup, gridConstraints);

        gridConstraints.gridwidth = 1;   // reduce the span back to 1

        // Position and Create the Button
        y++;
        y++;
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        // Equal weights split extra width evenly between the two button columns.
        gridConstraints.weightx = 2.0;
        gridConstraints.fill = GridBagConstraints.NONE;
        add(savButton, gridConstraints);

        x++;
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        gridConstraints.weightx = 2;
        add(cancelButton, gridConstraints);

        addWindowListener(this);
        pack();
    }

    /**
     * Creates new form MsgChat used for the UpdateContact Window
     */
    public MsgChat(Color col, Font font, String sContact, String sNickname, String sGroup, Messenger aApp) {
        // Update-contact form: same layout as the add form, with the JID shown read-only.
        Button savButton;
        Button cancelButton;

        app = aApp;

        // outlook
        clientColor = col;
        setBackground(col);

        // Fonts
        clientFont = font;
        setFont(clientFont);

        setBackground(Color.white);

        txtContact = new TextField();
        txtNickname = new TextField();
        txtGroup = new TextField();

        txtContact.setText(sContact);

        // The JID is fixed; only the nick and group can change.
        txtContact.setEditable(false);

        txtNickname.setText(sNickname);
        txtGroup.setText(sGroup);

        // Add the action button
        savButton = new Button(" Update ");
        savButton.addActionListener(this);
        savButton.addFocusListener(this);

        // Add the action button
        cancelButton = new Button("Cancel");
        cancelButton.addActionListener(this);
        cancelButton.addFocusListener(this);

        // positioning variables
        int x = 0;
        int y = 0;

        // Populate the dialog with the designed base components
        setLayout(new GridBagLayout());

        GridBagConstraints gridConstraints = new GridBagConstraints();

        gridConstraints.gridwidth = 2;    // spans two columns
        gridConstraints.gridheight = 1;    // a height of one row
        gridConstraints.ipadx = 0;    // no internal width padding
        gridConstraints.ipady = 0;    // no internal height padding
        gridConstraints.weightx = 0;
        gridConstraints.weighty = 0;

        // Position and Create the Label
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        gridConstraints.fill = GridBagConstraints.BOTH;
        add(lblUpdateContact, gridConstraints);

        // Position and Create the Contact
        y++;
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        add(txtContact, gridConstraints);

        // Position and Create the Label
        y++;
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        add(lblNickname, gridConstraints);

        // Position and Create the nickname
        y++;
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        add(txtNickname, gridConstraints);

        // Position and Create the Label
        y++;
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        add(lblGroup, gridConstraints);

        // Position and Create the group
        y++;
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        add(txtGroup, gridConstraints);

        gridConstraints.gridwidth = 1;   // reduce the span back to 1

        // Position and Create the Button
        y++;
        y++;
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        gridConstraints.weightx = 2.0;
        gridConstraints.fill = GridBagConstraints.NONE;
        add(savButton, gridConstraints);

        x++;
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        gridConstraints.weightx = 2;
        add(cancelButton, gridConstraints);

        addWindowListener(this);

        pack();
    }

    //~--- methods ------------------------------------------------------------

    public void keyTyped(KeyEvent e) {}

    public void keyPressed(KeyEvent e) {
        if ((e.getKeyCode() != KeyEvent.VK_DELETE) && (e.getKeyCode() != KeyEvent.VK_ALT) && (e.getKeyCode() != KeyEvent.VK_CONTROL)) {
            if (e.isAltDown() && e.isControlDown()) {
                // record key stroke
            }
        }
        if (e.getKeyCode() != KeyEvent.VK_ENTER) {
            return;
        }
        // A focused button decides what Enter does; with Close, Cancel or any other button
        // focused, Enter does nothing.
        if (msButtonWithFocus.length() > 0) {
            if (msButtonWithFocus.compareTo("Send") == 0) {
                msgSend();
                return;
            }
            if (msButtonWithFocus.compareTo("Invite") == 0) {
                invite();
                return;
            }
            if (msButtonWithFocus.compareTo("send") == 0) {
                msgSendToAnabas();
                return;
            }
        } else {
            // With no button focused, Enter in the text field sends through the path the
            // constructor enabled; each chat constructor sets only one of these flags.
            if (bAnabasEnterKey) msgSendToAnabas();
            if (bJabberEnterKey) msgSend();
        }
    }

    public void keyReleased(KeyEvent e) {}

    /**
     * Event handler
     */
    public void actionPerformed(ActionEvent e) {
        // Commands are the button labels, so each string here must match its label exactly, case
        // and spaces included. "Send" and "Close" belong to the JID chat window, "send" and
        // "close" to the conference window, " Add " and " Update " to the contact forms.
        if (e.getActionCommand().compareTo("Send") == 0) {
            msgSend();
        }
        if (e.getActionCommand().compareTo("Close") == 0) {
            // The app is told which contact's window is closing before the window is hidden and
            // disposed.
            app.chatWindowClosing(JIDYou);
            setVisible(false);
            // Stops Enter from sending through msgSend after closing.
            bJabberEnterKey = false;

            dispose();

            return;
        }
        if (e.getActionCommand().compareTo("Invite") == 0) {
            invite();
            return;
        }

        /// Anabas Conf
        if (e.getActionCommand().compareTo("send") == 0) {
            msgSendToAnabas();
            return;
        }
        if (e.getActionCommand().compareTo("close") == 0) {
            app.anabasChatDestroy(Title);
            setVisible(false);
            bAnabasEnterKey = false;

            dispose();

            return;
        }

        /// Add New Contact
        if (e.getActionCommand().compareTo(" Add ") == 0) {
            // Builds the tagged string passed to presenceSubscribe; field text goes in as typed.
            // Example: JID x, nick y and group Friends give
            // <JID>x</JID><Nick>y</Nick><Group>Friends</Group>.
            StringBuffer sB = new StringBuffer();
            sB.append("<JID>");
            sB.append(txtContact.getText());
            sB.append("</JID>");
            sB.append("<Nick>");
            sB.append(txtNickname.getText());
            sB.append("</Nick>");
            sB.append("<Group>");
            sB.append(txtGroup.getText());
            sB.append("</Group>");

            String contact = sB.toString();
            app.presenceSubscribe(contact);
            setVisible(false);
            dispose();

            return;
        }

        /// Update Contact
        if (e.getActionCommand().compareTo(" Update ") == 0) {
            StringBuffer sB = new StringBuffer();

            sB.append("<JID>");
            sB.append(txtContact.getText());
            sB.append("</JID>");
            sB.append("<Nick>");
            sB.append(txtNickname.getText());
            sB.append("</Nick>");
            sB.append("<Group>");
            sB.append(txtGroup.getText());
            sB.append("</Group>");

            String contact = sB.toString();
            // Update sends the same tagged string through presenceSubscribe as Add does.
            app.presenceSubscribe(contact);
            setVisible(false);
            dispose();

            return;
        }
        if (e.getActionCommand().compareTo("Cancel") == 0) {
            setVisible(false);
            dispose();
        }
    }
    
    /**
     * Empties historyBuff into a modal dialog. Because the dialog is modal, a call from
     * chatHistory holds up the message being recorded until the user closes it.
     */
    public void displayChatHistory() {
        final TextArea display = new TextArea(chatHistoryToString());
        final Dialog buff = new Dialog(this, "CHAT HISTORY: please cut and paste the message to a text document.",true);
        buff.add(display);

        // add an event handler for the close event
        buff.addWindowListener(
            new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    buff.dispose();
                }
            }
        );

        buff.pack();
        buff.show();
    }

    /**
     * For when we receive a message.
     */
    public void msgReceived(JID sender, String msg) {
        // Count unread messages while iconified, otherwise reset the count
        if (bIconified) {
            // Unread messages are counted only while iconified; any message arriving while the
            // window is shown resets the count.
            nMsgCount++;
        } else {
            nMsgCount = 0;
        }

        updateCount(nMsgCount);

        // An empty nick marks a line without a sender, shown as status.
        if (sender.getNick().length() == 0) {
            txtChatHistory.append(msg, COLOR_STATUS);
			chatHistory(msg,COLOR_STATUS);
        } else if (msg.startsWith("/me")) {
            // The leading /me is dropped and the rest is shown as an action line in COLOR_ACTION.
            msg = moCleanup.Cleanup(msg.substring(3));
            txtChatHistory.append("* " + sender.getNick() + " " + msg, COLOR_ACTION);
			chatHistory(sender.getNick() + " " + msg,COLOR_ACTION);
        } else {
            msg = moCleanup.Cleanup(msg);
            // The nick appears in its per-user color and the text in COLOR_MSG.
            txtChatHistory.appendChatText(sender.getNick() + " says:", nameColor(sender.getNick()), msg, COLOR_MSG);
			chatHistory(sender.getNick() + " says:",nameColor(sender.getNick()),msg,COLOR_MSG);
        }

        // Restores the plain nick in a one-to-one header, replacing any text msgReplyStarted put
        // there.
        if (!bGroupChat) {
            lblUsername.setText(JIDYou.getNick());
        }
    }

    /**
     * For when we receive a message.
     */
    public void msgReceivedFromAnabas(String sender, String msg) {
        if (sender.length() == 0) {
            txtChatHistory.append(msg, COLOR_STATUS);
			chatHistory(msg,COLOR_STATUS);
        } else {
            msg = moCleanup.Cleanup(msg);
            txtChatHistory.appendChatText(sender, nameColor(sender), msg, COLOR_MSG);
			chatHistory(sender,nameColor(sender),msg,COLOR_MSG);
        }

        if (!bGroupChat) {
            lblUsername.setText(Title);
        }
    }

    public void systemMsg(String msg) {
    	// Append the Status message
        txtChatHistory.append(msg, COLOR_STATUS);
		chatHistory(msg,COLOR_STATUS);
    }

    /**
     * Shows the given text next to the contact's nick in the header.
     */
    public void msgReplyStarted(JID sender, String msg) {
        // This stays until the next msgReceived in a one-to-one chat resets the header.
        lblUsername.setText(JIDYou.getNick() + " " + msg);
    }

    /**
     * Status change code.
     */
    public void changeStatus(JID sender, String status) {
        if (sender.getNick().length() == 0) {
        	// Append the Status message
            txtChatHistory.append(status, COLOR_STATUS);
			chatHistory(status,COLOR_STATUS);
        } else {
            // Append the Status message
            txtChatHistory.append(sender.getNick() + " has changed status to " + status, COLOR_STATUS);
			chatHistory(sender.getNick() + " has changed status to " + status,COLOR_STATUS);
        }
    }

    /**
     * Force the popup to the top of the windows stacking order.
     */
    protected void popTop() {
        toFront();
    }

    //~--- methods ------------------------------------------------------------

    /**
     * Remembers which button has focus; other components pass the focus on.
     */
    public void focusGained(FocusEvent e) {
        // check which button has focus
        if (e.getComponent() instanceof Button) {
            // The label is the key keyPressed matches, so "Send" and "send" choose different send
            // paths.
            msButtonWithFocus = ((Button)e.getComponent()).getLabel();
        } else {
            // Only the transcript and the buttons register this listener; the transcript passes
            // focus on instead of keeping it.
            txtChatHistory.transferFocus();
        }
    }

    /**
     * Forgets the button that had focus.
     */
    public void focusLost(FocusEvent e) {
        // Cleared so that Enter in the text field falls back to the send flags.
        msButtonWithFocus = "";
    }

    //~--- methods ------------------------------------------------------------

    public void windowActivated(WindowEvent e) {}

    public void windowClosed(WindowEvent e) {}

    public void windowDeactivated(WindowEvent e) {}
    
    public void windowOpened(WindowEvent e) {}

    public void windowClosing(WindowEvent e) {
        // Same close steps as the Close, close or Cancel button of the window.
        if (JIDYou != null) app.chatWindowClosing(JIDYou);
        else if (Title.length() > 0) app.anabasChatDestroy(Title);
        setVisible(false);
        dispose();
    }

    public void windowDeiconified(WindowEvent e) {
        // Reacts only to events from this frame.
        if (e.getSource() == this) {
            MsgChat_WindowDeiconified(e);
        }
    }

    public void windowIconified(WindowEvent e) {
        if (e.getSource() == this) {
            MsgChat_WindowIconified(e);
        }
    }

    /**
     * Jabber Send Message Button
     */
    private void msgSend() {
        String msg;

        // An empty field sends nothing, but focus and the unread count are still reset.
        if (txtSendMsg.getText().length() > 0) {
            msg = txtSendMsg.getText();
            txtSendMsg.setText("");
            // Own messages are echoed through msgReceived with JIDMe as sender, so they are shown
            // and recorded like incoming ones.
            msgReceived(JIDMe, msg);
            app.msgSend(JIDYou, moCleanup.Cleanup(msg, false));
        }

        txtSendMsg.requestFocus();
        // Sending counts as having read the window.
        nMsgCount = 0;
    }

    /**
     * Send Anabas Message Button
     */
    private void msgSendToAnabas() {
        String msg;

        if (txtSendMsg.getText().length() > 0) {
            msg = txtSendMsg.getText();
            txtSendMsg.setText("");
            // Own lines use myNick plus ": " as sender, so a nick "me" becomes "me: ", which gets
            // its own entry in the color map.
            msgReceivedFromAnabas(myNick + ": ", msg);
            app.msgSendToAnabas(Title, myNick, moCleanup.Cleanup(msg, false));
        }

        txtSendMsg.requestFocus();
        nMsgCount = 0;
    }

    /**
     * Invites each colon-separated name in the Invitee tag to the GroupChat, with the same Reason.
     * Example: "a:b:c" gives three calls; "a::b" or a trailing colon also passes an empty name.
     */
    public void inviteeSelected(String response) {
        MiniXMLParser parser = new MiniXMLParser();
        String groupChat = parser.parseTag(response, "GroupChat");
        String reason = parser.parseTag(response, "Reason");
        String invitees = parser.parseTag(response, "Invitee");
        int nColon = invitees.indexOf(":");

        if (nColon < 0) {
            app.inviteUser(groupChat, invitees, reason);
        } else {
            int nLastIndex = 0;

            while (nColon > -1) {
                String invitee = invitees.substring(nLastIndex, nColon);
                app.inviteUser(groupChat, invitee, reason);
                nLastIndex = nColon + 1;
                nColon = invitees.indexOf(":", nLastIndex);
            }

            // The part after the last colon.
            String invitee = invitees.substring(nLastIndex);
            app.inviteUser(groupChat, invitee, reason);
        }
    }

    private void invite() {}

    //~--- methods ------------------------------------------------------------

    /**
     * Window was Iconified
     */
    private void MsgChat_WindowIconified(WindowEvent e) {
        bIconified = true;
        // Shows the count collected so far in the title of the iconified window.
        updateCount(nMsgCount);
    }


    /**
     * The window title is the contact's nick, prefixed by the unread count when it is nonzero.
     * Example: a count of 3 while recording gives "(3) " + nick + ", Recording...".
     */
    private void updateCount(int aCount) {
        String title = "";
        // The conference window and the contact forms have no contact; they keep Title.
        String nick = (JIDYou == null) ? Title : JIDYou.getNick();

        if (aCount == 0) {
            title = nick;
        } else {
            title = "(" + aCount + ") " + nick;
        }
        
        if( mbRecord ) {
	        title += ", Recording...";
        }
        setTitle(title);
    }

    /**
     * Window was Deiconified
     */
    private void MsgChat_WindowDeiconified(WindowEvent e) {
        bIconified = false;
        // Showing the window again clears the unread count.
        nMsgCount = 0;
        updateCount(nMsgCount);
    }

    /**
     * Window was Resized
     */
    public void MsgChat_ComponentResized(ComponentEvent e) {
        //The dialog should not be too small:
        if (getSize().width < 200) {
            // Each side is held to at least 200 pixels; the other side keeps its size.
            setSize(200, getSize().height);
        }

        if (getSize().height < 200) {
            setSize(getSize().width, 200);
        }
    }


	private void chatHistory(String msg, String col) {
		// Status lines carry no nick, so they get no padding column.
		chatHistory("","",msg,col);
	}

	private void chatHistory(String nick, String color, String msg, String col) {
		
		// Nothing is kept unless mbRecord is set, so lines written while it is false never reach
		// the buffer.
		if( !mbRecord ) return;

		// Save the chat in the buffer
		int nNickLength = 0;
		int nMsgLength = 0;
	
		if( null != nick) {
			nNickLength += nick.length();
		}
		if( null != msg) {
			nMsgLength += msg.length();	
		}
		// When the next entry would pass the buffer's capacity, the transcript is shown and
		// emptied first; the 20 allows for the nick column. Example: 9,950 chars buffered, a
		// 9-char nick and a 40-char message give 10,019, which is over 10,000, so the transcript
		// is shown first.
		if( (nNickLength+nMsgLength+20+historyBuff.length()) > historyBuff.capacity() ) {
			// flush the transcript
			displayChatHistory();			
		}
		
		// Nicks are padded to a 20-character column: a 9-character nick gets 11 spaces, and one of
		// 20 or more gets none.
		if( nick.length() > 0 ) {
			historyBuff.append(nick);		
			// add some spaces for formatting
			int nStartLength = 20 - nNickLength;
			for(int x = 0; x < nStartLength; x++) {
				historyBuff.append(" ");	
			}
		}
		// Entries end with the platform line separator.
		historyBuff.append(msg + NEWLINE);
	}

	private String chatHistoryToString() {
		String strHist = historyBuff.toString();
		// Reset at the starting capacity, so the flush threshold in chatHistory starts again at
		// SB_MAX_CAPACITY.
		historyBuff = new StringBuffer(SB_MAX_CAPACITY);
		return(strHist);
	}


}
