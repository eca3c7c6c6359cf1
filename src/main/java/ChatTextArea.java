import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * The transcript of a chat window: coloured lines, the newest at the bottom.
 */
public class ChatTextArea extends Canvas
{
	/**
	 * Each line is { head, head colour, text, text colour }; colours are six hex digits of RGB.
	 */
	Vector lines = new Vector();

	public void append(String text, String color)
	{
		appendChatText("", color, text, color);
	}

	public void appendChatText(String head, String headColor, String text, String textColor)
	{
		lines.addElement(new String[] { head, headColor, text, textColor });
		repaint();
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(320, 200);
	}

	public void paint(Graphics g)
	{
		FontMetrics fm = g.getFontMetrics();
		int lineHeight = fm.getHeight();
		int shown = Math.max(1, (getSize().height - 4) / lineHeight);
		int first = Math.max(0, lines.size() - shown);
		int y = 2 + fm.getAscent();
		for(int i = first; i < lines.size(); i++, y += lineHeight){
			String[] line = (String[]) lines.elementAt(i);
			int x = 4;
			if(line[0].length() > 0){
				g.setColor(new Color(Integer.parseInt(line[1], 16)));
				g.drawString(line[0], x, y);
				x += fm.stringWidth(line[0] + " ");
			}
			g.setColor(new Color(Integer.parseInt(line[3], 16)));
			g.drawString(line[2], x, y);
		}
	}
}
