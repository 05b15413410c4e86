/**
 * Holds all Buchungen in one array, which grows only by building a new DatevDaten from the old
 * one. kontieren must run before any Konto or navigation method, since it builds konto, use and
 * ktm.
 */
public class DatevDaten {
	// alle Daten werden als reines Array von Buchungen gespeichert
	// Liste der Konten wird erzeugt und die Kontoorganisator bereitgestellt
	
	/** Anzahl der Buchungen  **/
	private int anzahl=0;
	/** die gespeicherten Buchungen  **/
	private Buchung[] journal;
	/** als ganzzahl (für kaufmännische Rundung), jede Einheit steht für 0,01€  **/
	private int genauigkeit=100;
	/** Speicherstart für neue Buchungen  **/
	private int wo=0;
	/** Tabellenmodell des Primanota-Journals  **/
	private PrimanotaTableModel ptm;
	/** Tabellenmodell der Kontendarstellung  **/
	private KontoTableModel ktm;	
	/** so viele mögliche Gegenkonten müssen verwaltet werden  **/
	private int max_Kontenplan=0;
	/** Welche Konten werden benötigt **/
	private boolean[] use=new boolean[max_Kontenplan];
	/** Zahl der tatsächlich benötigten Konten  **/
	private int maxUse=0;
	/** das Kontenfeld  **/
	private Konto[] konto=new Konto[max_Kontenplan];
	
	/** die aktuelle Kontonummer  **/
	private int kontonummer=0;
	
	/**
	 * Konstruktor zum Aufbau der zentralen Datenhaltung, übernimmt ggf. bestehende Buchungen
	 * @param elder die ggf. bereits bestehenden Buchungen
	 * @param neu die Anzahl der neuen Buchungen, die erstmal reserviert werden soll
	 */
	public DatevDaten(DatevDaten elder, int neu) {
		// The new journal holds the old Buchungen first, without their unfilled slots, and then neu
		// empty ones. wo starts right after the old Buchungen, so setBuchung appends.
		int alt;
		if (null==elder) {
			alt=0;
			journal=new Buchung[neu];
		} else {
			alt=elder.wo;			
			journal=new Buchung[neu+alt];		// Array in passender Größe erzeugen
		}
		if (null!=elder) {
			for (int i=0;i<elder.wo;i++) {
				journal[i]=elder.getBuchung(i);	// bestehende Daten übernehmen
			}
			wo=elder.wo;
		}
	}
	
	/**
	 * Returns the array size, not the number of filled slots; slots never filled by setBuchung
	 * stay null.
	 */
	public int getAnzahl() {
		anzahl = 0;
		if (null == journal) anzahl = 0;
		else anzahl = journal.length;
		return anzahl;
	}
	
	/**
	 * An index at or beyond the array size gives null.
	 */
	public Buchung getBuchung (int wo) {
		Buchung buchung=null;
		if (null!=journal && wo<journal.length) {
			buchung = journal[wo];
		}
		return buchung;
	}
	
	/**
	 * verteilt mit if-Abfrage die Buchungseingabe in Feld
	 * @param buchung einzuordnende Buchung
	 */
	public void setBuchung (Buchung buchung) {
		// Null Buchungen are dropped without notice, and so are calls made once the array is full.
		if (null!=journal && null!=buchung) {
			if (this.wo>=0 && this.wo<journal.length) {
				journal[this.wo++]=buchung;
			}
		}
	}
	
