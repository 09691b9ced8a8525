/*
 * Modal Swing dialog that edits the program's configuration: when to signal a local shutdown, the
 * command files for shutdown and for power loss and return, the SNMP agent settings, and the
 * country and language. The constructor builds the widgets and takes the properties from SupsJ. It
 * then replaces captions and combo items from a resource bundle for SupsJ.locale, and only after
 * that copies each property into its widget. Aplicar writes every widget back into the same
 * Properties object as strings, stores it to SupsJ.iniFileName, and has SupsJ reload. Fechar, the
 * title-bar close and a successful Aplicar all dispose the dialog, and only Aplicar writes
 * anything.
 */
package sups.interfaces.grafica;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import sups.comuns.SupsJ;

public class JConfig extends javax.swing.JDialog {

    /**
     * Configuration taken from SupsJ.getProperties() in the constructor. setValues reads from it
     * and btAplicarActionPerformed writes every edited value back into it before saving. Numbers
     * and flags are kept as strings, and flags are written as "0" or "1".
     */
    private Properties atrs = null;

    /**
     * The four "..." buttons each open a file chooser for the text field in their row.
     */
    private javax.swing.JButton btAplicar, btComandos2, btComandos3, btComandos4, btFechar;
    /**
     * These widgets are public, but whatever they hold reaches atrs only when Aplicar runs.
     */
    public javax.swing.JButton btComandos1;
    public javax.swing.JCheckBox chAutonomia, chFalta, chMsg, chRetorno, chTempofalta, chTempophora;
    public javax.swing.JComboBox cbLingua, cbPais;
    public javax.swing.JTextField eAutonomia, eTempofalta, eTempophora, eComandos1, eExecutar, eComandos2, eComandos3,
	    eComandos4, eComunidade, eAgente, ePorta, eConsultar;
    /**
     * lComandos1 to lComandos4 also serve as the file chooser titles for their rows, so
     * translating them changes those titles too.
     */
    private javax.swing.JLabel lComandos1, lExecutar1, lExecutar2, lComandos2, lComandos3, lComandos4, lComunidade,
	    lPorta, lConsultar1, lConsultar2, lSinalizacao, lShutDown, lEnergia, lSnmp, lInternac, lAgente, lPais,
	    lLingua;

    public javax.swing.JLabel lTempophora;
    private javax.swing.JLabel jLabel19, jLabel2;


    public JConfig(String titulo) {
	this.initComponents();

	// Modal, so a caller's setVisible(true) blocks until one of the dispose paths closes the
	// dialog.
	setModal(true);

	// The next steps must stay in this order. setLocaleProperties clears and refills both combo
	// boxes, which drops their selection, so setValues has to run after it to select the stored
	// country and language.
	this.atrs = SupsJ.getProperties();
	setLocaleProperties();
	setValues();
	super.setTitle(titulo);
    }


    /**
     * True when the port, community or agent id typed in the fields differs from the value SupsJ
     * currently holds. For example, changing only the port from 161 to 1161 gives true, and
     * Aplicar then calls SupsJ.initAgente.
     */
    private boolean snmpSettingsChanged() {
	return !SupsJ.getProperties().getProperty("agente_snmp_porto").equals(ePorta.getText())
		|| !SupsJ.getProperties().getProperty("comunidade_snmp").equals(eComunidade.getText())
		|| !SupsJ.getProperties().getProperty("agente_snmp_id").equals(eAgente.getText());
    }


    /**
     * Reads an integer flag: "0" gives false and any other integer, such as "1" or "2", gives
     * true. A missing or non-numeric value makes Integer.parseInt throw NumberFormatException,
     * which is not caught here or in the constructor.
     */
    private boolean isTrue(String intAtributo) {
	return Integer.parseInt(this.atrs.getProperty(intAtributo)) != 0;
    }


