/*
 * Converts two comma-separated UTF-8 files through the umwandeln action, with windows-1252 output
 * and kurz set to 10. Each input gets a sibling ".neu.csv" that uses semicolons, quotes the text
 * fields and leaves numbers bare. Text is cut to ten characters, so "Müller, Hans" becomes
 * "Müller, Ha".
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class CsvTest extends Hilfe {

	@Test
	void umwandelnInSemikolonUndWindows1252() throws Exception {
		File eins = Hilfe.datei(ordner, "eins.csv", "Name,Betrag,Text\n\"Müller, Hans\",12.5,Büro\n");
		File zwei = Hilfe.datei(ordner, "zwei.csv", "Ort,Wert\nKöln,3\n");
		Hilfe.im(() -> {
			bh.encoding.getAusgabeEncodingComboBox().setSelectedItem("windows-1252");
			bh.kurz.setText("10");
		});
		Hilfe.klick(bh.umwandeln);
		Hilfe.waehle(eins, zwei);
		assertEquals("Das Lesen und Schreiben der Dateien ist beendet.", Hilfe.meldung());
		// Reading the output back as windows-1252 checks that the umlauts were written in the
		// chosen output encoding.
		List<String> neu = Files.readAllLines(new File(ordner, "eins.neu.csv").toPath(), Charset.forName("windows-1252"));
		assertEquals(List.of("\"Name\";\"Betrag\";\"Text\"", "\"Müller, Ha\";12.5;\"Büro\""), neu);
		neu = Files.readAllLines(new File(ordner, "zwei.neu.csv").toPath(), Charset.forName("windows-1252"));
		assertEquals(List.of("\"Ort\";\"Wert\"", "\"Köln\";3"), neu);
	}
}