	/**
	 * wandelt Strings in Integer um, führende & abschließende Leerzeichen werden entfernt
	 * @param getrimmt der umzuwandelnde String
	 * @return Zahl mit korrektem Wert bezogen auf die Genauigkeit
	 */
	public int stringToInt (String getrimmt) {
		// Null counts as empty and yields 0.
		if (getrimmt==null) {
			getrimmt="";
		}
		getrimmt=getrimmt.trim();
		int ergebnis=0;
		boolean komma=true;
		boolean negativ=false;
		char[] chars = getrimmt.toCharArray();
		int pot=this.genauigkeit;
		// Amounts become whole hundredths. Digits before the comma accumulate, the first comma
		// scales by genauigkeit, and each later digit adds a shrinking power of ten. "3,25" gives
		// 3, then 300, then 320, then 325. Dots are skipped, so "1.234,5" gives 123450. Digits
		// past the second decimal add 0, so "1,239" gives 123. A '-' anywhere negates the result.
		for (int i=0;i<chars.length;i++) {
			if (chars[i]=='-') {
				negativ=true;
			}
			else if (chars[i]=='.') {
				// ist verboten
			}
			else if (chars[i]==',') {
				if (komma) {
					komma=false;
					ergebnis=ergebnis*this.genauigkeit;
				}
			} else {
				if (komma) {
					ergebnis=ergebnis*10+Character.digit(chars[i], 10);
				} else {
					pot=pot/10;
					ergebnis+=Character.digit(chars[i], 10)*pot;
				}
			}
		}
		if (negativ) {
			ergebnis=-ergebnis;
		}
		// Without a comma the value is still in whole units and is scaled here, so "12" gives
		// 1200.
		if (komma) {
			ergebnis=ergebnis*this.genauigkeit;
		}
		return ergebnis;
	}
	
	/**
	 * Liefert das Datenmodell zurück
	 * @return TableModel des kompletten Journals
	 */
	public PrimanotaTableModel getTableModel() {
		// A fresh model is built on every call and covers the first wo slots.
		this.ptm=new PrimanotaTableModel();
		ptm.setData(this.wo, this);
		return ptm;
	}
	
	/**
	 * Liefert das Datenmodell der aktuellen Kontonummer zurück
	 * @return TableModel der Kontendarstellung
	 */
	public KontoTableModel getKontoTableModel() {
		return this.ktm;
	}
	
	/**
	 * Liefert die bereits vorgeordneten, entsprechend angelegten Konten zurück und verteilt die Buchungen entsprechend in je einem
	 * eigenen Modell
	 */
	public void kontieren() {
		// Account numbers index use and konto directly, so both arrays get the highest Soll or
		// Haben number plus one. Accounts 1200 and 8400 give 8401 slots.
		int max=0;
		for (int i=0; i<this.wo;i++) {
			// Null slots are skipped here and below; they occur when fewer Buchungen were stored
			// than reserved.
			if (null!=this.journal[i]) {
				if (this.journal[i].getSoll() > max) max=this.journal[i].getSoll();
				if (this.journal[i].getHaben() > max) max=this.journal[i].getHaben();
			}
		}
		this.max_Kontenplan=max+1;
		this.use=new boolean[this.max_Kontenplan];
		this.konto=new Konto[this.max_Kontenplan];
		for (int i=0; i<this.max_Kontenplan;i++) {
			this.use[i]=false;
			this.konto[i]=new Konto(i);
		}
		for (int i=0; i<wo;i++) {
			if (null!=this.journal[i]) {
				// Each Buchung goes to both its Soll and its Haben account, together with its
				// journal index.
				this.konto[this.journal[i].getSoll()].neueBuchung(this.journal[i],i);
				this.konto[this.journal[i].getHaben()].neueBuchung(this.journal[i],i);
				this.use[this.journal[i].getSoll()]=true;
				this.use[this.journal[i].getHaben()]=true;
			}
		}
		this.maxUse=0;
		for (int i=0; i<this.max_Kontenplan;i++) {
			if (this.use[i]) this.maxUse++;
		}
		this.ktm=new KontoTableModel();
		ktm.setData(this);
	}

	/**
	 * Liefert die Kontonummer des ersten, nicht-leeren Kontos
	 * @return int Kontonummer des ersten
	 */
	public int getFirstKonto() {
		// Returns -1, and selects it, when no account is used.
		int result=-1;
		int i=-1;
		boolean ungefunden=true;
		while (ungefunden && ++i<max_Kontenplan) {
			if (this.use[i]) {
				result=i;
				ungefunden=false;
			}
		}
		this.kontonummer = result;
		this.ktm.setKonto(kontonummer);
		this.ktm.fireTableDataChanged();
		return result;
	}
	