    /**
     * Copies every setting from atrs into its widget. The keys must match those written in
     * btAplicarActionPerformed, which does the reverse of this method.
     */
    private void setValues() {
	chAutonomia.setSelected(isTrue("sinaliza_shut_autonomia"));
	chTempofalta.setSelected(isTrue("sinaliza_shut_falta"));
	chTempophora.setSelected(isTrue("sinaliza_shut_phora"));
	chMsg.setSelected(isTrue("envia_msg_sinal"));
	eAutonomia.setText(this.atrs.getProperty("tempo_autonomia_sinal"));
	eTempofalta.setText(this.atrs.getProperty("tempo_falta_sinal"));
	eTempophora.setText(this.atrs.getProperty("tempo_phora_sinal"));
	eComandos1.setText(this.atrs.getProperty("arquivo_msg_sinal"));
	eExecutar.setText(this.atrs.getProperty("tempo_shut"));
	eComandos2.setText(this.atrs.getProperty("arquivo_shut"));
	chFalta.setSelected(isTrue("executar_arq_falta"));
	chRetorno.setSelected(isTrue("executar_arq_retorno"));
	eComandos3.setText(this.atrs.getProperty("arquivo_falta"));
	eComandos4.setText(this.atrs.getProperty("arquivo_retorno"));
	eComunidade.setText(this.atrs.getProperty("comunidade_snmp"));
	eAgente.setText(this.atrs.getProperty("agente_snmp_id"));
	ePorta.setText(this.atrs.getProperty("agente_snmp_porto"));
	eConsultar.setText(this.atrs.getProperty("periodo_snmp"));

	// Maps the stored country code to a combo index in the item order BR, US, ES, so "US" selects
	// index 1. An unrecognised code falls back to index 0, so the bundle's item list must keep
	// that order.
	int ctyIndex = 0;
	String country = this.atrs.getProperty("country");
	if (country.equals("BR")) {
	    ctyIndex = 0;
	} else if (country.equals("US")) {
	    ctyIndex = 1;
	} else if (country.equals("ES")) {
	    ctyIndex = 2;
	}
	cbPais.setSelectedIndex(ctyIndex);

	// Same scheme for the language: pt, en and es map to 0, 1 and 2, and anything else maps to 0.
	int lngIndex = 0;
	String language = this.atrs.getProperty("language");
	if (language.equals("pt")) {
	    lngIndex = 0;
	} else if (language.equals("en")) {
	    lngIndex = 1;
	} else if (language.equals("es")) {
	    lngIndex = 2;
	}
	cbLingua.setSelectedIndex(lngIndex);
    }

