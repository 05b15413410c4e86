import javax.swing.JFrame;

/**
 * Starts TestData and, once it reports success, pairs open left rows with right rows. Each matched
 * group gets one shared number and a status: 1 for a one-to-one match with date, 3 without date, 2
 * for a left amount matched by a sum of right amounts. Status 0 means still open.
 */
public class VergleichData extends Thread {
	private Buchhalter bh;
	private JFrame f;
	private DateiDaten links, rechts;
	private long Endzeit = System.currentTimeMillis();
	private long Startzeit = System.currentTimeMillis();
	private OrgaTimer timer;
	/**
	 * maxAuswahl is the upper limit of right-side candidates passed to the sum search per left
	 * row. zeileG and zifferG hold the row and number last worked on, for display by stups and
	 * ende.
	 */
	private int maxAuswahl = 30, // Größe des Eingabe-Feldes, wird bei Konstruktor übernommen
	fundsachen[], zeileG, zifferG = 0; // zeile und ziffer für die OrgaTimer

	public VergleichData(Buchhalter bh, JFrame f, DateiDaten links, DateiDaten rechts, int maxAuswahl) {
		this.bh = bh;
		this.f = f;
		this.links = links;
		this.rechts = rechts;
		this.maxAuswahl = maxAuswahl;
		timer = new OrgaTimer(this);
	}

	@Override
	public void run() {
		Startzeit = System.currentTimeMillis();
		// run returns right after starting both threads. The matching itself runs in allesGut on
		// the TestData thread. bitteAntworten must come before start so the callback is set when
		// the checks end.
		TestData testdata = new TestData(bh, f, links, rechts);
		testdata.bitteAntworten(this);
		testdata.start();
		timer.start();
		stups(); // erste Anzeige von Zeit, Zeile und Ziffer
	}

	public void allesGut() {
		if (links.getStornoFirst())
			storno(links);
		if (rechts.getStornoFirst())
			storno(rechts);

		// Every pass skips rows whose status is not 0, so earlier passes take priority: exact
		// matches with date, then sums with date, then exact matches without date.
		sucheTreffer(true);
		if (links.Summanden())
			sucheSummanden(true);

		if (links.ohneDatum())
			sucheTreffer(false); // Datum-Prüfungen ausgeschaltet, wenn kein Datum da ist
		if (!links.getStornoFirst())
			storno(links);
		if (!rechts.getStornoFirst())
			storno(rechts);

		if (links.ohneDatum() && links.Summanden())
			sucheSummanden(false);
		System.out.println("Fertig: ");
		ende();
	}

	public void storno(DateiDaten daten) {
		// Zwei offene Zeilen derselben Datei, deren Beträge sich zu 0 aufheben, sind ein Storno
		int zeilen = daten.getZeilen(), betrag;
		for (int zeile = 0; zeile < zeilen; zeile++) {
			zeileG = zeile;
			betrag = daten.getBuchwert(zeile);
			if (daten.status(zeile) != DateiDaten.status_LEER || betrag == 0)
				continue; // Zeile schon bearbeitet oder leer
			for (int gegen = zeile + 1; gegen < zeilen; gegen++) {
				if (daten.status(gegen) == DateiDaten.status_LEER && daten.getBuchwert(gegen) == -betrag) {
					// Die Ziffer kommt wie bei den Treffern von der linken Datei
					zifferG = links.getNextZiffer();
					daten.setZiffer(zeile, zifferG);
					daten.setZiffer(gegen, zifferG);
					daten.setStatus(zeile, DateiDaten.status_STORNO);
					daten.setStatus(gegen, DateiDaten.status_STORNO);
					gegen = zeilen; // Schleife beenden
				}
			}
		}
	}

