package gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextArea;

/**
 * Text area that paints each line's number in its left margin, so that the line named by a parse
 * error can be found.
 */
public class LineNumberedPaper extends JTextArea {
  static final int numberWidth = 40;

  public LineNumberedPaper(int rows, int columns) {
    super(rows, columns);
    setFont(new Font("Monospaced", Font.PLAIN, 12));
    setMargin(new Insets(0, numberWidth + 4, 0, 0));
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    Insets insets = getInsets();
    FontMetrics fm = g.getFontMetrics(getFont());
    g.setFont(getFont());
    g.setColor(Color.GRAY);
    g.drawLine(numberWidth, 0, numberWidth, getHeight());
    // Lines do not wrap, so line i starts i row heights below the top inset.
    for (int i = 0; i < getLineCount(); i++) {
      String number = String.valueOf(i + 1);
      g.drawString(number, numberWidth - 4 - fm.stringWidth(number),
          insets.top + i * getRowHeight() + fm.getAscent());
    }
  }
}
