/*
 * Shows a JIDList in an AWT List: it registers as the model's RosterListener and redraws every row
 * on each change, keeping a map from shown rows to model indexes because hidden members leave
 * gaps. Clicking a group row selects it in the model and toggles it open or closed, which redraws
 * again. getWrapper(true) puts the list under a header panel that setUnavailable swaps for a
 * button; pressing that button restores the panel and calls the app's presenceSetAvail.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EventObject;
import java.util.Properties;
import java.util.Vector;

public class ListRosterComponent extends List implements RosterListener, ActionListener, ItemListener
{
	private final String groupExpandable = "+ ";
	private final String groupShrinkable = "-  ";
	private java.awt.Label jabberMenu = new java.awt.Label(" IM ");
	private java.awt.Label userMenu = new java.awt.Label(" User ");
	private java.awt.Label helpMenu = new java.awt.Label(" Help ");

	private java.awt.Label label = new java.awt.Label(" Messenger ");
	private java.awt.Button unavailable = new java.awt.Button(" Set Status To Available");
	private java.awt.Panel available;

	private MenuItem logOn;
	private MenuItem logOff;
	private MenuItem newAccount;
	private MenuItem groupMenuItem;
	private static Messenger app;
	private java.awt.Container wrapper;
	JIDList model;
	private boolean showAll = true;
	private static String SHOW_ALL = "Show All Users";
	private static String SHOW_ACTIVE = "Show Active Users";
	/**
	 * indexes.elementAt(row) is the model index of a shown row; with showAll off and an inactive
	 * member at model index 1, row 1 maps to model index 2.
	 */
	private Vector indexes=new Vector();
	public static MenuBar menuBar;
	public static Menu POPUP_JABBER;
	public static Menu POPUP_USER;
	public static Menu POPUP_HELP;
	
	public ListRosterComponent(JIDList model, Messenger anApp)
	{
		super();
		model.addRosterListener(this);
		addActionListener(this);
		addItemListener(this);
		this.model = model;
		app = anApp;
	}

	public void setAvailable()
	{
		unavailable.setVisible(false);
		java.awt.Container parent = unavailable.getParent();
		if(parent != null){
			parent.remove(unavailable);
			parent.validate();
			parent.add(available, BorderLayout.NORTH);
			parent.validate();
			parent.repaint();
		}
		this.setEnabled(true);
	}

	/**
	 * Needs getWrapper(true) first, because available and wrapper are only created there.
	 */
	public void setUnavailable()
	{
		java.awt.Container parent = available.getParent();
		if(parent != null){
			unavailable.setBackground(available.getBackground());
			parent.remove(available);
			parent.add(unavailable, BorderLayout.NORTH);
			unavailable.setVisible(true);
			wrapper.repaint();
			wrapper.validate();
		}
		this.setEnabled(false);
	}

	/**
	 * With decorate false the list is returned alone, and neither the header panel nor the button
	 * listener is set up.
	 */
	public java.awt.Component getWrapper(boolean decorate)
	{
		if(decorate){
			unavailable.addActionListener(this);
			available = new java.awt.Panel();
			FlowLayout fl = new FlowLayout(FlowLayout.CENTER);
			fl.setVgap(0);
			fl.setHgap(0);
			available.setLayout(fl);
			available.add(label);
			wrapper = new java.awt.Panel();
			wrapper.setLayout(new BorderLayout());
			wrapper.add(available, BorderLayout.NORTH);
			wrapper.add(this, BorderLayout.CENTER);
			return wrapper;
		}
		return this;
	}

	public void rosterChanged(EventObject e)
	{
		display();
	}

	protected void display()
	{
		indexes.removeAllElements();
		this.removeAll();
		for(int inx = 0; inx < this.model.getSize(); inx++){
			Object obj = this.model.getElementAt(inx);
			if(obj instanceof JIDGroup){
				if(addGroup((JIDGroup) obj)) indexes.addElement(new Integer(inx));
			}else
				if(obj instanceof JID){
					if(addJID((JID) obj)) indexes.addElement(new Integer(inx));
				}else
					if(obj != null){
						this.add(obj.toString());
						indexes.addElement(new Integer(inx));
					}
		}
	}

	/**
	 * Like display, but only active members are offered, on top of the showAll check inside
	 * addJID.
	 */
	protected void activeDisplay()
	{
		indexes.removeAllElements();
		this.removeAll();
		for(int inx = 0; inx < this.model.getSize(); inx++){
			Object obj = this.model.getElementAt(inx);
			if(obj instanceof JIDGroup){
				if(addGroup((JIDGroup) obj)) indexes.addElement(new Integer(inx));
			}else
				if(obj != null){
					if(obj instanceof JID){
						if(((JID) obj).isActive()) if(addJID((JID) obj)) indexes.addElement(new Integer(inx));
					}
				}
		}
	}

	private boolean addGroup(JIDGroup g)
	{
		if(g == null) return false;
		String result = g.toString();
		add(result);
		return true;
	}

	private boolean addJID(JID jid)
	{
		// Inactive members are skipped when the app's showAll is off; a status is appended after
		// the nick, as "    Ann <away>".
		if((jid == null) || ((!app.showAll) && (!jid.isActive()))) return false;
		String result = "", nick = jid.getNick(), status = jid.getStatus();
		if((status != null) && (status.length() > 0)) nick += " <" + status + ">";
		result = "    " + nick;
		add(result);
		return true;
	}

	// maps a row of this list to the index in the model
	private int getModelIndex(int row){
		try{
			return((Integer) indexes.elementAt(row)).intValue();
		}
		catch(Exception e){
			return -1;
		}
	}

	public void setProperties(Properties p)
	{
	}

	public void itemStateChanged(ItemEvent itemEvent)
	{
		// The clicked row is turned into a model index before selecting, so group toggling acts on
		// the right item; the toggle rebuilds the rows through rosterChanged.
		int index = this.getSelectedIndex();
		index = getModelIndex(index);
		model.setSelectedIndex(index);

		if(model.isJIDSelected()){}

		if(model.isGroupSelected()){
			model.toggleGroup();
		}
	}

   public void actionPerformed(ActionEvent tae)
   {
      // Matches the action command against the button label; double-clicks on the List carry the
      // item text as their command, so they pass unless that text equals the label.
      if(tae.getActionCommand().equals(unavailable.getLabel()))
			{
			setAvailable();
			app.presenceSetAvail();
			}
	}
}