	public void sucheTreffer(boolean mitDatum) {
		// Für jede offene Zeile links wird rechts eine offene Zeile mit gleichem Betrag gesucht, wahlweise auch mit gleichem Datum
		int linksZeilen = links.getZeilen(), rechtsZeilen = rechts.getZeilen(), linksWahlDatum = links.getWahlDatum(), rechtsWahlDatum =
				rechts.getWahlDatum(), linksWahlSoll = links.getWahlSoll(), rechtsWahlSoll = rechts.getWahlSoll(), linksWahlHaben =
				links.getWahlHaben(), rechtsWahlHaben = rechts.getWahlHaben();
		boolean findSoll = false, ohneHaben_links = links.getWahlHaben() == -1, ohneHaben_rechts = rechts.getWahlHaben() == -1;
		bh.setMaxVergleich(true, linksZeilen);
		bh.setStatusVergleich(true, 0);
		// When dates are requested but either side has no date column, nothing is matched and only
		// the progress bar moves to the end.
		if (mitDatum && linksWahlDatum > -1 && rechtsWahlDatum > -1) {// mit Datum
			for (int zeileLinks = 0; zeileLinks < linksZeilen; zeileLinks++) {
				zeileG = zeileLinks; // für die Zeitschleife und die Zeilenausgabe
				if (links.status(zeileLinks) != DateiDaten.status_LEER || !links.istDatum(zeileLinks, linksWahlDatum)) {
					// Zeile schon bearbeitet, kein Datum da
					bh.setStatusVergleich(true, zeileLinks);
					continue; // nächste Zeile kommt dran
				}
				for (int zeileRechts = 0; zeileRechts < rechtsZeilen; zeileRechts++) {
					if (rechts.status(zeileRechts) != DateiDaten.status_LEER || !rechts.istDatum(zeileRechts, rechtsWahlDatum)) {
						// Zeile schon bearbeitet, kein Datum da oder kein gültiges gefunden
						continue; // nächste Zeile kommt dran
					}
					if (links.istGleichesDatum(zeileLinks, linksWahlDatum, rechts.getText(zeileRechts, rechtsWahlDatum))) {
						// überprüfe Sollwerte, treffe hier die Unterscheidung
						findSoll = false;
						// Four cases by which sides have a credit column. When exactly one side
						// lacks it, istGleichesSoll is called on that side with both columns of
						// the other side.
						if (ohneHaben_links && ohneHaben_rechts) {
							if (links.istGleichesSoll(zeileLinks, linksWahlSoll, rechts.getText(zeileRechts, rechtsWahlSoll)))
								findSoll = true;
						} else if (ohneHaben_links) { // nur links nicht
							if (links.istGleichesSoll(zeileLinks, linksWahlSoll, rechts.getText(zeileRechts, rechtsWahlSoll), rechts.getText(zeileRechts,
									rechtsWahlHaben)))
								findSoll = true;
						} else if (ohneHaben_rechts) {
							if (rechts.istGleichesSoll(zeileRechts, rechtsWahlSoll, links.getText(zeileLinks, linksWahlSoll), links.getText(zeileLinks,
									linksWahlHaben)))
								findSoll = true;
						} else {
							if (links.istGleichesSoll(zeileLinks, linksWahlSoll, linksWahlHaben, rechts.getText(zeileRechts, rechtsWahlSoll), rechts.getText(
									zeileRechts, rechtsWahlHaben)))
								findSoll = true;
						}
						if (findSoll) {
							// The number comes from the left file and is written to both rows, so
							// the pair shares it.
							zifferG = links.getNextZiffer();
							links.setZiffer(zeileLinks, zifferG);
							rechts.setZiffer(zeileRechts, zifferG);
							links.setStatus(zeileLinks, DateiDaten.status_GEFUNDEN); // 1 Record markiert
							rechts.setStatus(zeileRechts, DateiDaten.status_GEFUNDEN); // 1 Record markiert
							// Only the first open right row with equal values is taken. Setting
							// the index to the end exits the inner loop.
							zeileRechts = rechtsZeilen; // Schleife rechts beenden
						}
					}
				}
				bh.setStatusVergleich(true, zeileLinks);
			}
		} else if (!mitDatum) { // ohne Datum
			for (int zeileLinks = 0; zeileLinks < linksZeilen; zeileLinks++) {
				zeileG = zeileLinks; //für die Schleifen-Statistiken
				if (links.status(zeileLinks) != DateiDaten.status_LEER) {
					// Zeile schon bearbeitet
					bh.setStatusVergleich(true, zeileLinks);
					continue; // nächste Zeile kommt dran
				}
				for (int zeileRechts = 0; zeileRechts < rechtsZeilen; zeileRechts++) {
					if (rechts.status(zeileRechts) != DateiDaten.status_LEER) {
						// Zeile schon bearbeitet
						continue; // nächste Zeile kommt dran
					}
					// überprüfe Sollwerte, treffe hier die Unterscheidung
					findSoll = false;
					if (ohneHaben_links && ohneHaben_rechts) {
						if (links.istGleichesSoll(zeileLinks, linksWahlSoll, rechts.getText(zeileRechts, rechtsWahlSoll)))
							findSoll = true;
					} else if (ohneHaben_links) { // nur links nicht
						if (links.istGleichesSoll(zeileLinks, linksWahlSoll, rechts.getText(zeileRechts, rechtsWahlSoll), rechts.getText(zeileRechts, rechtsWahlHaben)))
							findSoll = true;
					} else if (ohneHaben_rechts) {
						if (rechts.istGleichesSoll(zeileRechts, rechtsWahlSoll, links.getText(zeileLinks, linksWahlSoll), links.getText(zeileLinks, linksWahlHaben)))
							findSoll = true;
					} else {
						if (links.istGleichesSoll(zeileLinks, linksWahlSoll, linksWahlHaben, rechts.getText(zeileRechts, rechtsWahlSoll), rechts.getText(zeileRechts, rechtsWahlHaben)))
							findSoll = true;
					}
					if (findSoll) {
						zifferG = links.getNextZiffer();
						links.setZiffer(zeileLinks, zifferG);
						rechts.setZiffer(zeileRechts, zifferG);
						// Status 3 keeps date-less matches apart from the status 1 matches made
						// with date.
						links.setStatus(zeileLinks, DateiDaten.status_GEFUNDEN_WEIT); // 1 Record markiert
						rechts.setStatus(zeileRechts, DateiDaten.status_GEFUNDEN_WEIT); // 1 Record markiert
						zeileRechts = rechtsZeilen; // Schleife rechts beenden
					}
				}
				bh.setStatusVergleich(true, zeileLinks);
			}
		}
		bh.setStatusVergleich(true, linksZeilen);
	}

