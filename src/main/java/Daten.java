public class Daten {
	/**
	 * Target sum; abweichung is its tolerance, which the value constructors store as a
	 * non-negative number.
	 */
	private int suche;
	private int anzPositionen;
	private int abweichung;
	private int maxEingabe;
	private int maxKandidaten;
	/**
	 * Count of values above suche+abweichung, as set by pruefeDaten or added to by sort.
	 */
	private int maxExit;
	private int maxDuplikate;
	private int[] eingabeDaten;
	private int[] suchDaten;
	/**
	 * position[i] is the input index of suchDaten[i]; every reordering moves both arrays together.
	 */
	private int[] position;
	private int[] posi;
	private int[] posi2;
	private int[] gefunden;
	/**
	 * Value and count pairs of the found values, built by eindampfen.
	 */
	private int[][] duplikate;
	private int[] sort;
	private int[] sort_merge;
	private boolean schonDupliziert;
	private boolean sortierung;
	/**
	 * Number of prepared values; a call to gefunden later sets it to the solution length.
	 */
	private int maxSuch;
	private int summe;
	private boolean vario;
	private boolean identi;
	private boolean keineDaten;
	private int summeDaten;
	private boolean maxSuchEnde;
	/**
	 * 0 means maxSuch still has to prepare the data.
	 */
	private int maxSuchCounter;
	private boolean suchDoppelte;
	/**
	 * Starts true and stays true until suchDoppelte runs.
	 */
	private boolean doppelt;
	/**
	 * Distinct nonzero input values that occur more than once, padded with 0.
	 */
	private int[] doppelte;
	/**
	 * Value and count pairs shared by pruefeDaten and the identi grouping in maxSuch, so a run of
	 * either one overwrites what the other left.
	 */
	private int[][] anzahl;
	private int threadIndex;
	private boolean duplikat;
	private boolean nurPositiv;
	private boolean exitSuche;
	private boolean print;
	
	/**
	 * The first block resets every field; the arguments then override it. posi, posi2 and
	 * duplikate start with 60 entries.
	 */
	public Daten(int suche, int abweichung, int maxEingabe, boolean vario, boolean identi, boolean exit) {
		this.maxEingabe = 60;
		this.suche = 0;
		this.anzPositionen = 0;
		this.abweichung = 0;
		this.maxKandidaten = 0;
		this.maxExit = 0;
		this.maxDuplikate = 0;
		this.eingabeDaten = new int[this.maxEingabe];
		this.position = new int[this.maxEingabe];
		this.posi = new int[this.maxEingabe];
		this.posi2 = new int[this.maxEingabe];
		this.gefunden = new int[this.maxEingabe];
		this.duplikate = new int[this.maxEingabe][2];
		this.schonDupliziert = false;
		this.sortierung = false;
		this.maxSuch = 60;
		this.summe = 0;
		this.vario = false;
		this.identi = false;
		this.keineDaten = false;
		this.summeDaten = 0;
		this.maxSuchEnde = false;
		this.maxSuchCounter = 0;
		this.suchDoppelte = false;
		this.doppelt = true;
		this.doppelte = new int[this.maxEingabe];
		this.anzahl = new int[this.maxEingabe][2];
		this.threadIndex = 0;
		this.duplikat = false;
		this.nurPositiv = true;
		this.exitSuche = true;
		this.print = false;
		
		this.maxSuchEnde = false;		
		this.sortierung = true;
		this.suche = suche;
		this.abweichung = abweichung;		
		// Taking the absolute value makes the accepted window symmetric around suche.
		if (abweichung < 0) {
			 this.abweichung = -abweichung;
		}
		this.maxEingabe = maxEingabe;
		this.maxSuch = maxEingabe;
		this.eingabeDaten = new int[maxEingabe];
		this.suchDaten = new int[maxEingabe];
		this.position = new int[maxEingabe];
		this.gefunden = new int[maxEingabe];
		doppelte = new int[maxEingabe];
		anzahl = new int[maxEingabe][2];
		for (int i = 0; i < maxEingabe; i++) {
			eingabeDaten[i] = 0;
			suchDaten[i] = 0;
			doppelte[i] = 0;
			anzahl[i][0] = 0;
			anzahl[i][1] = 0;
		}
		this.vario = vario;
		this.identi = identi;
		// exit decides whether sort reorders the prepared values in descending order.
		this.exitSuche = exit;
	}
	
	/**
	 * Same as the six-argument constructor except that exitSuche ends false, so sort only prints
	 * messages and the prepared values keep the order maxSuch gave them.
	 */
	public Daten(int suche, int abweichung, int maxEingabe, boolean vario, boolean identi) {
		this.maxEingabe = 60;
		this.suche = 0;
		this.anzPositionen = 0;
		this.abweichung = 0;
		this.maxKandidaten = 0;
		this.maxExit = 0;
		this.maxDuplikate = 0;
		this.eingabeDaten = new int[this.maxEingabe];
		this.position = new int[this.maxEingabe];
		this.posi = new int[this.maxEingabe];
		this.posi2 = new int[this.maxEingabe];
		this.gefunden = new int[this.maxEingabe];
		this.duplikate = new int[this.maxEingabe][2];
		this.schonDupliziert = false;
		this.sortierung = false;
		this.maxSuch = 60;
		this.summe = 0;
		this.vario = false;
		this.identi = false;
		this.keineDaten = false;
		this.summeDaten = 0;
		this.maxSuchEnde = false;
		this.maxSuchCounter = 0;
		this.suchDoppelte = false;
		this.doppelt = true;
		this.doppelte = new int[this.maxEingabe];
		this.anzahl = new int[this.maxEingabe][2];
		this.threadIndex = 0;
		this.duplikat = false;
		this.nurPositiv = true;
		this.exitSuche = false;
		this.print = false;
		
		this.maxSuchEnde = false;		
		this.sortierung = true;
		this.suche = suche;
		this.abweichung = abweichung;		
		if (abweichung < 0) {
			 this.abweichung = -abweichung;
		}
		this.maxEingabe = maxEingabe;
		this.maxSuch = maxEingabe;
		this.eingabeDaten = new int[maxEingabe];
		this.suchDaten = new int[maxEingabe];
		this.position = new int[maxEingabe];
		this.gefunden = new int[maxEingabe];
		doppelte = new int[maxEingabe];
		anzahl = new int[maxEingabe][2];
		for (int i = 0; i < maxEingabe; i++) {
			eingabeDaten[i] = 0;
			suchDaten[i] = 0;
			doppelte[i] = 0;
			anzahl[i][0] = 0;
			anzahl[i][1] = 0;
		}
		this.vario = vario;
		this.identi = identi;
		this.exitSuche = false;
	}
	
	/**
	 * Leaves suchDaten null, sortierung and nurPositiv false, and sizes the input arrays for 60
	 * values; getSuchArray or newEingabe later trigger the preparation.
	 */
	public Daten() {
		this.maxEingabe = 60;
		this.suche = 0;
		this.anzPositionen = 0;
		this.abweichung = 0;
		this.maxKandidaten = 0;
		this.maxExit = 0;
		this.maxDuplikate = 0;
		this.eingabeDaten = new int[this.maxEingabe];
		this.position = new int[this.maxEingabe];
		this.posi = new int[this.maxEingabe];
		this.posi2 = new int[this.maxEingabe];
		this.gefunden = new int[this.maxEingabe];
		this.duplikate = new int[this.maxEingabe][2];
		this.schonDupliziert = false;
		this.sortierung = false;
		this.maxSuch = 60;
		this.summe = 0;
		this.vario = false;
		this.identi = false;
		this.keineDaten = false;
		this.summeDaten = 0;
		this.maxSuchEnde = false;
		this.maxSuchCounter = 0;
		this.suchDoppelte = false;
		this.doppelt = true;
		this.doppelte = new int[this.maxEingabe];
		this.anzahl = new int[this.maxEingabe][2];
		this.threadIndex = 0;
		this.duplikat = false;
		this.nurPositiv = true;
		this.exitSuche = true;
		this.print = false;
		
		this.maxSuchEnde = false;		
		this.nurPositiv = false;
		this.sortierung = false;
	}
	
	/**
	 * Takes the settings and a copy of the input from daten, then its prepared search data and
	 * positions. A maxSuchCounter of 1 keeps this object's maxSuch from recomputing them, and
	 * suchDoppelte fills doppelte from the copied input.
	 */
	public Daten(Daten daten) {
		this.maxEingabe = 60;
		this.suche = 0;
		this.anzPositionen = 0;
		this.abweichung = 0;
		this.maxKandidaten = 0;
		this.maxExit = 0;
		this.maxDuplikate = 0;
		this.eingabeDaten = new int[this.maxEingabe];
		this.position = new int[this.maxEingabe];
		this.posi = new int[this.maxEingabe];
		this.posi2 = new int[this.maxEingabe];
		this.gefunden = new int[this.maxEingabe];
		this.duplikate = new int[this.maxEingabe][2];
		this.schonDupliziert = false;
		this.sortierung = false;
		this.maxSuch = 60;
		this.summe = 0;
		this.vario = false;
		this.identi = false;
		this.keineDaten = false;
		this.summeDaten = 0;
		this.maxSuchEnde = false;
		this.maxSuchCounter = 0;
		this.suchDoppelte = false;
		this.doppelt = true;
		this.doppelte = new int[this.maxEingabe];
		this.anzahl = new int[this.maxEingabe][2];
		this.threadIndex = 0;
		this.duplikat = false;
		this.nurPositiv = true;
		this.exitSuche = true;
		this.print = false;
		sortierung = true;
		this.suche = daten.getSuche();
		this.abweichung = daten.getAbweichung();
		maxSuchEnde = false;
		this.maxEingabe = daten.getMaxData();
		this.maxSuch = maxEingabe;
		this.eingabeDaten = daten.getEingabeArray();
		this.vario = daten.getVariablenoptimierung();
		this.identi = daten.getIdentität();
		this.suchDaten = new int[maxEingabe];
		this.position = new int[maxEingabe];
		this.gefunden = new int[maxEingabe];
		doppelte = new int[maxEingabe];
		anzahl = new int[maxEingabe][2];
		this.nurPositiv = daten.sindAllePositiv();
		// Calling maxSuch on the source runs its search preparation if it has not run yet, so it
		// comes before the search data and positions are copied.
		this.maxSuch = daten.maxSuch();
		this.suchDaten = daten.getSuchArray();
		this.position = daten.getPositionArray();
		maxSuchCounter = 1;
		suchDoppelte();
	}

	/**
	 * Like the other copy constructor, but it also takes the source's found values, leaves
	 * sortierung false and sets exitSuche false whatever exit is. identi keeps its default false,
	 * and suchDoppelte does not run here, so doppelt stays true.
	 */
	public Daten(Daten daten, boolean exit) {
		this.maxEingabe = 60;
		this.suche = 0;
		this.anzPositionen = 0;
		this.abweichung = 0;
		this.maxKandidaten = 0;
		this.maxExit = 0;
		this.maxDuplikate = 0;
		this.eingabeDaten = new int[this.maxEingabe];
		this.position = new int[this.maxEingabe];
		this.posi = new int[this.maxEingabe];
		this.posi2 = new int[this.maxEingabe];
		this.gefunden = new int[this.maxEingabe];
		this.duplikate = new int[this.maxEingabe][2];
		this.schonDupliziert = false;
		this.sortierung = false;
		this.maxSuch = 60;
		this.summe = 0;
		this.vario = false;
		this.identi = false;
		this.keineDaten = false;
		this.summeDaten = 0;
		this.maxSuchEnde = false;
		this.maxSuchCounter = 0;
		this.suchDoppelte = false;
		this.doppelt = true;
		this.doppelte = new int[this.maxEingabe];
		this.anzahl = new int[this.maxEingabe][2];
		this.threadIndex = 0;
		this.duplikat = false;
		this.nurPositiv = true;
		this.exitSuche = true;
		this.print = false;
		
		sortierung = false;		
		maxSuchEnde = false;		
		this.suche = daten.getSuche();
		this.abweichung = daten.getAbweichung();
		this.maxEingabe = daten.getMaxData();
		// As in the other copy constructor, the source is prepared before its data is copied.
		this.maxSuch = daten.maxSuch();
		this.suchDaten = daten.getSuchArray();
		this.eingabeDaten = daten.getEingabeArray();
		this.doppelte = new int[maxEingabe];
		this.anzahl = new int[maxEingabe][2];
		this.position = new int[maxEingabe];
		this.gefunden = daten.getLoesungsArray();
		this.vario = daten.getVariablenoptimierung();
		this.position = daten.getPositionArray();
		this.nurPositiv = daten.sindAllePositiv();
		this.suchDaten = daten.getSuchArray();
		this.position = daten.getPositionArray();
		this.maxSuch = daten.maxSuch();
		this.exitSuche = false;
		maxSuchCounter = 1;
	}
	
	/**
	 * Positions outside the input are ignored. maxSuchCounter is not reset, so once the
	 * preparation has run, a changed value does not reach suchDaten; newEingabe does.
	 */
	public void setEingabe(int pos, int daten) {if (pos >= 0 && pos < maxEingabe) eingabeDaten[pos] = daten;}
	public void newEingabe(int[] daten) {
		// The input length becomes the new maxEingabe, position and anzahl are resized to match
		// it, and gefunden keeps its old content.
		maxEingabe = daten.length;
		this.eingabeDaten = new int[this.maxEingabe];
		this.position = new int[this.maxEingabe];
		this.anzahl = new int[this.maxEingabe][2];
		for (int i = 0; i < maxEingabe; i++) eingabeDaten[i] = daten[i];
		// The new input is prepared anew, even if the old one already was.
		maxSuchCounter = 0;
		maxSuchEnde = false;
		maxSuch();
	}
	public void gefunden(int[] loesung) {
		// maxSuch becomes the solution length, so later sums and getLoesungsfeld read exactly
		// these values; the solution is expected in the order of suchDaten, so index i maps
		// through position[i].
		maxSuch = loesung.length;
		this.gefunden = new int[this.maxSuch];
		for (int i = 0; i < maxSuch; i++) gefunden[i] = loesung[i];
	}
	public int[] getLoesungsfeld() {
		// Scatters each found value back to its input index and leaves every other entry at 0.
		// Example: position {4, 1} and gefunden {7, 3} give an array of input length with 7 at
		// index 4 and 3 at index 1.
		int[] loesung = new int[maxEingabe];
		for (int i = 0; i < maxEingabe; i++) loesung[i] = 0;
		for (int i = 0; i < maxSuch; i++) {
			loesung[position[i]] = gefunden[i];
			if (print) System.out.println("loesung[position["+i+"]="+position[i]+"] = gefunden["+gefunden[i]+"]");
		}
		if (print) {
			for (int i = 0; i < loesung.length; i++) {
				System.out.println("loesung["+i+"]="+loesung[i]);
			}
		}
		return loesung;
	}
	public int[] getLoesungsArray() {
		// Copy of the first maxSuch found values, so the caller cannot change gefunden through it.
		int[] loesung = new int[maxSuch];
		for (int i = 0; i < maxSuch; i++) {
			loesung[i] = gefunden[i];
		}
		return loesung;
	}
	/**
	 * A negative position or one past the end of the input yields 0.
	 */
	public int getDaten(int pos) {if (pos >= 0) if (pos < eingabeDaten.length) return eingabeDaten[pos];
	else return 0; return 0;}
	
	public int getSuche()		{return this.suche;}
	public int getAbweichung()	{return this.abweichung;}
	public int getMaxData()		{return this.maxEingabe;}
	public int[] getSuchArray() {
		// A null suchDaten, as left by the no-argument constructor, triggers the preparation
		// first; the result is a copy, or null if suchDaten is still unset.
		if (null == suchDaten) {
			maxSuch();
		}
		int[] daten;
		if (null != suchDaten) {
			daten = new int[suchDaten.length];
			for (int i = 0; i < suchDaten.length; i++) {
				daten[i] = suchDaten[i];
			}
		} else daten = null;
		return daten;
	}
	public int[] getEingabeArray() {
		int[] daten = new int[eingabeDaten.length];
		for (int i = 0; i < eingabeDaten.length; i++) {
			daten[i] = eingabeDaten[i];
		}
		return daten;
	}
	public int[] getPositionArray() {
		int[] daten = new int[position.length];
		for (int i = 0; i < position.length; i++) {
			daten[i] = position[i];
		}
		return daten;
	}
	public int getDatenSumme() {
		// Sums every input entry, zeros included, and keeps the total in summeDaten.
		summeDaten = 0;
		for (int i = 0; i < eingabeDaten.length; i++) {
			summeDaten += eingabeDaten[i];
		}
		return summeDaten;
	}
	private void pruefeDaten() {
		// Recomputes nurPositiv, maxExit and maxDuplikate from the whole input; maxExit counts
		// inputs above suche+abweichung and is set to 0 as soon as any input is negative.
		maxExit = 0;
		maxDuplikate = 0;
		nurPositiv = true;
		for (int i = 0; i < maxEingabe; i++) {
			if (eingabeDaten[i] < 0) {
				nurPositiv = false;
			}
			if (eingabeDaten[i] > suche+abweichung) maxExit++;
		}
		if (!nurPositiv) {
			maxExit = 0;
		}
		for (int i = 0; i < maxEingabe; i++) {
			anzahl[i][0] = 0;
			anzahl[i][1] = 0;
		}
		// Entries after i are still 0, so each nonzero value only raises the counts of its own
		// earlier slots and its current slot, and its first occurrence ends with its full count.
		// Example: input {4, 4, 0, 4} leaves anzahl[0][1] at 3, so maxDuplikate is 3.
		for (int i = 0; i < maxEingabe; i++) {
			anzahl[i][0] = eingabeDaten[i];
			for (int a = 0; a < maxEingabe; a++) {
				if (eingabeDaten[i] !=0 && anzahl[a][0] == eingabeDaten[i]) {
					anzahl[a][1]++;
				}
			}
		}
		for (int i = 0; i < maxEingabe; i++) {
			if (maxDuplikate < anzahl[i][1]) maxDuplikate = anzahl[i][1];
		}
	}
	/**
	 * Builds suchDaten and position from the nonzero input and returns how many values were kept;
	 * maxKandidaten counts the nonzero inputs in every branch.
	 */
	public int maxSuch() {
		// The computation runs once per input. Only newEingabe resets the counter, and copies
		// start at 1, so they keep the search data and order of their source.
		if (maxSuchCounter == 0) {
			maxSuchCounter++;
			boolean debug = false;
			int count = 0;
			boolean no_finish = true;
			int sum_p = 0; // Summe der positiven Daten
			int sum_n = 0; // Summe der negativen Daten
			int current = 0;
			int tmp = 0;
			// maxSuchEnde is set at the end of a run; if it is already true, the preparation is
			// skipped and only the counter is printed.
			if (!maxSuchEnde) {
				maxSuch = 0;
				maxKandidaten = 0;
				for (int i = 0; i < maxEingabe; i++) {
					if (eingabeDaten[i] != 0) maxKandidaten++;
				}
				if (vario) { // Werte zusammenpacken
					int[] tempInt = new int[maxEingabe];
					for (int i = 0; i < maxEingabe; i++) {
						tempInt[i] = eingabeDaten[i];
						if (eingabeDaten[i] > 0) sum_p += eingabeDaten[i];
						else sum_n -= eingabeDaten[i];
					}
					// A target that cannot be reached sets keineDaten and leaves maxSuch at 0.
					// Example: suche -10 with negatives summing to -4 gives sum_n 4, and -4 > -10
					// stops the search.
					if (suche > 0) {
						if (sum_p < suche) {
							for (int i = 0; i < maxEingabe; i++) {
								maxSuch = 0;
								keineDaten = true;
							}
						}
					}
					if (suche < 0) {
						if (-sum_n > suche) {
							for (int i = 0; i < maxEingabe; i++) {
								maxSuch = 0;
								keineDaten = true;
							}
						}
					}
					if (!keineDaten) {
						if (0 == sum_n) {
							print(debug, "Nur positive Zahlen");
							// Only positives: keeps the values from 1 to suche+abweichung in input
							// order, with their indices in position; tempInt can be overwritten in
							// place because count never passes i.
							for (int i = 0; i < maxEingabe; i++) {
								current = eingabeDaten[i];
								if (current > 0 && current <= suche + abweichung) {
									tempInt[count] = current;
									position[count] = i;
									count++;
									maxSuch++;
								}
							}
							suchDaten = new int[maxSuch];
							for (int i = 0; i < maxSuch; i++) {
								suchDaten[i] = tempInt[i];
							}
						}
						else if (0 == sum_p) {
							print(debug, "Nur negative Zahlen");
							// Only negatives: keeps the values from suche-abweichung up to -1,
							// mirroring the positive case.
							for (int i = 0; i < maxEingabe; i++) {
								current = eingabeDaten[i];
								if (current < 0 && current >= suche - abweichung) {
									tempInt[count] = current;
									position[count] = i;
									count++;
									maxSuch++;
								}
							}
							suchDaten = new int[maxSuch];
							for (int i = 0; i < maxSuch; i++) {
								suchDaten[i] = tempInt[i];
							}
						}
						else {
							print(debug, "Positive und negate Zahlen");
							for (int i = 0; i < maxEingabe; i++) {
								tempInt[i] = eingabeDaten[i];
							}
							// Werte ausblenden, die die Suche auch mit allen Gegenwerten nicht mehr erreichen kann
							while (no_finish) {
								no_finish = false;
								for (int i = 0; i < maxEingabe; i++) {
									tmp = suche+abweichung+sum_n;
									if (tempInt[i] > 0 && tempInt[i] > tmp || tempInt[i] < 0 && tempInt[i] < suche-abweichung-sum_p) {
										tempInt[i] = 0;
										no_finish = true;
									}
								}
								sum_p = 0;
								sum_n = 0;
								for (int i = 0; i < maxEingabe; i++) {
									if (tempInt[i] > 0) sum_p += tempInt[i];
									else sum_n -= tempInt[i];
								}
							}
							for (int i = 0; i < maxEingabe; i++) {
								if (tempInt[i] != 0) maxSuch++;
							}
							// The surviving values go to suchDaten in input order; in the vario
							// branches position keeps its full length and only its first maxSuch
							// entries are set.
							suchDaten = new int[maxSuch];
							for (int i = 0; i < maxEingabe; i++) {
								if (tempInt[i] != 0) {
									suchDaten[count] = tempInt[i];
									position[count] = i;
									count++;
								}
							}
						}
					}
				} // if vario
				else {
					// Without vario every nonzero input is kept in input order, and position is
					// resized to exactly maxSuch entries.
					for (int i = 0; i < maxEingabe; i++) {
						if (eingabeDaten[i] != 0) maxSuch++;
					}
					suchDaten = new int[maxSuch];
					position = new int[maxSuch];
					count = 0;
					for (int i = 0; i < maxEingabe; i++) {
						if (eingabeDaten[i] != 0) {
							suchDaten[count] = eingabeDaten[i];
							position[count] = i;
							count++;
						}
					}
				} // no vario
				if (identi) {
					for (int i = 0; i < maxEingabe; i++) {
						anzahl[i][0] = 0;
						anzahl[i][1] = 0;
					}
					// For each i, the slots up to i that hold the same value are counted up, since
					// later slots are still 0 and suchDaten holds no zeros; the first occurrence
					// of a value therefore carries its full count.
					for (int i = 0; i < maxSuch; i++) {
						anzahl[i][0] = suchDaten[i];
						for (int j = 0; j < maxSuch; j++) {
							if (anzahl[j][0] == suchDaten[i]) {
								anzahl[j][1]++;
							}
						}
					}
					// Werte nach Haeufigkeit gruppieren, die haeufigsten zuerst
					int platz = 0;
					int hoechste = 0;
					int wert = 0;
					int clear = 1;
					int wo = 0;
					int current2 = 0;
					int pos2 = 0;
					int zahl = 0;
					int anz = 0;
					// Each round finds the highest remaining count, takes the value at its first
					// slot from wo on, and swaps every occurrence of that value into the slots
					// starting at wo, carrying position and anzahl along. Example: suchDaten {5,
					// 3, 5} with counts 2, 1, 1 becomes {5, 5, 3}.
					while (wo < maxSuch) {
						platz = wo;
						hoechste = 0;
						for (int i = wo; i < maxSuch; i++) {
							if (anzahl[i][1] > hoechste) {
								hoechste = anzahl[i][1];
							}
						}
						clear = 1;
						wert = 0;
						for (int i = wo; clear == 1; i++) {
							if (anzahl[i][1] == hoechste) {
								clear = 0;
								wert = suchDaten[i];
							}
							if (i+1 >= maxSuch) clear = 0;
						}
						if (wert != 0) clear = 1;
						if (clear == 1) {
							for (int i = wo; i < maxSuch; i++) {
								if (suchDaten[i] == wert) {
									current2 = suchDaten[wo];
									pos2 = position[i];
									zahl = position[wo];
									anz = anzahl[i][1];
									suchDaten[i] = current2;
									suchDaten[wo] = wert;
									position[i] = zahl;
									position[wo] = pos2;
									anzahl[i][0] = current2;
									anzahl[wo][0] = wert;
									anzahl[i][1] = anzahl[wo][1];
									anzahl[wo][1] = anz;
									wo++;
								}
							}
						} // clear sortieren
						// If nothing moved, wo is advanced anyway, so wo grows every round and the
						// loop ends.
						if (platz == wo) wo++;
					}
					// sortPosition reads threadIndex, so a thread index must be set before the
					// first maxSuch call to affect this order.
					sortPosition();
				} // if identi
				maxSuchEnde = true;
			} else {
				System.out.println("maxSuchCounter: " + maxSuchCounter);
			}
			// sort runs only when sortierung is set and identi is off, so grouped data is never
			// reordered by size.
			if (sortierung) {
				if (!identi) {
					if (maxSuchCounter < 2) sort();
				}
			}
		} // Haupt if
		return maxSuch;}
	public boolean sindAllePositiv() {return nurPositiv;}
	/**
	 * With exitSuche set, orders suchDaten descending by an exchange sort and moves position along
	 * with it, so each value keeps its input index; it also recomputes nurPositiv over the
	 * prepared values and adds to maxExit for each value above suche+abweichung.
	 */
	private synchronized void sort() {
		System.out.println("Sortierung gestartet:");
		if (!identi) {
			if (exitSuche) {
				System.out.println("Keine Identitäten und exitSuche");
				nurPositiv = true;
				this.sort = new int[suchDaten.length];
				this.sort_merge = new int[suchDaten.length];
				this.posi = new int[suchDaten.length];
				this.posi2 = new int[suchDaten.length];
				for (int i = 0; i < suchDaten.length; i++) {
					this.sort[i] = suchDaten[i];
					this.sort_merge[i] = suchDaten[i];
					this.posi[i] = position[i];
					this.posi2[i] = position[i];
					if (suchDaten[i] < 0) {
						nurPositiv = false;
					}
				}
				int swap = 0;
				int posi_swap = 0;
				int j = 0;
				// absteigend sortieren, Positionen mitfuehren
				for (int i = 0; i < this.sort.length; i++) {
					for (j = i+1; j < this.sort.length; j++) {
						if (sort[j] > sort[i]) {
							swap = sort[i];
							posi_swap = posi[i];
							sort[i] = sort[j];
							posi[i] = posi[j];
							sort[j] = swap;
							posi[j] = posi_swap;
						}
					}
				}
				for (int i = 0; i < suchDaten.length; i++) {
					suchDaten[i] = sort[i];
					this.position[i] = this.posi[i];
					if (suchDaten[i] > suche+abweichung) this.maxExit++;
				}
				System.out.print("Suchdaten nach Sortierung:");
				for (int i = 0; i < suchDaten.length; i++) {
					System.out.print(" " + suchDaten[i]);
				}
			} else {
				if (exitSuche) System.out.println("exitSuche vorhanden");
				if (identi) System.out.println("Identitäten vorhanden");
				else System.out.println("Keine Identitäten vorhanden");
			}
		}
	}
	/**
	 * Merges the descending runs sort[beg..mitte] and sort[mitte+1..an] in place, buffering the
	 * left run at the start of sort_merge; ties take the left value first, leftovers from the
	 * right run are already in place, and the result is printed. sort and sort_merge are only
	 * allocated by sort, which must run first. Example: {9, 4, 7, 2} with beg 0, mitte 1, an 3
	 * gives {9, 7, 4, 2}.
	 */
	private void merge(int beg, int mitte, int an) {
		int midA = 0;
		int midB = 0;
		int i = beg;
		for (midA = 0; i <= mitte; midA++) {
			sort_merge[midA] = sort[i];
			i++;
		}
		for (midA = 0, midB = beg; midB < i && i <= an; ) {
			if (sort_merge[midA] >= sort[i]) {
				sort[midB] = sort_merge[midA];
				midA++;
				midB++;
			} else {
				sort[midB] = sort[i];
				i++;
				midB++;
			}
		}
		for (; midB < i; midA++, midB++) {
			sort[midB] = sort_merge[midA];
		}
		for (int j = 0; j < sort.length; j++) {
			System.out.print(" " + sort[j]);
		}System.out.println("");
	}
	private int max(int x, int y) {if (x > y) return x; else return y;}
	public boolean gut() {
		// Also leaves the total in summe for getSummenAbweichung.
		summe = 0;
		// Sums the found values. The range is inclusive: suche 10, abweichung 2 accepts 8 to 12.
		for (int i = 0; i < maxSuch; i++) {summe += gefunden[i];}
		boolean item = false;
		if (summe <= suche+abweichung) if (summe >= suche-abweichung) item = true;
		return item;
	}
	public boolean sehrgut() {
		// Exact match only; abweichung is ignored here.
		summe = 0;
		boolean item = false;
		for (int i = 0; i < maxSuch; i++) {summe += gefunden[i];}
		if (summe == suche) item = true;
		return item;
	}
	public int getSumme() {
		summe = 0;
		for (int i = 0; i < maxSuch; i++) {summe += gefunden[i];}
		return summe;
	}
	/**
	 * Reads summe as left by the last gut, sehrgut or getSumme call, so one of them must run
	 * first; a positive result means the sum lies above the target.
	 */
	public int getSummenAbweichung() {return summe - suche;}
	/**
	 * Needs suchDaten to be set; positions are printed for as many entries as suchDaten has.
	 */
	public void print() {
		System.out.println("Suche: " + suche);
		System.out.println("Daten Eingabedaten:");
		for (int i = 0; i < maxEingabe; i++) {
    		System.out.print(" "+i+": "+eingabeDaten[i]);
    	}System.out.println("\nSuchdaten: ");
    	for (int i = 0; i < suchDaten.length; i++) {
    		System.out.print(" "+i+": "+suchDaten[i]);
    	}System.out.println("\nPositionen: ");
    	for (int i = 0; i < suchDaten.length; i++) {
    		System.out.print(" "+i+": "+position[i]);
    	}System.out.println("");
	}
	public void setVariablenoptimierung(boolean opt) {this.vario = opt;}
	public boolean getVariablenoptimierung() {return vario;}
	public boolean getIdentität() {return identi;}
	public void print(boolean debug, String text) {if (debug) System.out.println(text);}
	/**
	 * Counts the nonzero entries over the whole gefunden array; once the count is nonzero it is
	 * cached in anzPositionen and returned unchanged on later calls.
	 */
	public int getAnzahlPos() {
		int anz = this.anzPositionen;
		int maxAnz = 0;
		if (0 == anz) {
			maxAnz = gefunden.length;
			for (int i = 0; i < maxAnz; i++) {
				if (gefunden[i] != 0) {
					anz++;
				}
			}
			this.anzPositionen = anz;
		}
		return anz;
	}
	/**
	 * Nonzero inputs counted by the last maxSuch run, and 0 before any run.
	 */
	public int getMaxKandidaten() {
		return maxKandidaten;
	}
	/**
	 * Only sortPosition reads the thread index set here.
	 */
	public void suchDoppelte(int thread) {this.threadIndex = thread; suchDoppelte();}
	/**
	 * The search runs once per object, and later calls only keep the flag set. Example: input {2,
	 * 5, 2, 5, 7} gives doppelte {5, 2, 0, ...} and doppelt true, in the order of the first index
	 * i from 1 whose value has a match.
	 */
	public void suchDoppelte() {
		int pos = 0;
		int a = 0;
		int n = 1;
		if (!suchDoppelte) {
			doppelte = new int[maxEingabe];
			doppelt = false;
			// Starting at 1 still finds a duplicate at index 0, because every pair has one index
			// of at least 1. Each nonzero value is stored once; zeros are skipped, and
			// pos < maxEingabe keeps writes in bounds.
			for (int i = n; i < maxEingabe; i++) {
				for (a = 0; a < maxEingabe; a++) {
					if (pos < maxEingabe) if (i != a && eingabeDaten[i] != 0 && eingabeDaten[i] == eingabeDaten[a]) { 
						if (!istDoppelt(eingabeDaten[i])) {						
							doppelte[pos] = eingabeDaten[i];
							pos++;
							doppelt = true;
						}
					}
				}
			}
		}
		suchDoppelte = true;
	}
	public void setThreadIndex(int thread) {this.threadIndex = thread;}
	/**
	 * Acts only when doppelt and identi hold and threadIndex is above 1; doppelt starts true, so
	 * before suchDoppelte runs this check passes. It checks that each of the last threadIndex
	 * values differs from the one before it, which needs maxSuch above threadIndex, then rotates
	 * the arrays right by threadIndex, moving those values and their positions to the front.
	 * Example: {5, 5, 3, 2} with threadIndex 2 becomes {3, 2, 5, 5}.
	 */
	public void sortPosition() {
		int posi = 0;
		int v = 0;
		boolean allesUnterschiedlich = true;
		if (doppelt) {
			if (identi) { // Die letzten threadIndex Eintraege nach vorn rotieren, falls sie sich von ihren Nachbarn unterscheiden
					if (threadIndex > 1) {
						// Erstmal schauen ob es keine doppelten Identitäten gibt.
						for (int i = 0; i < threadIndex; i++) {
							if (suchDaten[maxSuch-i-1] == suchDaten[maxSuch-i-2]) {
								allesUnterschiedlich = false;
							}
						}
						if (allesUnterschiedlich) {
							for (int counter = 0; counter < threadIndex; counter++) {
									posi = position[maxSuch-1];
									v = suchDaten[maxSuch-1];
									for (int i = maxSuch-1; i > 0; i--) {
										suchDaten[i] = suchDaten[i-1];
										position[i] = position[i-1];
									}
									suchDaten[0] = v;
									position[0] = posi;
							}
						} else {
							System.out.println("allesUnterschiedlich: false");
						} // thread else
					}
			}
		}
	}
	public boolean sindDoppelt() {
		// Runs the duplicate search on first use and prints the values found; later calls only
		// return doppelt.
		if (!suchDoppelte) {
			suchDoppelte();
			System.out.println("Gibt es Doppelte:");
			for (int i = 0; i < maxEingabe; i++) {
				if (doppelte[i] != 0) System.out.println(""+doppelte[i]);
			}
		}
		return doppelt;
	}
	public boolean istDoppelt(int zahl) {
		// Linear search of doppelte; 0 always gives false because the unused slots of doppelte
		// hold 0. The local suche is a loop flag, not the target field.
		boolean ist = false;
		boolean suche = true;
		if (zahl == 0) suche = false;
		for (int i = 0;  suche && i < maxEingabe; i++) {
			if (doppelte[i] == zahl) {ist = true; suche = false;}
		}
		return ist;
	}
	public boolean getDuplikat() {
		return duplikat;
	}
	/**
	 * Sets duplikat when daten found the same values with the same counts: both sides are
	 * compressed into value and count pairs, and the check needs equal numbers of pairs and equal
	 * sums. Each of this object's pairs must find its value among the other's pairs with an equal
	 * count. Once duplikat is true, later calls leave it unchanged. Example: found {3, 8, 3} and
	 * {8, 3, 3} both compress to 3 twice and 8 once, so they match.
	 */
	public void setDuplikat(Daten daten) {
		eindampfen();
		int anz_d = duplikate.length;
		int[][] orig = daten.getOriginale();
		int anz_o = orig.length;
		int g = 0;
		int p = 0;
		if (!duplikat && anz_o == anz_d && daten.getSumme() == getSumme()) {
			boolean vergleich = true;
			boolean passt = false;
			g = 0;
			while(vergleich && g < anz_d) {
				p = 0;
				passt = false;
				while(vergleich && p < anz_o) {
					if (duplikate[g][0] != 0 || orig[p][0] != 0) {
						if (duplikate[g][0] == orig[p][0]) {
							passt = true;
							if (duplikate[g][1] != orig[p][1]) {
								vergleich = false;
							}
						}
					}
					if (vergleich) p++;
				} // p while
				if (!passt) vergleich = false;
				if (vergleich) g++;
			} // g while
			duplikat = vergleich;
			if (duplikat) g--;
		}
	}
	/**
	 * Replaces duplikate with one row per distinct nonzero found value, holding the value and how
	 * often it occurs, in order of first appearance. The table is sized by getAnzahlPos; each
	 * value goes to its matching row or to the first empty one, zeros are skipped, and unused rows
	 * are trimmed. Example: gefunden {3, 0, 3, 8} gives the rows (3, 2) and (8, 1).
	 */
	private void eindampfen() {
		int anzahl_pos = 0;
		int y = 0;
		int anzahl_refill = 0;
		if (!schonDupliziert) {
			// Anzahl der belegten Positionen bestimmen
			anzahl_pos = this.getAnzahlPos();
			this.duplikate = new int[anzahl_pos][2];
			// mache leere Spalten mit 0 voll
			for (int i = 0; i < anzahl_pos; i++) {this.duplikate[i][0] = 0; this.duplikate[i][1] = 0;}
			for (int i = 0; i < maxSuch; i++) {
				y = 1;
				for (int p = 0; y != 0 && p < anzahl_pos; p++) { // ist im arr[p][0] kein eintrag?
					if (this.duplikate[p][0] == 0) {
						this.duplikate[p][0] = gefunden[i]; // dann eintragen
						y = 0;
					}
					if (gefunden[i] == duplikate[p][0] && gefunden[i] != 0) { // ist arr[p][0] = gefunden?
						this.duplikate[p][1]++; // dann erhöhe anzahl der daten um 1
						y = 0;
					}
				}
			}
			y = 0;
			for (int i = 0; i < anzahl_pos; i++) {
				if (duplikate[i][0] == 0) {
					y = 1;
				} else anzahl_refill++;
			}
			if (y != 0) {
				int[][] temp = new int[anzahl_refill][2];
				for (int i = 0; i < anzahl_refill; i++) {
					temp[i][0] = duplikate[i][0];
					temp[i][1] = duplikate[i][1];
				}
				this.duplikate = new int[anzahl_refill][2];
				for (int i = 0; i < anzahl_refill; i++) {
					duplikate[i][0] = temp[i][0];
					duplikate[i][1] = temp[i][1];
				}
			}
		}
	}
	public int[][] getOriginale() {
		// Compresses first, then returns a copy of the pairs, so the caller cannot change
		// duplikate.
		eindampfen();
		int anz = duplikate.length;
		int[][] ant = new int[anz][2];
		for (int i = 0; i < anz; i++) {
			ant[i][0] = duplikate[i][0];
			ant[i][1] = duplikate[i][1];
		}
		return ant;
	}
	public void setPrint(boolean print) {
		this.print = print;
	}
	/**
	 * Returns whatever pruefeDaten or sort last left in maxExit.
	 */
	public int getMaxExit() {
		return maxExit;
	}
	public int getMaxDuplikate() {
		// pruefeDaten also resets maxExit to its input-based count, so a getMaxExit call after
		// this one reflects the whole input rather than sort's additions.
		pruefeDaten();
		return maxDuplikate;
	}
	public boolean getExitSuche() {
		return exitSuche;
	}
}
