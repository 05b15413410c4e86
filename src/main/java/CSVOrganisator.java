/*
 * Thread that rewrites each selected CSV file into a sibling file. Each record is read with the
 * input encoding, split into fields on the input separator while separators inside double quotes
 * are ignored, and physical lines are joined while a quote is still open. Every field then passes
 * through ersetz, which cuts it to kurz characters and quotes non-numeric values, and the fields
 * are written with the output separator and encoding. An error dialog names the file being
 * processed when an exception occurs, and a completion dialog follows in every case.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * All work happens in run; the constructor only stores the settings, so starting the thread is
 * what triggers the conversion.
 */
public class CSVOrganisator extends Thread {
	private Buchhalter bh;
	private JFrame f;
	private File selectedFile;
	private File[] selectedFiles;
	private String dateiName = "";
	private int anzahlFiles = 0;
	private int semikolon = 0;
	private int zeilen = 0;
	private String zeile = "";
	private int maxZeilen = 0;
	private boolean fehler = false;
	private DatevDaten daten;
	private int fehlerzeile = 0;
	private boolean datev = false;
	private Vector<String> konten = new Vector<String>();
	private Vector<String> sortkonten = new Vector<String>();
	private boolean fullOn = false;
	// Transaktion
	private int betrag;
	private int soll, haben;
	private String beleg1, beleg2;
	private short tag, monat, jahr;
	private String text;
	private boolean sollHaben;
	private Buchung buchung;
	private String[] ausgabe;
	private File fileBak;
	private FileOutputStream fos;
	private BufferedWriter bw;
	private boolean zusammengesetzt = false;
	private String zeilegesamt;
	private boolean weiter = false;
	/**
	 * Maximum field length kept by ersetz; a field of kurz characters or more is cut to its first
	 * kurz characters.
	 */
	private int kurz = 0;
	private int trennerInput = 0;
	private int trennerOutput = 1;
	private String encodingEingabe = "";
	private String encodingAusgabe = "";

	public CSVOrganisator(Buchhalter bh, JFrame f, File[] selectedFiles, int kurz, int trennerInput, int trennerOutput,
			String encodingEingabe, String encodingAusgabe) {
		this.bh = bh;
		this.f = f;
		this.selectedFiles = selectedFiles;
		this.kurz = kurz;
		this.trennerInput = trennerInput;
		this.trennerOutput = trennerOutput;
		this.encodingEingabe = encodingEingabe;
		this.encodingAusgabe = encodingAusgabe;

	}

