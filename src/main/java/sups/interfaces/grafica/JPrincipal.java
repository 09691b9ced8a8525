/*
 * Builds and drives the main monitoring window: read-only fields for the device identifier,
 * remaining runtime, time on battery and time until shutdown on the left, a scrolling log on the
 * right and a status line below. Other code pushes values in through the setters and appendLog,
 * which only change component text and colour. setLocaleProperties replaces the default captions
 * from a resource bundle and is the only place the exit confirmation text is filled, so it has to
 * run before the Sair item is used. The menus open the configuration, manual and about windows, or
 * end the process.
 */
package sups.interfaces.grafica;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import sups.comuns.SupsJ;

public class JPrincipal extends JFrame {

  /**
   * Text of the Sair confirmation dialog; stays empty until setLocaleProperties reads msg.sair.
   */
  private String msgExit = "";

  /**
   * Components are built before the look and feel is set, so updateComponentTreeUI has to restyle
   * the tree already created. Any exception in this block is ignored and the frame keeps the
   * default look and feel.
   */
  public JPrincipal() {
    initComponents();
    try {
      UIManager.LookAndFeelInfo [] looks = UIManager.getInstalledLookAndFeels();
      String os = System.getProperty("os.name");
      // Entries are chosen by position in the installed list, and Windows and every other
      // non-Solaris system both take entry 2, so only the Solaris test changes the choice.
      if(os.indexOf("SOLAR")>-1 || os.indexOf("solar")>-1 || os.indexOf("Solar")>-1) {
        UIManager.setLookAndFeel(looks[1].getClassName()); //Solaris
      }
      else if(os.indexOf("WINDOWS")>-1 || os.indexOf("windows")>-1 || os.indexOf("Windows")>-1) {
        UIManager.setLookAndFeel(looks[2].getClassName());
      }
      else {
        UIManager.setLookAndFeel(looks[2].getClassName());
      }
      SwingUtilities.updateComponentTreeUI(this);
    }
    catch(Exception e) {
    }
  }

