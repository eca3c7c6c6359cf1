import java.awt.Font;

/**
 * Settings shared by the client's windows.
 */
public interface Config {
    /**
     * The font of the main window and of every chat window.
     */
    public static final Font CLIENT_FONT = new Font("Dialog", Font.PLAIN, 12);
}
