/*
 * Shows a modal dialog of fixed size with a centred message above an OK button in one GridBag
 * column; the constructor blocks in setVisible(true) until OK hides the dialog.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

public class MessageBox extends java.awt.Dialog implements java.awt.event.ActionListener
{
	  Messenger app;

	  public MessageBox(Messenger aapp, String title, String content)
      {

		super(aapp, title, true);
        setSize(220, 150);
        setLocation(10, 70);
        setResizable(false);
		
		java.awt.Label  labeltext = new java.awt.Label(content,java.awt.Label.CENTER);
		java.awt.Button button=new java.awt.Button("   OK   ");
		button.addActionListener(this);
		// i and j are the grid column and row, placing the label at (0,0) and the button at (0,1).
		int i = 0, j = 0;
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = 1;
		c.gridheight = 1;
		c.ipadx = 0;
		c.ipady = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.gridx = i;
		c.gridy = j;
		c.fill = GridBagConstraints.BOTH;
		add(labeltext, c);
		i = 0;
		j++;
		c.gridx = i;
		c.gridy = j;
		c.fill = GridBagConstraints.NONE;
		add(button, c);
		setVisible(true);
      }

      //Handle button clicks.
      public void actionPerformed(ActionEvent e)
      {
        // Hiding the dialog ends the modal wait, so the constructor returns.
        this.setVisible(false);
      }
  }
