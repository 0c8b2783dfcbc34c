/*
 * Draws a dark grey outline with a shadow on its right and bottom sides. It reserves 1 pixel at
 * the top and left and 3 at the right and bottom for them.
 */
package utils.swing.borders;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/** A one-pixel dark outline with a two-pixel shadow to its right and below it */
public class SimpleShadowBorder extends AbstractBorder {
  private boolean opaque;

  /** An opaque border paints its shadow in solid grey, another in translucent black */
  public SimpleShadowBorder(boolean opaque) {
    this.opaque = opaque;
  }

  public boolean isBorderOpaque() {
    return opaque;
  }

  /** The outline's far sides fall on x+width and y+height, as with Graphics.drawRect */
  public void paintBorder(Component c,Graphics g,int x,int y,int width,int height) {
    Color old = g.getColor();
    g.setColor(Color.darkGray);
    g.drawRect(x,y,width,height);
    g.setColor(opaque ? Color.gray : new Color(0,0,0,96));
    // Right of the outline, then below it, starting 2 pixels in from the corners
    g.fillRect(x+width+1,y+2,2,height+1);
    // With x=y=0, width 10 and height 5, the outline covers 0–10 by 0–5. The right strip covers
    // columns 11–12 and rows 2–7, and the bottom strip covers columns 2–10 and rows 6–7. The
    // strips never overlap, so a translucent corner is not painted twice.
    g.fillRect(x+2,y+height+1,width-1,2);
    g.setColor(old);
  }

  public Insets getBorderInsets(Component c,Insets insets) {
    insets.set(1,1,3,3);
    return insets;
  }
}
