/*
 * Tests the comparison tab. Two sides, bh.links and bh.rechts, each have a load button, table
 * model, column choices and DateiDaten. It checks loading and column detection, pruefen
 * validation, the matching actions vergleichen, datumsblock and blockwart, the open-rows view,
 * reset and export. LINKS and RECHTS are built so that each match kind occurs once. stand renders
 * the outcome as status/number per row, and a number ties the rows matched to each other across
 * both sides.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class VergleichTest extends Hilfe {
	/**
	 * Miete and Wasser match with equal dates. Strom matches only in amount (01.03 against 05.03).
	 * Buch and Storno Buch cancel each other on the left, and Sammel 60 equals Teil 1 20 + Teil 2
	 * 40.
	 */
	static final String LINKS = "01.03.2024;100,00;Miete\n01.03.2024;50,00;Strom\n02.03.2024;75,00;Wasser\n"
			+ "03.03.2024;30,00;Buch\n03.03.2024;-30,00;Storno Buch\n04.03.2024;60,00;Sammel\n";
	static final String RECHTS = "01.03.2024;100,00;Miete\n05.03.2024;50,00;Strom\n02.03.2024;75,00;Wasser\n"
			+ "04.03.2024;20,00;Teil 1\n04.03.2024;40,00;Teil 2\n";

	void laden(Buchhalter.Seite seite, String name, String inhalt) throws Exception {
		Hilfe.klick(seite.laden);
		Hilfe.waehle(Hilfe.datei(ordner, name, inhalt));
		Hilfe.warte(() -> seite.geladen());
	}

	void beide() throws Exception {
		laden(bh.links, "links.csv", LINKS);
		laden(bh.rechts, "rechts.csv", RECHTS);
	}

	// Status und Nummer je Zeile, "status/nummer"
	String stand(Buchhalter.Seite seite) {
		String s = "";
		for (int z = 0; z < seite.daten.getZeilen(); z++)
			s += seite.daten.status(z) + "/" + seite.daten.ziffer(z) + " ";
		return s.trim();
	}

	@Test
	void ladenZeigtDateiUndSpaltenwahl() throws Exception {
		// The first line is treated as a header, leaving 6 data rows. The model puts four own
		// columns (Zeile, Status, #, Saldo) before the file columns, so file column 3 is model
		// column 6. The final saldo is 100 + 50 + 75 + 30 − 30 + 60 = 285.
		Hilfe.im(() -> bh.ersteZeile.setSelected(true));
		laden(bh.links, "links.csv", "Datum;Betrag;Text\n" + LINKS);
		assertEquals(6, bh.links.model.getRowCount());
		assertEquals("Zeile", bh.links.model.getColumnName(0));
		assertEquals("Saldo", bh.links.model.getColumnName(3));
		assertEquals("Miete", bh.links.model.getValueAt(0, 6));
		assertEquals("285,00", bh.links.model.getValueAt(5, 3));
		assertEquals(1, bh.links.datum.getSelectedIndex()); // Spalte 1
		assertEquals(2, bh.links.soll.getSelectedIndex());
		assertEquals(0, bh.links.haben.getSelectedIndex()); // keine
		assertEquals("Soll: 285,00  Haben: 0,00  Saldo: 285,00", bh.links.summen.getText());
	}

	@Test
	void ungleicheSemikolonLadenNichts() throws Exception {
		Hilfe.klick(bh.links.laden);
		// The two lines hold different numbers of semicolons (2 against 1). The load is rejected
		// and daten stays null.
		Hilfe.waehle(Hilfe.datei(ordner, "kaputt.csv", "01.03.2024;1,00;a\n02.03.2024;2,00\n"));
		assertTrue(Hilfe.meldung().contains("Unterschiedliche Anzahl Semikolon"));
		Hilfe.warte(() -> bh.meldung.getText().equals("Laden beendet"));
		assertNull(bh.links.daten);
	}

	@Test
	void datevDateiNurGewaehltesKontoMitVorzeichen() throws Exception {
		String extf = "\"EXTF\";700;21;\"Buchungsstapel\";9;20240101;;\"\";\"\";\"\";1;1;20240101;4;20240101;20241231\n"
				+ "Umsatz;SH;WKZ;Kurs;Basis;WKZB;Konto;Gegenkonto;BU;Datum;Beleg1;Beleg2;Skonto;Text\n"
				+ "100,00;\"S\";\"EUR\";;;;1200;8400;;0503;\"R1\";\"\";;\"Verkauf\"\n"
				+ "50,00;\"H\";\"EUR\";;;;1200;4400;;0603;\"R2\";\"\";;\"Einkauf\"\n"
				+ "20,00;\"S\";\"EUR\";;;;1000;1200;;0703;\"R3\";\"\";;\"Kasse\"\n"
				+ "9,00;\"S\";\"EUR\";;;;1000;4400;;0803;\"R4\";\"\";;\"Anderes Konto\"\n";
		Hilfe.klick(bh.links.laden);
		Hilfe.waehle(Hilfe.datei(ordner, "extf.csv", extf));
		// The account is asked for in a dialog and answered here. 8400 occurs in one booking only,
		// so it gives one row.
		Hilfe.meldung("8400");
		Hilfe.warte(() -> bh.links.geladen());
		assertEquals(1, bh.links.model.getRowCount());
		Hilfe.schliessen();
		bh = Hilfe.fenster();
		Hilfe.klick(bh.links.laden);
		Hilfe.waehle(new File(ordner, "extf.csv"));
		// 1200 is in three bookings. It is signed +100 as Konto with S, −50 as Konto with H, and
		// −20 as Gegenkonto of an S booking. R4 does not involve 1200 and is left out.
		Hilfe.meldung("1200");
		Hilfe.warte(() -> bh.links.geladen());
		assertEquals(3, bh.links.model.getRowCount());
		assertEquals("100,00", bh.links.model.getValueAt(0, 4));
		assertEquals("-50,00", bh.links.model.getValueAt(1, 4));
		assertEquals("-20,00", bh.links.model.getValueAt(2, 4));
		// The day-month field "0503" is stored in model column 13 as 05.03.2024.
		assertEquals("05.03.2024", bh.links.model.getValueAt(0, 13));
	}

	@Test
	void pruefenMeldetGutOderFehler() throws Exception {
		beide();
		Hilfe.klick(bh.pruefen);
		assertEquals("Überprüfung beendet und für gut befunden", Hilfe.meldung());

		Hilfe.im(() -> bh.links.soll.setSelectedIndex(0));
		Hilfe.klick(bh.pruefen);
		// Soll index 0 means no amount column is chosen.
		assertEquals("Linke Seite ist keine Soll (Betrags)-Spalte ausgewählt", Hilfe.meldung());

		Hilfe.klick(bh.rechts.laden);
		Hilfe.waehle(Hilfe.datei(ordner, "datum.csv", "01.03.2024;1,00;a\nkein Datum;2,00;b\n"));
		// A line without a date only warns; the file still loads with 2 rows, and pruefen later
		// names the bad line once a date column is chosen.
		assertEquals("Nicht alle Zeilen enthalten ein Datum", Hilfe.meldung());
		Hilfe.warte(() -> bh.rechts.daten.getZeilen() == 2);
		Hilfe.im(() -> {
			bh.links.soll.setSelectedIndex(2);
			bh.rechts.datum.setSelectedIndex(1);
		});
		Hilfe.klick(bh.pruefen);
		assertEquals("In Zeile 2 ist das Datum in Spalte 1 falsch!", Hilfe.meldung());
		// Failed checks leave vergleichen enabled.
		assertTrue(bh.vergleichen.isEnabled());
	}

	@Test
	void pruefenMeldetFalscheBetraegeAuchMitDatumsspalte() throws Exception {
		String liste = "01.03.2024;1,00;x\n02.03.2024;2,00;3,00\n";
		laden(bh.links, "links.csv", liste);
		laden(bh.rechts, "rechts.csv", liste);
		Hilfe.im(() -> bh.links.soll.setSelectedIndex(3));
		Hilfe.klick(bh.pruefen);
		assertEquals("In Zeile 1 ist das Soll in Spalte 3 falsch!", Hilfe.meldung());
		Hilfe.im(() -> {
			bh.links.soll.setSelectedIndex(2);
			bh.rechts.haben.setSelectedIndex(3);
		});
		Hilfe.klick(bh.pruefen);
		assertEquals("In Zeile 1 ist das Haben in Spalte 3 falsch!", Hilfe.meldung());
	}

	@Test
	void zeileMitMehrFeldernAlsSpalten() {
		DateiDaten daten = new DateiDaten(1, 2);
		// A line with more fields than the DateiDaten holds is accepted, and the fields in range
		// are kept.
		daten.einlesen(0, new String[] { "01.03.2024", "1,00", "zu viel" });
		assertEquals("1,00", daten.getText(0, 1));
	}

	@Test
	void vergleichenOhneDatumFindetSummanden() throws Exception {
		for (Buchhalter.Seite seite : new Buchhalter.Seite[] { bh.links, bh.rechts }) {
			Hilfe.klick(seite.laden);
			Hilfe.waehle(Hilfe.datei(ordner, seite == bh.links ? "links.csv" : "rechts.csv",
					seite == bh.links ? "Miete;100,00\nSammel;60,00\n" : "Miete;100,00\nTeil 1;20,00\nTeil 2;40,00\n"));
			assertEquals("Nicht alle Zeilen enthalten ein Datum", Hilfe.meldung());
			Hilfe.warte(() -> seite.geladen());
		}
		Hilfe.klick(bh.vergleichen);
		Hilfe.warte(() -> bh.rechts.daten.status(2) != 0);
		// Without dates, Miete matches as status 3, number 1. Sammel and Teil 1 + Teil 2 form the
		// sum match, status 2, number 2.
		assertEquals("3/1 2/2", stand(bh.links));
		assertEquals("3/1 2/2 2/2", stand(bh.rechts));
	}

	@Test
	void vergleichenMitStornoTrefferUndSummanden() throws Exception {
		beide();
		Hilfe.klick(bh.vergleichen);
		Hilfe.warte(() -> bh.rechts.daten.status(1) == 3);
		// Treffer mit Datum 1, Sammler 2, Treffer ohne Datum 3, Storno 5
		assertEquals("1/2 3/5 1/3 5/1 5/1 2/4", stand(bh.links));
		assertEquals("1/2 3/5 1/3 2/4 2/4", stand(bh.rechts));
		assertTrue(bh.vergleichZeit.getText().startsWith("Zeit: "));
		// After comparing, the status line shows 6 rows and 5 as its number.
		Hilfe.warte(() -> bh.zeileZiffer.getText().equals("Zeile: 6  Ziffer: 5"));
	}

	@Test
	void datumsblockVergleichtSummenJeDatum() throws Exception {
		beide();
		Hilfe.klick(bh.datumsblock);
		Hilfe.warte(() -> bh.rechts.daten.status(4) == 1);
		// Day totals are compared. 02.03 (75 each) and 04.03 (60 each) match, and 03.03 nets to 0
		// on the left. 01.03 (150 left, 100 right) and the right-hand 05.03 stay open.
		assertEquals("0/0 0/0 1/1 1/2 1/2 1/3", stand(bh.links));
		assertEquals("0/0 0/0 1/1 1/3 1/3", stand(bh.rechts));

		// Ansicht wechseln zeigt nur die offenen Zeilen
		Hilfe.klick(bh.ansicht);
		// Only the open rows remain, Miete and Strom on each side, and the second press brings
		// back all 6.
		assertEquals(2, bh.links.model.getRowCount());
		assertEquals(2, bh.rechts.model.getRowCount());
		assertEquals("Strom", bh.links.model.getValueAt(1, 6));
		Hilfe.klick(bh.ansicht);
		assertEquals(6, bh.links.model.getRowCount());
	}

	@Test
	void blockwartFindetSummeRechts() throws Exception {
		beide();
		Hilfe.im(() -> bh.links.tabelle.setRowSelectionInterval(5, 5));
		Hilfe.klick(bh.blockwart);
		Hilfe.warte(() -> bh.rechts.daten.status(4) == 2);
		// The selected Sammel 60 is found as the right-hand rows 3–4 (20 + 40) under number 1.
		assertEquals("0/0 0/0 0/0 0/0 0/0 2/1", stand(bh.links));
		assertEquals("0/0 0/0 0/0 2/1 2/1", stand(bh.rechts));
		// Die Summe aus nur dem ersten Suchwert
		Hilfe.im(() -> bh.links.tabelle.setRowSelectionInterval(0, 0));
		Hilfe.klick(bh.blockwart);
		Hilfe.warte(() -> bh.rechts.daten.status(0) == 2);
		// Selecting Miete adds match number 2 on the right and keeps the earlier match.
		assertEquals("2/2 0/0 0/0 2/1 2/1", stand(bh.rechts));
	}

	@Test
	void zuruecksetzenUndExportieren() throws Exception {
		beide();
		Hilfe.klick(bh.vergleichen);
		Hilfe.warte(() -> bh.rechts.daten.status(1) == 3);
		Hilfe.klick(bh.zuruecksetzen);
		assertEquals("0/0 0/0 0/0 0/0 0/0", stand(bh.rechts));
		assertEquals("0/0 0/0 0/0 0/0 0/0 0/0", stand(bh.links));

		File ziel = new File(ordner, "export.csv");
		Hilfe.klick(bh.rechts.exportieren);
		Hilfe.waehle(ziel);
		Hilfe.warte(() -> bh.meldung.getText().equals("Export beendet"));
		List<String> zeilen = Files.readAllLines(ziel.toPath());
		// The file columns are numbered 1 to 3 in the header. There are 5 data lines after the
		// header, with amounts, dates and text quoted.
		assertEquals("Zeile;Status;#;Saldo;1;2;3;", zeilen.get(0));
		assertEquals("1;0;0;\"100,00\";\"01.03.2024\";\"100,00\";\"Miete\"", zeilen.get(1));
		assertEquals(6, zeilen.size());
	}
}