  private void initComponents() {
    jPanel2 = new javax.swing.JPanel();
    jPanel3 = new javax.swing.JPanel();
    lTitulo = new javax.swing.JLabel();
    jLabel5 = new javax.swing.JLabel();
    jPanel1 = new javax.swing.JPanel();
    lNobreak = new javax.swing.JLabel();
    eNobreak = new javax.swing.JTextField();
    lAutonomia = new javax.swing.JLabel();
    eAutonomia = new javax.swing.JTextField();
    jLabel4 = new javax.swing.JLabel();
    lTmpFalta = new javax.swing.JLabel();
    eTmpFalta = new javax.swing.JTextField();
    jLabel6 = new javax.swing.JLabel();
    lTmpDes = new javax.swing.JLabel();
    eTmpDes = new javax.swing.JTextField();
    jLabel2 = new javax.swing.JLabel();
    jLabel9 = new javax.swing.JLabel();
    jPanel4 = new javax.swing.JPanel();
    lHistorico = new javax.swing.JLabel();
    jScrollPane1 = new javax.swing.JScrollPane();
    txHistorico = new javax.swing.JTextArea();
    jLabel3 = new javax.swing.JLabel();
    jPanel5 = new javax.swing.JPanel();
    lStatus = new javax.swing.JLabel();
    jMenuBar1 = new javax.swing.JMenuBar();
    mArquivo = new javax.swing.JMenu();
    miConfig = new javax.swing.JMenuItem();
    jSeparator1 = new javax.swing.JSeparator();
    miSair = new javax.swing.JMenuItem();
    mAjuda = new javax.swing.JMenu();
    miManual = new javax.swing.JMenuItem();
    miAjuda = new javax.swing.JMenuItem();
    setTitle("SupsJava");
    // Closing the window ends the process at once with no confirmation, unlike the Sair menu item.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        exitForm(evt);
      }
    });
    // One row with as many columns as components, so the fields column and the history panel share
    // the width equally with a 5-pixel gap.
    jPanel2.setLayout(new java.awt.GridLayout(1, 0, 5, 0));
    // Title, spacer, fields panel and spacer stack vertically.
    jPanel3.setLayout(new javax.swing.BoxLayout(jPanel3, javax.swing.BoxLayout.Y_AXIS));
    lTitulo.setFont(new java.awt.Font("Arial Black", java.awt.Font.BOLD | java.awt.Font.ITALIC,36));
    lTitulo.setText(" SupsJava 1.7");
    lTitulo.setForeground(new java.awt.Color(0, 0, 102));
    jPanel3.add(lTitulo);
    jLabel5.setText("   ");
    jPanel3.add(jLabel5);
    // Null layout: every label and field below is placed by pixel coordinates in setBounds, so
    // moving one means adjusting the ones beside or beneath it by hand.
    jPanel1.setLayout(null);
    jPanel1.setBorder(new javax.swing.border.EtchedBorder());
    lNobreak.setText("No-break");
    jPanel1.add(lNobreak);
    lNobreak.setBounds(20, 10, 70, 15);
    // The user cannot edit these fields; their text comes from the setters further down.
    eNobreak.setEditable(false);
    jPanel1.add(eNobreak);
    eNobreak.setBounds(20, 30, 250, 21);
    lAutonomia.setText("Autonomia");
    jPanel1.add(lAutonomia);
    lAutonomia.setBounds(20, 60, 90, 15);
    eAutonomia.setEditable(false);
    jPanel1.add(eAutonomia);
    eAutonomia.setBounds(20, 80, 60, 21);
    jLabel4.setFont(new java.awt.Font("MS Sans Serif", java.awt.Font.ITALIC, 11));
    jLabel4.setText("(min)");
    jPanel1.add(jLabel4);
    jLabel4.setBounds(80, 85, 40, 15);
    lTmpFalta.setText("Tempo de Falta");
    jPanel1.add(lTmpFalta);
    lTmpFalta.setBounds(20, 110, 130, 15);
    eTmpFalta.setEditable(false);
    jPanel1.add(eTmpFalta);
    eTmpFalta.setBounds(20, 130, 60, 21);
    jLabel6.setFont(new java.awt.Font("MS Sans Serif", java.awt.Font.ITALIC, 11));
    jLabel6.setText("(seg)");
    jPanel1.add(jLabel6);
    jLabel6.setBounds(80, 135, 40, 15);
    lTmpDes.setText("Tempo p/ Desligamento");
    jPanel1.add(lTmpDes);
    lTmpDes.setBounds(20, 160, 160, 15);
    eTmpDes.setEditable(false);
    jPanel1.add(eTmpDes);
    eTmpDes.setBounds(20, 180, 60, 21);
    jLabel2.setFont(new java.awt.Font("MS Sans Serif", java.awt.Font.ITALIC, 11));
    jLabel2.setText("(seg)");
    jPanel1.add(jLabel2);
    jLabel2.setBounds(80, 185, 40, 15);
    jPanel3.add(jPanel1);
    jLabel9.setText("  ");
    jPanel3.add(jLabel9);
    jPanel2.add(jPanel3);
    jPanel4.setLayout(new java.awt.BorderLayout());
    // Default caption; setLocaleProperties may replace it, as it does every caption it has a key
    // for.
    lHistorico.setText("Histórico");
    jPanel4.add(lHistorico, java.awt.BorderLayout.NORTH);
    txHistorico.setEditable(false);
    jScrollPane1.setViewportView(txHistorico);
    jPanel4.add(jScrollPane1, java.awt.BorderLayout.CENTER);
    jLabel3.setText("  ");
    jPanel4.add(jLabel3, java.awt.BorderLayout.SOUTH);
    jPanel2.add(jPanel4);
    getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);
    // The "| " prefix and the status text sit side by side.
    jPanel5.setLayout(new javax.swing.BoxLayout(jPanel5, javax.swing.BoxLayout.X_AXIS));
    jPanel5.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
    lStatus.setText(".");
    jPanel5.add(new JLabel("| "));
    jPanel5.add(lStatus);
    getContentPane().add(jPanel5, java.awt.BorderLayout.SOUTH);
    mArquivo.setText("Arquivo");
    mArquivo.setMnemonic('A');
    miConfig.setText("Configuração");
    miConfig.setMnemonic('C');
    miConfig.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        miConfigActionPerformed(evt);
      }
    });
    mArquivo.add(miConfig);
    mArquivo.add(jSeparator1);
    miSair.setText("Sair");
    miSair.setMnemonic('S');
    miSair.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        miSairActionPerformed(evt);
      }
    });
    mArquivo.add(miSair);
    jMenuBar1.add(mArquivo);
    mAjuda.setText("Ajuda");
    mAjuda.setMnemonic('j');
    miManual.setText("Manual");
    miManual.setMnemonic('M');
    miManual.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        miManualActionPerformed(evt);
      }
    });
    mAjuda.add(miManual);
    miAjuda.setText("Sobre");
    miAjuda.setMnemonic('S');
    miAjuda.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        miAjudaActionPerformed(evt);
      }
    });
    mAjuda.add(miAjuda);
    jMenuBar1.add(mAjuda);
    setJMenuBar(jMenuBar1);
    // pack has to come before center, which reads the frame bounds; before pack they are zero, and
    // the frame would be placed off-centre.
    pack();
    center();
  }

  /** Método auxiliar para centralizar a janela **/
  public void center() {
    Dimension      screenDim = Toolkit.getDefaultToolkit().getScreenSize();
    Rectangle   frameDim  = getBounds();

    // Example: a 1024x768 screen and a 600x400 frame give (212, 184); a frame larger than the
    // screen gets a negative coordinate.
    setLocation((screenDim.width - frameDim.width)/2,
      (screenDim.height - frameDim.height)/2);
  }

  private void miAjudaActionPerformed(java.awt.event.ActionEvent evt) {
    (new JSobre()).setVisible(true);
  }

  /**
   * The manual window receives the item's current caption, so it follows any localised text set by
   * setLocaleProperties.
   */
  private void miManualActionPerformed(java.awt.event.ActionEvent evt) {
    (new JManual(miManual.getText())).setVisible(true);
  }

  private void miConfigActionPerformed(java.awt.event.ActionEvent evt) {
    // Like the manual, the dialog gets the current, possibly localised caption, and its size is
    // fixed here rather than packed.
    JConfig config = new JConfig(miConfig.getText());
    config.setSize(466, 560);
    config.setVisible(true);
  }

  private void miSairActionPerformed(java.awt.event.ActionEvent evt) {
    // Only Yes exits; No, Cancel or closing the dialog return with nothing done. The null parent
    // places the dialog independently of this frame.
    int conf = JOptionPane.showConfirmDialog(null, msgExit, "SupsJava", JOptionPane.YES_NO_CANCEL_OPTION);
    if(conf == JOptionPane.YES_OPTION)
      System.exit(0);
  }

  private void exitForm(java.awt.event.WindowEvent evt) {
    System.exit(0);
  }

  public void setNobreakId (String Id) {
    eNobreak.setText(Id);
  }

  public void setAutonomia(int estMinRem) {
    eAutonomia.setText(Integer.toString(estMinRem));
  }

  /**
   * Any positive time on battery shows in red, zero or negative in black; for example 45 shows a
   * red "45" and 0 a black "0".
   */
  public void setFalta(int secOnBat) {
    if(secOnBat>0) {
      eTmpFalta.setForeground(Color.red);
    }
    else {
      eTmpFalta.setForeground(Color.black);
    }
    eTmpFalta.setText(Integer.toString(secOnBat));
  }

  public void setPHora (int shutAfterDelay) {
    eTmpDes.setText(Integer.toString(shutAfterDelay));
  }

  public void setStatus(String msg, int priority) {
    // Priority 0 sets black and 1 sets red; any other value keeps the previous colour and only
    // replaces the text.
    switch(priority) {
      case 0: lStatus.setForeground(Color.black); break;
      case 1: lStatus.setForeground(Color.red); break;
    }
    lStatus.setText(msg);
  }

  public void appendLog(String msg) {
    if(txHistorico!=null) {
      // No newline is added, so callers end msg with one, as listAtrs does; setting the vertical
      // bar to its maximum then scrolls to the newest text.
      txHistorico.append(msg);
      jScrollPane1.getVerticalScrollBar().setValue(jScrollPane1.getVerticalScrollBar().getMaximum());
    }
  }
  //----------------------------------------------------------------------------
  /** Imprime a lista de atributos contida no 1 parâmetro. **/
  public void listAtrs(Properties atrs) {
    String key = null;
    String val = null;
    // Keys arrive in the table's hash order, not sorted, and each one is cast to String, so a
    // non-String key throws here.
    Enumeration keys = atrs.keys();
    while(keys.hasMoreElements()) {
      key = (String)keys.nextElement();
      val = atrs.getProperty(key);
      appendLog(key + "="+val+"\n");
    }
  }
  //----------------------------------------------------------------------------
  public static String getCaption(ResourceBundle b, String n, String p) {
    // Returns entry n from the bundle, or p when the lookup throws for any reason, such as a
    // missing key or a null bundle; passing the current text as p leaves the caption unchanged.
    String capt = "";
    try {
      capt = b.getString(n);
    }
    catch(Exception e) {
      capt = p;
    }
    return capt;
  }
  //----------------------------------------------------------------------------
  public void setLocaleProperties() {
    try {
      // Base name is resolved for the locale held in SupsJ.locale.
      ResourceBundle b = ResourceBundle.getBundle("sups.comuns.config.supsJ", SupsJ.locale);
      // msg.sair is read without the getCaption fallback, so if it is missing the catch runs
      // before any caption is changed and the exit prompt stays empty.
      msgExit = b.getString("msg.sair");
      lAutonomia.setText(getCaption(b, "JLabel.lAutonomia", lAutonomia.getText()));
      lNobreak.setText(getCaption(b, "JLabel.lNobreak", lNobreak.getText()));
      lTmpDes.setText(getCaption(b, "JLabel.lTmpDes", lTmpDes.getText()));
      lTmpFalta.setText(getCaption(b, "JLabel.lTmpFalta", lTmpFalta.getText()));
      lHistorico.setText(getCaption(b, "JLabel.lHistorico", lHistorico.getText()));
      lStatus.setText(getCaption(b, "JLabel.lStatus", lStatus.getText()));
      mAjuda.setText(getCaption(b, "JMenu.mAjuda", mAjuda.getText()));
      mArquivo.setText(getCaption(b, "JMenu.mArquivo", mArquivo.getText()));
      miAjuda.setText(getCaption(b, "JMenuItem.miAjuda", miAjuda.getText()));
      miConfig.setText(getCaption(b, "JMenuItem.miConfig", miConfig.getText()));
      miManual.setText(getCaption(b, "JMenuItem.miManual", miManual.getText()));
      miSair.setText(getCaption(b, "JMenuItem.miSair", miSair.getText()));
    }
    catch(Exception e) {
      System.out.println("Erro ao carregar configurações regionais");
    }
  }
  //----------------------------------------------------------------------------
  // Componentes da interface
  private javax.swing.JLabel lHistorico;
  private javax.swing.JLabel lStatus;
  private javax.swing.JLabel lAutonomia;
  private javax.swing.JTextArea txHistorico;
  private javax.swing.JSeparator jSeparator1;
  private javax.swing.JMenuItem miConfig;
  /**
   * The four text fields are public, so other classes can set them directly and skip the colouring
   * done in setFalta.
   */
  public javax.swing.JTextField eAutonomia;
  public javax.swing.JTextField eTmpFalta;
  private javax.swing.JLabel jLabel5;
  private javax.swing.JLabel jLabel9;
  public javax.swing.JTextField eNobreak;
  private javax.swing.JMenuItem miManual;
  private javax.swing.JMenu mAjuda;
  private javax.swing.JPanel jPanel4;
  private javax.swing.JPanel jPanel5;
  private javax.swing.JLabel jLabel4;
  private javax.swing.JLabel jLabel6;
  public javax.swing.JTextField eTmpDes;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JLabel jLabel3;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JLabel lTitulo;
  private javax.swing.JLabel lTmpDes;
  private javax.swing.JMenuItem miAjuda;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JMenuBar jMenuBar1;
  private javax.swing.JLabel lNobreak;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JMenuItem miSair;
  private javax.swing.JPanel jPanel3;
  private javax.swing.JMenu mArquivo;
  private javax.swing.JLabel lTmpFalta;
}