	public void run() {
		daten = null;
		anzahlFiles = 1;
		fehler = false;
		// Quote state is shared by both scans of a record and is not reset between records or
		// files; a record with balanced quotes leaves it at 0.
		int imQuote = 0;
		int komma = ',';
		int semikolon = ';';
		int doppelpunkt = ':';
		int tab = 9;
		int leerzeichen = 32;
		// Separators are held as int char codes: charAt comparisons promote the char, and
		// bw.write(outputTrenner) writes the code as one character, not as digits.
		int inputTrenner = ';', outputTrenner = ';';
		int ausgabeQuote = '"';

		// Codes 0 to 4 select comma, semicolon, colon, tab or space; any other code keeps the
		// semicolon default.
		switch (trennerInput) {
		case 0: {
			// komma
			inputTrenner = komma;
			break;
		}
		case 1: {
			inputTrenner = semikolon;
			break;
		}
		case 2: {
			inputTrenner = doppelpunkt;
			break;
		}
		case 3: {
			inputTrenner = tab;
			break;
		}
		case 4: {
			inputTrenner = leerzeichen;
			break;
		}
		default: // Nichts
		}

		// Same code table as for the input separator.
		switch (trennerOutput) {
		case 0: {
			// komma
			outputTrenner = komma;
			break;
		}
		case 1: {
			outputTrenner = semikolon;
			break;
		}
		case 2: {
			outputTrenner = doppelpunkt;
			break;
		}
		case 3: {
			outputTrenner = tab;
			break;
		}
		case 4: {
			outputTrenner = leerzeichen;
			break;
		}
		default: // Nichts
		}

		// The real file count also picks the singular or plural completion message.
		anzahlFiles = selectedFiles.length;

		// Any exception ends the whole run, so later files are not processed; the closing message
		// still appears. The files still open are closed in every case.
		BufferedReader bLesereader = null;
		try {
			for (int h = 0; h < anzahlFiles; h++) {
				dateiName = selectedFiles[h].getAbsolutePath();
				// Reader erzeugen
				bLesereader = new BufferedReader(
						new InputStreamReader(new FileInputStream(selectedFiles[h]), encodingEingabe));
				String line = "";

				// Pfad der neuen Datei erzeugen
				String pfadKomplett = selectedFiles[h].getAbsolutePath();
				System.out.println("CSV-Datei: " + pfadKomplett);

				String pfadKomplettNeu = pfadKomplett;
				// The last three characters are replaced, so "a.csv" becomes "a." and then
				// "a.neu.csv".
				pfadKomplett = pfadKomplett.substring(0, pfadKomplett.length() - 3);
				pfadKomplettNeu = pfadKomplett + "neu.csv";
				fileBak = new File(pfadKomplettNeu);
				fos = new FileOutputStream(fileBak);
				bw = new BufferedWriter(new OutputStreamWriter(fos, encodingAusgabe));

				while (fehler == false && ((line = bLesereader.readLine()) != null)) {
					int spaltenZaehler = 0;
					int z = 0;
					zeilegesamt = line;
					weiter = true;

					// Zeilen zusammensuchen (Quote)
					// Suchen wieviele Columns wir haben
					while (weiter) {
						// First scan counts separators outside quotes to size the field array; a
						// quote left open carries the count into the next physical line. Example:
						// "a;\"x" followed by "y\";b" joins to "a;\"xy\";b" with 2 separators,
						// giving 3 fields.
						for (z = 0; z < line.length(); z++) {
							if (line.charAt(z) == ausgabeQuote) {
								// Quote
								if (imQuote == 1)
									imQuote = 0;
								else
									imQuote = 1;
							}
							// Bitte die Trenner nicht zählen, die im Quote sind.
							if (imQuote == 0 && line.charAt(z) == inputTrenner) {
								spaltenZaehler++;
							}
						}
						// Wenn im Quote dann solte weitergesucht werden, bis
						// die Spalte beendet ist
						if (imQuote != 0 && (line = bLesereader.readLine()) != null) {
							zeilegesamt += line;
							zusammengesetzt = true;
						} else
							weiter = false;
					}

					// After a join, line holds only the last physical line, or null at end of
					// input, so the full record comes from zeilegesamt; without a join zeilegesamt
					// equals line.
					if (zusammengesetzt)
						line = zeilegesamt;

					zusammengesetzt = true;
					// Checkeneue Zeile um eventuelle Zeilenumbrueche zu
					// entfernen
					line = line.replaceAll("\r\n", "");
					line = line.replaceAll("\r", "");
					line = line.replaceAll("\n", "");
					// One slot per counted separator plus one for the text after the last
					// separator.
					String[] feld = new String[spaltenZaehler + 1];

					int quoteStart = 0;
					int quoteEnde = 0;
					int stringStart = 0;
					int zaehler = 0;
					int endeGefunden = 0;

					// Second scan cuts fields. For "a;\"x;y\";b" the separators outside quotes sit
					// at 1 and 7, giving "a", then the text between the quotes "x;y"; the tail "b"
					// is taken after the loop.
					for (z = 0; z < line.length(); z++) {
						if (line.charAt(z) == ausgabeQuote) {
							// Quote
							if (imQuote == 1) {
								imQuote = 0;
								quoteEnde = z;
							} else {
								imQuote = 1;
								quoteStart = z;
								endeGefunden = 1;
							}

						}
						if (imQuote == 0 && line.charAt(z) == inputTrenner) {
							// Keeps zaehler inside the array sized by the first scan.
							if (zaehler < spaltenZaehler) {
								if (endeGefunden != 0) {
									// Gives an empty field instead of a substring whose end lies
									// before its start.
									if (quoteStart + 1 > quoteEnde) {
										feld[zaehler] = "";
									} else
										feld[zaehler] = line.substring(quoteStart + 1, quoteEnde);
								} else
									feld[zaehler] = line.substring(stringStart, z);
								zaehler++;
							}
							stringStart = z + 1;
							endeGefunden = 0;
						}

					}
					// Tail after the last separator becomes the last field, with enclosing quotes
					// stripped; a record ending in a separator yields an empty last field.
					if (stringStart < line.length()) {
						feld[zaehler] = line.substring(stringStart, line.length());
						if (feld[zaehler].charAt(0) == ausgabeQuote
								&& feld[zaehler].charAt(feld[zaehler].length() - 1) == ausgabeQuote) {
							feld[zaehler] = line.substring(stringStart + 1, line.length() - 1);
						}
					} else {
						feld[zaehler] = "";
					}

					// Every field but the last is followed by the output separator.
					for (z = 0; z < feld.length - 1; z++) {
						bw.write(ersetz(feld[z]));
						bw.write(outputTrenner);
					}
					bw.write(ersetz(feld[feld.length - 1]));
					// Zeile beenden
					bw.newLine();

				}
				// Streams are closed and set to null so the finally block does not close them a
				// second time.
				bLesereader.close();
				bw.flush();
				fos.flush();
				bw.close();
				fos.close();
				bLesereader = null;
				bw = null;
				fos = null;
			} // for
		} catch (IOException e) {
			// dateiName still holds the path of the file that was being processed when the
			// exception occurred.
			e.printStackTrace();
			JOptionPane.showMessageDialog(f, "Es gab einen Fehler bei der Datei:\n" + dateiName,
					"Dateifehler", JOptionPane.ERROR_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Es gab einen Fehler bei der Datei:\n" + dateiName + "\n" + e.toString() + "\n" + e.getMessage());
			
			JOptionPane.showMessageDialog(f, "Es gab einen Fehler bei der Datei:\n" + dateiName + "\n" + e.toString(),
					"Dateifehler", JOptionPane.ERROR_MESSAGE);
		} finally {
			// Closing bw also closes the writer and file stream beneath it; errors on close are
			// ignored.
			try {
				if (bLesereader != null)
					bLesereader.close();
				if (bw != null)
					bw.close();
			} catch (IOException e) {
			}
		}
		if (anzahlFiles > 1)
			JOptionPane.showMessageDialog(f, "Das Lesen und Schreiben der Dateien ist beendet.", "Dateien speichern",
					JOptionPane.INFORMATION_MESSAGE);
		else
			JOptionPane.showMessageDialog(f, "Das Lesen und Schreiben der Datei ist beendet.", "Datei speichern",
					JOptionPane.INFORMATION_MESSAGE);

	}

	/**
	 * Returns "" for null; otherwise truncates to kurz and wraps the result in double quotes
	 * unless it is digits with at most one . or , inside, so "12,50" stays bare while "-3" and
	 * "abc" get quoted.
	 */
	private String ersetz(String wert) {
		String ergebnis = "";
		// Wert auf die Länge kurz kürzen, nicht-numerische Werte in Anführungszeichen setzen

		if (wert != null) {
			boolean nichtLeer = false;
			// Only non-empty values get quoted.
			if (wert.length() > 0)
				nichtLeer = true;
			// The numeric test runs on the truncated text, so with kurz 4 the value "12345"
			// becomes "1234" and stays unquoted.
			if (wert.length() < kurz)
				ergebnis = wert;
			else
				ergebnis = wert.substring(0, kurz);
			if (nichtLeer && !ergebnis.matches("\\d+[.,]?\\d*"))
				ergebnis = "\"" + ergebnis + "\"";
		}
		return ergebnis;

	}

}
