/*
 * Loads DATEV-style semicolon files through the window, then checks the journal, account view,
 * balance list and their CSV exports, the handling of malformed lines and the Konto balance
 * arithmetic. KOPF supplies the two header lines every file needs, and zeile builds a data line
 * filling only the fields the checks read. laden loads two such files and waits for bh.datevDaten,
 * because the view checks are only valid once loading has finished in the background.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class DatevTest extends Hilfe {
	static final String KOPF = "\"EXTF\";700;21;\"Buchungsstapel\";9;20240101120000;;\"\";\"\";\"\";1001;1;20240101;4\n"
			+ zeile("Umsatz", "SH", "Konto", "Gegenkonto", "Datum", "Beleg1", "Text");

	// Eine Zeile mit 114 Feldern: 0 Betrag, 1 S/H, 6 Konto, 7 Gegenkonto, 9 Datum, 10 Beleg1, 13 Text
	static String zeile(String betrag, String sh, String konto, String gegen, String datum, String beleg, String text) {
		String[] feld = new String[114];
		// Fields not set below stay "" rather than null, so joining 114 fields yields exactly 113
		// semicolons.
		java.util.Arrays.fill(feld, "");
		feld[0] = betrag;
		// Only S/H, Beleg1 and Text are quoted; amount, accounts and date stay bare as numeric
		// fields.
		feld[1] = "\"" + sh + "\"";
		feld[6] = konto;
		feld[7] = gegen;
		feld[9] = datum;
		feld[10] = "\"" + beleg + "\"";
		feld[13] = "\"" + text + "\"";
		return String.join(";", feld) + "\n";
	}

	// Zwei Dateien, die zweite in windows-1252 mit Umlaut
	void laden() throws Exception {
		File eins = Hilfe.datei(ordner, "eins.csv", KOPF + zeile("100,00", "S", "1200", "8400", "0503", "R1", "Verkauf")
				+ zeile("50,00", "H", "1200", "4400", "0603", "R2", "Einkauf"), "windows-1252");
		File zwei = Hilfe.datei(ordner, "zwei.csv", KOPF + zeile("20,00", "S", "1000", "1200", "0703", "R3", "Büro"),
				"windows-1252");
		// The input encoding must be chosen before the click, matching the windows-1252 bytes
		// written above, so that "Büro" reads back intact.
		Hilfe.im(() -> bh.encoding.getEingabeEncodingComboBox().setSelectedItem("windows-1252"));
		Hilfe.klick(bh.datevLaden);
		Hilfe.waehle(eins, zwei);
		// Loading finishes off the test thread, so the test polls until the data object exists.
		Hilfe.warte(() -> bh.datevDaten != null);
	}

	String zeile(javax.swing.table.TableModel m, int z) {
		String s = "";
		for (int s2 = 0; s2 < m.getColumnCount(); s2++)
			s += m.getValueAt(z, s2) + ";";
		return s;
	}

	@Test
	void journalZeigtAlleBuchungen() throws Exception {
		laden();
		javax.swing.table.TableModel j = bh.journal.getModel();
		// Bookings from both files are numbered 1 to 3 in load order. The day-month field "0503"
		// shows as 05.03.2024, and the Gegenkonto 8400 comes before the Konto 1200.
		assertEquals(3, j.getRowCount());
		assertEquals("1;100,00;S;05.03.2024;8400;1200;R1;;Verkauf;", zeile(j, 0));
		assertEquals("2;50,00;H;06.03.2024;4400;1200;R2;;Einkauf;", zeile(j, 1));
		assertEquals("3;20,00;S;07.03.2024;1200;1000;R3;;Büro;", zeile(j, 2));
	}

	@Test
	void falscheFeldanzahlLaedtNichts() throws Exception {
		String erste = KOPF + zeile("1,00", "S", "1", "2", "0101", "a", "b");
		// Zu wenige Felder, dann ein Konto, das keine Zahl ist
		for (String[] fall : new String[][] { { erste + "1,00;\"S\";3\n", "Fehler in Zeile: 3" },
				{ erste + zeile("1,00", "S", "x", "2", "0101", "a", "b"), "NumberFormatException" } }) {
			Hilfe.klick(bh.datevLaden);
			Hilfe.waehle(Hilfe.datei(ordner, "falsch.csv", fall[0]));
			assertTrue(Hilfe.meldung().contains(fall[1]));
			// The pause before the null check gives any load still running after the message
			// closes time to appear.
			Thread.sleep(300);
			Hilfe.leeren();
			assertNull(bh.datevDaten);
		}
	}

	@Test
	void ungueltigesDatumBehaeltVorgabe() throws Exception {
		Hilfe.klick(bh.datevLaden);
		// "3102" is not a valid day and month; the account view is expected to show the default
		// date 01.01.2020 for that booking.
		Hilfe.waehle(Hilfe.datei(ordner, "datum.csv", KOPF + zeile("1,00", "S", "1000", "1200", "3102", "R1", "Falsch")));
		Hilfe.warte(() -> bh.datevDaten != null);
		assertEquals("01.01.2020", bh.konto.getModel().getValueAt(0, 1));
	}

	@Test
	void kontoSaldoOhneBuchungUndMitAnfangsbestand() {
		Konto konto = new Konto(1000);
		// Amounts are int hundredths. The starting balance 50000 plus the booking of 100 gives
		// 50100.
		assertEquals(0, konto.getSaldo());
		konto.setAnfangsbestand(50000);
		konto.neueBuchung(new Buchung(100, 1000, 1200, "", "", (short) 5, (short) 3, (short) 2024, "", true), 0);
		assertEquals(50100, konto.getSaldo());
	}

	@Test
	void kontenBlaettern() throws Exception {
		laden();
		// Accounts are browsed in ascending order 1000, 1200, 4400, 8400.
		assertEquals("Konto: 1000", bh.kontoLabel.getText());
		Hilfe.klick(bh.naechstesKonto);
		assertEquals("Konto: 1200", bh.kontoLabel.getText());
		javax.swing.table.TableModel k = bh.konto.getModel();
		assertEquals(3, k.getRowCount());
		// The running saldo on 1200 is 100 Soll, then 100 − 50 = 50, then 50 − 20 = 30. R3 was
		// booked with Konto 1000, so on 1200 it appears as Haben with Gegenkonto 1000.
		assertEquals("1;05.03.2024;8400;R1;;Verkauf;100,00;;100,00;", zeile(k, 0));
		assertEquals("2;06.03.2024;4400;R2;;Einkauf;;50,00;50,00;", zeile(k, 1));
		assertEquals("3;07.03.2024;1000;R3;;Büro;;20,00;30,00;", zeile(k, 2));
		Hilfe.klick(bh.letztesKonto);
		assertEquals("Konto: 8400", bh.kontoLabel.getText());
		Hilfe.klick(bh.vorigesKonto);
		assertEquals("Konto: 4400", bh.kontoLabel.getText());
		Hilfe.klick(bh.erstesKonto);
		assertEquals("Konto: 1000", bh.kontoLabel.getText());
		Hilfe.im(() -> {
			bh.kontoFeld.setText("1300");
			bh.kontoFeld.postActionEvent();
		});
		// 1300 does not exist, and the view lands on 1200, the next lower account.
		assertEquals("Konto: 1200", bh.kontoLabel.getText());
	}

	@Test
	void summenlisteMitAnfangsbestand() throws Exception {
		laden();
		javax.swing.table.TableModel s = bh.susa.getModel();
		// There are four account rows plus a totals row. Account 1200 has Soll 100 and Haben 70
		// (50 + 20), giving 30. Soll and Haben both total 170.
		assertEquals(5, s.getRowCount());
		assertEquals("1200;;100,00;70,00;30,00;", zeile(s, 1));
		assertEquals("Summen:;;170,00;170,00;0,00;", zeile(s, 4));
		Hilfe.im(() -> {
			// Typing 1.000,00 as the starting balance of 1200 and recalculating gives an
			// Endbestand of 1000 + 100 − 70 = 1.030,00. The account view of 1200 then ends its
			// saldo column at the same figure.
			bh.susa.editCellAt(1, 1);
			((javax.swing.JTextField) bh.susa.getEditorComponent()).setText("1.000,00");
		});
		Hilfe.klick(bh.berechnen);
		assertEquals("1200;1.000,00;100,00;70,00;1.030,00;", zeile(s, 1));
		assertEquals("Summen:;1.000,00;170,00;170,00;1.000,00;", zeile(s, 4));
		Hilfe.klick(bh.naechstesKonto);
		assertEquals("1.030,00", bh.konto.getModel().getValueAt(2, 8));
		// Neu gesetzte Daten zählen die Summen nicht doppelt
		SuSaTableModel neu = bh.datevDaten.getSuSaTableModel();
		neu.setData(null);
		assertEquals("Summen:;;170,00;170,00;0,00;", zeile(neu, 4));
	}

	@Test
	void kontoUndSummenExportieren() throws Exception {
		laden();
		File konto = new File(ordner, "konto.csv");
		// After laden the current account is 1000, whose single booking R3 is Soll 20. The file is
		// written in the background, so the test polls via lies until both lines exist.
		Hilfe.klick(bh.exportKonto);
		Hilfe.waehle(konto);
		Hilfe.warte(() -> Hilfe.lies(konto).size() == 2);
		assertEquals("Zeile;Datum;Gegenkonto;Beleg1;Beleg2;Text;Soll;Haben;Saldo;", Files.readAllLines(konto.toPath()).get(0));
		assertEquals("3;07.03.2024;1200;R3;;Büro;20,00;;20,00;", Files.readAllLines(konto.toPath()).get(1));

		File summen = new File(ordner, "summen.csv");
		Hilfe.klick(bh.exportSusa);
		Hilfe.waehle(summen);
		Hilfe.warte(() -> Hilfe.lies(summen).size() == 6);
		List<String> zeilen = Files.readAllLines(summen.toPath());
		assertEquals("Konto;Anfangsbestand;Soll;Haben;Endbestand;", zeilen.get(0));
		// The file has six lines: a header, four accounts and the totals. Account 8400 has only
		// Haben 100, so its Endbestand is −100,00.
		assertEquals("8400;;0,00;100,00;-100,00;", zeilen.get(4));
	}
}