	public void sucheSummanden(boolean mitDatum) {
		int linksZeilen = links.getZeilen(), rechtsZeilen = rechts.getZeilen(), linksWahlDatum = links.getWahlDatum(), rechtsWahlDatum = rechts
				.getWahlDatum();
		// One slot per right row. 0 means not a candidate, and 1 marks an open row, with mitDatum
		// one with the same date. The 1 is later replaced by that row's amount.
		fundsachen = new int[rechtsZeilen];
		bh.setMaxVergleich(true, linksZeilen);
		bh.setStatusVergleich(true, 0);
		Daten daten;
		boolean fertig;
		int maxMaxZeilen = 3, zu_findendes_soll, zwischensumme, zaehler_fundsachen;
		if (!mitDatum || linksWahlDatum > -1 && rechtsWahlDatum > -1) { // ohne Datum oder mit Datum
			for (int maxZeilen1 = 0; maxZeilen1 < maxMaxZeilen; maxZeilen1++) {
				for (int linksZaehler = 0; linksZaehler < linksZeilen; linksZaehler++) {
					zeileG = linksZaehler;
					if (links.status(linksZaehler) != DateiDaten.status_LEER) {
						continue;
					}
					// Felder leeren
					for (int i = 0; i < rechtsZeilen; i++)
						fundsachen[i] = 0;
					if (!mitDatum || links.istDatum(linksZaehler, linksWahlDatum)) {
						zu_findendes_soll = links.getBuchwert(linksZaehler);
						if (zu_findendes_soll != 0) { // bei 0 ist eh nix zu finden
							for (int rechtsZaehler = 0; rechtsZaehler < rechtsZeilen; rechtsZaehler++) {
								if (rechts.status(rechtsZaehler) == DateiDaten.status_LEER && (!mitDatum || rechts.istDatum(rechtsZaehler, rechtsWahlDatum))) // zulässig
									if (!mitDatum || links.istGleichesDatum(linksZaehler, linksWahlDatum, rechts.getText(rechtsZaehler, rechtsWahlDatum)))
										fundsachen[rechtsZaehler] = 1;
							}
							zwischensumme = 0;
							fertig = false;
							// Running sum over the candidates in row order. When a prefix hits the
							// target, that prefix is taken. Example: target 100, candidates 40,
							// 60, 25. After 60 the sum is 100, so the rows with 40 and 60 get the
							// number and 25 stays open.
							for (int i = 0; !fertig && i < rechtsZeilen; i++) { // Saldo bis zum Ziel bestimmen
								if (fundsachen[i] == 1) {
									// A candidate whose amount is 0 turns its slot back to 0 and
									// is never marked.
									fundsachen[i] = rechts.getBuchwert(i);
									zwischensumme += fundsachen[i];
									if (zwischensumme == zu_findendes_soll) {
										// Treffer, erledigt
										int neueZiffer = links.getNextZiffer();
										zifferG = neueZiffer;
										links.setZiffer(linksZaehler, neueZiffer);
										for (int j = 0; j < i + 1; j++) {
											if (fundsachen[j] != 0) { // ansonsten sind sie nicht dran beteiligt.
												rechts.setZiffer(j, neueZiffer);
												rechts.setStatus(j, DateiDaten.status_SAMMLER);
											}
										}
										links.setStatus(linksZaehler, DateiDaten.status_SAMMLER);
										fertig = true;
									}
								}
							}
							if (!fertig && zwischensumme == zu_findendes_soll) {
								// Treffer, erledigt
								int neueZiffer = links.getNextZiffer();
								zifferG = neueZiffer;
								links.setZiffer(linksZaehler, neueZiffer);
								for (int j = 0; j < rechtsZeilen; j++) { // traurig, aber wahr alles bis zum Ende bearbeitet werden muss
									if (fundsachen[j] != 0) {
										rechts.setZiffer(j, neueZiffer);
										rechts.setStatus(j, DateiDaten.status_SAMMLER);
									}
								}
								links.setStatus(linksZaehler, DateiDaten.status_SAMMLER);
							} else if (!fertig) {
								daten = new Daten(zu_findendes_soll, 0, rechtsZeilen, true, true); // immer nur die Kandidaten
								zaehler_fundsachen = 0; // Anzahl der Kandidaten für die Summensuche
								// Only the first maxAuswahl candidates in row order go to the sum
								// search, and later slots are cleared. With maxAuswahl 30 and 45
								// candidates, the last 15 are ignored.
								for (int j = 0; j < rechtsZeilen; j++) {
									if (fundsachen[j] != 0) {
										zaehler_fundsachen++;
										if (zaehler_fundsachen <= maxAuswahl) {
											daten.setEingabe(j, fundsachen[j]);
										} else {
											// mehr als maxAuswahl Kandidaten werden nicht berücksichtigt
											zaehler_fundsachen--;
											fundsachen[j] = 0;
										}
									}
								}
								// es wird erst berechnet, wenn die größe des Feldes mehr als 1 Eintrag hat. Sonst ist die Summe korrekt, aber ein Eintrag,
								// vermutlich identisch.
								if (zaehler_fundsachen > 1) {
									int ich = 0;
									boolean durch = true;
									bh.setMaxVergleich(false, zaehler_fundsachen);
									bh.setStatusVergleich(false, 0);
									// Each start index ich gets its own search. run is called
									// directly, so the searches run one after another on this
									// thread, and the first solution ends the loop.
									while (durch && ich < zaehler_fundsachen) {
										SucheSumme neuesZiel = new SucheSumme(ich, daten);
										neuesZiel.run();
										if (neuesZiel.gefunden()) {
											int[] erg = neuesZiel.gibLoesung().getLoesungsfeld();
											int neueZiffer = links.getNextZiffer();
											zifferG = neueZiffer;
											links.setZiffer(linksZaehler, neueZiffer);
											for (int j = 0; j < rechtsZeilen; j++) {
												// The solution is read by right row index, the same
												// indices given to setEingabe.
												if (erg[j] != 0) {
													rechts.setZiffer(j, neueZiffer);
													rechts.setStatus(j, DateiDaten.status_SAMMLER);
												}
											}
											links.setStatus(linksZaehler, DateiDaten.status_SAMMLER);
											durch = false;
										}
										bh.setStatusVergleich(false, ich);
										ich++;
									}
								}
							}
						}
						bh.progressIntermediate(true, false);
						bh.setMaxVergleich(false, 100);
						bh.setStatusVergleich(false, 100);
					}
					bh.setStatusVergleich(true, linksZaehler);
				}
			}
		}
		bh.setStatusVergleich(true, linksZeilen);
		bh.progressIntermediate(true, false);
	}

