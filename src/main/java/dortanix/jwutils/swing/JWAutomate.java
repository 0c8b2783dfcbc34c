/*
 * Finds a Swing button or menu item by a piece of its text and clicks it with doClick. Both public
 * methods rely on find, a depth-first walk that checks a component before its children and returns
 * the first match. hitButton walks one container, while hitMenu walks the frame's layered pane and
 * then its visible owned windows. No match ends in an IllegalArgumentException that names the
 * text.
 */
package dortanix.jwutils.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/** Clicks buttons and menu items of a running Swing GUI, found by their text */
public class JWAutomate {
  /** Clicks the first button inside the container, at any depth, whose text contains text */
  public static void hitButton(Container cont,String text) {
    AbstractButton b = find(cont,AbstractButton.class,text);
    if (b == null)
      throw new IllegalArgumentException("No button with text containing '"+text+"'");
    b.doClick();
  }

  /** Clicks the first menu item on the frame whose text contains text, in its menu bar or an open popup menu */
  public static void hitMenu(JFrame frame,String text) {
    // The layered pane holds the menu bar and the popups that fit inside the frame; a larger popup has a window of its own
    AbstractButton item = find(frame.getLayeredPane(),JMenuItem.class,text);
    Window[] owned = frame.getOwnedWindows();
    // Only owned windows that are visible are searched, one after another, until one of them
    // yields a match.
    for (int i = 0; item == null && i < owned.length; i++) {
      if (owned[i].isVisible())
        item = find(owned[i],JMenuItem.class,text);
    }
    if (item == null)
      throw new IllegalArgumentException("No menu item with text containing '"+text+"'");
    item.doClick();
  }

  /** The first button of the type, at any depth and in any menu, whose text contains text, or null */
  private static AbstractButton find(Component c,Class type,String text) {
    if (type.isInstance(c)) {
      String t = ((AbstractButton)c).getText();
      if (t != null && t.contains(text))
        return (AbstractButton)c;
    }
    Component[] kids = new Component[0];
    // A JMenu's items sit in its popup rather than among its own components, so getMenuComponents
    // is the way down to them.
    if (c instanceof JMenu)
      kids = ((JMenu)c).getMenuComponents();
    else if (c instanceof Container)
      kids = ((Container)c).getComponents();
    for (int i = 0; i < kids.length; i++) {
      AbstractButton b = find(kids[i],type,text);
      if (b != null)
        return b;
    }
    return null;
  }
}
