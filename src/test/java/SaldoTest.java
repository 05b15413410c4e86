/*
 * Tests the saldo tab: it loads a date;amount;text;account list, runs the analyses (saldenanalyse,
 * paare, status by search text) and the Auswertung report, and checks the handover to the sum
 * search, reset and export. stand renders every row as status/number, so one string comparison
 * checks the whole grouping result. laden waits until the data is loaded and saldoThread is set
 * before any analysis button is pressed.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class SaldoTest extends Hilfe {
	// Nullsaldo in Zeile 2, Endsaldo 80 schon in Zeile 9, gleiche Salden 40 und 50
	static final String LISTE = "01.03.2024;100,00;Start;1000\n02.03.2024;-100,00;Ausgleich;1000\n"
			+ "03.03.2024;40,00;Miete;2000\n04.03.2024;25,00;Strom;3000\n05.03.2024;-25,00;Strom zurück;3000\n"
			+ "06.03.2024;10,00;Gebühr;4000\n07.03.2024;7,00;Zins;4000\n08.03.2024;-7,00;Zins zurück;4000\n"
			+ "09.03.2024;30,00;Rest;5000\n10.03.2024;5,00;Nach;5000\n11.03.2024;-5,00;Nach zurück;5000\n";

	void laden(String inhalt) throws Exception {
		Hilfe.klick(bh.saldo.laden);
		Hilfe.waehle(Hilfe.datei(ordner, "saldo.csv", inhalt));
		Hilfe.warte(() -> bh.saldo.geladen() && bh.saldoThread != null);
	}

	String stand() {
		String s = "";
		for (int z = 0; z < bh.saldo.daten.getZeilen(); z++)
			s += bh.saldo.daten.status(z) + "/" + bh.saldo.daten.ziffer(z) + " ";
		return s.trim();
	}

	@Test
	void ladenUndSaldenanalyse() throws Exception {
		laden(LISTE);
		assertEquals(11, bh.saldo.model.getRowCount());
		// The amount column, selection index 2, is picked automatically. The amounts total 80,00,
		// all as Soll.
		assertEquals(2, bh.saldo.soll.getSelectedIndex());
		assertEquals("Soll: 80,00  Haben: 0,00  Saldo: 80,00", bh.saldo.summen.getText());
		Hilfe.klick(bh.saldenanalyse);
		Hilfe.warte(() -> bh.saldoLog.getText().contains("gesammelten Lösungen"));
		// Rows 1–2 (up to the zero saldo) and rows 10–11 (after saldo 80 is reached in row 9) get
		// status 1. The pairs between equal saldos, rows 4–5 and 7–8, get status 2 with numbers 3
		// and 4. Rows 3, 6 and 9 (40 + 10 + 30 = 80) share status 6, number 5.
		assertEquals("1/1 1/1 6/5 2/3 2/3 6/5 2/4 2/4 6/5 1/2 1/2", stand());
		assertTrue(bh.saldoLog.getText().contains("# 1: Alles oberhalb des Nullsaldos ausgeschlossen."));
		assertTrue(bh.saldoLog.getText().contains("# 2: Alles unterhalb des Saldos (80,00) in Zeile: 9"));
		assertTrue(bh.saldoLog.getText().contains("# 3: Finden von gleichen Salden. 40,00"));
		// Keine Zeile ist mehr offen
		Hilfe.klick(bh.anSummensuche);
		assertEquals("", bh.eingabe.getText());
	}

	@Test
	void ladenSortiertNachDatum() throws Exception {
		// Rows arrive out of date order and come back sorted by date, so the text column reads a
		// to e.
		laden("05.03.2024;5,00;e;1\n03.03.2024;3,00;c;1\n04.03.2024;4,00;d;1\n01.03.2024;1,00;a;1\n02.03.2024;2,00;b;1\n");
		String texte = "";
		for (int z = 0; z < 5; z++)
			texte += bh.saldo.daten.getText(z, 2);
		assertEquals("abcde", texte);
	}

	@Test
	void saldenanalyseFindetNullsummen() throws Exception {
		laden("01.03.2024;50,00;a;1\n02.03.2024;12,00;b;1\n03.03.2024;3,00;c;1\n"
				+ "04.03.2024;8,00;d;1\n05.03.2024;-20,00;e;1\n06.03.2024;1,00;f;1\n");
		Hilfe.klick(bh.saldenanalyse);
		Hilfe.warte(() -> bh.saldoLog.getText().contains("gesammelten Lösungen"));
		assertTrue(bh.saldoLog.getText().contains("Finden von gesammelten Nullösungen."));
		assertEquals("6/3 2/2 6/3 2/2 2/2 6/3", stand());
	}

	@Test
	void paareNebeneinander() throws Exception {
		laden(LISTE);
		Hilfe.klick(bh.paare);
		// Adjacent +x/−x rows are paired as rows 1–2, 4–5, 7–8 and 10–11, numbered 1 to 4. Rows 3,
		// 6 and 9 stay open as 0/0.
		assertEquals("1/1 1/1 0/0 1/2 1/2 0/0 1/3 1/3 0/0 1/4 1/4", stand());
		assertTrue(bh.saldoLog.getText().contains("soll[4] == haben [5] == 25,00"));
	}

	@Test
	void auswertungZeigtStatusUndKonten() throws Exception {
		laden(LISTE);
		Hilfe.klick(bh.paare);
		// Column index 4 groups by the account field. Account 3000 holds two rows summing 0.
		Hilfe.im(() -> bh.gegenSpalte.setSelectedIndex(4));
		Hilfe.klick(bh.auswertung);
		String html = ((javax.swing.JEditorPane) Hilfe.enthaelt(Hilfe.dialog(javax.swing.JEditorPane.class),
				javax.swing.JEditorPane.class)).getText();
		// The report sits in an option pane, which meldung closes after its HTML has been read.
		Hilfe.meldung();
		assertTrue(html.contains("Statusanzeige"));
		// Status 1: acht Zeilen, Summe 0; Status 0: drei Zeilen, Summe 80
		assertTrue(html.replaceAll("\\s+", "").contains("<td>1</td><td>8</td><td>0,00</td>"));
		assertTrue(html.replaceAll("\\s+", "").contains("<td>0</td><td>3</td><td>80,00</td>"));
		assertTrue(html.replaceAll("\\s+", "").contains("<td>3000</td><td>2</td><td>0,00</td>"));
	}

	@Test
	void statusSetzenNachSuchtext() throws Exception {
		laden(LISTE);
		Hilfe.im(() -> {
			bh.textSpalte.setSelectedIndex(3);
			bh.saldoStatus.setText("4");
			// The ";" separates two search terms. Their hits are rows 4, 5, 7 and 8, because
			// "Strom zurück" and "Zins zurück" also contain them, and each gets status 4, number
			// 1.
			bh.suchtext.setText("Strom;Zins");
		});
		Hilfe.klick(bh.statusSetzen);
		assertEquals("Wir haben den Status 4 Mal gefunden", Hilfe.meldung());
		assertEquals("0/0 0/0 0/0 4/1 4/1 0/0 4/1 4/1 0/0 0/0 0/0", stand());
	}

	@Test
	void anSummensucheUebergibtOffeneZeilen() throws Exception {
		laden(LISTE);
		Hilfe.klick(bh.paare);
		Hilfe.klick(bh.anSummensuche);
		// The handover switches to tab 0. The target becomes the open total of 80,00, and the
		// input gets the amounts of the open rows 3, 6 and 9, one per line.
		assertEquals(0, bh.reiter.getSelectedIndex());
		assertEquals("80,00", bh.suche.getText());
		assertEquals("40,00\n10,00\n30,00", bh.eingabe.getText());
		// Mehr gewählte Zeilen als offene: die gruppierten bleiben leer
		Hilfe.im(() -> {
			bh.reiter.setSelectedIndex(2);
			bh.saldo.tabelle.setRowSelectionInterval(0, 5);
		});
		Hilfe.klick(bh.anSummensuche);
		assertEquals("\n\n40,00\n\n\n10,00", bh.eingabe.getText());
	}

	@Test
	void zuruecksetzenUndExportieren() throws Exception {
		laden(LISTE);
		Hilfe.klick(bh.paare);
		Hilfe.klick(bh.saldoZuruecksetzen);
		assertEquals("0/0 0/0 0/0 0/0 0/0 0/0 0/0 0/0 0/0 0/0 0/0", stand());
		// The log goes back to its bare heading.
		assertEquals("Saldolog:\n", bh.saldoLog.getText());
		File ziel = new File(ordner, "export.csv");
		Hilfe.klick(bh.saldo.exportieren);
		Hilfe.waehle(ziel);
		Hilfe.warte(() -> bh.meldung.getText().equals("Export beendet"));
		List<String> zeilen = Files.readAllLines(ziel.toPath());
		// The file has a header plus 11 rows. Each row starts with line, status, number and the
		// quoted saldo, followed by the file's own fields, quoted.
		assertEquals(12, zeilen.size());
		assertEquals("3;0;0;\"40,00\";\"03.03.2024\";\"40,00\";\"Miete\";\"2000\"", zeilen.get(3));
	}
}
