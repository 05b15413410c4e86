/**
 * Sucht alle Kombinationen der Werte, deren Summe im Bereich
 * Suche +/- Abweichung liegt.
 */
public class FindeSumme extends Thread {

	SuchOrganisator so;
	int von = 0;
	Daten daten;
	Daten suchDaten;
	int bis = 0;
	volatile boolean weiter = true;
	private int[] suchen;
	private int[] werte;
	private int[] oft;
	int datenSumme = 0;
	int datenAbweichung = 0;
	boolean until = false;
	private VergleichData vd;
	boolean binVergleich = false;
	boolean exitSuche = false;
        int threadNummer = 0;
        int threadstart = 0;
        String ausgabe = "";
        private String text = "";
        private int lastManStanding = 0;
        private int maxLang = 0;
	private boolean doIt = true;
        private final static boolean fullOn = false;
	private boolean statistik = false;
	private boolean negativ = false;
        private boolean springen = false;
        private int indexStop = 0;
        private boolean nurPositiv = false;
        private boolean firstLauf = true;
	
/**
 * 
 * @param suchOrg der Organisator zum Zurückmelden der Funde und des Status
 * @param threadNummer Nummer dieses Threads
 * @param von Position im Feld, ab der gesucht wird
 * @param daten die Daten, mit denen gesucht wird
 * @param negativ auch negative Werte berücksichtigen
 * @param anzZ Fortschritt an den Organisator melden
 */
	public FindeSumme(SuchOrganisator suchOrg, int threadNummer, int von, Daten daten, boolean negativ, boolean anzZ) {
                this.threadNummer = threadNummer;
	        so = suchOrg;
                this.von = von;
                threadstart = von;
		this.daten = new Daten(daten);
		datenSumme = daten.getSuche();
		datenAbweichung = daten.getAbweichung();
		this.negativ = negativ;
		statistik = anzZ;
		exitSuche = daten.getExitSuche();
	}

	public void binVergleich (VergleichData vd) {
		binVergleich = true;
		this.vd = vd;
	}
/**
 * Hier startet die Suche
 */
	@Override
	public void run() {

		bis = daten.maxSuch();
		daten.setThreadIndex(von);
		nurPositiv = daten.sindAllePositiv();
		if(nurPositiv) {
			System.out.println("Nur positive");
		}
		else {
			System.out.println("Auch negative");
		}
		werte = daten.getSuchArray(); 
		System.out.println("Sucharray:");
		for(int test = 0; test < werte.length;test++) {
			System.out.print("["+werte[test]+"]");
		}
		System.out.println();
		suchen = new int[bis];
		oft = new int[bis];
		//Alle Werte werden mit Null vorinitialisiert
		for(int j=0;j<bis;j++) {
			suchen[j]=0;
			oft[j]=0;
		}
		if (daten.getIdentität() && daten.sindDoppelt()) {
			springen = true;
			doIt = true;
		}
		findeLaenge();
		while(weiter){
			suchen = new int[bis];
			oft = new int[bis];
			//Alle Werte werden mit Null vorinitialisiert
			for(int j=0;j<bis;j++) {
				suchen[j]=0;
				oft[j]=0;
			}
                        /**  Erste Zahl im Feld wird festgesetzt. Die Variable von ist hier die Positionierung im Feld  */
			vorspann();
			suchen[von] =  werte[von];
			oft[von] =  1;
				setzeStop(von);
			// The counter over positions von..bis-1 counts like a binary number. A carry that
			// reaches von makes oft[von] 2 and ends this start value.
			while(weiter&&oft[von]== 1) {
				// The last position is tested twice: first unset, then set. Then the counter
				// overflows into next().
				oft[bis-1] = 0;
				suchen[bis-1] = 0;
				if(springen) {
					sprung();
				}
				springNegativ(lastManStanding);
				if(springen) {
					sprung();
				}
				if(gut()){
					// Each hit is reported as its own Daten object, because suchen keeps changing
					// after this point.
					Daten dd= new Daten(daten);
					dd.gefunden(suchen);
					dd.getLoesungsfeld();
						so.gefunden(dd);
				}
				oft[bis-1]++;
				suchen[bis-1] = werte[bis-1];
				if(springen) {
					sprung();
				}
				if(gut()){
					Daten dd= new Daten(daten);
					dd.gefunden(suchen);
					dd.getLoesungsfeld();
					so.gefunden(dd);
				}
				oft[bis-1]++;
				next(bis-1);
				// Puts the thread prefix back after each step. Nothing else changes the positions
				// before threadstart.
				vorspann();
				if (statistik){
					so.addProgress();
				}
			}
			/**  Wird eine Identität gefunden und ist nichts mehr gesetzt, so wird die Suche abgebrochen  */
			if(daten.getIdentität()) {
				int sum = 0;
				for(int k = 0;k < bis - 1; k++) {
					sum = sum + oft[k];
				}
				if(sum ==0) {
					weiter = false;
				}	
			}

			// The next start position. This thread ends once von passes the last index.
			von++;
			if(von >= bis) {weiter = false;}
		}
			so.ende(threadNummer);
			System.out.println("Thread:"+threadNummer+ausgabe);
	}
        
