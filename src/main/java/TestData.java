import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Thread that checks both sides' column choices, then every row's date, debit and credit cells. It
 * stops at the first problem and shows it in a warning dialog. On success it either shows a dialog
 * or calls back whoever registered through bitteAntworten.
 */
public class TestData extends Thread {
	private Buchhalter bh;
	private JFrame f;
	private DateiDaten links, rechts;
	/**
	 * Set only by bitteAntworten, which must be called before start() for the callback to replace
	 * the success dialog.
	 */
	private boolean benachrichtigeMich = false;
	private VergleichData vd;
	private DateblockData dd;

	public TestData(Buchhalter bh, JFrame f, DateiDaten links, DateiDaten rechts) {
		this.bh = bh;
		this.f = f;
		this.links = links;
		this.rechts = rechts;
	}

	@Override
	public void run() {
		boolean ok = true;
		String fehlermeldung = "allet jut";
		// This title stays for the four setting checks above. Each content pass sets its own title
		// before it can fail.
		String fehlertitel = "Einstellungen falsch!";
		int zeile = 0;
		int zeilen = 0;
		int durchlauf = 0;
		int wahl = 0;
		if (links.getWahlSoll() == -1) {
			ok = false;
			fehlermeldung = "Linke Seite ist keine Soll (Betrags)-Spalte ausgewählt";
		}
		if (ok && links.getZeilenOhneDatum() && links.getWahlDatum() == -1) {
			ok = false;
			fehlermeldung = "Linke Seite ist Zeilen ohne Datum ignorieren ausgewählt,\naber keine Spalte mit dem Datum ausgewählt!";
		}
		if (ok && rechts.getWahlSoll() == -1) {
			ok = false;
			fehlermeldung = "Rechte Seite ist keine Soll (Betrags)-Spalte ausgewählt";
		}
		if (ok && rechts.getZeilenOhneDatum() && rechts.getWahlDatum() == -1) {
			ok = false;
			fehlermeldung = "Rechte Seite ist -Zeilen ohne Datum ignorieren- ausgewählt,\naber keine Spalte mit dem Datum ausgewählt!";
		}
		/*
		 * Jetzt werden alle Inhalte überprüft.
		 * Es geht linke Seite lang, Datums-, Soll- und Habenspalte jeweils nacheinander, dann die rechte Seite.
		 */
		if (ok) { // jetzt zur linken Seite
			fehlertitel = "Datumsspalten links fehlerhaft!";
			zeilen = links.getZeilen();
			// The bar is split into three equal thirds for date, debit and credit. With 100 rows
			// the maximum is 300, the debit pass reports 100 to 199 and the credit pass 200 to
			// 299.
			bh.setMaxVergleich(true, zeilen * 3);
			bh.setStatusVergleich(true, 0);
			if (zeilen > 0)
				links.getSaldo(0);
			wahl = links.getWahlDatum();
			// When rows without date are ignored, an invalid date is allowed, so the date pass is
			// skipped. The setting checks above guarantee a date column in that case.
			if (!links.getZeilenOhneDatum() && wahl >= 0) { // nur prüfen, wenn überhaupt eines da ist
				for (zeile = 0; ok && zeile < zeilen; zeile++) {
					durchlauf = zeile + 1;
					if (!(links.istDatum(zeile, wahl))) {
						ok = false;
						/*
						 * wenn ok schon auf false ist, wird diese Prüfung übersprungen
						 */
						fehlermeldung = "In Zeile " + durchlauf + " ist das Datum in Spalte " + (wahl + 1) + " falsch!";
						/*
						 * Zeilen- und Spaltennummer werden für die Ausgabe 1-basiert angegeben, daher jeweils plus eins
						 */
					}
					bh.setStatusVergleich(true, zeile);
				}
			} else {
				// A skipped date pass jumps the bar to the end of the first third.
				bh.setStatusVergleich(true, zeilen);
			}
			if (ok) {
				fehlertitel = "Sollspalten links fehlerhaft";
				wahl = links.getWahlSoll();
				for (zeile = 0; ok && zeile < zeilen; zeile++) {
					durchlauf = zeile + 1;
					if (!(links.istSollHaben(zeile, wahl))) {
						// A bad amount fails unless rows without date are ignored and this row has
						// no valid date.
						if (links.getWahlDatum() == -1 || !links.getZeilenOhneDatum() || links.istDatum(zeile, links.getWahlDatum())) {
							ok = false;
							fehlermeldung = "In Zeile " + durchlauf + " ist das Soll in Spalte " + (wahl + 1) + " falsch!";
						}
						/*
						 * Zeilen- und Spaltennummer werden für die Ausgabe 1-basiert angegeben, daher jeweils plus eins.
						 * Außerdem erst diese Überprüfung durchführen, wenn auch getestet wurde, ob ein Datum da ist, oder die Datumspalte korrekt ist von der
						 * Struktur bzw. überhaupt ausgewählt wurde
						 */
					}
					bh.setStatusVergleich(true, zeilen + zeile);
				}
			}
			if (ok && links.getWahlHaben() >= 0) {
				fehlertitel = "Habenspalten links fehlerhaft";
				wahl = links.getWahlHaben();
				for (zeile = 0; ok && zeile < zeilen; zeile++) {
					durchlauf = zeile + 1;
					if (!(links.istSollHaben(zeile, wahl))) {
						if (links.getWahlDatum() == -1 || !links.getZeilenOhneDatum() || links.istDatum(zeile, links.getWahlDatum())) {
							ok = false;
							fehlermeldung = "In Zeile " + durchlauf + " ist das Haben in Spalte " + (wahl + 1) + " falsch!";
						}
						/*
						 * Zeilen- und Spaltennummer werden für die Ausgabe 1-basiert angegeben, daher jeweils plus eins.
						 * Außerdem erst diese Überprüfung durchführen, wenn auch getestet wurde, ob ein Datum da ist, oder die Datumspalte korrekt ist von der
						 * Struktur bzw. überhaupt ausgewählt wurde
						 */
					}
					bh.setStatusVergleich(true, zeilen + zeilen + zeile);
				}
			} else {
				// Without a credit column the bar jumps to the end. This also runs when an earlier
				// pass failed.
				bh.setStatusVergleich(true, zeilen * 3);
			}
		}
		// The right side runs only after the whole left side passed, so at most one message is
		// shown. Here the false argument to bh selects the right-side display.
		if (ok) { // jetzt zur rechten Seite
			fehlertitel = "Datumsspalten rechts fehlerhaft!";
			zeilen = rechts.getZeilen();
			bh.setMaxVergleich(false, zeilen * 3);
			bh.setStatusVergleich(false, 0);
			if (zeilen > 0)
				rechts.getSaldo(0);
			wahl = rechts.getWahlDatum();
			if (!rechts.getZeilenOhneDatum() && wahl >= 0) { // nur prüfen, wenn überhaupt eines da ist
				for (zeile = 0; ok && zeile < zeilen; zeile++) {
					durchlauf = zeile + 1;
					if (!(rechts.istDatum(zeile, wahl))) {
						ok = false;
						/*
						 * wenn ok schon auf false ist, wird diese Prüfung übersprungen
						 */
						fehlermeldung = "In Zeile " + durchlauf + " ist das Datum in Spalte " + (wahl + 1) + " falsch!";
						/*
						 * Zeilen- und Spaltennummer werden für die Ausgabe 1-basiert angegeben, daher jeweils plus eins
						 */
					}
					bh.setStatusVergleich(false, zeile);
				}
			} else {
				bh.setStatusVergleich(false, zeilen);
			}
			if (ok) {
				fehlertitel = "Sollspalten rechts fehlerhaft";
				wahl = rechts.getWahlSoll();
				for (zeile = 0; ok && zeile < zeilen; zeile++) {
					durchlauf = zeile + 1;
					if (!(rechts.istSollHaben(zeile, wahl))) {
						if (rechts.getWahlDatum() == -1 || !rechts.getZeilenOhneDatum() || rechts.istDatum(zeile, rechts.getWahlDatum())) {
							ok = false;
							fehlermeldung = "In Zeile " + durchlauf + " ist das Soll in Spalte " + (wahl + 1) + " falsch!";
						}
						/*
						 * Zeilen- und Spaltennummer werden für die Ausgabe 1-basiert angegeben, daher jeweils plus eins.
						 * Außerdem erst diese Überprüfung durchführen, wenn auch getestet wurde, ob ein Datum da ist, oder die Datumspalte korrekt ist von der
						 * Struktur bzw. überhaupt ausgewählt wurde
						 */
					}
					bh.setStatusVergleich(false, zeilen + zeile);
				}
			}
			if (ok && rechts.getWahlHaben() >= 0) {
				fehlertitel = "Habenspalten rechts fehlerhaft";
				wahl = rechts.getWahlHaben();
				for (zeile = 0; ok && zeile < zeilen; zeile++) {
					durchlauf = zeile + 1;
					if (!(rechts.istSollHaben(zeile, wahl))) {
						if (rechts.getWahlDatum() == -1 || !rechts.getZeilenOhneDatum() || rechts.istDatum(zeile, rechts.getWahlDatum())) {
							ok = false;
							fehlermeldung = "In Zeile " + durchlauf + " ist das Haben in Spalte " + (wahl + 1) + " falsch!";
						}
						/*
						 * Zeilen- und Spaltennummer werden für die Ausgabe 1-basiert angegeben, daher jeweils plus eins.
						 * Außerdem erst diese Überprüfung durchführen, wenn auch getestet wurde, ob ein Datum da ist, oder die Datumspalte korrekt ist von der
						 * Struktur bzw. überhaupt ausgewählt wurde
						 */
					}
					bh.setStatusVergleich(false, zeilen + zeilen + zeile);
				}
			} else {
				bh.setStatusVergleich(false, zeilen * 3);
			}
		}
		if (ok) {
			// With a registered receiver, allesGut runs on this thread, so the whole comparison
			// happens here after the checks.
			if (benachrichtigeMich) {
				if (null != vd)
					vd.allesGut();
				if (null != dd)
					dd.allesGut();
			} else {
				JOptionPane.showMessageDialog(f, "Überprüfung beendet und für gut befunden");
			}
		} else {
			// On failure no receiver is notified. The dialog and re-enabling the button are the
			// only outcome.
			JOptionPane.showMessageDialog(f, fehlermeldung, fehlertitel, JOptionPane.WARNING_MESSAGE);
			bh.setDateButtonEnabled();
		}
	}

	public void bitteAntworten(VergleichData vd) {
		this.vd = vd;
		benachrichtigeMich = true;
	}

	public void bitteAntworten(DateblockData dd) {
		this.dd = dd;
		benachrichtigeMich = true;
	}
}
