/*
 * Builds the main window with five tabs: sum search, comparison, balance, DATEV and CSV. Every
 * button, combo box and the account field sends its action command through the one
 * ButtonActionListener into action(), which switches on that string. Each case reads the current
 * fields, checks that the needed data is loaded, and starts a worker such as SuchOrganisator,
 * DateiOrganisator or SaldoThread with this frame as the callback target. Workers report back
 * through the public setters. The ones that install new models or data queue that work with
 * SwingUtilities.invokeLater. Amounts travel as ints in hundredths, converted by stringToInt and
 * intToString.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Hauptfenster: startet das Programm und verbindet Summensuche, Vergleich, Saldo, DATEV und
 * CSV-Umwandlung, je ein Reiter. Die Arbeiter melden sich über die öffentlichen Methoden zurück,
 * auch von ihren eigenen Threads aus.
 */
public class Buchhalter extends JFrame {
	private static final long serialVersionUID = 1L;

	static {
		// Die Tabellenmodelle formatieren mit dem Standard-Locale: "1.234,56"
		Locale.setDefault(Locale.GERMANY);
	}

	/**
	 * Must stay declared above the first knopf(...) field. Field initializers run in textual
	 * order, and knopf registers bal on every button it creates.
	 */
	private ButtonActionListener bal = new ButtonActionListener(this);
	/**
	 * Handed out through getGenauigkeit. Amounts are ints in hundredths, so 100 units make one
	 * currency unit.
	 */
	private int genauigkeit = 100; // Cent
	private DateiDaten umrechner = new DateiDaten(0, 0); // für stringToInt
	private DateiDatenTableModel format = new DateiDatenTableModel(); // für intToString

	// ------------------ Einstellungen, Fortschritt
	EncodingSelector encoding = new EncodingSelector();
	/**
	 * Read only when a comparison or balance file is loaded, and passed to DateiOrganisator.
	 */
	JCheckBox ersteZeile = new JCheckBox("erste Zeile ignorieren");
	/**
	 * Its maximum and value are set by workers through setStatusMax and setStatus.
	 */
	JProgressBar status = new JProgressBar();
	/**
	 * Starts as one space rather than empty, so the label already takes a text line's height in
	 * its row.
	 */
	JLabel meldung = new JLabel(" ");
	/**
	 * setFindeSumme selects index 0, so the sum search tab must stay the first one added.
	 */
	JTabbedPane reiter = new JTabbedPane();
	/**
	 * One chooser for all dialogs, so it keeps its current directory between them. waehleDateien
	 * sets multi-selection anew on every call.
	 */
	JFileChooser dateiwahl = new JFileChooser();

	// ------------------ Summensuche
	JTextArea eingabe = new JTextArea(20, 12);
	/**
	 * Parsed with stringToInt in starteSuche, so it takes the German format such as "12,50".
	 */
	JTextField suche = new JTextField("0,00", 8);
	JTextField abweichung = new JTextField("0,00", 8);
	/**
	 * Only the selected index is used: starteSuche computes 1 << index, giving 1, 2, 4 or 8
	 * threads. The entries must stay these powers of two in this order.
	 */
	JComboBox<String> threads = new JComboBox<>(new String[] { "1", "2", "4", "8" });
	/**
	 * Parsed with zahl, so text that is not a whole number gives 0 before it reaches setMaxFinder.
	 */
	JTextField maxLoesungen = new JTextField("1000", 5);
	JCheckBox vario = new JCheckBox("Variable Laufzeit");
	JCheckBox identi = new JCheckBox("Identitätsprüfung");
	JCheckBox negativ = new JCheckBox("negative Werte");
	JCheckBox exit = new JCheckBox("Abbruch bei Überschreitung");
	/**
	 * Workers read the index through getAuswahl: 0 is "nach Positionen", 1 is "nach Abweichung".
	 */
	JComboBox<String> auswahl = new JComboBox<>(new String[] { "nach Positionen", "nach Abweichung" });
	/**
	 * The second argument is the command string that action() matches. Renaming one means renaming
	 * the matching case label too.
	 */
	JButton start = knopf("Start", "start");
	JButton stop = knopf("Stop", "stop");
	JButton sortieren = knopf("Sortieren", "sortieren");
	JButton duplikate = knopf("Duplikate ein/aus", "duplikate");
	JButton verschieben = knopf("Werte verschieben", "verschieben");
	JButton exportieren = knopf("Exportieren", "exportieren");
	JLabel loesungen = new JLabel("Lösungen: 0");
	JLabel sehrGut = new JLabel("sehr gut: 0");
	JLabel positionen = new JLabel("Positionen: -");
	JLabel differenzen = new JLabel("Abweichung: -");
	JLabel zeit = new JLabel("Zeit: -");
	JLabel prognose = new JLabel("Prognose: -");
	/**
	 * Gets its model and renderer only when a search ends, through setTableModel.
	 */
	JTable summanden = new JTable();
	/**
	 * Assigned directly on the calling thread in setTableModel, while the JTable receives the
	 * model later on the event thread.
	 */
	SummandenTableModel summandenModel;
	/**
	 * Null until the first Start. The result buttons that use it stay disabled from the
	 * constructor until setBeendet.
	 */
	private SuchOrganisator suchOrganisator;
	/**
	 * One value in hundredths per input line, in the order typed. getEingabeDaten hands out this
	 * same array.
	 */
	private int[] eingabeDaten = new int[0];