        /** Legt fest, ab welcher Position die Suche beendet werden kann, wenn nur
         * positive Werte vorliegen
         */
        private void setzeStop(int start) {
                int stop = bis -1;
                boolean suche = true;
                // Early exit is only prepared when all values are positive and the start value
                // alone exceeds the upper bound.
                if(nurPositiv && werte[start]>(datenSumme + datenAbweichung)) {
			while(suche) {
				if(stop > 0 && stop < werte.length && stop > start) {
					if(werte[start] + werte[stop] > datenSumme+datenAbweichung) {
						suche = false;
						indexStop = stop;
					}
					stop--;
				}
				else {
					suche = false;
				}
			}
                } else {
			indexStop = start;
			nurPositiv = false;
                }
		
	}
	
/**  Die Variable von ist systembedingt immer auf die älteste Position im Array festgelegt  */		
	private void next(int j) {
		// Carries an overflow to the left, like binary addition. Example with von=0: oft [1,1,2]
		// becomes [1,2,0] and then [2,0,0]. lastManStanding records the leftmost position the
		// carry reached.
		if(j > von) {
			if(oft[j] >1) {
				oft[j] = 0;
				oft[j-1]++;
				lastManStanding = j-1;
				next(j-1);
                        } else {
				if(firstLauf) {
					System.out.println("exitSuche: "+exitSuche+"\nnurPositiv: "+nurPositiv+"\nposition: "+j+" < indexStop: "+indexStop);
					firstLauf = false;
				}
				// Ends this start value early: oft[von]=0 stops the inner loop in run().
				if(exitSuche && nurPositiv && j <= indexStop) {
					oft[von] = 0;
					System.out.println("Exit ausgelöst");
				}
			}
		} else {
			// The carry has reached von, so suchen is rebuilt from oft.
			for(int k = 0;k < bis;k++) {
				if(0 == oft[k]) {
					suchen[k] = 0;
				} else {
					suchen[k] = werte[k];
				} 
			}
		}
	}
	
/**  Zahlen vor dem Threadstart werden auf null gesetzt und der Startwert
 * dieses Threads wird vorgezählt   */
	private void vorspann() {
		int n = 0;
		//Bis threadstart werden die Werte auf Null gesetzt
                while(n<threadstart) {
			oft[n++] = 0; 
		}
                if(threadstart>0) {
			for(n = 0;n<threadNummer;n++) {
				oft[threadstart-1]++;
				vorspann(threadstart-1);
                        }
		}
		for(n = 0;n < bis;n++) {
			if(0 == oft[n]) {
				suchen[n] = 0;
			} else {
				suchen[n] = werte[n];
			} 
		}
	}
	
	private void vorspann(int i) {
		// The carry stops at index 0. For threadNummer of 2^threadstart or more, oft[0] goes above
		// 1, and gut() does not count that position.
		if((i>0) && (oft[i]>1)) {
			oft[i] = 0;
			oft[i-1]++;
			lastManStanding = i-1;
			vorspann(i-1);
		}
	}

