/*
 * Drives the sum-search tab. suche fills in the input values, target, allowed deviation and thread
 * choice, presses start and waits until start is enabled again, which is taken as the end of the
 * search. loesungen turns each solution column into the list of input rows whose cells are
 * non-empty and collects them in a sorted set. That makes comparisons independent of column order,
 * for example between thread settings. zeile finds a summary row by its label in column 0.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class SummensucheTest extends Hilfe {

	void suche(String werte, String suche, String abweichung, int threadIndex) throws Exception {
		Hilfe.im(() -> {
			bh.eingabe.setText(werte);
			bh.suche.setText(suche);
			bh.abweichung.setText(abweichung);
			bh.threads.setSelectedIndex(threadIndex);
		});
		Hilfe.klick(bh.start);
		Hilfe.warte(() -> bh.start.isEnabled());
	}

	// Je Lösungsspalte die Zeilen der benutzten Eingabewerte
	Set<String> loesungen() {
		Set<String> ergebnis = new TreeSet<>();
		SummandenTableModel m = bh.summandenModel;
		// Column 0 holds the input values, so solution columns start at 1.
		for (int s = 1; s < m.getColumnCount(); s++)
			ergebnis.add(spalte(s).toString());
		return ergebnis;
	}

	List<Integer> spalte(int s) {
		List<Integer> zeilen = new ArrayList<>();
		// Only input rows are scanned; the four summary rows below them are skipped.
		for (int z = 0; z < bh.getEingabeDaten().length; z++)
			if (!"".equals(bh.summandenModel.getValueAt(z, s)))
				zeilen.add(z);
		return zeilen;
	}

	String zeile(String name, int s) {
		SummandenTableModel m = bh.summandenModel;
		for (int z = 0; z < m.getRowCount(); z++)
			if (name.equals(m.getValueAt(z, 0)))
				return (String) m.getValueAt(z, s);
		return null;
	}

	@Test
	void findetLoesungenMitUndOhneAbweichung() throws Exception {
		// The expected solutions are 10 + 25 + 15, 10 + 40 and 15 + 5 + 30. They use 2 to 3
		// values, hence "Positionen: 2 - 3".
		suche("10,00\n25,00\n15,00\n40,00\n5,00\n30,00", "50,00", "", 0);
		assertEquals(Set.of("[0, 1, 2]", "[0, 3]", "[2, 4, 5]"), loesungen());
		assertEquals("50,00", zeile("Summe", 1));
		assertEquals("Lösungen: 3 (mit Duplikaten 3)", bh.loesungen.getText());
		assertEquals("sehr gut: 3 (mit Duplikaten 3)", bh.sehrGut.getText());
		assertEquals("Positionen: 2 - 3", bh.positionen.getText());
		assertTrue(bh.zeit.getText().endsWith(" s"));
		// Die exakte Lösung der letzten Spalte wird grün hinterlegt
		assertEquals(new java.awt.Color(200, 240, 200),
				bh.summanden.prepareRenderer(bh.summanden.getCellRenderer(0, 3), 0, 3).getBackground());

		// A deviation of 5,00 accepts sums from 45 to 55. Every value is a multiple of 5, so only
		// −5, 0 and 5 can occur: twelve columns, three of them exact.
		suche("10,00\n25,00\n15,00\n40,00\n5,00\n30,00", "50,00", "5,00", 0);
		assertEquals(12, bh.summandenModel.getColumnCount() - 1);
		assertTrue(bh.sehrGut.getText().startsWith("sehr gut: 3"));
		assertEquals("Abweichung min: 5,00 (positiv 5,00)  max: 5,00 (positiv 5,00)", bh.differenzen.getText());
		Set<String> abweichungen = new TreeSet<>();
		for (int s = 1; s <= 12; s++)
			abweichungen.add(zeile("Abweichung", s));
		assertEquals(Set.of("-5,00", "0,00", "5,00"), abweichungen);
	}

	@Test
	void mehrereThreadsFindenDieselbenLoesungen() throws Exception {
		StringBuilder werte = new StringBuilder();
		for (int i = 1; i <= 22; i++)
			werte.append(i).append(",00\n");
		// The values 1 to 22 give 15 sets of distinct numbers that sum to 12. Thread choices 1 and
		// 2 must produce the same set.
		suche(werte.toString(), "12,00", "", 0);
		Set<String> einThread = loesungen();
		assertEquals(15, einThread.size());
		suche(werte.toString(), "12,00", "", 1);
		assertEquals(einThread, loesungen());
		suche(werte.toString(), "12,00", "", 2);
		assertEquals(einThread, loesungen());
	}

	@Test
	void abbruchBeiUeberschreitungMitMehrAls60Werten() throws Exception {
		Hilfe.im(() -> bh.exit.setSelected(true));
		// Sixty values of 100 precede the only usable value, so the single expected solution is
		// row 60.
		suche("100,00\n".repeat(60) + "5,00", "5,00", "", 0);
		assertEquals(Set.of("[60]"), loesungen());
	}

	@Test
	void identitaetspruefungUeberspringtGleichenAnfangMitVierThreads() throws Exception {
		String werte = "5,00\n".repeat(4);
		// Rows 0–3 hold 5 and rows 4–21 hold 11 to 28, so 20 sits in row 13 and 5 + 20 gives 25.
		for (int i = 11; i <= 28; i++)
			werte += i + ",00\n";
		Hilfe.im(() -> bh.identi.setSelected(true));
		suche(werte, "25,00", "", 2);
		// [1, 13] wäre dieselbe Lösung wie [0, 13]
		assertTrue(loesungen().contains("[0, 13]"));
		assertFalse(loesungen().contains("[1, 13]"));
	}

	@Test
	void stopBeendetLaufendeSuche() throws Exception {
		// 2^44 Auswahlen mit dem ersten Wert, die einzige Lösung kommt gleich am Anfang
		String werte = "1,00\n" + "100,00\n".repeat(43) + "4,00";
		Hilfe.im(() -> {
			bh.eingabe.setText(werte);
			bh.suche.setText("5,00");
		});
		Hilfe.klick(bh.start);
		Hilfe.warte(() -> bh.loesungen.getText().equals("Lösungen: 1"));
		// After the pause, start is still disabled, so the search is still running when stop is
		// pressed.
		Thread.sleep(500);
		assertFalse(bh.start.isEnabled());
		Hilfe.klick(bh.stop);
		Hilfe.warte(() -> bh.start.isEnabled());
		assertEquals(Set.of("[0, 44]"), loesungen());
	}

	@Test
	void sortierenUndDuplikateAusblenden() throws Exception {
		// The target 50 is reached by 10 + 40 twice, 10 + 25 + 15 twice (one for each 10) and 10 +
		// 10 + 25 + 5. Sorting by count gives positions 2, 2, 3, 3, 4.
		suche("10,00\n10,00\n40,00\n25,00\n15,00\n5,00", "50,00", "", 0);
		assertEquals(5, bh.summandenModel.getColumnCount() - 1);
		Hilfe.klick(bh.sortieren);
		String positionen = "";
		for (int s = 1; s <= 5; s++)
			positionen += zeile("Positionen", s);
		assertEquals("22334", positionen);
		int duplikate = 0;
		for (int s = 1; s <= 5; s++)
			if (bh.summandenModel.getColumnName(s).contains("Duplikat"))
				duplikate++;
		assertEquals(2, duplikate);

		// Hiding duplicates keeps one column per value combination, so 3 remain, and pressing
		// again restores all 5.
		Hilfe.klick(bh.duplikate);
		assertEquals(3, bh.summandenModel.getColumnCount() - 1);
		assertEquals(Set.of("[0, 1, 3, 5]", "[0, 2]", "[0, 3, 4]"), loesungen());
		Hilfe.klick(bh.duplikate);
		assertEquals(5, bh.summandenModel.getColumnCount() - 1);
	}

	@Test
	void sortierenNachAbweichung() throws Exception {
		suche("10,00\n25,00\n15,00\n40,00\n5,00\n30,00", "50,00", "5,00", 0);
		// Selection index 1 sorts by deviation, from −5,00 in the first column to 5,00 in the
		// last.
		Hilfe.im(() -> bh.auswahl.setSelectedIndex(1));
		Hilfe.klick(bh.sortieren);
		assertEquals("-5,00", zeile("Abweichung", 1));
		assertEquals("5,00", zeile("Abweichung", 12));
	}

	@Test
	void werteVerschiebenAufGleichenWert() throws Exception {
		suche("10,00\n40,00\n10,00", "50,00", "", 0);
		assertEquals("[0, 1]", spalte(1).toString());
		// Row 0 holds 10, and row 2 holds the same value, so moving the selected cell shifts the
		// solution from [0, 1] to [1, 2].
		Hilfe.im(() -> bh.summanden.changeSelection(0, 1, false, false));
		Hilfe.klick(bh.verschieben);
		assertEquals("[1, 2]", spalte(1).toString());
	}

	@Test
	void exportSchreibtTabelle() throws Exception {
		suche("10,00\n40,00", "50,00", "", 0);
		File ziel = new File(ordner, "ergebnis.csv");
		Hilfe.klick(bh.exportieren);
		Hilfe.waehle(ziel);
		Hilfe.warte(() -> bh.meldung.getText().equals("Export beendet"));
		List<String> zeilen = Files.readAllLines(ziel.toPath());
		assertEquals("Werte;Lösung 1 exakt;", zeilen.get(0));
		assertEquals("10,00;10,00;", zeilen.get(1));
		assertEquals("Summe;50,00;", zeilen.get(3));
	}

	@Test
	void unbrauchbareWerteZaehlenAlsNull() throws Exception {
		// The empty line and "abc" count as rows with value 0, which keeps the row indices. Only
		// 10 + 40 solves.
		suche("10,00\n\nabc\n40,00", "50,00", "", 0);
		assertEquals(4, bh.getEingabeDaten().length);
		assertEquals(Set.of("[0, 3]"), loesungen());

		Hilfe.im(() -> bh.eingabe.setText("\nabc"));
		Hilfe.klick(bh.start);
		// No warte is needed here: with no usable values the search is refused and start stays
		// enabled.
		assertTrue(bh.start.isEnabled());
		assertEquals("Keine Werte für die Suche", bh.meldung.getText());
	}
}
