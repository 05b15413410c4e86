/**
 * Holds the postings (Buchung) of one account number in three parallel arrays, primanota, salden
 * and index, filled in order at positions 0 to id-1. neueBuchung appends a posting and derives its
 * running balance from the previous one, or from the opening balance ab for the first.
 * setAnfangsbestand recomputes every running balance and the two totals susaSoll and susaHaben.
 * Capacity starts at 1000 and grows by 1000 when nearly full. Most indexed getters return 0, an
 * empty string or a new Datum for indices outside the filled range.
 */
public class Konto {
	private int nummer = 0;
	private int maxBuchungen = 1000;
	private int id = 0;
	/**
	 * Parallel arrays sharing one position per posting: the posting, the balance after it, and the
	 * row number passed as indexZeile.
	 */
	private Buchung[] primanota = new Buchung[maxBuchungen];
	private int[] salden = new int[maxBuchungen];
	private int[] index = new int[maxBuchungen];
	private String name = "";
	private int kategorie = 0;
	private int susaSoll = 0;
	private int susaHaben = 0;
	private int ab = 0;                      /**  Anfangsbestand   */
	private int eb = 0;                      /**  Endbestand       */
	
	public Konto(int konto) {
		if (konto >=0) {
			this.nummer = konto;
		}
		salden[0] = 0;
	}
	
	public void neueBuchung(Buchung buchung, int indexZeile) {
		// Growing once id passes capacity minus 2 (id 999 with capacity 1000) ensures the slot
		// written below exists.
		if(id>maxBuchungen-2) {
			datenErhoehen();
		}
		int neuerSaldo = ab;
		// A new entry continues from the previous balance. The first entry starts at the opening
		// balance.
		if(id>0) {
			neuerSaldo = salden[id-1];
		}
		primanota[id] = buchung;
		index[id] = indexZeile;
		boolean debug = false;
		// The sign depends on which side matches nummer and on getSollHaben. For example, with
		// saldo 100 and amount 50 on the soll side, flag true gives 150 and adds 50 to susaSoll,
		// while flag false gives 50 and adds to susaHaben; the haben side uses the opposite signs.
		// If both sides match, only the soll branch runs. If neither matches, the balance carries
		// over unchanged but the posting is still stored.
		if(primanota[id].getSoll() == nummer) {
			if(primanota[id].getSollHaben()) {
				neuerSaldo += buchung.getBetrag();
				susaSoll = susaSoll + buchung.getBetrag();
                                if(debug) {System.out.println("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");}
			} else {
                                if(debug) {System.out.println("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");}
                            neuerSaldo -= buchung.getBetrag();
				susaHaben = susaHaben + buchung.getBetrag();
			}
		} else  if(primanota[id].getHaben() == nummer) {
			if(primanota[id].getSollHaben()) {
                                if(debug) {System.out.println("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");}
                            neuerSaldo -= buchung.getBetrag();
				susaHaben = susaHaben + buchung.getBetrag();
			} else {
                                if(debug) {System.out.println("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");}
                            neuerSaldo += buchung.getBetrag();
				susaSoll = susaSoll + buchung.getBetrag();
			}
		}
		salden[id] = neuerSaldo;
		id++;
	}
	
	/**
	 * Replays all stored postings from the given opening balance with the same sign rules as
	 * neueBuchung, rebuilding every salden entry and both totals from zero.
	 */
	private void neuerSaldo(int anfangsBestand) {
		int neuerSaldo = anfangsBestand;
		susaSoll = 0;
		susaHaben =0;
		for(int i = 0;i<id;i++) {
			if(primanota[i].getSoll() == nummer) {
				if(primanota[i].getSollHaben()) {
					neuerSaldo += primanota[i].getBetrag();
					susaSoll = susaSoll + primanota[i].getBetrag();
				} else {
					neuerSaldo -= primanota[i].getBetrag();
					susaHaben = susaHaben + primanota[i].getBetrag();
				}
			} else 	if(primanota[i].getHaben() == nummer) {
				if(primanota[i].getSollHaben()) {
					neuerSaldo -= primanota[i].getBetrag();
					susaHaben = susaHaben + primanota[i].getBetrag();
				} else {
					neuerSaldo += primanota[i].getBetrag();
					susaSoll = susaSoll + primanota[i].getBetrag();
				}
			}			

			salden[i] = neuerSaldo;
		}		
	}
	
	public int getZeile(int datensatz) {
		int ergebnis = 0;
		// An out-of-range record yields 0, the same value as the first record.
		if((datensatz>=0)&&(datensatz<id)) {
			ergebnis = datensatz;
		}
		return ergebnis;
	}
	