	// Überspringt Kombinationen, die sich bei gleichen aufeinanderfolgenden Werten nur wiederholen würden
	private boolean sprung() {
		boolean ergebnis = false;
		int ihelp = 0;
				// May move von forward or stop the whole search. The runs it fills never reach
				// bis-1, because the main loop sets that position itself.
				if(lastManStanding>von) {

					if ((werte[lastManStanding] == werte[lastManStanding+1])
							&& (oft[lastManStanding] == 1)&& (oft[lastManStanding+1] == 0) && doIt){

						oft[lastManStanding+1] = 1 ;
						suchen[lastManStanding+1] = werte[lastManStanding+1];
						int i = lastManStanding+1;
						boolean up = (i<bis-2)&&(i>0) 
								&& (werte[i] == werte[i+1]) 
								&& (oft[i] == 1)&& (oft[i+1] == 0);
						while(up) {
							oft[i+1] = 1 ;
							suchen[i+1] = werte[i+1];
							i++;
							up = (i<bis-2)&&(i>0) 
									&& (werte[i] == werte[i+1]) 
									&& (oft[i] == 1)&& (oft[i+1] == 0);
						}
					}
				} else {
					ihelp = lastManStanding;
					boolean up = (oft[ihelp] == 0) && (ihelp < bis -2) && (ihelp>=0) && (werte[ihelp] == werte[ihelp+1]); 
					boolean gefunden = up;
					if ((doIt)&&(up))	 {

						ihelp = lastManStanding;
						while(up) {
							oft[ihelp+1] = 0;
							suchen[ihelp+1] = 0;
							ihelp ++;
							up = (oft[ihelp]==0)&&(ihelp < bis -2)&&(ihelp>0)
									&&(werte[ihelp] == werte[ihelp+1]);
						}
						if(ihelp<bis-2){
							if(werte[ihelp] == werte[ihelp+1]) {
							} else {
								oft[ihelp+1] = 1;
							}
							suchen[ihelp+1] = werte[ihelp+1];
						}
						if(gefunden) {
							ihelp++;
							if(ihelp >= bis) {
								weiter = false;
							} else if (ihelp > von) {
								von = ihelp;
							}
                                                    
                                                }
					}
				}

			return ergebnis;
	}
	
	
/**  
 Bringt Daten wieder auf einen niedrigeren Stand, wenn noch ein negativer Wert gefunden werden kann, dessen Betrag 
 dem Wert des Feldpunktes entspricht    */
	private void springNegativ(int amSprung) {
			boolean debug = false;
			if(debug) {
				ausgabe = ausgabe +"\nabHier: "+amSprung+" ";
			}
			for(int k = 0;k < bis -1;k++) {
				if(0 == oft[k]) {
					suchen[k] = 0;
				} else {
					suchen[k] = werte[k];
				} 
			}

			int inhalt = suchen[amSprung];
			int gesucht = -inhalt;
			int k = amSprung - 1;
			boolean find = false;
			if(negativ && inhalt != 0) {
				/* Der Wert wird gegen den gesamten Bereich der Zahlen gesucht, welche 
				sich links von amSprung befinden */
				while((k >= 0)&&(!find)) {
					if ((oft[k]>0)&&(werte[k]==gesucht)) {
						find = true;
					}
					k--;
					if(find) {
						if (debug) {
							ausgabe = ausgabe + "\n.";
							schreibSuch();
						}
						oft[amSprung]++;
						next(amSprung);
						if(amSprung > 1) {
							springNegativ(amSprung - 1);
						}
					}
				}
				for(int j = 0;j < bis -1;j++) {
					if(0 == oft[j]) {
						suchen[j] = 0;
					} else {
						suchen[j] = werte[j];
					} 
				}
				if(debug) {
					ausgabe = ausgabe + "\n-";
					schreibSuch();
					ausgabe = ausgabe +"\n                                                 ";
				}
			}
	}
	
	private void schreib() {
		String str = "";
		for(int e = 0;e<bis;e++) {
			if(oft[e]>0) {
				str = str+"["+rechtsbuendig(werte[e])+"]";
			} else {
				str = str+"["+rechtsbuendig(0)+"]";
			}
		}
	}
	
	private void schreibS() {
		String str = "";
		for(int e = 0;e<bis;e++) {
			str = str+"("+rechtsbuendig(werte[e])+")";
		}
		ausgabe = ausgabe + " "+str;
	}
	
	private void schreibSuch() {
		String str = "";
		for(int e = 0;e<bis;e++) {
			str = str+"("+rechtsbuendig(suchen[e])+")";
		}
		ausgabe = ausgabe + " "+str;
	}

