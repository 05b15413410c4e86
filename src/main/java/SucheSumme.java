/**
 * Sucht EINE Auswahl der Suchwerte, deren Summe im Bereich Suche +/- Abweichung liegt. Die
 * Aufrufer rufen run() direkt auf und lesen danach das Ergebnis.
 */
public class SucheSumme extends Thread {

	private Daten daten;
	private int von = 0;
	private boolean exit = false;
	private int bis = 0;
	private int[] werte;
	/**
	 * One slot per search value: the value when chosen, 0 when left out or before von.
	 */
	private int[] wahl;
	/**
	 * Upper limit, Suche + Abweichung; unten is the lower limit.
	 */
	private int oben = 0;
	private int unten = 0;
	/**
	 * Cleared by run when any value is negative, which turns off the exit pruning in suche.
	 */
	private boolean nurPositiv = true;
	private boolean gefunden = false;

/**
 * @param von erste Position der Suchwerte, die benutzt werden darf
 * @param daten die Daten, mit denen gesucht wird
 * @param exit Zweig abbrechen, sobald die Summe Suche + Abweichung überschreitet (nur bei positiven Werten)
 */
	public SucheSumme(int von, Daten daten, boolean exit) {
		this.von = von;
		this.exit = exit;
		// The search works on its own copy of the data.
		this.daten = new Daten(daten);
	}

	public SucheSumme(int von, Daten daten) {
		this(von, daten, daten.getExitSuche());
	}

	@Override
	public void run() {
		bis = daten.maxSuch();
		werte = daten.getSuchArray();
		wahl = new int[bis];
		oben = daten.getSuche() + daten.getAbweichung();
		unten = daten.getSuche() - daten.getAbweichung();
		for (int i = 0; i < bis; i++) {
			if (werte[i] < 0) nurPositiv = false;
		}
		// Starts with belegt false, so an empty selection never counts as a hit even when 0 lies
		// in the range.
		gefunden = suche(von, 0, false);
	}

	// Jede Position wird erst gesetzt, dann ausgelassen versucht; die erste passende Auswahl gewinnt
	private boolean suche(int pos, int summe, boolean belegt) {
		// Checked before the end test, so a hit made by the last position still counts.
		if (belegt && summe >= unten && summe <= oben) return true;
		if (pos >= bis) return false;
		// Pruning is only valid when no value is negative, since then the sum can only grow.
		if (exit && nurPositiv && summe > oben) return false;
		wahl[pos] = werte[pos];
		if (suche(pos + 1, summe + werte[pos], true)) return true;
		wahl[pos] = 0;
		return suche(pos + 1, summe, belegt);
	}

	public boolean gefunden() {
		return gefunden;
	}

	/**
	 * @return Kopie der Daten mit den gewählten Suchwerten als Lösung, null wenn keine gefunden wurde
	 */
	public Daten gibLoesung() {
		if (!gefunden) return null;
		Daten loesung = new Daten(daten);
		loesung.gefunden(wahl);
		return loesung;
	}
}