	// ------------------ Vergleich
	Seite links = new Seite("0", "Vorzeichen", true);
	Seite rechts = new Seite("1", "Vorzeichen", true);
	/**
	 * Parsed with zahl and passed as the candidate limit to VergleichData.
	 */
	JTextField maxKandidaten = new JTextField("30", 3);
	JButton pruefen = knopf("Prüfen", "pruefen");
	JButton vergleichen = knopf("Vergleichen", "vergleichen");
	JButton datumsblock = knopf("Datumsblock", "datumsblock");
	JButton blockwart = knopf("Blockwart", "blockwart");
	JButton ansicht = knopf("Ansicht wechseln", "ansicht");
	JButton zuruecksetzen = knopf("Zurücksetzen", "zuruecksetzen");
	/**
	 * Written by setTime(false, ...).
	 */
	JLabel vergleichZeit = new JLabel("Zeit: -");
	JLabel zeileZiffer = new JLabel("Zeile: -  Ziffer: -");

	// ------------------ Saldo
	Seite saldo = new Seite("2", "Kreditor minus", false);
	/**
	 * The position is the side index. It is decoded from the digit of laden/export commands and
	 * received as ladeWas, so the order links, rechts, saldo must not change.
	 */
	Seite[] seiten = { links, rechts, saldo };
	/**
	 * Parsed with zahl in einstellen and passed to SaldoThread.setGUIDaten.
	 */
	JTextField abbruch = new JTextField("20", 3);
	/**
	 * Refilled whenever a balance file loads. getGegenSpalte turns the selection into a column,
	 * with -1 for "keine".
	 */
	JComboBox<String> gegenSpalte = new JComboBox<>();
	JTextField saldoStatus = new JTextField("1", 3);
	JComboBox<String> textSpalte = new JComboBox<>();
	JTextField suchtext = new JTextField(20);
	/**
	 * Filled by presentSaldo with the text from saldoThread.saldoAusgabe.
	 */
	JTextArea saldoLog = new JTextArea(20, 30);
	JButton saldenanalyse = knopf("Saldenanalyse", "saldenanalyse");
	JButton paare = knopf("Paare", "paare");
	JButton auswertung = knopf("Auswertung", "auswertung");
	JButton statusSetzen = knopf("Status setzen", "statusSetzen");
	JButton anSummensuche = knopf("An Summensuche", "anSummensuche");
	JButton saldoZuruecksetzen = knopf("Zurücksetzen", "saldoZuruecksetzen");
	/**
	 * Created in setDateiDatenModel when side 2 loads and replaced on every new load. paare,
	 * anSummensuche and reset use it on the event thread, while saldenanalyse runs its alles() on
	 * a separate thread.
	 */
	SaldoThread saldoThread;

	// ------------------ DATEV
	JTable journal = new JTable();
	JTable konto = new JTable();
	JTable susa = new JTable();
	/**
	 * Pressing Enter fires the "kontonummer" command set in the constructor.
	 */
	JTextField kontoFeld = new JTextField(6);
	JLabel kontoLabel = new JLabel("Konto: -");
	JProgressBar datevBalken = new JProgressBar();
	JButton datevLaden = knopf("Laden", "datevLaden");
	JButton erstesKonto = knopf("|<", "erstesKonto");
	JButton vorigesKonto = knopf("<", "vorigesKonto");
	JButton naechstesKonto = knopf(">", "naechstesKonto");
	JButton letztesKonto = knopf(">|", "letztesKonto");
	JButton exportKonto = knopf("Exportieren Konto", "exportKonto");
	JButton berechnen = knopf("Berechnen", "berechnen");
	JButton exportSusa = knopf("Exportieren Summen/Salden", "exportSusa");
	/**
	 * Null until datevGeladen. The DATEV navigation cases check it before calling zeigeKonto.
	 */
	DatevDaten datevDaten;
	SuSaTableModel susaModel;

	// ------------------ CSV
	String[] trenner = { "Komma", "Semikolon", "Doppelpunkt", "Tabulator", "Leerzeichen" };
	JComboBox<String> trennerEin = new JComboBox<>(trenner);
	JComboBox<String> trennerAus = new JComboBox<>(trenner);
	/**
	 * Parsed with zahl, so text that is not a number gives 0 as the length to cut to.
	 */
	JTextField kurz = new JTextField("255", 4);
	JButton umwandeln = knopf("Umwandeln", "umwandeln");

