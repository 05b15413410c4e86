/*
 * Forwards every button action event unchanged to the Buchhalter given at construction.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener implements ActionListener {
  Buchhalter bh;

  public ButtonActionListener(Buchhalter bh) {
    this.bh = bh;
  }

  public void actionPerformed(ActionEvent evt) {
    bh.action(evt);
  }
}