	private void sucheErledigt(int linksZaehler, int zaehler_fundsachen) {
		// alles, was in fundsachen bis zaehler_fundsachen drin ist, wird markiert
		int neueZiffer = links.getNextZiffer();
		zifferG = neueZiffer;
		links.setZiffer(linksZaehler, neueZiffer);
		for (int i = 0; i < zaehler_fundsachen; i++) {
			if (fundsachen[i] != 0) { // ansonsten sind sie nicht dran beteiligt.
				rechts.setZiffer(i, neueZiffer);
				rechts.setStatus(i, DateiDaten.status_SAMMLER);
			}
		}
		links.setStatus(linksZaehler, DateiDaten.status_SAMMLER);
	}

	/**
	 * Shows the elapsed time since run started, and the current row, 1-based, with the last number
	 * given.
	 */
	public void stups(){
		Endzeit = System.currentTimeMillis();
		bh.setTime(false, Endzeit-Startzeit);
		bh.setZeilenZiffer(zeileG+1, zifferG); //Start bei Zeile 1 und Ziffer 0
	}

	/**
	 * Stops the timer and shows the final row and number.
	 */
	public void ende(){
		timer.ende();
		bh.setZeilenZiffer(zeileG+1, zifferG); //Start bei Zeile 1 und Ziffer 0
	}
}