	/**
	 * Builds the tabs in a fixed order, with the sum search first. The bottom strip with encoding,
	 * first-line option, progress bar and message is shared by all tabs.
	 */
	public Buchhalter() {
		super("Buchhalter");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// With auto resize off, columns keep their width and the table scrolls sideways instead of
		// squeezing many columns.
		summanden.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		summanden.setCellSelectionEnabled(true);
		// The result buttons stay off until a finished search calls setBeendet.
		setzeSucheAktiv(false);
		// GridLayout(0, 1) means one column with as many rows as are added.
		JPanel sucheOben = new JPanel(new GridLayout(0, 1));
		sucheOben.add(reihe("Suche", suche, "Abweichung", abweichung, "Threads", threads, "max. Lösungen",
				maxLoesungen));
		sucheOben.add(reihe(vario, identi, negativ, exit));
		sucheOben.add(reihe(start, stop, sortieren, auswahl, duplikate, verschieben, exportieren));
		sucheOben.add(reihe(loesungen, sehrGut, positionen, zeit));
		sucheOben.add(reihe(differenzen, prognose));
		JPanel summensuche = new JPanel(new BorderLayout());
		summensuche.add(sucheOben, BorderLayout.NORTH);
		summensuche.add(new JScrollPane(eingabe), BorderLayout.WEST);
		summensuche.add(new JScrollPane(summanden), BorderLayout.CENTER);
		reiter.addTab("Summensuche", summensuche);

		JPanel beide = new JPanel(new GridLayout(1, 2));
		beide.add(links.panel);
		beide.add(rechts.panel);
		JPanel vergleich = new JPanel(new BorderLayout());
		vergleich.add(beide, BorderLayout.CENTER);
		vergleich.add(reihe("max. Kandidaten", maxKandidaten, pruefen, vergleichen, datumsblock, blockwart, ansicht,
				zuruecksetzen, vergleichZeit, zeileZiffer), BorderLayout.SOUTH);
		reiter.addTab("Vergleich", vergleich);

		saldoLog.setEditable(false);
		JPanel saldoOben = new JPanel(new GridLayout(0, 1));
		saldoOben.add(reihe("Abbruch", abbruch, "Gegenspalte", gegenSpalte, "Status", saldoStatus, "Textspalte",
				textSpalte, "Suchtext", suchtext));
		// saldo.exportieren sits here because the balance Seite leaves it out of its own panel.
		saldoOben.add(reihe(saldenanalyse, paare, auswertung, statusSetzen, anSummensuche, saldoZuruecksetzen,
				saldo.exportieren));
		JPanel saldoReiter = new JPanel(new BorderLayout());
		saldoReiter.add(saldoOben, BorderLayout.NORTH);
		JSplitPane saldoTeilung = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, saldo.panel, new JScrollPane(saldoLog));
		// Initial width in pixels of the balance table, left of the log.
		saldoTeilung.setDividerLocation(700);
		saldoReiter.add(saldoTeilung, BorderLayout.CENTER);
		reiter.addTab("Saldo", saldoReiter);

