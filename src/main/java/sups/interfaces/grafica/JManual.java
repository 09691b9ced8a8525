/*
 * Shows a modal 600 by 450 dialog with an HTML page from the classpath in a read-only editor pane
 * inside a scroll pane, and an Ok button at the bottom right that disposes the dialog. The
 * constructor builds everything through initialize before it sets the title, and initialize
 * centers the window as its last step, once the size is known. If the page cannot be loaded, the
 * pane shows the resource path and the exception message instead.
 */
package sups.interfaces.grafica;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Mostra o manual do usuario (sups/manual/manual.html).
 */
public class JManual extends JDialog {

  private JEditorPane jEditorPane = null;
  private JButton jButton = null;

  public JManual(String titulo) {
    super();
    initialize();
    this.setTitle(titulo);
  }
  /**
   * This method initializes this
   */
  private void initialize() {
    this.setModal(true);
    this.setSize(600, 450);
    jEditorPane = new JEditorPane();
    jEditorPane.setEditable(false);
    URL res = getClass().getClassLoader().getResource("sups/manual/manual.html");
    // Any failure to load the page is caught here, so the dialog still opens and shows the error
    // text in place of the manual.
    try {
      jEditorPane.setPage(res);
    }
    catch(Exception e) {
      jEditorPane.setText("sups/manual/manual.html: " + e.getMessage());
    }
    jButton = new JButton("Ok");
    jButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        JManual.this.dispose();
      }
    });
    JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    jPanel.add(jButton);
    this.getContentPane().add(new JScrollPane(jEditorPane), BorderLayout.CENTER);
    this.getContentPane().add(jPanel, BorderLayout.SOUTH);
    // Must come after setSize, because center reads getBounds; on a 1920 by 1080 screen the dialog
    // goes to (1920-600)/2 = 660, (1080-450)/2 = 315.
    center();
  }
  //-----------------------------------------------------------------------------
  /** Método auxiliar para centralizar a janela **/
  public void center() {
    Dimension      screenDim = Toolkit.getDefaultToolkit().getScreenSize();
    Rectangle   frameDim  = getBounds();

    setLocation((screenDim.width - frameDim.width)/2,
      (screenDim.height - frameDim.height)/2);
  }
}
