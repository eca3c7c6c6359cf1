/*
 * Callback for listeners told of roster changes through one rosterChanged call.
 */
import java.util.EventListener;
import java.util.EventObject;

public interface RosterListener extends EventListener {
  public void rosterChanged(EventObject event);
}