	/**
	 * Left-pads to maxLang. Example: with maxLang 4, the value 7 becomes "   7".
	 */
	private String rechtsbuendig(int zahl) {
		String ergebnis = ""+zahl;
		while (ergebnis.length()<maxLang) {
			ergebnis = " " + ergebnis;
		}
		return ergebnis;
	}
	
	private String rechtsbuendig(String str) {
		String ergebnis = ""+str;
		while (ergebnis.length()<maxLang) {
			ergebnis = " " + ergebnis;
		}
		return ergebnis;
	}

	//Bereitet die Ausgabe auf Konsole schon mal vor. Dabei wird das Startarray ermittelt, das einzeln schon in Ordnung sein muss
	private void findeLaenge() {
		String str = "";
		
		for(int e = 0;e<bis;e++) {
			// The width includes a minus sign, so that rechtsbuendig() pads all values to the same
			// column.
			str= ""+werte[e];
			if(maxLang < str.length()) {
				maxLang = str.length();
			}
		}
		str = "";
		for(int e = 0;e<bis;e++) {
			str = str+"["+rechtsbuendig(werte[e])+"]";
		}		
		ausgabe = ausgabe + "\nWerte:                                    "+rechtsbuendig(" ")+rechtsbuendig(" ")+str;
		int n = 0;
		//Bis threadstart werden die Werte auf Null gesetzt
                while(n<threadstart) {
			oft[n++] = 0; 
		}
		str = "";
                if(threadstart>0) {
			for(n = 0;n<threadNummer;n++) {
				oft[threadstart-1]++;
				vorspann(threadstart-1);
			}
			for(n = 0;n<threadstart;n++) {
				if(oft[n]>0) {
					str = str+"["+rechtsbuendig(werte[n])+"]";
				} else {
					str = str+"["+rechtsbuendig("")+"]";
				}
			}
			ausgabe = ausgabe + "\nStartwerte:                               "+rechtsbuendig(" ")+rechtsbuendig(" ")+str;
			int databis = threadstart;
                        if(springen && databis>1) {
				boolean gleiche = true;
				int first = werte[0];
                                for(n=1; n < databis; n++) {
                                       if(werte[n-1] != werte[n]) {  // entdeckt, ob nur Doubletten in der Zahlenfolge sind
                                            gleiche = false;
                                        }
                                }

				if (gleiche) {
					if(oft[0] == 0) {
                                            gleiche = true;
                                            for(n=0; n < databis; n++) {
                                                if(oft[n] > 0) {
                                                    gleiche = false;
                                                }
                                            }
                                            weiter = gleiche;
					} else {
                                            int wechsel = 0;
                                            boolean eins = true;
                                            for(n=1; n < databis; n++) {
                                                if(eins) {
                                                    if(oft[n] == 0) {
                                                        wechsel++;
                                                        eins = false;
                                                    }
                                                } else {

                                                    if(oft[n] > 0) {
                                                        wechsel++;
                                                        eins = true;
                                                    }
                                                }
                                            }
                                            weiter = (wechsel < 2);
					}
				}
			}
                        
		}


	}
	
	/**
	 * Also sets suchen to 0 wherever oft is not exactly 1. Both bounds are inclusive. Example:
	 * Suche 100 with Abweichung 5 accepts sums from 95 to 105.
	 */
	private boolean gut() {
		int summe = 0;
		for(int i = 0;i<bis;i++) {
			if (oft[i] == 1) {
				summe = summe + suchen[i];
			} else {
				suchen[i] = 0;
			}
		} 
		
		if((summe <= datenSumme + datenAbweichung)&&(summe >= datenSumme - datenAbweichung)) {
			return true;
		} 
		return false;
	}

	/**
	 * The loops stop after the current step, and run() still reports so.ende.
	 */
	public void fertigWerden() {
		weiter = false;
	}

	/**
	 * The parameter hides the field, so the array is reached through this.suchen.
	 */
	private int anzahlZahl(int suchen) {
		int anzahl = 0;
		for(int i = 0;i<bis;i++) {
			if(this.suchen[i] == suchen) {
				anzahl++;
			}
		}
		return anzahl; 		
	}

	public void statusgabe() {
		statistik = true;
	}

}