	/**
	 * Liefert die Kontonummer des letzten, nicht-leeren Kontos
	 * @return int Kontonummer des letzten
	 */
	public int getLastKonto() {
		// When no account is used, the result is max_Kontenplan.
		int result=max_Kontenplan;
		int i=max_Kontenplan;
		boolean ungefunden=true;
		while (ungefunden && --i>-1) {
			if (this.use[i]) {
				result=i;
				ungefunden=false;
			}
		}
		this.kontonummer = result;
		this.ktm.setKonto(kontonummer);
		this.ktm.fireTableDataChanged();
		return result;
	}
	
	/**
	 * Liefert die Kontonummer des nächsten, nicht-leeren Kontos
	 * @return int Kontonummer des nächsten
	 */
	public int getNextKontonummer() {
		// Stays on the current account when no used one follows.
		int result=this.kontonummer;
		int i=this.kontonummer;
		boolean ungefunden=true;
		while (ungefunden && ++i<max_Kontenplan) {
			if (this.use[i]) {
				result=i;
				ungefunden=false;
			}
		}
		this.kontonummer=result;
		return result;
	}
	
	/**
	 * Liefert die Kontonummer des vorherigen, nicht-leeren Kontos
	 * @return int Kontonummer des vorherigen
	 */
	public int getPreviousKontonummer() {
		int result=this.kontonummer;
		int i=this.kontonummer;
		boolean ungefunden=true;
		// The loop stops before index 0, so stepping back never returns account 0.
		while (ungefunden && --i>0) {
			if (this.use[i]) {
				result=i;
				ungefunden=false;
			}
		}
		this.kontonummer=result;
		return result;
	}
	
	/**
	 * Liefert die aktuelle kontonummer
	 * @return int Kontonummer
	 */
	public int getKontonummer() {
		return this.kontonummer;
	}
	
	/**
	 * Ordnet die Kontonummer verläßlich dem entsprechend belegten Konto zu
	 * @param j Kontonummer
	 * @return int Kontonummer
	 */
	public int getKontonummer(int j) {
		// Picks j if it is used, else the nearest used account on either side. On a tie the higher
		// one wins, because plus is checked after minus: with 3 and 7 used, j=5 gives 7. A j
		// outside 1 to max_Kontenplan-1 keeps the current account.
		int result=this.kontonummer;
		int i=j;
		boolean ungefunden=true;
		if (i>0 && i <max_Kontenplan) {
			if (this.use[i]) {
				result=i;
				ungefunden=false;
			} else {
				int plus=i+1;
				int minus=i-1;
				while (ungefunden) {
					if(minus>0 && this.use[minus]) {
						result=minus;
						ungefunden=false;
					}
					if(plus<max_Kontenplan && this.use[plus]) {
						result=plus;
						ungefunden=false;
					}
					minus--;
					plus++;
					// Ends the search once both directions have left the valid range, so the loop
					// terminates even when no account is used.
					if (minus<=0 && plus >= max_Kontenplan) ungefunden=false;
				}
			}
		}
		this.kontonummer = result;
		return this.kontonummer;
	}
	
	/**
	 * liefert das aktuelle Konto zurück
	 * @return Konto am Konkontenplatz
	 */
	public Konto getKonto () {
		return this.konto[this.kontonummer];
	}
	
	/**
	 * liefert das Konto an dieser Stelle zurück
	 * @param i Kontenplatz
	 * @return Konto am Konkontenplatz
	 */
	public Konto getKonto (int i) {
		return this.konto[i];
	}	
	
	/**
	 * liefert max Kontenplatz zurück
	 * @return Kontenplatz
	 */
	public int getMaxKontenplan () {
		return this.max_Kontenplan;
	}
	
	/**
	 * erzeugt die Summen- und Salden-Liste
	 */
	public SuSaTableModel getSuSaTableModel() {
		SuSaTableModel suSaTableModel = new SuSaTableModel();
		suSaTableModel.setData(this);
		// Resets the account view to the first used account.
		getFirstKonto();
		return suSaTableModel;
	}
	
	/**
	 * liefert die Anzahl der wirklich benötigten Konten zurück
	 * @return Anzahl
	 */
	public int getMaxUse () {
		return this.maxUse;
	}
	
}
