/*
 * Builds a frame with nested buttons, a menu bar and two popups. It checks that JWAutomate clicks
 * the right item in each place and names the missing text when nothing matches.
 */
package dortanix.jwutils.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.junit.Test;

public class JWAutomateTest {
  /**
   * Holds the clicked texts in order, each followed by ';'.
   */
  StringBuilder hits = new StringBuilder();

  /** Notes the text of each item clicked */
  AbstractButton listen(AbstractButton b) {
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        hits.append(((AbstractButton)e.getSource()).getText()).append(';');
      }
    });
    return b;
  }

  @Test public void clicksTheItemWithTheText() throws Exception {
    JFrame frame = new JFrame();
    JPanel outer = new JPanel(), inner = new JPanel();
    outer.add(listen(new JButton("Alpha")));
    inner.add(listen(new JButton("Beta")));
    outer.add(inner);
    frame.getContentPane().add(outer);
    JMenuBar bar = new JMenuBar();
    JMenu file = new JMenu("File");
    listen(file.add("Open"));
    bar.add(file);
    frame.setJMenuBar(bar);
    frame.setBounds(0,0,300,200);
    // Shown on screen so the popups below can open over it.
    frame.setVisible(true);

    // "eta" matches "Beta" in the inner panel, one level deeper than "Alpha", which does not
    // contain it.
    JWAutomate.hitButton(frame.getContentPane(),"eta");
    JWAutomate.hitMenu(frame,"Open");
    // Three items fit inside the 300 by 200 frame, so this popup lies in the frame's layered pane.
    JPopupMenu small = new JPopupMenu();
    for (String t : new String[] {"One","Two","Three"})
      listen(small.add(t));
    small.show(outer,0,0);
    // Found in the layered pane, so the search of owned windows is not reached.
    JWAutomate.hitMenu(frame,"Two");
    // A popup larger than the frame lies in a window of its own
    JPopupMenu big = new JPopupMenu();
    for (int i = 0; i < 20; i++)
      listen(big.add("Item " + i));
    big.show(outer,0,0);
    JWAutomate.hitMenu(frame,"Item 12");
    // Each call clicked exactly one item, in the order of the calls.
    assertEquals("Beta;Open;Two;Item 12;",hits.toString());

    try {
      JWAutomate.hitButton(frame.getContentPane(),"Gamma");
      fail();
    } catch (IllegalArgumentException x) { assertTrue(x.getMessage().contains("Gamma")); }
    try {
      JWAutomate.hitMenu(frame,"Four");
      fail();
    } catch (IllegalArgumentException x) { assertTrue(x.getMessage().contains("Four")); }
  }
}