	private void datenErhoehen() {
		Buchung[] temp = new Buchung[maxBuchungen];
		// Each array is copied to a temporary of the old size and then into a new array 1000
		// larger, so all existing entries keep their positions.
		System.arraycopy(primanota,0,temp,0,maxBuchungen);
		primanota = new Buchung[maxBuchungen+1000];
		System.arraycopy(temp,0,primanota,0,maxBuchungen);
		int[] temp2 = new int[maxBuchungen];
		System.arraycopy(salden,0,temp2,0,maxBuchungen);
		salden = new int[maxBuchungen+1000];
		System.arraycopy(temp2,0,salden,0,maxBuchungen);
		int[] temp3 = new int[maxBuchungen];
		System.arraycopy(index,0,temp3,0,maxBuchungen);
		index = new int[maxBuchungen+1000];
		System.arraycopy(temp3,0,index,0,maxBuchungen);
		maxBuchungen = maxBuchungen+1000;
	}

	public String getBuchungsString() {
		String ergebnis = "Konto: "+nummer+"\nid: "+id;
		for(int i= 0;i<id;i++) {
			// The sign shown follows only which side matches nummer, not getSollHaben; postings
			// matching neither side are skipped, although id counts them.
			if(primanota[i].getSoll() == nummer) {
				ergebnis +="\n"+primanota[i].getDatum().toString()+"\t| + "+primanota[i].getBetrag()+"\t| "+salden[i];
			} else if(primanota[i].getHaben() == nummer) {
				ergebnis +="\n"+primanota[i].getDatum().toString()+"\t| - "+primanota[i].getBetrag()+"\t| "+salden[i];
			}
		}
		return ergebnis;
	}
	
	public int getMaxBuchung() {
		return maxBuchungen;
	}

	public int getMaxID() {
		return id;
	}

	public int getRowCount() {
		return id;
	}

	public int getSoll(int i) {
		int ergebnis = 0;
		if ((i >= 0)&&(i<id)) {
			// Reports the amount in the column that adds to the balance, matching how neueBuchung
			// fills susaSoll; getHaben mirrors it.
			if(primanota[i].getSollHaben()) {
				if(primanota[i].getSoll() == nummer) {
					ergebnis = primanota[i].getBetrag();
				} else {
					ergebnis = 0;
				}
			} else if (primanota[i].getHaben() == nummer) {
				ergebnis = primanota[i].getBetrag();
			}
			else {
				ergebnis = 0;
			}
		} 
		return ergebnis;
	}

	public int getHaben(int i) {
		int ergebnis = 0;
		if((i >= 0)&&(i < id)) {
			if(primanota[i].getSollHaben()) {
				if(primanota[i].getHaben() == nummer) {
					ergebnis = primanota[i].getBetrag();
				} else {
					ergebnis = 0;
				}
			} else if (primanota[i].getSoll()  == nummer) {
				ergebnis = primanota[i].getBetrag();
			} 
			else {
				ergebnis = 0;
			}
		} 
		return ergebnis;
	}

	public Datum getDatum(int i) {
		Datum ergebnis = new Datum();
		if ((i >= 0)&&(i < id)) {
			ergebnis = primanota[i].getDatum();
		}
		
		return ergebnis;
	}

	public int gegen(int i) {
		int ergebnis = 0;
		if((i >= 0)&&(i < id)) {
			if(primanota[i].getHaben() == nummer) {
				ergebnis = primanota[i].getSoll();
			}
			// Checked after the haben side, so a posting with both sides equal to nummer returns
			// its haben account.
			if(primanota[i].getSoll()==nummer) {
				ergebnis = primanota[i].getHaben();
			}
		}
		return ergebnis;
	}

	public String getBeleg1(int i) {
		String ergebnis ="";
		
		if ((i >= 0)&&(i < id)) {
			ergebnis = primanota[i].getBeleg1();
		}
		return ergebnis;
	}

	public String getBeleg2(int i) {
		String ergebnis ="";
		
		if ((i >= 0)&&(i < id)) {
			ergebnis = primanota[i].getBeleg2();
		}
		return ergebnis;
	}

	public String getBuchungstext(int i) {
		String ergebnis ="";
		
		if ((i >= 0)&&(i < id)) {
			ergebnis = primanota[i].getText();
		}
		return ergebnis;
	}

	public int getSaldo(int i) {
		int ergebnis = 0;
		if((i>=0)&&(i<id)) {
			ergebnis = salden[i];
		}
		return ergebnis;
	}

	public int getSaldo() {
		int ergebnis = 0;
			// Without a posting the balance is 0.
			if(id>0) ergebnis = salden[id-1];
		return ergebnis;
	}

	public void setName(String name) {
		if(null != name) {
			this.name = name;
		}
		
	}

	public String getName() {
		return name;
	}

	public int getNummer() {
		return nummer;
	}

	public int getSuSaHaben() {
		return susaHaben;
	}

	public int getSuSaSoll() {
		return susaSoll;
	}
	
	public int getIndex(int i ) {
		int ergebnis = 0;
		// Bounded by capacity rather than id, so unused slots return their default 0.
		if (i >= 0 && i < maxBuchungen)
			ergebnis = index[i];
		return ergebnis;
	}

	public void setAnfangsbestand(int ab) {
		// Example: postings +50 and -20 from 0 give balances 50 and 30; setting 100 turns them
		// into 150 and 130.
		this.ab = ab;
		neuerSaldo(this.ab);
	}
	
	public int getAnfangsbestand() {
		return ab;
	}
}