		// A JTextField fires its action event on Enter, and this command routes it to the account
		// lookup.
		kontoFeld.setActionCommand("kontonummer");
		kontoFeld.addActionListener(bal);
		journal.setDefaultEditor(Object.class, new MyTableCellEditor());
		susa.setDefaultEditor(Object.class, new MyTableCellEditor());
		JPanel kontoPanel = new JPanel(new BorderLayout());
		kontoPanel.add(reihe(erstesKonto, vorigesKonto, naechstesKonto, letztesKonto, "Konto", kontoFeld, kontoLabel,
				exportKonto), BorderLayout.NORTH);
		kontoPanel.add(new JScrollPane(konto), BorderLayout.CENTER);
		JPanel susaPanel = new JPanel(new BorderLayout());
		susaPanel.add(reihe(berechnen, exportSusa), BorderLayout.NORTH);
		susaPanel.add(new JScrollPane(susa), BorderLayout.CENTER);
		JPanel datevUnten = new JPanel(new GridLayout(1, 2));
		datevUnten.add(kontoPanel);
		datevUnten.add(susaPanel);
		JPanel datev = new JPanel(new BorderLayout());
		datev.add(reihe(datevLaden, datevBalken), BorderLayout.NORTH);
		JSplitPane datevTeilung = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(journal), datevUnten);
		datevTeilung.setDividerLocation(300);
		datev.add(datevTeilung, BorderLayout.CENTER);
		reiter.addTab("DATEV", datev);

		// Output starts at index 1 (Semikolon), while input stays at index 0 (Komma).
		trennerAus.setSelectedIndex(1);
		reiter.addTab("CSV", reihe("Trenner Eingabe", trennerEin, "Trenner Ausgabe", trennerAus, "Kürzen auf", kurz,
				umwandeln));

		JComboBox<String> eingabeBox = encoding.getEingabeEncodingComboBox();
		JComboBox<String> ausgabeBox = encoding.getAusgabeEncodingComboBox();
		// The encoding boxes come from EncodingSelector and are wired to the shared listener, so a
		// choice is stored in the selector as soon as it changes.
		eingabeBox.setActionCommand("eingabeEncoding");
		eingabeBox.addActionListener(bal);
		ausgabeBox.setActionCommand("ausgabeEncoding");
		ausgabeBox.addActionListener(bal);
		JPanel unten = new JPanel(new GridLayout(0, 1));
		unten.add(reihe("Zeichensatz Eingabe", eingabeBox, "Ausgabe", ausgabeBox, ersteZeile));
		unten.add(reihe(status, meldung));

		getContentPane().add(reiter, BorderLayout.CENTER);
		getContentPane().add(unten, BorderLayout.SOUTH);
		// Fixed start size in pixels; no pack() is called.
		setSize(1200, 800);
	}

	public static void main(String[] args) {
		// The frame is built and shown on the event thread.
		SwingUtilities.invokeLater(() -> new Buchhalter().setVisible(true));
	}

	/**
	 * Creates a button with its command string and the shared listener; that string is what
	 * action() switches on.
	 */
	private JButton knopf(String text, String befehl) {
		JButton knopf = new JButton(text);
		knopf.setActionCommand(befehl);
		knopf.addActionListener(bal);
		return knopf;
	}

	// Eine Zeile der Bedienelemente, Texte werden zu Beschriftungen
	private JPanel reihe(Object... teile) {
		JPanel reihe = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (Object teil : teile) {
			if (teil instanceof String)
				reihe.add(new JLabel((String) teil));
			else
				reihe.add((Component) teil);
		}
		return reihe;
	}

	// Text, der keine ganze Zahl ist, wird wie in DateiDatenTableModel zu 0
	private int zahl(JTextField feld) {
		try {
			return Integer.parseInt(feld.getText().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Cancelling or closing the dialog returns an empty array, so every caller checks the length
	 * before using index 0. In single mode the one chosen file is wrapped in an array.
	 */
	private File[] waehleDateien(boolean mehrere, boolean speichern) {
		dateiwahl.setMultiSelectionEnabled(mehrere);
		int antwort = speichern ? dateiwahl.showSaveDialog(this) : dateiwahl.showOpenDialog(this);
		if (antwort != JFileChooser.APPROVE_OPTION)
			return new File[0];
		if (mehrere)
			return dateiwahl.getSelectedFiles();
		return new File[] { dateiwahl.getSelectedFile() };
	}

	/**
	 * Called by ButtonActionListener for every command. Most cases first check that their data is
	 * loaded or a dialog was confirmed, then hand the work to a worker thread.
	 */
	public void action(ActionEvent e) {
		File[] dateien;
		switch (e.getActionCommand()) {
		case "eingabeEncoding":
			encoding.setEingabeEncoding(encoding.getEingabeEncodingComboBox().getSelectedIndex());
			break;
		case "ausgabeEncoding":
			encoding.setAusgabeEncoding(encoding.getAusgabeEncodingComboBox().getSelectedIndex());
			break;
		// ------------------ Summensuche
		case "start":
			starteSuche();
			break;
		case "stop":
			if (null != suchOrganisator)
				suchOrganisator.beenden();
			break;
		case "sortieren":
			suchOrganisator.sortieren();
			break;
		case "duplikate":
			// Toggles duplicates, then sorts again so the table reflects the new setting.
			suchOrganisator.setDuplikate();
			suchOrganisator.sortieren();
			break;
		case "verschieben":
			// getSelectedColumn gives -1 with no selection, so the check skips that case and
			// column 0. Column n is passed as n - 1.
			int spalte = summanden.getSelectedColumn();
			if (spalte > 0) {
				suchOrganisator.verschieben(spalte - 1, summandenModel);
				// The model was changed in place by verschieben, so the table is told to redraw
				// all rows.
				summandenModel.fireTableDataChanged();
			}
			break;
		case "exportieren":
			dateien = waehleDateien(false, true);
			if (dateien.length > 0)
				suchOrganisator.exportieren(dateien[0], summandenModel);
			break;
		// ------------------ Vergleich
		case "laden0":
		case "laden1":
		case "laden2":
			// The digit at position 5 of "laden0".."laden2" is the side index; for example
			// "laden2" gives '2' - '0' = 2.
			dateien = waehleDateien(false, false);
			if (dateien.length > 0)
				new DateiOrganisator(this, this, dateien[0], e.getActionCommand().charAt(5) - '0',
						ersteZeile.isSelected(), encoding.getEingabeEncoding()).start();
			break;
		case "export0":
		case "export1":
		case "export2":
			// Position 6 of "export0".."export2" holds the side digit; "export1" gives seiten[1],
			// the right side.
			Seite seite = seiten[e.getActionCommand().charAt(6) - '0'];
			// Because of the short-circuit, no save dialog opens while the side has no data.
			if (seite.geladen() && (dateien = waehleDateien(false, true)).length > 0)
				new SaldoThread(this, seite.daten).exportieren(dateien[0], seite.model);
			break;
		case "pruefen":
			if (vergleichVorbereiten())
				new TestData(this, this, links.daten, rechts.daten).start();
			break;
		case "vergleichen":
			if (vergleichVorbereiten())
				new VergleichData(this, this, links.daten, rechts.daten, zahl(maxKandidaten)).start();
			break;
		case "datumsblock":
			if (vergleichVorbereiten())
				new DateblockData(this, this, links.daten, rechts.daten).start();
			break;
		case "blockwart":
			if (vergleichVorbereiten()) {
				// Rows are mapped to data rows even when the table shows only the open rows.
				int[] zeilenLinks = auswahlZeilen(links);
				int[] zeilenRechts = auswahlZeilen(rechts);
				// Ohne Auswahl rechts wird in allen rechten Zeilen gesucht
				if (0 == zeilenRechts.length) {
					// Fills 0 .. n-1, every data row on the right.
					zeilenRechts = new int[rechts.daten.getZeilen()];
					for (int i = 0; i < zeilenRechts.length; i++)
						zeilenRechts[i] = i;
				}
				// Nothing starts without at least one selected left row.
				if (zeilenLinks.length > 0)
					new Blockwart(this, zeilenLinks, zeilenRechts, links.daten, rechts.daten).start();
			}
			break;
		case "ansicht":
		case "zuruecksetzen":
			// Called for its side effect of pushing both sides' settings; the result is ignored
			// because each side checks geladen itself.
			vergleichVorbereiten();
			for (Seite s : new Seite[] { links, rechts }) {
				if (s.geladen()) {
					if (e.getActionCommand().equals("ansicht"))
						s.model.switchVisible();
					else
						s.daten.resetStatus();
					s.model.fireTableDataChanged();
				}
			}
			break;
		// ------------------ Saldo
		case "saldenanalyse":
			if (saldoVorbereiten())
				new Thread(() -> saldoThread.alles()).start();
			break;
		case "paare":
			if (saldoVorbereiten()) {
				// paarSaldo runs on the event thread and the log is redrawn right after.
				saldoThread.paarSaldo();
				presentSaldo();
			}
			break;
		case "auswertung":
			if (saldoVorbereiten())
				einstellen(new SaldoThread(this, saldo.daten, SaldoThread.was_analyse)).start();
			break;
		case "statusSetzen":
			if (saldoVorbereiten())
				einstellen(new SaldoThread(this, saldo.daten, SaldoThread.was_anwenden)).start();
			break;
		case "anSummensuche":
			if (saldoVorbereiten())
				saldoThread.pushToFind(saldo.tabelle.getSelectedRows());
			break;
		case "saldoZuruecksetzen":
			if (saldoVorbereiten()) {
				// Both the data status and the worker's own state are cleared before the log is
				// redrawn.
				saldo.daten.resetStatus();
				saldoThread.reset();
				presentSaldo();
			}
			break;
		// ------------------ DATEV
		case "datevLaden":
			// Several DATEV files can be chosen at once and are loaded together by
			// DatevOrganisator.
			dateien = waehleDateien(true, false);
			if (dateien.length > 0)
				new DatevOrganisator(this, this, dateien, encoding.getEingabeEncoding()).start();
			break;
		case "erstesKonto":
			if (null != datevDaten)
				zeigeKonto(datevDaten.getFirstKonto());
			break;
		case "vorigesKonto":
			if (null != datevDaten)
				zeigeKonto(datevDaten.getPreviousKontonummer());
			break;
		case "naechstesKonto":
			if (null != datevDaten)
				zeigeKonto(datevDaten.getNextKontonummer());
			break;
		case "letztesKonto":
			if (null != datevDaten)
				zeigeKonto(datevDaten.getLastKonto());
			break;
		case "kontonummer":
			if (null != datevDaten)
				zeigeKonto(datevDaten.getKontonummer(zahl(kontoFeld)));
			break;
		case "berechnen":
			if (null != susaModel) {
				// Ends a running cell edit so the typed value reaches the model before the
				// calculation.
				if (susa.isEditing())
					susa.getCellEditor().stopCellEditing();
				susaModel.SuSaCalc(susa);
				// The account table reads its balances live from the accounts, so a calculation
				// can change what it shows and it is refreshed here.
				datevDaten.getKontoTableModel().fireTableDataChanged();
			}
			break;
		case "exportKonto":
			dateien = waehleDateien(false, true);
			if (null != datevDaten && dateien.length > 0)
				new KontoExportThread(this, dateien[0], datevDaten.getKontoTableModel()).start();
			break;
		case "exportSusa":
			dateien = waehleDateien(false, true);
			if (null != susaModel && dateien.length > 0)
				new SuSaExportThread(this, dateien[0], susaModel).start();
			break;
		// ------------------ CSV
		case "umwandeln":
			// Multiple files are converted with one shared setting of separators, length and
			// encodings.
			dateien = waehleDateien(true, false);
			if (dateien.length > 0)
				new CSVOrganisator(this, this, dateien, zahl(kurz), trennerEin.getSelectedIndex(),
						trennerAus.getSelectedIndex(), encoding.getEingabeEncoding(),
						encoding.getAusgabeEncoding()).start();
			break;
		}
	}

	// ------------------------------------------------------------
	// Summensuche

	private void starteSuche() {
		// split drops trailing empty strings, so "1,00\n2,50\n\n" gives two lines. Empty lines in
		// between still count as entries.
		String[] zeilen = eingabe.getText().split("\n");
		eingabeDaten = new int[zeilen.length];
		// Target and tolerance go into Daten in hundredths, together with the line count and three
		// of the options.
		Daten daten = new Daten(stringToInt(suche.getText()), stringToInt(abweichung.getText()), zeilen.length,
				vario.isSelected(), identi.isSelected(), exit.isSelected());
		for (int i = 0; i < zeilen.length; i++) {
			eingabeDaten[i] = stringToInt(zeilen[i]);
			daten.setEingabe(i, eingabeDaten[i]);
		}
		// Ohne Suchwerte meldet sich kein Arbeiter zurück, die Suche beginnt dann nicht
		if (0 == daten.maxSuch()) {
			meldung.setText("Keine Werte für die Suche");
			return;
		}
		// Example: index 2 gives 1 << 2 = 4 worker threads.
		int anzahl = 1 << threads.getSelectedIndex();
		loesungen.setText("Lösungen: 0");
		sehrGut.setText("sehr gut: 0");
		positionen.setText("Positionen: -");
		differenzen.setText("Abweichung: -");
		meldung.setText("Suche läuft");
		// Start and the result buttons stay off until setBeendet turns them back on.
		start.setEnabled(false);
		setzeSucheAktiv(false);
		// anzahl > 1 tells the organiser that more than one thread is in use.
		suchOrganisator = new SuchOrganisator(this, anzahl, daten, anzahl > 1, vario.isSelected(),
				identi.isSelected(), negativ.isSelected());
		suchOrganisator.setMaxFinder(zahl(maxLoesungen));
		suchOrganisator.start();
	}

	// Die Knöpfe für das Ergebnis gibt es erst, wenn eine Suche beendet ist
	private void setzeSucheAktiv(boolean aktiv) {
		sortieren.setEnabled(aktiv);
		duplikate.setEnabled(aktiv);
		verschieben.setEnabled(aktiv);
		exportieren.setEnabled(aktiv);
	}

	/**
	 * Returns the field itself, the values of the last started search.
	 */
	public int[] getEingabeDaten() {
		return eingabeDaten;
	}

	public int getThreadIndex() {
		return threads.getSelectedIndex(); // 1, 2, 4, 8 Threads: Index 0 bis 3
	}

	public int getGenauigkeit() {
		return genauigkeit;
	}

	public int getAuswahl() {
		return auswahl.getSelectedIndex();
	}

	public void setLoesungen(int anzahl) {
		loesungen.setText("Lösungen: " + anzahl);
	}

	/**
	 * Example: (12, 30) shows "Lösungen: 12 (mit Duplikaten 30)".
	 */
	public void setLoesungen(int originale, int alle) {
		loesungen.setText("Lösungen: " + originale + " (mit Duplikaten " + alle + ")");
	}

	public void setSehrGut(int anzahl) {
		sehrGut.setText("sehr gut: " + anzahl);
	}

	public void setSehrGut(int originale, int alle) {
		sehrGut.setText("sehr gut: " + originale + " (mit Duplikaten " + alle + ")");
	}

	public void setPos(int min, int max) {
		positionen.setText("Positionen: " + min + " - " + max);
	}

	/**
	 * Each of the four values goes through abweichungText, so a value with nothing found shows
	 * "-".
	 */
	public void setDifferenzen(int minAbwDavon, int minAbwPlus, int maxAbwDavon, int maxAbwPlus) {
		differenzen.setText("Abweichung min: " + abweichungText(minAbwDavon) + " (positiv "
				+ abweichungText(minAbwPlus) + ")  max: " + abweichungText(maxAbwDavon) + " (positiv "
				+ abweichungText(maxAbwPlus) + ")");
	}

	// maxDifferenz steht für keine gefundene Abweichung
	private String abweichungText(int wert) {
		// Reads suchOrganisator, so this is only valid once a search has been started.
		if (wert == suchOrganisator.maxDifferenz)
			return "-";
		return intToString(wert);
	}

	public void setTime(boolean summensuche, long millis) {
		// The flag chooses between the sum search label and the comparison label.
		if (summensuche)
			zeit.setText("Zeit: " + sekunden(millis));
		else
			vergleichZeit.setText("Zeit: " + sekunden(millis));
	}

	public void setProgTime(long millis) {
		prognose.setText("Prognose: " + sekunden(millis));
	}

	// Millisekunden als Sekunden mit einer Nachkommastelle: 1234 gibt "1,2 s"
	private String sekunden(long millis) {
		// Integer division truncates instead of rounding: 1999 gives 1 and 999 / 100 = 9, so "1,9
		// s".
		return millis / 1000 + "," + millis % 1000 / 100 + " s";
	}

	public void setProgTimeString(int werte) {
		prognose.setText("Prognose: " + werte + " Werte, wird berechnet");
	}

	public void setStop() {
		meldung.setText("Suche wird beendet");
	}

	public void wirdBeendet() {
		meldung.setText("Tabelle wird aufgebaut");
	}

	public void setTableModel(SummandenTableModel stm, MySFCellRenderer renderer) {
		// Stored right away so commands run after the search can use the model. The JTable switch
		// itself is queued for the event thread.
		summandenModel = stm;
		SwingUtilities.invokeLater(() -> {
			summanden.setModel(stm);
			summanden.setDefaultRenderer(Object.class, renderer);
		});
	}

	public void setBeendet() {
		// Nach dem Einsetzen der Tabelle, das setTableModel in die Warteschlange gestellt hat
		SwingUtilities.invokeLater(() -> {
			meldung.setText("Suche beendet");
			setzeSucheAktiv(true);
			start.setEnabled(true);
		});
	}

	public void ladenSpeichernFertig() {
		meldung.setText("Export beendet");
	}

	public void setStatusMax(int max) {
		status.setMaximum(max);
	}

	public void setStatus(int wert) {
		status.setValue(wert);
	}

	public String intToString(int zahl) {
		return format.intToString(zahl);
	}

	public int stringToInt(String text) {
		return umrechner.stringToInt(text);
	}

	// ------------------------------------------------------------
	// Vergleich

	// Übergibt die Einstellungen beider Seiten, true wenn beide geladen sind
	private boolean vergleichVorbereiten() {
		// Both sides push their current column and option settings to their data, even when only
		// one is loaded.
		links.setzeGUIDaten();
		rechts.setzeGUIDaten();
		if (links.geladen() && rechts.geladen())
			return true;
		meldung.setText("Bitte zuerst beide Dateien laden");
		return false;
	}

	// Gewählte Zeilen als Zeilen der Daten, auch in der Ansicht der offenen Zeilen
	private int[] auswahlZeilen(Seite seite) {
		int[] zeilen = seite.tabelle.getSelectedRows();
		// In the open-rows view, table rows index the invisible list, and getZeile maps each one
		// back to its data row.
		if (!seite.model.isVisible())
			for (int i = 0; i < zeilen.length; i++)
				zeilen[i] = seite.daten.getInvinsible().getZeile(zeilen[i]);
		return zeilen;
	}

	/**
	 * ladeWas picks the side. For side 2 the column boxes are refilled and a new SaldoThread
	 * replaces the previous one before the log is shown.
	 */
	public void setDateiDatenModel(int ladeWas, boolean links, DateiDatenTableModel model, DateiDaten daten) {
		SwingUtilities.invokeLater(() -> {
			seiten[ladeWas].laden(model, daten);
			if (2 == ladeWas) {
				fuelleSpalten(gegenSpalte, daten.getSpalten(), -1);
				fuelleSpalten(textSpalte, daten.getSpalten(), -1);
				saldoThread = new SaldoThread(this, daten);
				saldoThread.reset();
				presentSaldo();
			}
		});
	}

	// Spaltenwahl: "keine" und die Spalten ab 1, wahl -1 ist keine
	private void fuelleSpalten(JComboBox<String> box, int spalten, int wahl) {
		// Example: spalten 3, wahl 1 gives "keine", "1", "2", "3" with index 2 ("2") selected.
		// wahl counts columns from 0 and -1 selects "keine".
		box.removeAllItems();
		box.addItem("keine");
		for (int s = 1; s <= spalten; s++)
			box.addItem("" + s);
		box.setSelectedIndex(wahl + 1);
	}

	public void endeDatei(boolean links) {
		meldung.setText("Laden beendet");
	}

	public void setMaxVergleich(boolean links, int max) {
		// true maps to side 0, the left one, and false to side 1.
		setMaxVergleich(links ? 0 : 1, max);
	}

	public void setMaxVergleich(int which, int max) {
		seiten[which].balken.setMaximum(max);
	}

	public void setStatusVergleich(boolean links, int wert) {
		setStatusVergleich(links ? 0 : 1, wert);
	}

	public void setStatusVergleich(int which, int wert) {
		seiten[which].balken.setValue(wert);
	}

	public void progressIntermediate(boolean links, boolean an) {
		progressIntermediate(links ? 0 : 1, an);
	}

	public void progressIntermediate(int which, boolean an) {
		seiten[which].balken.setIndeterminate(an);
	}

	public void setZeilenZiffer(int zeile, int ziffer) {
		zeileZiffer.setText("Zeile: " + zeile + "  Ziffer: " + ziffer);
		// Both tables are repainted so their renderers pick up the current comparison position.
		links.tabelle.repaint();
		rechts.tabelle.repaint();
	}

	public void setDateButtonEnabled() {
		pruefen.setEnabled(true);
		vergleichen.setEnabled(true);
		datumsblock.setEnabled(true);
	}

	// ------------------------------------------------------------
	// Saldo

	private boolean saldoVorbereiten() {
		// Pushes the balance side's settings first. Only when data is loaded does the shared
		// worker get the toolbar settings.
		saldo.setzeGUIDaten();
		if (saldo.geladen())
			einstellen(saldoThread);
		return saldo.geladen();
	}

	// Übergibt die Einstellungen des Saldo-Reiters an den Arbeiter
	private SaldoThread einstellen(SaldoThread arbeiter) {
		// Each combo index is reduced by one, so "keine" becomes -1 and the first column becomes
		// 0.
		arbeiter.setGUIDaten(saldo.vorzeichen.isSelected(), zahl(abbruch), saldo.datum.getSelectedIndex() - 1,
				saldo.soll.getSelectedIndex() - 1, saldo.haben.getSelectedIndex() - 1);
		return arbeiter;
	}

	public void presentSaldo() {
		// Needs saldoThread, which exists once side 2 has loaded.
		saldoLog.setText(saldoThread.saldoAusgabe());
		saldo.tabelle.repaint();
	}

	public int getGegenSpalte() {
		// Index 0 is "keine", giving -1; index n gives column n - 1.
		return gegenSpalte.getSelectedIndex() - 1;
	}

	public int getSaldoStatus() {
		return zahl(saldoStatus);
	}

	public int getSaldoTextSpalte() {
		return textSpalte.getSelectedIndex() - 1;
	}

	public String getSaldoSuchtext() {
		return suchtext.getText();
	}

	public void analyseSaldoDialog(String html) {
		// Shows the HTML report read-only in a 500 x 400 scroll pane inside a modal dialog.
		JEditorPane anzeige = new JEditorPane("text/html", html);
		anzeige.setEditable(false);
		JScrollPane rollen = new JScrollPane(anzeige);
		rollen.setPreferredSize(new Dimension(500, 400));
		JOptionPane.showMessageDialog(this, rollen, "Auswertung", JOptionPane.INFORMATION_MESSAGE);
	}

	public void setDialog(String titel, String text) {
		// The table is repainted before the modal dialog blocks.
		saldo.tabelle.repaint();
		JOptionPane.showMessageDialog(this, text, titel, JOptionPane.INFORMATION_MESSAGE);
	}

	public void setFindeSumme(String suche, String abweichung, String[] werte) {
		this.suche.setText(suche);
		this.abweichung.setText(abweichung);
		// Values are joined with newlines so that starteSuche splits them back into one value per
		// line.
		eingabe.setText(String.join("\n", werte));
		reiter.setSelectedIndex(0);
	}

	// ------------------------------------------------------------
	// DATEV

	public void datevGeladen(DatevDaten daten) {
		// All three models and the data reference are swapped together on the event thread before
		// the first account is shown.
		SwingUtilities.invokeLater(() -> {
			datevDaten = daten;
			journal.setModel(daten.getTableModel());
			susaModel = daten.getSuSaTableModel();
			susa.setModel(susaModel);
			konto.setModel(daten.getKontoTableModel());
			zeigeKonto(daten.getKontonummer());
		});
	}

	private void zeigeKonto(int nummer) {
		// Requires datevDaten to be set. The label shows the requested number even when
		// KontoTableModel reports no rows for it.
		KontoTableModel ktm = datevDaten.getKontoTableModel();
		ktm.setKonto(nummer);
		ktm.fireTableDataChanged();
		kontoLabel.setText("Konto: " + nummer);
	}

	public void datevProgressIntermediate(boolean an) {
		datevBalken.setIndeterminate(an);
	}

	public void setDatevMax(int max) {
		datevBalken.setMaximum(max);
	}

	public void setDatevStatus(int wert) {
		datevBalken.setValue(wert);
	}

	/**
	 * Eine geladene Liste mit Tabelle, Spaltenwahl, Summen und Fortschritt: links, rechts oder Saldo
	 */
	class Seite {
		/**
		 * Shows this side's list once laden has installed its model, renderer and editor.
		 */
		JTable tabelle = new JTable();
		DateiDatenTableModel model;
		DateiDaten daten;
		JComboBox<String> datum = new JComboBox<>();
		JComboBox<String> soll = new JComboBox<>();
		JComboBox<String> haben = new JComboBox<>();
		/**
		 * Its label differs per side. Only comparison sides pass it to DateiDaten in
		 * setzeGUIDaten, while the balance side reads it in einstellen.
		 */
		JCheckBox vorzeichen;
		JCheckBox storno = new JCheckBox("Storno zuerst", true);
		JCheckBox ohneDatum = new JCheckBox("Zeilen ohne Datum ignorieren");
		JCheckBox summieren = new JCheckBox("Summanden", true);
		JCheckBox zuweisung = new JCheckBox("Zuweisung ohne Datum", true);
		JLabel summen = new JLabel("Soll: -  Haben: -  Saldo: -");
		JProgressBar balken = new JProgressBar();
		JButton laden;
		JButton exportieren;
		JPanel panel = new JPanel(new BorderLayout());
		/**
		 * True for the two comparison sides: adds the extra options and puts the export button in
		 * the panel.
		 */
		private boolean vergleich;

		/**
		 * nummer forms the commands "laden" + nummer and "export" + nummer, which action() decodes
		 * back to the side index.
		 */
		Seite(String nummer, String vorzeichenText, boolean vergleich) {
			this.vergleich = vergleich;
			vorzeichen = new JCheckBox(vorzeichenText);
			laden = knopf("Laden", "laden" + nummer);
			exportieren = knopf("Exportieren", "export" + nummer);
			JPanel oben = new JPanel(new GridLayout(0, 1));
			oben.add(reihe(laden, "Datum", datum, "Soll", soll, "Haben", haben, vorzeichen));
			if (vergleich) {
				oben.add(reihe(storno, summieren, zuweisung));
				oben.add(reihe(ohneDatum));
			}
			panel.add(oben, BorderLayout.NORTH);
			panel.add(new JScrollPane(tabelle), BorderLayout.CENTER);
			if (vergleich)
				panel.add(reihe(summen, balken, exportieren), BorderLayout.SOUTH);
			else
				panel.add(reihe(summen, balken), BorderLayout.SOUTH);
		}

		boolean geladen() {
			return null != daten;
		}

		/**
		 * Installs model and data, preselects the column boxes from the columns found in the data,
		 * then pushes the settings so the totals line fills at once.
		 */
		void laden(DateiDatenTableModel model, DateiDaten daten) {
			this.model = model;
			this.daten = daten;
			// getHabenSpalte wählt auch die Sollspalte
			int wahlDatum = daten.getDatumsSpalte();
			int wahlHaben = daten.getHabenSpalte();
			fuelleSpalten(datum, daten.getSpalten(), wahlDatum);
			// Reads the choice made by getHabenSpalte above, so it must stay after that call.
			fuelleSpalten(soll, daten.getSpalten(), daten.getWahlSoll());
			fuelleSpalten(haben, daten.getSpalten(), wahlHaben);
			tabelle.setModel(model);
			tabelle.setDefaultRenderer(Object.class, new MyCellRenderer(daten));
			tabelle.setDefaultEditor(Object.class, new MyTableCellEditor());
			setzeGUIDaten();
		}

		void setzeGUIDaten() {
			if (!geladen())
				return;
			// Das Vorzeichen zuerst, setzeGUIDaten bildet den Saldo neu
			if (vergleich)
				daten.setGUIVorzeichen(vorzeichen.isSelected());
			// Combo indexes minus one give columns, with -1 for "keine". Comparison options are
			// passed even for the balance side.
			daten.setzeGUIDaten(datum.getSelectedIndex() - 1, soll.getSelectedIndex() - 1,
					haben.getSelectedIndex() - 1, storno.isSelected(), ohneDatum.isSelected(), summieren.isSelected(),
					zuweisung.isSelected());
			// The shown balance is the running balance of the last row, or 0 when the list has no
			// rows.
			int saldoWert = 0;
			if (daten.getZeilen() > 0)
				saldoWert = daten.getSaldo(daten.getZeilen() - 1);
			summen.setText("Soll: " + intToString(daten.getSollSumme()) + "  Haben: "
					+ intToString(daten.getHabenSumme()) + "  Saldo: " + intToString(saldoWert));
		}
	}
}
