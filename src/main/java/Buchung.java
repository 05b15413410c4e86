/**
 * Eine Buchung des DATEV-Journals: Betrag in Hundertsteln, Soll- und Habenkonto, Belege, Datum und
 * Text. sollHaben true steht für S, false für H.
 */
public class Buchung {
	private int betrag;
	private int soll;
	private int haben;
	private String beleg1;
	private String beleg2;
	/**
	 * Day, month and year are stored as separate shorts; getDatum joins them.
	 */
	private short tag;
	private short monat;
	private short jahr;
	private String text;
	/**
	 * Only readable through getSollHaben.
	 */
	private boolean sollHaben;

	public Buchung(int betrag, int soll, int haben, String beleg1, String beleg2, short tag, short monat, short jahr,
			String text, boolean sollHaben) {
		this.betrag = betrag;
		this.soll = soll;
		this.haben = haben;
		this.beleg1 = beleg1;
		this.beleg2 = beleg2;
		this.tag = tag;
		this.monat = monat;
		this.jahr = jahr;
		this.text = text;
		this.sollHaben = sollHaben;
	}

	public int getBetrag() {
		return betrag;
	}

	public int getSoll() {
		return soll;
	}

	public int getHaben() {
		return haben;
	}

	public String getBeleg1() {
		return beleg1;
	}

	public String getBeleg2() {
		return beleg2;
	}

	public short getTag() {
		return tag;
	}

	public short getMonat() {
		return monat;
	}

	public short getJahr() {
		return jahr;
	}

	public String getText() {
		return text;
	}

	public boolean getSollHaben() {
		return sollHaben;
	}

	/**
	 * Builds a new Datum from the three stored parts on every call.
	 */
	public Datum getDatum() {
		return new Datum(tag, monat, jahr);
	}
}
