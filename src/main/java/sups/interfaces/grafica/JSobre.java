/*
 * Shows a modal about dialog with a logo, a title label, a bevelled panel of credit lines and an
 * Ok button that disposes it. initialize builds the content pane through lazy getters, each
 * creating its component once and returning the cached one on later calls, then sizes and centres
 * the dialog. The constructor runs afterwards and overrides the title and label text that
 * initialize set.
 */
package sups.interfaces.grafica;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class JSobre extends JDialog {

  private JPanel jContentPane = null;
  private JButton jButton = null;
  private JLabel jLabel = null;
  private JLabel jLabel1 = null;
  private JPanel jPanel = null;
  private JLabel jLabel4 = null;
  private JLabel jLabel5 = null;
  private JLabel jLabel2 = null;

  public JSobre() {
    super();
    initialize();
    // Replaces the "Sobre" title set in initialize, and the next line replaces the label text set
    // in getJContentPane, so these are the values shown.
    this.setTitle("Supsjava");
    jLabel.setText("Supsjava 1.7");
  }
  /**
   * This method initializes this
   */
  private void initialize() {
    // Modal, so setVisible(true) blocks the caller until the Ok button disposes the dialog.
    this.setModal(true);
    this.setTitle("Sobre");
    // The size has to be set before center reads the bounds; at 410x220 on a 1280x1024 screen the
    // dialog lands at (435, 402).
    this.setSize(410, 220);
    this.setContentPane(getJContentPane());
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
  //-----------------------------------------------------------------------------
  /**
   * This method initializes jContentPane
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    if (jContentPane == null) {
      jLabel1 = new JLabel();
      jLabel = new JLabel();
      jContentPane = new JPanel();
      // Null layout: each child is placed by pixel bounds against the fixed 410x220 size set in
      // initialize.
      jContentPane.setLayout(null);
      jLabel.setBounds(157, 11, 123, 27);
      jLabel.setText("SupsJava 1.7");
      jLabel.setFont(new Font("Dialog", Font.BOLD, 16));
      jLabel1.setBounds(15, 10, 133, 136);
      jLabel1.setText("");
      // The logo path is resolved by newImagem, first against the classpath root.
      jLabel1.setIcon(newImagem("sups/imagem/home_logo.gif"));
      jContentPane.add(getJButton(), null);
      jContentPane.add(jLabel, null);
      jContentPane.add(jLabel1, null);
      jContentPane.add(getJPanel(), null);
    }
    return jContentPane;
  }
  //-----------------------------------------------------------------------------
  public ImageIcon newImagem(String iconName) {
    ClassLoader classLoader = getClass().getClassLoader();
    ImageIcon icon = null;
    URL res = classLoader.getResource(iconName);
    // The classpath lookup comes first; otherwise the name is treated as a file path relative to
    // the working directory, and ImageIcon does not throw for a missing file, so the label then
    // simply shows no image.
    if(res!=null) {
      icon = new ImageIcon(res);
    }
    else {
      icon = new ImageIcon(iconName);
    }
    return icon;
  }
  /**
   * This method initializes jButton
   *
   * @return javax.swing.JButton
   */
  private JButton getJButton() {
    if (jButton == null) {
      jButton = new JButton();
      jButton.setBounds(305, 149, 81, 25);
      jButton.setText("Ok");
      jButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // JSobre.this is the dialog, not the listener; dispose closes it and ends the modal wait
          // in the caller.
          JSobre.this.dispose();
        }
      });
    }
    return jButton;
  }
  /**
   * This method initializes jPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel() {
    if (jPanel == null) {
      jPanel = new JPanel();
      jLabel4 = new JLabel();
      jLabel5 = new JLabel();
      jLabel2 = new JLabel();
      jPanel.setLayout(null);
      jPanel.setBounds(157, 44, 229, 100);
      jPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
      jLabel4.setBounds(8, 8, 102, 21);
      jLabel4.setText("Copyrigth:");
      jLabel5.setBounds(9, 33, 222, 23);
      jLabel5.setText("Empresa Exemplo S.A.");
      jLabel2.setBounds(51, 66, 141, 20);
      jLabel2.setText("www.fabricante.example");
      jLabel2.setForeground(Color.blue);
      jPanel.add(jLabel4, null);
      jPanel.add(jLabel5, null);
      jPanel.add(jLabel2, null);
    }
    return jPanel;
  }
}