    /**
     * Creates every widget and places each one at an absolute pixel position, so moving or
     * widening a control means editing its setBounds. The captions set here are the texts that
     * setLocaleProperties later passes to JPrincipal.getCaption along with each key.
     */
    private void initComponents() {
	this.lSinalizacao = new javax.swing.JLabel();
	this.chAutonomia = new javax.swing.JCheckBox();
	this.eAutonomia = new javax.swing.JTextField();
	this.jLabel2 = new javax.swing.JLabel();
	this.eTempofalta = new javax.swing.JTextField();
	this.jLabel19 = new javax.swing.JLabel();
	this.chTempofalta = new javax.swing.JCheckBox();
	this.chTempophora = new javax.swing.JCheckBox();
	this.lTempophora = new javax.swing.JLabel();
	this.chMsg = new javax.swing.JCheckBox();
	this.eTempophora = new javax.swing.JTextField();
	this.lComandos1 = new javax.swing.JLabel();
	this.eComandos1 = new javax.swing.JTextField();
	this.btComandos1 = new javax.swing.JButton();
	this.lShutDown = new javax.swing.JLabel();
	this.lExecutar1 = new javax.swing.JLabel();
	this.eExecutar = new javax.swing.JTextField();
	this.lExecutar2 = new javax.swing.JLabel();
	this.lComandos2 = new javax.swing.JLabel();
	this.eComandos2 = new javax.swing.JTextField();
	this.btComandos2 = new javax.swing.JButton();
	this.lEnergia = new javax.swing.JLabel();
	this.chFalta = new javax.swing.JCheckBox();
	this.lComandos3 = new javax.swing.JLabel();
	this.eComandos3 = new javax.swing.JTextField();
	this.btComandos3 = new javax.swing.JButton();
	this.chRetorno = new javax.swing.JCheckBox();
	this.lComandos4 = new javax.swing.JLabel();
	this.eComandos4 = new javax.swing.JTextField();
	this.btComandos4 = new javax.swing.JButton();
	this.lComunidade = new javax.swing.JLabel();
	this.lSnmp = new javax.swing.JLabel();
	this.eComunidade = new javax.swing.JTextField();
	this.lAgente = new javax.swing.JLabel();
	this.eAgente = new javax.swing.JTextField();
	this.lPorta = new javax.swing.JLabel();
	this.ePorta = new javax.swing.JTextField();
	this.lConsultar1 = new javax.swing.JLabel();
	this.eConsultar = new javax.swing.JTextField();
	this.lConsultar2 = new javax.swing.JLabel();
	this.lInternac = new javax.swing.JLabel();
	this.btAplicar = new javax.swing.JButton();
	this.btFechar = new javax.swing.JButton();
	this.cbPais = new javax.swing.JComboBox<String>();
	this.lPais = new javax.swing.JLabel();
	this.cbLingua = new javax.swing.JComboBox<String>();
	this.lLingua = new javax.swing.JLabel();


	// Starting items, replaced by setLocaleProperties when the bundle loads. Positions 0, 1 and 2
	// are what setValues and btAplicarActionPerformed translate to country and language codes.
	this.cbPais.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] {
		"Brasil", "Estados Unidos", "Espanha" }));
	this.cbLingua.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] {
		"Português", "Inglês", "Espanhol" }));

	// With no layout manager, components keep only the bounds set below, so a translated caption
	// longer than its fixed width does not fit instead of widening the control.
	getContentPane().setLayout(null);

	setResizable(false);
	// Closing from the title bar disposes the dialog without saving, the same as Fechar.
	addWindowListener(new java.awt.event.WindowAdapter() {
	    @Override
	    public void windowClosing(java.awt.event.WindowEvent evt) {
		exitForm(evt);
	    }
	});

	this.lSinalizacao.setFont(new java.awt.Font("MS Sans Serif", java.awt.Font.BOLD, 11));
	this.lSinalizacao.setText("SINALIZAÇÃO");
	this.lSinalizacao.setForeground(new java.awt.Color(102, 0, 51));
	getContentPane().add(this.lSinalizacao);
	this.lSinalizacao.setBounds(10, 10, 150, 15);

	this.chAutonomia.setText("Sinalizar ShutDown local quando a autonomia <=");
	getContentPane().add(this.chAutonomia);
	this.chAutonomia.setBounds(10, 30, 300, 23);

	getContentPane().add(this.eAutonomia);
	this.eAutonomia.setBounds(340, 30, 60, 21);

	this.jLabel2.setFont(new java.awt.Font("MS Sans Serif", java.awt.Font.ITALIC, 11));
	this.jLabel2.setText(" (min)  ");
	getContentPane().add(this.jLabel2);
	this.jLabel2.setBounds(400, 35, 35, 15);

	getContentPane().add(this.eTempofalta);
	this.eTempofalta.setBounds(340, 55, 60, 21);

	this.jLabel19.setFont(new java.awt.Font("MS Sans Serif", java.awt.Font.ITALIC, 11));
	this.jLabel19.setText(" (min)  ");
	getContentPane().add(this.jLabel19);
	this.jLabel19.setBounds(400, 60, 35, 15);

	this.chTempofalta.setText("Sinalizar ShutDown local quando o tempo de falta >=");
	getContentPane().add(this.chTempofalta);
	this.chTempofalta.setBounds(10, 55, 330, 23);

	this.chTempophora.setText("Sinalizar ShutDown local");
	getContentPane().add(this.chTempophora);
	this.chTempophora.setBounds(10, 80, 165, 23);

	this.lTempophora.setText("minuto(s) antes de deslig. programado");
	getContentPane().add(this.lTempophora);
	this.lTempophora.setBounds(235, 86, 220, 15);

	this.chMsg.setText("Enviar mensagem de sinalização");
	getContentPane().add(this.chMsg);
	this.chMsg.setBounds(10, 105, 270, 23);

	getContentPane().add(this.eTempophora);
	this.eTempophora.setBounds(178, 80, 50, 21);

	this.lComandos1.setText("Comandos:   ");
	getContentPane().add(this.lComandos1);
	this.lComandos1.setBounds(10, 135, 90, 15);

	getContentPane().add(this.eComandos1);
	this.eComandos1.setBounds(80, 130, 335, 21);

	this.btComandos1.setText("...");
	this.btComandos1.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		btComandos1ActionPerformed(evt);
	    }
	});

	getContentPane().add(this.btComandos1);
	this.btComandos1.setBounds(420, 128, 30, 25);

	this.lShutDown.setFont(new java.awt.Font("MS Sans Serif", java.awt.Font.BOLD, 11));
	this.lShutDown.setText("SHUTDOWN");
	this.lShutDown.setForeground(new java.awt.Color(102, 0, 0));
	getContentPane().add(this.lShutDown);
	this.lShutDown.setBounds(10, 163, 100, 15);

	this.lExecutar1.setText("Executar ShutDown  ");
	getContentPane().add(this.lExecutar1);
	this.lExecutar1.setBounds(10, 185, 120, 15);

	getContentPane().add(this.eExecutar);
	this.eExecutar.setBounds(130, 180, 60, 21);

	this.lExecutar2.setText("segundo(s) após a sinalização");
	getContentPane().add(this.lExecutar2);
	this.lExecutar2.setBounds(200, 185, 170, 15);

	this.lComandos2.setText("Comandos:   ");
	getContentPane().add(this.lComandos2);
	this.lComandos2.setBounds(10, 210, 90, 15);

	getContentPane().add(this.eComandos2);
	this.eComandos2.setBounds(80, 205, 335, 21);

	this.btComandos2.setText("...");
	this.btComandos2.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		btComandos2ActionPerformed(evt);
	    }
	});

	getContentPane().add(this.btComandos2);
	this.btComandos2.setBounds(420, 203, 30, 25);

	this.lEnergia.setFont(new java.awt.Font("MS Sans Serif", java.awt.Font.BOLD, 11));
	this.lEnergia.setText("ENERGIA");
	this.lEnergia.setForeground(new java.awt.Color(102, 0, 0));
	getContentPane().add(this.lEnergia);
	this.lEnergia.setBounds(10, 235, 100, 15);

	this.chFalta.setText("Executar comando de falta de energia");
	getContentPane().add(this.chFalta);
	this.chFalta.setBounds(10, 250, 270, 23);

	this.lComandos3.setText("Comandos:   ");
	getContentPane().add(this.lComandos3);
	this.lComandos3.setBounds(10, 280, 90, 15);

	getContentPane().add(this.eComandos3);
	this.eComandos3.setBounds(80, 275, 335, 21);

	this.btComandos3.setText("...");
	this.btComandos3.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		btComandos3ActionPerformed(evt);
	    }
	});

	getContentPane().add(this.btComandos3);
	this.btComandos3.setBounds(420, 273, 30, 25);

	this.chRetorno.setText("Executar comando de retorno de energia");
	getContentPane().add(this.chRetorno);
	this.chRetorno.setBounds(10, 300, 270, 23);

	this.lComandos4.setText("Comandos:   ");
	getContentPane().add(this.lComandos4);
	this.lComandos4.setBounds(10, 330, 90, 15);

	getContentPane().add(this.eComandos4);
	this.eComandos4.setBounds(80, 325, 335, 21);

	this.btComandos4.setText("...");
	this.btComandos4.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		btComandos4ActionPerformed(evt);
	    }
	});

	getContentPane().add(this.btComandos4);
	this.btComandos4.setBounds(420, 323, 30, 25);

	this.lComunidade.setText("Comunidade");
	getContentPane().add(this.lComunidade);
	this.lComunidade.setBounds(10, 380, 80, 15);

	this.lSnmp.setFont(new java.awt.Font("MS Sans Serif", java.awt.Font.BOLD, 11));
	this.lSnmp.setText("SNMP");
	this.lSnmp.setForeground(new java.awt.Color(102, 0, 0));
	getContentPane().add(this.lSnmp);
	this.lSnmp.setBounds(10, 355, 100, 15);

	// These default texts do not survive construction, because setValues overwrites them with the
	// stored values.
	this.eComunidade.setText("public");
	getContentPane().add(this.eComunidade);
	this.eComunidade.setBounds(80, 375, 70, 21);

	this.lAgente.setText("Agente");
	getContentPane().add(this.lAgente);
	this.lAgente.setBounds(10, 405, 70, 15);

	this.eAgente.setText("127.0.0.1");
	getContentPane().add(this.eAgente);
	this.eAgente.setBounds(80, 400, 205, 21);

	this.lPorta.setText("Porta");
	getContentPane().add(this.lPorta);
	this.lPorta.setBounds(300, 405, 60, 15);

	this.ePorta.setText("161");
	getContentPane().add(this.ePorta);
	this.ePorta.setBounds(340, 400, 70, 21);

	this.lConsultar1.setText("Consultar agente a cada");
	getContentPane().add(this.lConsultar1);
	this.lConsultar1.setBounds(10, 430, 140, 15);

	this.eConsultar.setText("30");
	getContentPane().add(this.eConsultar);
	this.eConsultar.setBounds(150, 425, 70, 21);

	this.lConsultar2.setText("segundo(s)");
	getContentPane().add(this.lConsultar2);
	this.lConsultar2.setBounds(230, 430, 100, 15);

	this.lInternac.setFont(new java.awt.Font("MS Sans Serif", java.awt.Font.BOLD, 11));
	this.lInternac.setText("INTERNACIONALIZAÇÃO");
	this.lInternac.setForeground(new java.awt.Color(102, 0, 0));
	getContentPane().add(this.lInternac);
	this.lInternac.setBounds(10, 460, 160, 15);

	this.btAplicar.setText("Aplicar");
	this.btAplicar.setMnemonic('A');
	this.btAplicar.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		btAplicarActionPerformed(evt);
	    }
	});

	getContentPane().add(this.btAplicar);
	this.btAplicar.setBounds(280, 500, 80, 25);

	this.btFechar.setText("Fechar");
	this.btFechar.setMnemonic('F');
	this.btFechar.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		btFecharActionPerformed(evt);
	    }
	});

	getContentPane().add(this.btFechar);
	this.btFechar.setBounds(370, 500, 80, 25);

	getContentPane().add(this.cbPais);
	this.cbPais.setBounds(60, 480, 160, 21);

	this.lPais.setText("País");
	getContentPane().add(this.lPais);
	this.lPais.setBounds(10, 485, 50, 21);

	getContentPane().add(this.cbLingua);
	this.cbLingua.setBounds(60, 505, 160, 21);

	this.lLingua.setText("Lingua");
	getContentPane().add(this.lLingua);
	this.lLingua.setBounds(10, 510, 50, 15);

	pack();
    }

    /**
     * Opens a file chooser starting at the field's current text. Returns the chosen path, or the
     * text passed in when the user cancels or chooses nothing, so the field keeps its value.
     */
    private String showDialog(String titulo, String diretorio) {
	JFileChooser fc = new JFileChooser();
	fc.setDialogTitle(titulo);

	// JFileChooser also accepts a file path here and opens in that file's folder, so a previously
	// chosen command file starts the browse next to itself.
	if (diretorio != null) {
	    fc.setCurrentDirectory(new File(diretorio));
	}

	// A file highlighted before Cancel stays in getSelectedFile, so the return value decides.
	int opcao = fc.showOpenDialog(null);
	if (opcao == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null) {
	    return fc.getSelectedFile().getPath();
	} else {
	    return diretorio;
	}
    }

    /**
     * Each browse handler uses its row's label caption as the chooser title and its field's text
     * as the starting point, then writes the result back into that same field.
     */
    private void btComandos4ActionPerformed(java.awt.event.ActionEvent evt) {
	this.eComandos4.setText(showDialog(this.lComandos4.getText(), this.eComandos4.getText()));
    }

    private void btComandos3ActionPerformed(java.awt.event.ActionEvent evt) {
	this.eComandos3.setText(showDialog(this.lComandos3.getText(), this.eComandos3.getText()));
    }

    private void btComandos2ActionPerformed(java.awt.event.ActionEvent evt) {
	this.eComandos2.setText(showDialog(this.lComandos2.getText(), this.eComandos2.getText()));
    }

    /**
     * Same pattern, for the signalling message command field.
     */
    private void btComandos1ActionPerformed(java.awt.event.ActionEvent evt) {
	this.eComandos1.setText(showDialog(this.lComandos1.getText(), this.eComandos1.getText()));
    }

    /**
     * Applies the edits: copies the widgets into atrs, sets the locale, saves atrs, asks SupsJ to
     * reload, and calls initAgente if SNMP settings changed.
     */
    private void btAplicarActionPerformed(java.awt.event.ActionEvent evt) {
	try {
	    // Computed before any put into atrs, so it compares the fields with the settings as SupsJ
	    // held them before this apply.
	    boolean ipAlt = snmpSettingsChanged();
	    // Check boxes are written as "1" or "0", which isTrue reads back as true or false.
	    this.atrs.put("sinaliza_shut_autonomia", this.chAutonomia.isSelected() ? "1" : "0");
	    this.atrs.put("sinaliza_shut_falta", this.chTempofalta.isSelected() ? "1" : "0");
	    this.atrs.put("sinaliza_shut_phora", this.chTempophora.isSelected() ? "1" : "0");
	    this.atrs.put("tempo_autonomia_sinal", this.eAutonomia.getText());
	    this.atrs.put("tempo_falta_sinal", this.eTempofalta.getText());
	    this.atrs.put("tempo_phora_sinal", this.eTempophora.getText());
	    this.atrs.put("envia_msg_sinal", this.chMsg.isSelected() ? "1" : "0");
	    this.atrs.put("arquivo_msg_sinal", this.eComandos1.getText());
	    this.atrs.put("tempo_shut", this.eExecutar.getText());
	    this.atrs.put("arquivo_shut", this.eComandos2.getText());
	    this.atrs.put("executar_arq_falta", this.chFalta.isSelected() ? "1" : "0");
	    this.atrs.put("executar_arq_retorno", this.chRetorno.isSelected() ? "1" : "0");
	    this.atrs.put("arquivo_falta", this.eComandos3.getText());
	    this.atrs.put("arquivo_retorno", this.eComandos4.getText());
	    this.atrs.put("comunidade_snmp", this.eComunidade.getText());
	    this.atrs.put("agente_snmp_id", this.eAgente.getText());
	    this.atrs.put("agente_snmp_porto", this.ePorta.getText());
	    this.atrs.put("periodo_snmp", this.eConsultar.getText());

	    // Reverses the mapping in setValues: combo index 0, 1 or 2 becomes BR, US or ES.
	    String ctyName = null;

	    switch (this.cbPais.getSelectedIndex()) {
		case 0:
		    ctyName = "BR";
		    break;
		case 1:
		    ctyName = "US";
		    break;
		case 2:
		    ctyName = "ES";
		    break;
	    }

	    this.atrs.put("country", ctyName);

	    String lngName = null;

	    // Index 0, 1 or 2 becomes pt, en or es.
	    switch (this.cbLingua.getSelectedIndex()) {
		case 0:
		    lngName = "pt";
		    break;
		case 1:
		    lngName = "en";
		    break;
		case 2:
		    lngName = "es";
		    break;
	    }
	    this.atrs.put("language", lngName);

	    // The locale changes before the file is written, so it takes effect even if the save below
	    // fails with an IOException.
	    SupsJ.setLocale(this.atrs.getProperty("language"), this.atrs.getProperty("country"));

	    // If opening, storing or closing the file throws, control jumps straight to the catch, so
	    // loadAtrs, initAgente and dispose are all skipped.
	    FileOutputStream out = new FileOutputStream(SupsJ.iniFileName);
	    this.atrs.store(out, "--- SupsJava: Parametros de configuracao ---");
	    out.close();
	    SupsJ.loadAtrs();

	    // Runs only when snmpSettingsChanged reported a new port, community or agent id; other
	    // edits never trigger it.
	    if (ipAlt) {
		SupsJ.initAgente();
	    }

	    // dispose runs last, so on an IOException the dialog stays open with the edits in place
	    // and the error is shown.
	    this.dispose();
	} catch (java.io.IOException e) {
	    // Only IOException is caught. Its message is shown under this dialog's title and the
	    // dialog stays open.
	    JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
	}
    }


    /**
     * Leaves atrs untouched, since only Aplicar copies the fields into it.
     */
    private void btFecharActionPerformed(java.awt.event.ActionEvent evt) {
	this.dispose();
    }


    private void exitForm(java.awt.event.WindowEvent evt) {
	this.dispose();
    }


    /**
     * Carrega valores caption em varias linguas
     */
    public void setLocaleProperties() {
	try {
	    // Loads the bundle for SupsJ.locale. If the bundle or a key is missing, the catch below
	    // ends the method, and captions not yet reached keep their current text.
	    ResourceBundle bundle = ResourceBundle.getBundle("sups.comuns.config.supsJ", SupsJ.locale);

	    // Each key is the widget type, a dot and the field name, and the widget's current text is
	    // passed along to JPrincipal.getCaption.
	    this.btAplicar.setText(JPrincipal.getCaption(bundle, "JButton.btAplicar", this.btAplicar.getText()));
	    this.btComandos1.setText(JPrincipal.getCaption(bundle, "JButton.btComandos1", this.btComandos1.getText()));
	    this.btComandos2.setText(JPrincipal.getCaption(bundle, "JButton.btComandos2", this.btComandos2.getText()));
	    this.btComandos3.setText(JPrincipal.getCaption(bundle, "JButton.btComandos3", this.btComandos3.getText()));
	    this.btComandos4.setText(JPrincipal.getCaption(bundle, "JButton.btComandos4", this.btComandos4.getText()));
	    this.btFechar.setText(JPrincipal.getCaption(bundle, "JButton.btFechar", this.btFechar.getText()));
	    this.chAutonomia.setText(JPrincipal.getCaption(bundle, "JCheckBox.chAutonomia", this.chAutonomia.getText()));
	    this.chFalta.setText(JPrincipal.getCaption(bundle, "JCheckBox.chFalta", this.chFalta.getText()));
	    this.chMsg.setText(JPrincipal.getCaption(bundle, "JCheckBox.chMsg", this.chMsg.getText()));
	    this.chRetorno.setText(JPrincipal.getCaption(bundle, "JCheckBox.chRetorno", this.chRetorno.getText()));
	    this.chTempofalta.setText(JPrincipal.getCaption(bundle, "JCheckBox.chTempofalta", this.chTempofalta.getText()));
	    this.chTempophora.setText(JPrincipal.getCaption(bundle, "JCheckBox.chTempophora", this.chTempophora.getText()));
	    this.lComandos1.setText(JPrincipal.getCaption(bundle, "JLabel.lComandos1", this.lComandos1.getText()));
	    this.lComandos2.setText(JPrincipal.getCaption(bundle, "JLabel.lComandos2", this.lComandos2.getText()));
	    this.lComandos3.setText(JPrincipal.getCaption(bundle, "JLabel.lComandos3", this.lComandos3.getText()));
	    this.lComandos4.setText(JPrincipal.getCaption(bundle, "JLabel.lComandos4", this.lComandos4.getText()));
	    this.lComunidade.setText(JPrincipal.getCaption(bundle, "JLabel.lComunidade", this.lComunidade.getText()));
	    this.lPorta.setText(JPrincipal.getCaption(bundle, "JLabel.lPorta", this.lPorta.getText()));
	    this.lEnergia.setText(JPrincipal.getCaption(bundle, "JLabel.lEnergia", this.lEnergia.getText()));
	    this.lConsultar1.setText(JPrincipal.getCaption(bundle, "JLabel.lConsultar1", this.lConsultar1.getText()));
	    this.lConsultar2.setText(JPrincipal.getCaption(bundle, "JLabel.lConsultar2", this.lConsultar2.getText()));
	    this.lExecutar1.setText(JPrincipal.getCaption(bundle, "JLabel.lExecutar1", this.lExecutar1.getText()));
	    this.lExecutar2.setText(JPrincipal.getCaption(bundle, "JLabel.lExecutar2", this.lExecutar2.getText()));
	    this.lInternac.setText(JPrincipal.getCaption(bundle, "JLabel.lInternac", this.lInternac.getText()));
	    this.lLingua.setText(JPrincipal.getCaption(bundle, "JLabel.lLingua", this.lLingua.getText()));
	    this.lPais.setText(JPrincipal.getCaption(bundle, "JLabel.lPais", this.lPais.getText()));
	    this.lShutDown.setText(JPrincipal.getCaption(bundle, "JLabel.lShutDown", this.lShutDown.getText()));
	    this.lSinalizacao.setText(JPrincipal.getCaption(bundle, "JLabel.lSinalizacao", this.lSinalizacao.getText()));
	    this.lSnmp.setText(JPrincipal.getCaption(bundle, "JLabel.lSnmp", this.lSnmp.getText()));
	    this.lTempophora.setText(JPrincipal.getCaption(bundle, "JLabel.lTempophora", this.lTempophora.getText()));
	    // Each combo's entries come from one ;-separated bundle string split by listaStr.
	    // getString runs before removeAllItems, so a missing key leaves that combo's old items in
	    // place. If the country key fails after the language list succeeded, only the language
	    // combo has been replaced.
	    String[] listaL = listaStr(bundle.getString("JComboBox.cbLingua"));
	    this.cbLingua.removeAllItems();
	    for (int i = 0; i < listaL.length; i++) {
		this.cbLingua.addItem(listaL[i]);
	    }

	    String[] listaP = listaStr(bundle.getString("JComboBox.cbPais"));
	    this.cbPais.removeAllItems();
	    for (int i = 0; i < listaP.length; i++) {
		this.cbPais.addItem(listaP[i]);
	    }
	} catch (Exception e) {
	    // Any failure, including a missing bundle, is reported only on standard output, and the
	    // dialog still opens with whatever captions were set so far.
	    System.out.println("Erro ao carregar configurações regionais");
	}
    }


    /**
     * Cria um vetor de strings separadas por ";"
     */
    public static String[] listaStr(String texto) {
	// An empty string yields an empty array rather than one empty entry.
	if (texto.length() == 0) {
	    return new String[0];
	}

	// Two passes over separate copies of the text. The first, on sb1, only counts the pieces so
	// the array can be sized, and the second, on sb2, copies them out.
	StringBuffer sb1 = new StringBuffer();
	StringBuffer sb2 = new StringBuffer();
	sb1.append(texto);
	sb2.append(texto);

	int i = 0;

	// Each turn removes the text up to and including the next ";". The test is > 0, so the loop
	// also stops when ";" is the first character left. For "a;b;c" the count reaches 2 after two
	// deletions, leaving "c".
	while (sb1.indexOf(";") > 0) {
	    sb1.delete(0, sb1.indexOf(";") + 1);
	    i++;
	}

	// A non-empty tail after the last separator counts as one more piece, which brings "a;b;c" to
	// 3. A trailing ";" as in "a;b;" leaves nothing, so that input gives just a and b.
	if (sb1.length() > 0) {
	    i++;
	}

	String[] vet = new String[i];
	i = 0;

	// Same walk as the counting loop, so it fills exactly the slots counted: for "a;b;c", vet
	// becomes a, b, c.
	while (sb2.indexOf(";") > 0) {
	    vet[i++] = sb2.substring(0, sb2.indexOf(";"));
	    sb2.delete(0, sb2.indexOf(";") + 1);
	}

	if (sb2.length() > 0) {
	    vet[i++] = sb2.toString();
	}

	return vet;
    }
        
    
}
